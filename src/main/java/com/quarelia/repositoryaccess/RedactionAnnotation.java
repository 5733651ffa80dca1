package com.quarelia.repositoryaccess;

import com.quarelia.util.Color;

import org.dom4j.Element;

/**
 * Redaction drawn as a solid black or white box over text.
 */
public class RedactionAnnotation extends TextAnnotation {

    private Color color = Color.BLACK;

    /**
     * Gets a value indicating whether the redaction annotation is whiteout.
     * 
     * @return true if the annotation is whiteout; otherwise, false.
     */
    public boolean isWhiteout() {
        // Any non-zero BGR value counts as whiteout, not only pure white.
        return (color.toBgr() != 0);
    }

    /**
     * Sets a value indicating whether the rectangular area covered by the redaction annotation
     * is whitened or blackened when applied.
     * 
     * @param whiteout true if the rectangular area covered by the redaction annotation is whited out; 
     * otherwise, false to blacken out the area.
     */
    public void setWhiteout(boolean whiteout) {
        if (isWhiteout() != whiteout) {
            color = whiteout ? Color.WHITE : Color.BLACK;
            noteModified(true);
        }
    }

    public RedactionAnnotation(Page page) {
        super(page, AnnotationType.REDACTION);
    }

    RedactionAnnotation(Page page, int itemId) {
        super(page, AnnotationType.REDACTION, itemId);
    }

    @Override
    void fromXml(Element element) {
        // Reads this class's color before the base class parses its attributes. A missing
        // attribute throws.
        color = Color.fromBgr((int) Long.parseLong(element.attributeValue("color").substring(2), 16));
        super.fromXml(element);

    }

    @Override
    Element toXml(int tmpid) {
        Element element = super.toXml(tmpid);
        element.addAttribute("color", color.toBgrString());
        return element;
    }
}
