package com.quarelia.repositoryaccess;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class CustomAuditReasonCollection extends ArrayList<CustomAuditReason>
{
	/// <summary>
	/// Checks if a CustomAuditReason is in the collection.
	/// </summary>
	/// <param name="eventName">The name of the CustomAuditReason</param>
	/// <returns>True if the CustomAuditReason is in the collection.</returns>
	public boolean contains(String eventName)
	{
		return indexOf(eventName) != -1;
	}

	/// <summary>
	/// Gets the index of an CustomAuditReason in the collection.
	/// </summary>
	/// <param name="eventName">The name of the CustomAuditReason</param>
	/// <returns>The index of an CustomAuditReason in the collection, -1 if the CustomAuditReason is not in the collection.</returns>
	public int indexOf(String eventName)
	{
		// A null or empty name throws rather than returning -1. This also applies to contains and
		// get, which call this method.
		if(eventName == null || eventName.length() == 0)
		{
			throw new IllegalArgumentException("eventName");
		}
		int i;
		int count = this.size();
		for(i = 0; i < count; ++i)
		{
			// The comparison ignores case and the first match wins. A later reason whose name
			// differs only by case cannot be reached by name.
			if(get(i).getName().equalsIgnoreCase(eventName))
			{
				return i;
			}
		}
		return -1;
	}

	/// <summary>
	/// Gets the CustomAuditReason with an event name.
	/// </summary>
	/// <param name="eventName">The name of the CustomAuditReason.</param>
	/// <returns>The CustomAuditReason with an event name.</returns>
	public CustomAuditReason get(String eventName)
	{
		int index = indexOf(eventName);
		if(index != -1)
		{
			return get(index);
		}
		return null;
	}
}
