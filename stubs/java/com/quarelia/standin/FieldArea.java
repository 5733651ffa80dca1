/*
 * Stand-in repository server (not the real product): field definitions, templates, and the
 * template and field values of entries.
 */
package com.quarelia.standin;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.dom4j.Element;

class FieldArea implements Area {
    static final String[] ALL_RIGHTS = {"D:read", "D:write-content", "D:read-acl", "D:write-acl", "LF:write-once",
        "LF:modify", "LF:delete", "LF:write-owner"};
    static final String[] READ_RIGHTS = {"D:read", "D:read-acl"};
    private static final String TYPES = "SLBDATNHI";

    private final Store store;

    FieldArea(Store store) {
        this.store = store;
    }

    public boolean handle(Call call) throws IOException {
        boolean isField = call.path.equals("/+LF/prop") || call.path.startsWith("/+LF/prop/");
        boolean isTemplate = call.path.equals("/+LF/pset") || call.path.startsWith("/+LF/pset/");
        if (!isField && !isTemplate) {
            return false;
        }
        String prefix = isField ? "/+LF/prop" : "/+LF/pset";
        String name = call.path.length() > prefix.length() ? call.path.substring(prefix.length() + 1) : null;
        String id = call.query.get("id");
        if (call.method.equals("GET") && name == null && id == null) {
            Element root = Call.root("LF:col");
            String filter = call.query.get("type");
            if (isField) {
                for (Store.FieldRec field : store.fields.values()) {
                    boolean assigned = !templatesOf(field).isEmpty();
                    if (filter == null || filter.equals("assigned") == assigned) {
                        describe(Call.add(root, "LF:prop", null), field);
                    }
                }
            } else {
                for (Store.TemplateRec template : store.templates.values()) {
                    describe(Call.add(root, "LF:pset", null), template);
                }
            }
            call.sendXml(200, root);
            return true;
        }
        if (call.method.equals("PUT")) {
            if (isField) {
                putField(call, name == null && id == null ? null : field(call, name, id));
            } else {
                putTemplate(call, name == null && id == null ? null : template(call, name, id));
            }
            return true;
        }
        Object found = isField ? field(call, name, id) : template(call, name, id);
        switch (call.method) {
            case "GET":
                if (isField) {
                    getField(call, (Store.FieldRec) found);
                } else {
                    getTemplate(call, (Store.TemplateRec) found);
                }
                break;
            case "PROPFIND":
                Element root = Call.root("D:multistatus");
                Element set = Call.add(EntryArea.multistatus(root, call.path), "D:current-user-privilege-set", null);
                for (String right : call.session.account.fieldRights) {
                    Call.add(Call.add(set, "D:privilege", null), right, null);
                }
                call.sendXml(207, root);
                break;
            case "DELETE":
                if (isField) {
                    Store.FieldRec field = (Store.FieldRec) found;
                    store.fields.remove(field.id);
                    for (Store.TemplateRec template : store.templates.values()) {
                        template.fields.remove(field);
                    }
                    for (Store.EntryRec entry : store.entries.values()) {
                        entry.values.remove(field);
                    }
                    call.sendEmpty(204);
                } else {
                    Store.TemplateRec template = (Store.TemplateRec) found;
                    store.templates.remove(template.id);
                    for (Store.EntryRec entry : store.entries.values()) {
                        if (entry.template == template) {
                            entry.template = null;
                        }
                    }
                    call.sendEmpty(200);
                }
                break;
            default:
                throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
        return true;
    }

    /** The field a request names by path or by id; null when the path names a field to create. */
    private Store.FieldRec field(Call call, String name, String id) {
        Store.FieldRec found = id != null ? store.fields.get(number(id)) : fieldByName(name);
        if (found == null && !(call.method.equals("PUT") && id == null)) {
            throw new Call.Failure(404, Store.ERR_FIELD_NOT_FOUND);
        }
        return found;
    }

    Store.FieldRec fieldByName(String name) {
        for (Store.FieldRec field : store.fields.values()) {
            if (field.name.equalsIgnoreCase(name)) {
                return field;
            }
        }
        return null;
    }

    private Store.TemplateRec template(Call call, String name, String id) {
        Store.TemplateRec found = id != null ? store.templates.get(number(id)) : templateByName(name);
        if (found == null && !(call.method.equals("PUT") && id == null)) {
            throw new Call.Failure(404, Store.ERR_TEMPLATE_NOT_FOUND);
        }
        return found;
    }

    private Store.TemplateRec templateByName(String name) {
        for (Store.TemplateRec template : store.templates.values()) {
            if (template.name.equalsIgnoreCase(name)) {
                return template;
            }
        }
        return null;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
    }

    private List<Store.TemplateRec> templatesOf(Store.FieldRec field) {
        List<Store.TemplateRec> found = new ArrayList<Store.TemplateRec>();
        for (Store.TemplateRec template : store.templates.values()) {
            if (template.fields.contains(field)) {
                found.add(template);
            }
        }
        return found;
    }

    private void getField(Call call, Store.FieldRec field) throws IOException {
        String level = call.query.get("l");
        if ("2".equals(level)) {
            Element root = Call.root("LF:col");
            for (Store.TemplateRec template : templatesOf(field)) {
                Call.add(root, "LF:pset", template.name);
            }
            call.sendXml(200, root);
        } else if ("3".equals(level)) {
            Element root = Call.root("LF:list");
            for (String item : field.items) {
                Call.add(root, "LF:listval", item);
            }
            call.sendXml(200, root);
        } else if ("5".equals(level)) {
            int count = 0;
            for (Store.EntryRec entry : store.entries.values()) {
                if (entry.values.containsKey(field) || (entry.template != null && entry.template.fields.contains(field))) {
                    count++;
                }
            }
            Element root = Call.root("LF:prop");
            Call.add(root, "LF:entrycount", count);
            call.sendXml(200, root);
        } else {
            call.sendXml(200, describe(Call.root("LF:prop"), field));
        }
    }

    private void getTemplate(Call call, Store.TemplateRec template) throws IOException {
        if ("3".equals(call.query.get("l"))) {
            int count = 0;
            for (Store.EntryRec entry : store.entries.values()) {
                if (entry.template == template) {
                    count++;
                }
            }
            Element root = Call.root("LF:pset");
            Call.add(root, "LF:entrycount", count);
            call.sendXml(200, root);
        } else {
            call.sendXml(200, describe(Call.root("LF:pset"), template));
        }
    }

    /** Writes a field definition into an LF:prop element. */
    Element describe(Element prop, Store.FieldRec field) {
        prop.addAttribute("name", field.name);
        prop.addAttribute("id", Integer.toString(field.id));
        Call.add(prop, "LF:proptype", field.type);
        Call.add(prop, "LF:propflags", field.flags);
        if (field.condition != null) {
            Call.add(prop, "LF:condition", field.condition);
        }
        if (field.conditionError != null) {
            Call.add(prop, "LF:conditionerror", field.conditionError);
        }
        if (field.description != null) {
            Call.add(prop, "LF:descrip", field.description);
        }
        Call.add(prop, "LF:maxlength", field.maxLength);
        Call.add(prop, "LF:propformat", field.format);
        if (field.currency != null) {
            Call.add(prop, "LF:currency", field.currency);
        }
        if (field.pattern != null) {
            Call.add(prop, "LF:proppattern", field.pattern);
        }
        if (field.defaultValue != null) {
            Call.add(prop, "LF:def", field.defaultValue);
        }
        Call.add(prop, "LF:psetcount", templatesOf(field).size());
        return prop;
    }

    Element describe(Element pset, Store.TemplateRec template) {
        pset.addAttribute("name", template.name);
        pset.addAttribute("id", Integer.toString(template.id));
        if (template.description != null) {
            pset.addAttribute("descrip", template.description);
        }
        pset.addAttribute("has_form_logic_rules", Boolean.toString(store.formLogicRule[0] == template.id));
        Element properties = Call.add(pset, "LF:properties", null);
        for (Store.FieldRec field : template.fields) {
            describe(Call.add(properties, "LF:prop", null), field);
        }
        return pset;
    }

    private void putField(Call call, Store.FieldRec field) throws IOException {
        Element sent = call.xml();
        String name = sent.attributeValue("name");
        Store.FieldRec same = fieldByName(name);
        char type = sent.elementTextTrim("proptype") == null ? ' ' : sent.elementTextTrim("proptype").charAt(0);
        if (name == null || name.isEmpty() || TYPES.indexOf(type) < 0) {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
        if (same != null && same != field || field != null && call.query.get("id") == null && !"T".equals(call.header("Overwrite"))) {
            throw new Call.Failure(409, Store.ERR_DUPLICATE);
        }
        boolean created = field == null;
        if (created) {
            field = new Store.FieldRec();
            field.id = ++store.lastId;
            store.fields.put(field.id, field);
        }
        field.name = name;
        field.type = type;
        field.flags = Integer.parseInt(Call.text(sent, "propflags", "0"));
        field.condition = sent.elementText("condition");
        field.conditionError = sent.elementText("conditionerror");
        field.description = sent.elementText("descrip");
        field.maxLength = Integer.parseInt(Call.text(sent, "maxlength", "-1"));
        field.format = Integer.parseInt(Call.text(sent, "propformat", "0"));
        field.pattern = sent.elementText("proppattern");
        field.currency = sent.elementText("currency");
        field.defaultValue = sent.elementText("def");
        if (sent.element("list") != null) {
            field.items.clear();
            for (Object v : sent.element("list").elements()) {
                field.items.add(unescape(((Element) v).getText()));
            }
        }
        call.exchange.getResponseHeaders().set("X-LF-ID", Integer.toString(field.id));
        call.sendEmpty(created ? 201 : 200);
    }

    private void putTemplate(Call call, Store.TemplateRec template) throws IOException {
        Element sent = call.xml();
        String name = sent.attributeValue("name");
        Store.TemplateRec same = templateByName(name);
        if (name == null || name.isEmpty()) {
            throw new Call.Failure(400, Store.ERR_BAD_REQUEST);
        }
        if (same != null && same != template || template != null && call.query.get("id") == null && !"T".equals(call.header("Overwrite"))) {
            throw new Call.Failure(409, Store.ERR_DUPLICATE);
        }
        List<Store.FieldRec> fields = new ArrayList<Store.FieldRec>();
        Element properties = sent.element("properties");
        for (Object o : properties == null ? new ArrayList<Object>() : properties.elements()) {
            Store.FieldRec field = fieldByName(((Element) o).attributeValue("name"));
            if (field == null) {
                throw new Call.Failure(404, Store.ERR_FIELD_NOT_FOUND);
            }
            fields.add(field);
        }
        boolean created = template == null;
        if (created) {
            template = new Store.TemplateRec();
            template.id = ++store.lastId;
            store.templates.put(template.id, template);
        }
        template.name = name;
        template.description = sent.attributeValue("descrip");
        template.fields.clear();
        template.fields.addAll(fields);
        call.exchange.getResponseHeaders().set("X-LF-ID", Integer.toString(template.id));
        call.sendEmpty(created ? 201 : 200);
    }

    /** Adds an entry's template to an LF:psetex element and its values to an LF:lfprops element. */
    void describeValues(Store.EntryRec entry, Element psetex, Element lfprops) {
        if (psetex != null && entry.template != null) {
            describe(psetex, entry.template);
        }
        if (lfprops == null) {
            return;
        }
        for (Store.FieldRec field : entry.values.keySet()) {
            List<String> texts = entry.values.get(field);
            Element prop = Call.add(lfprops, "LF:prop", null);
            prop.addAttribute("name", field.name);
            Call.add(prop, "LF:proptype", field.type);
            Call.add(prop, "LF:propflags", field.flags);
            if ((field.flags & 1) == 0) {
                Call.add(prop, "LF:propval", texts.get(0));
            } else {
                Element vals = Call.add(prop, "LF:propvals", null);
                for (String text : texts) {
                    Call.add(vals, "LF:v", text);
                }
            }
        }
    }

    /**
     * Checks and stores an entry's template and values, all of them or none. Each value gets a
     * propstat in the multistatus answer, with a non-zero error code when it is refused.
     * Returns false when any was refused.
     */
    boolean setValues(Store.EntryRec entry, Element templateName, List<Element> sent, Element multistatus) {
        boolean ok = true;
        Store.TemplateRec template = null;
        if (templateName != null && !templateName.getTextTrim().isEmpty()) {
            template = templateByName(templateName.getTextTrim());
            ok = report(multistatus, templateName, template == null ? Store.ERR_TEMPLATE_NOT_FOUND : 0);
        }
        java.util.Map<Store.FieldRec, List<String>> values = new java.util.LinkedHashMap<Store.FieldRec, List<String>>();
        for (Element element : sent) {
            Store.FieldRec field = fieldByName(fromWebDavName(element.getName()));
            List<String> texts = new ArrayList<String>();
            if (element.elements().isEmpty()) {
                if (!element.getText().isEmpty()) {
                    texts.add(element.getText());
                }
            } else {
                for (Object v : element.elements()) {
                    texts.add(((Element) v).getText());
                }
            }
            int code = field == null ? Store.ERR_FIELD_NOT_FOUND : 0;
            if (field != null && texts.size() > 1 && (field.flags & 1) == 0) {
                code = Store.ERR_BAD_REQUEST;
            }
            for (String text : texts) {
                if (code == 0 && !fits(field, text)) {
                    code = Store.ERR_BAD_REQUEST;
                }
            }
            ok &= report(multistatus, element, code);
            if (field != null && !texts.isEmpty()) {
                values.put(field, texts);
            }
        }
        if (ok) {
            entry.template = template;
            entry.values.clear();
            entry.values.putAll(values);
        }
        return ok;
    }

    static boolean report(Element multistatus, Element property, int code) {
        Element propstat = Call.add((Element) multistatus.elements().get(0), "D:propstat", null);
        Call.add(propstat, "D:prop", null).add(property.createCopy());
        Call.add(propstat, "D:status", code == 0 ? "HTTP/1.1 200 OK" : "HTTP/1.1 409 Conflict");
        Call.add(propstat, "LF:lferrorcode", String.format("0x%08X", code));
        return code == 0;
    }

    /** Whether a value's wire text parses for its field's type and fits its length and items. */
    private static boolean fits(Store.FieldRec field, String text) {
        try {
            switch (field.type) {
                case 'S':
                    return field.maxLength < 0 || unescape(text).length() <= field.maxLength;
                case 'L':
                    return field.items.contains(unescape(text));
                case 'B':
                    Base64.getDecoder().decode(text.trim());
                    return true;
                case 'D':
                    return parses("EEE, d MMM yyyy", text);
                case 'A':
                    return parses("EEE, d MMM yyyy HH:mm:ss", text.replace(" GMT", ""));
                case 'T':
                    return text.trim().matches("\\d{1,2}:\\d{1,2}:\\d{1,2}(\\.\\d{1,3})?");
                case 'I':
                    Long.parseLong(text.trim());
                    return true;
                case 'N':
                    Double.parseDouble(text.trim());
                    return true;
                default:
                    Short.parseShort(text.trim());
                    return true;
            }
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    private static boolean parses(String pattern, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            format.parse(text.trim());
            return true;
        } catch (ParseException ex) {
            return false;
        }
    }

    /** Undoes the client's backslash escapes: a backslash and two hex digits stand for a character. */
    static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
                out.append((char) Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** Decodes a field name written as an XML element name (_xHHHH_ stands for a character). */
    static String fromWebDavName(String name) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            if (name.startsWith("_x", i) && i + 6 < name.length() && name.charAt(i + 6) == '_'
                && name.substring(i + 2, i + 6).chars().allMatch(c -> isHex((char) c))) {
                out.append((char) Integer.parseInt(name.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                out.append(name.charAt(i));
            }
        }
        return out.toString();
    }
}
