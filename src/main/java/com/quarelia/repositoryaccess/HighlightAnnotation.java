package com.quarelia.repositoryaccess;

import com.quarelia.util.Color;

/**
 * An annotation that is drawn with the highlighter tool.
 */
public class HighlightAnnotation extends TextAnnotation {
    /**
     * Yellow until setColor or fromXml replaces it.
     */
    private Color color = Color.YELLOW;

    /**
     * Gets the color of the highlight.
     * @return the highlight color
     */
    public Color getColor() {
        return color;
    }

    /**
     * Sets the color of the highlight.
     * @param color the highlight color
     */
    public void setColor(Color color)
    {
		if(color==null)
		{
			throw new NullPointerException("color");
		}
		// Only a real change marks the annotation modified. Setting the current color again leaves
		// the modified state untouched.
		if(!color.equals(this.color))
		{
   			this.color=color;
   			noteModified(true);
		}
    }
    
    /**
     * Create a HighlightAnnotation.
     * @param page The page on which to place the annotation.
     */
    public HighlightAnnotation(Page page)
    {
        super(page, AnnotationType.HIGHLIGHT);
    }
    
    HighlightAnnotation(Page page,int itemId)
    {
        super(page,AnnotationType.HIGHLIGHT,itemId);
    }
    
    /**
     * Drops the first two characters of the color attribute and parses the rest as a hexadecimal
     * BGR value, then lets the base class read its own attributes. A missing attribute throws.
     */
    @Override
    void fromXml(org.dom4j.Element element) 
    {
    	//highlight color.
    	color=Color.fromBgr((int) Long.parseLong(element.attributeValue("color").substring(2),16));	
    	super.fromXml(element);
    }
    
    @Override
    org.dom4j.Element toXml(int tmpid)
    {
		// The base class builds the element first, and the color is added to it afterwards.
		org.dom4j.Element element=super.toXml(tmpid);
		
    	//highlight color.
    	element.addAttribute("color",color.toBgrString());		
		
		return element;
    }		
}
