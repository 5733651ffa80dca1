package com.quarelia.repositoryaccess;

/// <summary>
/// OCR state of the document.
/// </summary>
public enum OcrState
{
	/// <summary>
	/// There are no pages in this document; OCR is unavailable for this document.
	/// </summary>
	NO_PAGES(0),

	/// <summary>
	/// No pages in this document are eligible for OCR.
	/// </summary>
	/// <remarks>
	/// The document may contain images or pages with existing text, but there are no pages eligible for OCR.
	/// </remarks>
	EMPTY_DOCUMENT(1),

	/// <summary>
	/// Some pages in this document have already been OCR'ed, but other pages can be OCR'ed.
	/// </summary>
	SOME_PAGES(2),

	/// <summary>
	/// All pages in this document have already been OCR'ed.
	/// </summary>
	ALL_PAGES(3)

	;
	
	/**
	 * EMPTY_DOCUMENT differs from NO_PAGES in that the document has pages, but none of them are
	 * eligible for OCR.
	 */
	private int value;
	
	private OcrState(int v)
    {
		value = v;
    }
	
	/// <summary>
	/// Gets the value of this enumeration.
	/// </summary>
	public int getValue()
	{
		return value;
	}
	
	public boolean equals(OcrState other)
	{
		if (other == null)
			return false;
		return other.value == value;
	}
	
	/**
	 * Only 0 through 3 map to constants; any other number returns null.
	 */
	public static OcrState fromInt(int v)
	{
		for(OcrState os : OcrState.values())
			if (os.value == v)
				return os;
		return null;
	}
}
