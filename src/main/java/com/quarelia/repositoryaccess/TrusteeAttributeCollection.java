/*
 * A HashSet of TrusteeAttribute whose helpers build an attribute from a name and value before
 * adding or removing it.
 */
package com.quarelia.repositoryaccess;

import java.util.HashSet;

public class TrusteeAttributeCollection
	extends HashSet<TrusteeAttribute>
{
	public boolean add(String name, String value)
	{
		return add(new TrusteeAttribute(name, value));
	}

	public boolean remove(String name)
	{
		return remove(new TrusteeAttribute(name, ""));
	}
}
