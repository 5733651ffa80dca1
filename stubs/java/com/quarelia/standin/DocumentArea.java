/*
 * Stand-in repository server (not the real product): electronic documents, alternate electronic
 * documents, versions, entry links, link types, tags and tag assignments.
 */
package com.quarelia.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

class DocumentArea implements Area {
    private static final int TAG_PRIVILEGE = 0x00400000;

    private final Store store;
    private final EntryArea entries;

    DocumentArea(Store store, EntryArea entries) {
        this.store = store;
        this.entries = entries;
    }

    public boolean handle(Call call) throws IOException {
        if (call.path.equals("/+LF/linktype")) {
            linkType(call);
        } else if (call.path.equals("/+LF/tag") || call.path.startsWith("/+LF/tag/")) {
            tag(call);
        } else if (call.path.equals("/+LF/vergroup")) {
            call.sendXml(201, group(groupId(call.query.get("id"))));
        } else if (call.path.startsWith("/+LF/entry/")) {
            Store.EntryRec entry = entries.entry(call);
            if (call.query.containsKey("altedoc")) {
                alternate(call, entry, call.query.get("altedoc"));
            } else if (call.query.containsKey("vgroupid")) {
                version(call, entry);
            } else if (call.query.containsKey("links") || call.query.containsKey("notes") || call.method.equals("XLINK")) {
                link(call, entry);
            } else if (call.query.containsKey("tagid")) {
                tagAssignment(call, entry, call.query.get("tagid"));
            } else if (call.method.equals("GET")) {
                send(call, entry.edoc);
            } else if (call.method.equals("PUT")) {
                EntryArea.checkWrite(call, entry);
                int status = entry.edoc == null ? 201 : 200;
                if ("T".equals(call.header("X-LF-DeleteElec"))) {
                    entry.edoc = null;
                    entry.edocMime = "";
                    entry.edocExtension = "";
                    status = 200;
                } else {
                    entry.edoc = call.body();
                    entry.edocMime = mime(call);
                }
                store.changed(entry);
                call.sendEmpty(status);
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private static String mime(Call call) {
        String type = call.header("Content-Type");
        return type == null ? "application/octet-stream" : type;
    }

    /** Sends stored bytes, or the range of them that the Range header asks for. */
    static void send(Call call, byte[] data) throws IOException {
        if (data == null) {
            call.sendEmpty(204);
            return;
        }
        String range = call.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            int first = Integer.parseInt(bounds[0].trim());
            int last = bounds[1].trim().isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1].trim()), data.length - 1);
            if (first > last) {
                throw new Call.Failure(416, Store.ERR_BAD_REQUEST);
            }
            call.exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
            call.sendBytes(206, java.util.Arrays.copyOfRange(data, first, last + 1));
        } else {
            call.sendBytes(200, data);
        }
    }

    private void alternate(Call call, Store.EntryRec entry, String name) throws IOException {
        Store.AltRec alt = entry.alternates.get(name);
        if (call.method.equals("PROPFIND") && name.isEmpty()) {
            Element root = Call.root("LF:altedoclist");
            for (String altName : entry.alternates.keySet()) {
                describe(Call.add(root, "LF:altedoc", null), altName, entry.alternates.get(altName));
            }
            call.sendXml(200, root);
            return;
        }
        if (call.method.equals("POST")) {
            EntryArea.checkWrite(call, entry);
            if (alt != null) {
                throw new Call.Failure(409, Store.ERR_DUPLICATE);
            }
            entry.alternates.put(name, new Store.AltRec());
            call.sendEmpty(201);
            return;
        }
        if (alt == null) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        if (call.method.equals("PROPFIND")) {
            Element root = Call.root("LF:altedoc");
            describe(root, name, alt);
            call.sendXml(200, root);
        } else if (call.method.equals("GET")) {
            send(call, alt.data);
        } else if (call.method.equals("PUT")) {
            EntryArea.checkWrite(call, entry);
            if ("T".equals(call.header("X-LF-DeleteAltElec"))) {
                entry.alternates.remove(name);
            } else {
                alt.data = call.body();
                alt.mime = mime(call);
            }
            call.sendEmpty(200);
        } else {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
    }

    private static void describe(Element element, String name, Store.AltRec alt) {
        element.addAttribute("altedocname", name);
        element.addAttribute("altedocmime", alt.mime);
        element.addAttribute("altedocsize", Integer.toString(alt.data.length));
    }

    private int groupId(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
    }

    /** The entries of a version group in version order. */
    private List<Store.EntryRec> versions(int group) {
        List<Store.EntryRec> versions = new ArrayList<Store.EntryRec>();
        for (Store.EntryRec entry : store.entries.values()) {
            if (group != 0 && entry.versionGroup == group) {
                versions.add(entry);
            }
        }
        versions.sort((a, b) -> Integer.compare(a.version, b.version));
        return versions;
    }

    /** Whether an entry is not an older version: outside any group, or the highest version of its group. */
    static boolean isLatest(Store store, Store.EntryRec entry) {
        for (Store.EntryRec other : store.entries.values()) {
            if (entry.versionGroup != 0 && other.versionGroup == entry.versionGroup && other.version > entry.version) {
                return false;
            }
        }
        return true;
    }

    private Element group(int group) {
        List<Store.EntryRec> versions = versions(group);
        if (versions.isEmpty()) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        Element root = Call.root("LF:versiongroup");
        root.addAttribute("id", Integer.toString(group));
        Call.add(root, "LF:entrynum", versions.size());
        Call.add(root, "LF:minver", versions.get(0).version);
        Call.add(root, "LF:maxver", versions.get(versions.size() - 1).version);
        Element list = Call.add(root, "LF:vergroupentries", null);
        for (Store.EntryRec entry : versions) {
            Call.add(list, "LF:entry", null).addAttribute("tocid", Integer.toString(entry.id));
        }
        return root;
    }

    private void version(Call call, Store.EntryRec entry) throws IOException {
        int group = groupId(call.query.get("vgroupid"));
        if (call.method.equals("GET")) {
            List<Store.EntryRec> versions = versions(entry.versionGroup);
            Element root = Call.root("LF:docversion");
            Call.add(root, "LF:vgroupid", entry.versionGroup);
            Call.add(root, "LF:docversionnumber", entry.version);
            Call.add(root, "LF:islatestversion", !versions.isEmpty() && versions.get(versions.size() - 1) == entry ? 1 : 0);
            Call.add(root, "LF:notes", entry.versionNotes);
            call.sendXml(201, root);
        } else if (call.method.equals("DELETE")) {
            if (entry.versionGroup != group || group == 0) {
                throw new Call.Failure(404, Store.ERR_NOT_FOUND);
            }
            entry.versionGroup = 0;
            entry.version = 0;
            call.sendEmpty(200);
        } else if (call.method.equals("PUT")) {
            Element sent = call.xml();
            int number = Integer.parseInt(sent.elementTextTrim("docversionnumber"));
            if (group != 0 && versions(group).isEmpty()) {
                throw new Call.Failure(404, Store.ERR_NOT_FOUND);
            }
            for (Store.EntryRec other : versions(group)) {
                if (other != entry && other.version == number) {
                    other.versionGroup = 0;
                }
            }
            entry.versionGroup = group == 0 ? ++store.lastId : group;
            entry.version = number;
            entry.versionNotes = sent.elementText("notes") == null ? "" : sent.elementText("notes");
            if (group == 0) {
                call.sendXml(201, group(entry.versionGroup));
            } else {
                call.sendEmpty(200);
            }
        } else {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
    }

    private void link(Call call, Store.EntryRec entry) throws IOException {
        if (call.method.equals("GET")) {
            Element root = Call.root("LF:col");
            for (Store.LinkRec link : store.links) {
                if (link.source == entry || link.target == entry) {
                    Element element = Call.add(root, "LF:entrylink", null);
                    Call.add(element, "LF:id", link.source.id);
                    Call.add(element, "LF:linktypeid", link.type);
                    Call.add(element, "LF:linkto", link.target.id);
                    Call.add(element, "LF:comment", link.comment);
                }
            }
            call.sendXml(200, root);
            return;
        }
        Element sent = call.xml();
        for (Object o : sent.elements()) {
            Element operation = (Element) o;
            Store.EntryRec target = store.entries.get(Integer.parseInt(operation.elementTextTrim("linkto")));
            int type = Integer.parseInt(operation.elementTextTrim("linktypeid"));
            Store.LinkRec link = null;
            for (Store.LinkRec existing : store.links) {
                if (existing.source == entry && existing.target == target && existing.type == type) {
                    link = existing;
                }
            }
            if (operation.getName().equals("remove") || call.method.equals("PUT")) {
                if (link == null) {
                    throw new Call.Failure(404, Store.ERR_NOT_FOUND);
                }
                if (operation.getName().equals("remove")) {
                    store.links.remove(link);
                } else {
                    link.comment = operation.elementText("comment");
                }
            } else {
                if (target == null || !store.linkTypes.containsKey(type)) {
                    throw new Call.Failure(404, Store.ERR_NOT_FOUND);
                }
                if (link != null) {
                    throw new Call.Failure(409, Store.ERR_DUPLICATE);
                }
                link = new Store.LinkRec();
                link.source = entry;
                link.target = target;
                link.type = type;
                link.comment = operation.attributeValue("comment") == null ? "" : operation.attributeValue("comment");
                store.links.add(link);
            }
        }
        call.sendEmpty(200);
    }

    private void linkType(Call call) throws IOException {
        String id = call.query.get("id");
        Store.LinkTypeRec type = id == null ? null : store.linkTypes.get(groupId(id));
        if (id != null && type == null) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        if (call.method.equals("GET") && type == null) {
            Element root = Call.root("LF:col");
            for (Store.LinkTypeRec each : store.linkTypes.values()) {
                describe(Call.add(root, "LF:linktype", null), each);
            }
            call.sendXml(200, root);
        } else if (call.method.equals("GET")) {
            call.sendXml(200, describe(Call.root("LF:linktype"), type));
        } else if (call.method.equals("DELETE")) {
            int removed = type.id;
            store.linkTypes.remove(removed);
            store.links.removeIf(link -> link.type == removed);
            call.sendEmpty(200);
        } else if (call.method.equals("PUT")) {
            Element sent = call.xml();
            boolean created = type == null;
            if (created) {
                type = new Store.LinkTypeRec();
                type.id = ++store.lastId;
                store.linkTypes.put(type.id, type);
            }
            type.sourceLabel = sent.elementText("sourcelabel");
            type.targetLabel = sent.elementText("targetlabel");
            type.description = sent.elementText("descrip");
            if (created) {
                call.sendXml(201, describe(Call.root("LF:linktype"), type));
            } else {
                call.sendEmpty(200);
            }
        } else {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
    }

    private static Element describe(Element element, Store.LinkTypeRec type) {
        Call.add(element, "LF:id", type.id);
        Call.add(element, "LF:sourcelabel", type.sourceLabel);
        Call.add(element, "LF:targetlabel", type.targetLabel);
        Call.add(element, "LF:descrip", type.description);
        return element;
    }

    private Store.TagRec tagByName(String name) {
        for (Store.TagRec tag : store.tags.values()) {
            if (tag.name.equalsIgnoreCase(name)) {
                return tag;
            }
        }
        return null;
    }

    private void tag(Call call) throws IOException {
        String id = call.query.get("id");
        String name = call.path.startsWith("/+LF/tag/") ? call.path.substring("/+LF/tag/".length()) : null;
        if (call.method.equals("GET") && name == null && (id == null || id.equals("auth"))) {
            Element root = Call.root("LF:col");
            for (Store.TagRec tag : store.tags.values()) {
                if (id == null || !tag.secure || (call.session.account.priv & TAG_PRIVILEGE) != 0) {
                    describe(Call.add(root, "LF:tag", null), tag);
                }
            }
            call.sendXml(200, root);
            return;
        }
        Store.TagRec tag = name != null ? tagByName(name) : store.tags.get(groupId(id));
        if (call.method.equals("PUT")) {
            Element sent = call.xml();
            Store.TagRec same = tagByName(sent.attributeValue("name"));
            if (tag == null && name == null) {
                throw new Call.Failure(404, Store.ERR_NOT_FOUND);
            }
            if (same != null && (same != tag || !"T".equals(call.header("Overwrite")))) {
                throw new Call.Failure(409, Store.ERR_DUPLICATE);
            }
            boolean created = tag == null;
            if (created) {
                tag = new Store.TagRec();
                tag.id = ++store.lastId;
                store.tags.put(tag.id, tag);
            }
            tag.name = sent.attributeValue("name");
            tag.secure = "1".equals(sent.attributeValue("secure"));
            tag.description = sent.elementText("descrip") == null ? "" : sent.elementText("descrip");
            call.exchange.getResponseHeaders().set("X-LF-ID", Integer.toString(tag.id));
            call.sendEmpty(created ? 201 : 200);
            return;
        }
        if (tag == null) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        if (call.method.equals("GET")) {
            call.sendXml(200, describe(Call.root("LF:tag"), tag));
        } else if (call.method.equals("DELETE")) {
            store.tags.remove(tag.id);
            for (Store.EntryRec entry : store.entries.values()) {
                entry.tags.remove(tag.id);
            }
            call.sendEmpty(200);
        } else {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
    }

    private static Element describe(Element element, Store.TagRec tag) {
        element.addAttribute("name", tag.name);
        element.addAttribute("id", Integer.toString(tag.id));
        element.addAttribute("secure", tag.secure ? "1" : "0");
        Call.add(element, "LF:descrip", tag.description);
        return element;
    }

    private void tagAssignment(Call call, Store.EntryRec entry, String tagId) throws IOException {
        if (call.method.equals("GET") && tagId.equals("all")) {
            Element root = Call.root("LF:tags");
            for (Integer id : entry.tags.keySet()) {
                Element app = Call.add(root, "LF:tagapp", null);
                describe(Call.add(app, "LF:tag", null), store.tags.get(id));
                Call.add(app, "LF:comment", entry.tags.get(id));
            }
            call.sendXml(200, root);
            return;
        }
        int id = groupId(tagId);
        if (!store.tags.containsKey(id)) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        EntryArea.checkWrite(call, entry);
        if (call.method.equals("PUT")) {
            String comment = call.xml().elementText("comment");
            entry.tags.put(id, comment == null ? "" : comment);
        } else if (call.method.equals("DELETE")) {
            if (entry.tags.remove(id) == null) {
                throw new Call.Failure(404, Store.ERR_NOT_FOUND);
            }
        } else {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
        call.sendEmpty(200);
    }
}
