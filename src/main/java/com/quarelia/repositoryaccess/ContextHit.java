package com.quarelia.repositoryaccess;

import org.dom4j.Element;

/**
 * Built only from a context-hit element of a listing. Every value is read once in the constructor
 * and never changes after that.
 */
public class ContextHit extends SearchHit{
	private int pageoffset;	
	private int offset1;
	private int length1;
	private int offset2;
	private int length2;
	private int hitwidth;	
	private String context;

	
	/**
     * Returns the width of the output line.
     * @return The width of the output line.
     */
	@SuppressWarnings("unused")
	public int getHitWidth() 
	{
		return hitwidth;
	}

	/**
     * Returns the width of the second highlight string. 0 if there is only one highlight.
     * @return The width of the second highlight string. 0 if there is only one highlight.
     */
	@SuppressWarnings("unused")
	public int getHighlightLength2() 
	{
		return length2;
	}

	/**
     * Returns the offset of the second highlight string within the output line, measured in Unicode characters. 
     * This value is zero-based. 0 if there is only one highlight or there are no highlights.
     * @return The offset of the second highlight string within the output line.
     */
	@SuppressWarnings("unused")
	public int getHighlightOffset2() 
	{
		return offset2;
	}

	/**
     * Returns the width of the highlight string, measured in Unicode characters. 
     * 0 if there are no highlights.	
     * @return The width of the highlight string.
     */
	public int getHighlightLength1() 
	{
		return length1;
	}

	/**
     * Returns the offset of the highlight string within the output line, measured in Unicode characters. 
     * This value is zero-based. 0 if there are no highlights.
     * @return The offset of the highlight string within the output line.
     */
	public int getHighlightOffset1() 
	{
		return offset1;
	}

	/**
     * Returns the output context line of the context hit.
     * @return The output context line of the context hit.
     */
	public String getContext() 
	{
		return context;
	}

	/**
     * Returns The offset of the page containing the context hit, measured in Unicode characters. 
     * This value is zero-based.
     * @return The offset of the page containing the context hit.
     */
	public int getPageOffset() 
	{
		return pageoffset;
	}
	
	ContextHit(Element hitEl, int entryId)
	{
		super(entryId);
	
		// attributeValue returns null for a missing attribute, so each numeric attribute below is
		// required. Integer.parseInt(null) throws NumberFormatException and the hit is not built.
		this.context = hitEl.attributeValue("output-line");
		this.pagenumber = Integer.parseInt(hitEl.attributeValue("pagenum"));
		this.length1 = Integer.parseInt(hitEl.attributeValue("length1"));
		this.length2 = Integer.parseInt(hitEl.attributeValue("length2"));
		this.pageoffset = Integer.parseInt(hitEl.attributeValue("offset"));
		this.offset1 = Integer.parseInt(hitEl.attributeValue("offset1"));
		this.offset2 = Integer.parseInt(hitEl.attributeValue("offset2"));
		// Only the exact value "T" marks a sticky-note hit. A missing attribute or any other text
		// gives false.
		this.issticky = "T".equals(hitEl.attributeValue("is-sticknotehit"));
		this.type = SearchHit.HitType.fromInt(Integer.parseInt(hitEl.attributeValue("hit-type")));
		this.annotationId = Integer.parseInt(hitEl.attributeValue("context-annotation-itemid"));
		this.hitwidth = Integer.parseInt(hitEl.attributeValue("hit-width"));
	}
}
