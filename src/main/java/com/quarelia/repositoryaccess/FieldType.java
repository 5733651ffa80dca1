package com.quarelia.repositoryaccess;

/**
 * Specifies the type of a field.
 */
public enum FieldType {
	/**None.*/
    NONE(0),
    
	/**A string.*/
	STRING('S'),
	
	/**A list of items from which the value of the field is selected.*/
	LIST('L'),
	
	/**A binary large object of undetermined type.*/
	BLOB('B'),
	
	/**A date (with no time).*/
	DATE('D'),
	
	/**A date (with time).*/
	DATETIME('A'),
	
	/**A time (with no date).*/
	TIME('T'),
	
	/**A double value.*/
	NUMBER('N'),
	
	/**A 32-bit integer value.*/
	SHORT_INTEGER('H'),
	
	/**A 64-bit integer value.*/
	LONG_INTEGER('I');
	
	/**
	 * Most codes are ASCII letters widened to int. NONE is 0.
	 */
	private int value; 
	
	FieldType(int code) { value = code; }
	
	public int getValue() { return value; }
	
	/**
	 * Check whether two FieldType instances have the same value.
	 *
	 * @param other an instance of FieldType that will be compared for value equality with the current instance
	 * @return true if the two FieldType instances have the same value
	 */
	public boolean equals(FieldType other) {
        if(other == null) return false;
		// This overloads equals(FieldType) rather than overriding equals(Object).
		return other.value == this.value;
	}

    /**
     * Converts an integer value to an instance of FieldType.
     *
     * @param fieldType	integer value to be converted
     * @return FieldType enumeration of FieldType
     */
    public static FieldType fromInt(int fieldType) {
        for (FieldType ft : FieldType.values()) {
            if(ft.value == fieldType) {
                return ft;
            }
        }
        // An unknown code gives null.
        return null;
    }

	/**
	 * Converts an char value to an instance of FieldType.
	 *
	 * @param c		char value to be converted
	 * @return FieldType	enumeration of FieldType
	 */
	public static FieldType fromChar(char c) {
		// The char is widened to its code, e.g. 'S' gives STRING. An unknown letter gives null.
		return FieldType.fromInt(c);
	}
	
}
