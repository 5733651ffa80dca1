/*
 * Models a template definition, the named set of fields behind an entry type, stored under
 * /+LF/pset on the server. Lookups by name or id create an instance and call refresh, which
 * fetches the definition with preloaded properties and rebuilds the field list through fromXML.
 * The entry count comes from a separate level-3 response: getAssignedEntryCount loads it lazily,
 * and refresh invalidates it through the level3 flag. Effective rights are read with a WebDAV
 * PROPFIND for the current user's privilege set. save sends a DELETE or a PUT, depending on the
 * pending delete flag and on whether an id exists.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.protocol.ErrorCode;
import com.quarelia.protocol.HttpUrl;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Represents an Template Definition. Template is used to define the metadata
 * associated to an entry type.
 */
public class Template extends QuareliaObject {

    private String name;
    private String description;
    /**
     * Callers never hold this list itself: getFields hands out clones, and setFields copies the
     * given elements into it.
     */
    private FieldCollection fields = new FieldCollection();
    /**
     * Zero marks an unsaved template; getObjectUrl and getRetrivalUrl fall back to the name in
     * that case.
     */
    private int id;
    /**
     * Meaningful only while level3 is true, because every refresh(url, level) resets it to 0
     * before parsing.
     */
    private int entryCount;
    /**
     * Tracks whether entryCount has been loaded from the level-3 response since the last full
     * refresh.
     */
    private boolean level3;
    /**
     * Set from the has_form_logic_rules attribute and exposed through getHasDynamicField.
     */
    private boolean hasFormLogicRule;

    public static Template getByName(String name, Session session) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name");
        }
        if (session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException("session");
        }

        Template template = new Template(name, session);
        template.refresh();
        return template;
    }

    public static Template getById(int id, Session session) {
        if (id < 1) {
            throw new IllegalArgumentException("id");
        }
        if (session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException("session");
        }

        Template template = new Template(id, session);
        template.refresh();
        return template;
    }

    public static TemplateCollection getAllTemplates(Session session) {
        HttpUrl url = new HttpUrl("/+LF/pset");
        Document content = ProtocolUtil.run("GET", url, null, 200, null, session);

        TemplateCollection collection = new TemplateCollection();

        List templates = content.selectNodes("/LF:col/LF:pset");

        for (int i = 0; i < templates.size(); i++) {
            // Each pset element of the listing is parsed directly with no per-template refresh,
            // though fromXML may still refresh individual fields that come back new.
            Template template = new Template(session);
            template.fromXML((Element) templates.get(i));

            collection.add(template);
        }

        return collection;
    }

    public static EnumSet<TemplateRights> getEffectiveRights(int id, Session session) {
        if (id < 1 || session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException();
        }

        // The id form puts its query into the path string, while the name form below addresses
        // /+LF/pset/ plus the escaped name; both feed the same PROPFIND.
        HttpUrl url = new HttpUrl("/+LF/pset?id=" + Integer.toString(id));
        return getEffectiveRightsFromServer(url, session);
    }

    public static EnumSet<TemplateRights> getEffectiveRights(String name, Session session) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name");
        }
        if (session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException("session");
        }

        HttpUrl url = new HttpUrl("/+LF/pset/" + ProtocolUtil.escapeString(name));
        return getEffectiveRightsFromServer(url, session);
    }


    /***
     * Gets  all the dynamic fields of a template.
     * @param id Template ID
     * @param session A valid {@link Session}
     * @return A collection of {@link DynamicField}
     */
    public static DynamicFieldCollection getDynamicFields(int id, Session session) {
        if (id < 1 || session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException();
        }
        // Lists the form logic rules for this template id with op=rulecollection; an empty listing
        // yields an empty collection.
        HttpUrl url = new HttpUrl("/+LF/formlogicrule?psetid=" + id + "&op=rulecollection");
        Document content = ProtocolUtil.run("GET", url, null, 200, null, session);

        List formlogicrules = content.selectNodes("/LF:col/LF:formlogicrule");
        DynamicFieldCollection dynamicProps = new DynamicFieldCollection();

        for (int i = 0; i < formlogicrules.size(); i++) {
            Element e = (Element) formlogicrules.get(i);
            // Each rule contributes one DynamicField built from its pset_id and prop_id
            // attributes, and both must be present and numeric or parseInt throws.
            int psetId = Integer.parseInt(e.attributeValue("pset_id"));
            int propId = Integer.parseInt(e.attributeValue("prop_id"));
            dynamicProps.add(new DynamicField(psetId, propId, session));
        }
        return dynamicProps;
    }

    private static EnumSet<TemplateRights> getEffectiveRightsFromServer(HttpUrl url, Session session) {
        EnumSet<TemplateRights> tRights = EnumSet.noneOf(TemplateRights.class);


        HashMap<String, String> headers = new HashMap<String, String>();
        // Depth 0 limits the PROPFIND to the template itself, and the body asks only for the
        // current user's privilege set; the server must answer 207.
        headers.put("Depth", "0");

        Document reqcontent = DocumentHelper.createDocument();

        Element root = reqcontent.addElement("D:propfind", "DAV:");

        Element set = root.addElement("D:prop", "DAV:");
        set.addElement("D:current-user-privilege-set", "DAV:");
        Document content = ProtocolUtil.run("PROPFIND", url, headers, 207, reqcontent, session);

        // Errors embedded in the multistatus body are decoded before any privilege is read.
        ProtocolUtil.decodeMultistatusError(session, content);

        Element parentElement = (Element) content.selectSingleNode("/D:multistatus/D:response/D:propstat/D:prop/D:current-user-privilege-set");
        // Each privilege element that is present adds one right. read gives READ_DEFINITION,
        // read-acl gives READ_PERMISSIONS and write-acl gives CHANGE_PERMISSIONS. The LF modify,
        // delete and write-owner elements give MODIFY, DELETE and TAKE_OWNERSHIP. NONE, READ,
        // WRITE and FULL_CONTROL are never added here.
        Node node = parentElement.selectSingleNode("D:privilege/D:read");
        if (node != null) {
            tRights.add(TemplateRights.READ_DEFINITION);
        }
        node = parentElement.selectSingleNode("D:privilege/D:read-acl");
        if (node != null) {
            tRights.add(TemplateRights.READ_PERMISSIONS);
        }
        node = parentElement.selectSingleNode("D:privilege/D:write-acl");
        if (node != null) {
            tRights.add(TemplateRights.CHANGE_PERMISSIONS);
        }
        node = parentElement.selectSingleNode("D:privilege/LF:modify");
        if (node != null) {
            tRights.add(TemplateRights.MODIFY);
        }
        node = parentElement.selectSingleNode("D:privilege/LF:delete");
        if (node != null) {
            tRights.add(TemplateRights.DELETE);
        }
        node = parentElement.selectSingleNode("D:privilege/LF:write-owner");
        if (node != null) {
            tRights.add(TemplateRights.TAKE_OWNERSHIP);
        }

        node = content.selectSingleNode("/D:multistatus/D:response/D:propstat/D:status");
        if (node != null) {
            String text = node.getText();
            // A propstat status such as HTTP/1.1 403 Forbidden fails the suffix test and is turned
            // into an exception from its status code. HTTP/1.1 200 OK, or an empty status, lets
            // the collected rights be returned.
            if (text != null && text.trim().length() != 0 && !text.trim().toUpperCase().endsWith("200 OK")) {
                throw ProtocolUtil.decodeError(session, ProtocolUtil.decodeStatus(text.trim()).getCode(), ErrorCode.NO_ERROR);
            }
        }

        return tRights;
    }

    public Template(Session session) {
        super(session);
    }

    public Template(int id, Session session) {
        super(session);
        this.id = id;
    }

    public Template(String name, Session session) {
        super(session);
        this.name = name;
    }

    public boolean isNew() {
        return this.getId() == 0;
    }

    public String getName() {
        return this.name;
    }

    public boolean getHasDynamicField() {
        return this.hasFormLogicRule;
    }

    public void setName(String newName) {
        if (newName == null || newName.length() == 0) {
            throw new IllegalArgumentException("newName");
        }
        if (!newName.equals(this.name)) {
            this.name = newName;
            this.noteObjectState(true, this.willDelete(), this.isDeleted());
        }
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String newDescription) {
        // Null is accepted here. Going from null to null does nothing, while null replacing a
        // value, or any differing string, marks the object modified.
        if (newDescription == null && this.description == null) {
            return;
        }

        if (newDescription == null && this.description != null || !newDescription.equals(this.description)) {
            this.description = newDescription;
            this.noteObjectState(true, this.willDelete(), this.isDeleted());
        }
    }

    public FieldCollection getFields() {
        FieldCollection col = new FieldCollection();
        for (int i = 0; i < fields.size(); i++) {
            // Each field is cloned, so edits to the returned collection or its fields do not reach
            // this template until setFields is called.
            col.add((Field) fields.get(i).clone());
        }
        return col;
    }

    public void setFields(FieldCollection newFields) {
        if (newFields == null)
            throw new NullPointerException("newFields");

        // The internal list is reused and refilled, and the object is marked modified even when
        // the new fields match the old ones.
        this.fields.clear();
        for (int i = 0; i < newFields.size(); i++) {
            this.fields.add(newFields.get(i));
        }

        this.noteObjectState(true, this.willDelete(), this.isDeleted());
    }

    public EnumSet<TemplateRights> getEffectiveRights() {
        return getEffectiveRightsFromServer(this.getObjectUrl(), this.getSession());
    }

    public int getId() {
        return this.id;
    }

    public int getAssignedEntryCount() {
        if (!this.level3) {
            // The entry count is fetched on first use and cached until the next refresh clears
            // level3.
            this.refreshLevel(3);
        }

        return this.entryCount;
    }

    public void refresh() {
        // level3 and the field list are reset first so that a stale entry count and old fields do
        // not outlive a full reload; -1 selects the default retrieval URL in refreshLevel.
        this.level3 = false;
        this.fields.clear();
        this.refreshLevel(-1);
        super.refresh();
    }

    public void save() {
        // This is checked before any branch, so a template needs a name even to be deleted.
        if (this.name == null || this.name.length() == 0) {
            throw new UnsupportedOperationException("Object not identified.");
        }

        if (this.willDelete()) {
            ProtocolUtil.run("DELETE", this.getObjectUrl(), null, 200, null, null, this.getSession());

            // A zero id makes isNew report true afterwards.
            this.id = 0;
        } else if (this.isNew() || this.isModified()) {
            Document reqcontent = DocumentHelper.createDocument();

            Element root = reqcontent.addElement("LF:pset", "http://quarelia.com/namespaces/cr/");
            root.addNamespace("D", "DAV:");

            // Only an existing template carries its id attribute.
            if (this.id != 0) {
                root.addAttribute("id", Integer.toString(this.id));
            }

            root.addAttribute("name", this.name);
            root.addAttribute("descrip", this.description);

            // Fields are sent by name only; no other field property goes into the PUT body.
            Element props = root.addElement("LF:properties", "http://quarelia.com/namespaces/cr/");
            for (int i = 0; i < this.fields.size(); i++) {
                props.addElement("LF:prop", "http://quarelia.com/namespaces/cr/").addAttribute("name",
                        this.fields.get(i).getName());
            }

            if (this.isNew()) {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Overwrite", this.isNew() ? "F" : "T");
                // The create call expects 201 and takes the new id from the X-LF-ID response
                // header; without that header the id stays 0.
                String idval = ProtocolUtil.run("PUT", this.getObjectUrl(), headers, 201, reqcontent, "X-LF-ID", this.getSession());
                if (idval != null) {
                    this.id = Integer.parseInt(idval);
                }
            } else {
                // An update sends no Overwrite header and expects 200.
                ProtocolUtil.run("PUT", this.getObjectUrl(), null, 200, reqcontent, null, this.getSession());
            }
        }

        super.save();
    }

    public Object clone() {
        Template pset = new Template(this.getSession());
        pset.description = this.description;
        pset.entryCount = this.entryCount;
        pset.id = this.id;
        // The inherited state flags are copied directly, so the copy reports the same modified and
        // delete status as the original.
        pset.isDeleted = this.isDeleted;
        pset.isMarkedAsDeleted = this.isMarkedAsDeleted;
        pset.isModified = this.isModified;
        pset.level3 = this.level3;
        pset.hasFormLogicRule = this.hasFormLogicRule;
        pset.name = this.name;
        // getFields supplies cloned fields, so the copy's field list shares no Field objects with
        // the original.
        pset.fields = this.getFields();
        return pset;
    }

    private void refreshLevel(int level) {
        HttpUrl url = null;
        switch (level) {
            case 3:
                // Level 3 always addresses the template by id, so it relies on the id having been
                // filled in by an earlier lookup or refresh.
                url = new HttpUrl(new HttpUrl("/+LF/pset"), "id=" + Integer.toString(this.id) + "&l=3&preloadprops=1");
                break;
            default:
                url = this.getRetrivalUrl();
                break;
        }

        this.refresh(url, level);
    }

    private void refresh(HttpUrl url, int level) {
        Document content = ProtocolUtil.run("GET", url, null, 200, null, this.getSession());

        // This reset happens on every call, so a full refresh leaves entryCount at 0 until level 3
        // is loaded again.
        this.entryCount = 0;

        if (level == 3) {
            Element element = (Element) content.selectSingleNode("/LF:pset/LF:entrycount");
            if (element != null) {
                this.entryCount = Integer.parseInt(element.getTextTrim());
            }

            this.level3 = true;

            // The level-3 response only updates the entry count; name, description and fields keep
            // their current values.
            return;
        }

        Element element = (Element) content.selectSingleNode("/LF:pset");

        if (element != null) {
            this.fromXML(element);
        }
    }
    private void refreshDynamicFields(){
    }
    void fromXML(Element content) {
        if (content.attribute("name") != null) {
            this.name = content.attributeValue("name");
        }

        if (content.attribute("id") != null) {
            this.id = Integer.parseInt(content.attributeValue("id"));
        }

        // Description is cleared first, so a response without a descrip attribute leaves it null.
        // Name, id and hasFormLogicRule keep their previous values when their attributes are
        // missing.
        this.description = null;

        if (content.attribute("descrip") != null) {
            this.description = content.attributeValue("descrip");
        }
        if (content.attribute("has_form_logic_rules") != null) {
            // Boolean.parseBoolean gives true only for the text true, in any letter case; any
            // other text gives false.
            this.hasFormLogicRule = Boolean.parseBoolean(content.attributeValue("has_form_logic_rules"));
        }
        this.fields.clear();

        // Fields may arrive in an LF:properties element or, failing that, in an LF:col element;
        // with neither, the field list stays empty.
        Element element = (Element) content.selectSingleNode("LF:properties");
        if (element == null) {
            element = (Element) content.selectSingleNode("LF:col");
        }

        if (element != null) {
            List props = element.selectNodes("LF:prop");

            for (int i = 0; i < props.size(); i++) {
                Field f = new Field(this.getSession());
                f.fromXML((Element) props.get(i));

                // A field that its isNew still reports as new after parsing is loaded with its own
                // refresh call, which costs one extra request for each such field.
                if (f.isNew()) {
                    f.refresh();
                }

                this.fields.add(f);
            }
        }
    }

    private HttpUrl getObjectUrl() {
        if (this.id == 0 && (this.name == null || this.name.length() == 0)) {
            throw new QuareliaRepositoryException("Object not identified.");
        }

        if (this.id == 0) {
            return new HttpUrl("/+LF/pset/" + ProtocolUtil.escapeString(this.name));
        }

        return new HttpUrl(new HttpUrl("/+LF/pset"), "id=" + Integer.toString(this.id));
    }

    /**
     * Uses the same identification rule as getObjectUrl but adds preloadproplist=1 and
     * preloadprops=1. refresh uses this URL, while save and the rights lookup use getObjectUrl.
     */
    private HttpUrl getRetrivalUrl() {
        if (this.id == 0 && (this.name == null || this.name.length() == 0)) {
            throw new QuareliaRepositoryException("Object not identified.");
        }

        if (this.id == 0) {
            return new HttpUrl("/+LF/pset/" + ProtocolUtil.escapeString(this.name) + "?preloadproplist=1&preloadprops=1");
        }

        return new HttpUrl(new HttpUrl("/+LF/pset"), "id=" + Integer.toString(this.id) + "&preloadproplist=1&preloadprops=1");
    }
}
