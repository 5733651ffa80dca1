package com.quarelia.repositoryaccess;

import java.util.EnumSet;

/**
 * Represents a folder.
 */
public class Folder extends Entry{
	
	/**
	 * Creates a new folder at the specified path.
	 *
	 * @param path The path where to create the folder.
	 * @param options The options to use when creating the folder.
	 * @param session The session that you want to use.
	 * @return A folder.
	 */
	public static Folder create(String path, EnumSet<EntryNameOption> options, Session session) {
		// Paths must be absolute, starting with a backslash.
		if ( path == null || !path.startsWith("\\") ) throw new IllegalArgumentException("path");
		if ( options == null ) throw new IllegalArgumentException("options");
		// The session must be authenticated; all arguments are checked before any lock is taken.
		if ( session == null || !session.isAuthenticated() ) throw new IllegalArgumentException("session");

		return Folder.create( new EntryPath(path), options, session );
	}

	/**
	 * Creates a new folder.
	 *
	 * @param parent The parent folder of the folder that you are creating.
	 * @param name The name of the folder that you are creating.
	 * @param options The options to use when creating the folder.
	 * @param session The session that you want to use.
	 * @return The folder that was created.
	 */
	public static Folder create(Folder parent, String name, EnumSet<EntryNameOption> options, Session session) {
		// A null parent throws NullPointerException here, while the instance create method throws
		// IllegalArgumentException.
		if ( parent == null ) { throw new NullPointerException("parent"); }
		if ( name == null || name.length() == 0 ) throw new IllegalArgumentException("name");
		if ( options == null ) throw new IllegalArgumentException("options");
		if ( session == null || !session.isAuthenticated() ) throw new IllegalArgumentException("session");

		return Folder.create( new EntryPath( parent.getPath(), name ), options, session );
	}

	/**
	 * Opens an existing folder using its path.
	 *
	 * @param path The path to the folder.
	 * @param session The session that you want to use.
	 * @return The folder that was opened.
	 */
	public static Folder getByPath(String path, Session session) {
		if ( path == null || !path.startsWith("\\") ) throw new IllegalArgumentException("path");
		if ( session == null || !session.isAuthenticated() ) throw new IllegalArgumentException("session");

		return Folder.getByPath( new EntryPath(path), session );
	}

	/**
	 * Opens an existing folder using its name.
	 *
	 * @param parent The parent folder.
	 * @param name The name of the folder.
	 * @param session The session that you want to use.
	 * @return The folder that was opened.
	 */
	public static Folder getByPath(Folder parent, String name, Session session) {
		if ( parent == null ) { throw new NullPointerException("parent"); }
		if ( name == null || name.length() == 0 ) throw new IllegalArgumentException("name");
		if ( session == null || !session.isAuthenticated() ) throw new IllegalArgumentException("session");

		return Folder.getByPath( parent.getPath(), name, session );
	}


	/**
	 * Opens an existing folder using its entry ID.
	 *
	 * @param id The entry ID of the folder that you want to open.
	 * @param session The session that you want to use.
	 * @return The folder that was opened.
	 */
	public static Folder getById(int id, Session session) {
		// Entry ids start at 1. The cast throws ClassCastException if the entry is not a Folder.
		if ( id < 1 ) throw new IllegalArgumentException("id");
		if ( session == null || !session.isAuthenticated() ) throw new IllegalArgumentException("session");

		return (Folder) Entry.getById( id, true, session );
	}

	/**
	 * Initializes an instance of <code>Folder</code>
	 *
	 * @param session The session that you want to use.
	 */
	public Folder(Session session) {
		// An id of 0 marks a folder not yet created; the instance create methods accept only such
		// folders.
		this(0, session);
		super.type = EntryType.FOLDER;
	}

	Folder(int id, Session session) {
		this(id, null, session);
		super.type = EntryType.FOLDER;
	}

	Folder(int id, EntryLock lock, Session session) {
		super(id, lock, session);
		super.type = EntryType.FOLDER;
	}

	/**
	 * Creates a new folder on a volume.
	 *
	 * @param parent The parent folder of the folder that you are creating.
	 * @param name The name of the folder that you are creating.
	 * @param volume The volume that you want to create the folder on.
	 * @param options The options to use when creating the folder.
	 */
	public void create(Folder parent, String name, Volume volume, EnumSet<EntryNameOption> options)
	{
		// Without a volume this delegates to the three-argument create.
		if ( volume == null ) {
			this.create(parent, name, options);
		} else {
			if ( parent == null ) { throw new IllegalArgumentException("parent"); }
			// Whitespace-only names are rejected here, while the static create methods reject only
			// empty names.
			if ( name == null || name.trim().length() == 0 ) { throw new IllegalArgumentException("name"); }
			if ( volume == null ) { throw new NullPointerException("volume"); }
			if ( options == null )  {
				// Null options are treated as no options.
				options = EnumSet.noneOf(EntryNameOption.class);
			}

			// One Folder object creates at most one entry; a second call throws.
			if ( this.id > 0 ) {
				throw new UnsupportedOperationException("The folder has already been created."); }

			// The new path is locked, lockNew returns the new entry id, and the id is stored
			// before refresh.
			this.lock = new EntryLock(new EntryPath( parent.getPath(), name ), this.getSession());
			this.id = this.lock.lockNew(EntryType.FOLDER, volume.getName(), options);
			this.refresh();
		}
	}

	/**
	 * Creates a new folder.
	 *
	 * @param parent The parent folder of the folder that you are creating.
	 * @param name The name of the folder that you are creating.
	 * @param options The options to use when creating the folder.
	 */
	public void create(Folder parent, String name, EnumSet<EntryNameOption> options) {
		if ( parent == null ) { throw new IllegalArgumentException("parent"); }
		if ( name == null || name.trim().length() == 0 ) {
			throw new IllegalArgumentException("name");
		}
		if ( options == null )  {
			options = EnumSet.noneOf(EntryNameOption.class);
		}

		if ( this.id > 0 ) {
			throw new UnsupportedOperationException();
		}

		this.lock = new EntryLock(new EntryPath( parent.getPath(), name ), this.getSession());
		this.id = this.lock.lockNew(EntryType.FOLDER, null, options);
		this.refresh();
	}

	/**
	 * Gets or sets a flag that indicates whether a folder's tasks execute with the same
	 * security filter context of its parent.
	 *
	 * @return The flag
	 */
	public boolean isInheritingFilter() {
		return this.doesInheritFilter;
	}

	/**
	 * Sets a flag that indicates whether a folder's tasks execute with the same
	 * security filter context of its parent.
	 *
	 * @param value The flag.
	 */
	public void setInheritingFilter(boolean value) {
		// The folder is marked modified only when the value changes; its pending delete state is
		// passed through unchanged.
		if ( this.doesInheritFilter != value ) {
			this.doesInheritFilter = value;
			this.noteObjectState(true, this.willDelete(), this.isDeleted());
		}
	}

	/**
	 * Gets or sets a custom security filter that will be attached to tasks
	 * executing under this folder's context.
	 *
	 * @return The security filter.
	 */
	public String getFilterExpression() {
		return this.filterExp;
	}

	/**
	 * Sets a custom security filter that will be attached to tasks
	 * executing under this folder's context.
	 *
	 * @param expression The security filter.
	 */
	public void setFilterExpression(String expression) {
		if ( expression == null ) { throw new NullPointerException("expression"); }

		// Only a changed expression marks the folder modified.
		if ( !this.filterExp.equals(expression) ) {
			this.filterExp = expression;
			this.noteObjectState(true, this.willDelete(), this.isDeleted());
		}
	}

	/**
	 * Gets the folder statistics.
	 *
	 * @return Property bag for folder statistics.
	 */
	public FolderStatistics getStatistics() {
		// Each call builds a new statistics object for this folder.
		return new FolderStatistics(this);
	}

	/**
	 * Adds a new child document to this folder.
	 *
	 * @param name The name of the child document to add.
	 * @return The child document.
	 */
	public Document addChildDocument(String name){
		// Children are created with EntryNameOption.NONE; the name is not checked here.
		EnumSet<EntryNameOption> enumSet = EnumSet.of(EntryNameOption.NONE);
		return Document.create(new EntryPath(getPath(), name), null, enumSet, getSession());		
	}

	/**
	 * Adds a new child folder to this folder.
	 *
	 * @param name The name of the child folder to add.
	 * @return The child folder.
	 */
	public Folder addChildFolder(String name){
		EnumSet<EntryNameOption> enumSet = EnumSet.of(EntryNameOption.NONE);
		return Folder.create( this.getPath(), name, enumSet, this.getSession() );	
	}

	/**
	 * Adds a new child shortcut to the specified entry.
	 *
	 * @param name The name of the shortcut to add.
	 * @param targetEntryID The entry ID of the target entry.
	 * @return The new Shortcut object.
	 */
	public Shortcut addChildShortcut(String name, int targetEntryID){
		EnumSet<EntryNameOption> enumSet = EnumSet.of(EntryNameOption.NONE);
		return Shortcut.create( this.getPath(), name, targetEntryID, enumSet, this.getSession() );
	}

	/**
	 * Gets the folder listing.
	 *
	 * @param profile profile settings
	 * @return The folder listing.
	 */
	public FolderListing getListing(EntryListingSettings profile){
		return new FolderListing( this, profile );	
	}

	
	/**
	 * The lock used to create the entry is handed to the new Folder, which is refreshed before it
	 * is returned.
	 */
	static Folder create(EntryPath path, EnumSet<EntryNameOption> options, Session session) {
		EntryLock lock = new EntryLock(path, session);
		int id = lock.lockNew(EntryType.FOLDER, null, options);

		Folder newFol = new Folder(id, lock, session);
		newFol.refresh();

		return newFol;
	}

	static Folder create(EntryPath parent, String name, EnumSet<EntryNameOption> options, Session session) {
		return Folder.create(new EntryPath(parent, name), options, session);
	}

	/**
	 * The cast throws ClassCastException if the path names an entry that is not a Folder.
	 */
	static Folder getByPath(EntryPath path, Session session) {
		return (Folder) Entry.getByPath(path, true, session);
	}

	static Folder getByPath(EntryPath parent, String name, Session session) {
		return (Folder) Entry.getByPath(parent, name, true, session);
	}

}
