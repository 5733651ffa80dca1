package com.quarelia.repositoryaccess;

/**
 * The shape drawn by a rectangle annotation.
 */
public enum BoxStyle
{
	/**
	 * A rectangle.
	 */
	RECTANGLE(0);

	private int value;

	private BoxStyle(int v)
	{
		value = v;
	}

	/**
	 * Gets the value of the enumeration.
	 */
	public int getValue()
	{
		return value;
	}

	/**
	 * Gets the style of a value, or null for an unknown value.
	 */
	public static BoxStyle fromInt(int v)
	{
		for (BoxStyle style : BoxStyle.values())
		{
			if (style.value == v)
			{
				return style;
			}
		}
		return null;
	}
}
