/*
 * Holds the editable state of a callout annotation on a page and moves it to and from a dom4j XML
 * element. That state is a box, a focus point, fill and border colors, border thickness and style,
 * opacity, text and text size. Each setter rejects null or out-of-range input, and stores the
 * value and calls noteModified(true) only when it differs from the current one. fromXml lets the
 * base class read its part first and then assigns every field straight from attributes. toXml
 * writes the same attribute names onto the element the base class builds, so a written element can
 * be read back.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.util.Color;
import com.quarelia.util.Point;
import com.quarelia.util.Rectangle;

import org.dom4j.Element;

public class CalloutAnnotation extends AnnotationBase {
	
	private Rectangle boxCoordinates = Rectangle.EMPTY;
	private Point focusPosition = Point.ORIGIN;
	private Color fillColor = Color.BLACK;
	private Color borderColor = Color.WHITE;
	private int borderThickness = 1;
	private int opacity = 100;
	private int textsize = 16;
	/**
	 * Starts as null, so getText returns null until setText or fromXml assigns it; setText refuses
	 * null, and toXml writes a null text as an empty string.
	 */
	private String text;
	private LineStyle borderStyle = LineStyle.SOLID;	
	private LineEndingStyle focusStyle = LineEndingStyle.NONE; 
	
	public CalloutAnnotation(Page page) {
		super(page, AnnotationType.CALLOUT);
	}
	
	/**
	 * Package-private variant that forwards an item id to the base constructor instead of letting
	 * the base class choose one.
	 */
	CalloutAnnotation(Page page, int itemId) {
		super(page, AnnotationType.CALLOUT, itemId);
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		if(text == null) {
			throw (new NullPointerException("text")); 
		}
		// The comparison is made on the incoming string, so it also works while this.text is still
		// null: the first setText("a") finds a difference and marks the annotation modified.
		if(text.equals(this.text) == false) {
			this.text = text;
			noteModified(true);
		}
	}
	
	public int getTextSize() {
		return textsize;
	}
	
	public void setTextSize(int textsize) {
		// The smallest accepted size is 1; 0 or any negative size throws before anything changes.
		if(textsize < 1) {
			throw (new IllegalArgumentException("textsize"));
		}
		if(textsize != this.textsize) {
			this.textsize = textsize;
			noteModified(true);
		}
	}
	
	public int getOpacity() {
		return opacity;
	}
	
	public void setOpacity(int opacity) {
		// The range 0 to 100 is inclusive at both ends, so 100 is accepted and 101 throws.
		if((opacity < 0) || (opacity > 100)) {
			throw (new IllegalArgumentException("opacity"));
		}
		if(opacity != this.opacity) {
			this.opacity = opacity;
			noteModified(true);
		}
	}
	
	public LineEndingStyle getFocusStyle() {
		return focusStyle;
	}
	
	public void setFocusStyle(LineEndingStyle focusstyle) {
		if(focusstyle == null) {
			throw (new NullPointerException("focusstyle"));
		}
		if(focusstyle.equals(this.focusStyle) == false) {
			this.focusStyle = focusstyle;
			noteModified(true);
		}
	}
	
	public int getBorderThickness() {
		return borderThickness;
	}
	
	public void setBorderThickness(int thickness) {
		// Zero is accepted; only negative thicknesses are rejected.
		if(thickness < 0) {
			throw (new IllegalArgumentException("thickness"));
		}
		if(thickness != this.borderThickness) {
			this.borderThickness = thickness;
			noteModified(true);
		}
	}
	
	public LineStyle getBorderStyle() {
		return borderStyle;
	}
	
	public void setBorderStyle(LineStyle borderStyle) {
		if(borderStyle == null) {
			throw (new NullPointerException("borderStyle"));
		}
		if(borderStyle.equals(this.borderStyle) == false) {
			this.borderStyle = borderStyle;
			noteModified(true);
		}
	}
	
	public Color getBorderColor() {
		return borderColor;
	}
	
	public void setBorderColor(Color bordercolor) {
		if(bordercolor == null) {
			throw (new NullPointerException("bordercolor"));
		}
		if(bordercolor.equals(this.borderColor) == false) {
			this.borderColor = bordercolor;
			noteModified(true);
		}
	}
	
	public Color getFillColor() {
		return fillColor;
	}
	
	public void setFillColor(Color fillcolor) {
		if(fillcolor == null) {
			throw (new NullPointerException("fillcolor"));
		}
		if(fillcolor.equals(this.fillColor) == false) {
			this.fillColor = fillcolor;
			noteModified(true);
		}
	}
	
	public Point getFocusPosition() {
		return focusPosition;
	}
	
	public void setFocusPosition(Point focus) {
		if(focus == null) {
			throw (new NullPointerException("focus"));
		}
		if(focus.equals(this.focusPosition) == false) {
			this.focusPosition = focus;
			noteModified(true);
		}
	}
	
	public Rectangle getBoxCoordinates() {
		return boxCoordinates;
	}
	
	public void setBoxCoordinates(Rectangle coordinates) {
		if(coordinates == null) {
			throw (new NullPointerException("coordinates"));
		}
		if(coordinates.equals(this.boxCoordinates) == false) {
			this.boxCoordinates = coordinates;
			noteModified(true);
		}
	}
	
	@Override
	void fromXml(Element element) {
		super.fromXml(element);
		
		int x1, y1, x2, y2, x, y, bgrColor;
		
		x = Integer.parseInt(element.attributeValue("focusx"));
		y = Integer.parseInt(element.attributeValue("focusy"));
		focusPosition = new Point(x, y);

		x1 = Integer.parseInt(element.attributeValue("x1"));
		y1 = Integer.parseInt(element.attributeValue("y1"));
		x2 = Integer.parseInt(element.attributeValue("x2"));
		y2 = Integer.parseInt(element.attributeValue("y2"));
		boxCoordinates = Rectangle.fromLTRB(x1, y1, x2, y2);
		
		// "0xffffffff" marks a transparent fill
		bgrColor = (int)Long.parseLong(element.attributeValue("fillcolor").substring(2), 16);
		// The hex digits are parsed as a long and then narrowed, because Integer.parseInt with
		// radix 16 rejects anything above 7fffffff. For "0xffffffff", the digits "ffffffff" give
		// 4294967295, which narrows to -1, equal to 0xFFFFFFFF, so the fill becomes
		// Color.TRANSPARENT instead of a BGR color.
		fillColor = (bgrColor == 0xFFFFFFFF) ? Color.TRANSPARENT : Color.fromBgr(bgrColor);
		
		// substring(2) drops the "0x" prefix. A line color above 0x7fffffff wraps the way the fill
		// color does.
		borderColor = Color.fromBgr((int) Long.parseLong(element.attributeValue("linecolor").substring(2), 16));
		// Thickness and opacity are taken as written, so an opacity of 150 or a negative thickness
		// is kept here even though the setters would refuse it.
		borderThickness = Integer.parseInt(element.attributeValue("thickness"));
		opacity = Integer.parseInt(element.attributeValue("opacity"));
		
		focusStyle = LineEndingStyle.fromInt(Integer.parseInt(element.attributeValue("focusstyle")));
		borderStyle = LineStyle.fromInt(Integer.parseInt(element.attributeValue("linestyle")));
		textsize = Integer.parseInt(element.attributeValue("textsize"));
		
		// Unlike the numeric attributes, a missing text attribute does not throw; it leaves text
		// null.
		text = element.attributeValue("text");
	}

	@Override
	Element toXml(int tmpid) {
		Element element = super.toXml(tmpid);
		element.addAttribute("focusstyle", Integer.toString(focusStyle.getValue()));
		element.addAttribute("focusx", Integer.toString(focusPosition.getX()));
		element.addAttribute("focusy", Integer.toString(focusPosition.getY()));
		element.addAttribute("x1", Integer.toString(boxCoordinates.getLeft()));
		element.addAttribute("y1", Integer.toString(boxCoordinates.getTop()));
		element.addAttribute("x2", Integer.toString(boxCoordinates.getRight()));
		element.addAttribute("y2", Integer.toString(boxCoordinates.getBottom()));
		// A transparent fill has no BGR form, so the same marker string that fromXml tests for is
		// written in its place.
		element.addAttribute("fillcolor", fillColor.equals(Color.TRANSPARENT) ? "0xffffffff" : fillColor.toBgrString());
		element.addAttribute("linecolor", borderColor.toBgrString());
		element.addAttribute("thickness", Integer.toString(borderThickness));
		element.addAttribute("opacity", Integer.toString(opacity));
		element.addAttribute("linestyle", Integer.toString(borderStyle.getValue()));
		element.addAttribute("textsize", Integer.toString(textsize));
		element.addAttribute("text", text == null ? "" : text);
		return element;
	}	
}
