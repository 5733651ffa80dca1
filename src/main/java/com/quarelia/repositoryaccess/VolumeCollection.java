package com.quarelia.repositoryaccess;

import java.util.ArrayList;

/**
 * A collection of volumes returned from the volume server.
 *
 */
public class VolumeCollection extends ArrayList<Volume> {

    /**
     * Checks whether a volume is in the collection.
     *
     * @param volumeName The volume name.
     * @return true if the volume is in the collection; otherwise, false.
     */
    public boolean contains(String volumeName) {
        // Uses the name-matching rules of indexOf, so a null or empty name throws instead of
        // returning false.
        return (indexOf(volumeName) != -1);
    }

    /**
     * Gets the index of a volume in the collection by its name.
     *
     * @param volumeName A volume name.
     * @return The index of the volume if it is found in the collection;
     * otherwise, -1.
     */
    public int indexOf(String volumeName) {
        if (volumeName == null || volumeName.length() == 0) {
            throw new IllegalArgumentException("volumeName");
        }

        int count = this.size();
        for (int i = 0; i < count; ++i) {
            // The comparison ignores case. If names differ only by case, the first match wins.
            if (this.get(i).getName().equalsIgnoreCase(volumeName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Gets a volume in the collection by its name.
     *
     * @param volumeName A volume name.
     * @return The volume object if it is found in the collection;
     * otherwise, null.
     */
    public Volume get(String volumeName) {
        // This overloads ArrayList.get(int). The call below resolves to the index version.
        int index = indexOf(volumeName);
        if (index != -1) {
            return this.get(index);
        }

        return null;
    }
}
