/*
 * Stand-in repository server (not the real product): LFQL queries and form-logic rules. The
 * stand-in's LFQL is the SQL of the H2 in-memory database: each query runs over tables filled
 * from the current state, ENTRIES (one row per entry, with a column per field) and FORMLOGIC.
 */
package com.quarelia.standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;


import org.dom4j.Element;

class LfqlArea implements Area {
    /** LFQL column type codes. */
    private static final int INT = 1, LONG = 2, DECIMAL = 3, BOOLEAN = 4, STRING = 5, DATE = 6, DATETIME = 7,
        TIME = 8, CLOB = 11, BLOB = 12, EDOC = 13;
    /** Bind variable type bits. */
    private static final int P_NULL = 1, P_STRING = 2, P_TIMESTAMP = 4, P_INT = 8, P_DECIMAL = 16, P_LONG = 64;
    private static final DateTimeFormatter WIRE_DATE = DateTimeFormatter.ofPattern("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    /** A query: its SQL, its columns, and once run its rows as wire texts and a read cursor. */
    static class Query {
        String sql;
        String[] names = new String[0];
        int[] types = new int[0];
        int[] masks = new int[0];
        String[] values = new String[0];
        int[] valueTypes = new int[0];
        final List<String[]> rows = new ArrayList<String[]>();
        int cursor;
        final Map<String, byte[]> blobs = new LinkedHashMap<String, byte[]>();
        final Map<String, String[]> blobInfo = new LinkedHashMap<String, String[]>();
        final Map<String, String> clobs = new LinkedHashMap<String, String>();
    }

    private final Store store;

    LfqlArea(Store store) {
        this.store = store;
    }

    public boolean handle(Call call) throws IOException {
        if (call.path.equals("/+LF/formlogicrule")) {
            formLogic(call);
            return true;
        }
        if (!call.path.startsWith("/+LF/query/")) {
            return false;
        }
        String[] parts = call.path.split("/");
        String what = parts[3];
        if (call.method.equals("SEARCH")) {
            Query query = new Query();
            query.sql = call.xml().elementText("query");
            Store.OpRec op = store.newOperation(Store.OP_QUERY);
            op.query = query;
            Element reply = Call.root("LF:opinfo");
            try {
                if (what.equals("parseex")) {
                    prepare(query);
                } else {
                    run(query);
                }
                Call.add(reply, "LF:opid", op.id);
            } catch (SQLException ex) {
                store.operations.remove(op.id);
                Call.add(reply, "LF:errorcode", String.format("0x%08X", Store.ERR_BAD_LFQL));
            }
            call.sendXml(202, reply);
            return true;
        }
        Store.OpRec op = parts.length > 4 ? store.operations.get(Call.uuid(parts[4])) : null;
        if (op == null || op.query == null) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        Query query = op.query;
        switch (what) {
            case "header": {
                Element root = Call.root("LF:query-header");
                for (int i = 0; i < query.names.length; i++) {
                    Element column = Call.add(root, "LF:srhcol", null);
                    column.addAttribute("coltypeex", Integer.toString(query.types[i]));
                    column.addAttribute("colname", query.names[i]);
                }
                call.sendXml(200, root);
                break;
            }
            case "result": {
                int count = Integer.parseInt(call.query.getOrDefault("num", "100"));
                int end = Math.min(query.rows.size(), query.cursor + count);
                Element root = Call.root("LF:query-result");
                for (String[] row : query.rows.subList(query.cursor, end)) {
                    Element element = Call.add(root, "LF:srhrow", null);
                    for (int i = 0; i < row.length; i++) {
                        Element cell = Call.add(element, "LF:srhcol", null);
                        if (row[i] != null) {
                            Call.add(cell, query.types[i] == STRING ? "LF:colstr" : "LF:colval", row[i]);
                        }
                    }
                }
                query.cursor = end;
                call.exchange.getResponseHeaders().set("X-LF-LFQLResultDone", end >= query.rows.size() ? "0" : "1");
                call.sendXml(200, root);
                break;
            }
            case "bindvariable":
                bindVariables(call, query);
                break;
            case "executeex":
                try {
                    run(query);
                } catch (SQLException ex) {
                    throw new Call.Failure(400, Store.ERR_BAD_LFQL);
                }
                call.sendEmpty(202);
                break;
            case "blobinfo": {
                String[] info = query.blobInfo.get(call.query.get("blobid"));
                if (info == null) {
                    throw new Call.Failure(404, Store.ERR_NOT_FOUND);
                }
                Element root = Call.root("LF:query-blob-info");
                Call.add(root, "LF:extension", info[0]);
                Call.add(root, "LF:edocmime", info[1]);
                Call.add(root, "LF:query-blob-type", info[2]);
                call.sendXml(202, root);
                break;
            }
            case "blob":
                DocumentArea.send(call, found(query.blobs.get(call.query.get("blobid"))));
                break;
            case "clob":
                call.sendBytes(200, found(query.clobs.get(call.query.get("clobid"))).getBytes(StandardCharsets.UTF_16LE));
                break;
            default:
                throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
        return true;
    }

    private static <T> T found(T value) {
        if (value == null) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        return value;
    }

    private void bindVariables(Call call, Query query) throws IOException {
        if (call.method.equals("GET")) {
            Element root = Call.root("LF:querybindvariables");
            for (int i = 0; i < query.masks.length; i++) {
                Element variable = Call.add(root, "LF:querybindvariable", null);
                variable.addAttribute("querybindvariablepos", Integer.toString(i + 1));
                variable.addAttribute("querybindvariabletype", Integer.toString(query.masks[i]));
            }
            call.sendXml(202, root);
        } else if (call.method.equals("POST")) {
            for (Object o : call.xml().elements()) {
                Element variable = (Element) o;
                int position = Integer.parseInt(variable.attributeValue("querybindvariablepos"));
                int type = Integer.parseInt(variable.attributeValue("querybindvariabletype"));
                if (position < 1 || position > query.masks.length || (query.masks[position - 1] & type) != type) {
                    throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
                }
                query.values[position - 1] = variable.attributeValue("querybindvariablevalue");
                query.valueTypes[position - 1] = type;
            }
            call.sendEmpty(202);
        } else if (call.method.equals("DELETE")) {
            Arrays.fill(query.values, null);
            call.sendEmpty(202);
        } else {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
    }

    /** Opens a new in-memory database holding the current entries, their field values and the form-logic rows. */
    private Connection database() throws SQLException {
        Connection db = new org.h2.Driver().connect("jdbc:h2:mem:", new Properties());
        List<Store.FieldRec> fields = new ArrayList<Store.FieldRec>(store.fields.values());
        StringBuilder create = new StringBuilder("CREATE TABLE ENTRIES (ID INT, NAME VARCHAR, PATH VARCHAR, TYPE INT, "
            + "CREATED TIMESTAMP, MODIFIED TIMESTAMP, CREATOR VARCHAR, TEMPLATE VARCHAR, EDOC BLOB, TEXT CLOB");
        for (Store.FieldRec field : fields) {
            create.append(", \"").append(field.name.replace("\"", "\"\"")).append("\" ").append(sqlType(field.type));
        }
        try (Statement statement = db.createStatement()) {
            statement.execute("SET TIME ZONE 'UTC'");
            statement.execute(create.append(')').toString());
            statement.execute("CREATE TABLE FORMLOGIC (" + formLogicColumns(" VARCHAR, ") + " VARCHAR)");
        }
        StringBuilder insert = new StringBuilder("INSERT INTO ENTRIES VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?");
        for (int i = 0; i < fields.size(); i++) {
            insert.append(", ?");
        }
        try (PreparedStatement rows = db.prepareStatement(insert.append(')').toString())) {
            for (Store.EntryRec entry : store.entries.values()) {
                rows.setInt(1, entry.id);
                rows.setString(2, entry.name);
                rows.setString(3, entry.parentPath());
                rows.setInt(4, entry.type);
                rows.setObject(5, LocalDateTime.ofEpochSecond(entry.created / 1000, 0, ZoneOffset.UTC));
                rows.setObject(6, LocalDateTime.ofEpochSecond(entry.modified / 1000, 0, ZoneOffset.UTC));
                rows.setString(7, entry.creator.name);
                rows.setString(8, entry.template == null ? null : entry.template.name);
                rows.setBytes(9, entry.edoc);
                StringBuilder text = new StringBuilder();
                for (Store.PageRec page : entry.pages) {
                    text.append(new String(page.parts[1], StandardCharsets.UTF_16LE));
                }
                rows.setString(10, entry.pages.isEmpty() ? null : text.toString());
                for (int i = 0; i < fields.size(); i++) {
                    rows.setObject(11 + i, sqlValue(fields.get(i), ListingArea.fieldValue(fields.get(i), entry)));
                }
                rows.addBatch();
            }
            rows.executeBatch();
        }
        StringBuilder formLogic = new StringBuilder("INSERT INTO FORMLOGIC VALUES (?");
        for (int i = 1; i < store.formLogicRows.get(0).length; i++) {
            formLogic.append(", ?");
        }
        try (PreparedStatement rows = db.prepareStatement(formLogic.append(')').toString())) {
            for (String[] row : store.formLogicRows) {
                for (int j = 0; j < row.length; j++) {
                    rows.setString(j + 1, row[j]);
                }
                rows.addBatch();
            }
            rows.executeBatch();
        }
        return db;
    }

    /** The quoted names of the form-logic template's fields, joined with the separator. */
    private String formLogicColumns(String separator) {
        StringBuilder columns = new StringBuilder();
        for (Store.FieldRec field : store.templates.get(store.formLogicRule[0]).fields) {
            columns.append(columns.length() == 0 ? "" : separator).append('"').append(field.name.replace("\"", "\"\"")).append('"');
        }
        return columns.toString();
    }

    private static String sqlType(char type) {
        switch (type) {
            case 'N': return "DOUBLE PRECISION";
            case 'H': return "SMALLINT";
            case 'I': return "BIGINT";
            case 'D': return "DATE";
            case 'A': return "TIMESTAMP";
            case 'T': return "TIME";
            case 'B': return "VARBINARY";
            default: return "VARCHAR";
        }
    }

    private static Object sqlValue(Store.FieldRec field, Object value) {
        if (value == null) {
            return null;
        }
        switch (field.type) {
            case 'N': return ((BigDecimal) value).doubleValue();
            case 'D': return LocalDateTime.ofEpochSecond((Long) value / 1000, 0, ZoneOffset.UTC).toLocalDate();
            case 'A': return LocalDateTime.ofEpochSecond((Long) value / 1000, 0, ZoneOffset.UTC);
            case 'T': return LocalDateTime.ofEpochSecond((Long) value / 1000, 0, ZoneOffset.UTC).toLocalTime();
            default: return value;
        }
    }

    /** Checks a query and learns its columns and bind variables. */
    private void prepare(Query query) throws SQLException {
        try (Connection db = database(); PreparedStatement statement = db.prepareStatement(query.sql)) {
            describe(query, statement.getMetaData());
            ParameterMetaData parameters = statement.getParameterMetaData();
            query.masks = new int[parameters.getParameterCount()];
            for (int i = 0; i < query.masks.length; i++) {
                query.masks[i] = mask(parameters.getParameterType(i + 1));
            }
            query.values = new String[query.masks.length];
            query.valueTypes = new int[query.masks.length];
        }
    }

    private static int mask(int sqlType) {
        switch (sqlType) {
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return P_NULL | P_INT;
            case Types.BIGINT: return P_NULL | P_INT | P_LONG;
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL: case Types.DECIMAL: case Types.NUMERIC:
                return P_NULL | P_INT | P_LONG | P_DECIMAL;
            case Types.CHAR: case Types.VARCHAR: case Types.CLOB: return P_NULL | P_STRING;
            case Types.DATE: case Types.TIMESTAMP: return P_NULL | P_TIMESTAMP;
            default: return P_NULL | P_STRING | P_TIMESTAMP | P_INT | P_DECIMAL | P_LONG;
        }
    }

    private void describe(Query query, ResultSetMetaData columns) throws SQLException {
        int count = columns == null ? 0 : columns.getColumnCount();
        query.names = new String[count];
        query.types = new int[count];
        for (int i = 0; i < count; i++) {
            query.names[i] = columns.getColumnLabel(i + 1);
            query.types[i] = code(columns.getColumnType(i + 1), query.names[i]);
        }
    }

    private static int code(int sqlType, String name) {
        switch (sqlType) {
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return INT;
            case Types.BIGINT: return LONG;
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL: case Types.DECIMAL: case Types.NUMERIC: return DECIMAL;
            case Types.BOOLEAN: return BOOLEAN;
            case Types.DATE: return DATE;
            case Types.TIMESTAMP: return DATETIME;
            case Types.TIME: return TIME;
            case Types.CLOB: return CLOB;
            case Types.BLOB: case Types.VARBINARY: case Types.BINARY: return name.equalsIgnoreCase("EDOC") ? EDOC : BLOB;
            default: return STRING;
        }
    }

    /** Runs a query with its bound values and keeps all its rows as wire texts. */
    private void run(Query query) throws SQLException {
        try (Connection db = database(); PreparedStatement statement = db.prepareStatement(query.sql)) {
            for (int i = 0; i < query.values.length; i++) {
                if (query.values[i] == null) {
                    throw new SQLException("parameter " + (i + 1) + " not set");
                }
                bind(statement, i + 1, query.valueTypes[i], query.values[i]);
            }
            try (ResultSet results = statement.executeQuery()) {
                describe(query, results.getMetaData());
                query.rows.clear();
                query.cursor = 0;
                while (results.next()) {
                    String[] row = new String[query.types.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = text(query, results, i + 1);
                    }
                    query.rows.add(row);
                }
            }
        }
    }

    private static void bind(PreparedStatement statement, int index, int type, String value) throws SQLException {
        switch (type) {
            case P_NULL: statement.setObject(index, null); break;
            case P_TIMESTAMP: statement.setObject(index, LocalDate.parse(value, DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.US))); break;
            case P_INT: statement.setInt(index, Integer.parseInt(value)); break;
            case P_DECIMAL: statement.setDouble(index, Double.parseDouble(value)); break;
            case P_STRING: statement.setString(index, value); break;
            default: statement.setLong(index, Long.parseLong(value)); break;
        }
    }

    /** A cell's wire text; null for SQL NULL. Blobs and clobs are kept under an id that the cell carries. */
    private String text(Query query, ResultSet results, int column) throws SQLException {
        switch (query.types[column - 1]) {
            case BOOLEAN: {
                boolean value = results.getBoolean(column);
                return results.wasNull() ? null : value ? "1" : "0";
            }
            case DECIMAL: {
                double value = results.getDouble(column);
                return results.wasNull() ? null : Double.toString(value);
            }
            case DATE: {
                LocalDate value = results.getObject(column, LocalDate.class);
                return value == null ? null : WIRE_DATE.format(value.atStartOfDay());
            }
            case DATETIME: {
                LocalDateTime value = results.getObject(column, LocalDateTime.class);
                return value == null ? null : WIRE_DATE.format(value);
            }
            case TIME: {
                LocalTime value = results.getObject(column, LocalTime.class);
                return value == null ? null : WIRE_DATE.format(value.atDate(LocalDate.of(1970, 1, 1)));
            }
            case CLOB: {
                String value = results.getString(column);
                if (value == null) {
                    return null;
                }
                String id = Integer.toString(query.clobs.size() + 1);
                query.clobs.put(id, value);
                return id;
            }
            case BLOB:
            case EDOC: {
                byte[] value = results.getBytes(column);
                if (value == null) {
                    return null;
                }
                String id = Integer.toString(query.blobs.size() + 1);
                query.blobs.put(id, value);
                String[] info = {"", "application/octet-stream", "blob"};
                for (Store.EntryRec entry : store.entries.values()) {
                    if (entry.edoc != null && Arrays.equals(entry.edoc, value)) {
                        info = new String[] {entry.edocExtension, entry.edocMime, "edoc"};
                    }
                }
                query.blobInfo.put(id, info);
                return id;
            }
            default:
                return results.getString(column);
        }
    }

    private void formLogic(Call call) throws IOException {
        int[] rule = store.formLogicRule;
        if ("rulecollection".equals(call.query.get("op"))) {
            Element root = Call.root("LF:col");
            if (Integer.toString(rule[0]).equals(call.query.get("psetid"))) {
                Element element = Call.add(root, "LF:formlogicrule", null);
                element.addAttribute("pset_id", Integer.toString(rule[0]));
                element.addAttribute("prop_id", Integer.toString(rule[1]));
            }
            call.sendXml(200, root);
            return;
        }
        if (!Integer.toString(rule[0]).equals(call.query.get("pset")) || !Integer.toString(rule[1]).equals(call.query.get("propid"))) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        // The allowed values: the target field's values in the rows that match every value sent.
        Query query = new Query();
        StringBuilder sql = new StringBuilder("SELECT DISTINCT \"" + store.fields.get(rule[1]).name + "\" FROM FORMLOGIC WHERE TRUE");
        List<String> values = new ArrayList<String>();
        Element sent = call.xml();
        for (Object o : sent == null ? new ArrayList<Object>() : sent.elements()) {
            Element value = (Element) o;
            if (!value.getTextTrim().isEmpty()) {
                sql.append(" AND \"").append(FieldArea.fromWebDavName(value.getName()).replace("\"", "\"\"")).append("\" = ?");
                values.add(FieldArea.unescape(value.getTextTrim()));
            }
        }
        query.sql = sql.append(" ORDER BY 1").toString();
        query.values = values.toArray(new String[0]);
        query.valueTypes = new int[query.values.length];
        Arrays.fill(query.valueTypes, P_STRING);
        try {
            run(query);
        } catch (SQLException ex) {
            throw new Call.Failure(400, Store.ERR_BAD_LFQL);
        }
        Store.OpRec op = store.newOperation(Store.OP_QUERY);
        op.query = query;
        call.exchange.getResponseHeaders().set("X-LF-OperationID", op.id.toString());
        call.sendEmpty(200);
    }
}
