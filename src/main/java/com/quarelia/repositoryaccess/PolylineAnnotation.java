package com.quarelia.repositoryaccess;

import org.dom4j.Element;

public class PolylineAnnotation extends MultipointAnnotation
{
	/**
	 * Create an empty polyline annotation to be drawn on the page.
	 * @param page Page to draw on.
	 */
	
	public PolylineAnnotation(Page page)
	{
		super(page, AnnotationType.POLYLINE);
	}

	/**
	 * Instance a polyline annotation found on the page.
	 * @param page Page with the annotation.
	 * @param itemId Id of the annotation.
	 */
	PolylineAnnotation(Page page, int itemId)
	{
		super(page, AnnotationType.POLYLINE, itemId);
	}

	/**
	 * Get the line style. Default is LineStyle#SOLID.
	 * @return the line style
	 */
	public LineStyle getLineStyle()
	{
		return style;
	}

	/**
	 * Set the line style. Default is LineStyle#SOLID.
	 * @param style the line style to set to
	 */
	public void setLineStyle(LineStyle style)
	{
		if (style == null)
		{
			throw new NullPointerException("style");
		}
		// Only a different style marks the annotation modified. Setting the current style again
		// changes nothing.
		if (!style.equals(this.style))
		{
			this.style = style;
			
			noteModified(true);
		}
	}

	@Override
	void fromXml(Element element)
	{
		// A missing linestyle attribute makes parseInt throw NumberFormatException before the base
		// fields are read.
		style = LineStyle.fromInt(Integer.parseInt(element.attributeValue("linestyle")));
		super.fromXml(element);
	}

	@Override
	Element toXml(int tmpid)
	{
		Element element = super.toXml(tmpid);
		element.addAttribute("linestyle", Integer.toString(style.getValue()));
		return element;
	}

	/**
	 * New annotations draw solid until setLineStyle is called.
	 */
	private LineStyle style = LineStyle.SOLID;
}
