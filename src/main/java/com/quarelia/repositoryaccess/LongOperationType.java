package com.quarelia.repositoryaccess;

/**
  * Long operation type.
**/
public enum LongOperationType
{
	/**
	 * Unknown operation type.
	 */
	UNKNOWN(-1),
	/**
	 * A search operation.
	 */
	SEARCH(2),
	/**
	 * An LF-query operation.
	 */
	LFQUERY(3),
	/**
	 * An entry copy operation.
	 */
	ENTRYCOPY(9),
	/**
	 * An entry delete operation.
	 */
	ENTRYDELETE(10)
	;
	
	/**
	 * The values are not contiguous (-1, 2, 3, 9, 10), so ordinal() cannot stand in for
	 * getValue().
	 */
	private int value;
	
	LongOperationType(int v)
    {
		value = v;
    }
	
	/**
	 * Gets the value of this long operation type enumeration.
	 */
	public int getValue()
	{
		return value;
	}
	
	public boolean equals(LongOperationType other)
	{
		if (other == null)
			return false;
		return other.value == value;
	}
	
	/**
	 * Unlike the other enums, an unmatched value returns UNKNOWN, never null.
	 */
	public static LongOperationType fromInt(int v)
	{
		for(LongOperationType at : LongOperationType.values())
			if (at.value == v)
				return at;
		return UNKNOWN;
	}
}
