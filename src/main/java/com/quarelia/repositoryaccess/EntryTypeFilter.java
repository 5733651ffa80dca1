package com.quarelia.repositoryaccess;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * Specify the types of entries to be returned on search
 */
public enum EntryTypeFilter {
    /**Return entries of all types.*/
    FILTER_NOTHING(0x00000001),
    /**Return only electronic documents.*/
    FILTER_DOCUMENTS(0x00000002),
    /**Return only folders.*/
    FILTER_FOLDERS(0x00000004);

    /**
     * Single-bit flags that may be combined.
     */
    private int value;

    EntryTypeFilter(int code) { value = code; }

    /**
     * Get the int value of the enum EntryTypeFilter
     *
     * @return the int value of the enum EntryTypeFilter instance
     */
    public int getValue() { return value; }

    /**
     * Return whether two EntryTypeFilter instances have the same value.
     *
     * @param other an instance of EntryTypeFilter that will be compared for value equality with the current instance
     * @return true if the two EntryTypeFilter instances have the same value
     */
    public boolean equals(EntryTypeFilter other) {
        if (other == null) return false;
        return other.value == this.value;
    }

    /**
     * Converts an integer value to an instance of EnumSet of EntryTypeFilter.
     *
     * @param filterType	integer value to be converted
     * @return EnumSet of EntryTypeFilter
     */
    public static EnumSet<EntryTypeFilter> fromInt(int filterType) {
        EnumSet<EntryTypeFilter> enumSet = EnumSet.noneOf(EntryTypeFilter.class);
        for (EntryTypeFilter ef : EntryTypeFilter.values()) {
            // A code of 0 gives an empty set and bits above 0x4 are ignored. For example, 0x6
            // gives {FILTER_DOCUMENTS, FILTER_FOLDERS}.
            if ((ef.value & filterType) != 0)
                enumSet.add(ef);
        }
        return enumSet;
    }

    /**
     * Converts an instance of EnumSet of EntryTypeFilter to an integer value.
     *
     * @param enumSet	an instance of EnumSet of EntryTypeFilter
     * @return integer value that EnumSet of EntryTypeFilter is further inferred from
     */
    public static int toInt(EnumSet<EntryTypeFilter> enumSet) {
        // A null set is rejected here with an explicit message instead of failing in the iterator.
        if (enumSet == null)
            throw new NullPointerException("enumSet");

        int filterType=0;

        Iterator<EntryTypeFilter> it = enumSet.iterator();

        while(it.hasNext())
        {
            // An empty set gives 0.
            filterType |= it.next().value;
        }

        return filterType;
    }
}
