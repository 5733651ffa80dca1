package com.quarelia.repositoryaccess;

/**
 * The calendar used to show dates in a session's locale.
 */
public enum CalendarType
{
	/**
	 * The Gregorian calendar.
	 */
	GREGORIAN("gregorian"),
	/**
	 * The tabular (civil) Islamic calendar.
	 */
	ISLAMIC_CIVIL("islamic-civil");

	private String value;

	private CalendarType(String v)
	{
		value = v;
	}

	/**
	 * Gets the calendar type named by the server; null or an unknown name gives GREGORIAN.
	 */
	public static CalendarType fromString(String v)
	{
		for (CalendarType type : CalendarType.values())
		{
			if (type.value.equalsIgnoreCase(v) || type.name().equalsIgnoreCase(v))
			{
				return type;
			}
		}
		return GREGORIAN;
	}

	/**
	 * Gets the name of the calendar type as the server knows it.
	 */
	@Override
	public String toString()
	{
		return value;
	}
}
