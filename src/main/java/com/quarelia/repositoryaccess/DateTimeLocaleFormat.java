package com.quarelia.repositoryaccess;

import java.util.Calendar;

/// <summary>
/// This class is useful handle date/time conversion.
/// </summary>
class DateTimeLocaleFormat extends EntryListFormat
{
	private SessionLocale locale;
	/// <summary>
	/// Constructor to allow localizable string.
	/// </summary>
	/// <param name="locale">The SessionLocale object.</param>
	DateTimeLocaleFormat(SessionLocale locale)
	{
		this.locale = locale;
	}

	@Override
	String format(Object value)
	{
		if(value == null )
		{
			return "";
		}

		// The value must be a Calendar. It is converted to the session locale's local time before
		// being formatted as a long date and time.
		Calendar calendar = (Calendar)value;

		calendar = locale.toLocal(calendar);

		return locale.format(calendar, CalendarFormatType.LONG_DATE_TIME);
	}
}
