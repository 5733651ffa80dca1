package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
The <see cref="VersionGroup" /> class is used for managing version numbers and 
the corresponding version groups that they represent on the server. <see cref="VersionGroup" 
/> objects belong to a specific <see cref="Session" /> object.
The <see cref="VersionGroup" /> must be saved explicitly.
*/
public class VersionGroup extends QuareliaObject
{
	private int id;
	private int maxVer;
	private int minVer;
	private int verCount;
	private ArrayList<VersionGroupEntry> availableEntries = new ArrayList<VersionGroupEntry>();
    private ArrayList<VersionGroupEntry> allEntries = new ArrayList<VersionGroupEntry>();

	public VersionGroup(Session session)
	{
        super(session);
	}

	/**
	Gets the version group with the specified identifier.
 	@param vgId The identifier for the version group to get.
 	@param session The session for the new version group.
	@returns The version group with the specified identifier.
	*/
	public static VersionGroup getById(int vgId, Session session)
	{
		if (vgId <= 0)
			throw new IllegalArgumentException("vgId");
		if (session == null)
			throw new IllegalArgumentException("session");

		VersionGroup vg = new VersionGroup(session);
		vg.setId(vgId);
		vg.refresh();
		return vg;
	}

	/**
		Gets the version group for the specified entry. This method will throw an 
 		exception if the entry is not under version control.
 	@param entryId The identifier for the entry for which to get the 
 		version group.
	@param session The session for the new version group.
 	@returns The version group for the specified entry.
 	@throws QuareliaRepositoryException The entry is not under version control.
	 */
	public static VersionGroup getByEntry(int entryId, Session session)
	{
		if (entryId <= 0)
			throw new IllegalArgumentException("entryId");
		if (session == null)
			throw new IllegalArgumentException("session");

		VersionGroupEntry entry = VersionGroupEntry.getByEntry(entryId, session);
		return entry.getVersionGroup();
	}

	///#region QuareliaObject Overrides
	/**
	Gets a value indicating whether this version group is a new object
	that doesn't exist on the server yet.
	*/
	public boolean isNew()
	{
		return getId() == 0;
	}

	@Override
	public boolean isModified()
	{
		if (super.isModified())
			return true;

		// New entries always count as changes. Saved entries count only once loaded (isComplete),
		// so unloaded entries are never fetched just to answer this.
		boolean flag = false;
		int count = allEntries.size();
		for (int i = 0; i < count; ++i)
		{
			VersionGroupEntry vge = allEntries.get(i);
			if (vge.isNew())
			{
				flag = true;
				break;
			}
			if (vge.isComplete() && (vge.isModified() || vge.willDelete()))
			{
				flag = true;
				break;
			}
		}

		return flag;
	}

	///#region Public properties
	public int getId()
	{
		return id;
	}

	/**
	Gets the highest version number in the version group.
	*/
	public int getMaxVersion()
	{
		return maxVer;
	}

	/**
	Gets the lowest version number in the version group.
	*/
	public int getMinVersion()
	{
		return minVer;
	}

	/**
	Gets the number of versions in the version group.
	*/
	public int getVersionCount()
	{
		// Counts the versions held in the list, not the entry count reported by the server.
		return availableEntries.size();
	}
	///#endregion

	/**
	Adds a new version to the end of this version group. This method adds a new
		version by assigning a version number to the specified entry. If you assign
		a version number that already exists in the version group, the version will
		replace the version that is currently in the group.
 	@param entry The entry to add as a new version to the
 		end of the version group.
    @param notes version notes
	*/
	public void add(Entry entry, String notes)
	{
		// Adds after the highest version: an empty group (maxVer 0) gets version 1, and maxVer 4
		// gives 5.
		add(entry, maxVer + 1, notes);
	}

	/**
	Adds a version with the specified version number to this version
		group. If you assign a version number that already exists in the version
		group, the version will replace the version that is in the group.
 	@param entry The entry to add as a new version to the
 		end of the version group.
	@param versionNumber The number of the version to add.
    @param notes version notes
	*/
	public void add(Entry entry, int versionNumber, String notes)
	{
		if (entry == null || entry.getId() <= 0)
			throw new IllegalArgumentException("The entry doesn't exist.");
		if (versionNumber < 1)
			throw new IllegalArgumentException("versionNumber");

		int addIndex = availableEntries.size();
		boolean exist = false;
		int count = availableEntries.size();
		// availableEntries stays sorted by version. The scan stops at the first version >=
		// versionNumber. With 1,2,4, adding 3 inserts at index 2, and adding 2 replaces index 1.
		// getItemAt may load each entry from the server so its version is known.
		for (int i = 0; i < count; ++i)
		{
			VersionGroupEntry vge = getItemAt(i);
			if (vge.getVersion() >= versionNumber)
			{
				addIndex = i;
				exist = vge.getVersion() == versionNumber;
				break;
			}
		}
		if (exist)
			removeAt(addIndex);

		// The new entry takes the group id as it is now, which is 0 for an unsaved group.
		VersionGroupEntry newEntry = new VersionGroupEntry(this, entry, versionNumber);
        newEntry.setNote(notes);
        availableEntries.add(addIndex, newEntry);
        // Also tracked in allEntries so save() sends it to the server.
        allEntries.add(newEntry);
		maxVer = Math.max(maxVer, versionNumber);
		if (addIndex == 0)
			minVer = versionNumber;
		noteObjectState(true, willDelete(), isDeleted());
	}

	/**
	Removes the version at the specified index. If this version is actually
		being deleted from the server, the deletion will be reflected immediately but
		will not be committed to the server until the object is saved.
 	@param index The zero-based index of the item to make not available.
	*/
	public void removeAt(int index)
	{
		VersionGroupEntry entry = availableEntries.get(index);

		// Bounds are adjusted before removal while index still points into the current list.
		// Removing the only version resets both to 0.
		if (availableEntries.size() == 1)
		{
			maxVer = 0;
			minVer = 0;
		}
		else
		{
			if (index == 0)
				minVer = getItemAt(index + 1).getVersion();
			else if (index == availableEntries.size() - 1)
				maxVer = getItemAt(index - 1).getVersion();
		}

		// Unsaved entries are simply dropped. Saved ones leave the visible list but stay in
		// allEntries, marked for deletion, so save() can delete them on the server.
		if (entry.isNew())
		{
			availableEntries.remove(entry);
			allEntries.remove(entry);
		}
		else
		{
			entry.delete(); // Marked for deletion; removed from the server on save
			availableEntries.remove(entry);
		}

		noteObjectState(true, willDelete(), isDeleted());
	}

	/**
	Gets the version at the specified index.
 	@param index The zero-based index of the version to get.
	*/
 	public VersionGroupEntry getItemAt(int index)
	{
		VersionGroupEntry entry = availableEntries.get(index);
		// Entries built from group XML know only their entry id until refreshed here.
		if (!entry.isNew() && !entry.isComplete())
			entry.refresh();
		return entry;
	}

	///#region QuareliaObject overrides
	/**
	Gets or refreshes the value of this version group
	from the version group on the server.
	*/
	@Override
	public void refresh()
	{
        org.dom4j.Document content = ProtocolUtil.run("GET", getObjectUrl(), null, 201, null, super.getSession());

		// Cleared before parsing so any element missing from the response leaves zero or empty
		// values, not stale ones.
		maxVer = minVer = verCount = 0;
		availableEntries.clear();
        allEntries.clear();

        Element element = (Element)content.selectSingleNode("/LF:versiongroup");
        if (element != null)
            fromXML(element);

		super.refresh();
	}

	//#endregion

	/* (non-Javadoc)
     * @see com.quarelia.repositoryaccess.QuareliaObject#save()
     */
    @Override
    public void save()
	{
		if (willDelete())
		{
			// Walks backward so removing at i never shifts the indices still to visit.
			for (int i = availableEntries.size() - 1; i >= 0; --i)
				removeAt(i);
		}

		// Deletions are sent first, then all entries not deleted. When the group has no id, the
		// first saved new entry creates it on the server, and parseId passes the new id to every
		// entry before the rest are saved.
		int allCount = allEntries.size();
		for (int i = 0; i < allCount; ++i)
		{
			VersionGroupEntry entry = allEntries.get(i);
			if (entry.willDelete())
				entry.save();
		}

		for (int i = 0; i < allCount; ++i)
		{
			VersionGroupEntry entry = allEntries.get(i);
			if (!entry.isDeleted())
				entry.save();
		}

		// Entries removed this round drop out of tracking. An empty group goes back to id 0, so
		// isNew() becomes true.
		allEntries.clear();
		int count = availableEntries.size();
		for (int i = 0; i < count; ++i)
			allEntries.add(availableEntries.get(i));
		if (availableEntries.isEmpty())
			id = 0;
		super.save();
	}

	void setId(int id)
	{
		this.id = id;
	}

	private HttpUrl getObjectUrl()
	{
		// The id must be set first; id 5 gives the query "id=5".
		if (id == 0)
			throw new QuareliaRepositoryException("Object not identified.");

		return new HttpUrl(new HttpUrl("/+LF/vergroup"), "id=" + Integer.toString(id));
	}

	void fromXML(Element content)
	{
        // Each count element is optional; a missing one leaves its field unchanged.
        Element element = (Element)content.selectSingleNode("LF:entrynum");
        if (element != null)
            verCount = Integer.parseInt(element.getTextTrim());

        element = (Element)content.selectSingleNode("LF:minver");
        if (element != null)
            minVer = Integer.parseInt(element.getTextTrim());

        element = (Element)content.selectSingleNode("LF:maxver");
        if (element != null)
            maxVer = Integer.parseInt(element.getTextTrim());

        List entries = content.selectNodes("LF:vergroupentries/LF:entry");
        for (int i=0; i<entries.size(); i++)
        {
            element = (Element)entries.get(i);
            // Only the entry id is known here; the rest is loaded on demand through getItemAt.
            String strTocid = element.attributeValue("tocid");
            int tocid = Integer.parseInt(strTocid);
            VersionGroupEntry e = new VersionGroupEntry(this, tocid);
            availableEntries.add(e);
            allEntries.add(e);
        }
    }

	void parseId(Element element)
	{
        String strId = element.attributeValue("id");
        // Rebinds every tracked entry so each takes this id as its group id. A missing id
        // attribute throws NumberFormatException.
        id = Integer.parseInt(strId);
		for (int i = 0; i < allEntries.size(); ++i)
		{
            VersionGroupEntry e = allEntries.get(i);
			e.setVersionGroup(this);
		}
	}

}
