/*
 * Stand-in repository server (not the real product): listings of a folder's children, of one
 * entry and of a search's results, with their continuations.
 */
package com.quarelia.standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BiFunction;

import org.dom4j.Element;

class ListingArea implements Area {
    private final Store store;
    private final EntryArea entries;
    private final FieldArea fields;

    ListingArea(Store store, EntryArea entries, FieldArea fields) {
        this.store = store;
        this.entries = entries;
        this.fields = fields;
    }

    public boolean handle(Call call) throws IOException {
        if (call.method.equals("XREPORT") && call.query.containsKey("continue")) {
            if (!call.query.get("continue").equals("T")) {
                throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
            }
            Element browse = call.xml();
            UUID guid = call.query.containsKey("continuationguid") ? Call.uuid(call.query.get("continuationguid")) : null;
            if (guid == null || !store.continuations.containsKey(guid)) {
                guid = UUID.randomUUID();
                store.continuations.put(guid, new Object[] {call.path, browse});
            }
            call.exchange.getResponseHeaders().set("X-LF-ContinuationGUID", guid.toString());
            list(call, call.path, browse);
            return true;
        }
        if (!call.path.startsWith("/+LF/continuation/")) {
            return false;
        }
        Object[] definition = store.continuations.get(Call.uuid(call.path.substring("/+LF/continuation/".length())));
        if (definition == null) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        if (call.method.equals("XCLOSE")) {
            store.continuations.values().remove(definition);
            call.sendEmpty(200);
        } else if (call.method.equals("XROWNUM")) {
            List<Store.EntryRec> rows = rows(call, (String) definition[0], (Element) definition[1]);
            String prefix = call.query.get("prefix") == null ? "" : call.query.get("prefix").toLowerCase();
            int start = Math.max(1, Integer.parseInt(call.query.get("offset")));
            int found = 0;
            for (int i = 0; i < rows.size() && found == 0; i++) {
                int row = (start - 1 + i) % rows.size() + 1;
                if (rows.get(row - 1).name.toLowerCase().startsWith(prefix)) {
                    found = row;
                }
            }
            call.exchange.getResponseHeaders().set("X-LF-RowNum", Integer.toString(found));
            call.sendEmpty(200);
        } else {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
        return true;
    }

    /** The entries a listing holds, filtered and sorted as its browse request asks. */
    private List<Store.EntryRec> rows(Call call, String path, Element browse) {
        List<Store.EntryRec> rows = new ArrayList<Store.EntryRec>();
        if (path.startsWith("/+LF/search/result/")) {
            Store.OpRec op = store.operations.get(Call.uuid(path.substring("/+LF/search/result/".length())));
            if (op == null) {
                throw new Call.Failure(404, Store.ERR_NOT_FOUND);
            }
            for (Store.EntryRec entry : op.results) {
                if (store.entries.containsKey(entry.id)) {
                    rows.add(entry);
                }
            }
        } else {
            Store.EntryRec entry = entries.entry(call, path);
            if (!"1".equals(browse.elementTextTrim("depth"))) {
                rows.add(entry);
                return rows;
            }
            rows.addAll(store.children(entry));
        }
        Element filter = browse.element("filter");
        rows.removeIf(e -> filter != null && filter.element("fold") != null && !e.isFolder()
            || filter != null && filter.element("doc") != null && e.type != Store.DOCUMENT
            || "F".equals(browse.elementTextTrim("includeshortcuts")) && e.type == Store.SHORTCUT
            || "T".equals(browse.elementTextTrim("omitoldversions")) && !DocumentArea.isLatest(store, e));
        Element sortBy = browse.element("sortby");
        if (sortBy != null && !sortBy.elements().isEmpty()) {
            BiFunction<Call, Store.EntryRec, Object> key = column((Element) sortBy.elements().get(0));
            Comparator<Store.EntryRec> order = Comparator.comparing(e -> (Comparable) key.apply(call, e),
                Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort("F".equals(browse.elementTextTrim("sortasc")) ? order.reversed() : order);
        }
        return rows;
    }

    /** How a requested column's value is read from an entry; null for a column the stand-in does not know. */
    private BiFunction<Call, Store.EntryRec, Object> column(Element requested) {
        if (Call.FIELDS.equals(requested.getNamespaceURI())) {
            Store.FieldRec field = fields.fieldByName(FieldArea.fromWebDavName(requested.getName()));
            return field == null ? (c, e) -> null : (c, e) -> fieldValue(field, e);
        }
        EntryArea.Column column = EntryArea.COLUMNS.get(requested.getName());
        return column == null ? null : column.value;
    }

    private void list(Call call, String path, Element browse) throws IOException {
        List<Store.EntryRec> rows = rows(call, path, browse);
        ListWriter list = new ListWriter();
        List<BiFunction<Call, Store.EntryRec, Object>> columns = new ArrayList<BiFunction<Call, Store.EntryRec, Object>>();
        for (Object o : browse.element("columns").elements()) {
            Element requested = (Element) o;
            BiFunction<Call, Store.EntryRec, Object> value = column(requested);
            if (value == null) {
                continue;
            }
            if (Call.FIELDS.equals(requested.getNamespaceURI())) {
                Store.FieldRec field = fields.fieldByName(FieldArea.fromWebDavName(requested.getName()));
                String name = FieldArea.fromWebDavName(requested.getName());
                char type = field == null ? 'S' : field.type;
                list.fieldColumn(name, type, field == null ? 0 : field.format, field == null || field.pattern == null ? "" : field.pattern,
                    field == null || field.currency == null ? "" : field.currency, valueType(type));
            } else {
                EntryArea.Column column = EntryArea.COLUMNS.get(requested.getName());
                list.column(column.id, column.type);
            }
            columns.add(value);
        }
        int first = 0;
        int end = rows.size();
        String window = browse.elementTextTrim("window");
        if (window != null) {
            String[] bounds = window.split(",");
            first = Math.min(Integer.parseInt(bounds[0].trim()), rows.size());
            end = Math.max(first, Math.min(Integer.parseInt(bounds[1].trim()), rows.size()));
        }
        for (Store.EntryRec entry : rows.subList(first, end)) {
            Object[] row = new Object[columns.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = columns.get(i).apply(call, entry);
            }
            list.row(row);
        }
        call.sendBytes(200, list.toBytes(rows.size(), end - first));
    }

    private static int valueType(char type) {
        switch (type) {
            case 'N': return ListWriter.DECIMAL;
            case 'H': return ListWriter.INT;
            case 'I': return ListWriter.LONG;
            case 'D': case 'A': case 'T': return ListWriter.DATETIME;
            case 'B': return ListWriter.BLOB;
            default: return ListWriter.STRING;
        }
    }

    /** An entry's (first) value of a field, as the list carries it; null for none. */
    static Object fieldValue(Store.FieldRec field, Store.EntryRec entry) {
        List<String> texts = entry.values.get(field);
        if (texts == null || texts.isEmpty()) {
            return null;
        }
        String text = texts.get(0).trim();
        try {
            switch (field.type) {
                case 'N': return new BigDecimal(text);
                case 'H': return Integer.valueOf(Short.parseShort(text));
                case 'I': return Long.valueOf(text);
                case 'D': return millis("EEE, d MMM yyyy", text);
                case 'A': return millis("EEE, d MMM yyyy HH:mm:ss", text.replace(" GMT", ""));
                case 'T': return millis("H:m:s", text.replaceAll("\\..*", ""));
                case 'B': return Base64.getDecoder().decode(text);
                default: return FieldArea.unescape(texts.get(0));
            }
        } catch (ParseException | IllegalArgumentException ex) {
            return null;
        }
    }

    private static Long millis(String pattern, String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(text).getTime();
    }
}
