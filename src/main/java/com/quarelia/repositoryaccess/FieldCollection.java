package com.quarelia.repositoryaccess;

import java.util.ArrayList;

/**
 * Represents a collection of custom Fields.
 */
public class FieldCollection extends ArrayList<Field> {

	/**
	 * Check whether this collection contains Fields according to their names without case sensitivity.
	 *
	 * @param fieldName The case-insensitive name of field to check if included in this collection.
	 * @return Return true If field name is found in this collection. Otherwise, return false.
	 */
	public boolean contains(String fieldName) {
        return indexOf(fieldName) != -1;
    }

	/**
	 * Search for the specified Field and returns the zero-based index of the first occurrence within the FieldCollection.
	 *
	 * @param fieldName The case-insensitive name of the field to look for in the list.
	 * @return The zero-based index of the first occurrence of fieldName in the FieldCollection, if found; otherwise, -1.
	 */
	public int indexOf(String fieldName) {
		// A null or empty name throws IllegalArgumentException, also through contains and get.
		if (fieldName == null || fieldName.length() == 0)
			throw new IllegalArgumentException("fieldName");

		int count = size();
        for (int i=0; i<count; i++) {
            // With duplicate names, the first match wins. A field with a null name throws
            // NullPointerException.
            if (get(i).getName().equalsIgnoreCase(fieldName))
				return i;
        }

        return -1;
	}

	/**
	 * Gets the Field with the specified name.
	 *
	 * @param fieldName The case-insensitive name of the Field to get.
	 * @return The field with the specified name. If the Field with the specified name doesn't exist, returns null.
	 */
    public Field get(String fieldName) {
        // Returns null when the name is absent, instead of throwing like get(int).
        int index = indexOf(fieldName);
        if(index != -1)
            return get(index);

        return null;
    }

}
