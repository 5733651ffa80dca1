package com.quarelia.repositoryaccess;

import com.quarelia.protocol.ErrorCode;
import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

abstract public class Entry extends QuareliaObject
{

	/**
	 Gets the entry for the specified path.
	 
	 @param path The entry path to the requested entry.
	 @param willFollow Whether to follow a shortcut if the entry within the path represents a shortcut to the requested entry.
	 @param session The session for which this operation will be performed on the server.
	 
	 @return
	 The entry that was requested and its data is loaded.
	 The entry is up-to-date with respect to the server.
	*/
	public static Entry getByPath(String path, boolean willFollow,Session session)
	{
		 // The string is parsed into an EntryPath before lookup.
		 return getByPath(new EntryPath(path), willFollow, session);
	}

	/**
	 Gets the entry for the specified path and name.
	 
	 @param parent The entry path to the parent folder.
	 @param name The name of the entry.
	 @param willFollow Whether to follow a shortcut if the entry within the path represents a shortcut to the requested entry.
	 @param session The session for which this operation will be performed on the server.
	 
	 @return
	 The entry that was requested and its data is loaded.
	 The entry is up-to-date with respect to the server.
	*/
	public static Entry getByPath(String parent, String name, boolean willFollow, Session session)
	{
		return getByPath(new EntryPath(parent), name, willFollow, session);
	}


	/**
	 Gets the entry for the specified path.
	 
	 @param parent The entry path to the parent folder.
	 @param name The name of the entry.
	 @param willFollow Whether to follow a shortcut if the entry within the path represents a shortcut to the requested entry.
	 @param session The session for which this operation will be performed on the server
	 
	 @return
	 The entry that was requested and its data is loaded.
	 The entry is up-to-date with respect to the server.
	*/
	
	public static Entry getByPath(Folder parent, String name, boolean willFollow, Session session)
	{
		// The folder's path is used, not its ID, so the lookup relies on that path being current.
		return getByPath(parent.getPath(), name, willFollow, session);
	}

	/**
	 Gets the entry for the specified Quarelia ID.
	 
	 @param id The ID of the requested entry.
	 @param willFollow Whether to follow a shortcut if the entry within the path represents a shortcut to the requested entry.
	 @param session The session for which this operation will be performed on the server.
	 
	 @return
	 The entry that was requested and its data is loaded.
	 The entry is up-to-date with respect to the server.
	*/
	public static Entry getById(int id, boolean willFollow, Session session)
	{
		// The first fetch may follow a shortcut and records the resolved ID. refresh then fetches
		// again by that ID, without following, and also loads field values.
		Entry entry = Entry.getEntry(null, Entry.getUrl(id), willFollow, session);
		entry.refresh();
		return entry;
	}

	
	/**
	 Calculate's the current user's effective rights for the entry specified.
	 
	 @param entryId The Id of the entry.
	 @param session The session for which this operation will be performed on the server.
	 
	 Returns The effective rights for the user.
	 @see EntryRights
	*/
	static public EnumSet<EntryRights> getEffectiveRights(int entryId, Session session)
	{
		// IDs below 1 are rejected before any request. An unauthenticated or null session is
		// rejected as well.
		if(entryId < 1)
		{
			throw new IllegalArgumentException("entryId");
		}
		if(session == null || !session.isAuthenticated())
		{
			throw new IllegalArgumentException("session");
		}

		HttpUrl url = new HttpUrl("/+LF/entry/" + Integer.toString(entryId));

		return getEffectiveRightsFromServer(url, session);
	}

	/**
	 Calculate's the current user's effective rights for the entry specified.
	 
	 @param entryPath The entry path to the entry.
	 @param session The session for which this operation will be performed on the server.
	 
	 Returns The effective rights for the user.
	 @see EntryRights
	*/
	static public EnumSet<EntryRights> getEffectiveRights(EntryPath entryPath, Session session)
	{
		if(entryPath == null)
		{
			throw new NullPointerException("entryPath");
		}
		if(session == null || !session.isAuthenticated())
		{
			throw new IllegalArgumentException("session");
		}
		String path = entryPath.toEscapedPath();
		HttpUrl url = new HttpUrl(path);
		return getEffectiveRightsFromServer(url, session);
	}


    static private EnumSet<EntryRights> getEffectiveRightsFromServer(HttpUrl url, Session session)
    {
	    // The set starts empty. Each privilege element found adds one right, and an absent element
	    // means that right is not granted.
	    EnumSet<EntryRights> eRights = EnumSet.noneOf(EntryRights.class);

	    HashMap<String, String> headers = new HashMap<String, String>();
	    headers.put("Depth", "0");
	    org.dom4j.Document reqcontent = DocumentHelper.createDocument();
	    Element root = reqcontent.addElement("D:propfind", "DAV:");
	    Element set = root.addElement("D:prop", "DAV:");
	    set.addElement("D:current-user-privilege-set", "DAV:");

	    org.dom4j.Document content = ProtocolUtil.run("PROPFIND", url, headers, 207, reqcontent, session);

	    ProtocolUtil.decodeMultistatusError(session, content);
	    Element rootElement = (Element)content.selectSingleNode("/D:multistatus/D:response/D:propstat/D:prop/D:current-user-privilege-set");

	    Node node = rootElement.selectSingleNode("D:privilege/D:read");
	    if (node != null)
	    {// dav:read
	        eRights.add(EntryRights.READ);
	    }
	    node = rootElement.selectSingleNode("D:privilege/D:write-content");
	    if (node != null)
	    {// dav:write-content
	        eRights.add(EntryRights.WRITE_CONTENT);
	    }
	    node = rootElement.selectSingleNode("D:privilege/D:write-properties");
	    if (node != null)
	    {// dav:write-properties
			eRights.add(EntryRights.WRITE_METADATA);
	    }
	    node = rootElement.selectSingleNode("D:privilege/D:read-acl");
	    if (node != null)
	    {// dav:read-acl
	        eRights.add(EntryRights.READ_PERMISSIONS);
	    }
	    node = rootElement.selectSingleNode("D:privilege/D:write-acl");
	    if (node != null)
	    {// dav:write-acl
	        eRights.add(EntryRights.CHANGE_PERMISSIONS);
	    }

	    node = rootElement.selectSingleNode("D:privilege/LF:browse-access");
		if (node != null)
	    {// LF:browse-access
	        eRights.add(EntryRights.BROWSE);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:add-page");
	    if (node != null)
	    {// LF:add-page
	        eRights.add(EntryRights.ADD_PAGE);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:rename");
	    if (node != null)
	    {// LF:rename
	        eRights.add(EntryRights.RENAME);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:remove-page");
	    if (node != null)
	    {// LF:remove-page
	        eRights.add(EntryRights.REMOVE_PAGE);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:freeze-entry");
	    if (node != null)
	    {// LF:freeze-entry
			eRights.add(EntryRights.FREEZE);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:annotate");
	    if (node != null)
	    {// LF:annotate
	        eRights.add(EntryRights.ANNOTATE);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:see-through-redactions");
	    if (node != null)
	    {// LF:see-through-redactions
	        eRights.add(EntryRights.SEE_THROUGH_REDACTIONS);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:see-annotations");
	    if (node != null)
	    {// LF:see-annotations
			eRights.add(EntryRights.SEE_ANNOTATIONS);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:set-review-date");
	    if (node != null)
	    {// LF:set-review-date
			eRights.add(EntryRights.SET_REVIEW_DATE);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:create-folder");
	    if (node != null)
	    {// LF:create-folder
			eRights.add(EntryRights.CREATE_FOLDER);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:create-document");
	    if (node != null)
	    {// LF:create-document
			eRights.add(EntryRights.CREATE_DOCUMENT);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:set-event-date");
	    if (node != null)
	    {// LF:set-event-date
			eRights.add(EntryRights.SET_EVENT_DATE);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:close-folder");
	    if (node != null)
	    {// LF:close-folder
			eRights.add(EntryRights.CLOSE);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:delete");
	    if (node != null)
	    {// LF:delete
			eRights.add(EntryRights.DELETE);
	    }
	    node = rootElement.selectSingleNode("D:privilege/LF:write-owner");
	    if (node != null)
	    {// LF:write-owner
			eRights.add(EntryRights.TAKE_OWNERSHIP);
	    }
	    // The propstat status is checked only after the rights are collected. A blank status is
	    // ignored. Otherwise it must end in "200 OK", compared case-insensitively: "HTTP/1.1 200
	    // OK" passes and "HTTP/1.1 403 Forbidden" throws.
	    node = content.selectSingleNode("/D:multistatus/D:response/D:propstat/D:status");
	    if (node != null)
	    {// a status other than 200 OK is an error
	        String text = node.getText();
	        if (text != null && text.trim().length() != 0)
	        {
	            if(!text.trim().toUpperCase().endsWith("200 OK"))
	            {
		            throw ProtocolUtil.decodeError(session, ProtocolUtil.decodeStatus(text.trim()).getCode(), ErrorCode.NO_ERROR);
	            }
	        }
	    }
	    return eRights;
    }


	int id;
	private UUID uuid;
    EntryType type;
	private Calendar lastModified;
	private Calendar creationTime;
	private EntryPath parentpath;
	private String template = "";
	private String volume;
	private String name;
	private String language = "";
	private String creatorName;
	private String comment = "";
	EntryLock lock;
	private boolean isIndexed;
	private EntryTagCollection tags = null;
	private FieldValueCollection fields = new FieldValueCollection();
	private EntryLinkCollection links = null;
	private ArrayList<BadFieldValue> badfieldVals;
	boolean doesInheritFilter = true;
	boolean fieldsModified = false;
	boolean languageModified = false;
	boolean commentModified = false;
	String filterExp = "";
	int linkto;
	long eTag;
    EntryType linkType;

	/**
	 Gets the type of this entry.
	*/
	public EntryType getEntryType()
	{
		return type;
	}

	Entry(Session session)
	{
		super(session);
	}

	Entry(int id, Session session)
	{
		this(session);
	    this.id = id;
	}

	Entry(int id, EntryLock lock, Session session)
	{
		this(session);
		this.id = id;
		this.lock = lock;
	}

	/**
	 Gets whether this entry has been indexed.
	*/
	public boolean isIndexed()
	{
		return isIndexed;
	}

	/**
	 Gets the name of the user that created this entry.
	*/
	public String getCreatorName()
	{
		return creatorName;
	}

	/**
	 Gets the uuid.
	*/
	public UUID getUuid()
	{
		return uuid;
	}

	/**
	 Gets the last modified time of the entry in Coordinated Universal Time (UTC).
	*/
	public Calendar getLastModifiedUTC()
	{
		return lastModified;
	}

	/**
	 Gets the creation time of the entry in Coordinated Universal Time (UTC).
	*/
	public Calendar getCreationTimeUTC()
	{
		return creationTime;
	}

	/**
	 Gets the last modified time of the entry in local time.
	*/
	public Calendar getLastModified()
	{
		return getSession().getLocale().toLocal(lastModified);
	}

	/**
	 Gets the creation time of the entry in local time.
	*/
	public Calendar getCreationTime()
	{
		return getSession().getLocale().toLocal(creationTime);
	}

	/**
	 Gets the name of the template associated with this entry.
	*/
	public String getTemplate()
	{
		return template;
	}

	/**
	 Gets the name of the volume on which the entry resides.
	*/
	public String getVolume()
	{
		return volume;
	}

	/**
	 Gets the full path of the entry.
	*/
	public EntryPath getPath()
	{
		// ID 1 is the root folder
		if(getId() == 1)
		{
			return EntryPath.ROOT;
		}
		return new EntryPath(parentpath, name);
	}

	/**
	 Gets the unique ID that identifies this entry on the server.
	*/
	public int getId()
	{
		return this.id;
	}

	/**
	 Gets the path of the parent container for this entry.
	*/
	public EntryPath getParentPath()
	{
		return parentpath;
	}

	/**
	 Gets the name of the entry.
	*/
	public String getName()
	{
		return name;
	}

	/**
	 Gets or sets the language for this <see cref="Entry"/>.
	*/
	public String getLanguage()
	{
		return language;
	}
	
	public void setLanguage(String language)
	{
		if (language == null)
		{
			throw new NullPointerException("language");
		}

		// Only a real change marks the entry modified. Setting the same value leaves save with
		// nothing to send. The delete flags are passed through unchanged.
		if (!this.language.equals(language))
		{
			this.language = language;
			noteObjectState(true, this.willDelete(), this.isDeleted());
			languageModified = true;
		}
	}

	/**
	 Gets or sets the comment for this entry.
	*/
	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		if (comment == null)
		{
			throw new NullPointerException("comment");
		}

		if (!this.comment.equals(comment))
		{
			this.comment = comment;
			noteObjectState(true, willDelete(), isDeleted());
			commentModified = true;
		}
	}

	/**
	 Gets the enumeration of tag names associated with this entry.
	*/
	public EntryTagCollection getTags()
	{
		if (tags == null)
		{
			tags = EntryTag.getTags(this);
		}
		return tags;
	}

	/**
	 Gets the collection of all links associated with this <see cref="Entry"/>.
	*/
	public EntryLinkCollection getLinks()
	{
		if (links == null)
		{
			links = EntryLink.getLinks(this);
		}
		return links;
	}

	/**
	 Gets the entity tag of the entry.
	 ETag: Can be used to determine whether two resources are identical.
	*/
	public String getETag()
	{
		// The numeric tag is returned as a decimal string, for example 42 becomes "42". This is
		// the form lockWithCheck compares against.
		return Long.toString(eTag);
	}

	/**
	 Gets a copy of the <see cref="FieldValueCollection"/> associated with this entry.
	 Use the <see cref="Entry.setFields(FieldValueCollection)"/> method to modify the field value collection.
	*/
	public FieldValueCollection getFields()
	{
		// Callers get a clone, so editing it does not change this entry. setFields must be called
		// to store changes and mark them for save.
		return (FieldValueCollection)fields.clone();
	}

	/**
	 Calculate's the current user's effective rights for the entry described by the Entry object.
	 
	 Returns The effective rights for the user.
	 @see EntryRights
	*/
	public EnumSet<EntryRights> getEffectiveRights()
	{
		return getEffectiveRightsFromServer(getObjectUrl(), getSession());
	}

	/**
	 Sets the <see cref="FieldValueCollection"/> associated with this entry.
	 Setting the field value collection with this method will clear the field values previously associated with this entry and replace it with
	 a copy of the <see cref="FieldValueCollection"/> provided.
	 
	 @param fields The field value collection to set.
	*/
	public void setFields(FieldValueCollection fields)
	{
		// Null clears all field values. The entry is always marked modified, even if the new
		// values match the old ones.
		if (fields != null)
		{
			this.fields = (FieldValueCollection)fields.clone();
		}
		else
		{
			this.fields = new FieldValueCollection();
		}

		fieldsModified = true;
		noteObjectState(true, willDelete(), isDeleted());
	}
	
	// get the listing for the entry
	public SingleEntryListing getEntryListing(EntryListingSettings profile)
	{
		return new SingleEntryListing(this, profile);
	}
	
	/**
	 Copies an entry on the Quarelia Server.
	 
	 @param parent The destination entry path for the copy.
	 @param name The name of the copied entry.
	 @param options Options to customize the copy behavior.
	 @see LongOperation
	 @see EntryNameOption
	 Remarks The operation is processed asynchronously as a long operation.
	*/
	public LongOperation copyToAsync(EntryPath parent, String name, EnumSet<EntryNameOption> options)
	{
		// The copy is started as a long operation, and the caller tracks it through the returned
		// object.
		return (LongOperation)copyTo(new EntryPath(parent, name), options, true);
	}

	/**
	 Moves an entry on the Quarelia Server.
	 
	 @param parent The destination parent entry path for the moved entry.
	 @param newName The new name of the moved entry.
	 @see EntryNameOption
	*/
	public void moveTo(EntryPath parent, String newName)
	{
		EnumSet<EntryNameOption> enumSet = EnumSet.of(EntryNameOption.NONE);
		moveTo(parent, newName, enumSet);
	}

	/**
	 Moves an entry on the Quarelia Server.
	 
	 @param parent The destination parent entry path for the moved entry.
	 @param newName The new name of the moved entry.
	 @param options Options to customize the move behavior.
	 @see EntryNameOption
	 Remarks If the call was successful and <see cref="EntryNameOption.EnableTokenSubstitution"/> or 
	 <see cref="EntryNameOption.Autorename"/> was passed as one of the methods options,
	 the entry that was moved is refreshed to reflect the changes on the server.
	 Otherwise, the path of the moved entry is changed to simulate the move.
	*/
	public void moveTo(EntryPath parent, String newName, EnumSet<EntryNameOption> options)
	{
		// The private move sends the current path as the source. It has to run before name and
		// parentpath are updated below.
		moveTo(new EntryPath(parent, newName), options);
		int optionValue = EntryNameOption.toInt(options);
		// With autorename or token substitution, the server may choose a name other than newName,
		// so the entry is reloaded. Otherwise the local path is updated with no extra request.
		if ((optionValue & EntryNameOption.ENABLE_TOKEN_SUBSTITUTION.getValue()) == EntryNameOption.ENABLE_TOKEN_SUBSTITUTION.getValue() || (optionValue & EntryNameOption.AUTORENAME.getValue()) == EntryNameOption.AUTORENAME.getValue())
		{
			refresh();
		}
		else
		{
			name = newName;
			parentpath = parent;
		}
	}

	/**
	 Acquires a lock on the entry.
	 
	 @param type The type of lock to acquire on the entry.
	 @see LockType
	*/
	public void lock(LockType type)
	{
		// The lock object is created on first use from the current path and ID, and is reused for
		// later lock calls.
		if (lock == null)
		{
			lock = new EntryLock(this.getPath(), this.getSession());
			lock.id = this.getId();
		}
		lock.lock(type);
	}

	/**
	 Acquires a lock on the entry using the entity tag specified.
	 
	 @param type The type of lock to acquire on the entry.
	 @param eTag The entity tag to check against the entry's current entity tag.
	 @see LockType
	*/
	public void lockWithCheck(LockType type, String eTag)
	{
		if (lock == null)
		{
			lock = new EntryLock(this.getPath(), this.getSession());
			lock.id = this.getId();
		}
		lock.lockWithCheck(type, eTag);
	}

	/**
	 Renames an entry on the Quarelia Server.
	 
	 @param newName The new name of the moved entry.
	*/
	public void rename(String newName)
	{
		EnumSet<EntryNameOption> enumSet = EnumSet.of(EntryNameOption.NONE);
		rename(newName, enumSet);
	}

	/**
	 Renames an entry on the Quarelia Server.
	 
	 @param newName The new name of the moved entry.
	 @param options Options to customize the rename behavior.
	*/
	public void rename(String newName, EnumSet<EntryNameOption> options)
	{
		// A rename is a move within the same parent folder.
		moveTo(parentpath, newName, options);
	}

	/**
	 Deletes an entry on the Quarelia Server.
	 
	 Remarks The operation is processed asynchronously as a long operation.
	 @see LongOperation
	*/
	public LongOperation deleteAsync()
	{
		// The local ID becomes 0 once the request is accepted, before the server finishes
		// deleting.
		return deleteFromServer(true);
	}

	/**
	 Unlocks the entry.
	 
	*/
	public void unlock()
	{
		if (lock != null)
		{
			lock.unlock();
		}
	}

	/**
	 Gets whether the entry is locked by Quarelia Api.
	*/
	public boolean isLocked()
	{
		// Only locks taken through this object count here.
		return ((lock != null) && lock.isLocked());
	}

	/**
	 Gets the lock token for a Quarelia API lock of the entry,
	 or null if the entry is not locked.
	*/
	public EntryLockToken getLockToken()
	{
		// Null is returned whenever no API lock is held, including when a lock object exists but
		// is released.
		if (isLocked())
		{
			return lock.getLockToken();
		}
		return null;
	}

	/**
	 Refreshes the entry to reflect the data on the server.
	 
	*/
	@Override
	public void refresh()
	{
		// This refetches by ID into this same object. It reloads fields, and drops cached links
		// and tags so their getters fetch again on next use.
		Entry.getEntry(this, Entry.getUrl(this.id), false, getSession());
		getFieldsInternal();
		links = null;
		tags = null;
		super.refresh();
	}

	public abstract void create(Folder parent, String name, EnumSet<EntryNameOption> options);

	/**
	 Updates the entry on the Quarelia Server.
	 
	 @see MultiStatusException
	*/
	@Override
	public void save()
	{
		// A pending delete takes precedence, and unsaved property changes are not sent.
		if (willDelete())
		{
			deleteFromServer(false);
		}
		else if (isModified())
		{
			HashMap<String, String> headers = new HashMap<String, String>();
			// While this entry holds an API lock, the lock token goes in the If header.
			if (this.isLocked())
			{
				headers.put("If", this.getLockToken().getUntaggedIfToken());
			}
			org.dom4j.Document reqcontent = DocumentHelper.createDocument();
			Element root = reqcontent.addElement("D:propertyupdate", "DAV:");
			root.addNamespace("LF", "http://quarelia.com/namespaces/cr/");
			root.addNamespace("F", "http://quarelia.com/namespaces/cr/fields/");
			Element newelem = root.addElement("D:set", "DAV:");
			Element set = newelem.addElement("D:prop", "DAV:");
			// Only changed fields, language and comment are written. Folders and record series
			// always send their filter expression and inheritance flag, T or F.
			if (fieldsModified)
			{
				fields.toXML(set, true);
			}
			if (languageModified)
			{
				Element el = set.addElement("LF:language", "http://quarelia.com/namespaces/cr/");
				el.setText(XmlUtil.encodeString(language));
			}
			if (commentModified)
			{
				Element el = set.addElement("D:comment", "DAV:");
				el.setText(XmlUtil.encodeString(comment));
			}
			if (type.equals(EntryType.FOLDER) || type.equals(EntryType.RECORD_SERIES))
			{
				Element el = set.addElement("LF:filterexpr", "http://quarelia.com/namespaces/cr/");
				el.addAttribute("inheritfilter", ((doesInheritFilter) ? "T" : "F"));
				el.setText(XmlUtil.encodeString(filterExp));
			}
	
			MultiStatusException multiExp = ProtocolUtil.run("PROPPATCH", this.getObjectUrl(), headers, reqcontent, this.getSession());

			// The comment and language flags are reset as soon as the request returns, before any
			// multistatus errors are examined.
			commentModified = false;
			languageModified = false;
			if (multiExp != null)
			{
				// The bad field list is created once and cleared on each failing save. Only errors
				// in the fields namespace are collected. The exception is then thrown, so the base
				// save is skipped.
				if (badfieldVals == null)
				{
					badfieldVals = new ArrayList<BadFieldValue>();
				}
				else
				{
					badfieldVals.clear();
				}
				for (int i = 0; i < multiExp.getExtraErrorCount(); i++)
				{
					InnerExtraException extraError = multiExp.getExtraError(i);
	                if (extraError != null)
	                {
				    if ("http://quarelia.com/namespaces/cr/fields/".equals(extraError.getNamespace()))
				    {
				        badfieldVals.add(new BadFieldValue(extraError, this.getSession()));
				    }
	
	                }
					
				}
				throw multiExp;
	
			}
			// The fields flag is reset only once the save has succeeded.
			fieldsModified = false;
		}
		super.save();
		
	}

	/**
	 Retrieves the bad field values returned by a previous put operation.
	 Calling this property has no effect on future save operations.
	 
	*/
	public List<BadFieldValue> getBadFieldValues()
	{
		// This is null until a save has failed with multistatus errors. It returns the internal
		// list itself.
		return badfieldVals;
	}

	/** Copies an entry on the Quarelia Server.
	 @param parent The destination entry path for the copy.
	 @param name The name of the copied entry.
	 @param options Options to customize the copy behavior.
	 @return The entry ID of the newly copied entry.
	 @see EntryNameOption
	 */
	public int copyTo(EntryPath parent, String name, EnumSet<EntryNameOption> options)
	{
		return copyTo(new EntryPath(parent, name), options);
	}

	/**
	 Copies an entry on the Quarelia Server.
	 
	 @param path The destination entry path for the copy.
	 @param options Options to customize the copy behavior.
	 @return The entry ID of the newly copied entry.
	 @see EntryNameOption
	*/
	public int copyTo(EntryPath path, EnumSet<EntryNameOption> options)
	{
		return (Integer)copyTo(path, options, false);
	}

	/**
	 * The DELETE request expects 204. In long operation mode, the X-LF-OperationID response header
	 * is parsed as a UUID, and parsing throws if it is not one. Without a long operation, null is
	 * returned.
	 */
	private LongOperation deleteFromServer(boolean useLongOperation)
	{
		UUID longop = null;

		HashMap<String, String> headers = new HashMap<String, String>();
		if (this.isLocked())
		{
			headers.put("If", lock.getLockToken().getUntaggedIfToken());
		}
		if (useLongOperation)
		{
			headers.put("X-LF-LongOperation", "T");
			longop =  UUID.fromString(ProtocolUtil.run("DELETE", this.getUrl(this.id), headers, 204, null, "X-LF-OperationID", this.getSession()));
		}
		else
		{
			ProtocolUtil.run("DELETE", this.getUrl(this.id), headers, 204, null, null, this.getSession());
		}

		// The lock is removed from the session and dropped, and the ID is set to 0. This marks the
		// entry as deleted on the client even while an async delete is still running.
		if (lock != null)
		{
			getSession().removeEntryLock(lock);
			lock = null;
		}
		this.id = 0;

		LongOperation op = null;
		if (longop!= null)
		{
			op = new LongOperation(longop, LongOperationType.ENTRYDELETE, this.getSession());
		}
		return op;
	}

	/**
	 * Each name option becomes a T or F header. MOVE is sent from the current path and expects
	 * 201. Afterwards the lock is removed from the session and cleared.
	 */
	private void moveTo(EntryPath destPath, EnumSet<EntryNameOption> options)
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Destination", destPath.toEscapedPath());

		int optionValue = EntryNameOption.toInt(options);

		boolean option = ((optionValue & EntryNameOption.AUTORENAME.getValue()) == EntryNameOption.AUTORENAME.getValue());
		headers.put("X-LF-Autorename", (option) ? "T" : "F");
		option = ((optionValue & EntryNameOption.ENABLE_TOKEN_SUBSTITUTION.getValue()) == EntryNameOption.ENABLE_TOKEN_SUBSTITUTION.getValue());
		headers.put("X-LF-Substitute-Tokens", (option) ? "T" : "F");
		option = ((optionValue & EntryNameOption.OVERWRITE.getValue()) == EntryNameOption.OVERWRITE.getValue());
		headers.put("Overwrite", (option) ? "T" : "F");

		if((lock != null) && lock.isLocked())
		{
			headers.put("If", lock.getLockToken().getUntaggedIfToken());
		}

		ProtocolUtil.run("MOVE", new HttpUrl(getPath().toEscapedPath()), headers, 201, null, null, this.getSession());

		if(lock != null)
		{
			getSession().removeEntryLock(lock);
			lock = null;
		}
	}

	/**
	 * The return type depends on useLongOperation: an Integer new ID when false, a LongOperation
	 * when true. Public callers cast to match.
	 */
	private Object copyTo(EntryPath destPath, EnumSet<EntryNameOption> options, boolean useLongOperation)
	{
		UUID longop = null;
		int newId = 0;

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Destination", destPath.toEscapedPath());

		int optionValue = EntryNameOption.toInt(options);

		boolean option = ((optionValue & EntryNameOption.AUTORENAME.getValue()) == EntryNameOption.AUTORENAME.getValue());
		headers.put("X-LF-Autorename", (option) ? "T" : "F");
		option = ((optionValue & EntryNameOption.ENABLE_TOKEN_SUBSTITUTION.getValue()) == EntryNameOption.ENABLE_TOKEN_SUBSTITUTION.getValue());
		headers.put("X-LF-Substitute-Tokens", (option) ? "T" : "F");
		option = ((optionValue & EntryNameOption.OVERWRITE.getValue()) == EntryNameOption.OVERWRITE.getValue());
		headers.put("Overwrite", (option) ? "T" : "F");

		if((lock != null) && lock.isLocked())
		{
			headers.put("If", lock.getLockToken().getUntaggedIfToken());
		}

		if(!useLongOperation)
		{
			String intstring = ProtocolUtil.run("COPY", new HttpUrl(getPath().toEscapedPath()), headers, 201, null, "X-LF-ID", this.getSession());
			// The new ID comes from the X-LF-ID header. A non-numeric value throws
			// NumberFormatException.
			newId = Integer.parseInt(intstring);
		}
		else
		{
			headers.put("X-LF-LongOperation", "T");
			longop = UUID.fromString(ProtocolUtil.run("COPY", new HttpUrl(getPath().toEscapedPath()), headers, 201, null, "X-LF-OperationID", this.getSession()));
		}

		if (!useLongOperation)
		{
			return newId;
		}
		else
		{
			return new LongOperation(longop, LongOperationType.ENTRYCOPY, this.getSession());
		}
	}

	/**
	 * Field values are cleared before the request. If the request fails, the entry is left with no
	 * field values.
	 */
	private void getFieldsInternal()
	{
		fields.clear();
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Depth", "0");
		org.dom4j.Document reqcontent = DocumentHelper.createDocument();
		Element root = reqcontent.addElement("D:propfind", "DAV:");
		root.addNamespace("LF", "http://quarelia.com/namespaces/cr/");
		root.addElement("LF:lfprops", "http://quarelia.com/namespaces/cr/");
		Element set = root.addElement("D:prop", "DAV:");
		set.addElement("LF:pset", "http://quarelia.com/namespaces/cr/");
		Element psetexElem = set.addElement("LF:psetex", "http://quarelia.com/namespaces/cr/");

		org.dom4j.Document content = ProtocolUtil.run("PROPFIND", this.getUrl(this.id), headers, 207, reqcontent, this.getSession());

		ProtocolUtil.decodeMultistatusError(this.getSession(), content);

		Element propElement = (Element)content.selectSingleNode("/D:multistatus/D:response/D:propstat/D:prop");
		
		psetexElem = (Element)propElement.selectSingleNode("LF:psetex");		
		
		// A template is assigned only when psetex has attributes and a non-empty name.
		if (psetexElem.attributeCount() != 0)
		{
			Template pset = new Template(this.getSession());
			pset.fromXML(psetexElem);
			if(pset.getName() != null && pset.getName().length() > 0)	
				fields.assignTemplate(pset);
		}

		psetexElem = (Element)propElement.selectSingleNode("LF:lfprops");	
		if (psetexElem != null)
		{
			// Each LF:prop child becomes one field value, in document order.
			List propVals = psetexElem.selectNodes("LF:prop");
			int count = propVals.size();
            for (int i = 0; i < count; i++)
			{
				fields.add(new FieldValue((Element)propVals.get(i)));
			}
		}
	}

	static HttpUrl getUrl(int id)
	{
		return new HttpUrl("/+LF/entry/" + Integer.toString(id));
	}

	HttpUrl getObjectUrl()
	{
		return getUrl(id);
	}

	private static HttpUrl getUrl(EntryPath path)
	{
		return new HttpUrl(path.toEscapedPath());
	}

	/**
	 * Loads one entry with an XREPORT browse request at depth 0. With info null, a new Folder,
	 * Shortcut or Document is built from the returned entry type. With info set, that object is
	 * filled in place and keeps its own subclass. Either way the same object is returned.
	 */
	private static Entry getEntry(Entry info, HttpUrl uri, boolean willFollow, Session session)
	{
		HttpResponse response = null;
		Entry entry = null;


		try
		{
			HttpRequest request = session.createRequest("XREPORT", uri);
			request.addHeader("Content-Type", "application/xml; charset=\"utf-8\"");
			request.addHeader("X-LF-Protocol", "report=3,2,1;lst=5,4,3,2,1");

			org.dom4j.Document content = DocumentHelper.createDocument();
			Element newelem = content.addElement("LF:browse", "http://quarelia.com/namespaces/cr/");
			newelem = newelem.addElement("LF:columns", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_id", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_name", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_path", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_entrytype", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_modified", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_created", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_uuid", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_isindexed", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_volume", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_propset", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_filterexpr", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_inheritfilter", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_language", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_linkto", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_creator_name", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_language", "http://quarelia.com/namespaces/cr/");
			newelem.addElement("LF:column_comment", "http://quarelia.com/namespaces/cr/");
	        newelem.addElement("LF:column_etag", "http://quarelia.com/namespaces/cr/");
	        newelem.addElement("LF:column_linktype", "http://quarelia.com/namespaces/cr/");

			newelem = content.getRootElement().addElement("LF:depth", "http://quarelia.com/namespaces/cr/");
			newelem.addText("0");
			// T asks the server to resolve a shortcut to its target, and F returns the shortcut
			// itself.
			newelem = content.getRootElement().addElement("LF:followshortcut", "http://quarelia.com/namespaces/cr/");
			newelem.addText((willFollow) ? "T" : "F");
			request.setXmlDocument(content);

			response = session.sendRequest(request);

			// Any status but 200 is turned into an exception before the body is read. The finally
			// block still closes the response.
			if(response.getStatusCode().getCode() != 200)
			{
				throw ProtocolUtil.decodeError(session, response.getStatusCode().getCode(), response.getErrorCode());
			}

			EntryListReader reader = new EntryListReader();
			reader.read(response.getResponseStream());

			// Only the first row of the listing is read. Depth 0 asks for the requested entry
			// alone.
			ArrayList<Object> result = reader.getValues().get(0);
			ArrayList<EntryListHeaderCell> headers = reader.getColumns();

			if(info == null)
			{
				// The entry type cell is found by matching its header cell, not by position,
				// because column order follows the server's reply. Record series and folders both
				// become Folder, shortcuts become Shortcut, and every other type becomes Document.
				Object entryType = result.get(headers.indexOf((new EntryListHeaderCell(ColumnID.EntryType, ColumnDataType.INT))));
				switch (EntryType.fromInt((Integer)entryType))
				{
					case RECORD_SERIES: // Fall Through
					case FOLDER:
					    entry = new Folder(session);
						break;
					case SHORTCUT:
					    entry = new Shortcut(session);
						break;
					default:
						entry = new Document(session);
						break;
				}
			}
			else
			{
				entry = info;
			}
			int n = headers.size();
			for (int i = 0; i < n; i++)
			{

				switch (headers.get(i).getSystemColumn())
				{
					case Id:
						Integer id = (Integer)result.get(i);
						// A missing ID is stored as 0, the same value a deleted entry has.
						entry.id = (id == null) ? 0 : id.intValue();
						break;
					case Name:
						entry.name = (String)result.get(i);
						break;
					case Path:
						// The server's path is converted to a user path without escaping. getUrl
						// escapes it again when building URLs.
						entry.parentpath = EntryPath.toUserPathNoEscape((String)result.get(i));
						break;
					case Uuid:
					    entry.uuid = (UUID)result.get(i);
						break;
					case LastModified:
						entry.lastModified = (Calendar)result.get(i);
						break;
					case CreationDate:
						entry.creationTime = (Calendar)result.get(i);
						break;
					case TemplateName:
						// Template, language and comment never hold null. setLanguage and
						// setComment call equals on the current value.
						entry.template = (String)result.get(i);
						if (entry.template == null)
						{
							entry.template = "";
						}
						break;
					case VolumeName:
						entry.volume = (String)result.get(i);
						break;
					case IsIndexed:
					    Boolean isIndexed = (Boolean)result.get(i);
						entry.isIndexed = (isIndexed == null) ? false : isIndexed.booleanValue();
						break;
					case FilterExpression:
						// The filter expression is kept only when the session has the
						// FILTER_EXPRESSIONS privilege. Otherwise it is blanked, so save sends an
						// empty filter.
						if((Privileges.toInt(session.getPrivileges()) & Privileges.FILTER_EXPRESSIONS.getValue()) == Privileges.FILTER_EXPRESSIONS.getValue())
						{
							 entry.filterExp = (String)result.get(i);
							if (entry.filterExp == null)
							{
								entry.filterExp = "";
							}
						}
						else
						{
							entry.filterExp = "";
						}
						break;
					case DoesInheritFilter:
						if((Privileges.toInt(session.getPrivileges()) & Privileges.FILTER_EXPRESSIONS.getValue()) == Privileges.FILTER_EXPRESSIONS.getValue())
						{
							Object val = result.get(i);
							// Any non-Boolean value, null included, reads as false. Without the
							// privilege, inheritance is reported as true.
							if (val instanceof Boolean)
							{
								entry.doesInheritFilter = (Boolean)val;
							}
							else
							{
								entry.doesInheritFilter = false;
							}
						}
						else
						{
							entry.doesInheritFilter = true;
						}
						break;
					case Language:
						entry.language = (String)result.get(i);
						if (entry.language == null)
						{
							entry.language = "";
						}
						break;
					case LinkTo:
					    Integer linkto = (Integer)result.get(i);
						entry.linkto = (linkto == null) ? 0 : linkto.intValue();
						break;
					case CreatorName:
						entry.creatorName = (String)result.get(i);
						break;
					case Comment:
						entry.comment = (String)result.get(i);
						if (entry.comment == null)
						{
							entry.comment = "";
						}
						break;
					case ETag:
					    entry.eTag = (Long)result.get(i);
						break;
	                case LinkType:
	                    entry.linkType = EntryType.fromInt((Integer)result.get(i));
	                    break;
	                default:
	                    break;
				}
			}
		}
		finally
		{
			if (response != null)
			{
				response.close();
			}
		}

		return entry;
	}

	static Entry getByPath(EntryPath parent, String name, boolean willFollow, Session session)
	{
		return getByPath(new EntryPath(parent, name), willFollow, session);
	}

	static Entry getByPath(EntryPath path, boolean willFollow, Session session)
	{
		// The path lookup only resolves the ID. refresh then reloads by ID and loads field values.
		Entry entry = getEntry(null, getUrl(path), willFollow, session);
		entry.refresh();
		return entry;
	}
}
