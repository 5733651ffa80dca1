package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.util.EnumSet;

/**
 * 
 * Represents a shortcut entry in the integration server repository. 
 *
 */
public class Shortcut extends Entry
{
	/**
	 * 
	 * Creates a shortcut to targetID at shortcutPath in the repository. The shortcut and target entries must be of the same entry type (both
	 *  folder type or both document type).
	 * @param shortcutPath
	 * @param targetID
	 * @param options
	 * @param session
	 * @return
	 */
	public static Shortcut create(String shortcutPath, int targetID, EnumSet<EntryNameOption> options, Session session)
	{
		// The shortcut and its target must both be folders or both be documents.
		return create(new EntryPath(shortcutPath), targetID, options, session);
	}

	/**
	 * 
	 * Creates a shortcut to targetID at {shortcutParent}/{shortcutName} in the repository. The shortcut and target entries must be of the same entry
	 * type (both folder type or both document type).
	 * @param shortcutParent
	 * @param shortcutName
	 * @param targetID
	 * @param options
	 * @param session
	 * @return
	 */
	public static Shortcut create(Folder shortcutParent, String shortcutName, int targetID, EnumSet<EntryNameOption> options, Session session)
	{
		return create(new EntryPath(shortcutParent.getPath(), shortcutName), targetID, options, session);
	}

	/**
	 * 
	 * Gets the shortcut with the specified entry path.
	 * @param path
	 * @param session
	 * @return
	 */
	public static Shortcut getByPath(String path, Session session)
	{
		return getByPath(new EntryPath(path), session);
	}

	/**
	 * 
	 * Gets the shortcut with the specified entry path.
	 * @param parent
	 * @param name
	 * @param session
	 * @return
	 */
	public static Shortcut getByPath(Folder parent, String name, Session session)
	{
		return getByPath(parent.getPath(), name, session);
	}

	/**
	 * 
	 * Gets the shortcut with the specified entry ID.
	 * @param id
	 * @param session
	 * @return
	 */
	public static Shortcut getById(int id, Session session)
	{
		// The cast throws ClassCastException if the entry with this ID is not a shortcut.
		return (Shortcut) Entry.getById(id, false, session);
	}

	/**
	 * Only sets the target, so the shortcut exists only in memory until it is created on the
	 * server.
	 */
	public Shortcut(int targetEntryId, Session session)
	{
		super(session);
		linkto = targetEntryId;
		type = EntryType.SHORTCUT;
	}

	public Shortcut(Entry entry, Session session)
	{
		super(session);

		// If the given entry is itself a shortcut, the new shortcut points at that shortcut's
		// target rather than at the shortcut.
		switch (entry.getEntryType())
		{
		case SHORTCUT:
			linkto = ((Shortcut) entry).getTargetEntryID();
			break;
		default:
			linkto = entry.getId();
			break;
		}
		type = EntryType.SHORTCUT;
	}

	public EntryType getTargetType()
	{
		// The target type is fetched lazily, and a null value triggers a refresh from the server.
		if (linkType == null)
		{
			refresh();
		}
		return linkType;
	}

	Shortcut(Session session)
	{
		super(session);
		type = EntryType.SHORTCUT;
	}

	/**
	 * 
	 * Creates a shortcut at {parent}/{name} in the repository. The shortcut and target entries must be of the same entry type (both folder
	 * type or both document type).
	 * @param parent
	 * @param name
	 * @param options
	 */
	@Override
	public void create(Folder parent, String name, EnumSet<EntryNameOption> options)
	{
		// Rejects a shortcut that already has a server ID, or one that has no target ID.
		if ((id > 0) || (linkto < 1))
		{
			throw new UnsupportedOperationException();
		}
		if (parent == null)
		{
			throw new NullPointerException("parent");
		}
		// A name that is empty or only whitespace is rejected.
		if ((name == null) || (name.trim().length() == 0))
		{
			throw new IllegalArgumentException("name");
		}
		if (options == null)
		{
			throw new NullPointerException("options");
		}

		// Creation must finish first, because refresh needs the ID that createShortcut stores.
		createShortcut(new EntryPath(parent.getPath(), name), options);

		// refresh the creator/creationtime info.
		refresh();
	}

	/**
	 * Sends XMKLINK with the target in X-LF-Target and each option as a T/F header. On status 201
	 * it stores the new ID from X-LF-ID.
	 */
	void createShortcut(EntryPath path, EnumSet<EntryNameOption> options)
	{
		HttpResponse response = null;
		try
		{
			HttpRequest request = getSession().createRequest("XMKLINK", new HttpUrl(path.toEscapedPath()));
			request.addHeader("Content-Type", "application/xml; charset=\"utf-8\"");
			request.addHeader("X-LF-Target", "/+LF/entry/" + linkto);

			int optionValue = EntryNameOption.toInt(options);
			// Each option is tested as a bit flag. With AUTORENAME and OVERWRITE set, the headers
			// are Autorename T, Substitute-Tokens F and Overwrite T.
			boolean option = (optionValue & EntryNameOption.AUTORENAME.getValue()) == EntryNameOption.AUTORENAME.getValue();
			request.addHeader("X-LF-Autorename", option ? "T" : "F");

			option = (optionValue & EntryNameOption.ENABLE_TOKEN_SUBSTITUTION.getValue()) == EntryNameOption.ENABLE_TOKEN_SUBSTITUTION.getValue();
			request.addHeader("X-LF-Substitute-Tokens", option ? "T" : "F");

			option = (optionValue & EntryNameOption.OVERWRITE.getValue()) == EntryNameOption.OVERWRITE.getValue();
			request.addHeader("Overwrite", option ? "T" : "F");

			response = getSession().sendRequest(request);

			// Any status other than 201 becomes an exception, and id keeps its old value.
			if (response.getStatusCode().getCode() != 201)
			{
				throw ProtocolUtil.decodeError(getSession(), response.getStatusCode().getCode(), response.getErrorCode());
			}
			id = Integer.parseInt(response.getHeader("X-LF-ID"));
		}
		finally
		{
			// The response is closed on both the success path and the error path.
			if (response != null)
			{
				response.close();
			}
		}
	}

	/**
	 * 
	 * Gets the entry ID of the linked entry.
	 * @return
	 */
	public int getTargetEntryID()
	{
		return this.linkto;
	}

	static Shortcut create(EntryPath path, int linkto, EnumSet<EntryNameOption> options, Session session)
	{
		Shortcut shortcut = new Shortcut(linkto, session);
		shortcut.createShortcut(path, options);
		shortcut.refresh();
		return shortcut;
	}

	static Shortcut create(EntryPath parent, String name, int linkto, EnumSet<EntryNameOption> options, Session session)
	{
		return create(new EntryPath(parent, name), linkto, options, session);
	}

	static Shortcut getByPath(EntryPath path, Session session)
	{
		return (Shortcut) Entry.getByPath(path, false, session);
	}

	static Shortcut getByPath(EntryPath parent, String name, Session session)
	{
		return (Shortcut) Entry.getByPath(parent, name, false, session);
	}
}
