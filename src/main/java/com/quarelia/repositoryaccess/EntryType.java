package com.quarelia.repositoryaccess;

/**
 * Specify the type of an entry.
 */
public enum EntryType {
    /**Reserved. Entry's type is unknown.*/
    UNKNOWN(-16),
    /**The entry is an electronic document.*/
    DOCUMENT(-2),
    /**The entry is a folder.*/
    FOLDER(0),
    /**The entry is a record series.*/
    RECORD_SERIES(1),
    /**The entry is a shortcut.*/
    SHORTCUT(-1);

    /**
     * Codes as used by the repository. Some are negative, so they are not bit flags.
     */
    private int value;

    EntryType(int code) { value = code; }

    /**
     * Get the int value of the enum EntryType
     *
     * @return the int value of the enum EntryType instance
     */
    public int getValue() { return value; }

    /**
     * Return whether two EntryType instances have the same value.
     *
     * @param other an instance of EntryType that will be compared for equality with the current instance
     * @return true if the two EntryType instances have the same value
     */
    public boolean equals(EntryType other) {
        if (other == null) return false;
        return other.value == this.value;
    }

    /**
     * Converts an integer value to an instance of EntryType.
     *
     * @param nEntryType	int value of an EntryType
     * @return EntryType	enumeration of EntryType
     */
    public static EntryType fromInt(int nEntryType) {
        for (EntryType et : EntryType.values()) {
            if(nEntryType == et.getValue())
                return et;
        }
        // Unknown codes map to UNKNOWN and never to null, unlike FieldFormat.fromInt.
        return EntryType.UNKNOWN;
    }
}
