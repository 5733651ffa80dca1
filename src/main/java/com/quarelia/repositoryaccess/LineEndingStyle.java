package com.quarelia.repositoryaccess;

/**
  * Line annotation ending style constants.
**/
public enum LineEndingStyle
{
	/// <summary>
	/// No line ending.
	/// </summary>
	NONE(0),
	/// <summary>
	/// Open line ending.
	/// </summary>
	OPEN(1),
	/// <summary>
	/// Closed line ending.
	/// </summary>
	CLOSED(2),
	/// <summary>
	/// Open reversed line ending.
	/// </summary>
	OPEN_REVERSED(3),
	/// <summary>
	/// Closed reversed line ending.
	/// </summary>
	CLOSED_REVERSED(4),
	/// <summary>
	/// A butt line ending.
	/// </summary>
	BUTT(5),
	/// <summary>
	/// A diamond line ending.
	/// </summary>
	DIAMOND(6),
	/// <summary>
	/// A round line ending.
	/// </summary>
	ROUND(7),
	/// <summary>
	/// A square line ending.
	/// </summary>
	SQUARE(8),
	/// <summary>
	/// A slash line ending.
	/// </summary>
	SLASH(9)
	;
	
	private int value;
	
	private LineEndingStyle(int v)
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
	
	/**
	 * This overloads equals instead of overriding Object.equals, so collections and Object-typed
	 * calls never use it; because each constant has its own number, it matches identity.
	 */
	public boolean equals(LineEndingStyle other)
	{
		if (other == null)
			return false;
		return other.value == value;
	}
	
	/**
	 * Linear scan that returns null for any number without a constant, such as 10 or -1, so
	 * callers must check before use.
	 */
	public static LineEndingStyle fromInt(int v)
	{
		for(LineEndingStyle les : LineEndingStyle.values())
			if (les.value == v)
				return les;
		return null;
	}
}
