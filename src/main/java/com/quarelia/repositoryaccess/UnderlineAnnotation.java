/*
 * Underline annotation with a color, black by default, and a text direction; each setter rejects
 * null and marks the annotation modified only on a real change, while XML reading and writing add
 * a color attribute to the base annotation's data.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.util.Color;

import org.dom4j.Element;

public class UnderlineAnnotation extends TextAnnotation
{
	private Color color = com.quarelia.util.Color.BLACK;

	///#region Annotation properties
	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		if (color == null)
			throw new NullPointerException("color");

		if (!color.equals(this.color))
		{
			this.color = color;
			noteModified(true);
		}
	}

	public TextDirection getTextDirection()
	{
		return direction;
	}

	public void setTextDirection(TextDirection direction)
	{
		if (direction == null)
			throw new NullPointerException("direction");

		if (!direction.equals(this.direction))
		{
			this.direction = direction;
			noteModified(true);
		}
	}

	public UnderlineAnnotation(Page page)
	{
		super(page, AnnotationType.UNDERLINE);
	}

	UnderlineAnnotation(Page page, int id)
	{
		super(page, AnnotationType.UNDERLINE, id);
	}

	@Override
    void fromXml(Element content)
	{
 		// Skips the attribute's first two characters and parses the rest as hex through long, so
 		// "0xFFFFFFFF" narrows to -1 instead of failing.
 		color = Color.fromBgr((int) Long.parseLong(content.attributeValue("color").substring(2), 16));

		super.fromXml(content);
	}

	@Override
    Element toXml(int tmpid)
	{
		Element element = super.toXml(tmpid);
 		element.addAttribute("color", color.toBgrString());
 
		return element;
	}
}
