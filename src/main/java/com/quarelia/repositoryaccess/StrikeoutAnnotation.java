package com.quarelia.repositoryaccess;

import com.quarelia.util.Color;

import org.dom4j.Element;

/**
 * Represents a strikeout annotation in a document.
 */
public class StrikeoutAnnotation extends TextAnnotation
{
    public StrikeoutAnnotation(Page page) // for new objects constructed on client
    {
        super(page, AnnotationType.STRIKEOUT);
    }

    StrikeoutAnnotation(Page page, int id) // existing annotation with a known id
    {
        super(page, AnnotationType.STRIKEOUT, id);
    }

    /**
     * Color of the strikeout.
     * The default color is black.
     */
    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        // Null is rejected, so getColor never returns null.
        if (color == null) throw new NullPointerException("color");

        // Only a real change marks the annotation modified; setting the same color again does not.
        if (!color.equals(this.color))
        {
            this.color = color;
            noteModified(true);
        }
    }

    /**
     * Direction of the text for all annotation text boxes in this object.
     */
    public TextDirection getTextDirection()
    {
        return direction;
    }

    public void setTextDirection(TextDirection direction)
    {
        if (direction == null) throw new NullPointerException("direction");

        if (!direction.equals(this.direction))
        {
            this.direction = direction;
            noteModified(true);
        }
    }

    @Override
    void fromXml(Element element)
    {
        // The first two characters of the attribute are skipped and the rest is read as
        // hexadecimal BGR. A missing attribute throws NullPointerException, and non-hex text
        // throws NumberFormatException.
        this.color = Color.fromBgr((int) Long.parseLong(element.attributeValue("color").substring(2), 16));
        super.fromXml(element);
    }

    @Override
    Element toXml(int tmpid)
    {
        Element element = super.toXml(tmpid);
        element.addAttribute("color", color.toBgrString());
        return element;
    }

    private Color color = Color.BLACK;
}
