/*
 * Stand-in repository server (not the real product): writes the binary entry list (version 5,
 * little-endian, strings in UTF-16LE) that answers an XREPORT.
 */
package com.quarelia.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class ListWriter {
    static final int MAGIC = 0x0201FA02;
    /** Value types of the list. */
    static final int INT = 1, LONG = 2, DOUBLE = 3, BOOL = 4, STRING = 5, DATETIME = 7, UUID = 9, BLOB = 10, DECIMAL = 12;
    /** Milliseconds from 1601-01-01 to 1970-01-01. */
    private static final long FILETIME_OFFSET = 11644473600000L;

    private final ByteArrayOutputStream columns = new ByteArrayOutputStream();
    private final List<Integer> types = new ArrayList<Integer>();
    private final ByteArrayOutputStream rows = new ByteArrayOutputStream();

    /** Adds a system column. */
    void column(int id, int type) {
        writeLe(columns, 0, 2);
        columns.write(id);
        columns.write(type);
        types.add(type);
    }

    /** Adds a field column: its name, type letter, format code, pattern and currency. */
    void fieldColumn(String name, char fieldType, int format, String pattern, String currency, int valueType) {
        writeLe(columns, 0, 2);
        columns.write(100);
        columns.write(valueType);
        writeText(columns, name);
        columns.write(fieldType);
        writeLe(columns, format, 2);
        writeText(columns, pattern);
        byte[] code = currency.getBytes(StandardCharsets.US_ASCII);
        writeLe(columns, code.length, 4);
        columns.write(code, 0, code.length);
        types.add(valueType);
    }

    /** Adds a row: one value per column, null for none. Dates are given in epoch milliseconds. */
    void row(Object... values) {
        writeLe(rows, MAGIC, 4);
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value == null) {
                rows.write(1);
                continue;
            }
            int type = types.get(i);
            rows.write(0);
            rows.write(type);
            switch (type) {
                case INT:
                    writeLe(rows, 4, 4);
                    writeLe(rows, ((Number) value).intValue(), 4);
                    break;
                case LONG:
                    writeLe(rows, 8, 4);
                    writeLe(rows, ((Number) value).longValue(), 8);
                    break;
                case DOUBLE:
                    writeLe(rows, 8, 4);
                    writeLe(rows, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
                    break;
                case BOOL:
                    writeLe(rows, 1, 4);
                    rows.write(((Boolean) value) ? 1 : 0);
                    break;
                case STRING:
                case DECIMAL:
                    rows.write(0);
                    writeText(rows, value.toString());
                    break;
                case UUID:
                case BLOB:
                    byte[] bytes = (byte[]) value;
                    writeLe(rows, bytes.length, 4);
                    rows.write(bytes, 0, bytes.length);
                    break;
                default:
                    writeLe(rows, 8, 4);
                    writeLe(rows, (((Number) value).longValue() + FILETIME_OFFSET) * 10000L, 8);
                    break;
            }
        }
    }

    /** The whole list; total is the number of rows of the list, of which this answer carries a window. */
    byte[] toBytes(int total, int window) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeLe(out, MAGIC, 4);
        writeLe(out, 5, 2);
        writeLe(out, 1200, 2);
        writeLe(out, 0, 2);
        writeLe(out, types.size(), 4);
        writeLe(out, total, 4);
        writeLe(out, window, 4);
        out.write(columns.toByteArray(), 0, columns.size());
        out.write(rows.toByteArray(), 0, rows.size());
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
        writeLe(out, bytes.length, 4);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeLe(ByteArrayOutputStream out, long value, int size) {
        for (int i = 0; i < size; i++) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }
}
