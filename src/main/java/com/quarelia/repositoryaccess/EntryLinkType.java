package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.util.HashMap;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Describes the available link types. You can create 
 * multiple type of links such as legal requirement link, 
 * jurisdiction link, etc.
 * 
 */
public final class EntryLinkType extends QuareliaObject {
    /**
     * An ID of 0 means not yet stored; isNew() and getObjectUrl() both depend on it.
     */
    private String sourceLabel;
    private String targetLabel;
    private String description;
	private int id;
    
	/**
	 * Initialize the new EntryLinkType object.
	 * 
	 * @param session a Session object.
	 */
	public EntryLinkType(Session session) {
		super(session);
	}

	/**
	 * Initialize the linktype with a specified ID.
	 * @param id the linktype id.
	 * @param session a Session object.
	 */
	EntryLinkType(int id, Session session) {
		super(session);
		this.id = id;
	}
	
	/**
	 * Get an instance of EntryLinkType with the specified ID.
	 * 
	 * @param id the ID of link type.
	 * @param session a Session object.
	 * @return an instance of EntryLinkType with the specified ID.
	 */
	public static EntryLinkType getById(int id, Session session) {
		// The ID must be at least 1 and the session authenticated. Properties load immediately.
		if (id < 1 || session == null || !session.isAuthenticated()) 
			throw new IllegalArgumentException();
		
		EntryLinkType linkType = new EntryLinkType(id, session);
		linkType.refresh();
		return linkType;
	}
	
	/**
	 * Get all link types.
	 * 
	 * @param session a Session object.
	 * @return {@linkplain EntryLinkTypeCollection EntryLinkTypeCollection}
	 */
	public static EntryLinkTypeCollection getAllLinkTypes(Session session) {
		if (session == null || !session.isAuthenticated()) 
			throw new IllegalArgumentException("session");

        HttpUrl url = new HttpUrl("/+LF/linktype");
        return getEntryLinkTypes(url, session);
	}
	
	/**
	 * Whether this link type is a new instance. A new instance
	 * means that the link type is not in the database.
	 * 
	 * @return true, if the link type is not in the database.
	 */
	public boolean isNew() {
		return 0 == this.getId();
	}
	
	/**
	 * Get the id of link type.
	 * 
	 * @return the id of the link type.
	 */
	public int getId() {
		return this.id;
	}
	
	/**
	 * Get the source label. For example, a "cites" link type would have
	 * "Cites" as the source label when you have a document or folder
	 * that cites another document or folder.
	 * 
	 * @return the source label.
	 */
	public String getSourceLabel() {
		return this.sourceLabel;
	}
	
	/**
	 * Set the source label with the specified value.
	 * 
	 * @param newSourceLabel the source label.
	 */
	public void setSourceLabel(String newSourceLabel) {
		// Null and empty labels are rejected. An equal value returns without marking the type
		// modified.
		if (newSourceLabel == null || newSourceLabel.length() == 0) 
			throw new IllegalArgumentException("newSourceLabel");
		
		if (newSourceLabel.equals(this.sourceLabel)) 
			return;
		
        this.sourceLabel = newSourceLabel;
        noteObjectState(true, willDelete(), isDeleted());
	}
	
    public String getTargetLabel() {
    	return this.targetLabel;
    }
    
    public void setTargetLabel(String newTargetLabel) {
		if (newTargetLabel == null || newTargetLabel.length() == 0) 
			throw new IllegalArgumentException("newTargetLabel");
		
		if (newTargetLabel.equals(this.targetLabel)) 
			return;
		
        this.targetLabel = newTargetLabel;
        noteObjectState(true, willDelete(), isDeleted());
    }
    
    public String getDescription() {
    	return this.description;
    }
    
    public void setDescription(String newDescription) {
		if (newDescription == null || newDescription.length() == 0) 
			throw new IllegalArgumentException("newDescription");
		
		if (newDescription.equals(this.description)) 
			return;
		
        this.description = newDescription;
        noteObjectState(true, willDelete(), isDeleted());
    }
    
    /**
     * Reload the link type properties from the database. 
     */
    @Override
    public void refresh() {
    	org.dom4j.Document content = 
    		ProtocolUtil.run(
    				"GET", 
    				getObjectUrl(), 
    				null, 
    				200, 
    				null, 
    				getSession());

    	// Cleared before parsing, so anything absent from the reply stays null. The ID is kept.
    	this.description = null;
    	this.targetLabel = null;
    	this.sourceLabel = null;
    	
    	@SuppressWarnings("unchecked")
		Element element = (Element)content.selectSingleNode("/LF:linktype");
        // Without an LF:linktype element, the labels and description stay null.
        if (element != null) 
            fromXML(element);

		super.refresh();
    }
    
    /**
     * Creates, updates or delete the object from the database.
     */
    @Override
    public void save() {
        if (willDelete()) {
            ProtocolUtil.run(
            		"DELETE", 
            		getObjectUrl(), 
            		null, 
            		200, 
            		null, 
            		null, 
            		getSession());
            // Resetting the ID makes the object new again and points its URL back at the
            // collection.
            this.id = 0;
        }
        else if (isNew() || isModified()) {
            org.dom4j.Document reqcontent = DocumentHelper.createDocument();
            Element e = reqcontent.addElement("LF:linktype", "http://quarelia.com/namespaces/cr/").addNamespace("D", "DAV:");
            if (this.id != 0)
                e.addElement("LF:id", "http://quarelia.com/namespaces/cr/").setText(Integer.toString(this.id));
            e.addElement("LF:sourcelabel", "http://quarelia.com/namespaces/cr/").setText(XmlUtil.encodeString(this.sourceLabel));
            e.addElement("LF:targetlabel", "http://quarelia.com/namespaces/cr/").setText(XmlUtil.encodeString(this.targetLabel));
            e.addElement("LF:descrip", "http://quarelia.com/namespaces/cr/").setText(XmlUtil.encodeString(this.description));
            
            HashMap<String, String> headers = new HashMap<String, String>();
			// These headers are used only by the update call; the create call below sends none.
			headers.put("Overwrite", this.isNew() ? "F" : "T");

	    	if (this.isNew()) {
	    		// Creation expects 201. If the reply carries LF:id, fromXML stores it and isNew()
	    		// turns false.
	    		org.dom4j.Document content = 
	    			ProtocolUtil.run(
	    					"PUT", 
	    					getObjectUrl(), 
	    					null, 
	    					201, 
	    					reqcontent, 
	    					getSession());

				@SuppressWarnings("unchecked")
				Element element = (Element)content.selectSingleNode("/LF:linktype");
	    		if (element != null)
	    			fromXML(element);
	    	}
	    	else {
	            // An update expects 200, and its reply is not read.
	            ProtocolUtil.run(
            		 "PUT", 
            		 getObjectUrl(),
            		 headers, 
            		 200, 
            		 reqcontent, 
            		 null, 
            		 getSession());
	    	}
        }
        super.save();
    }
    
    @SuppressWarnings("unchecked")
	void fromXML(Element content) {
        Element element = (Element) content.selectSingleNode("LF:id");
        if (element != null)
            this.id = Integer.parseInt(element.getTextTrim());

        element = (Element) content.selectSingleNode("LF:sourcelabel");
        if (element != null)
            this.sourceLabel = element.getTextTrim();

        element = (Element) content.selectSingleNode("LF:targetlabel");
        if (element != null)
            this.targetLabel = element.getTextTrim();

        element = (Element) content.selectSingleNode("LF:descrip");
        if (element != null)
            this.description = element.getTextTrim();
    }
    
    private HttpUrl getObjectUrl() {
        // ID 0 gives the bare collection URL used for creation; ID 7 gives /+LF/linktype with
        // query id=7.
        if (0 == this.id)
            return new HttpUrl("/+LF/linktype");
        else
            return new HttpUrl(new HttpUrl("/+LF/linktype"), 
            		           "id=" + Integer.toString(this.id));
    }
    
    @SuppressWarnings("unchecked")
	private static EntryLinkTypeCollection getEntryLinkTypes(
    		                                     HttpUrl url, 
    		                                     Session session) {
    	
        org.dom4j.Document content =  ProtocolUtil.run("GET", url, null, 200, null, session);

        EntryLinkTypeCollection collection = new EntryLinkTypeCollection();
        // An empty reply gives an empty collection.
        List<Element> linkTypes = content.selectNodes("/LF:col/LF:linktype");
        for (int i=0; i<linkTypes.size(); i++)
        {
    		// Starts with ID 0; fromXML sets the ID from LF:id.
    		EntryLinkType linkType = new EntryLinkType(session);
    		linkType.fromXML(linkTypes.get(i));
    		collection.add(linkType);
        }
        return collection;
    }
}
