/*
 * Carries one primary error plus a list of extra errors: package code appends entries with
 * addExtraError, and getMessage joins the base message with each extra message on its own line.
 */
package com.quarelia.repositoryaccess;

import java.util.ArrayList;

public class MultiStatusException extends QuareliaRepositoryException {
	/**
	 * Starts empty and only grows, since nothing in this class removes entries.
	 */
	private ArrayList<InnerExtraException> extraErrors = new ArrayList<InnerExtraException>();

	public MultiStatusException() {
	}

	public MultiStatusException(int errorCode) {
		// Passes an empty message, so only the error code carries information.
		super(errorCode, "");
	}

	public MultiStatusException(String message) {
		super(message);
	}

	public MultiStatusException(int errorCode, String message) {
		super(errorCode, message);
	}

	public MultiStatusException(String message, Throwable innerException) {
		super(message, innerException);
	}

	/**
	 * Returns the number of extra error exceptions.
	 */
	public int getExtraErrorCount() {
		return extraErrors.size();
	}

	public String getMessage() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.getMessage());
		// Example: base "A" with extras "B" and "C" gives "A\nB\nC"; with no extras the result is
		// just the base message.
		for (InnerExtraException ep : extraErrors) {
			builder.append("\n");
			builder.append(ep.getMessage());
		}
		return builder.toString();
	}

	/**
	 * Returns the extra exception at the given index.
	 * 
	 * @param index
	 * @return
	 */
	public InnerExtraException getExtraError(int index) {
		// ArrayList throws IndexOutOfBoundsException unless index is from 0 to
		// getExtraErrorCount() minus 1.
		return extraErrors.get(index);
	}

	void addExtraError(InnerExtraException newExtraError) {
		// Rejecting null here keeps getMessage() from reaching a null entry in its loop.
		if (newExtraError == null)
			throw new NullPointerException("newExtraError");
		extraErrors.add(newExtraError);
	}
}
