package com.quarelia.repositoryaccess;

/**
 * Thrown when data sent by the server does not have the expected form.
 */
public class MalformedDataException
	extends QuareliaRepositoryException
{
	public MalformedDataException()
	{
	}
	
	public MalformedDataException(Throwable cause)
	{
		super(cause);
	}
}
