/*
 * Walks every page number of each range in the listing's page set, in order. Each thumbnail is
 * fetched through the listing's get, which may start a batch download. For ranges 1-2 and 5-5 it
 * yields pages 1, 2 and 5.
 */
package com.quarelia.repositoryaccess;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ThumbnailReader
	implements Iterator<Thumbnail>
{
	private ThumbnailListing pages = null;
	private PageSet pageSet = null;
	private PageRange currentRange = null;
	private int pageNumber = 0;

	ThumbnailReader(ThumbnailListing list)
	{
		pages = list;
		pageSet = list.getPages();

		if (pageSet.hasNext())
		{
			currentRange = pageSet.next();
			pageNumber = currentRange.getStart();
		}
	}

	public boolean hasNext()
	{
		// When the current range is used up, hasNext moves to the next range itself, so a
		// following next finds pageNumber already at that range's start.
		if (currentRange != null && pageNumber <= currentRange.getEnd())
		{
			return true;// has more.
		}

		// See if we have to go to the next page range.
		if (pageSet.hasNext())
		{
			currentRange = pageSet.next();
			pageNumber = currentRange.getStart();
			return true;// has more
		}

		return false;
	}

	public Thumbnail next()
	{
		if (currentRange != null)
		{
			if (pageNumber <= currentRange.getEnd())
			{
				return pages.get(pageNumber++);
			}
			else
			{
				// See if we have to go to the next page range.
				if (pageSet.hasNext())
				{
					currentRange = pageSet.next();
					pageNumber = currentRange.getStart();
					return pages.get(pageNumber++);
				}
				else
				{
					throw new NoSuchElementException();
				}
			}
		}
		else
		{
			throw new NoSuchElementException();
		}
	}

	public void remove()
		throws
		UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}
}
