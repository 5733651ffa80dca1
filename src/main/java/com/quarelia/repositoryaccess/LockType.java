package com.quarelia.repositoryaccess;

/// <summary>
/// Lock type used by entry checkout.
/// </summary>
public enum LockType
{
	/// <summary>
	/// Exclusive lock; multiple users cannot have the lock.
	/// </summary>
	EXCLUSIVE(0),
	/// <summary>
	/// Shared lock; multiple users can have shared locks.
	/// </summary>
	SHARED(1)
	;
	
	private int value;
	
	private LockType(int v)
    {
		value = v;
    }
	
	/// <summary>
	/// Gets the value of this enumeration.
	/// </summary>
	public int getValue()
	{
		return value;
	}
	
	public boolean equals(LockType other)
	{
		if (other == null)
			return false;
		return other.value == value;
	}
	
	/**
	 * Only 0 and 1 map to constants; any other number returns null.
	 */
	public static LockType fromInt(int v)
	{
		for(LockType lt : LockType.values())
			if (lt.value == v)
				return lt;
		return null;
	}
}
