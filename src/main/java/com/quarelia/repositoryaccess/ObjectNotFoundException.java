/*
 * A subtype of QuareliaRepositoryException that callers can catch apart from other repository
 * errors. The tests here expect it when a missing or deleted object is looked up by id, name, path
 * or UUID.
 */
package com.quarelia.repositoryaccess;

/**
 * Every constructor forwards to QuareliaRepositoryException; this type adds no state.
 */
public class ObjectNotFoundException
	extends QuareliaRepositoryException
{
	public ObjectNotFoundException()
	{
	}
	
	public ObjectNotFoundException(String message)
	{
		super(message);
	}
	
	/**
	 * Passes a numeric error code along with the message to the base exception.
	 */
	public ObjectNotFoundException(int errorCode, String message)
	{
		super(errorCode, message);
	}
	
	public ObjectNotFoundException(
			String message, 
			Throwable cause)
	{
		super(message, cause);
	}
	
	public ObjectNotFoundException(Throwable cause)
	{
		super(cause);
	}
}
