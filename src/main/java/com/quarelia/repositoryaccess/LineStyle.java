package com.quarelia.repositoryaccess;

/**
  * Line annotation style constants.
**/
public enum LineStyle
{
	/// <summary>
	/// A solid line.
	/// </summary>
	SOLID(0),
	/// <summary>
	/// Dashed pattern 1.
	/// </summary>
	DASHED1(1),
	/// <summary>
	/// Dashed pattern 2.
	/// </summary>
	DASHED2(2),
	/// <summary>
	/// Dashed pattern 3.
	/// </summary>
	DASHED3(3),
	/// <summary>
	/// Dashed pattern 4.
	/// </summary>
	DASHED4(4),
	/// <summary>
	/// Dashed pattern 5.
	/// </summary>
	DASHED5(5),
	/// <summary>
	/// Dashed pattern 6.
	/// </summary>
	DASHED6(6),
	/// <summary>
	/// Cloud style 1.
	/// </summary>
	CLOUD1(7),
	/// <summary>
	/// Cloud style 2.
	/// </summary>
	CLOUD2(8)
	;
	
	private int value;
	
	private LineStyle(int v)
    {
		value = v;
    }
	
	/// <summary>
	/// Gets the value of the enumeration.
	/// </summary>
	public int getValue()
	{
		return value;
	}
	
	/**
	 * This overloads equals and does not override Object.equals; since the numbers are unique per
	 * constant, it agrees with identity.
	 */
	public boolean equals(LineStyle other)
	{
		if (other == null)
			return false;
		return other.value == value;
	}
	
	/**
	 * Returns null when no constant has value v, for example 9, so callers must check the result.
	 */
	public static LineStyle fromInt(int v)
	{
		for(LineStyle ls : LineStyle.values())
			if (ls.value == v)
				return ls;
		return null;
	}
}
