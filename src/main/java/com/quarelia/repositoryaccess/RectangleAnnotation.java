/*
 * Holds a rectangle annotation's geometry, colours, border and opacity, and writes them to or
 * reads them from attributes of the XML element that AnnotationBase produces or reads. Every
 * setter rejects invalid or null input and calls noteModified(true) only when the value actually
 * changes, so setting the current value leaves the annotation unmodified. fromXml assigns the
 * fields directly without marking a change. A transparent fill travels as the colour text
 * 0xffffffff, which both directions treat specially.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.util.Color;
import com.quarelia.util.Rectangle;

import org.dom4j.Element;

public class RectangleAnnotation extends AnnotationBase {

    public RectangleAnnotation(Page page) {
        super(page, AnnotationType.RECTANGLE);
    }

    RectangleAnnotation(Page page, int itemId) {
        super(page, AnnotationType.RECTANGLE, itemId);
    }

    /**
     * Defaults for a new annotation until fromXml runs: empty coordinates, yellow fill, black
     * solid border of thickness 1, opacity 100.
     */
    private Rectangle coordinates = Rectangle.EMPTY;
    private Color fillColor = Color.YELLOW;
    private Color borderColor = Color.BLACK;
    private int borderThickness = 1;
    private int opacity = 100;
    private BoxStyle style = BoxStyle.RECTANGLE;
    private LineStyle borderStyle = LineStyle.SOLID;

    public int getOpacity() {
        return opacity;
    }

    /**
     * Accepts 0 to 100 inclusive; -1 or 101 throws.
     */
    public void setOpacity(int opacity) {
        if (opacity < 0 || opacity > 100) {
            throw new IllegalArgumentException("opacity");
        }
        if (opacity != this.opacity) {
            this.opacity = opacity;
            noteModified(true);
        }
    }

    public int getBorderThickness() {
        return borderThickness;
    }

    /**
     * Zero is allowed; only a negative thickness throws.
     */
    public void setBorderThickness(int thickness) {
        if (thickness < 0) {
            throw new IllegalArgumentException("thickness");
        }
        if (thickness != borderThickness) {
            borderThickness = thickness;
            noteModified(true);
        }
    }

    public LineStyle getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(LineStyle borderstyle) {
        if (borderstyle == null) {
            throw new NullPointerException("borderstyle");
        }
        if (!borderstyle.equals(borderStyle)) {
            borderStyle = borderstyle;
            noteModified(true);
        }
    }

    public BoxStyle getBoxStyle() {
        return style;
    }

    public void setBoxStyle(BoxStyle boxstyle) {
        if (boxstyle == null) {
            throw new NullPointerException("boxstyle");
        }
        if (!boxstyle.equals(style)) {
            style = boxstyle;
            noteModified(true);
        }
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color bordercolor) {
        if (bordercolor == null) {
            throw new NullPointerException("bordercolor");
        }
        if (!bordercolor.equals(borderColor)) {
            borderColor = bordercolor;
            noteModified(true);
        }
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color fillcolor) {
        if (fillcolor == null) {
            throw new NullPointerException("fillcolor");
        }
        if (!fillcolor.equals(fillColor)) {
            fillColor = fillcolor;
            noteModified(true);
        }
    }

    public Rectangle getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Rectangle coordinates) {
        if (coordinates == null) {
            throw new NullPointerException("coordinates");
        }
        if (!coordinates.equals(this.coordinates)) {
            this.coordinates = coordinates;
            noteModified(true);
        }
    }

    @Override
    void fromXml(Element element) {
        super.fromXml(element);
        // Every attribute must be present and numeric, since parseInt fails on a missing value;
        // x1, y1, x2, y2 map to left, top, right, bottom as toXml writes them.
        int x1 = Integer.parseInt(element.attributeValue("x1"));
        int y1 = Integer.parseInt(element.attributeValue("y1"));
        int x2 = Integer.parseInt(element.attributeValue("x2"));
        int y2 = Integer.parseInt(element.attributeValue("y2"));
        coordinates = Rectangle.fromLTRB(x1, y1, x2, y2);
        // Colours are a two-character prefix plus hex BGR digits; parsing as long before the int
        // cast accepts values above 0x7FFFFFFF, so ffffffff becomes -1, equals the int literal
        // 0xffffffff and maps to TRANSPARENT.
        int bgrColor = (int) Long.parseLong(element.attributeValue("fillcolor").substring(2), 16);
        fillColor = (bgrColor == 0xffffffff ? Color.TRANSPARENT : Color.fromBgr(bgrColor));
        borderColor = Color.fromBgr((int) Long.parseLong(element.attributeValue("linecolor").substring(2), 16));
        style = BoxStyle.fromInt(Integer.parseInt(element.attributeValue("boxstyle")));
        borderStyle = LineStyle.fromInt(Integer.parseInt(element.attributeValue("linestyle")));
        borderThickness = Integer.parseInt(element.attributeValue("thickness"));
        opacity = Integer.parseInt(element.attributeValue("opacity"));
    }

    @Override
    Element toXml(int tmpid) {
        Element element = super.toXml(tmpid);
        element.addAttribute("x1", Integer.toString(coordinates.getLeft()));
        element.addAttribute("y1", Integer.toString(coordinates.getTop()));
        element.addAttribute("x2", Integer.toString(coordinates.getRight()));
        element.addAttribute("y2", Integer.toString(coordinates.getBottom()));
        // TRANSPARENT is written as 0xffffffff so fromXml can restore it; other colours use
        // toBgrString.
        element.addAttribute("fillcolor", fillColor.equals(Color.TRANSPARENT) ? "0xffffffff" : fillColor.toBgrString());
        element.addAttribute("linecolor", borderColor.toBgrString());
        element.addAttribute("thickness", Integer.toString(borderThickness));
        element.addAttribute("opacity", Integer.toString(opacity));
        element.addAttribute("linestyle", Integer.toString(borderStyle.getValue()));
        element.addAttribute("boxstyle", Integer.toString(style.getValue()));
        return element;

    }
}
