package com.quarelia.repositoryaccess;

/**
 * A range of bytes of a stream to read, from the first byte to the last one, both included.
 */
public final class StreamRange {
	private final long first;
	private final long last;

	public StreamRange(long first, long last) {
		if (first < 0 || last < first) {
			throw new IllegalArgumentException("range");
		}
		this.first = first;
		this.last = last;
	}

	/**
	 * Gets the range as the value of an HTTP Range header.
	 */
	@Override
	public String toString() {
		return "bytes=" + first + "-" + last;
	}
}
