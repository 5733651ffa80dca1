package com.quarelia.repositoryaccess;

import java.util.ArrayList;

/**
 * Represents the list of valid values for a field.
 */
public class FieldItemList extends ArrayList<String> {
}
