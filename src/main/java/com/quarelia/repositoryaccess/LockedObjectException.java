/*
 * A distinct QuareliaRepositoryException subtype, so callers can catch this case apart from other
 * repository errors by type.
 */
package com.quarelia.repositoryaccess;

/**
 * Every constructor forwards to QuareliaRepositoryException; this type adds no state.
 */
public class LockedObjectException
	extends QuareliaRepositoryException
{
	public LockedObjectException()
	{
	}
	
	public LockedObjectException(String message)
	{
		super(message);
	}
	
	/**
	 * Passes the numeric error code on together with the message.
	 */
	public LockedObjectException(int errorCode, String message)
	{
		super(errorCode, message);
	}
	
	public LockedObjectException(
			String message, 
			Throwable cause)
	{
		super(message, cause);
	}
	
	public LockedObjectException(Throwable cause)
	{
		super(cause);
	}
}
