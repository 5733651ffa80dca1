package com.quarelia.repositoryaccess;

/// <summary>
/// Convenience class for formatting a boolean value.
/// </summary>
class BooleanFormat extends EntryListFormat
{

    private ResourceBundle bundle;

    public BooleanFormat(ResourceBundle bundle)
    {
        this.bundle = bundle;
    }

    public String format(Object value)
    {
        if (value instanceof Boolean)
            return bundle.getMessage(((Boolean)value) ? "IDS_YES" : "IDS_NO");
        return super.format(value);
    }
}
