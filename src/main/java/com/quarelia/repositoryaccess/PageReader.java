/*
 * Walks the page numbers of a PageListing's ranges in order, loading each through PageListing.get,
 * so reading in order lets one read-ahead request serve up to 100 pages. It iterates its own copy
 * of the set, holding the current range and the next page number.
 */
package com.quarelia.repositoryaccess;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the pages of a PageListing.
 */
public class PageReader implements Iterator<Page>
{
    PageReader(PageListing list)
    {
        pages = list;
        pageSet = new PageSet(list.getSequenceSet());
        if(pageSet.hasNext())
        {
            currentRange = pageSet.next();
            pageNumber = currentRange.getStart();
        }
    }

    public int size()
    {
        return pages.size();
    }

    public boolean hasNext()
    {
        // When the current range is used up, hasNext moves to the next range; next repeats that
        // step so it works without a prior hasNext.
        if(currentRange != null && pageNumber <= currentRange.getEnd())
        {
            return true;
        }
        else if(pageSet.hasNext())
        {
            currentRange = pageSet.next();
            pageNumber = currentRange.getStart();
            return true;
        }
        else
        {
            return false;
        }
    }

    public Page next()
    {
        // currentRange stays null only for an empty set, so next then throws.
        if(currentRange != null)
        {
            if(pageNumber <= currentRange.getEnd())
            {
                return pages.get(pageNumber++);
            }
            else if(pageSet.hasNext())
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
        else
        {
            throw new NoSuchElementException();
        }
    }

    public void remove() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    private PageListing pages;
    private PageSet pageSet;
    private PageRange currentRange;
    private int pageNumber = 0;
}
