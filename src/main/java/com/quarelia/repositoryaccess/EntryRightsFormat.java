package com.quarelia.repositoryaccess;

/**
 * EntryRightsFormat class describes how to format a EntryRights value into
 * a list-representation displayable string.
 *
 */
class EntryRightsFormat extends EntryListFormat {
	private ResourceBundle bundle = null;

    /**
     * Constructor
     *
     * @param bundle	the ResourceBundle to lookup localized string
     */
	public EntryRightsFormat(ResourceBundle bundle){
		this.bundle = bundle;
	}

	@Override
	public String format(Object value) {
		if(value == null)
			return "";

		StringBuilder builder = new StringBuilder();

		// The string must hold 20 labels at a stride of 4 characters, at least 79 characters in
		// all.
		String rightsString = this.bundle.getMessage("IDS_ENTRY_RIGHTS_STRING");

		// A value that is not an Integer throws ClassCastException.
		int entryrights = (Integer)value;
		int bit = 1, pos = 0;
		// each right has a 3-character label, separated by one character in the resource string
		for(int i=0; i<20; i++) {
			// The output is always 60 characters: 3 per right, "---" when the right is absent.
			if((entryrights & bit) == bit)
				builder.append(rightsString.substring(pos, pos+3));
			else
				builder.append("---");
			pos += 4;
			bit <<= 1;
		}

		return builder.toString();
	}

}
