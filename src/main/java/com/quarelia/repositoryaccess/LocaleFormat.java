package com.quarelia.repositoryaccess;

/// <summary>
/// Format selector for SessionLocale.format(...).
/// </summary>
public enum LocaleFormat
{
	/// <summary>
	/// Short date format.
	/// </summary>
	SHORTDATE(0),
	/// <summary>
	/// Long date format.
	/// </summary>
	LONGDATE(1),
	/// <summary>
	/// Short date/time format.
	/// </summary>
	SHORTDATETIME(2),
	/// <summary>
	/// Long date/time format.
	/// </summary>
	LONGDATETIME(3),
	/// <summary>
	/// Short time only format.
	/// </summary>
	SHORTTIME(4), 
	/// <summary>
	/// Long time only format.
	/// </summary>
	LONGTIME(5),
	/// <summary>
	/// General number format.
	/// </summary>
	GENERAL_NUMBER(6),
	/// <summary>
	/// Scientific notation format.
	/// </summary>
	SCIENTIFIC(7),
	/// <summary>
	/// Percent format.
	/// </summary>
	PERCENT(8),
	/// <summary>
	/// Currency format.
	/// </summary>
	CURRENCY(9)
	;
	
	/**
	 * The values 0 through 9 follow declaration order, but fromInt matches on this value and never
	 * on position.
	 */
	private int value;
	
	private LocaleFormat(int v)
    {
		value = v;
    }
	
	/// <summary>
	/// Gets the integer value of this enumeration.
	/// </summary>
	public int getValue()
	{
		return value;
	}
	
	public boolean equals(LocaleFormat other)
	{
		if (other == null)
			return false;
		return other.value == value;
	}
	
	/**
	 * Returns null for numbers outside 0 through 9; callers must check before using the result.
	 */
	public static LocaleFormat fromInt(int v)
	{
		for(LocaleFormat bs : LocaleFormat.values())
			if (bs.value == v)
				return bs;
		return null;
	}
}
