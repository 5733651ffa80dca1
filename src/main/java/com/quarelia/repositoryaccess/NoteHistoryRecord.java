package com.quarelia.repositoryaccess;

import java.util.Calendar;

/**
 * Represents a note history record.
 **/
public class NoteHistoryRecord {
	/**
	 * Constructs a note's modification record.
	 * 
	 * @param text
	 * @param user
	 * @param modified
	 */
	NoteHistoryRecord(String text, SecurityIdentifier user, Calendar modified) {
		// The references are stored as given; when built from note history, the calendar is
		// already in local time.
		this.text = text;
		this.user = user;
		this.modified = modified;
	}

	private String text;
	private SecurityIdentifier user;
	private Calendar modified;

	/**
	 * Returns the time the note modification record was changed in terms of the
	 * user's local time.
	 */
	public Calendar getModifiedTime() {
		return modified;
	}

	/**
	 * Returns the user who modified the note.
	 */
	public SecurityIdentifier getUser() {
		return user;
	}

	/**
	 * Gets the text of the note.
	 */
	public String getText() {
		return text;
	}
}
