/*
 * Formats null as empty text, other values via toString().
 */
package com.quarelia.repositoryaccess;

class EntryListFormat {
	String format(Object value) {
		return (null == value) ? "" : value.toString();
	}
}
