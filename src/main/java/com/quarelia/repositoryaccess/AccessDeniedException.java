package com.quarelia.repositoryaccess;

/**
 * Every constructor forwards to QuareliaRepositoryException; this type adds no state.
 */
public class AccessDeniedException
	extends QuareliaRepositoryException
{
	public AccessDeniedException()
	{
	}
	
	public AccessDeniedException(String message)
	{
		super(message);
	}
	
	public AccessDeniedException(int errorCode, String message)
	{
		super(errorCode, message);
	}
	
	public AccessDeniedException(
			String message, 
			Throwable cause)
	{
		super(message, cause);
	}
	
	public AccessDeniedException(Throwable cause)
	{
		super(cause);
	}
}
