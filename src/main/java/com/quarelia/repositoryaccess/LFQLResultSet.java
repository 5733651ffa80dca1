/*
 * Presents a server-side query, identified by its operation's UUID, as a forward-only, read-only
 * JDBC result set. The server constructors first read the column description from the header
 * endpoint, which fills the metadata and allocates a fixed block cache. next() then asks
 * cacheResult to pull rows in blocks of 100 into that cache: iterator tracks the absolute row,
 * cachediterator the slot in the block, and totalrows the rows known so far. Value getters read
 * the current row through getValue, which maps empty text to null for most types and records the
 * column for wasNull; they then parse the string or, for large objects, use it as an id to reach
 * the server. Two constructors build local result sets instead, one empty and one over a given
 * array, both marked done so nothing is ever fetched. Scrolling, updates and several value types
 * throw SQLException.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * Data returned by an LFQLStatement.
 */
public class LFQLResultSet implements java.sql.ResultSet {

    /**
     * The query whose UUID goes into every request path (header, result block, blob, clob); null
     * for the empty and array-backed result sets, where close() does nothing and isClosed()
     * reports false.
     */
    private LongOperation op;
    /**
     * Sends the result-block requests and is handed to the blob and clob streams and objects; null
     * for the local result sets.
     */
    private Session session;
    /**
     * Returned by getStatement(); null when built from a bare operation or from an array.
     */
    private java.sql.Statement statement;
    /**
     * Column types in server order; getLFType(columnIndex) decides getValue's empty-value rule,
     * the path conversion in getString and the dispatch in getObject.
     */
    private LFQLResultSetMetaData metadata;
    /**
     * 0-based absolute index of the current row across all blocks, -1 before the first next(). For
     * example, the third row of the second 100-row block is 102.
     */
    private int iterator = -1;
    /**
     * Slot of the current row within cache; reset to 0 on each fetch, and equal to iterator for
     * local result sets, which never fetch.
     */
    private int cachediterator = -1;
    /**
     * -1 until the first block arrives, then the number of rows known so far; it is final once a
     * short or done block has been seen, and a failed fetch sets it to iterator.
     */
    private int totalrows = -1;
    /**
     * Rows delivered by the last block; starting at -1 makes the first cacheResult call fetch
     * unconditionally.
     */
    private int cachedrows = -1;
    /**
     * For server results, fetchsize rows by column count, allocated once in rawQueryHeader and
     * overwritten in place by each block; for the array constructor it is the caller's array.
     */
    private String[][] cache;
    /**
     * Block size sent as the num parameter; the server constructors set it to 100, setFetchSize
     * accepts no other value, and it stays 0 in the local constructors, where done makes it
     * unused.
     */
    private int fetchsize;
    /**
     * Whether close() closes the operation; false only for results of a parameterized statement.
     */
    private boolean autoCloseStatement;
    /**
     * Column last read by getValue, which wasNull re-reads; -1 until a getter has run.
     */
    private int lastColumn = -1;
    /**
     * Once true, cacheResult returns without a request; local result sets start with it set,
     * server ones take it from a response header.
     */
    private boolean done = false;

    /**
     * Zero columns and totalrows 0 make the first next() return false: iterator becomes 0 and 0 <
     * 0 fails; done keeps cacheResult away from the null cache, and a later next() stops at 0 >=
     * 0.
     */
    LFQLResultSet() throws SQLException {

        metadata = new LFQLResultSetMetaData(new LFQLColumnTypes[0]);
        totalrows = 0;
        done = true;
    }

    /**
     * Result set over a bare operation: getStatement() returns null and close() closes the
     * operation.
     */
    LFQLResultSet(LongOperation longOp, Session session) {
        this.op = longOp;
        this.session = session;
        this.statement = null;
        // Assigned before the header request because rawQueryHeader allocates the cache with this
        // many rows; with 0 there would be no slot for any fetched row.
        this.fetchsize = 100;
        this.autoCloseStatement = true;
        // QuareliaRepositoryException from the header request is not wrapped here, unlike the
        // statement constructors.
        rawQueryHeader();
    }

    /**
     * Result set of a plain statement, sharing its operation and its connection's session; close()
     * closes the operation, and header errors reach the caller as SQLException through
     * queryHeader.
     */
    LFQLResultSet(LFQLStatement statement) throws SQLException {
        this.op = statement.op;
        this.session = statement.connection.getSession();
        this.statement = statement;
        this.fetchsize = 100;
        this.autoCloseStatement = true;
        queryHeader();
    }

    /**
     * Same setup as the plain-statement constructor except that close() on this result set leaves
     * the operation open.
     */
    LFQLResultSet(LFQLParameterizedStatement statement) throws SQLException {
        this.op = statement.op;
        this.session = statement.connection.getSession();
        this.statement = statement;
        this.fetchsize = 100;
        this.autoCloseStatement = false;
        queryHeader();
    }

    /**
     * Local result set over ready values: no operation or session, done set so next() never
     * fetches, and since cachediterator then moves with iterator, values[row][columnIndex - 1] is
     * the value read. A null array gives zero rows.
     */
    LFQLResultSet(LFQLResultSetMetaData metadata, String[][] values) throws SQLException {
        this.metadata = metadata;
        this.cache = values;
        this.totalrows = (values == null) ? 0 : values.length;
        this.done = true;
    }

    /**
     * Not supported yet.
     */
    @Override
    public boolean absolute(int row) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    /**
     * Not supported yet.
     */
    @Override
    public void afterLast() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    /**
     * Not supported yet.
     */
    @Override
    public void beforeFirst() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    /**
     * Not supported yet.
     */
    @Override
    public void cancelRowUpdates() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    /**
     * Nothing to do.
     */
    @Override
    public void clearWarnings() throws SQLException {
    }

    @Override
    public void close() throws SQLException {
        // Nothing happens for result sets without an operation or built from a parameterized
        // statement.
        if (op != null && this.autoCloseStatement == true) {
            op.close();
        }
    }

    /**
     * Not supported yet.
     */
    @Override
    public void deleteRow() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    /**
     * Returns the 1-based index of the column with the specified name.
     */
    @Override
    public int findColumn(String columnName) throws SQLException {
        // Linear case-insensitive scan in column order, so with duplicate names the first one
        // wins. For columns "Name" and "ID", findColumn("id") returns 2; a null metadata, possible
        // only through the array constructor, or no match throws.
        if (null != metadata) {
            int n = metadata.getColumnCount();
            for (int i = 1; i <= n; i++) {
                if (metadata.getColumnName(i).equalsIgnoreCase(columnName)) {
                    return i;
                }
            }
        }
        throw new SQLException("Column not found.");
    }

    /**
     * Not supported yet.
     */
    @Override
    public boolean first() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    /**
     * Not supported yet.
     */
    @Override
    public Array getArray(int i) throws SQLException {
        throw new SQLException("Not supported value type.");
    }

    /**
     * Not supported yet.
     */
    @Override
    public Array getArray(String colName) throws SQLException {
        throw new SQLException("Not supported value type.");
    }

    /**
     * Returns an InputStream with the binary data of the specified column.
     */
    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        // Reads the blob endpoint through getBinaryStream, so the bytes come back without any
        // character conversion.
        return getBinaryStream(columnIndex);
    }

    /**
     * Returns an InputStream with the binary data of the specified column.
     */
    @Override
    public InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    /**
     * Returns a BigDecimal of the specified numeric (DECIMAL) column.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        // The scale argument is not applied; the result keeps the scale of its text, so "1.50"
        // gives scale 2 whatever is passed.
        return getBigDecimal(columnIndex);
    }

    /**
     * Returns a BigDecimal of the specified numeric (DECIMAL) column.
     */
    @Override
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return getBigDecimal(columnName);
    }

    /**
     * Return a BigDecimal of the specified numeric (DECIMAL) column.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        // Checked first because the BigDecimal constructor throws on null; an empty value in a
        // non-string column has already become null in getValue and returns null here.
        if (this.getValue(columnIndex) == null) {
            return null;
        }
        // Text that is not a decimal number makes the constructor throw NumberFormatException,
        // which is unchecked and reaches the caller as is, not as SQLException.
        return new BigDecimal(this.getValue(columnIndex));
    }

    /**
     * Return a BigDecimal of the specified numeric (DECIMAL) column.
     */
    @Override
    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    /**
     * Returns an InputStream with the data of the specified binary
     * (BINARY) column.
     */
    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        // The column holds a blob id, not the bytes; the stream is opened on a URL combining the
        // operation UUID with that id.
        if (this.getValue(columnIndex) == null) {
            return null;
        }
        try {
            HttpUrl url = new HttpUrl("/+LF/query/blob/" + op.getUuid() + "?blobid=" + this.getValue(columnIndex));
            return new QuareliaInputStream(url, null, this.session);
        } catch (Exception e) {
            // Failures in building the URL or the stream are rethrown keeping only their message.
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Returns an InputStream with the data of the specified binary
     * (BINARY) column.
     */
    @Override
    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    /**
     * Returns a Blob object of the specified binary (BINARY) column.
     */
    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        if (this.getValue(columnIndex) == null) {
            return null;
        }
        // The LFQLBlob receives the operation UUID, the id from the column and the session; this
        // method itself sends no request.
        return new LFQLBlob(op.getUuid(), this.getValue(columnIndex), session);
    }

    /**
     * Returns a Blob object of the specified binary (BINARY) column.
     */
    @Override
    public Blob getBlob(String columnName) throws SQLException {
        return getBlob(findColumn(columnName));
    }

    /**
     * Returns a java boolean of the specified bit column.
     */
    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        // True only for "1", or for "T" and "true" in any case: "t" and "TRUE" give true, while
        // "yes", "0" and "F" give false. A null value also gives false, so wasNull is needed to
        // tell a missing value from false.
        String v = this.getValue(columnIndex);
        return "1".equals(v)
                || "T".equalsIgnoreCase(v)
                || "true".equalsIgnoreCase(v);
    }

    /**
     * Returns a java boolean of the specified bit column.
     */
    @Override
    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    /**
     * Returns a java byte of the specified data column.
     */
    @Override
    public byte getByte(int columnIndex) throws SQLException {
        // A null value yields 0, as JDBC prescribes for primitive getters, and wasNull tells it
        // from a stored 0. Out-of-range text such as "200", or non-numeric text, makes parseByte
        // throw NumberFormatException.
        if (this.getValue(columnIndex) == null) {
            return 0;
        }
        return Byte.parseByte(this.getValue(columnIndex));
    }

    /**
     * Returns a java byte of the specified data column.
     */
    @Override
    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    /**
     * Not supported yet.
     */
    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        throw new SQLException("Not supported value type.");
    }

    /**
     * Not supported yet.
     */
    @Override
    public byte[] getBytes(String columnName) throws SQLException {
        throw new SQLException("Not supported value type.");
    }

    /**
     * Returns a Reader with the UTF-16LE data of the specified character
     * (CLOB) column.
     */
    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        if (this.getValue(columnIndex) == null) {
            return null;
        }
        // The column holds a clob id; the operation UUID and this id form the URL of the character
        // data.
        HttpUrl url = new HttpUrl("/+LF/query/clob/" + op.getUuid() + "?clobid=" + this.getValue(columnIndex));
        try {
            // Bytes are decoded as UTF-16LE, two bytes per char, low byte first.
            return new InputStreamReader(new QuareliaInputStream(url, null, this.session), "UTF-16LE");
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Returns a Reader with the UTF-16LE data of the specified character
     * (CLOB) column.
     */
    @Override
    public Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(findColumn(columnName));
    }

    /**
     * Returns a Clob object of the specified character (CLOB) column.
     */
    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        if (this.getValue(columnIndex) == null) {
            return null;
        }
        // As with getBlob, the LFQLClob only receives the operation UUID, the id and the session.
        return new LFQLClob(op.getUuid(), this.getValue(columnIndex), session);
    }

    /**
     * Returns a Clob object of the specified character (CLOB) column.
     */
    @Override
    public Clob getClob(String columnName) throws SQLException {
        return getClob(findColumn(columnName));
    }

    /**
     * Returns the read-only mode.
     */
    @Override
    public int getConcurrency() throws SQLException {
        // Fixed, since every update method throws.
        return CONCUR_READ_ONLY;
    }

    /**
     * Returns the default cursor name.
     */
    @Override
    public String getCursorName() throws SQLException {
        return "default";
    }

    /**
     * Returns a java.sql.Date of the specified date column.
     */
    @Override
    public Date getDate(int columnIndex) throws SQLException {
        if (this.getValue(columnIndex) == null) {
            return null;
        }
        // ProtocolUtil.parse turns the server text into a Calendar, and only its instant is kept;
        // java.sql.Date does not truncate, so any time of day in the parsed value stays in the
        // millisecond value.
        Calendar c = ProtocolUtil.parse(this.getValue(columnIndex));
        return new Date(c.getTimeInMillis());
    }

    /**
     * Returns a java.sql.Date of the specified date column.
     */
    @Override
    public Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    /**
     * Returns a java.sql.Date of the specified date column.
     */
    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        // The Calendar argument is ignored; the result equals getDate(columnIndex).
        return getDate(columnIndex);
    }

    /**
     * Returns a java.sql.Date of the specified date column.
     */
    @Override
    public Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(findColumn(columnName), cal);
    }

    /**
     * Returns a java double of the specified double precision
     * (DOUBLE PRECISION) column.
     */
    @Override
    public double getDouble(int columnIndex) throws SQLException {
        if (this.getValue(columnIndex) == null) {
            // Null gives 0.0; Double.parseDouble accepts exponent forms, so "1e3" reads as 1000.0.
            return 0;
        }
        return Double.parseDouble(this.getValue(columnIndex));
    }

    /**
     * Returns a java double of the specified double precision
     * (DOUBLE PRECISION) column.
     */
    @Override
    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    /**
     * Returns the FETCH_FORWARD direction.
     */
    @Override
    public int getFetchDirection() throws SQLException {
        return FETCH_FORWARD;
    }

    /**
     * Returns the fetch size.
     */
    @Override
    public int getFetchSize() throws SQLException {
        // Reports the row count of the cache array: the block size for server results, or the
        // number of rows for array-backed ones; 0 without a cache.
        return this.cache == null ? 0 : this.cache.length;
    }

    /**
     * Returns a java float of the specified single precision
     * (SINGLE PRECISION) column.
     */
    @Override
    public float getFloat(int columnIndex) throws SQLException {
        // Same rules as getDouble, narrowed to float precision by Float.parseFloat.
        if (this.getValue(columnIndex) == null) {
            return 0;
        }
        return Float.parseFloat(this.getValue(columnIndex));
    }

    /**
     * Returns a java float of the specified single precision
     * (SINGLE PRECISION) column.
     */
    @Override
    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    /**
     * Returns a java integer of the specified integer (INT) column.
     */
    @Override
    public int getInt(int columnIndex) throws SQLException {
        // Null gives 0; parseInt rejects decimals and overflow, so "1.0" and "2147483648" both
        // throw NumberFormatException.
        if (this.getValue(columnIndex) == null) {
            return 0;
        }
        return Integer.parseInt(this.getValue(columnIndex));
    }

    /**
     * Returns a java integer of the specified integer (INT) column.
     */
    @Override
    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    /**
     * Returns a java long of the specified long precision
     * (LONG PRECISION) column.
     */
    @Override
    public long getLong(int columnIndex) throws SQLException {
        // Null gives 0; like getInt, text such as "12.5" throws NumberFormatException.
        if (this.getValue(columnIndex) == null) {
            return 0;
        }
        return Long.parseLong(this.getValue(columnIndex));
    }

    /**
     * Returns a java long of the specified long precision
     * (LONG PRECISION) column.
     */
    @Override
    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return this.metadata;
    }

    /**
     * Returns the value of the specified column as an Object, converted
     * according to the Quarelia column type code.
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        // Dispatch follows the server type code, not the text. Numeric and boolean types come back
        // boxed, so a missing value gives 0 or false rather than null; DECIMAL and LITERAL_DECIMAL
        // give a Double, not a BigDecimal; the blob-like codes give LFQLBlob, CLOB gives LFQLClob,
        // and the text-like codes go through getString, which converts PATH values.
        int lfType = metadata.getLFType(columnIndex);
        switch (lfType) {

            case LFQLColumnTypes.INT:
                return this.getInt(columnIndex);

            case LFQLColumnTypes.LONG:
                return this.getLong(columnIndex);

            case LFQLColumnTypes.DECIMAL:
                return this.getDouble(columnIndex);

            case LFQLColumnTypes.BOOLEAN:
                return this.getBoolean(columnIndex);

            case LFQLColumnTypes.STRING:
                return this.getString(columnIndex);

            case LFQLColumnTypes.DATE:
                return this.getDate(columnIndex);

            case LFQLColumnTypes.DATETIME:
                return this.getTimestamp(columnIndex);

            case LFQLColumnTypes.TIME:
                return this.getTime(columnIndex);

            case LFQLColumnTypes.TRUSTEE:
                return this.getString(columnIndex);

            case LFQLColumnTypes.PATH:
                return this.getString(columnIndex);

            case LFQLColumnTypes.CLOB:
                return this.getClob(columnIndex);

            case LFQLColumnTypes.BLOB:
                return this.getBlob(columnIndex);

            case LFQLColumnTypes.EDOC:
                return this.getBlob(columnIndex);

            case LFQLColumnTypes.IMAGE:
                return this.getBlob(columnIndex);

            case LFQLColumnTypes.LOCATION:
                return this.getBlob(columnIndex);

            case LFQLColumnTypes.THUMBNAIL:
                return this.getBlob(columnIndex);

            case LFQLColumnTypes.NULL:
                return this.getString(columnIndex);

            case LFQLColumnTypes.LITERAL_STRING:
                return this.getString(columnIndex);

            case LFQLColumnTypes.LITERAL_INT:
                return this.getInt(columnIndex);

            case LFQLColumnTypes.LITERAL_DECIMAL:
                return this.getDouble(columnIndex);

            case LFQLColumnTypes.SID:
                return this.getString(columnIndex);

            case LFQLColumnTypes.FIELD_BLOB:
                return this.getBlob(columnIndex);

            case LFQLColumnTypes.LITERAL_DATE:
                return this.getDate(columnIndex);

            case LFQLColumnTypes.LITERAL_DATETIME:
                return this.getTimestamp(columnIndex);

            case LFQLColumnTypes.LITERAL_TIME:
                return this.getTime(columnIndex);

            case LFQLColumnTypes.CONTEXT_HIT:
                return this.getString(columnIndex);

            case LFQLColumnTypes.LITERAL_LONG:
                return this.getLong(columnIndex);

            case LFQLColumnTypes.BIND_VARIABLE:
                return this.getString(columnIndex);

            case LFQLColumnTypes.TEXT:
                return this.getString(columnIndex);

            case LFQLColumnTypes.CONTEXT_HIT_EXTEND:
                return this.getString(columnIndex);

            default:
                // An unlisted type code returns the cached string, with empty text already turned
                // into null by getValue.
                return this.getValue(columnIndex);
        }
    }

    /**
     * Returns the value of the specified column as an Object.
     */
    @Override
    public Object getObject(String columnName) throws SQLException {
        return getObject(findColumn(columnName));
    }

    /**
     * Returns the value of the specified column as an Object.
     */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        // The type map is ignored.
        return getObject(columnIndex);
    }

    /**
     * Returns the value of the specified column as an Object.
     */
    @Override
    public Object getObject(String columnName, Map<String, Class<?>> map) throws SQLException {
        return getObject(columnName);
    }

    @Override
    public Ref getRef(int columnName) throws SQLException {
        throw new SQLException("Not supported value type");
    }

    @Override
    public Ref getRef(String columnName) throws SQLException {
        throw new SQLException("Not supported value type");
    }

    @Override
    public int getRow() throws SQLException {
        // 1-based: 0 before the first next(), and 3 after three calls that returned true.
        return iterator + 1;
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        // Null gives 0; values outside the short range, e.g. "40000", throw NumberFormatException.
        if (this.getValue(columnIndex) == null) {
            return 0;
        }
        return Short.parseShort(this.getValue(columnIndex));
    }

    @Override
    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    @Override
    public java.sql.Statement getStatement() throws SQLException {
        // Null for result sets built from a bare operation or from an array.
        return this.statement;
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        String rawV = this.getValue(columnIndex);
        if (rawV == null) {
            return null;
        }
        int lfType = metadata.getLFType(columnIndex);
        // entry path columns are converted to the user-visible path form
        if (lfType == LFQLColumnTypes.PATH) {
            return EntryPath.toUserPathNoEscape(rawV).toString();
        }
        return rawV;
    }

    @Override
    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        // Parsed like dates, keeping the full instant, so a date part in the text stays in the
        // Time's millisecond value.
        String v = this.getValue(columnIndex);
        if (v == null) {
            return null;
        }
        Calendar c = ProtocolUtil.parse(v);
        return new Time(c.getTimeInMillis());
    }

    @Override
    public Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        // The Calendar argument is ignored.
        return getTime(columnIndex);
    }

    @Override
    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return getTime(columnName);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        String v = this.getValue(columnIndex);
        if (v == null) {
            return null;
        }
        Calendar c = ProtocolUtil.parse(v);
        // Keeps the parsed instant in milliseconds; the Calendar overloads below ignore their
        // argument.
        return new Timestamp(c.getTimeInMillis());
    }

    @Override
    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return getTimestamp(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        return getTimestamp(columnName);
    }

    @Override
    public int getType() throws SQLException {
        // Only forward movement through next() is offered; absolute, previous, first and last
        // throw.
        return java.sql.ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        throw new SQLException("Not supported value type");
    }

    @Override
    public URL getURL(String columnName) throws SQLException {
        throw new SQLException("Not supported value type");
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        if (this.getValue(columnIndex) == null) {
            return null;
        }
        // Same clob URL as getCharacterStream, but the bytes are returned undecoded, i.e. the data
        // that getCharacterStream reads as UTF-16LE.
        HttpUrl url = new HttpUrl("/+LF/query/clob/" + op.getUuid() + "?clobid=" + this.getValue(columnIndex));
        try {
            return new QuareliaInputStream(url, null, this.session);
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }

    @Override
    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        // No warnings are kept, so there is nothing for clearWarnings to clear.
        return null;
    }

    @Override
    public void insertRow() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        // False until a count is known; for a 140-row result it turns true once next() has moved
        // iterator to 140 and returned false.
        return totalrows != -1 && iterator >= totalrows;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        // True before the first next() even when the result has no rows.
        return iterator == -1;
    }

    @Override
    public boolean isFirst() throws SQLException {
        return iterator == 0;
    }

    @Override
    public boolean isLast() throws SQLException {
        // Can be true only once the last block is known (done, or a short block), as only then
        // is totalrows the final count.
        return (done || cachedrows < fetchsize) && totalrows != -1 && iterator == totalrows - 1;
    }

    @Override
    public boolean last() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public boolean next() throws SQLException {
        // The guard uses the count known before this call: with totalrows 100 from a full first
        // block and iterator 99, it passes, iterator becomes 100 and cacheResult fetches the next
        // block, raising totalrows. Only a final or failed count stops next() without asking
        // cacheResult.
        if (totalrows != -1 && iterator >= totalrows) {
            return false;
        }
        iterator++;
        // Both cursors advance together; when cachediterator passes the last filled slot,
        // cacheResult fetches and resets it to 0.
        cachediterator++;
        cacheResult();
        // Trace for 140 rows with done set on the second block: that block arrives at iterator 100
        // with 40 rows and sets totalrows to 140, rows 100 to 139 return true, and the move to 140
        // returns false without a request.
        return iterator < totalrows;
    }

    @Override
    public boolean previous() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void refreshRow() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return false;
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        return false;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        // FETCH_FORWARD is accepted and changes nothing; any other direction throws.
        if (direction != FETCH_FORWARD) {
            throw new SQLException("Not supported yet.");
        }
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        // Only 0, the JDBC value for no hint, is accepted, and it changes nothing: the block size
        // stays as set by the constructor.
        if (rows != 0) {
            throw new SQLException("Not supported yet.");
        }
    }

    /**
     * Every update method in this class throws SQLException, matching CONCUR_READ_ONLY;
     * rowUpdated, rowInserted and rowDeleted report false accordingly.
     */
    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateArray(String columnName, Array x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBlob(String columnName, Blob x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBoolean(String columnName, boolean x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateByte(String columnName, byte x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBytes(String columnName, byte[] x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateClob(String columnName, Clob x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateDate(String columnName, Date x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateDouble(String columnName, double x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateFloat(String columnName, float x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateInt(String columnName, int x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateLong(String columnName, long x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNull(String columnName) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateObject(String columnName, Object x, int scale) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateObject(String columnName, Object x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateRef(String columnName, Ref x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateRow() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateShort(String columnName, short x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateString(String columnName, String x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateTime(String columnName, Time x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public boolean wasNull() throws SQLException {
        // No flag is stored; the last column is read again from the current row, so getValue's
        // empty rule applies. For an INT column holding "" after getInt returned 0, this returns
        // true; for a STRING column holding "" it returns false.
        if (lastColumn == -1) {
            throw new SQLException("No column specified.");
        }
        return this.getValue(lastColumn) == null;
    }

    /**
     * Returns the cached raw value of the column in the current row. Empty
     * values are reported as null, except for string and path columns.
     */
    private String getValue(int columnIndex) throws SQLException {
        // The type is looked up before the cache is read because it decides whether an empty
        // string is kept.
        int lfType = metadata.getLFType(columnIndex);
        // Only STRING and PATH keep "" distinct from null; for every other type an empty value
        // reads as null.
        boolean allowempty = lfType == LFQLColumnTypes.PATH || lfType == LFQLColumnTypes.STRING;
        // cachediterator selects the row within the current block, and columnIndex - 1 turns the
        // 1-based column into an array slot.
        String v = cache[cachediterator][columnIndex - 1];
        // Set on every read, including those that getObject and the named overloads make, so
        // wasNull refers to the last column any getter touched.
        lastColumn = columnIndex;
        // Example: "" in a STRING or PATH column comes back as "", in an INT column as null;
        // non-empty values and null pass through unchanged.
        return allowempty || !"".equals(v) ? v : null;
    }

    /**
     * Used by the statement constructors; the error becomes an SQLException with an empty SQLState
     * and the repository exception's error code.
     */
    private void queryHeader() throws SQLException {
        try {
            rawQueryHeader();
        } catch (QuareliaRepositoryException e) {
            throw new SQLException(e.getMessage(), "", e.getErrorCode());
        }
    }

    private void rawQueryHeader() {
        // Asks for the column description of this operation; the result is a dom4j document whose
        // root children describe the columns.
        HttpUrl url = new HttpUrl("/+LF/query/header/" + op.getUuid());
        org.dom4j.Document content = ProtocolUtil.run("GET", url, null, 200, null, this.session);
        // Only children named "srhcol" become columns, in document order, which fixes the 1-based
        // numbering every getter and findColumn rely on; other children are skipped.
        Iterator iter = content.getRootElement().elementIterator();
        ArrayList<LFQLColumnTypes> types = new ArrayList<LFQLColumnTypes>();
        while (iter.hasNext()) {
            Element elem = (Element) iter.next();
            String name = elem.getName();
            if (name.equals("srhcol")) {
                // coltypeex supplies the numeric type code and colname the name findColumn
                // matches; a missing or non-numeric coltypeex makes parseInt throw
                // NumberFormatException.
                LFQLColumnTypes t = new LFQLColumnTypes(
                        Integer.parseInt(elem.attributeValue("coltypeex")),
                        elem.attributeValue("colname")
                );
                types.add(t);
            }
        }
        LFQLColumnTypes[] arrayTypes = new LFQLColumnTypes[types.size()];
        metadata = new LFQLResultSetMetaData(types.toArray(arrayTypes));
        // One row array per block slot, each as wide as the header; with zero columns the rows are
        // empty arrays.
        this.cache = new String[this.fetchsize][arrayTypes.length];
    }

    /**
     * Fetches the next block of rows from the server once the cached
     * block has been consumed.
     */
    void cacheResult() throws SQLException {
        // Package-visible; callers must advance cachediterator first, as next() does, because a
        // request is only made once it has reached cachedrows.
        if (this.done) {
            return;
        }
        // cachedrows starts at -1, so the first call always fetches; with a 100-row block, slots 0
        // to 99 are served from the cache and slot 100 triggers the next request.
        if (cachediterator < cachedrows) {
            return;
        }
        HttpResponse response = null;
        try {
            // No row offset is sent; the absolute position of the block's first row comes from
            // iterator when totalrows is computed below.
            HttpUrl url = new HttpUrl("/+LF/query/result/" + op.getUuid() + "?num=" + this.fetchsize);
            HttpRequest request = this.session.createRequest("GET", url);
            response = session.sendRequest(request);
            // A status other than 200 is turned into an exception by ProtocolUtil.decodeError from
            // the status and the response's error code.
            if (response.getStatusCode().getCode() != 200) {
                throw ProtocolUtil.decodeError(this.session, response.getStatusCode().getCode(), response.getErrorCode());
            }
            // done is set exactly when the X-LF-LFQLResultDone header equals "0"; once set, later
            // calls return at the top without a request.
            done = response.getHeader("X-LF-LFQLResultDone").equalsIgnoreCase("0");
            org.dom4j.Document content = response.getXmlDocument();
            List list = content.selectNodes("/LF:query-result/LF:srhrow");
            this.cachedrows = list.size();
            // A done or short block fixes the total as the block's first absolute row plus its
            // rows: a fetch at iterator 100 returning 40 rows gives 140. A full block otherwise
            // raises the count by its size, -1 becoming 100 and then 200, keeping it ahead of
            // iterator.
            if (done || this.cachedrows < this.fetchsize) {
                this.totalrows = iterator + this.cachedrows;
            } else {
                this.totalrows = this.totalrows == -1 ? this.cachedrows : this.totalrows + this.cachedrows;
            }

            // Reset before filling so the current row, the block's first, reads slot 0.
            this.cachediterator = 0;
            // Slots from cachedrows up to fetchsize keep values from the previous block; rows that
            // next() reports as present always fall within the filled part.
            for (int i = 0; i < this.cachedrows; i++) {
                Element row = (Element) list.get(i);
                List cols = row.selectNodes("child::LF:srhcol");
                // Width comes from the header, not from the row: missing trailing srhcol elements
                // read as null and extra ones are ignored.
                int n = this.cache[i].length;
                for (int j = 0; j < n; j++) {
                    if (cols.size() <= j) {
                        this.cache[i][j] = null;
                    } else {
                        Element col = (Element) cols.get(j);
                        List values = col.selectNodes("child::*");
                        // A srhcol without child elements reads as null; otherwise only its first
                        // child is used.
                        if (values.isEmpty()) {
                            this.cache[i][j] = null;
                        } else {
                            Element v = (Element) values.get(0);
                            // colstr text is kept as sent, surrounding whitespace included, while
                            // other value kinds are trimmed, so " 42 " becomes "42" before getInt
                            // parses it.
                            if ("colstr".equalsIgnoreCase(v.getName())) {
                                this.cache[i][j] = v.getText();
                            } else {
                                this.cache[i][j] = v.getTextTrim();
                            }
                        }
                    }
                }
            }
        } catch (QuareliaRepositoryException e) {
            // Setting totalrows to iterator marks the current position as past the end:
            // isAfterLast turns true and later next() calls return false without another request.
            this.totalrows = iterator;
            throw new SQLException(e.getMessage(), "", e.getErrorCode());
        } finally {
            // The response is closed whether parsing succeeded or threw.
            if (null != response) {
                response.close();
            }
        }
    }

    @Override
    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLException("Not supported value type.");
    }

    @Override
    public java.sql.RowId getRowId(String columnName) throws SQLException {
        throw new SQLException("Not supported value type.");
    }

    @Override
    public int getHoldability() throws SQLException {
        // Fixed; nothing in this class reacts to commits.
        return CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Mirrors the operation's state, so a result set without operation always reports false,
        // and close() on a parameterized-statement result does not make this true.
        return op != null && op.isClosed();
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        // No separate national-character handling; the value is the same as getString, including
        // the path conversion.
        return getString(columnIndex);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        // Same UTF-16LE reader over the clob endpoint as getCharacterStream.
        return getCharacterStream(columnIndex);
    }

    @Override
    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        throw new SQLException("Not supported value type.");
    }

    @Override
    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLException("Not supported value type.");
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        throw new SQLException("Not supported value type.");
    }

    @Override
    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateClob(int columnIndex, Reader x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public String getNString(String columnName) throws SQLException {
        return getString(columnName);
    }

    @Override
    public Reader getNCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(columnName);
    }

    @Override
    public java.sql.NClob getNClob(String columnName) throws SQLException {
        throw new SQLException("Not supported value type.");
    }

    @Override
    public java.sql.SQLXML getSQLXML(String columnName) throws SQLException {
        throw new SQLException("Not supported value type.");
    }

    @Override
    public <T> T getObject(String columnName, Class<T> type) throws SQLException {
        throw new SQLException("Not supported value type.");
    }

    @Override
    public void updateRowId(String columnName, java.sql.RowId x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNString(String columnName, String x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNClob(String columnName, java.sql.NClob x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateSQLXML(String columnName, java.sql.SQLXML x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateCharacterStream(String columnName, Reader x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBlob(String columnName, InputStream x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateBlob(String columnName, InputStream x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateClob(String columnName, Reader x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateClob(String columnName, Reader x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNClob(String columnName, Reader x, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void updateNClob(String columnName, Reader x) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Succeeds only for a type this object already is, such as java.sql.ResultSet or
        // LFQLResultSet, and returns the object itself; any other type throws.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not supported yet.");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Agrees with unwrap: true exactly when unwrap would return rather than throw.
        return iface.isInstance(this);
    }
}
