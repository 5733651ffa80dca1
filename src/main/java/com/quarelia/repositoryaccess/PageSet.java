package com.quarelia.repositoryaccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * PageSet
 */
public class PageSet implements Iterator<PageRange>
{
    /**
     * Creates an empty collection.
     */
    public PageSet()
    {
    }

    /**
     * Copy Constructor
     * @param set PageSet
     */
    public PageSet(PageSet set)
    {
        // A null source gives an empty set. The copy has its own list and starts its cursor at 0,
        // whatever the source's cursor is.
        if(set != null)
        {
            for(int i = 0; i < set.list.size(); i++)
            {
                list.add(set.list.get(i));
            }
        }
        cursor = 0;
    }

    /**
     * Adds a particular page number to the collection.
     * @param value The number to add to the collection.
     */
    public void add(int value)
    {
        if(value < PageRange.MIN_VALUE || value > PageRange.MAX_VALUE)
        {
            throw new IllegalArgumentException("The value must be between MIN_VALUE and MAX_VALUE.");
        }
        // Stored half-open as [value, value + 1). value + 1 cannot overflow because MAX_VALUE is
        // one below Integer.MAX_VALUE.
        doAddRange(new PRange(value, value + 1));
    }

    /**
     * Adds the range to the collection.
     * @param SequenceRange The range to add to the collection.
     */
    public void addRange(PageRange SequenceRange)
    {
        if(SequenceRange == null)
        {
            throw new NullPointerException("SequenceRange");
        }
        doAddRange(new PRange(SequenceRange));
    }

    public boolean hasNext()
    {
        // Iteration uses the set's own cursor, which only a constructor sets to 0. To walk a set
        // more than once, iterate a copy.
        return cursor < list.size();
    }

    public PageRange next()
    {
        if(cursor >= list.size())
        {
            throw new NoSuchElementException();
        }
        // Converts back to inclusive: [3,8) is returned as 3-7.
        PageRange newSeq = new PageRange(list.get(cursor).start, list.get(cursor).end - 1);
        ++cursor;
        return newSeq;
    }

    public void remove() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Removes a particular page number from the set.
     * @param value The number to remove from the set.
     * @return <i>true</i> if the value was removed from the set; otherwise, <i>false</i>.
     */
    public boolean remove(int value)
    {
        if(value < PageRange.MIN_VALUE || value > PageRange.MAX_VALUE)
        {
            throw new IllegalArgumentException("The value must be between MIN_VALUE and MAX_VALUE.");
        }
        return doRemoveRange(new PRange(value, value + 1));
    }

    /**
     * Removes a particular page range from the set.
     * @param SequenceRange The range to remove from the set.
     */
    public void removeRange(PageRange SequenceRange) 
    {
        if(SequenceRange == null) 
        {
            throw new NullPointerException("SequenceRange");
        }
        doRemoveRange(new PRange(SequenceRange));
    }

    /**
     * Clears the entire contents of the collection.
     */
    public void clear()
    {
        list.clear();
    }

    /**
     * Returns <i>true</i> if the set contains the specified page number; 
     * otherwise, <i>false</i>.
     * @param value The page number to check for.
     * @return <i>true</i> if the set contains the page number; otherwise, <i>false</i>.
     */
    public boolean contains(int value)
    {
        if(value < PageRange.MIN_VALUE || value > PageRange.MAX_VALUE)
        {
            throw new IllegalArgumentException("The value of pageNumber must be between MIN_PAGE_NUMBER and MAX_PAGE_NUMBER.");
        }
        return containsRange(new PageRange(value, value));
    }

    /**
     * Gets the page range at the specified location.
     * @param index Location in the set. For example, 0 specifies the first page range.
     * @return The page range at the specified location.
     */
    public PageRange get(int index)
    {
        if(index < 0 || index >= list.size())
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        return new PageRange(list.get(index).start, list.get(index).end - 1);
    }

    /**
     * Returns the range in the collection that contains value; otherwise, null.
     * @param value Page number to search for.
     * @return The range in the set or null.
     */
    public PageRange rangeContaining(int value)
    {
        if(value < PageRange.MIN_VALUE || value > PageRange.MAX_VALUE)
        {
            throw new IllegalArgumentException("The value must be between MIN_VALUE and MAX_VALUE.");
        }
        for(int i = 0; i < list.size(); i++)
        {
            // exploit ranges being sorted
            if(value < list.get(i).start)
            {
                return null;
            }
            // end is exclusive, so [4,6) holds 4 and 5 but not 6.
            if((list.get(i).start <= value) && (value < list.get(i).end))
            {
                return new PageRange(list.get(i).start, list.get(i).end - 1);
            }
        }
        return null;
    }

    /**
     * Returns the value at the given position in the collection; otherwise, -1.
     * @param index Position in the set.
     * @return The value from the set or -1.
     */
    public int valueAt(int index)
    {
        for(int cumulative = 0, i = 0; i < list.size(); i++)
        {
            cumulative += list.get(i).getCount();
            if(cumulative > index)
            {
                return list.get(i).end + index - cumulative;
            }
        }
        return -1;
    }

    /**
     * Returns <i>true</i> if all pages in range are contained in the set; 
     * otherwise, <i>false</i>.
     * @param range The range to check for.
     * @return <i>true</i> if all pages in range are contained; otherwise, <i>false</i>.
     */
    public boolean containsRange(PageRange range)
    {
        if(range == null)
        {
            throw new NullPointerException("range");
        }
        for(int i = 0; i < list.size(); i++)
        {
            // exploit ranges being sorted
            if(range.getStart() < list.get(i).start)
            {
                return false;
            }
            // The range must fit inside one stored range. Stored ranges never touch, so a range
            // spanning two of them covers a gap and is not contained.
            if((list.get(i).start <= range.getStart()) && (range.getEnd() < list.get(i).end))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the total number of pages in the collection.
     * @return Total number of pages in the set.
     */
    public int getTotalPages()
    {
        // Adds end - start of each half-open range: [1,4) and [10,12) give 5.
        int totalPages = 0;
        for(int i = 0; i < list.size(); i++)
        {
            totalPages += (list.get(i).end - list.get(i).start);
        }
        return totalPages;
    }

    @Override
    public String toString()
    {
        // Produces the inclusive ranges joined by commas, for example "1-3,10-11".
        StringBuilder builder = new StringBuilder(8);
        for(int i = 0, count = list.size(); i < count; i++)
        {
            if(i != 0)
            {
                builder.append(",");
            }
            builder.append(new PageRange(list.get(i).start, list.get(i).end - 1).toString());
        }
        return builder.toString();
    }

    /**
     * Half-open interval [start, end) of page numbers.
     */
    private class PRange 
    {
        /**
         * Turns an inclusive end into an exclusive one.
         */
        public PRange(PageRange r)
        {
            start = r.getStart();
            end = r.getEnd() + 1;
        }

        public PRange(int start, int end)
        {
            this.start = start;
            this.end = end;
        }

        public int getCount()
        {
            return end - start;
        }

        public int start;
        public int end;
    }

    /**
     * Stops once a stored range starts after pr ends, because the list is sorted. Ranges fully
     * covered are removed without advancing i.
     */
    private boolean doRemoveRange(PRange pr)
    {
        boolean removed = false;
        for(int i = 0; i < list.size() && pr.end >= list.get(i).start; )
        {
            if(pr.start <= list.get(i).start && list.get(i).end <= pr.end)
            {
                list.remove(i);
                removed = true;
            }
            else if(list.get(i).start < pr.start && pr.end < list.get(i).end)
            {
                // The right piece must be inserted before index i is overwritten, since it reads
                // the old end. Removing [4,6) from [1,11) leaves [1,4) and [6,11).
                list.add((i + 1), new PRange(pr.end, list.get(i).end));
                list.set(i, new PRange(list.get(i).start, pr.start));
                return true;
            }
            else
            {
                if(pr.start <= list.get(i).start && list.get(i).start < pr.end)
                {
                    // pr covers the left part, so the stored range keeps [pr.end, end).
                    list.set(i, new PRange(pr.end, list.get(i).end));
                    removed = true;
                }
                else if(pr.start < list.get(i).end && list.get(i).end <= pr.end)
                {
                    // pr covers the right part, so the stored range keeps [start, pr.start).
                    list.set(i, new PRange(list.get(i).start, pr.start));
                    removed = true;
                }
                ++i;
            }
        }
        return removed;
    }

    /**
     * Keeps the list sorted, with no two ranges overlapping or touching.
     */
    private void doAddRange(PRange pr)
    {
        // Look for insertion point.
        for(int i = 0, count = list.size(); i < count; i++)
        { 
            // Touching ranges merge, because the comparisons include equality: adding [4,6) to
            // [1,4) gives [1,6). The loop returns right after any change, so the cached count is
            // never used on a changed list.
            if(pr.start <= list.get(i).end && pr.end >= list.get(i).start) 
            {
                // pr must be coalesced (joined) to the existing interval list.get(i)
                list.set(i, new PRange(Math.min(pr.start, list.get(i).start), Math.max(pr.end, list.get(i).end)));

                // Now it may be that list.get(i) is further coalesced to nearby 
                // intervals, so perform the join for (i+1).
                while((i + 1) < list.size() && list.get(i).end >= list.get(i+1).start)
                { 
                    // close the hole
                    list.set(i, new PRange(list.get(i).start, Math.max(list.get(i).end, list.get(i+1).end)));
                    list.remove(i + 1);
                }
                return;
            }
            // Overlap was ruled out above, so pr lies wholly before the i-th range.
            if(pr.start < list.get(i).start)
            {
                // insert before i-th interval
                list.add(i, pr);
                return;
            }
        }

        // appending to end of list
        list.add(pr);
    }

    private ArrayList<PRange> list = new ArrayList<PRange>(8);
    private int cursor = 0;
}
