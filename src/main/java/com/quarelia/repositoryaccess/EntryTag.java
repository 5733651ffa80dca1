package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Represents a tag assignment to an entry in a repository. 
 */
public class EntryTag extends QuareliaObject {
    private int tagId;
    private Entry entry;
    private String tagName;
    private String comment;
    private String description;
    private boolean issecure;
    private boolean isNew;

    /**
     * Used by getTags, where FromXml fills the fields. isNew stays false.
     */
    EntryTag(Entry entry) {
        super(entry.getSession());

        this.entry = entry;
    }
    
    /**
     * Get tag assignment collection of an entry.
     *
     * @param entry The entry that contains the tags.
     * @return The collection of tag assignments.
     */
    public static EntryTagCollection getTags(Entry entry) {
        if (entry == null || entry.getSession() == null)
            throw new IllegalArgumentException("entry");

        EntryTagCollection tags = new EntryTagCollection();

        // Expects HTTP 200. The result holds one LF:tagapp element per assignment.
        org.dom4j.Document content = ProtocolUtil.run("GET", new HttpUrl(Entry.getUrl(entry.getId()), "tagid=all"), null, 200, null, entry.getSession());

        List list = content.selectNodes("/LF:tags/LF:tagapp");
        for (int i=0; i<list.size(); i++) {
            EntryTag et = new EntryTag(entry);
            et.FromXml((Element)list.get(i));
            tags.add(et);
        }

        return tags;
    }

    /**
     * Initializes an instance of EntryTag.
     *
     * @param entry The entry that is assigned with the tag.
     * @param tag The associated tag.
     */
    public EntryTag(Entry entry, Tag tag) {
        // The assignment is not sent to the repository until save().
        super(entry.getSession());

        this.isNew = true;
        this.entry = entry;
        this.tagId = tag.getId();
        this.tagName = tag.getName();
        this.description = tag.getDescription();
        this.issecure = tag.isSecure();
    }

    /**
     * Gets an value indicating whether the tag assignment has not been committed to the repository.
     *
     * @return True if the tag assignment has not been committed to the repository. Otherwise, false.
     */
    public boolean isNew() {
        return this.isNew;
    }

    /**
     * Get the comment to the tag assignment.
     *
     * @return The comment to the tag assignment.
     */
    public String getComment() {
        // The comment is null for a new assignment or when no comment element was read.
        return comment == null ? "" : comment;
    }

    /**
     * Set the comment to the tag assignment.
     *
     * @param newComment The new comment to be set.
     */
    public void setComment(String newComment) {
        if (newComment == null)
            throw new IllegalArgumentException("newComment");

        // Marks the object modified only on a real change and keeps the delete flags as they are.
        if (!newComment.equals(comment)) {
            comment = newComment;
            noteObjectState(true, willDelete(), isDeleted());
        }
    }

    /**
     * Gets an value indicating whether the tag assignment must be assigned by an administrator.
     *
     * @return True if the tag assignment must be assigned by an administrator. Otherwise, false.
     */
    public boolean isSecure() {
        return this.issecure;
    }

    /**
     * Gets the id of the associated tag.
     *
     * @return The id of the associated tag.
     */
    public int getTagId() {
        return tagId;
    }

    /**
     * Gets the name of the associated tag.
     *
     * @return The name of the associated tag.
     */
    public String getTagName() {
        return tagName;
    }

    /**
     * Gets the entry that is assigned with the tag.
     *
     * @return The entry that is assigned with the tag.
     */
    public Entry getEntry() {
        return entry;
    }

    /**
     * Gets the id of the entry that is assigned with the tag.
     *
     * @return The id of the entry that is assigned with the tag.
     */
    public int getEntryId() {
        return entry.getId();
    }

    /**
     * Gets the description of the associated tag.
     *
     * @return The description of the associated tag.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Not supported for tag assignments; always throws UnsupportedOperationException.
     *
     * @see QuareliaObject#refresh()
     */
    @Override
    public void refresh() {
        throw new UnsupportedOperationException("please call Entry.getTags() or EntryTag.getTagsByEntry()");
    }

    /**
     * Save the changes made to the tag assignment in the repository.
     *
     * @see QuareliaObject#save()
     */
    @Override
    public void save() {
        // A pending delete takes precedence over modifications. Setting isNew afterwards lets a
        // later save assign the tag again.
        if (willDelete()) {
            unassign();
            isNew = true;
        }
        else if (isNew() || isModified()) {
            assign();
            isNew = false;
        }

        // Runs only after the request, so if the request throws, the object state is not
        // committed.
        super.save();
    }

    private void assign() {
        HashMap<String, String> headers = new HashMap<String, String>();

        // Sends the entry's lock token when the entry is locked.
        if (this.entry.isLocked())
            headers.put("If", this.entry.getLockToken().getUntaggedIfToken());

        //build the request body
        org.dom4j.Document reqcontent = DocumentHelper.createDocument();
        Element root = reqcontent.addElement("LF:tagapp", "http://quarelia.com/namespaces/cr/");
        root.addNamespace("D", "DAV:");

        Element elem = root.addElement("LF:comment", "http://quarelia.com/namespaces/cr/");
        elem.setText(XmlUtil.encodeString(getComment()));

        // Expects HTTP 200.
        ProtocolUtil.run("PUT", getObjectUrl(), headers, 200, reqcontent, null, getSession());
    }

    private void unassign() {
        HashMap<String, String> headers = new HashMap<String, String>();

        if (this.entry.isLocked())
            headers.put("If", this.entry.getLockToken().getUntaggedIfToken());

        ProtocolUtil.run("DELETE", getObjectUrl(), headers, 200, null, null, getSession());
    }

    /**
     * Matches children by local name. A missing "id", "secure" or "descrip" causes an exception.
     */
    void FromXml(Element element) {
        Iterator iter = element.elementIterator();
        while (iter.hasNext()) {
            Element child = (Element)iter.next();
            String name = child.getName();
            if (name.equals("tag")) {
                tagId = Integer.parseInt(child.attributeValue("id"));
                tagName = child.attributeValue("name");
                issecure = child.attributeValue("secure").equals("1");
                description = child.element("descrip").getTextTrim();
            }
            else if (name.equals("comment"))
                comment = child.getTextTrim();
        }

        // Values read from the repository count as committed.
        this.isNew = false;
    }

    HttpUrl getObjectUrl() {
        // Both ids must be positive to build the assignment URL.
        if (entry.getId() <= 0 || tagId <= 0)
            throw new QuareliaRepositoryException("Object not identified.");

        return new HttpUrl("/+LF/entry/" + Integer.toString(entry.getId()) + "?tagid=" + Integer.toString(tagId));
    }

}
