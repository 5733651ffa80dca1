package com.quarelia.repositoryaccess;

import java.util.ArrayList;
import java.util.Calendar;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** 
 * This class represents the base of all the annotation classes and contains attributes common to all annotations.
 */
public abstract class AnnotationBase extends QuareliaObject {
    /**
     * 0 means the annotation is not yet on the server; isNew, save and toXml all rely on this.
     */
    int itemId;
    private AnnotationType annType = AnnotationType.HIGHLIGHT;
    private Page page;
    private SecurityIdentifier sid;
    private Calendar created, lastmodified;
    private boolean isprivate, isprotected;
    private String comment = "";

    AnnotationBase(Page page, AnnotationType anntype) {
        super(page.getSession());
        this.page = page;
        // New annotations register with the page at construction so the page can create them; the
        // item-ID constructor is for existing ones and does not register.
        page.newAnnotations.add(this);
        annType = anntype;
    }

    AnnotationBase(Page owner, AnnotationType anntype, int itemid) {
        super(owner.getSession());
        page = owner;
        itemId = itemid;
        annType = anntype;
    }

    /**
     * Returns the type of this annotation.
     *
     * @return The type of this annotation.
     */
    public final AnnotationType getType() {
        return annType;
    }

    /**
     * Returns whether or not this object is new.
     *
     * @return <code>true</code> if the object is new; else return <code>false</code>.
     */
    public boolean isNew() {
        return itemId == 0;
    }

    /**
     * Returns the page that contains this annotation.
     *
     * @return the page that contains this annotation.
     */
    public final Page getPage() {
        return page;
    }

    /**
     * Returns this annotation's item ID.
     *
     * @return this annotation's item ID.
     */
    public int getItemId() {
        return itemId;
    }

    /**
     * Returns the identity of the account that created this annotation.
     *
     * @return the identity of the account that created this annotation.
     */
    public SecurityIdentifier getCreator() {
        return sid;
    }

    /**
     * Returns this annotation's comment.
     *
     * @return this annotation's comment.
     */
    public String getComment() {
        return comment;
    }

    /**
     * Sets this annotation's comment.
     *
     * @param comment This annotation's comment.
     */
    public void setComment(String comment) {
        if(comment == null)
            throw new NullPointerException("comment");
        if(!comment.equals(this.comment)) {
            this.comment = comment;
            noteModified(true);
        }
    }

    /**
     * Returns whether or not this annotation is private.
     *
     * @return <code>true</code> if this annotation is private; otherwise return <code>false</code>.
     */
    public boolean isPrivate() {
        return isprivate;
    }

    /**
     * Sets if this annotation is private or not.
     *
     * @param value <code>true</code> to set this annotation as private; otherwise <code>false</code>
     */
    public void setPrivate(boolean value) {
        if(isprivate != value) {
            isprivate = value;
            noteModified(true);
        }
    }

    /**
     * Returns whether or not this annotation is protected.
     *
     * @return <code>true</code> if this annotation is protected; otherwise return <code>false</code>.
     */
    public boolean isProtected() {
        return isprotected;
    }

    /**
     * Sets if this annotation is protected or not.
     * 
     * @param value <code>true</code> to set this annotation as protected; otherwise <code>false</code>
     */
    public void setProtected(boolean value) {
        if(isprotected != value) {
            isprotected = value;
            noteModified(true);
        }
    }

    /**
     * Returns the date annotation was lastmodified in UTC.
     *
     * @return the date annotation was lastmodified in UTC.
     */
    public Calendar getLastModifiedDateUTC() {
        return lastmodified;
    }

    /**
     * Returns the date annotation was created in UTC.
     *
     * @return the date annotation was created in UTC.
     */
    public Calendar getCreationDateUTC() {
        return created;
    }

    /**
     * Returns the date annotation was lastmodified according to the client's local date and time.
     *
     * @return the date annotation was lastmodified according to the client's local date and time.
     */
    public Calendar getLastModifiedDate() {
        return getSession().getLocale().toLocal(lastmodified);
    }

    /**
     * Returns the date annotation was created according to the client's local date and time.
     *
     * @return the date annotation was created according to the client's local date and time.
     */
    public Calendar getCreationDate() {
        return getSession().getLocale().toLocal(created);
    }

    @Override
    public void save() {
        // The page's create and update calls take a batch, so this annotation is wrapped in a
        // one-item list.
        ArrayList<AnnotationBase> temp = new ArrayList<AnnotationBase>();
        temp.add(this);
        // After a server delete the item ID is reset to 0 and the method returns without calling
        // super.save().
        if(willDelete() && !isNew()) {
            getPage().deleteAnnotationFromServer(this);
            itemId = 0;
            return;
        }
        // A new annotation marked deleted is dropped without a request, as Page.save does.
        else if(willDelete()) {
            getPage().newAnnotations.remove(this);
            noteObjectState(false, false, true);
            return;
        }
        else if(isNew())
            getPage().createAnnotations(temp);
        else if(isModified())
            getPage().updateAnnotations(temp);
        super.save();
    }

    @Override
    public void refresh() {
        // Annotations are loaded through their page, so refreshing one reloads the whole page.
        page.refresh();
        super.refresh();
    }

    /**
     * Setting the flag also marks the page as modified, while clearing it leaves the page's flag
     * unchanged.
     */
    void noteModified(boolean value) {
        isModified = value;
        if(value)
            page.noteModified(true);
    }

    void updateItemId(int itemID) {
        itemId = itemID;
    }

    void fromXml(Element element) {
        itemId = Integer.parseInt(element.attributeValue("id"));
        created = ProtocolUtil.parse(element.attributeValue("created"), "EEE, d MMM yyyy HH:mm:ss ZZZZ");
        sid = new SecurityIdentifier(element.attributeValue("sid"));
        // The server sends flags as "1" here, while toXml writes them as "T"/"F"; any value other
        // than "1" reads as false.
        isprivate = element.attributeValue("private").equals("1");
        isprotected = element.attributeValue("protect").equals("1");
        lastmodified = ProtocolUtil.parse(element.attributeValue("lastmodified"), "EEE, d MMM yyyy HH:mm:ss ZZZZ");
        comment = element.attributeValue("comment");
    }

    /**
     * New annotations have no ID yet, so tmpid lets the server tell them apart within one batch;
     * existing ones send their real ID.
     */
    Element toXml(int tmpid) {
        Element element = DocumentHelper.createElement("LF:ann");
        if(getItemId() == 0)
            element.addAttribute("tempid", Integer.toString(tmpid));
        else element.addAttribute("id", Integer.toString(getItemId()));
        element.addAttribute("anntype", Integer.toString(annType.getValue()));
        element.addAttribute("protect", isprotected ? "T" : "F");
        element.addAttribute("private", isprivate ? "T" : "F");
        element.addElement("LF:comment", "http://quarelia.com/namespaces/cr/").setText(XmlUtil.encodeString(comment));
        return element;
    }
}
