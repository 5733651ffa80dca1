package com.quarelia.protocol;

/**
 * The status code of an HTTP response.
 */
public class HttpStatusCode {
	private final int code;

	public HttpStatusCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
