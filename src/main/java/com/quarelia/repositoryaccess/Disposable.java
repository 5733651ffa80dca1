package com.quarelia.repositoryaccess;

/**
 * Classes that implement the ability to be closed.
 */
public interface Disposable
{
	/**
	 * Closes the object. This does not delete the object, it simply cleans up the representation
	 * of it.
	 */
	void close();
}
