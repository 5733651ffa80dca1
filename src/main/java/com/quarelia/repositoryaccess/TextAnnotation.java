/*
 * Adds a text range, a reading direction and a set of image rectangles to the annotation state
 * held by AnnotationBase. The setters validate their input, keep the start offset no greater than
 * the end offset, and call noteModified only when something actually changes. fromXml and toXml
 * convert between this state and an element. The element stores each rectangle as the corner pair
 * x1, y1, x2, y2, while the in-memory Rectangle is built from a corner plus a width and height.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.util.Rectangle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * Represents a text-based annotation.
 */
public abstract class TextAnnotation extends AnnotationBase {

    /**
     * -1 marks an unset offset, and fromXml restores that marker when startpos or endpos is
     * missing.
     */
    private int textStart = -1;
    private int textEnd = -1;
    /**
     * Rectangles stay unique by equals, because addRectangle skips any that are already contained.
     */
    private ArrayList<Rectangle> rects = new ArrayList<Rectangle>(16);

    protected TextDirection direction = TextDirection.LEFT_TO_RIGHT;
    TextAnnotation(Page page, AnnotationType anntype) {
        super(page, anntype);
    }

    TextAnnotation(Page page, AnnotationType annType, int itemId) {
        super(page, annType, itemId);
    }

    /**
     * Returns the image rectangles that are covered by this annotation.
     * @return An array of {@link com.quarelia.util.Rectangle} covered by this annotation.
     */
    public Rectangle[] getImageRectangles() {
        // A new array is returned on each call, but it holds the same Rectangle objects as the
        // list.
        Rectangle[] rectangles = new Rectangle[this.rects.size()];
        return this.rects.toArray(rectangles);
    }

    /**
     * Gets the ending text offset of this annotation.
     * @return Text End
     */
    public int getTextEnd() {
        return this.textEnd;
    }

    public void setTextEnd(int textend) {
        if (textend < 0) {
            throw new IllegalArgumentException("textend");
        }
        if (textend != this.textEnd) {
            this.textEnd = textend;
            // Keeps start no greater than end: with start 10 and end 20, setTextEnd(5) moves start
            // to 5 as well.
            if (this.textStart > this.textEnd) {
                this.textStart = textend;
            }
            this.noteModified(true);
        }
    }

    /**
     * Gets the starting text offset of this annotation.
     * @return Starting text offset
     */
    public int getTextStart() {
        return this.textStart;
    }

    public void setTextStart(int textstart) {
        if (textstart < 0) {
            throw new IllegalArgumentException("textstart");
        }
        if (textstart != this.textStart) {
            this.textStart = textstart;
            // Mirrors setTextEnd. While end is still -1, setTextStart(5) also sets end to 5; with
            // start 10 and end 20, setTextStart(30) raises end to 30.
            if (this.textStart > this.textEnd) {
                this.textEnd = textstart;
            }
            this.noteModified(true);
        }
    }

    /**
     * Clear all image rectangles.
     */
    public void clearRectangles() {
        if (!this.rects.isEmpty()) {
            this.rects.clear();
            this.noteModified(true);
        }
    }

    /**
     * Remove the specified image rectangle if it is contained in the
     * collection.
     * @param rectangle Image rectangle
     */
    public void removeRectangle(Rectangle rectangle) {
        if (rectangle == null) {
            return;
        }

        if (this.rects.contains(rectangle)) {
            this.rects.remove(rectangle);
            this.noteModified(true);
        }
    }

    /**
     * Add an image rectangle to the collection.
     * @param rectangle Image rectangle
     */
    public void addRectangle(Rectangle rectangle) {
        if (rectangle == null) {
            return;
        }

        if (!this.rects.contains(rectangle)) {
            this.rects.add(rectangle);
            this.noteModified(true);
        }
    }

    void fromXml(Element element) {
        super.fromXml(element);
        this.rects.clear();
        // Offsets and rectangles are reset before parsing, while direction keeps its previous
        // value when the attribute is missing.
        this.textEnd = this.textStart = -1;
        if (element.attributeValue("startpos") != null) {
            this.textStart = Integer.parseInt(element.attributeValue("startpos"));
        }
        if (element.attributeValue("endpos") != null) {
            this.textEnd = Integer.parseInt(element.attributeValue("endpos"));
        }
        if (element.attributeValue("direction") != null) {
            this.direction = TextDirection.fromInt(Integer.parseInt(element.attributeValue("direction")));
        }
        List children = element.selectNodes("LF:rects/LF:r");
        if (children != null) {
            Iterator iterator = children.iterator();
            while (iterator.hasNext()) {
                Element child = (Element) iterator.next();
                int x1 = Integer.parseInt(child.attributeValue("x1"));
                int y1 = Integer.parseInt(child.attributeValue("y1"));
                int x2 = Integer.parseInt(child.attributeValue("x2"));
                int y2 = Integer.parseInt(child.attributeValue("y2"));
                // Corners become a width and height: x1 10, y1 20, x2 110, y2 70 gives a rectangle
                // at 10, 20 sized 100 by 50. Each of the four attributes must be present and
                // numeric, or parseInt throws.
                this.rects.add(new Rectangle(x1, y1, x2 - x1, y2 - y1));
            }
        }
    }

    Element toXml(int tmpid) {
        Element element = super.toXml(tmpid);
        // Offsets are written even when they are still -1, and the LF:rects element is added even
        // when there are no rectangles.
        element.addAttribute("startpos", Integer.toString(this.textStart));
        element.addAttribute("endpos", Integer.toString(this.textEnd));
        element.addAttribute("direction", Integer.toString(this.direction.getValue()));
        Element rectsElements = element.addElement("LF:rects", "http://quarelia.com/namespaces/cr/");
        int n = this.rects.size();
        for (int i = 0; i < n; i++) {
            Element rectelement = rectsElements.addElement("LF:r", "http://quarelia.com/namespaces/cr/");
            rectelement.addAttribute("x1", Integer.toString(this.rects.get(i).getLeft()));
            rectelement.addAttribute("y1", Integer.toString(this.rects.get(i).getTop()));
            rectelement.addAttribute("x2", Integer.toString(this.rects.get(i).getRight()));
            rectelement.addAttribute("y2", Integer.toString(this.rects.get(i).getBottom()));
        }
        return element;
    }
}
