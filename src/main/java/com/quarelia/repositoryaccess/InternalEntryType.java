/*
 * Maps signed integer codes to entry kinds, with UNKNOWN as the fallback for any unlisted code.
 */
package com.quarelia.repositoryaccess;

enum InternalEntryType
{
	UNKNOWN(-16),
	DOCUMENT(-2),
	FOLDER(0),
	RECORD_SERIES(1),
	SHORTCUT(-1),
	ELECTRONIC_DOCUMENT(-3),
	RECORD_FOLDER(-4);
	
	private int value;

	InternalEntryType(int v)
	{
		value=v;
	}
	
	public int getValue()
	{
		return this.value;
	}
	
	public boolean equals(InternalEntryType other)
	{
		if(other==null)
		{
			return false;
		}
		return other.value==value;
	}	
	
	/**
	 * Linear scan over values(); for example 5 matches nothing and yields UNKNOWN, as does -16.
	 */
	public static InternalEntryType fromInt(int v)
	{
		for(InternalEntryType et:InternalEntryType.values())
		{
			if(v==et.getValue())
			{
				return et;
			}
		}
		return UNKNOWN;
	}	
}
