package com.quarelia.repositoryaccess;

/**
 * This enumeration represents a list of all the unique annotation types.
 */
public enum AnnotationType {
    /**
     * Specifies the Highlight annotation.
     */
    HIGHLIGHT(0),

    /**
     * Specifies the Redaction annotation.
     */
    REDACTION(2),

    /**
     * Specifies the Strikeout annotation.
     */
    STRIKEOUT(4),

    /**
     * Specifies the Underline annotation.
     */
    UNDERLINE(6),

    /**
     * Specifies the Note annotation.
     */
    NOTE(8),

    /**
     * Specifies the Attachment annotation.
     */
    ATTACHMENT(9),

    /**
     * Specifies the TextBox annotation.
     */
    TEXT_BOX(10),

    /**
     * Specifies the Bitmap annotation.
     */
    BITMAP(11),

    /**
     * Specifies the Line annotation.
     */
    LINE(12),

    /**
     * Specifies the Rectangle annotation.
     */
    RECTANGLE(13),

    /**
     * Specifies the Polyline annotation.
     */
    POLYLINE(14),

    /**
     * Specifies the CallOut annotation.
     */
    CALLOUT(15),

    /**
     * Specifies the Stamp annotation.
     */
    STAMP(16),

    /**
     * Specifies the FreeHand annotation.
     */
    FREE_HAND(17);

    private int value;

    /**
     * Codes are the anntype values written by toXml. They are not contiguous (1, 3, 5 and 7 are
     * unused), so ordinal() cannot replace them.
     */
    AnnotationType(int val) {
        this.value = val;
    }

    /**
     * Get the integer value of this enumerated type.
     *
     * @return The integer value of this enumerated type.
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns whether this annotation type is equal to another annotation type.
     *
     * @param otherType The other annotation type to check for equality.
     * @return <code>true</code> if this annotation type is equal to the other annotation type; otherwise <code>false</code>.
     */
    public boolean equals(AnnotationType otherType) {
        // This overloads equals(Object) rather than overriding it, and compares the numeric codes.
        if(otherType == null)
            return false;

        return otherType.value == value;
    }

    /**
     * Returns the corresponding value of this enumerated object from an integer.
     *
     * @param value The parameter which will be converted into the corresponding enumerated object.
     * @return The corresponding value of this enumerated object from an integer, or <code>null</code> if there is none.
     */
    public static AnnotationType fromInt(int value) {
        // Scans all constants; an unused code such as 1 yields null.
        for(AnnotationType at : AnnotationType.values()) {
            if(at.value == value) {
                return at;
            }
        }
        return null;
    }
}
