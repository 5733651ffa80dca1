/*
 * Formats boxed numbers with the session locale's general number format; null gives an empty
 * string and any other object falls back to toString().
 */
package com.quarelia.repositoryaccess;

/// <summary>
/// Convenience class for formatting short, int, long and double values
/// with the session locale's general number format.
/// </summary>
class LocaleNumberFormat extends EntryListFormat
{

    private SessionLocale locale;

    LocaleNumberFormat(SessionLocale locale)
    {
        this.locale = locale;
    }

    public String format(Object value)
    {
        if (value == null)
            return "";


        // A Short is widened to int, so it goes through the same locale.format overload as an
        // Integer.
        if ((value instanceof Short))
        {
            return locale.format(((Short) value).intValue(), LocaleFormat.GENERAL_NUMBER);
        }

        if ((value instanceof Integer))
        {
            return locale.format(((Integer) value).intValue(), LocaleFormat.GENERAL_NUMBER);
        }

        if ((value instanceof Long))
        {
            return locale.format(((Long) value).longValue(), LocaleFormat.GENERAL_NUMBER);
        }

        if ((value instanceof Double))
        {
            return locale.format(((Double) value).doubleValue(), LocaleFormat.GENERAL_NUMBER);
        }

        // Any other type, such as a Float or a String, bypasses the locale and uses its own
        // toString().
        return value.toString();

    }
}
