package com.quarelia.repositoryaccess;

import java.util.ArrayList;

/**
 * Contains multiple {@linkplain EntryLinkType EntryLinkType} objects
 * describing the link type for a document or a folder entry.
 * 
 */
public class EntryLinkTypeCollection extends ArrayList<EntryLinkType> {

	/**
	 * Starts empty and keeps link types in insertion order.
	 */
	public EntryLinkTypeCollection() {
		super();
	}

}
