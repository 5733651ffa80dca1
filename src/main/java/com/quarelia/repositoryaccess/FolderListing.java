package com.quarelia.repositoryaccess;

/**
 * Retrieves the contents of a folder using the specified folder profile.
 */
public class FolderListing extends EntryListingBase {

	/**
	 * EntryDepth.ONE lists only the folder's direct children.
	 */
	FolderListing(Folder folder, EntryListingSettings profile) {
		super(folder.getObjectUrl(), profile, EntryDepth.ONE, folder.getSession());
	}

}
