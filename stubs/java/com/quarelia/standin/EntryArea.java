/*
 * Stand-in repository server (not the real product): entries, locks, long operations, rights and
 * statistics.
 */
package com.quarelia.standin;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BiFunction;

import org.dom4j.Element;

class EntryArea implements Area {
    /** Entry rights as privilege elements (D: or LF: and the name), in the order of their bits. */
    static final String[] ALL_RIGHTS = {"LF:browse-access", "D:read", "D:write-content", "LF:add-page", "LF:rename",
        "LF:remove-page", "LF:freeze-entry", "LF:annotate", "LF:see-through-redactions", "LF:see-annotations",
        "LF:set-review-date", "D:write-properties", "LF:create-folder", "LF:create-document", "LF:set-event-date",
        "LF:close-folder", "LF:delete", "D:read-acl", "D:write-acl", "LF:write-owner"};
    static final String[] READ_RIGHTS = {"LF:browse-access", "D:read", "LF:see-annotations", "D:read-acl"};
    private static final int FILTER_EXPRESSIONS = 0x00200000;

    /** A column of the entry list: its id, value type and how its value is read from an entry. */
    static class Column {
        final int id;
        final int type;
        final BiFunction<Call, Store.EntryRec, Object> value;

        Column(int id, int type, BiFunction<Call, Store.EntryRec, Object> value) {
            this.id = id;
            this.type = type;
            this.value = value;
        }
    }

    /** The system columns by their request element name. */
    static final Map<String, Column> COLUMNS = new LinkedHashMap<String, Column>();

    static {
        COLUMNS.put("column_id", new Column(1, ListWriter.INT, (c, e) -> e.id));
        COLUMNS.put("column_name", new Column(2, ListWriter.STRING, (c, e) -> e.name));
        COLUMNS.put("column_path", new Column(3, ListWriter.STRING, (c, e) -> e.parentPath()));
        COLUMNS.put("column_uuid", new Column(4, ListWriter.UUID, (c, e) ->
            ByteBuffer.allocate(16).putLong(e.uuid.getMostSignificantBits()).putLong(e.uuid.getLeastSignificantBits()).array()));
        COLUMNS.put("column_propset", new Column(6, ListWriter.STRING, (c, e) -> e.template == null ? null : e.template.name));
        COLUMNS.put("column_volume", new Column(8, ListWriter.STRING, (c, e) -> e.volume));
        COLUMNS.put("column_linkto", new Column(10, ListWriter.INT, (c, e) -> e.target == null ? null : e.target.id));
        COLUMNS.put("column_created", new Column(12, ListWriter.DATETIME, (c, e) -> e.created));
        COLUMNS.put("column_modified", new Column(13, ListWriter.DATETIME, (c, e) -> e.modified));
        COLUMNS.put("column_numpages", new Column(14, ListWriter.INT, (c, e) -> e.pages.size()));
        COLUMNS.put("column_permissions", new Column(17, ListWriter.INT, (c, e) -> {
            int bits = 0;
            for (String right : c.session.account.entryRights) {
                bits |= 1 << java.util.Arrays.asList(ALL_RIGHTS).indexOf(right);
            }
            return bits;
        }));
        COLUMNS.put("column_mimetype", new Column(15, ListWriter.STRING, (c, e) -> e.edocMime));
        COLUMNS.put("column_extension", new Column(16, ListWriter.STRING, (c, e) -> e.edocExtension));
        COLUMNS.put("column_haschildfolders", new Column(18, ListWriter.BOOL, (c, e) ->
            c.store.children(e).stream().anyMatch(Store.EntryRec::isFolder)));
        COLUMNS.put("column_parentid", new Column(19, ListWriter.INT, (c, e) -> e.parent == null ? null : e.parent.id));
        COLUMNS.put("column_entrytype", new Column(20, ListWriter.INT, (c, e) -> e.type));
        COLUMNS.put("column_isindexed", new Column(21, ListWriter.BOOL, (c, e) -> e.indexed));
        COLUMNS.put("column_elecsize", new Column(22, ListWriter.LONG, (c, e) -> e.edoc == null ? 0L : (long) e.edoc.length));
        COLUMNS.put("column_version", new Column(37, ListWriter.INT, (c, e) -> e.versionGroup == 0 ? null : e.version));
        COLUMNS.put("column_islatest", new Column(38, ListWriter.BOOL, (c, e) -> DocumentArea.isLatest(c.store, e)));
        COLUMNS.put("column_linktype", new Column(52, ListWriter.INT, (c, e) -> e.target == null ? e.type : e.target.type));
        COLUMNS.put("column_comment", new Column(57, ListWriter.STRING, (c, e) -> e.comment));
        COLUMNS.put("column_creator_name", new Column(63, ListWriter.STRING, (c, e) -> e.creator.name));
        COLUMNS.put("column_record_folder_id", new Column(60, ListWriter.INT, (c, e) -> 0));
        COLUMNS.put("column_filterexpr", new Column(68, ListWriter.STRING, (c, e) -> e.filterExpr));
        COLUMNS.put("column_inheritfilter", new Column(69, ListWriter.BOOL, (c, e) -> e.inheritFilter));
        COLUMNS.put("column_language", new Column(70, ListWriter.STRING, (c, e) -> e.language));
        COLUMNS.put("column_etag", new Column(71, ListWriter.LONG, (c, e) -> e.etag));
    }

    private final Store store;
    private final FieldArea fields;

    EntryArea(Store store, FieldArea fields) {
        this.store = store;
        this.fields = fields;
    }

    public boolean handle(Call call) throws IOException {
        if (call.path.startsWith("/+LF/op/") || call.path.startsWith("/+LF/cancelop/")) {
            return operation(call);
        }
        if (call.path.startsWith("/+LF/") && !call.path.startsWith("/+LF/entry/")) {
            return false;
        }
        switch (call.method) {
            case "LOCK":
                if (call.header("X-LF-CreateEntry") != null) {
                    create(call);
                } else {
                    lock(call, entry(call));
                }
                return true;
            case "XMKLINK":
                createShortcut(call);
                return true;
            default:
                if (!call.query.isEmpty()) {
                    return false;
                }
                return handleEntry(call, entry(call));
        }
    }

    private boolean handleEntry(Call call, Store.EntryRec entry) throws IOException {
        switch (call.method) {
            case "XREPORT":
                browse(call, entry, call.xml());
                return true;
            case "PROPFIND":
                propfind(call, entry, call.xml());
                return true;
            case "PROPPATCH":
                proppatch(call, entry, call.xml());
                return true;
            case "UNLOCK":
                Store.LockRec lock = named(entry, call.header("Lock-Token"));
                if (lock == null) {
                    throw new Call.Failure(409, Store.ERR_NOT_LOCKED);
                }
                if (lock.owner != call.session) {
                    throw new Call.Failure(423, Store.ERR_LOCKED);
                }
                entry.locks.remove(lock);
                call.sendEmpty(204);
                return true;
            case "MOVE":
                move(call, entry);
                return true;
            case "COPY":
                copy(call, entry);
                return true;
            case "DELETE":
                checkWrite(call, entry);
                store.delete(entry);
                if ("T".equals(call.header("X-LF-LongOperation"))) {
                    call.exchange.getResponseHeaders().set("X-LF-OperationID", store.newOperation(Store.OP_DELETE).id.toString());
                }
                call.sendEmpty(204);
                return true;
            default:
                return false;
        }
    }

    /** The entry a request addresses: /+LF/entry/{id} or a path of names. */
    Store.EntryRec entry(Call call) {
        return entry(call, call.path);
    }

    Store.EntryRec entry(Call call, String path) {
        Store.EntryRec entry;
        if (path.startsWith("/+LF/entry/")) {
            try {
                entry = store.entries.get(Integer.parseInt(path.substring("/+LF/entry/".length())));
            } catch (NumberFormatException ex) {
                entry = null;
            }
        } else {
            entry = store.byPath(path);
        }
        if (entry == null) {
            throw new Call.Failure(404, Store.ERR_ENTRY_NOT_FOUND);
        }
        return entry;
    }

    /** Refuses a write to an entry that another session has locked. */
    static void checkWrite(Call call, Store.EntryRec entry) {
        for (Store.LockRec lock : entry.locks) {
            if (lock.owner != call.session) {
                throw new Call.Failure(423, Store.ERR_LOCKED);
            }
        }
    }

    /** The entry's lock whose token the header names, or null. */
    private static Store.LockRec named(Store.EntryRec entry, String header) {
        for (Store.LockRec lock : entry.locks) {
            if (header != null && header.contains(lock.token.toString())) {
                return lock;
            }
        }
        return null;
    }

    private void browse(Call call, Store.EntryRec entry, Element browse) throws IOException {
        if ("T".equals(browse.elementTextTrim("followshortcut")) && entry.target != null) {
            entry = entry.target;
        }
        ListWriter list = new ListWriter();
        List<Column> columns = new java.util.ArrayList<Column>();
        for (Object child : browse.element("columns").elements()) {
            Column column = COLUMNS.get(((Element) child).getName());
            if (column != null) {
                columns.add(column);
                list.column(column.id, column.type);
            }
        }
        Object[] row = new Object[columns.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = columns.get(i).value.apply(call, entry);
        }
        list.row(row);
        call.sendBytes(200, list.toBytes(1, 1));
    }

    /** Starts a multistatus answer and returns the D:prop of its one propstat. */
    static Element multistatus(Element root, String href) {
        Element response = Call.add(root, "D:response", null);
        Call.add(response, "D:href", "/lf" + href);
        Element propstat = Call.add(response, "D:propstat", null);
        Element prop = Call.add(propstat, "D:prop", null);
        Call.add(propstat, "D:status", "HTTP/1.1 200 OK");
        Call.add(propstat, "LF:lferrorcode", String.format("0x%08X", 0));
        return prop;
    }

    private void propfind(Call call, Store.EntryRec entry, Element propfind) throws IOException {
        Element root = Call.root("D:multistatus");
        Element prop = multistatus(root, call.path);
        Element asked = propfind.element("prop");
        for (Object o : asked == null ? java.util.Collections.emptyList() : asked.elements()) {
            String name = ((Element) o).getName();
            if (name.equals("current-user-privilege-set")) {
                Element set = Call.add(prop, "D:current-user-privilege-set", null);
                for (String right : call.session.account.entryRights) {
                    Call.add(Call.add(set, "D:privilege", null), right, null);
                }
            } else if (name.equals("folder-stats-inf")) {
                folderStatistics(Call.add(prop, "LF:folder-stats-inf", null), entry);
            } else if (name.equals("doc-stats")) {
                Element stats = Call.add(prop, "LF:doc-stats", null);
                stats.addAttribute("page-count", Integer.toString(entry.pages.size()));
                String[] counts = {"img-count", "txt-count", "loc-count", "lft-count"};
                for (int part = 0; part < counts.length; part++) {
                    int count = 0;
                    for (Store.PageRec page : entry.pages) {
                        count += page.parts[part].length > 0 ? 1 : 0;
                    }
                    stats.addAttribute(counts[part], Integer.toString(count));
                }
            } else if (name.equals("psetex")) {
                fields.describeValues(entry, Call.add(prop, "LF:psetex", null), null);
            }
        }
        if (propfind.element("lfprops") != null) {
            fields.describeValues(entry, null, Call.add(prop, "LF:lfprops", null));
        }
        call.sendXml(207, root);
    }

    private void folderStatistics(Element stats, Store.EntryRec folder) {
        // documents, folders, shortcuts, pages, e-docs, e-doc bytes, then per page part its count and bytes
        long[] counts = new long[14];
        countEntries(folder, counts, true);
        String[] names = {"doc-count", "folder-count", "shortcut-count", "page-count", "edoc-count", "edoc-size",
            "img-count", "img-size", "txt-count", "txt-size", "indexed-count", "loc-size", "pset-count", "lft-size"};
        counts[1]++;
        for (int i = 0; i < names.length; i++) {
            stats.addAttribute(names[i], Long.toString(counts[i]));
        }
        stats.addAttribute("ann-size", "0");
    }

    /**
     * Counts what a folder holds: documents, folders, shortcuts and indexed entries one level down,
     * the rest at any depth.
     */
    private void countEntries(Store.EntryRec folder, long[] counts, boolean direct) {
        for (Store.EntryRec child : store.children(folder)) {
            if (direct) {
                counts[child.type == Store.DOCUMENT ? 0 : child.type == Store.SHORTCUT ? 2 : 1]++;
                counts[10] += child.indexed ? 1 : 0;
            }
            counts[3] += child.pages.size();
            counts[4] += child.edoc == null ? 0 : 1;
            counts[5] += child.edoc == null ? 0 : child.edoc.length;
            counts[12] += child.template == null ? 0 : 1;
            for (Store.PageRec page : child.pages) {
                counts[6] += page.parts[0].length > 0 ? 1 : 0;
                counts[7] += page.parts[0].length;
                counts[8] += page.parts[1].length > 0 ? 1 : 0;
                counts[9] += page.parts[1].length;
                counts[11] += page.parts[2].length;
                counts[13] += page.parts[3].length;
            }
            if (child.isFolder()) {
                countEntries(child, counts, false);
            }
        }
    }

    private void proppatch(Call call, Store.EntryRec entry, Element update) throws IOException {
        checkWrite(call, entry);
        Element root = Call.root("D:multistatus");
        Call.add(Call.add(root, "D:response", null), "D:href", "/lf" + call.path);
        Element set = update.element("set");
        Element prop = set == null ? null : set.element("prop");
        List<Element> values = new java.util.ArrayList<Element>();
        List<Element> others = new java.util.ArrayList<Element>();
        Element template = null;
        for (Object o : prop == null ? java.util.Collections.emptyList() : prop.elements()) {
            Element value = (Element) o;
            if (Call.FIELDS.equals(value.getNamespaceURI())) {
                values.add(value);
            } else if (value.getName().equals("pset")) {
                template = value;
            } else {
                others.add(value);
            }
        }
        if ((template != null || !values.isEmpty()) && !fields.setValues(entry, template, values, root)) {
            call.sendXml(207, root);
            return;
        }
        for (Element value : others) {
            String name = value.getName();
            if (name.equals("language")) {
                entry.language = value.getText();
            } else if (name.equals("comment")) {
                entry.comment = value.getText();
            } else if (name.equals("extension")) {
                entry.edocExtension = value.getText();
            } else if (name.equals("edocmime")) {
                entry.edocMime = value.getText();
            } else if (name.equals("filterexpr") && (call.session.account.priv & FILTER_EXPRESSIONS) != 0) {
                entry.filterExpr = value.getText();
                entry.inheritFilter = "T".equals(value.attributeValue("inheritfilter"));
            }
            FieldArea.report(root, value, 0);
        }
        store.changed(entry);
        call.sendXml(207, root);
    }

    private void lock(Call call, Store.EntryRec entry) throws IOException {
        Element info = call.xml();
        if (info == null) {
            // A refresh of a held lock names its token in the If header.
            if (named(entry, call.header("If")) == null) {
                throw new Call.Failure(409, Store.ERR_NOT_LOCKED);
            }
            call.sendEmpty(200);
            return;
        }
        // Shared locks of other sessions coexist; any other lock of another session excludes.
        boolean shared = info.element("lockscope") != null && info.element("lockscope").element("shared") != null;
        for (Store.LockRec held : entry.locks) {
            if (held.owner != call.session && !(shared && held.shared)) {
                throw new Call.Failure(423, Store.ERR_LOCKED);
            }
        }
        String etag = call.header("If-Unmodified-Since");
        if (etag != null && !etag.equals(Long.toString(entry.etag))) {
            throw new Call.Failure(412, Store.ERR_CHANGED);
        }
        int status = entry.locks.isEmpty() ? 201 : 200;
        takeLock(call, entry, shared);
        call.sendEmpty(status);
    }

    /** Gives the session a new lock on the entry in place of any it held. */
    private static void takeLock(Call call, Store.EntryRec entry, boolean shared) {
        Store.LockRec lock = new Store.LockRec();
        lock.token = UUID.randomUUID();
        lock.owner = call.session;
        lock.shared = shared;
        entry.locks.removeIf(held -> held.owner == call.session);
        entry.locks.add(lock);
        call.exchange.getResponseHeaders().set("Lock-Token", "<urn:uuid:" + lock.token + ">");
    }

    /** The folder and free name for a new or moved entry at a path, following the name options. */
    private Object[] place(Call call, String path) {
        int slash = path.lastIndexOf('/');
        Store.EntryRec parent = store.byPath(path.substring(0, Math.max(slash, 0)));
        String name = path.substring(slash + 1);
        if (parent == null || !parent.isFolder() || name.isEmpty()) {
            throw new Call.Failure(404, Store.ERR_ENTRY_NOT_FOUND);
        }
        String wanted = name;
        for (int n = 2; (findChild(parent, name)) != null; n++) {
            if ("T".equals(call.header("X-LF-Autorename"))) {
                name = wanted + " (" + n + ")";
            } else if ("T".equals(call.header("Overwrite"))) {
                Store.EntryRec old = findChild(parent, name);
                checkWrite(call, old);
                store.delete(old);
            } else {
                throw new Call.Failure(409, Store.ERR_DUPLICATE);
            }
        }
        return new Object[] {parent, name};
    }

    private Store.EntryRec findChild(Store.EntryRec parent, String name) {
        for (Store.EntryRec child : store.children(parent)) {
            if (child.name.equalsIgnoreCase(name)) {
                return child;
            }
        }
        return null;
    }

    private void create(Call call) throws IOException {
        Object[] place = place(call, call.path);
        int type = "folder".equals(call.header("X-LF-CreateEntry")) ? Store.FOLDER : Store.DOCUMENT;
        Store.EntryRec entry = store.newEntry((Store.EntryRec) place[0], (String) place[1], type, call.session.account);
        if (call.header("X-LF-Volume") != null) {
            entry.volume = Call.decode(call.header("X-LF-Volume"));
        }
        takeLock(call, entry, false);
        call.exchange.getResponseHeaders().set("X-LF-ID", Integer.toString(entry.id));
        call.sendEmpty(201);
    }

    private void createShortcut(Call call) throws IOException {
        String target = call.header("X-LF-Target");
        Store.EntryRec linked = target == null ? null
            : store.entries.get(Integer.parseInt(target.substring(target.lastIndexOf('/') + 1)));
        if (linked == null) {
            throw new Call.Failure(404, Store.ERR_ENTRY_NOT_FOUND);
        }
        Object[] place = place(call, call.path);
        Store.EntryRec entry = store.newEntry((Store.EntryRec) place[0], (String) place[1], Store.SHORTCUT, call.session.account);
        entry.target = linked;
        call.exchange.getResponseHeaders().set("X-LF-ID", Integer.toString(entry.id));
        call.sendEmpty(201);
    }

    private void move(Call call, Store.EntryRec entry) throws IOException {
        checkWrite(call, entry);
        Object[] place = place(call, Call.decode(call.header("Destination")));
        for (Store.EntryRec up = (Store.EntryRec) place[0]; up != null; up = up.parent) {
            if (up == entry) {
                throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
            }
        }
        entry.parent = (Store.EntryRec) place[0];
        entry.name = (String) place[1];
        entry.locks.clear();
        store.changed(entry);
        call.sendEmpty(201);
    }

    private void copy(Call call, Store.EntryRec entry) throws IOException {
        Object[] place = place(call, Call.decode(call.header("Destination")));
        Store.EntryRec copy = copyTree(entry, (Store.EntryRec) place[0], (String) place[1], call.session.account);
        if ("T".equals(call.header("X-LF-LongOperation"))) {
            call.exchange.getResponseHeaders().set("X-LF-OperationID", store.newOperation(Store.OP_COPY).id.toString());
        } else {
            call.exchange.getResponseHeaders().set("X-LF-ID", Integer.toString(copy.id));
        }
        call.sendEmpty(201);
    }

    private Store.EntryRec copyTree(Store.EntryRec source, Store.EntryRec parent, String name, Store.Account account) {
        List<Store.EntryRec> children = store.children(source);
        Store.EntryRec copy = store.newEntry(parent, name, source.type, account);
        copy.volume = source.volume;
        copy.language = source.language;
        copy.comment = source.comment;
        copy.filterExpr = source.filterExpr;
        copy.inheritFilter = source.inheritFilter;
        copy.target = source.target;
        copy.edoc = source.edoc == null ? null : source.edoc.clone();
        copy.edocMime = source.edocMime;
        copy.edocExtension = source.edocExtension;
        for (Map.Entry<String, Store.AltRec> alternate : source.alternates.entrySet()) {
            Store.AltRec twin = new Store.AltRec();
            twin.data = alternate.getValue().data.clone();
            twin.mime = alternate.getValue().mime;
            copy.alternates.put(alternate.getKey(), twin);
        }
        for (Store.PageRec page : source.pages) {
            copy.pages.add(store.copy(page, true));
        }
        copy.template = source.template;
        for (Map.Entry<Store.FieldRec, List<String>> value : source.values.entrySet()) {
            copy.values.put(value.getKey(), new ArrayList<String>(value.getValue()));
        }
        for (Store.EntryRec child : children) {
            copyTree(child, copy, child.name, account);
        }
        return copy;
    }

    private boolean operation(Call call) throws IOException {
        Store.OpRec op = store.operations.get(Call.uuid(call.path.substring(call.path.lastIndexOf('/') + 1)));
        if (op == null) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        if (call.method.equals("DELETE")) {
            store.operations.remove(op.id);
            call.sendEmpty(204);
        } else if (call.method.equals("POST")) {
            call.sendEmpty(200);
        } else {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("GMT"));
            Element root = Call.root("LF:opinfo");
            Call.add(root, "LF:optype", op.type);
            // Operations run at once, so each is complete when it is asked for.
            Call.add(root, "LF:percent", 100);
            Call.add(root, "LF:errorcode", String.format("0x%08X", op.errorCode));
            Call.add(root, "LF:timebegan", iso.format(new Date(op.began)));
            Call.add(root, "LF:elapsed", (System.currentTimeMillis() - op.began) / 1000);
            Call.add(root, "LF:totalsteps", 1);
            Call.add(root, "LF:stepscompleted", 1);
            call.sendXml(200, root);
        }
        return true;
    }
}
