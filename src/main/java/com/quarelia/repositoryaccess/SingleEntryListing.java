package com.quarelia.repositoryaccess;

/**
 * The listing of a single entry.
 *
 */
public class SingleEntryListing extends EntryListingBase
{
	SingleEntryListing(Entry entry, EntryListingSettings profile)
	{
		// Depth zero limits the listing to the entry itself.
		super(entry.getObjectUrl(), profile, EntryDepth.ZERO, entry.getSession());
	}

	/**
	 * 
	 * Gets the entry list row for the specified entry.
	 * @return
	 */
	public EntryListingRow getEntryRow()
	{
		// Index 1 addresses the listing's single row.
		return this.get(1);
	}
}
