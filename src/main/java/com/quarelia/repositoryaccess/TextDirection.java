/*
 * Maps each text direction to its integer code, with lookup by code.
 */
package com.quarelia.repositoryaccess;

public enum TextDirection
{
	LEFT_TO_RIGHT(0),
	TOP_TO_BOTTOM(1),
	RIGHT_TO_LEFT(2),
	BOTTOM_TO_TOP(3);

	private int value = 0;

	private TextDirection(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	public boolean equals(TextDirection rhs)
	{
		if (rhs == null)
		{
			return false;
		}

		return rhs.value == this.value;
	}

	/**
	 * Returns null rather than a default when no constant has the given code, so callers must
	 * check.
	 */
	public static TextDirection fromInt(int value)
	{
		for (TextDirection v : values())
		{
			if (v.value == value)
			{
				return v;
			}
		}

		return null;
	}
}
