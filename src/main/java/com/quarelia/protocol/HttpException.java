package com.quarelia.protocol;

/**
 * Thrown when a request cannot be sent or its response cannot be read.
 */
public class HttpException extends RuntimeException {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
