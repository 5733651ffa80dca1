/*
 * Byte codes naming the data type of a column value, from UNKNOWN at 0 up to NULL at 13; the class
 * holds only these constants.
 */
package com.quarelia.repositoryaccess;

final class ColumnDataType {
	public static final byte UNKNOWN = 0;
	public static final byte INT = 1;
	public static final byte LONG = 2;
	public static final byte DOUBLE = 3;
	public static final byte BOOL = 4;
	public static final byte STRING = 5;
	public static final byte DATE = 6;
	public static final byte DATETIME = 7;
	public static final byte TIME = 8;
	public static final byte UUID = 9;
	public static final byte BLOB = 10;
	public static final byte HRESULT = 11;
	public static final byte DECIMAL = 12;
	public static final byte NULL = 13;
}
