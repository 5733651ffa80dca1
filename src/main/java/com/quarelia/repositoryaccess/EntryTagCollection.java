package com.quarelia.repositoryaccess;

import java.util.ArrayList;

/**
 * BaseClass for list of EntryTags that allows adding, deleting and finding EntryTags within that collection.
 */
public class EntryTagCollection extends ArrayList<EntryTag> {
}
