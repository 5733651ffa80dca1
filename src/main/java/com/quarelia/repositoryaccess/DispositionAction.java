package com.quarelia.repositoryaccess;

/// <summary>
/// Specifies disposition actions.
/// </summary>
public enum DispositionAction
{
	/// <summary>
	/// The object does not have a disposition action.
	/// </summary>
	NONE( 3 ),

	/// <summary>
	/// The object will be accessioned.
	/// </summary>
	ACCESSION( 1 ),

	/// <summary>
	/// The object will be destroyed.
	/// </summary>
	DESTROY( 2);

	/**
	 * value is the numeric code, and it does not follow declaration order: NONE is 3, ACCESSION 1,
	 * DESTROY 2.
	 */
	DispositionAction(int v)
	{
		value = v;
	}

	public int getValue()
	{
		return value;
	}

	// Compares the current value to another DispositionAction and returns whether they are the same
	//
	// Parameters:
	//   other: The object to be compared against the current value.
	//
	// Returns:
	//   True if the two objects are of the same value; false otherwise.
	public boolean equals( DispositionAction other )
	{
		// This overload compares numeric codes. A call made through an Object reference uses the
		// inherited equals instead.
		if( other == null )
		{
			return false;
		}

        return ( other.value == value );
	}

	// Convert from an int value to a DispositionAction enum
	public static DispositionAction fromInt(int v)
	{
		// Returns null for any code other than 1, 2 or 3, such as 0, so callers must handle null.
		for ( DispositionAction da : DispositionAction.values() )
			if( v == da.getValue() )
				return da;

		return null;
	}

    private int value;
}
