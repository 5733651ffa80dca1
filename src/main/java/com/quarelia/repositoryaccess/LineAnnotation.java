package com.quarelia.repositoryaccess;

import com.quarelia.util.Color;
import com.quarelia.util.Point;

import org.dom4j.Element;

/**
 * Setters validate their input and mark the annotation modified only when a value actually
 * changes.
 */
public class LineAnnotation extends AnnotationBase {
    /**
     * A new annotation is a zero-length line at the origin with thickness 1, opacity 100, solid
     * style and no endings.
     */
    private Point beginPosition = Point.ORIGIN;
    private Point endPosition = Point.ORIGIN;
    private Color endColor = Color.BLACK;
    private Color color = Color.WHITE;
    private int thickness = 1;
    private int opacity = 100;
    private LineStyle lineStyle = LineStyle.SOLID;
    private LineEndingStyle beginStyle = LineEndingStyle.NONE;
    private LineEndingStyle endStyle = LineEndingStyle.NONE;

    /**
     * Creates a new instance for the given page.
     * @param page The page this annotation belongs to.
     */
    public LineAnnotation(Page page) {
        super(page, AnnotationType.LINE);
    }

    LineAnnotation(Page page, int itemId) {
        super(page, AnnotationType.LINE, itemId);
    }

    /**
     * Gets the opacity.
     * @return The opacity.
     */
    public int getOpacity() {
        return opacity;
    }

    /**
     * Gets the thickness.
     * @return The thickness.
     */
    public int getThickness() {
        return thickness;
    }

    /**
     * Gets the color for the end.
     * @return The color for the end.
     */
    public Color getEndColor() {
        return endColor;
    }

    /**
     * Gets the color of the line.
     * @return The color of the line.
     */
    public Color getLineColor() {
        return color;
    }

    /**
     * Gets the line style.
     * @return The line style.
     */
    public LineStyle getLineStyle() {
        return lineStyle;
    }

    /**
     * Gets the line ending style for the end of the line.
     * @return The line ending style for the end of the line.
     */
    public LineEndingStyle getEndStyle() {
        return endStyle;
    }

    /**
     * Gets the line ending style for the beginning of the line.
     * @return The line ending style for the beginning of the line.
     */
    public LineEndingStyle getBeginStyle() {
        return beginStyle;
    }

    /**
     * Gets end x, y position of the line.
     * @return The end position of the line.
     */
    public Point getEndPosition() {
        return endPosition;
    }

    /**
     * Gets the begin x,y position of the line.
     * @return The begin position of the line.
     */
    public Point getBeginPosition() {
        return beginPosition;
    }

    /**
     * Sets the opacity.
     * @param opacity The opacity, from 0 to 100.
     */
    public void setOpacity(int opacity) {
        // The range is inclusive, so 0 and 100 are both accepted.
        if (opacity < 0 || opacity > 100) {
            throw new IllegalArgumentException("opacity");
        }

        // An equal value leaves the modified flag alone, so setting the values already loaded does
        // not trigger a save.
        if (opacity != this.opacity) {
            this.opacity = opacity;
            noteModified(true);
        }
    }

    /**
     * Sets the thickness.
     * @param thickness The thickness; must not be negative.
     */
    public void setThickness(int thickness) {
        // Zero thickness is allowed.
        if (thickness < 0) {
            throw new IllegalArgumentException("thickness");
        }

        if (thickness != this.thickness) {
            this.thickness = thickness;
            noteModified(true);
        }
    }

    /**
     * Sets the end color.
     * @param endcolor The end color.
     */
    public void setEndColor(Color endcolor) {
        if (endcolor == null) {
            throw new NullPointerException("endcolor");
        }

        if (!endcolor.equals(endColor)) {
            endColor = endcolor;
            noteModified(true);
        }
    }

    /**
     * Sets the color of the line.
     * @param color The color of the line.
     */
    public void setColor(Color color) {
        if (color == null) {
            throw new NullPointerException("color");
        }

        if (!color.equals(this.color)) {
            this.color = color;
            noteModified(true);
        }
    }

    /**
     * Sets the line style.
     * @param style The line style.
     */
    public void setStyle(LineStyle style) {
        if (style == null) {
            throw new NullPointerException("endstyle");
        }

        if (!style.equals(lineStyle)) {
            lineStyle = style;
            noteModified(true);
        }
    }

    /**
     * Sets the line ending style on the end of the line.
     * @param endstyle The line ending style on the end of the line.
     */
    public void setEndStyle(LineEndingStyle endstyle) {
        if (endstyle == null) {
            throw new NullPointerException("endstyle");
        }

        if (!endstyle.equals(endStyle)) {
            endStyle = endstyle;
            noteModified(true);
        }
    }

    /**
     * Sets the line ending style on the begin of the line.
     * @param beginstyle The line ending style on the begin of the line.
     */
    public void setBeginStyle(LineEndingStyle beginstyle) {
        if (beginstyle == null) {
            throw new NullPointerException("beginstyle");
        }

        if (!beginstyle.equals(beginStyle)) {
            beginStyle = beginstyle;
            noteModified(true);
        }
    }

    /**
     * Sets the end position.
     * @param endposition The end position.
     */
    public void setEndPosition(Point endposition) {
        if (endposition == null) {
            throw new NullPointerException("endposition");
        }

        if (!endposition.equals(endPosition)) {
            endPosition = endposition;
            noteModified(true);
        }
    }

    /**
     * Sets the begin position.
     * @param beginposition The begin position.
     */
    public void setBeginPosition(Point beginposition) {
        if (beginposition == null) {
            throw new NullPointerException("beginposition");
        }

        if (!beginposition.equals(beginPosition)) {
            beginPosition = beginposition;
            noteModified(true);
        }
    }

    /**
     * Assigns fields directly, so loading never marks the annotation modified. Every attribute
     * read here must be present, or the parse fails.
     */
    @Override
    void fromXml(Element element) {
        super.fromXml(element);

        { // Color
            // Colors are hex in BGR order with a two-character prefix, which is skipped before
            // parsing.
            color = Color.fromBgr((int) Long.parseLong(element.attributeValue("color").substring(2), 16));
            // Parsed as a long and then narrowed, so the all-ones 32-bit value becomes -1 and maps
            // to transparent: FFFFFFFF gives 4294967295, then -1.
            int endcol = (int) Long.parseLong(element.attributeValue("endcolor").substring(2), 16);
            endColor = endcol == -1 ? Color.TRANSPARENT : Color.fromBgr(endcol);
        }

        { // Other properties
            thickness = Integer.parseInt(element.attributeValue("thickness"));
            opacity = Integer.parseInt(element.attributeValue("opacity"));
            int stylevalue = Integer.parseInt(element.attributeValue("linestyle"));
            lineStyle = LineStyle.fromInt(stylevalue);
            beginStyle = LineEndingStyle.fromInt(Integer.parseInt(element.attributeValue("beginstyle")));
            endStyle = LineEndingStyle.fromInt(Integer.parseInt(element.attributeValue("endstyle")));
        }

        { // Points
            // The begin position is stored under startx and starty.
            int x = Integer.parseInt(element.attributeValue("startx"));
            int y = Integer.parseInt(element.attributeValue("starty"));
            beginPosition = new Point(x, y);
            x = Integer.parseInt(element.attributeValue("endx"));
            y = Integer.parseInt(element.attributeValue("endy"));
            endPosition = new Point(x, y);
        }
    }

    @Override
    Element toXml(int tmpid) {
        Element element = super.toXml(tmpid);

        // Attribute names mirror the ones read in fromXml.
        element.addAttribute("startx", Integer.toString(beginPosition.getX()));
        element.addAttribute("starty", Integer.toString(beginPosition.getY()));
        element.addAttribute("endx", Integer.toString(endPosition.getX()));
        element.addAttribute("endy", Integer.toString(endPosition.getY()));
        element.addAttribute("color", color.toBgrString());
        element.addAttribute("endcolor", endColor.equals(Color.TRANSPARENT) ? "0xffffffff" : endColor.toBgrString());
        element.addAttribute("thickness", Integer.toString(thickness));
        element.addAttribute("opacity", Integer.toString(opacity));
        // Enums are written as their integer values, the form fromXml parses with fromInt.
        element.addAttribute("linestyle", Integer.toString(lineStyle.getValue()));
        element.addAttribute("beginstyle", Integer.toString(beginStyle.getValue()));
        element.addAttribute("endstyle", Integer.toString(endStyle.getValue()));

        return element;
    }
}
