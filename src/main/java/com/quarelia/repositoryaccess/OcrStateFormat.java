/*
 * Maps an OcrState value to a localized label looked up by key in the bundle; null yields an empty
 * string.
 */
package com.quarelia.repositoryaccess;

/// <summary>
/// Convenience class for formatting the OCR state.
/// </summary>
class OcrStateFormat extends EntryListFormat
{

    private ResourceBundle bundle;

    public OcrStateFormat(ResourceBundle bundle)
    {
        this.bundle = bundle;
    }

    public String format(Object value)
    {

        if (value == null)
            return "";

        // A value that is not an OcrState throws ClassCastException here.
        OcrState t = (OcrState)value;

        switch (t)
        {
            case NO_PAGES:
                return bundle.getMessage("IDS_OCR_STATE_NOPAGES");

            case ALL_PAGES:
                return bundle.getMessage("IDS_OCR_STATE_ALL");

            case SOME_PAGES:
                return bundle.getMessage("IDS_OCR_STATE_SOME");

            // EMPTY_DOCUMENT is the only remaining constant, so it gets the NONE label.
            default:
                return bundle.getMessage("IDS_OCR_STATE_NONE");

        }
    }
}
