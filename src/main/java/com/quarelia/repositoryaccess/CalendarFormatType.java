package com.quarelia.repositoryaccess;

/**
 * The patterns of a session's locale with which a date or time can be formatted.
 */
public enum CalendarFormatType
{
	SHORT_DATE,
	LONG_DATE,
	SHORT_DATE_TIME,
	LONG_DATE_TIME,
	SHORT_TIME,
	LONG_TIME
}
