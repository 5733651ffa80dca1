/*
 * Stand-in repository server (not the real product): accounts and trustees, watermarks,
 * application properties, custom audit, volumes and stamps.
 */
package com.quarelia.standin;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Map;

import org.dom4j.Element;

class RepositoryArea implements Area {
    static final String[] ALL_VOLUME_RIGHTS = {"D:read", "D:write-content", "D:read-acl", "D:write-acl", "LF:append",
        "LF:create-document", "LF:delete", "LF:write-owner"};
    static final String[] READ_VOLUME_RIGHTS = {"D:read", "D:read-acl"};
    private static final int READ_ONLY = 0x1, LOGICAL = 0x80, ENCRYPTED = 0x400;

    private final Store store;

    RepositoryArea(Store store) {
        this.store = store;
    }

    public boolean handle(Call call) throws IOException {
        String path = call.path;
        if (path.startsWith("/+LF/trustee") || path.startsWith("/+LF/ldapacct") || path.startsWith("/+LF/winacct")) {
            account(call);
        } else if (path.equals("/+LF/watermark")) {
            Element root = Call.root("LF:col");
            for (String text : account(call, call.query.get("sid")).watermarks) {
                Call.add(root, "LF:watermark", null).addAttribute("text", text);
            }
            call.sendXml(200, root);
        } else if (path.startsWith("/+LF/repprop/")) {
            property(call, path.substring("/+LF/repprop/".length()));
        } else if (path.equals("/+LF/customaudit")) {
            audit(call);
        } else if (path.equals("/+LF/vol") || path.startsWith("/+LF/vol/")) {
            volume(call);
        } else if (path.equals("/+LF/stamp") || path.startsWith("/+LF/stamp/")) {
            stamp(call);
        } else {
            return false;
        }
        return true;
    }

    private Store.Account account(Call call, String nameOrSid) {
        for (Store.Account account : store.accounts.values()) {
            if (account.sid.equalsIgnoreCase(nameOrSid) || account.name.equalsIgnoreCase(nameOrSid)
                || nameOrSid.equalsIgnoreCase(account.distinguishedName)) {
                return account;
            }
        }
        throw new Call.Failure(404, Store.ERR_NOT_FOUND);
    }

    private void account(Call call) throws IOException {
        String[] parts = call.path.split("/", 4);
        String kind = parts[2];
        Store.Account account = account(call, parts.length > 3 ? parts[3] : call.query.get("sid"));
        if (!account.kind.equals(kind)) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        if (call.method.equals("GET")) {
            Element root = Call.root("LF:" + kind);
            root.addAttribute("name", account.name);
            if (kind.equals("ldapacct")) {
                root.addAttribute("distinguishedname", account.distinguishedName);
                root.addAttribute("sid", account.sid);
                root.addAttribute("isuser", account.group ? "0" : "1");
            }
            Call.add(root, "LF:id", account.id);
            Call.add(root, "LF:sid", account.sid);
            Call.add(root, "LF:tt", account.group ? "group" : "user");
            Call.add(root, "LF:priv", Integer.toUnsignedString(account.priv));
            Call.add(root, "LF:uif", Integer.toUnsignedString(account.uif));
            Call.add(root, "LF:auditmask", Integer.toUnsignedString(account.auditmask));
            Call.add(root, "LF:auditmaskassigned", account.auditmask != 0 ? "T" : "F");
            Call.add(root, "LF:readonlyaccess", account.readonly ? "T" : "F");
            Element tags = Call.add(root, "LF:tags", null);
            for (Store.TagRec tag : account.tags) {
                Element element = Call.add(tags, "LF:tag", null);
                element.addAttribute("id", Integer.toString(tag.id));
                element.addAttribute("name", tag.name);
            }
            call.sendXml(200, root);
        } else if (call.method.equals("PROPFIND")) {
            Element root = Call.root("D:multistatus");
            Element props = Call.add(EntryArea.multistatus(root, call.path), "LF:lfprops", null);
            for (Map.Entry<String, String> attribute : account.attributes.entrySet()) {
                Element prop = Call.add(props, "LF:prop", null);
                prop.addAttribute("name", attribute.getKey());
                Call.add(prop, "LF:propval", escape(attribute.getValue()));
            }
            call.sendXml(207, root);
        } else if (call.method.equals("PROPPATCH")) {
            Element update = call.xml();
            Element root = Call.root("D:multistatus");
            for (Object o : update.elements()) {
                Element change = (Element) o;
                for (Object p : change.elements()) {
                    for (Object a : ((Element) p).elements()) {
                        Element attribute = (Element) a;
                        String name = FieldArea.fromWebDavName(attribute.getName());
                        if (change.getName().equals("set")) {
                            account.attributes.put(name, FieldArea.unescape(attribute.getText()));
                        } else {
                            account.attributes.remove(name);
                        }
                        EntryArea.multistatus(root, call.path).add(attribute.createCopy());
                    }
                }
            }
            call.sendXml(207, root);
        } else {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
    }

    /** The client's backslash escape: control characters but tab, and the backslash, become \\hh. */
    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            out.append(c == '\\' || c < 0x20 && c != '\t' ? String.format("\\%02x", (int) c) : String.valueOf(c));
        }
        return out.toString();
    }

    private void property(Call call, String key) throws IOException {
        Store.PropertyRec property = store.properties.get(key);
        String header = call.header("X-LF-Password");
        String password = header == null ? "" : new String(Base64.getDecoder().decode(header.trim()), Charset.defaultCharset());
        boolean reading = call.method.equals("GET");
        // A write password guards changes; a read-write password guards reading too.
        boolean guarded = property != null && (reading ? property.passwordType == 2 : property.passwordType >= 1);
        if (guarded && !property.password.equals(password)) {
            throw new Call.Failure(403, Store.ERR_ACCESS_DENIED);
        }
        switch (call.method) {
            case "GET":
                if (property == null) {
                    throw new Call.Failure(404, Store.ERR_NOT_FOUND);
                }
                call.exchange.getResponseHeaders().set("X-LF-Length", Integer.toString(property.value.length));
                call.sendBytes(200, property.value);
                break;
            case "PUT":
                if (property != null && !"T".equals(call.header("Overwrite"))) {
                    throw new Call.Failure(409, Store.ERR_DUPLICATE);
                }
                if (property == null) {
                    property = new Store.PropertyRec();
                    property.password = password;
                    store.properties.put(key, property);
                }
                property.passwordType = Integer.parseInt(call.header("X-LF-PasswordType"));
                property.value = call.body();
                call.sendEmpty(200);
                break;
            case "POST":
                if (property == null) {
                    throw new Call.Failure(404, Store.ERR_NOT_FOUND);
                }
                Element change = call.xml();
                property.password = new String(Base64.getDecoder().decode(change.attributeValue("passwd")), Charset.defaultCharset());
                property.passwordType = Integer.parseInt(change.attributeValue("passwdtype"));
                call.sendEmpty(200);
                break;
            case "DELETE":
                if (store.properties.remove(key) == null) {
                    throw new Call.Failure(404, Store.ERR_NOT_FOUND);
                }
                call.sendEmpty(200);
                break;
            default:
                throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
    }

    private void audit(Call call) throws IOException {
        String id = call.query.get("id");
        if (call.method.equals("POST")) {
            Element event = call.xml();
            String data = event == null ? null : event.elementTextTrim("customdata");
            if (!store.auditReasons.containsKey(Integer.parseInt(id)) || data == null || data.isEmpty()) {
                throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
            }
            store.auditEvents.add(new Object[] {Integer.parseInt(id), call.session.account.sid,
                System.currentTimeMillis(), Base64.getDecoder().decode(data)});
            call.sendEmpty(200);
        } else if (id == null) {
            Element root = Call.root("LF:col");
            for (Integer reason : store.auditReasons.keySet()) {
                describe(Call.add(root, "LF:customauditreason", null), reason);
            }
            call.sendXml(200, root);
        } else {
            int reason = Integer.parseInt(id);
            if (!store.auditReasons.containsKey(reason)) {
                throw new Call.Failure(404, Store.ERR_NOT_FOUND);
            }
            call.sendXml(200, describe(Call.root("LF:customauditreason"), reason));
        }
    }

    private Element describe(Element element, int reason) {
        element.addAttribute("id", Integer.toString(reason));
        Call.add(element, "LF:id", reason);
        Call.add(element, "LF:name", store.auditReasons.get(reason));
        return element;
    }

    private void volume(Call call) throws IOException {
        String id = call.query.get("id");
        String name = call.path.length() > "/+LF/vol/".length() ? call.path.substring("/+LF/vol/".length()) : null;
        if (call.method.equals("PROPFIND")) {
            if (!"default".equals(id)) {
                volume(id, name);
            }
            Element root = Call.root("D:multistatus");
            Element set = Call.add(EntryArea.multistatus(root, call.path), "D:current-user-privilege-set", null);
            for (String right : call.session.account.volumeRights) {
                Call.add(Call.add(set, "D:privilege", null), right, null);
            }
            call.sendXml(207, root);
        } else if (call.method.equals("GET") && id == null && name == null) {
            Element root = Call.root("LF:col");
            String readOnly = call.query.get("ro");
            String type = call.query.get("vt");
            for (Store.VolumeRec volume : store.volumes.values()) {
                boolean logical = (volume.flags & LOGICAL) != 0;
                if ((readOnly == null || readOnly.equals("1") == ((volume.flags & READ_ONLY) != 0))
                    && (type == null || type.equals("log") == logical && !type.equals("scr"))) {
                    describe(Call.add(root, "LF:volume", null), volume);
                }
            }
            call.sendXml(200, root);
        } else if (call.method.equals("GET")) {
            call.sendXml(200, describe(Call.root("LF:volume"), volume(id, name)));
        } else if (call.method.equals("POST")) {
            Store.VolumeRec volume = volume(id, name);
            Element action = call.xml();
            if ((volume.flags & ENCRYPTED) == 0 || !"Unlock".equals(action.attributeValue("action"))) {
                throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
            }
            if (!volume.password.equals(action.attributeValue("passwd"))) {
                throw new Call.Failure(403, Store.ERR_ACCESS_DENIED);
            }
            volume.locked = false;
            call.sendXml(200, describe(Call.root("LF:volume"), volume));
        } else {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
    }

    private Store.VolumeRec volume(String id, String name) {
        for (Store.VolumeRec volume : store.volumes.values()) {
            if (Integer.toString(volume.id).equals(id) || volume.name.equalsIgnoreCase(name)) {
                return volume;
            }
        }
        throw new Call.Failure(404, 9021);
    }

    private Element describe(Element element, Store.VolumeRec volume) {
        element.addAttribute("name", volume.name);
        Call.add(element, "LF:id", volume.id);
        Call.add(element, "LF:fpath", "/data/" + volume.name.toLowerCase());
        Call.add(element, "LF:rpath", "");
        Call.add(element, "LF:volflags", volume.flags);
        Call.add(element, "LF:maxsize", -1);
        Call.add(element, "LF:localid", store.repository);
        Call.add(element, "LF:ismounted", "T");
        Call.add(element, "LF:islocked", volume.locked ? "T" : "F");
        Call.add(element, "LF:sourceid", 0);
        return element;
    }

    private void stamp(Call call) throws IOException {
        String[] parts = call.path.split("/", 5);
        String id = call.query.get("id");
        Boolean isPublic = parts.length > 3 ? Boolean.valueOf(parts[3].equals("public")) : null;
        String name = parts.length > 4 ? parts[4] : null;
        String sid = call.session.account.sid;
        if (call.method.equals("GET") && id == null && name == null && isPublic != null) {
            Element root = Call.root("LF:col");
            for (Store.StampRec stamp : store.stamps.values()) {
                if (stamp.isPublic == isPublic && (isPublic || stamp.ownerSid.equals(sid))) {
                    describe(Call.add(root, isPublic ? "LF:publicstamp" : "LF:personalstamp", null), stamp);
                }
            }
            call.sendXml(200, root);
            return;
        }
        Store.StampRec stamp = null;
        for (Store.StampRec each : store.stamps.values()) {
            if (Integer.toString(each.id).equals(id) || name != null && each.isPublic == isPublic
                && (isPublic || each.ownerSid.equals(sid)) && each.name.equalsIgnoreCase(name)) {
                stamp = each;
            }
        }
        if (call.method.equals("PUT")) {
            Element sent = call.xml();
            boolean publicStamp = sent.getName().equals("publicstamp");
            if (stamp != null && !"T".equals(call.header("Overwrite"))) {
                throw new Call.Failure(409, Store.ERR_DUPLICATE);
            }
            for (Store.StampRec other : store.stamps.values()) {
                if (other != stamp && other.isPublic == publicStamp && (publicStamp || other.ownerSid.equals(sid))
                    && other.name.equalsIgnoreCase(sent.attributeValue("name"))) {
                    throw new Call.Failure(409, Store.ERR_DUPLICATE);
                }
            }
            boolean created = stamp == null;
            if (created && "T".equals(call.header("Overwrite"))) {
                throw new Call.Failure(404, Store.ERR_NOT_FOUND);
            }
            if (created) {
                stamp = new Store.StampRec();
                stamp.id = ++store.lastId;
                stamp.ownerSid = sid;
                store.stamps.put(stamp.id, stamp);
            }
            stamp.isPublic = publicStamp;
            stamp.name = sent.attributeValue("name");
            stamp.data = Base64.getDecoder().decode(sent.attributeValue("stampdata"));
            call.sendXml(created ? 201 : 200, describe(Call.root(publicStamp ? "LF:publicstamp" : "LF:personalstamp"), stamp));
            return;
        }
        if (stamp == null) {
            throw new Call.Failure(404, Store.ERR_NOT_FOUND);
        }
        Element root = describe(Call.root(stamp.isPublic ? "LF:publicstamp" : "LF:personalstamp"), stamp);
        if (call.method.equals("DELETE")) {
            store.stamps.remove(stamp.id);
        } else if (!call.method.equals("GET")) {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
        call.sendXml(200, root);
    }

    private static Element describe(Element element, Store.StampRec stamp) {
        element.addAttribute("name", stamp.name);
        Call.add(element, "LF:id", stamp.id);
        Call.add(element, "LF:stampdata", Base64.getEncoder().encodeToString(stamp.data));
        Call.add(element, "LF:stampownersid", stamp.ownerSid);
        return element;
    }
}
