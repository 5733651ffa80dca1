/*
 * Stand-in repository server (not the real product): the in-memory state every area works on.
 */
package com.quarelia.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the stand-in knows, kept in memory and seeded at start with what no client call
 * can create: the repository name and the accounts.
 */
class Store {
    /** Error codes the stand-in sends; each has an ERR message in the client's bundle. */
    static final int ERR_DUPLICATE = 9002;
    static final int ERR_NOT_FOUND = 9006;
    static final int ERR_ACCESS_DENIED = 9013;
    static final int ERR_LOCKED = 9014;
    static final int ERR_BAD_REQUEST = 9020;
    static final int ERR_ENTRY_NOT_FOUND = 9001;
    static final int ERR_CHANGED = 9012;
    static final int ERR_FIELD_NOT_FOUND = 9015;
    static final int ERR_TEMPLATE_NOT_FOUND = 9016;
    static final int ERR_NOT_LOCKED = 9240;
    static final int ERR_BAD_QUERY = 9030;
    static final int ERR_BAD_LFQL = 9031;

    /** Entry types. */
    static final int DOCUMENT = -2, SHORTCUT = -1, FOLDER = 0, RECORD_SERIES = 1;
    /** Long operation types. */
    static final int OP_SEARCH = 2, OP_QUERY = 3, OP_COPY = 9, OP_DELETE = 10;

    final String repository;
    /** The features reported at login in X-LF-Supports, comma separated. */
    String features = "x-rownum";
    /** Accounts by lower-case name. */
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** Live sessions by token. */
    final Map<String, SessionRec> sessions = new LinkedHashMap<String, SessionRec>();
    /** Entries by id. */
    final Map<Integer, EntryRec> entries = new LinkedHashMap<Integer, EntryRec>();
    /** Long operations by id, kept until closed. */
    final Map<UUID, OpRec> operations = new LinkedHashMap<UUID, OpRec>();
    final List<LinkRec> links = new ArrayList<LinkRec>();
    /** Listing definitions (the listed URL path and the browse request) by continuation id. */
    final Map<UUID, Object[]> continuations = new LinkedHashMap<UUID, Object[]>();
    final Map<Integer, LinkTypeRec> linkTypes = new LinkedHashMap<Integer, LinkTypeRec>();
    final Map<Integer, TagRec> tags = new LinkedHashMap<Integer, TagRec>();
    final Map<Integer, FieldRec> fields = new LinkedHashMap<Integer, FieldRec>();
    final Map<Integer, TemplateRec> templates = new LinkedHashMap<Integer, TemplateRec>();
    /** The last id given to a version group, link type, tag, field, template, page or annotation. */
    int lastId;
    private int nextSessionId = 1;
    private int nextEntryId = 1;
    private long nextEtag = 1;

    /** Custom audit reasons by id, and the events reported: reason id, account SID, time, data. */
    final Map<Integer, String> auditReasons = new LinkedHashMap<Integer, String>();
    final List<Object[]> auditEvents = new ArrayList<Object[]>();
    final Map<String, PropertyRec> properties = new LinkedHashMap<String, PropertyRec>();
    final Map<Integer, VolumeRec> volumes = new LinkedHashMap<Integer, VolumeRec>();
    final Map<Integer, StampRec> stamps = new LinkedHashMap<Integer, StampRec>();
    /** The form-logic rule (template id, id of the field it gives values for) and the rows it draws
     *  them from, one value per field of the template. */
    int[] formLogicRule;
    final List<String[]> formLogicRows = new ArrayList<String[]>();

    Store(String repository) {
        this.repository = repository;
        Account admin = addAccount("admin", "admin", "S-1-9-12246189-1-1-1-1-1001", 0x3FFFFFFF, 0x7FFFFFFF, 0x3);
        admin.entryRights = EntryArea.ALL_RIGHTS;
        admin.fieldRights = FieldArea.ALL_RIGHTS;
        admin.volumeRights = RepositoryArea.ALL_VOLUME_RIGHTS;
        admin.watermarks.add("CONFIDENTIAL");
        Account user = addAccount("user", "user", "S-1-9-12246189-1-1-1-1-1002", 0x00000018, 0x0000000F, 0x0);
        user.entryRights = EntryArea.READ_RIGHTS;
        user.fieldRights = FieldArea.READ_RIGHTS;
        user.volumeRights = RepositoryArea.READ_VOLUME_RIGHTS;
        user.watermarks.add("DRAFT");
        user.watermarks.add("INTERNAL");
        Account group = addAccount("Staff", null, "S-1-9-12246189-1-1-1-1-1003", 0x00000010, 0, 0);
        group.group = true;
        Account ldap = addAccount("ldapuser@corp", null, "S-1-9-12246187-1-1-1-1-2001", 0x00000010, 0x00000001, 0x6);
        ldap.kind = "ldapacct";
        ldap.distinguishedName = "cn=ldapuser,dc=corp";
        Account windows = addAccount("CORP\\winuser", null, "S-1-5-21-7-8-9-1001", 0x00000010, 0x00000003, 0x4);
        windows.kind = "winacct";
        windows.readonly = true;
        TagRec secret = new TagRec();
        secret.id = ++lastId;
        secret.name = "Secret";
        secret.secure = true;
        tags.put(secret.id, secret);
        admin.tags.add(secret);
        auditReasons.put(1, "Printed");
        auditReasons.put(2, "Exported");
        addVolume("DEFAULT", 0, null);
        addVolume("ARCHIVE", 0x81, null);
        addVolume("VAULT", 0x400, "open sesame");
        newEntry(null, "", FOLDER, admin);
        // A template with a form-logic rule: the cities allowed depend on the country.
        TemplateRec address = new TemplateRec();
        address.id = ++lastId;
        address.name = "Address";
        for (String name : new String[] {"Country", "City"}) {
            FieldRec field = new FieldRec();
            field.id = ++lastId;
            field.name = name;
            fields.put(field.id, field);
            address.fields.add(field);
        }
        templates.put(address.id, address);
        formLogicRule = new int[] {address.id, address.fields.get(1).id};
        formLogicRows.add(new String[] {"France", "Paris"});
        formLogicRows.add(new String[] {"France", "Lyon"});
        formLogicRows.add(new String[] {"Italy", "Rome"});
    }

    private void addVolume(String name, int flags, String password) {
        VolumeRec volume = new VolumeRec();
        volume.id = volumes.size() + 1;
        volume.name = name;
        volume.flags = flags;
        volume.password = password;
        volume.locked = password != null;
        volumes.put(volume.id, volume);
    }

    private Account addAccount(String name, String password, String sid, int priv, int uif, int auditmask) {
        Account account = new Account();
        account.id = accounts.size() + 1;
        account.name = name;
        account.password = password;
        account.sid = sid;
        account.priv = priv;
        account.uif = uif;
        account.auditmask = auditmask;
        accounts.put(name.toLowerCase(), account);
        return account;
    }

    /** Ends a session and the locks it holds. */
    void closeSession(SessionRec session) {
        sessions.remove(session.token);
        session.account.lastLogout = System.currentTimeMillis();
        for (EntryRec entry : entries.values()) {
            entry.locks.removeIf(lock -> lock.owner == session);
        }
    }

    EntryRec newEntry(EntryRec parent, String name, int type, Account creator) {
        EntryRec entry = new EntryRec();
        entry.id = nextEntryId++;
        entry.parent = parent;
        entry.name = name;
        entry.type = type;
        entry.uuid = UUID.randomUUID();
        entry.created = System.currentTimeMillis();
        entry.creator = creator;
        entries.put(entry.id, entry);
        changed(entry);
        return entry;
    }

    /** A copy of a page with its parts, and with its annotations when asked. */
    PageRec copy(PageRec page, boolean withAnnotations) {
        PageRec copy = new PageRec();
        copy.id = ++lastId;
        copy.flags = page.flags;
        for (int i = 0; i < page.parts.length; i++) {
            copy.parts[i] = page.parts[i].clone();
        }
        for (AnnRec annotation : withAnnotations ? page.annotations : new ArrayList<AnnRec>()) {
            AnnRec twin = new AnnRec();
            twin.id = ++lastId;
            twin.type = annotation.type;
            twin.created = annotation.created;
            twin.modified = annotation.modified;
            twin.sid = annotation.sid;
            twin.sent = annotation.sent.createCopy();
            twin.history.addAll(annotation.history);
            copy.annotations.add(twin);
        }
        return copy;
    }

    /** Notes a change of an entry: a new ETag and modification time. */
    void changed(EntryRec entry) {
        entry.etag = nextEtag++;
        entry.modified = System.currentTimeMillis();
    }

    List<EntryRec> children(EntryRec folder) {
        List<EntryRec> children = new ArrayList<EntryRec>();
        for (EntryRec entry : entries.values()) {
            if (entry.parent == folder) {
                children.add(entry);
            }
        }
        return children;
    }

    /** Deletes an entry and everything it holds. */
    void delete(EntryRec entry) {
        for (EntryRec child : children(entry)) {
            delete(child);
        }
        entries.remove(entry.id);
        links.removeIf(link -> link.source == entry || link.target == entry);
    }

    /** The entry at a path of names from the root ("/" is the root), or null. */
    EntryRec byPath(String path) {
        EntryRec entry = entries.get(1);
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            EntryRec next = null;
            for (EntryRec child : children(entry)) {
                if (child.name.equalsIgnoreCase(name)) {
                    next = child;
                }
            }
            if (next == null) {
                return null;
            }
            entry = next;
        }
        return entry;
    }

    OpRec newOperation(int type) {
        OpRec op = new OpRec();
        op.id = UUID.randomUUID();
        op.type = type;
        op.began = System.currentTimeMillis();
        operations.put(op.id, op);
        return op;
    }

    SessionRec openSession(Account account) {
        SessionRec session = new SessionRec();
        session.id = nextSessionId++;
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.account = account;
        session.loginTime = System.currentTimeMillis();
        session.lastActivity = session.loginTime;
        sessions.put(session.token, session);
        return session;
    }

    static class Account {
        int id;
        String name;
        String password;
        String sid;
        int priv;
        int uif;
        int auditmask;
        boolean readonly;
        long lastLogon;
        long lastLogout;
        /** The names of the entry rights the account has on every entry. */
        String[] entryRights;
        /** The names of the rights the account has on every field and template. */
        String[] fieldRights;
        String[] volumeRights = new String[0];
        /** trustee (a repository account), ldapacct or winacct. */
        String kind = "trustee";
        boolean group;
        String distinguishedName;
        final List<TagRec> tags = new ArrayList<TagRec>();
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        final List<String> watermarks = new ArrayList<String>();
    }

    static class PropertyRec {
        byte[] value;
        String password = "";
        int passwordType;
    }

    static class VolumeRec {
        int id;
        String name;
        int flags;
        String password;
        boolean locked;
    }

    static class StampRec {
        int id;
        String name;
        boolean isPublic;
        String ownerSid;
        byte[] data;
    }

    static class EntryRec {
        int id;
        EntryRec parent;
        String name;
        int type;
        UUID uuid;
        long created;
        long modified;
        Account creator;
        String volume = "DEFAULT";
        boolean indexed;
        String language = "";
        String comment = "";
        String filterExpr = "";
        boolean inheritFilter = true;
        /** The target of a shortcut. */
        EntryRec target;
        long etag;
        /** The locks held: one exclusive, or any number of shared ones. */
        final List<LockRec> locks = new ArrayList<LockRec>();
        /** The electronic document: its bytes (null for none), MIME type and extension. */
        byte[] edoc;
        String edocMime = "";
        String edocExtension = "";
        /** Alternate electronic documents by name. */
        final Map<String, AltRec> alternates = new LinkedHashMap<String, AltRec>();
        /** The version group (0 for none), the version number and its notes. */
        int versionGroup;
        int version;
        String versionNotes = "";
        TemplateRec template;
        /** Field values as their wire texts, one for a single value. */
        final Map<FieldRec, List<String>> values = new LinkedHashMap<FieldRec, List<String>>();
        /** The pages of a document; page number n is at index n - 1. */
        final List<PageRec> pages = new ArrayList<PageRec>();
        /** Assigned tags: tag id to comment. */
        final Map<Integer, String> tags = new LinkedHashMap<Integer, String>();

        /** The path of the folder that holds the entry; "/" at the top. */
        String parentPath() {
            return parent == null || parent.parent == null ? "/" : parent.path();
        }

        String path() {
            return parent == null ? "/" : parentPath() + (parentPath().endsWith("/") ? "" : "/") + name;
        }

        boolean isFolder() {
            return type == FOLDER || type == RECORD_SERIES;
        }
    }

    static class FieldRec {
        int id;
        String name;
        char type = 'S';
        int flags;
        int maxLength = 40;
        String description;
        String condition;
        String conditionError;
        int format;
        String pattern;
        String currency;
        /** The default value as its wire text, or null. */
        String defaultValue;
        final List<String> items = new ArrayList<String>();
    }

    static class TemplateRec {
        int id;
        String name;
        String description;
        final List<FieldRec> fields = new ArrayList<FieldRec>();
    }

    static class PageRec {
        long id;
        int flags;
        /** The parts by PART_NAMES index: image, text, word locations, thumbnail; empty for none. */
        final byte[][] parts = {new byte[0], new byte[0], new byte[0], new byte[0]};
        final List<AnnRec> annotations = new ArrayList<AnnRec>();
    }

    static final String[] PART_NAMES = {"img", "txt", "loc", "lft"};

    static class AnnRec {
        int id;
        int type;
        long created;
        long modified;
        String sid;
        /** The annotation as the client last sent it, without its id. */
        org.dom4j.Element sent;
        /** The texts a note had, each with who saved it and when. */
        final List<String[]> history = new ArrayList<String[]>();
    }

    static class AltRec {
        byte[] data = new byte[0];
        String mime = "";
    }

    static class LinkRec {
        EntryRec source;
        EntryRec target;
        int type;
        String comment = "";
    }

    static class LinkTypeRec {
        int id;
        String sourceLabel = "";
        String targetLabel = "";
        String description = "";
    }

    static class TagRec {
        int id;
        String name;
        String description = "";
        boolean secure;
    }

    static class LockRec {
        UUID token;
        SessionRec owner;
        boolean shared;
    }

    static class OpRec {
        UUID id;
        int type;
        long began;
        int errorCode;
        /** An LFQL query's statement, columns, rows and read cursor. */
        LfqlArea.Query query;
        /** A search's result entries, in order, and the hits in each document's page text. */
        final List<EntryRec> results = new ArrayList<EntryRec>();
        final Map<EntryRec, List<HitRec>> hits = new LinkedHashMap<EntryRec, List<HitRec>>();
    }

    static class HitRec {
        int page;
        /** The offset of the hit in the page text, and its length. */
        int offset;
        int length;
        /** The text line that holds the hit, and the hit's offset in it. */
        String line;
        int lineOffset;
    }

    static class SessionRec {
        int id;
        String token;
        Account account;
        long loginTime;
        long lastActivity;
        String userAgent;
        String host;
        /** The session's locale settings, by the attribute names of LF:localeinfo. */
        final Map<String, String> locale = new LinkedHashMap<String, String>();
    }
}
