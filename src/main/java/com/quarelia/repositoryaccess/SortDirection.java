/*
 * Maps each sort direction to the codes 0 and 1 and back; fromInt returns ASCENDING for any value
 * but 0, so 5 gives ASCENDING.
 */
package com.quarelia.repositoryaccess;

/**
 * Indicates sort direction.
 *
 */
public enum SortDirection
{
	DESCENDING(0), ASCENDING(1);

	private int value;

	private SortDirection(int v)
	{
		value = v;
	}

	public int getValue()
	{
		return value;
	}

	public boolean equals(SortDirection other)
	{
		if (other == null)
			return false;
		return other.value == value;
	}

	public static SortDirection fromInt(int v)
	{
		return v == DESCENDING.value ? DESCENDING : ASCENDING;
	}

	public static SortDirection fromBoolean(boolean v)
	{
		return v ? ASCENDING : DESCENDING;
	}
}
