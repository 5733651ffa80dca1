/*
 * Models a repository tag as a locally editable object that is loaded from and written back to the
 * server under the /+LF/tag path. The static lookups build a tag from a name or an id and call
 * refresh at once. The collection lookups parse a /LF:col listing into tags through fromXML
 * without a further round trip. Setters only change local state and mark the object modified. save
 * then sends a DELETE or a PUT, depending on the pending delete flag and on whether an id has been
 * assigned.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Represents a tag of a Quarelia entry.
 */
public class Tag extends QuareliaObject {

    /**
     * Zero means the tag has no server id yet; isNew and getObjectUrl both rely on that.
     */
    private int id;
    private String name;
    /**
     * Starts as an empty string rather than null, and setDescription rejects null, so the equals
     * check there compares against a non-null value.
     */
    private String description = "";
    private boolean isSecure;

    public Tag(Session session) {
        super(session);
    }

    Tag(String name, Session session) {
        super(session);
        this.name = name;
    }

    Tag(int id, Session session) {
        super(session);
        this.id = id;
    }

    public static Tag getByName(String name, Session session) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name");
        }

        if (session == null || !session.isAuthenticated())
            throw new IllegalArgumentException("session");

        // This constructor stores only the name, so refresh resolves the tag through the
        // name-based URL and takes the id from the response.
        Tag tag = new Tag(name, session);
        tag.refresh();
        return tag;
    }

    public static Tag getById(int id, Session session) {
        if (id < 1 || session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException();
        }

        Tag tag = new Tag(id, session);
        tag.refresh();
        return tag;
    }

    public static TagCollection getAllTags(Session session) {
        if (session == null || !session.isAuthenticated())
            throw new IllegalArgumentException("session");

        HttpUrl url = new HttpUrl("/+LF/tag");
        return getTags(url, session);
    }

    public static TagCollection getAuthorizedTags(Session session) {
        if (session == null || !session.isAuthenticated())
            throw new IllegalArgumentException("session");

        // Uses the same listing path as getAllTags, narrowed by the id=auth query; the results are
        // parsed the same way.
        HttpUrl url = new HttpUrl("/+LF/tag", "id=auth");
        return getTags(url, session);
    }

    public boolean isNew() {
        return this.getId() == 0;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String newName) {
        if (newName == null || newName.length() == 0) {
            throw new IllegalArgumentException("newName");
        }

        // Only a real change marks the object modified; the current willDelete and isDeleted
        // values are forwarded as they are.
        if (!newName.equals(this.name)) {
            this.name = newName;
            this.noteObjectState(true, this.willDelete(), this.isDeleted());
        }
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String newDescription) {
        if (newDescription == null) {
            throw new IllegalArgumentException("newDescription");
        }
        if (!newDescription.equals(this.description)) {
            this.description = newDescription;
            this.noteObjectState(true, this.willDelete(), this.isDeleted());
        }
    }

    public boolean isSecure() {
        return isSecure;
    }

    public void refresh() {
        Document content = ProtocolUtil.run("GET", this.getObjectUrl(), null, 200, null, this.getSession());

        // The fields are cleared before parsing so that values missing from the response do not
        // survive from earlier state. If no /LF:tag root is found, name stays empty while id is
        // left untouched.
        this.description = "";
        this.name = "";
        this.isSecure = false;

        Element element = (Element) content.selectSingleNode("/LF:tag");
        if (element != null) {
            fromXML(element);
        }

        super.refresh();
    }

    public void save() {
        // This is checked before any branch, so even deleting needs a non-empty name.
        if (this.name == null || this.name.length() == 0) {
            throw new UnsupportedOperationException("Object not identified.");
        }

        if (this.willDelete()) {
            ProtocolUtil.run("DELETE", this.getObjectUrl(), null, 200, null, null, this.getSession());

            // Resetting the id makes isNew report true afterwards.
            this.id = 0;
        } else if (this.isNew() || this.isModified()) {
            Document reqcontent = DocumentHelper.createDocument();

            Element root = reqcontent.addElement("LF:tag", "http://quarelia.com/namespaces/cr/");
            root.addNamespace("D", "DAV:");
            root.addAttribute("name", this.name);
            root.addAttribute("secure", this.isSecure ? "1" : "0");

            // Only an existing tag sends its id element; a new tag gets its id from the create
            // response.
            if (this.id != 0) {
                root.addElement("LF:id", "http://quarelia.com/namespaces/cr/").setText(Integer.toString(this.id));
            }
            root.addElement("LF:descrip", "http://quarelia.com/namespaces/cr/").setText(XmlUtil.encodeString(this.description));

            HashMap<String, String> headers = new HashMap<String, String>();
            // Overwrite is F for a new tag and T for an existing one, matching the 201 and 200
            // statuses that the two branches expect.
            headers.put("Overwrite", this.isNew() ? "F" : "T");
            if (this.isNew()) {
                // The create call returns the X-LF-ID response header, so a header of 57 makes the
                // id 57; without the header the id stays 0.
                String idval = ProtocolUtil.run("PUT", this.getObjectUrl(), headers, 201, reqcontent, "X-LF-ID", this.getSession());
                if (idval != null) {
                    this.id = Integer.parseInt(idval);
                }
            } else {
                ProtocolUtil.run("PUT", this.getObjectUrl(), headers, 200, reqcontent, null, this.getSession());
            }
        }

        super.save();
    }

    private HttpUrl getObjectUrl() {
        if (this.id == 0 && (this.name == null || this.name.length() == 0)) {
            throw new QuareliaRepositoryException("Object not identified.");
        }

        // Example: id 0 with name Urgent gives /+LF/tag/ plus the escaped name, while id 42 gives
        // /+LF/tag with the query id=42 and ignores the name.
        if (this.id == 0) {
            return new HttpUrl("/+LF/tag/" + ProtocolUtil.escapeString(this.name));
        }

        return new HttpUrl(new HttpUrl("/+LF/tag"), "id=" + Integer.toString(this.id));
    }

    void fromXML(Element content) {
        if (content.attribute("name") != null) {
            this.name = content.attributeValue("name");
        }

        // The id attribute is read first, and a nested LF:id element, if present, overrides it
        // below. A non-numeric value makes parseInt throw NumberFormatException.
        if (content.attribute("id") != null) {
            this.id = Integer.parseInt(content.attributeValue("id"));
        }

        if (content.attribute("secure") != null) {
            // Only the exact string 1 counts as secure; any other value sets false, and a missing
            // attribute keeps the current value.
            this.isSecure = "1".equals(content.attributeValue("secure"));
        }

        Element element = (Element) content.selectSingleNode("LF:descrip");
        if (element != null) {
            this.description = element.getTextTrim();
        }

        element = (Element) content.selectSingleNode("LF:id");
        if (element != null) {
            this.id = Integer.parseInt(element.getTextTrim());
        }
    }

    private static TagCollection getTags(HttpUrl url, Session session) {
        Document content = ProtocolUtil.run("GET", url, null, 200, null, session);

        TagCollection collection = new TagCollection();

        List tags = content.selectNodes("/LF:col/LF:tag");

        for (int i = 0; i < tags.size(); i++) {
            // Each listed tag is built from its element alone with no refresh, so it holds only
            // what the listing returned; an empty listing yields an empty collection.
            Tag tag = new Tag(session);
            tag.fromXML((Element) tags.get(i));

            collection.add(tag);
        }

        return collection;
    }
}
