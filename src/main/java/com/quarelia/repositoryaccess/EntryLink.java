package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.util.HashMap;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Describes the relationship between entries
 * in an {@linkplain EntryLinkCollection EntryLinkCollection}.
 * 
 */
public class EntryLink extends QuareliaObject {
	/**
	 * IDs are what save() sends. The Entry references are loaded on demand from them.
	 */
	private int sourceId;
	private int targetId;
	private int linktypeId;
	private Entry source;
	private Entry target;
	private String comment;
	private boolean isNew;
	
	/**
	 * Sets isNew to true; the fields are then filled by fromXML.
	 */
	EntryLink(Session session) {
		super(session);
		this.isNew = true; 
	}

	/**
	 * Initialize a new entry link object. 
	 * 
	 * @param source the source entry of the link.
	 * @param target the target entry of the link.
	 * @param linkType the link type.
	 */
	public EntryLink(Entry source, Entry target, EntryLinkType linkType) {
		// super() must come first, so a null source yields a null session here and then fails the
		// check below.
		super(source != null ? source.getSession() : null);
		
        if (source == null)
            throw new IllegalArgumentException("source");
        if (target == null)
            throw new IllegalArgumentException("target");
        if (linkType == null)
            throw new IllegalArgumentException("linkType");
		
		this.source = source;
		this.target = target;
		sourceId = source.getId();
		targetId = target.getId();
		linktypeId = linkType.getId();
		this.isNew = true;
	}
	
	/**
	 * Convenience method for getting a collection of entry links
	 * of the specified entry.
	 * 
	 * @param entry the entry.
	 * @return a collection of entry links of the entry.
	 */
	public static EntryLinkCollection getLinks(Entry entry) {
		// Needs an entry with a session, which is used for the request and for every link built.
		if (entry == null || entry.getSession() == null) 
			throw new IllegalArgumentException("source");
		
        // %2c is an encoded comma, so the query reads links=src,dest.
        HttpUrl url = new HttpUrl("/+LF/entry/" + Integer.toString(entry.getId()), 
        		                  "links=src%2cdest");
		Session session = entry.getSession();

        org.dom4j.Document content = ProtocolUtil.run("GET", url, null, 200, null, session);

		EntryLinkCollection collection = new EntryLinkCollection();

		@SuppressWarnings({ "unchecked" })
		List<Element> links = content.selectNodes("/LF:col/LF:entrylink");

		for (int i=0; i<links.size(); i++) {
			EntryLink link = new EntryLink(session);
			link.fromXML(links.get(i));
			link.isNew = false;
			collection.add(link);
        }
		return collection;
	}	
    	
	/**
	 * Whether this entry link is new.
	 * 
	 * @return true, if this is a new link.
	 */
	public boolean isNew() {
		return this.isNew;
	}
	
	/**
	 * Get reference to the source.
	 * 
	 * @return Returns a reference to the source entry.
	 */
	public Entry getSource() {
		// Loaded from the server on first call only. A link built from Entry objects never makes
		// this request.
		if (this.source == null)
			this.source = Entry.getById(sourceId, false, getSession());
		
		return this.source;
	}
	
	/**
	 * Get reference to the target.
	 * 
	 * @return Returns a reference to the target entry.
	 */
	public Entry getTarget() {
		if (this.target == null)
			this.target = Entry.getById(targetId, false, getSession());
		
		return this.target;
	}
	
	/**
	 * Get the identifier of the link type.
	 * 
	 * @return the identifier of the link type.
	 */
	public int getEntryLinkTypeId() {
		return this.linktypeId;
	}
	
	/**
	 * Get the description of the entry link.
	 * 
	 * @return the description of the entry link.
	 */
	public String getComment() {
		// A null comment reads as "", so save() sends an empty comment rather than omitting it.
		return this.comment == null ? "" : this.comment;
	}
	
	/**
	 * Set the description of the entry link.
	 * 
	 * @param newComment the description.
	 */
	public void setComment(String newComment) {
		// Null is rejected but "" is accepted. An equal value returns without marking the link
		// modified.
		if (newComment == null)
			throw new IllegalArgumentException("newComment");
		
		if (newComment.equals(this.comment)) 
			return;
		
		this.comment = newComment;
		noteObjectState(true, willDelete(), isDeleted());
	}
	
	/**
	 * Always throws an exception. Call Entry.getLinks() or 
	 * EntryLink.getLinks() to get the list of entry links.
	 */
	@Override
	public void refresh() {
		throw new UnsupportedOperationException("please call Entry.getLinks() or EntryLink.getLinks()");
	}
	
	/**
	 * Creates, updates, or deletes the entry link in the database.
	 */
	@Override
	public void save() {
		
		// Throws only when all three IDs are non-positive; one positive ID lets save() go on.
		if (sourceId <= 0 && targetId <= 0 && linktypeId <= 0) 
			throw new UnsupportedOperationException("Object not identified.");
		
		// Delete is checked first, then create, then update.
		if (willDelete()) {
            org.dom4j.Document reqcontent = DocumentHelper.createDocument();
            Element e = reqcontent.addElement("LF:linkoperations",
            		                          "http://quarelia.com/namespaces/cr/");
            e.addNamespace("D", "DAV:");

            e = e.addElement("LF:remove", "http://quarelia.com/namespaces/cr/");
            e.addElement("LF:linktypeid", "http://quarelia.com/namespaces/cr/").setText(
            		Integer.toString(linktypeId));
            e.addElement("LF:linkto", "http://quarelia.com/namespaces/cr/").setText(
            		Integer.toString(targetId));

            HttpUrl url = new HttpUrl("/+LF/entry/" + Integer.toString(sourceId));

            // The removal is identified by source, link type and target; the comment is not sent.
            ProtocolUtil.run("XLINK", url, null, 200, reqcontent, null, getSession());
            // After removal the link counts as new again.
            isNew = true;
		}
		else if (this.isNew()) {
			org.dom4j.Document reqcontent = DocumentHelper.createDocument();
            Element e = reqcontent.addElement("LF:linkoperations",  
            		                          "http://quarelia.com/namespaces/cr/");
            e.addNamespace("D", "DAV:");

            e = e.addElement("LF:add", "http://quarelia.com/namespaces/cr/");
			e.addAttribute("comment", getComment());
            e.addElement("LF:linktypeid", "http://quarelia.com/namespaces/cr/")
			 .setText(Integer.toString(linktypeId));
            e.addElement("LF:linkto", "http://quarelia.com/namespaces/cr/")
            .setText(Integer.toString(targetId));

            HttpUrl url = new HttpUrl("/+LF/entry/" + Integer.toString(sourceId), 
            		                  "notes=1");

            HashMap<String, String> headers = new HashMap<String, String>();
            // As in WebDAV, Overwrite: F asks the server not to replace an existing target.
            headers.put("Overwrite", "F");

            ProtocolUtil.run("XLINK", url, headers, 200, reqcontent, null, getSession());
            // Cleared only after the call returns without throwing.
            isNew = false;
		}
		else if (this.isModified()) {
			org.dom4j.Document reqcontent = DocumentHelper.createDocument();
            Element e = reqcontent.addElement("LF:entrylink",  
            		                          "http://quarelia.com/namespaces/cr/");
            e.addNamespace("D", "DAV:");

            e = e.addElement("LF:add", "http://quarelia.com/namespaces/cr/");
            e.addElement("LF:linktypeid", "http://quarelia.com/namespaces/cr/")
			 .setText(Integer.toString(linktypeId));
            e.addElement("LF:linkto", "http://quarelia.com/namespaces/cr/")
			 .setText(Integer.toString(targetId));			
			e.addElement("LF:comment", "http://quarelia.com/namespaces/cr/")
			 .setText(XmlUtil.encodeString(getComment()));

            HttpUrl url = new HttpUrl("/+LF/entry/" + Integer.toString(sourceId), 
            		                  "notes=1");

            // An update sends the comment as an element, while an add sends it as an attribute.
            ProtocolUtil.run("PUT", url, null, 200, reqcontent, null, getSession());			
		}
		super.save();
	}
	
	@SuppressWarnings("unchecked")
	void fromXML(Element content) {
        // Missing elements leave fields unchanged. Integer.parseInt throws NumberFormatException
        // on non-numeric text. LF:id fills sourceId.
        Element element = (Element) content.selectSingleNode("LF:id");
        if (element != null)
            sourceId = Integer.parseInt(element.getTextTrim());

        element = (Element) content.selectSingleNode("LF:linktypeid");
        if (element != null)
            linktypeId = Integer.parseInt(element.getTextTrim());

        element = (Element) content.selectSingleNode("LF:linkto");
        if (element != null)
            targetId = Integer.parseInt(element.getTextTrim());
		
		element = (Element) content.selectSingleNode("LF:comment");
		if (element != null)
			comment = element.getTextTrim();
	}
}
