package com.quarelia.repositoryaccess;

/// <summary>
/// This class is useful handle disposition action conversion.
/// </summary>
class DispositionActionFormat extends EntryListFormat
{
	private ResourceBundle bundle = null;

	/// <summary>
	/// Constructor to allow localizable string.
	/// </summary>
	public DispositionActionFormat(ResourceBundle bundle)
	{
		this.bundle = bundle;
	}

	/// <summary>
	/// Format a DispositionAction into a localizable string.
	/// </summary>
	/// <param name="value">The DispositionAction</param>
	/// <returns>The localizable string.</returns>
	@Override
	public String format(Object value)
	{
		if (value == null)
			return "";

		// A value that is not a DispositionAction throws ClassCastException.
		DispositionAction t = (DispositionAction) value;
        switch( t )
		{
			case ACCESSION:
				return bundle.getMessage("IDS_DISPOSITION_ACTION_ACCESSION");
            case DESTROY:
				return bundle.getMessage("IDS_DISPOSITION_ACTION_DESTROY");
            // Every value other than ACCESSION and DESTROY, including NONE, gets the NONE message.
            default:
				return bundle.getMessage("IDS_DISPOSITION_ACTION_NONE");
		}
	}
}
