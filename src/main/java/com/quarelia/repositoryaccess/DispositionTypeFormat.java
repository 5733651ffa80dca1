package com.quarelia.repositoryaccess;

/// <summary>
/// This class is useful handle retention type conversion.
/// </summary>
class DispositionTypeFormat extends EntryListFormat
{
	private ResourceBundle bundle = null;

	/// <summary>
	/// Constructor to allow localizable string.
	/// </summary>
	public DispositionTypeFormat(ResourceBundle bundle)
	{
		this.bundle = bundle;
	}

	/// <summary>
	/// Format a RetentionType into a localizable string.
	/// </summary>
	/// <param name="value">The RetentionType object.</param>
	/// <returns>The localizable string.</returns>
	@Override
	public String format(Object value)
	{
		if (value == null)
		{
			return "";
		}

		// The value must be a RetentionType. Any other type throws ClassCastException. Null
		// formats as an empty string.
		RetentionType t = (RetentionType)value;
        switch (t)
		{
			case EVENT:
				return bundle.getMessage("IDS_DISPOSITION_TYPE_EVENT");
			case TIME:
				return bundle.getMessage("IDS_DISPOSITION_TYPE_TIME");
			case TIME_EVENT:
				return bundle.getMessage("IDS_DISPOSITION_TYPE_TIME_EVENT");
			case SUPERSEDED:
				return bundle.getMessage("IDS_DISPOSITION_TYPE_SUPERSEDED");
			case LINKED_DISPOSITION:
				return bundle.getMessage("IDS_DISPOSITION_TYPE_LINKED_DISPOSITION");
			case INTERVAL:
				return bundle.getMessage("IDS_DISPOSITION_TYPE_INTERVAL");
			case INTERVAL_AND_EVENT:
				// This key ends in INTERVAL_EVENT, without AND, unlike the constant's name.
				return bundle.getMessage("IDS_DISPOSITION_TYPE_INTERVAL_EVENT");
			default:
				// Constants not listed above fall back to the enum's own name instead of a
				// localized message.
				return t.toString();
		 }
	}
}
