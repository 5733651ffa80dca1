package com.quarelia.repositoryaccess;

/**
 * Immutable inclusive range with 1 <= start <= end <= MAX_VALUE, enforced by the constructor.
 */
public final class PageRange
{
	/**
	 * The MIN_VALUE constant has a value of 1.
	 */
	public static final int MIN_VALUE = 1;

	/**
	 * The MAX_VALUE constant has a value of 2147483646.
	 */
	public static final int MAX_VALUE = 0x7FFFFFFE;

	/**
	 * Creates a new instance of the PageRange class.
	 * @param start The beginning page number of the range.
	 * @param end The ending page number of the range.
	 */
	public PageRange(int start, int end)
	{
		// Because end never exceeds MAX_VALUE, end + 1 always fits in an int. PageSet's half-open
		// ranges rely on that.
		if (start < MIN_VALUE)
		{
			throw new IllegalArgumentException("The value of start must be at least MIN_PAGE_NUMBER.");
		}
		if (end > MAX_VALUE)
		{
			throw new IllegalArgumentException("The value of end must be no greater than MAX_PAGE_NUMBER.");
		}
		if (start > end)
		{
			throw new IllegalArgumentException("The value of start must be less than or equal to the value of end.");
		}
		this.start = start;
		this.end = end;
	}
	
	/**
	 * Gets the ending number of the range.
	 * @return the ending number of the range.
	 */
	public int getEnd()
	{
		return end;
	}
	
	/**
	 * Gets the beginning number of the range.
	 * @return the beginning number of the range.
	 */
	public int getStart()
	{
		return start;
	}
	
	/**
	 * Gets the total number of pages in the range.
	 * @return the total number of pages in the range.
	 */
	public int getCount()
	{
		// Inclusive count, so 3-5 gives 3 and a single page gives 1.
		return end - start + 1;
	}
	
	/**
	 * Returns <i>true</i> if all pages in range are contained in the range; 
	 * otherwise, <i>false</i>.
	 * @param range The range to check for.
	 * @return <i>true</i> if all pages in range are contained; otherwise, <i>false</i>.
	 */
	public boolean containsRange(PageRange range)
	{
		if (range == null)
		{ 
			throw new NullPointerException("range"); 
		}
	   // A range equal to this one counts as contained.
	   return start <= range.start && range.end <= end;
	}
	
	/**
	 * Returns the range that represents the intersection of the current range and the specified range.
	 * @return the intersection of the current range and the specified range if the ranges overlap; otherwise, null.
	 */
	public PageRange intersects(PageRange range)
	{
		if (range == null) 
		{ 
			throw new NullPointerException("range"); 
		}
		// Shared end pages overlap: 1-5 and 5-9 give 5-5, while 1-5 and 6-9 give null.
		if (start > range.end || end < range.start)
		{ 
			return null; 
		}
		return new PageRange(Math.max(start, range.start), Math.min(end, range.end));
	}
	
	/**
	 * Returns <i>true</i> if the range contains the specified number; 
	 * otherwise, <i>false</i>.
	 * @param value The number to check for.
	 * @return <i>true</i> if the range contains the number; otherwise, <i>false</i>.
	 */
	public boolean contains(int value)
	{
		// Out-of-bounds values throw rather than returning false.
		if (value < MIN_VALUE || value > MAX_VALUE)
		{
			throw new IllegalArgumentException("The value must be between MIN_VALUE and MAX_VALUE.");
		}
		return start <= value && value <= end;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
        if (obj == null) 
		{
            return false;
        }
        if (getClass() != obj.getClass()) 
		{
            return false;
        }
        final PageRange other = (PageRange) obj;
		return this.start == other.start && this.end == other.end;
	}

	@Override
	public int hashCode() 
	{
        int hash = 7;
        hash = 71 * hash + this.start;
        hash = 71 * hash + this.end;
        return hash;
    }

	@Override
	public String toString() 
	{
		// Gives "7" for one page and "3-9" otherwise. This form goes into the pg query parameter.
		if (start == end)
		{ 
			return Integer.toString(end);
		}
		return Integer.toString(start) + "-" + Integer.toString(end);
	}
	
	private int start;
	private int end;
}
