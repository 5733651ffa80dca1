package com.quarelia.repositoryaccess;

/**
 * An EntryListFormat implementation class to convert an InternalEntryType value into
 * a list-representation displayable string.
 *
 */
class EntryTypeFormat extends EntryListFormat {

    private ResourceBundle bundle;

    /**
     * Constructor
     *
     * @param bundle	ResourceBundle instance for lookup of the locale-based strings
     */
    public EntryTypeFormat(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public String format(Object obj) {
        // Null or any other object type is formatted as UNKNOWN.
        InternalEntryType type = InternalEntryType.UNKNOWN;
        if (obj != null && obj instanceof InternalEntryType)
            type = (InternalEntryType)obj;

        switch (type) {
        case DOCUMENT:
            return bundle.getMessage("IDS_ENTRY_TYPE_DOCUMENT");
        case FOLDER:
            return bundle.getMessage("IDS_ENTRY_TYPE_FOLDER");
        case RECORD_SERIES:
            return bundle.getMessage("IDS_ENTRY_TYPE_RECSERIES");
        case ELECTRONIC_DOCUMENT:
            return bundle.getMessage("IDS_ENTRY_TYPE_ELECT_DOCUMENT");
        case RECORD_FOLDER:
            return bundle.getMessage("IDS_ENTRY_TYPE_RECFOLDER");
        default:
            // Types without a resource key show the enum constant name, unlocalized.
            return type.toString();
        }

    }

}
