package com.quarelia.repositoryaccess;

/**
 * Internal helper class for formatting the version number and showing the latest version indicator.
 * 
 */
class VersionFormat extends EntryListFormat
{
    private SessionLocale locale;
    private ResourceBundle bundle;

    public VersionFormat(SessionLocale locale, ResourceBundle bundle)
    {
        this.locale = locale;
        this.bundle = bundle;
    }

    /**
    Returns a formatted string corresponding to the specified object.
    */
    @Override
    public String format(Object value)
    {
        if (value == null)
            return "";

        // Any non-null value must be a VersionObject, or the cast throws ClassCastException.
        VersionObject obj = (VersionObject)value;
        String verString = locale.format(obj.getVersion(), LocaleFormat.GENERAL_NUMBER);
        if (obj.isLatest())
        {
            String message = bundle.getMessage("IDS_VERSION_IS_LATEST");
            // A "%1" placeholder becomes "%s" for String.format. Without one, the version is
            // appended after a space, so "Latest" gives "Latest 3".
            if (message.contains("%1"))
                message = message.replaceFirst("%1", "%s");
            else
                message = message.concat(" %s");

            return String.format(message, verString);
        }
        else
        {
            return verString;
        }
    }
}
