package com.quarelia.repositoryaccess;

/**
 * Specifies how a Field is formatted for display.
 */
public enum FieldFormat {
    /**None.*/
    NONE(0),

    /**Short date representation.*/
    SHORT_DATE(10),

    /**Long date representation.*/
    LONG_DATE(11),

    /**Short date and time representation.*/
    SHORT_DATE_TIME(20),

    /**Long date and time representation.*/
    LONG_DATE_TIME(21),

    /**Short time representation.*/
    SHORT_TIME(30),

    /**Long time representation.*/
    LONG_TIME(31),

    /**General number representation.*/
    GENERAL_NUMBER(40),

    /**Currency number representation.*/
    CURRENCY(41),

    /**Percentage number representation.*/
    PERCENT(42),

    /**Scientific notation number representation.*/
    SCIENTIFIC(43),

    /**Custom number or date/time representation.*/
    CUSTOM(9999);

    /**
     * The codes are not contiguous: 10s for dates, 20s for date-times, 30s for times, 40s for
     * numbers.
     */
    private int value;

    FieldFormat(int code) { value = code; }

    /**
     * Get the int value of the enum FieldFormat
     *
     * @return the int value of the enum FieldFormat instance
     */
    public int getValue() { return value; }

    /**
     * Return whether two FieldFormat instances have the same value.
     *
     * @param other an instance of FieldFormat that will be compared for value equality with the current instance
     * @return true if the two FieldFormat instances have the same value
     */
    public boolean equals(FieldFormat other) {
        if (other == null) return false;
        // This overloads equals(FieldFormat) rather than overriding equals(Object).
        return other.value == this.value;
    }

    /**
     * Converts an integer value to an instance of FieldFormat.
     *
     * @param fieldFormat	int value of a FieldFormat
     * @return FieldFormat of FieldFormat
     */
    public static FieldFormat fromInt(int fieldFormat) {
        for (FieldFormat ff : FieldFormat.values()) {
            if(ff.value == fieldFormat) {
                return ff;
            }
        }
        // An unknown code gives null, so callers must check before use.
        return null;
    }
}
