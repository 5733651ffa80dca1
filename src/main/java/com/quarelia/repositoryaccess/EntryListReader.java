/*
 * Parses a binary entry-list stream into column headers and rows of typed values. read is the
 * single entry point: it checks a magic number and version, then reads the header fields
 * (codepage, skipped extra bytes, column count, row count and window size). It builds one
 * EntryListHeaderCell per column and then reads rows until the stream ends. Each row is a list
 * with one Java object per column, chosen by a type tag. Strings go through readString, which can
 * reuse strings from a cache that lasts for one read. Results stay in the reader until the next
 * read replaces them.
 */
package com.quarelia.repositoryaccess;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Instances hold the results of the most recent read; every call to read clears them first.
 */
class EntryListReader {
    // limit for the size of column header strings
    private static final int maxHeaderSize = 2048;

    /**
     * The two codepage values accepted from version 2 on; UTF8 selects UTF-8 decoding for cell
     * strings, while UNICODE (also the default for version 1) decodes byte pairs low byte first.
     */
    public static final short UNICODE = 1200;
    public static final short UTF8 = -535;

    /**
     * One cell per column in stream order; each row's values line up with it by position.
     */
    private ArrayList<EntryListHeaderCell> columns = new ArrayList<EntryListHeaderCell>();
    /**
     * One list per parsed row, each holding a decoded value or null for every column.
     */
    private ArrayList<ArrayList<Object>> values = new ArrayList<ArrayList<Object>>();

    // cached data input stream
    private CacheDataInputStream data;

    /**
     * Strings stored by readString under a one-byte id, so later cells can refer to them without
     * repeating the text; cleared at the start of each read.
     */
    private HashMap<Character, String> stringCache = new HashMap<Character, String>();

    /**
     * Format version 1 to 5; it decides whether the codepage, window size, string cache and
     * extended property fields are present.
     */
    private int version;
    private int codepage;
    /**
     * Row count as declared in the header, not the number of rows actually parsed.
     */
    private int numRows;

    /**
     * Expected as the first int of the stream and as the marker in front of every row.
     */
    public static final int MAGIC = 33683970;

    public EntryListReader() {
    }

    // list count
    public int getRowCount() {
        // Returns the declared count; getValues().size() can differ if the stream holds more or
        // fewer rows.
        return numRows;
    }

    public ArrayList<EntryListHeaderCell> getColumns() {
        // Shallow copy, so callers can change the list without affecting the reader, though the
        // cell objects are shared.
        return new ArrayList<EntryListHeaderCell>(columns);
    }

    public ArrayList<ArrayList<Object>> getValues() {
        // The live internal list; the next read clears it in place.
        return values;
    }

    /**
     * Replaces any earlier result. Returns true on success, including an empty list; I/O errors
     * become QuareliaRepositoryException.
     */
    public boolean read(InputStream input) {
        int i, numCols, dataLen, comparisonVal, winsize, rowNum;
        int rowBegin, rowEnd, rowIt;

        try {
            columns.clear();
            values.clear();
            stringCache.clear();

            // readString and readBlob read through this field, so it must be set before either of
            // them runs.
            data = new CacheDataInputStream(input);

            if (data.readInt() != MAGIC)
                throw new MalformedDataException();

            version = data.readShort();

            // Only versions 1 to 5 are accepted; anything else is rejected before the rest of the
            // header is read.
            if ((version < 1) || (version > 5))
                throw new MalformedDataException();

            // Version 1 streams carry no codepage and are decoded as two-byte units.
            codepage = UNICODE;

            if (version >= 2) {
                codepage = data.readShort();

                if ((codepage != UNICODE) && (codepage != UTF8))
                    throw new MalformedDataException();
            }

            // not currently used
            int headersize = data.readShort();

            // Extra header bytes are skipped unread; a zero or negative size skips nothing.
            if (headersize > 0) {
                data.skipBytes(headersize);
            }

            numCols = data.readInt();

            // number of columns
            if ((numCols == 0) || (numCols > 0xFFFF))
                throw new MalformedDataException();

            // number of entries

            numRows = data.readInt();
            // Window size defaults to the declared row count; from version 4 it is read
            // explicitly, and 0 again means the row count.
            winsize = numRows;

            if (version >= 4) {
                winsize = data.readInt();
                if (winsize == 0) {
                    winsize = numRows;
                }
            }

            for (i = 0; i < numCols; i++) {
                FieldFormat propformat = FieldFormat.NONE;
                FieldType proptype = FieldType.STRING;
                String propCurrency = "";
                String propPattern = "";
                boolean isMultiValued = false;
                data.readShort(); // ignore

                // Both id and type are signed bytes; the type is kept only for system columns,
                // where it later picks a display format.
                int id = data.readByte();
                int type = data.readByte();
                EntryListHeaderCell coldef;

                // Property columns carry a length-prefixed name decoded as byte pairs, e.g. bytes
                // 41 00 42 00 give "AB"; lengths outside 0 to 2048 are rejected before allocating.
                if (id == ColumnID.Property) {
                    int size = data.readInt();

                    if (size < 0 || size > maxHeaderSize)
                        throw new MalformedDataException();

                    byte strBytes[] = new byte[size];
                    data.readFully(strBytes, 0, size);
                    String name = toUnicodeString(strBytes);

                    if (version >= 5) {
                        // The field type is read as an unsigned byte; the pattern is decoded like
                        // the name, but the currency uses the platform default charset.
                        proptype = FieldType.fromInt(data.readByte()&0xff);
                        propformat = FieldFormat.fromInt(data.readShort());

                        size = data.readInt();
                        if (size < 0 || size > maxHeaderSize)
                            throw new MalformedDataException();

                        strBytes = new byte[size];
                        data.readFully(strBytes, 0, size);
                        propPattern = toUnicodeString(strBytes);

                        size = data.readInt();
                        if (size < 0 || size > maxHeaderSize)
                            throw new MalformedDataException();

                        strBytes = new byte[size];
                        data.readFully(strBytes, 0, size);
                        propCurrency = new String(strBytes);


                    }
                    if (version >= 6) {
                        isMultiValued = data.readBoolean();
                    }
                    coldef = new EntryListHeaderCell(name, proptype, propformat, propPattern, propCurrency, isMultiValued);
                } else {
                    // quarelia system field
                    coldef = new EntryListHeaderCell(id, type);
                }

                columns.add(coldef);
            }

            rowIt = rowBegin = 0;
            rowEnd = winsize;

            // The int after the column definitions is either the first row marker or the end of
            // stream; with no rows the result is true and values stays empty.
            comparisonVal = checkEndOfStream();
            if (comparisonVal == -1) {
                return true;
            }

            do {
                if (comparisonVal == -1) {
                    return true;
                }
                // rowIt counts rows read; when it reaches rowEnd the window is extended to 100
                // rows past the current count. With winsize 2, the third row finds rowIt 2 equal
                // to rowEnd, so rowEnd becomes 102 and rowIt becomes 3.
                rowNum = rowIt - rowBegin;

                // reached end of current window, load next one
                if (rowIt == rowEnd) {
                    rowIt = (rowBegin = 0) + rowNum;
                    rowEnd = rowNum + 100;
                }
                rowIt++;

                ArrayList<Object> entryVal = new ArrayList<Object>(numCols);

                // Each row must start with MAGIC; any other value means the stream is out of step.
                if (comparisonVal != MAGIC)
                    throw new MalformedDataException();

                for (i = 0; i < numCols; i++) {
                    Object value;
                    int type;

                    EntryListHeaderCell headCell = columns.get(i);
                    if (headCell.getId() == ColumnID.Property && version >= 6 && headCell.getIsMultiValued()) {
                        //multi-valued field
                        value = Integer.valueOf(data.readByte());
                        entryVal.add(value);
                    }
                    // A nonzero flag byte marks a null cell, with no type or payload following it.
                    if (data.readByte() != 0) {
                        entryVal.add(null);
                        continue;
                    }

                    // After the type comes a length int; fixed-size types demand their exact size,
                    // so a misframed stream fails at once instead of yielding wrong values.
                    type = data.readByte();

                    switch (type) {
                        case 1: // int
                            if (data.readInt() != 4)
                                throw new MalformedDataException();
                            value = data.readInt();
                            break;
                        case 2: // long
                            if (data.readInt() != 8)
                                throw new MalformedDataException();
                            value = data.readLong();
                            break;
                        case 3: // double
                            if (data.readInt() != 8)
                                throw new MalformedDataException();
                            value = data.readDouble();
                            break;
                        case 4: // bool
                            if (data.readInt() != 1)
                                throw new MalformedDataException();
                            value = data.readByte() != 0;
                            break;
                        case 5: // string
                            // Strings carry their own cache action and length prefix, which
                            // readString handles.
                            value = readString();
                            break;
                        case 6: // filetime
                        case 7: // filetimelocal
                        case 8: // varfiletime
                            if (data.readInt() != 8)
                                throw new MalformedDataException();

                            long ft = data.readLong();

                            // A zero filetime is treated as malformed rather than converted.
                            if (ft == 0)
                                throw new MalformedDataException();

                            value = ProtocolUtil.fromWindowFileTime(ft);
                            break;
                        case 9:
                            if (data.readInt() != 16)
                                throw new MalformedDataException();

                            byte[] bytes = new byte[16];
                            data.readFully(bytes, 0, bytes.length);

                            // The 16 bytes are the UUID's bits, most significant first.
                            java.nio.ByteBuffer uuidBits = java.nio.ByteBuffer.wrap(bytes);
                            value = new UUID(uuidBits.getLong(), uuidBits.getLong());
                            break;
                        case 10:
                            int wlen = data.readInt();
                            value = readBlob(wlen);
                            break;
                        // The image payload is a fixed 4-byte int that is read and discarded, so
                        // the cell becomes null but the stream stays aligned.
                        case 11: /* BINARY_FIELDS_EMBEDDED_IMAGE */
                            if (data.readInt() != 4) // len must always be 4
                                throw new MalformedDataException();

                            data.readInt(); // dummy
                            value = null;
                            break;
                        case 12: // decimal
                            // Decimals arrive as strings; an empty or non-numeric string makes
                            // Double.valueOf throw NumberFormatException, which the IOException
                            // handler below does not catch.
                            String strDecimal = readString();
                            value = Double.valueOf(strDecimal);
                            break;
                        default:
                            // Unknown type: a length, 24 fixed bytes, then dataLen bytes skipped.
                            // The column reads as null, so later values keep their columns.
                            dataLen = data.readInt();
                            byte[] fixedBytes = new byte[24];
                            data.readFully(fixedBytes, 0, 24);
                            //may not be valid
                            data.skipBytes(dataLen);
                            value = null;
                            break;
                    }
                    entryVal.add(value);
                }

                values.add(entryVal);

                // Reading the next marker here lets the loop end cleanly when the stream stops
                // exactly between rows.
                comparisonVal = checkEndOfStream();
            }
            while (comparisonVal != -1 || rowIt == rowEnd);

            //Cleanup window size mismatch
            /* NB: In most cases, the window size should simply match the number of
             entries send. However, when it doesn't, there is no way of knowing
             in advance. Cleanup after the fact.
            */
            int count = values.size() - rowIt;
            for (i = 0; i < count; i++) {
                values.remove(values.size() - 1);
            }

            return true;
        } catch (IOException e) {
            // QuareliaRepositoryException is unchecked, since read declares no exceptions; the
            // columns and rows parsed before the failure remain in the fields.
            throw new QuareliaRepositoryException("error parsing report", e);
        }
    }

    /**
     * Copies length bytes in chunks of at most 8192, so memory grows with the bytes actually
     * delivered rather than with the declared length; a zero length gives an empty array.
     */
    private byte[] readBlob(int length) throws IOException {
        if (length < 0)
            throw new MalformedDataException();

        byte[] buffer = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, buffer.length);
            data.readFully(buffer, 0, n);
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * The end of the stream yields -1; any other IOException is thrown.
     */
    private int checkEndOfStream() throws IOException {
        try {
            // Only an EOFException on this int becomes -1, which separates a clean end from other
            // read failures.
            return data.readInt();
        } catch (EOFException exception) {
            return -1;
        }
    }

    private String toUnicodeString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        // Stops one short so an odd trailing byte is ignored; e.g. three bytes yield one char.
        int size = bytes.length - 1;
        for (int i = 0; i < size; i += 2) {
            // Low byte first; the cast to char drops the sign bits that shifting a negative high
            // byte leaves.
            builder.append((char) ((bytes[i + 1] << 8) | (bytes[i] & 0xff)));
        }
        return builder.toString();
    }

    private String readString()
            throws IOException {
        byte cacheAction = 0;
        int size;
        byte cacheId = 0;

        if (version >= 3) {
            // Action 1 returns a cached string by id, action 2 reads an id to store this string
            // under, and any other value reads a plain string.
            cacheAction = data.readByte();

            if (cacheAction == 1) {
                Character chId = Character.valueOf((char) data.readByte());

                // An id that was never stored is malformed.
                if (!stringCache.containsKey(chId))
                    throw new MalformedDataException();

                return stringCache.get(chId);
            }

            if (cacheAction == 2) {
                cacheId = data.readByte();
            }
        }
        size = data.readInt();
        // An empty or negative size gives "" without reading a payload and without caching, even
        // under action 2.
        if (size <= 0)
            return "";

        // Caps a single string at 0x80000 bytes before allocating.
        if (size > 0x80000)
            throw new MalformedDataException();

        byte[] bytes = new byte[size];
        data.readFully(bytes, 0, size);

        String str;
        if (codepage == UTF8) {
            str = new String(bytes, "UTF-8");
        } else {
            str = toUnicodeString(bytes);
        }

        if (version >= 3) {
            if (cacheAction == 2) {
                // The key uses the same byte-to-char conversion as the lookup, so negative ids
                // still match.
                stringCache.put(new Character((char) cacheId), str);
            }
        }

        return str;
    }
}
