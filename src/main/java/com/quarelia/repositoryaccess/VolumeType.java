package com.quarelia.repositoryaccess;

/**
 * An enumeration of volume types
 *
 */
public enum VolumeType {

    /**
     * This volume is physical.
     */
    PHYSICAL(0),
    /**
     * This volume is logical.
     */
    LOGICAL(1);
    private int value;

    /**
     * Constructs a new instance of the <CODE>VolumeType</CODE> object.
     *
     * @param v An integer value.
     */
    VolumeType(int v) {
        this.value = v;
    }

    /**
     * Gets the integer representation of this VolumeType.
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
    public boolean equals(VolumeType other) {
        // This overloads rather than overrides Object.equals. It agrees with identity because
        // values are distinct.
        if (other == null) {
            return false;
        } else {
            return other.value == this.value;
        }
    }

    /**
     * Gets a VolumeType enum value from an integer.
     *
     * @param v An integer value.
     * @return A VolumeType enum value.
     */
    public static VolumeType fromInt(int v) {
        // Only 0 and 1 map to a type. Anything else returns null.
        for (VolumeType vt : VolumeType.values()) {
            if (vt.value == v) {
                return vt;
            }
        }

        return null;
    }
}
