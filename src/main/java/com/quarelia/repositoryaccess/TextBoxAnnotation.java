/*
 * Holds the position, colors, border, opacity and text of a text box annotation on a page, and
 * converts them to and from XML attributes. Each setter checks its argument and calls
 * noteModified(true) only when the value actually changes, so setting an equal value leaves the
 * annotation unmodified. fromXml and toXml extend the base class element with the same attribute
 * names. fromXml assigns fields directly, without marking the annotation modified.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.util.Color;
import com.quarelia.util.Rectangle;

import org.dom4j.Element;

public class TextBoxAnnotation
	extends AnnotationBase
{
	private Rectangle coordinates = Rectangle.EMPTY;
	private Color fillColor = Color.YELLOW;
	private Color lineColor = Color.BLACK;
	private int thickness = 1;
	private int opacity = 100;
	private int textSize = 16;
	private LineStyle linestyle = LineStyle.SOLID;
	/**
	 * Starts null. setText refuses null, but getText can still return null until text is set or
	 * read from XML.
	 */
	private String text;

	public TextBoxAnnotation(Page page)
	{
		super(page, AnnotationType.TEXT_BOX);
	}

	TextBoxAnnotation(Page page, int itemid)
	{
		super(page, AnnotationType.TEXT_BOX, itemid);
	}

	public int getTextSize()
	{
		return textSize;
	}

	public void setTextSize(int value)
	{
		if (value < 0)
		{
			throw new IllegalArgumentException("textsize");
		}

		if (value != textSize)
		{
			textSize = value;
			noteModified(true);
		}
	}

	public String getText()
	{
		return text;
	}

	public void setText(String value)
	{
		if (value == null)
		{
			throw new NullPointerException("text");
		}

		if (!(value.equals(text)))
		{
			text = value;
			noteModified(true);
		}
	}

	public int getOpacity()
	{
		return opacity;
	}

	public void setOpacity(int value)
	{
		if (value < 0 || value > 100)
		{
			throw new IllegalArgumentException("opacity");
		}

		if (value != opacity)
		{
			opacity = value;
			noteModified(true);
		}
	}

	public int getBorderThickness()
	{
		return thickness;
	}

	public void setBorderThickness(int value)
	{
		if (value < 0)
		{
			throw new IllegalArgumentException("thickness");
		}

		if (value != thickness)
		{
			thickness = value;
			noteModified(true);
		}
	}

	public LineStyle getBorderStyle()
	{
		return linestyle;
	}

	public void setBorderStyle(LineStyle value)
	{
		if (value == null)
		{
			throw new NullPointerException("borderstyle");
		}

		if (!(value.equals(linestyle)))
		{
			linestyle = value;
			noteModified(true);
		}
	}

	public Color getBorderColor()
	{
		return lineColor;
	}

	public void setBorderColor(Color value)
	{
		if (value == null)
		{
			throw new NullPointerException("bordercolor");
		}

		if (!(value.equals(lineColor)))
		{
			lineColor = value;
			noteModified(true);
		}
	}

	public Color getFillColor()
	{
		return fillColor;
	}

	public void setFillColor(Color value)
	{
		if (value == null)
		{
			throw new NullPointerException("fillcolor");
		}

		if (!(value.equals(fillColor)))
		{
			fillColor = value;
			noteModified(true);
		}
	}

	public Rectangle getCoordinates()
	{
		return coordinates;
	}

	public void setCoordinates(Rectangle value)
	{
		if (value == null)
		{
			throw new NullPointerException("coordinates");
		}

		if (!(value.equals(coordinates)))
		{
			coordinates = value;
			noteModified(true);
		}
	}

	@Override
	void fromXml(Element node)
	{
		// The base class reads its own attributes first, and the lines below read only those of a
		// text box. A missing attribute makes its parse call fail.
		super.fromXml(node);
		opacity = Integer.parseInt(node.attributeValue("opacity"));
		linestyle = LineStyle.fromInt(Integer.parseInt(node.attributeValue("linestyle")));
		// substring(2) drops the first two characters, the 0x of a value such as 0xffffffff.
		// Parsing as a long and then casting to int lets values above Integer.MAX_VALUE wrap
		// instead of throwing: ffffffff becomes 4294967295 and then -1.
		lineColor = Color.fromBgr((int) Long.parseLong(node.attributeValue("linecolor").substring(2), 16));

		int color = (int)Long.parseLong(node.attributeValue("fillcolor").substring(2), 16);
		// toXml writes the all-ones value for a transparent fill, and here it maps back to
		// TRANSPARENT rather than a BGR color, so transparency survives the round trip.
		fillColor = color == 0xffffffff ? Color.TRANSPARENT : Color.fromBgr(color);

		textSize = Integer.parseInt(node.attributeValue("textsize"));
		thickness = Integer.parseInt(node.attributeValue("thickness"));

		int x1 = Integer.parseInt(node.attributeValue("x1"));
		int y1 = Integer.parseInt(node.attributeValue("y1"));
		int x2 = Integer.parseInt(node.attributeValue("x2"));
		int y2 = Integer.parseInt(node.attributeValue("y2"));

		// x1, y1, x2, y2 are taken as left, top, right and bottom, the same order toXml writes
		// them in.
		coordinates = Rectangle.fromLTRB(x1, y1, x2, y2);
		text = node.attributeValue("text");
	}

	@Override
	Element toXml(int tmpid)
	{
		Element elem = super.toXml(tmpid);
		elem.addAttribute("x1", Integer.toString(coordinates.getLeft()));
		elem.addAttribute("y1", Integer.toString(coordinates.getTop()));
		elem.addAttribute("x2", Integer.toString(coordinates.getRight()));
		elem.addAttribute("y2", Integer.toString(coordinates.getBottom()));
		// A transparent fill is written as the literal all-ones value that fromXml checks for.
		elem.addAttribute("fillcolor", fillColor.equals(Color.TRANSPARENT) ? "0xffffffff" : fillColor.toBgrString());
		elem.addAttribute("linecolor", lineColor.toBgrString());
		elem.addAttribute("thickness", Integer.toString(thickness));
		elem.addAttribute("opacity", Integer.toString(opacity));
		elem.addAttribute("linestyle", Integer.toString(linestyle.getValue()));
		// A null text is written as an empty attribute, so after a round trip getText returns an
		// empty string instead of null.
		elem.addAttribute("text", text == null ? "" : text);
		elem.addAttribute("textsize", Integer.toString(textSize));
		return elem;
	}
}
