package com.quarelia.repositoryaccess;

import java.util.ArrayList;

/**
 * Contains multiple
 * {@linkplain EntryLink EntryLink} objects
 * to describe the link for a document or folder entry.
 * 
 */
public class EntryLinkCollection extends ArrayList<EntryLink> {

	/**
	 * Starts empty and keeps links in the order they are added.
	 */
	public EntryLinkCollection() {
		super();
	}
	
}
