package com.quarelia.repositoryaccess;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * Represents entry or volume access control rules.
 */
public enum EntryRights {
    /**No Access.*/
    NONE(0x00),
    /**View the name of an entry. In order to view a document or folder's name in a list, the browse entry right is required.*/
    BROWSE(0x00000001),
    /**Read the entry's values. It does not allow a user to view the entry's electronic content.*/
    READ(0x00000002),
    /**Modify an electronic document's content.*/
    WRITE_CONTENT(0x00000004),
    /**Add or import a page into an electronic document.*/
    ADD_PAGE(0x00000008),
    /**Rename an entry.*/
    RENAME(0x00000010),
    /**Delete or remove a page from an electronic document.*/
    REMOVE_PAGE(0x00000020),
    /**Freeze a page of an electronic document.*/
    FREEZE(0x00000040),
    /**Annotate a document.*/
    ANNOTATE(0x00000080),
    /**See through redacted regions on a document.*/
    SEE_THROUGH_REDACTIONS(0x00000100),
    /**See annotations on a document.*/
    SEE_ANNOTATIONS(0x00000200),
    /**Set a review date for a document.*/
    SET_REVIEW_DATE(0x00000400),
    /**Modify the values of entries.*/
    WRITE_METADATA(0x00000800),
    /**Create a new folder.*/
    CREATE_FOLDER(0x00001000),
    /**Import entries.*/
    CREATE_DOCUMENT(0x00002000),
    /**Set an event date.*/
    SET_EVENT_DATE(0x00004000),
    /**Close a record folder.*/
    CLOSE(0x00008000),
    /**Delete an entry.*/
    DELETE(0x00010000),
    /**Read the access permissions on an entry.*/
    READ_PERMISSIONS(0x00020000),
    /**Change the access permissions on an entry.*/
    CHANGE_PERMISSIONS(0x00040000),
    /**Change entry ownership.*/
    TAKE_OWNERSHIP(0x00080000),
    /**All rights.*/
    FULL_CONTROL(0x000fffff);

    /**
     * Each right is a single bit. FULL_CONTROL (0x000fffff) is the OR of all 20 bits, 0x1 through
     * 0x80000.
     */
    private int value;

    EntryRights(int code) { value = code; }

    /**
     * Get the int value of the enum EntryRights
     *
     * @return the int value of the enum EntryRights instance
     */
    public int getValue() { return value; }

    /**
     * Return whether two EntryRights instances have the same value.
     *
     * @param other an instance of EntryRights that will be compared for value equality with the current instance
     * @return true if the two EntryRights instances have the same value
     */
    public boolean equals(EntryRights other) {
        // This overloads equals(EntryRights) rather than overriding equals(Object).
        if (other == null) return false;
        return other.value == this.value;
    }

    /**
     * Converts an integer value to an instance of EnumSet of EntryRights.
     *
     * @param entryRights	int value of an EntryRights
     * @return EnumSet of EntryRights
     */
    public static EnumSet<EntryRights> fromInt(int entryRights) {
        EnumSet<EntryRights> enumSet = EnumSet.noneOf(EntryRights.class);
        // Only the exact full mask maps to {FULL_CONTROL} and only 0 maps to {NONE}. Other values
        // are split into single rights.
        if(entryRights == EntryRights.FULL_CONTROL.value)
            enumSet.add(EntryRights.FULL_CONTROL);
        else if(entryRights == EntryRights.NONE.value)
            enumSet.add(EntryRights.NONE);
        else {
            for (EntryRights er : EntryRights.values()) {
                // FULL_CONTROL is skipped because it overlaps every bit. NONE never matches, and
                // bits above 0x80000 are ignored. For example, 0x3 gives {BROWSE, READ}.
                if(er.value != EntryRights.FULL_CONTROL.value)
                    if ((er.value & entryRights) != 0)
                        enumSet.add(er);
            }
        }
        return enumSet;
    }

    /**
     * Converts an instance of EnumSet of EntryRights to an integer value.
     *
     * @param enumSet	an instance of EnumSet of EntryRights
     * @return int value	an integer value further inferred from EntryRights
     */
    public static int toInt(EnumSet<EntryRights> enumSet) {
        // An empty set gives 0 and {FULL_CONTROL} gives 0x000fffff. A null set throws
        // NullPointerException.
        int nEntryRights = 0;
        Iterator<EntryRights> it = enumSet.iterator();

        while(it.hasNext())
        {
            nEntryRights |= it.next().value;
        }

        return nEntryRights;
    }
}
