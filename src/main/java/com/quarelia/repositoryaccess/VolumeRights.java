package com.quarelia.repositoryaccess;

import java.util.EnumSet;

/**
 * An enumeration of effective volume rights for an access control entry on a
 * Quarelia volume.
 *
 * @see Volume#getEffectiveRights(int, Session)
 * @see Volume#getEffectiveRights(String, Session)
 * @see Volume#getDefaultEffectiveRights(Session)
 */
public enum VolumeRights {

    /**
     * Volume access right: None
     */
    NONE(0x00000000),
    /**
     * Volume access right: Read Data
     */
    READ_DATA(0x00000001),
    /**
     * Volume access right: Write Data
     */
    WRITE_DATA(0x00000002),
    /**
     * Volume access right: Append Data
     */
    APPEND_DATA(0x00000004),
    /**
     * Volume access right: Create/Import document
     */
    CREATE_DOCUMENT(0x00000008),
    /**
     * Volume access right: Delete
     */
    DELETE(0x00010000),
    /**
     * Volume access right: Read permissions
     */
    READ_PERMISSIONS(0x00020000),
    /**
     * Volume access right: Modify volume permissions (Change permissions)
     */
    CHANGE_PERMISSIONS(0x00040000),
    /**
     * Volume access right: Modify ownership (take ownership)
     */
    TAKE_OWNERSHIP(0x00080000),
    /**
     * Volume access right: Read (Read Data and Read permissions)
     */
    READ(0x00020001),
    /**
     * Volume access right: Write (Write Data, Append Data and Create document)
     */
    WRITE(0x0000000E),
    /**
     * Volume access rights: Full Control
     */
    FULL_CONTROL(0x000F000F);
    /**
     * READ, WRITE and FULL_CONTROL are unions of single rights: READ is 0x00020001 (read data plus
     * read permissions), WRITE is 0x2|0x4|0x8 = 0xE, and FULL_CONTROL is all eight single rights,
     * 0x000F000F.
     */
    private int value;

    /**
     * Constructs a new instance of the <CODE>VolumeRights</CODE> object.
     *
     * @param v An integer value.
     */
    VolumeRights(int v) {
        this.value = v;
    }

    /**
     * Gets the integer representation of this VolumeRights.
     *
     * @return A integer value.
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Returns whether the given object is same as this object.
     *
     * @param other The given object.
     * @return true if the given object is same as this object,
     * otherwise false.
     */
    public boolean equals(VolumeRights other) {
        // This overloads rather than overrides Object.equals. It agrees with identity because
        // values are distinct.
        if (other == null) {
            return false;
        } else {
            return other.value == this.value;
        }
    }

    /**
     * Builds up a set of VolumeRights enum values from
     * an integer.
     *
     * @param v An integer value.
     * @return An EnumSet of VolumeRights enum values. 
     */
    public static EnumSet<VolumeRights> fromInt(int v) {
        EnumSet<VolumeRights> enumSet = EnumSet.noneOf(VolumeRights.class);
        // The exact full value returns only FULL_CONTROL, without its component rights.
        if (v == FULL_CONTROL.value) {
            enumSet.add(FULL_CONTROL);
        } else if (v == NONE.value) {
            enumSet.add(NONE);
        } else {
            // Every entry whose bits are all held is added, composites included. For example, 0x3
            // gives {READ_DATA, WRITE_DATA}, and 0x20001 gives {READ_DATA, READ_PERMISSIONS, READ}.
            for (VolumeRights vr : VolumeRights.values()) {
                if (vr.value != FULL_CONTROL.value && vr.value != NONE.value &&
                        (vr.value & v) == vr.value) {
                    enumSet.add(vr);
                }
            }
        }

        return enumSet;
    }

    /**
     * Extracts the value of a set of VolumeRights enum values.
     *
     * @param enumSet A set of VolumeRights enum values.
     * @return An integer value.
     */
    public static int toInt(EnumSet<VolumeRights> enumSet) {
        // Composites OR in all their bits. For example, {READ, WRITE} gives 0x0002000F.
        int value = 0;
        for (VolumeRights x : enumSet) {
            value |= x.value;
        }

        return value;
    }
}
