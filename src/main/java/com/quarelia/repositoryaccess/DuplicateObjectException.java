package com.quarelia.repositoryaccess;

/**
 * Every constructor forwards to QuareliaRepositoryException; this type adds no state.
 */
public class DuplicateObjectException
	extends QuareliaRepositoryException
{
	public DuplicateObjectException()
	{
	}
	
	public DuplicateObjectException(String message)
	{
		super(message);
	}
	
	public DuplicateObjectException(int errorCode, String message)
	{
		super(errorCode, message);
	}
	
	public DuplicateObjectException(
			String message, 
			Throwable cause)
	{
		super(message, cause);
	}
	
	public DuplicateObjectException(Throwable cause)
	{
		super(cause);
	}
}
