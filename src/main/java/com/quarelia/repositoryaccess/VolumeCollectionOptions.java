package com.quarelia.repositoryaccess;

import java.util.EnumSet;

/**
 * An enumeration of values that specify the Volumes to include in
 * the VolumeCollection that is returned from Volume.getVolumes
 *
 *
 */
public enum VolumeCollectionOptions {

    /**
     * Return all volumes.
     */
    NONE(0x00),
    /**
     * Return read-only Volumes only.
     */
    READ_ONLY(0x01),
    /**
     * Return writable Volumes only.
     */
    WRITABLE_ONLY(0x02),
    /**
     * Return physical Volumes only.
     */
    PHYSICAL_ONLY(0x04),
    /**
     * Return logical Volumes only.
     */
    LOGICAL_ONLY(0x08),
    /**
     * Return scratch Volumes only.
     */
    ROLLOVER_ONLY(0x10);
    /**
     * Each option is a single bit, so a set packs into one int with OR. getAllVolumesFromServer
     * tests the bits with masks.
     */
    private int value;

    /**
     * Constructs a new instance of the <CODE>VolumeCollectionOptions</CODE> object.
     *
     * @param v An integer value.
     */
    VolumeCollectionOptions(int v) {
        this.value = v;
    }

    /**
     * Gets the integer representation of this VolumeCollectionOptions.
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
    public boolean equals(VolumeCollectionOptions other) {
        // This overloads rather than overrides Object.equals. Values are distinct per constant, so
        // it agrees with identity.
        if (other == null) {
            return false;
        } else {
            return other.value == this.value;
        }
    }

    /**
     * Builds up a set of VolumeCollectionOptions enum values from
     * an integer.
     *
     * @param v An integer value.
     * @return An EnumSet of VolumeCollectionOptions enum values. 
     */
    public static EnumSet<VolumeCollectionOptions> fromInt(int v) {
        EnumSet<VolumeCollectionOptions> enumSet = EnumSet.noneOf(VolumeCollectionOptions.class);
        // NONE's bit is 0, so the loop could never add it. A value of 0 is therefore mapped to
        // {NONE} explicitly.
        if (v == NONE.value) {
            enumSet.add(NONE);
        } else {
            for (VolumeCollectionOptions vr : VolumeCollectionOptions.values()) {
                // Every option sharing a bit is added, and bits above 0x10 are ignored. For
                // example, 0x09 gives {READ_ONLY, LOGICAL_ONLY}.
                if ((vr.value & v) != 0) {
                    enumSet.add(vr);
                }
            }
        }

        return enumSet;
    }

    /**
     * Extracts the value of a set of VolumeCollectionOptions enum values.
     *
     * @param enumSet A set of VolumeCollectionOptions enum values.
     * @return An integer value.
     */
    public static int toInt(EnumSet<VolumeCollectionOptions> enumSet) {
        int value = 0;
        // NONE adds nothing, and an empty set gives 0.
        for (VolumeCollectionOptions x : enumSet) {
            value |= x.value;
        }

        return value;
    }
}
