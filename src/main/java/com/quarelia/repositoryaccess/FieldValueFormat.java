/*
 * Turns a field value into display text chosen by the field's type. Null becomes an empty string.
 * Blob, list and string values use toString. Date and time values, and numeric values, pick a
 * locale format from the field's format and pass it to the session locale.
 */
package com.quarelia.repositoryaccess;

import java.util.Calendar;

class FieldValueFormat extends EntryListFormat {
	private FieldFormat format = FieldFormat.NONE;
	private FieldType type;
	private SessionLocale locale = null;
	
	public FieldValueFormat(FieldType type, FieldFormat format, String aSingleChar, String currency, 
			SessionLocale loc) {
		super();
		this.type = type;
		this.format = format;
		this.locale = loc;
	}

	/**	Formats the given value based on the settings
	 * @param value The value to be formatted
	 * @return the formatted value
	 */
	String format (Object value) {
		if (value == null) {
			return "";
		}
		String str = "";

		switch (this.type) {
			case BLOB:
				str = value.toString();
				break;

			case LIST:
				str = value.toString();
				break;

			case STRING:
				str = value.toString();
				break;

			case TIME:
			case DATE:
			case DATETIME:
				// Defaults to long date-time, so an unmatched format such as NONE keeps it; for
				// example, SHORT_TIME on a DATE field yields SHORT_TIME.
				CalendarFormatType localeformat = CalendarFormatType.LONG_DATE_TIME;
				switch (this.format)
				{
					case SHORT_DATE:
						localeformat = CalendarFormatType.SHORT_DATE;
						break;

					case SHORT_DATE_TIME:
						localeformat = CalendarFormatType.SHORT_DATE_TIME;
						break;

					case SHORT_TIME:
						localeformat = CalendarFormatType.SHORT_TIME;
						break;

					case LONG_DATE:
						localeformat = CalendarFormatType.LONG_DATE;
						break;

					case LONG_DATE_TIME:
						localeformat = CalendarFormatType.LONG_DATE_TIME;
						break;

					case LONG_TIME:
						localeformat = CalendarFormatType.LONG_TIME;
						break;
				}

				// Precondition: the value must be a Calendar and the locale non-null, or this
				// throws.
				str = this.locale.format((Calendar) value, localeformat);
				break;

			case LONG_INTEGER:
			case NUMBER:
			case SHORT_INTEGER:
				// Formats other than currency, percent or scientific keep the general number
				// format.
				LocaleFormat localeNumber = LocaleFormat.GENERAL_NUMBER; // GENERAL
				switch (this.format){
					case CURRENCY:
						localeNumber = LocaleFormat.CURRENCY;
						break;

					case PERCENT:
						localeNumber = LocaleFormat.PERCENT;
						break;

					case SCIENTIFIC:
						localeNumber = LocaleFormat.SCIENTIFIC;
						break;
				}

				str = this.locale.formatNumber(value, localeNumber);
				break;
		}

		// A non-null value whose type has no case here yields an empty string.
		return str;
	}
}
