package com.quarelia.repositoryaccess;

/**
 * Enumeration used to specify options for volume deletion.
 *
 */
public enum VolumeDeleteOptions {

    /**
     * No volume delete option is set.
     */
    NONE(0),
    /**
     * Delete the files associated with the volume.
     */
    DELETE_FILES(1);
    /**
     * Values are matched exactly, not as bit flags.
     */
    private int value;

    /**
     * Constructs a new instance of the <CODE>VolumeDeleteOptions</CODE> object.
     *
     * @param v An integer value.
     */
    VolumeDeleteOptions(int v) {
        this.value = v;
    }

    /**
     * Gets the integer representation of this VolumeDeleteOptions.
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
    public boolean equals(VolumeDeleteOptions other) {
        // This overloads rather than overrides Object.equals. It agrees with identity because
        // values are distinct.
        if (other == null) {
            return false;
        } else {
            return other.value == this.value;
        }
    }

    /**
     * Gets a VolumeDeleteOptions enum value from an integer.
     *
     * @param v An integer value.
     * @return A VolumeDeleteOptions enum value. 
     */
    public static VolumeDeleteOptions fromInt(int v) {
        // Only an exact value matches. Any other input, such as 3, returns null.
        for (VolumeDeleteOptions vdo : VolumeDeleteOptions.values()) {
            if (vdo.value == v) {
                return vdo;
            }
        }

        return null;
    }
}
