/*
 * Four rotations, each carrying its angle in degrees.
 */
package com.quarelia.repositoryaccess;

public enum PageRotation
{
	/**
	 * 0 degrees. 
	 */
	NONE(0),

	/**
	 * 90 degrees. 
	 */
	CLOCKWISE(90),

	/**
	 * 180 degrees.	 
	 */
	UPSIDE_DOWN(180),

	/**
	 * 270 degrees.	 
	 */
	COUNTER_CLOCKWISE(270);

	PageRotation(int v)
	{
		value = v;
	}

	public int getValue()
	{
		return value;
	}

	/*
	 * compare by value
	 */
	public boolean equals(PageRotation other)
	{
		if(other == null)
		{
			return false;
		}
		return other.value == this.value;
	}

	/**
	 * Linear search over the constants; an unlisted angle, e.g. 45 or 360, returns null rather
	 * than throwing.
	 */
	public static PageRotation fromInt(int v)
	{
		for(PageRotation pr : PageRotation.values())
		{
			if(pr.value == v)
			{
				return pr;
			}
		}
		return null;
	}

	private int value;
}
