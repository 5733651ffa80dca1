/*
 * Pairs a watermark's text, read from an element's text attribute, with a trustee SID, and
 * compares watermarks by value, so a hash set keeps one entry per text and SID pair.
 */
package com.quarelia.repositoryaccess;

import org.dom4j.Element;

/**
 * Represents a watermark.
 */
public class Watermark {
    /**
     * Constructor
     * 
     * @param sid SID of the trustee to whom the watermark applies.
     * @param element XML Element holding the watermark text attribute.
     */
    Watermark(SecurityIdentifier sid, Element element) {
        this.sid = sid;
        // The text is null when the element has no text attribute.
        this.text = element.attributeValue("text");
    }
    /**
     * Gets the watermark text.
     * @return The watermark text.
     */
    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        
        if (getClass() != obj.getClass()) {
            return false;
        }
        
        final Watermark other = (Watermark) obj;
        // Two null texts with two null SIDs are equal; null texts with any SID present fall
        // through to the next check and return false.
        if (this.text == null && other.text == null) {
            if (this.sid == null && other.sid == null) {
                return true;
            }
        }
        
        if (this.text == null || other.text == null) {
            return false;
        }
        if (!this.text.equals(other.text)) {
            return false;
        }
        
        if (this.sid == null && other.sid == null) {
            return true;
        }
        
        if ((this.sid == null && other.sid != null) || 
                (this.sid != null && other.sid == null)) {
            return false;
        } 
        
        return this.sid.equals(other.sid);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Hashes the same two fields that equals compares, so equal watermarks hash alike; null
        // text and null SID give 79 * (79 * 3) = 18723.
        hash = 79 * hash + (this.text != null ? this.text.hashCode() : 0);
        hash = 79 * hash + (this.sid != null ? this.sid.hashCode() : 0);
        return hash;
    }
    
    private String text;
    private SecurityIdentifier sid;
}
