package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
The <see cref="VersionGroupEntry" /> class represents a version of an entry on the server.
All instances of the <see cref="VersionGroupEntry" /> class are members of a specific <see
cref="VersionGroup" /> object, which represents versions of an entry.
*/

public class VersionGroupEntry extends QuareliaObject 
{
	private int entryId;
    private int vgroupid;
    private int version;
    private String notes;
    private boolean isNew;
	private Entry entry;
	private VersionGroup versionGroup;
    private boolean isLatestVersion;
    private boolean isComplete;

    /**
     * Used for lookups by entry; the group is unknown until refresh() reads vgroupid.
     */
    VersionGroupEntry(int entryId, Session session)
	{
	    super(session);
		vgroupid = 0;
		this.entryId = entryId;
		isNew = false;
	}

    /**
     * An existing version listed by its group. isComplete stays false until refreshed.
     */
    VersionGroupEntry(VersionGroup versionGroup, int entryId)
	{
	    super(versionGroup.getSession());
		this.versionGroup = versionGroup;
		vgroupid = versionGroup.getId();
		this.entryId = entryId;
		isNew = false;
	}

    VersionGroupEntry(VersionGroup versionGroup, Entry entry, int versionNumber)
	{
	    super(versionGroup.getSession());

		vgroupid = versionGroup.getId();
		this.versionGroup = versionGroup;
		this.entry = entry;
		entryId = entry.getId();
		version = versionNumber;
        // Compared against the group's maximum before the group records this number, so a number
        // above it is the latest too.
        isLatestVersion = versionNumber >= versionGroup.getMaxVersion();
        isNew = true;
	}

    boolean isComplete()
    {
        return isComplete;
    }

/**
    Gets the version group entry for the specified entry.
    @param entryId The identifier of the entry.
    @param session The session for the new object
    @return The version group item for the specified entry and a version group.
*/
    public static VersionGroupEntry getByEntry(int entryId, Session session)
    {
        if (entryId <= 0)
            throw new IllegalArgumentException("entryId");
        if (session == null)
            throw new IllegalArgumentException("session");

        VersionGroupEntry entry = new VersionGroupEntry(entryId, session);
        entry.refresh();
        // A vgroupid of 0 after refresh means the server placed the entry in no version group.
        if (entry.vgroupid == 0)
            throw new QuareliaRepositoryException(9137, ResourceBundle.getMessage(9137));
        return entry;
    }

	/**
	Gets a value indicating whether the version group entry is a new object
		that doesn't exist on the server.
	*/
	public boolean isNew()
	{
		return isNew;
	}

    ///#region Public properties
    /**
     * Gets the entry of this version group entry.
     */
    public Entry getEntry()
    {
        if (entry == null)
            entry = Entry.getById(entryId, false, getSession());

        return entry;
    }

    /**
	Gets the version group that contains this version.
	*/
	public VersionGroup getVersionGroup()
	{
		if (versionGroup == null)
			versionGroup = VersionGroup.getById(vgroupid, getSession());

		return versionGroup;
	}

	/**
	Gets the version number of this object.
	*/
	public int getVersion()
	{
		return version;
	}

	/**
	Gets a value indicating whether this version is the latest in this version group.
	*/
	public boolean isLatestVersion()
	{
		return isLatestVersion;
	}

	/**
	Gets or sets the notes for this version entry.
	*/
	public String getNote()
	{
		return notes == null ? "" : notes;
	}

	public void setNote(String newNote)
    {
		if (newNote == null)
			throw new IllegalArgumentException("newNote");

		if (!newNote.equals(notes))
		{
			notes = newNote;
			noteObjectState(true, willDelete(), isDeleted());
		}
    }

	/**
	Gets or refreshes the value of this version entry from the version entry 
	on the server.
	*/
	@Override
	public void refresh() 
	{
		// Group fields are reset first so elements missing from the response read as "no group"
		// and version 0.
		vgroupid = 0;
		versionGroup = null;
		isLatestVersion = false;
		version = 0;

        org.dom4j.Document content = ProtocolUtil.run("GET", getObjectUrl(), null, 201, null, this.getSession());
        Element element = (Element)content.selectSingleNode("/LF:docversion");
        if (element != null)
            fromXML(element);

        super.refresh();
    }

	/* (non-Javadoc)
     * @see com.quarelia.repositoryaccess.QuareliaObject#save()
     */
    @Override
    public void save() 
	{
		if (willDelete())
		{
            ProtocolUtil.run("DELETE", getObjectUrl(), null, 200, null, null, this.getSession());

			// After deletion the object is detached from its group and counts as new again.
			vgroupid = 0;
			isNew = true;
		}
		else if (isNew() || isModified())
		{
            org.dom4j.Document reqcontent = DocumentHelper.createDocument();
            Element root = reqcontent.addElement("LF:docversion", "http://quarelia.com/namespaces/cr/");
            root.addNamespace("D", "DAV:");
            Element element = root.addElement("LF:docversionnumber", "http://quarelia.com/namespaces/cr/");
            element.setText(Integer.toString(version));
            element = root.addElement("LF:notes", "http://quarelia.com/namespaces/cr/");
            element.setText(XmlUtil.encodeString(this.getNote()));

            // With no group id, the PUT creates the group and must answer 201 with the new group.
            // The id read from it is then passed to every entry of that group. Updates to an
            // existing group expect 200.
            if (vgroupid == 0)
            {
                org.dom4j.Document content = ProtocolUtil.run("PUT", getObjectUrl(), null, 201, reqcontent, this.getSession());
                Element groupElement = (Element)content.selectSingleNode("/LF:versiongroup");
                if (groupElement != null)
                {
                    VersionGroup tmpVg = versionGroup;
                    if (tmpVg == null)
                        tmpVg = new VersionGroup(this.getSession());
                    tmpVg.parseId(groupElement);
                    vgroupid = tmpVg.getId();
                }
            }
            else
            {
                ProtocolUtil.run("PUT", getObjectUrl(), null, 200, reqcontent, null, this.getSession());
            }

			isNew = false;
		}
	   						
		super.save();	    
	}

	void setVersionGroup(VersionGroup vg)
	{
		versionGroup = vg;
		vgroupid = vg.getId();
	}

	private HttpUrl getObjectUrl()
	{
		if (entryId == 0)
			throw new UnsupportedOperationException("Object not identified.");

		// For example, entryId 12 with no group gives "/+LF/entry/12" with "vgroupid=0".
		return new HttpUrl("/+LF/entry/" + Integer.toString(entryId), "vgroupid=" + Integer.toString(vgroupid));
	}

	void fromXML(Element content)
	{
        Element element = (Element)content.selectSingleNode("LF:vgroupid");
        if (element != null)
        {
            vgroupid = Integer.parseInt(element.getTextTrim());
        }

        element = (Element)content.selectSingleNode("LF:docversionnumber");
        if (element != null)
        {
            version = Integer.parseInt(element.getTextTrim());
        }

        element = (Element)content.selectSingleNode("LF:islatestversion");
        if (element != null)
        {
            // Only the exact text "1" means latest; any other value means not latest.
            isLatestVersion = "1".equals(element.getTextTrim());
        }

        element = (Element)content.selectSingleNode("LF:notes");
        if (element != null)
        {
            notes = element.getTextTrim();
        }

        // Marked complete even if some elements were absent.
        isComplete = true;
	}
	
}
