package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashMap;

/// <summary>
/// A Document is a repository entry holding pages and an electronic document.
/// </summary>
public class Document extends Entry
{
	/// <summary>
	/// Gets the number of thumbnail resources for a document.
	/// </summary>
	public int getThumbnailCount()
	{
		// This and the other count getters read the statistics snapshot from the last refresh.
		// Page changes made since then are not reflected.
		return statistics.getThumbnailCount();
	}

	/// <summary>
	/// Gets the number of locations (including images).
	/// </summary>
	public int getLocationCount()
	{
		return statistics.getLocationcount();
	}

	/// <summary>
	/// Gets the number of text resources for a document.
	/// </summary>
	public int getTextCount()
	{
		return statistics.getTextCount();
	}

	/// <summary>
	/// Gets the number of image resources for a document.
	/// </summary>
	public int getImageCount()
	{
		return statistics.getImageCount();
	}

	/// <summary>
	/// Gets the number of pages in a document.
	/// </summary>
	public int getPageCount()
	{
		return statistics.getPageCount();
	}

	/// <summary>
	/// Gets the number of pages marked deleted.
	/// </summary>
	public int getDeletedPageCount()
	{
		return statistics.getDeletedPageCount();
	}


	/// <summary>
	/// Gets the size of the document's native electronic document
	/// </summary>
	public long getEDocSize()
	{
		// Reads the electronic document state loaded at the last refresh.
		return edoc.size();
	}

	/// <summary>
	/// Gets the extension of the native electronic document
	/// </summary>
	public String getExtension()
	{
		return edoc.getExtension();
	}

	/// <summary>
	/// Gets the MIMEType of the native electronic document
	/// </summary>
	public String getMIMEType()
	{
		return edoc.getMIMEType();
	}

	/// <summary>
	/// Sets the extension of the native electronic document
	/// </summary>
	/// <param name="extension"></param>
	public void setExtension(String extension)
	{
		// save calls edoc.save, so the new extension reaches the server through save.
		edoc.setExtension(extension);
	}

	/// <summary>
	/// Creates a document entry in the repository.
	/// </summary>
	/// <param name="parent">The parent folder to hold this entry.</param>
	/// <param name="name">The name of the entry.</param>
	/// <param name="volume">The volume in which to place the entry.</param>
	/// <param name="options">How to handle the create request based on any naming conflicts.</param>
	public void create(Folder parent, String name, Volume volume, EnumSet<EntryNameOption> options)
	{
		if(parent == null)
		{
			throw new NullPointerException("parent");
		}
		// A name of only whitespace is rejected, as well as null or empty. All checks run before
		// any server call.
		if(name == null || name.trim().length() == 0)
		{
			throw new IllegalArgumentException("name");
		}

		if(volume == null)
		{
			throw new NullPointerException("volume");
		}

		if(options == null)
		{
			throw new NullPointerException("options");
		}

		// A positive id means this object already stands for an entry. Creating again would
		// replace its lock and id.
		if(this.id > 0)
		{
			// Cannot re-lock an existing entry. Entry already has ID value.
			throw new UnsupportedOperationException();
		}
		// The lock stays on this object. lockNew returns the new entry's id, and refresh then
		// loads its properties, statistics and electronic document.
		lock = new EntryLock(new EntryPath(parent.getPath(), name), this.getSession());
		this.id = lock.lockNew(EntryType.DOCUMENT, volume.getName(), options);

		this.refresh();
	}

	/**
	 * Creates a document entry in the repository.
	 *
	 * @param parent The parent folder to hold this entry.
	 * @param name The name of the entry.
	 * @param options How to handle the create request based on any naming conflicts.
	 */
	@Override
	public void create(Folder parent, String name, EnumSet<EntryNameOption> options)
	{
		if(parent == null)
		{
			throw new NullPointerException("parent");
		}
		if(name == null || name.trim().length() == 0)
		{
			throw new IllegalArgumentException("name");
		}

		if(options == null)
		{
			throw new NullPointerException("options");
		}

		if(this.id > 0)
		{
			// Cannot re-lock an existing entry. Entry already has ID value.
			throw new UnsupportedOperationException();
		}
		lock = new EntryLock(new EntryPath(parent.getPath(), name), this.getSession());
		// No volume name is passed, unlike the overload that takes a Volume.
		this.id = lock.lockNew(EntryType.DOCUMENT, null, options);

		this.refresh();
	}

	/**
	 * Creates a new document object representing an existing or
	 * soon-to-be-created resource.
	 *
	 * @param path The full repository path of the document.
	 * @param options How to handle a name conflict if the document does not exist.
	 * @param session The session within which this object is valid.
	 * @return new document object
	 */
	public static Document create(String path, EnumSet<EntryNameOption> options, Session session)
	{
		// The path must start with a backslash, so relative paths are rejected. Unlike the
		// instance create methods, null options default to NONE instead of throwing.
		if(path == null || !path.startsWith("\\"))
		{
			throw new IllegalArgumentException("path");
		}

		if(options == null)
		{
			options = EnumSet.of(EntryNameOption.NONE);
		}

		// The session must be authenticated before any lock request is made.
		if(session == null || !session.isAuthenticated())
		{
			throw new IllegalArgumentException("session");
		}

		return create(new EntryPath(path), null, options, session);
	}

	/**
	 * Creates a new document object representing an existing or
	 * soon-to-be-created resource.
	 *
	 * @param path The full repository path of the document.
	 * @param volume The volume holding the document if it does not exist.
	 * @param options How to handle a name conflict if the document does not exist.
	 * @param session The session within which this object is valid.
	 * @return new document object
	 */
	public static Document create(String path, Volume volume, EnumSet<EntryNameOption> options, Session session)
	{
		if(path == null || !path.startsWith("\\"))
		{
			throw new IllegalArgumentException("name");
		}

		if(volume == null)
		{
			throw new NullPointerException("volume");
		}

		if(options == null)
		{
			options = EnumSet.of(EntryNameOption.NONE);
		}

		if(session == null || !session.isAuthenticated())
		{
			throw new IllegalArgumentException("session");
		}

		return create(new EntryPath(path), volume.getName(), options, session);
	}

	/**
	 * Creates a new document object representing an existing or
	 * soon-to-be-created resource.
	 *
	 * @param parent The folder that will contain the resource
	 * @param name The name of the new resource
	 * @param options How to handle a name conflict if the document does not exist.
	 * @param session The session within which this object is valid.
	 * @return Document
	 */
	public static Document create(Folder parent, String name, EnumSet<EntryNameOption> options, Session session)
	{
		if(parent == null)
		{
			throw new NullPointerException("parent");
		}

		if(name == null || name.trim().length() == 0)
		{
			throw new IllegalArgumentException("name");
		}

		if(options == null)
		{
			options = EnumSet.of(EntryNameOption.NONE);
		}

		if(session == null || !session.isAuthenticated())
		{
			throw new IllegalArgumentException("session");
		}
		// The parent's path and the name are joined into one entry path before locking.
		return Document.create(new EntryPath(parent.getPath(), name), null, options, session);
	}

	/**
	 * Creates a new document object representing an existing or
	 * soon-to-be-created resource.
	 *
	 * @param parent The folder that will contain the resource
	 * @param name The name of the new resource
	 * @param volume The volume containing the new document
	 * @param options How to handle a name conflict if the document does not exist.
	 * @param session The session within which this object is valid.
	 * @return Document
	 */
	public static Document create(Folder parent, String name, Volume volume, EnumSet<EntryNameOption> options, Session session)
	{
		if(parent == null)
		{
			throw new NullPointerException("parent");
		}
		if(name == null || name.trim().length() == 0)
		{
			throw new IllegalArgumentException("name");
		}
		if(volume == null)
		{
			throw new NullPointerException("volume");
		}

		if(options == null)
		{
			options = EnumSet.of(EntryNameOption.NONE);
		}
		if(session == null || !session.isAuthenticated())
		{
			throw new IllegalArgumentException("session");
		}

		return create(new EntryPath(parent.getPath(), name), volume.getName(), options, session);
	}

	/**
	 * Retrieves the document by path, returning a Document object.
	 *
	 * @param path The full repository path of the document.
	 * @param session The session within which this object is valid.
	 * @return An entry object corresponding with this document.
	 */
	public static Document getByPath(String path, Session session)
	{
		return Document.getByPath(new EntryPath(path), session);
	}

	/**
	 * Retrieves the document by path, returning a Document object.
	 *
	 * @param parent The folder containing the document.
	 * @param name The name of the document to retrieve.
	 * @param session The session within which this object is valid.
	 * @return An entry object corresponding with this document.
	 */
	public static Document getByPath(Folder parent, String name, Session session)
	{
		return Document.getByPath(new EntryPath(parent.getPath(), name), session);
	}

	/**
	 * Creates a new document object by ID.
	 *
	 * @param id The ID of the document to retrieve.
	 * @param session The session within which this object is valid.
	 * @return An entry object corresponding with this document.
	 */
	public static Document getById(int id, Session session)
	{
		// The cast throws ClassCastException if the id names an entry that is not a Document.
		return (Document)Entry.getById(id, true, session);
	}

	/**
	 * Creates a new Document object within an existing session.
	 */
	public Document(Session session)
	{
		// This object has no id until create is called. The statistics and electronic document
		// start as placeholders, and the counts read zero.
		super(session);
		this.type = EntryType.DOCUMENT;
	}

	/**
	 * Not for public use; creates a new document object within an
	 * existing session. Use Document.getById instead.
	 *
	 * @param id The document ID
	 * @param session The session within which this object is valid.
	 */
	Document(int id, Session session)
	{
		super(id, session);
		this.type = EntryType.DOCUMENT;
	}

	/**
	 * Creates a new Document object within an existing session.
	 */
	Document(int id, EntryLock lock, Session session)
	{
		super(id, lock, session);
		this.type = EntryType.DOCUMENT;
	}

	/**
	 * Opens an alternate electronic document set with which to interact.
	 *
	 * @return An {@link AlternateElectronicDocumentReader} where all
	 * alternate electronic documents can be accessed.
	 */
	public AlternateElectronicDocumentReader getAlternateElectronicDocuments()
	{
		return new AlternateElectronicDocumentReader(this);
	}

	/**
	 * Creates a new alternate electronic document in the document.
	 *
	 * @param name The name of the alternate electronic document to create.
	 * @return An {@link AlternateElectronicDocument} cooresponding to the created alternate
	 * electronic document.
	 */
	public AlternateElectronicDocument createAlternateElectronicDocument(String name)
	{
		return AlternateElectronicDocument.create(this, name);
	}

	/**
	 * Gets the pages associated with the document.
	 *
	 * @param pages The {@link PageSet} of the page (sequence) numbers to retrieve.
	 * @return The pages of the document corresponding to the input list of page references.
	 */
	public PageReader getPages(PageSet pages)
	{
		return new PageReader(new PageListing(this, pages));
	}

	/**
	 * Deletes a single page from the document.
	 *
	 * @param pageNum The page number to remove from the document.
	 */
	public void deletePage(int pageNum)
	{
		PageSet set = new PageSet();
		set.add(pageNum);
		// A single page is wrapped in a set so all deletions go through one code path.
		deletePages(set);
	}

	/**
	 * Deletes a page range from the document.
	 *
	 * @param range The {@link PageRange} of the document to remove.
	 */
	public void deletePages(PageRange range)
	{
		PageSet set = new PageSet();
		set.addRange(range);
		deletePages(set);
	}

	/**
	 * Deletes a range of pages from the document.
	 *
	 * @param set The {@link PageSet} of the document to remove.
	 */
	public void deletePages(PageSet set)
	{
		// delete marks the listed pages and save sends the deletion. Without save, nothing changes
		// on the server.
		PageListing list = new PageListing(this, set);
		list.delete();
		list.save();
	}

	/**
	 * Gets all the pages associated with the document.
	 * @return A {@link PageReader} representing all the pages of the document.
	 */
	public PageReader getAllPages()
	{
		PageSet set = new PageSet();
		// Fetches fresh statistics from the server rather than using the cached snapshot. For 5
		// pages the set is range 1 to 5. For 0 pages no range is added and an empty set is passed.
		int pageCount = this.getDocumentStatistics().getPageCount();
		if (0 != pageCount)
		{
			set.addRange(new PageRange(1, pageCount));
		}
		return this.getPages(set);
	}

	/**
	 * Refreshes the object with information from the
	 * server.
	 *
	 */
	@Override
	public void refresh()
	{
		// The entry's own properties are refreshed first. Each refresh then issues a new PROPFIND
		// for statistics and rebuilds the electronic document object.
		super.refresh();

		this.statistics = this.getDocumentStatistics();
		this.edoc = this.getElectronicDocument();
	}

	/**
	 * Saves any changes to the document.
	 */
	@Override
	public void save()
	{
		// The electronic document is saved before the entry. If edoc.save throws, the entry's own
		// changes are not saved.
		edoc.save();
		super.save();
	}

	/**
	 * Deletes the document's native electronic document.
	 *
	 * This method must be followed with a Save() operation for the deletion
	 * to take effect.
	 */
	public void deleteEDoc()
	{
		// Only marks the deletion. It is sent by save.
		edoc.delete();
	}

	/**
	 * Writes the contents of a file to the document's associated electronic document.
	 *
	 * This method must be followed with a Save() operation for the write
	 * to take effect.
	 *
	 * @param file The local file that holds the document contents
	 * @throws FileNotFoundException
	 */
	public void writeEDoc(File file) throws FileNotFoundException
	{
		writeEDoc(file, null);
	}

	/**
	 * Writes the contents of a file to the document's associated electronic document.
	 *
	 * This method must be followed with a Save() operation for the write
	 * to take effect.
	 *
	 * @param file The local file that holds the document contents
	 * @param mimeType MIME type of the document content.
	 * @throws FileNotFoundException the file was not found
	 */
	public void writeEDoc(File file, String mimeType) throws FileNotFoundException
	{
		edoc.write(file, mimeType);
	}

	/**
	 * Writes the contents of an {@link InputStream} to the document's electronic document.
	 *
	 * This method must be followed with a Save() operation for the write
	 * to take effect.
	 *
	 * @param stream {@link InputStream} holding the electronic document contents.
	 * @param contentLength Length of the content beign written to the document.
	 */
	public void writeEDoc(InputStream stream, long contentLength)
	{
		edoc.write(stream, contentLength, null);
	}

	/**
	 * Writes the contents of an {@link InputStream} to the document's electronic document.
	 *
	 * This method must be followed with a Save() operation for the write
	 * to take effect.
	 *
	 * @param stream {@link InputStream} holding the electronic document contents.
	 * @param contentLength Length of the content beign written to the document.
	 * @param mimeType MIME type of the document content.
	 */
	public void writeEDoc(InputStream stream, long contentLength,  String mimeType)
	{
		edoc.write(stream, contentLength, mimeType);
	}

	/**
	 * Writes the contents of a stream to the document's electronic document.
	 *
	 * This method must be followed with a Save() operation for the write
	 * to take effect.
	 *
	 * @param content InputStream holding the electronic document contents
	 */
	public void writeEDoc(InputStream content)
	{
		writeEDoc(content, null);
	}

	/**
	 * Writes the contents of a stream to the document's electronic document.
	 *
	 * This method must be followed with a Save() operation for the write
	 * to take effect.
	 *
	 * @param content  InputStream holding the electronic document contents
	 * @param mimeType String of the MIME type of the document content
	 */
	public void writeEDoc(InputStream content, String mimeType)
	{
		edoc.write(content, mimeType);
	}

	/**
	 * Reads the electronic document from the document.
	 *
	 * @param range The {@link StreamRange} of the document to read; null reads the entire document
	 * @return InputStream that represents the contents of the electronic document.
	 */
	public InputStream readEDoc(StreamRange range)
	{
		return edoc.read(range);
	}

	public InputStream readEDoc()
	{
		// A null range reads the whole electronic document.
		return readEDoc(null);
	}

	/**
	 * Copies a range of pages to another document.
	 *
	 * @param range
	 *            The {@link PageRange} of the document to copy.
	 * @param destination
	 *            The document to which the pages will be copied.
	 * @param destPageNum
	 *            The page number in the destination before which the pages
	 *            will be inserted; can be the next page number after all
	 *            destination pages (to append).
	 * @param copyAnnotations
	 *            Whether annotations on each page will be copied; false copies
	 *            pages only.
	 */
	public void copyPagesTo(PageRange range, Document destination, int destPageNum, boolean copyAnnotations)
	{
		PageSet set = new PageSet();
		set.addRange(range);
		copyPagesTo(set, destination, destPageNum, copyAnnotations);
	}

	/**
	 * Copes a set of pages to another document.
	 *
	 * @param set
	 *            The {@link PageSet} of the document to copy.
	 * @param destination
	 *            The document to which the pages will be copied.
	 * @param destPageNum
	 *            The page number in the destination before which the pages
	 *            will be inserted; can be the next page number after all
	 *            destination pages (to append).
	 * @param copyAnnotations
	 *            Whether annotations on each page will be copied; false copies
	 *            pages only.
	 */
	public void copyPagesTo(PageSet set, Document destination, int destPageNum, boolean copyAnnotations)
	{
		// Copy the pageSet to the destination
		destination.pasteCopyPages(new PageListing(this, set), destPageNum, copyAnnotations);
	}

	/**
	 * Moves a set of pages to another document.
	 *
	 * @param set
	 *            The {@link PageSet} of the document to move.
	 * @param destination
	 *            The document to which the pages will be moved.
	 * @param destPageNum
	 *            The page number in the destination before which the pages
	 *            will be inserted; can be the next page number after all
	 *            destination pages (to append).
	 */
	public void movePagesTo(PageSet set, Document destination, int destPageNum)
	{
		// The request is issued by the destination document, naming the source pages in its URL.
		destination.pasteMovePages(new PageListing(this, set), destPageNum);
	}

	/**
	 * Moves a range of pages to another document.
	 *
	 * @param range
	 *            The {@link PageRange} of the document to move.
	 * @param destination
	 *            The document to which the pages will be moved.
	 * @param destPageNum
	 *            The page number in the destination before which the pages
	 *            will be inserted; can be the next page number after all
	 *            destination pages (to append).
	 */
	public void movePagesTo(PageRange range, Document destination, int destPageNum)
	{
		PageSet set = new PageSet();
		set.addRange(range);
		movePagesTo(set, destination, destPageNum);
	}

	/**
	 * Gets the thumbnails for the specified pages associated with the
	 * document.
	 *
	 * @param pages
	 *            The {@link PageSet} of the page (sequence) thumbnails to
	 *            retrieve.
	 * @return The thumbnails of the pages of the document corresponding to the
	 *         input list of page references.
	 */
	public ThumbnailReader getThumbnails(PageSet pages)
	{
		return new ThumbnailReader(new ThumbnailListing(this, pages));
	}

	/**
	 * Gets the thumbnails for all the pages associated with the document.
	 *
	 * @return A {@link ThumbnailReader} representing all the thumbnails of the document.
	 */
	public ThumbnailReader getAllThumbnails()
	{
		PageSet set = new PageSet();
		int pageCount = this.getDocumentStatistics().getPageCount();
		if (0 != pageCount)
		{
			// Same page-count rule as getAllPages: zero pages gives an empty set.
			set.addRange(new PageRange(1, pageCount));
		}
		return this.getThumbnails(set);
	}

	DocumentStatistics getDocumentStatistics()
	{
		return new DocumentStatistics(this);
	}

	ElectronicDocument getElectronicDocument()
	{
		return new ElectronicDocument(this);
	}

	/**
	 * Here this is the destination. destPageNumber must be at least 1. For example, 3 sends
	 * Destination "<escaped path>?pg=3", inserting the pages before page 3.
	 */
	private void pasteCopyPages(PageListing pages, int destPageNumber, boolean copyAnnotations)
	{
		if (pages == null)
		{
			throw new NullPointerException("pages");
		}

		if (destPageNumber < 1)
		{
			throw new IllegalArgumentException("destPageNumber");
		}

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Destination", getPath().toEscapedPath() + "?pg=" + Integer.toString(destPageNumber));

		// Only the destination's lock token is sent, since a copy leaves the source unchanged.
		// Neither document is refreshed afterwards, so this document's cached counts stay as they
		// were.
		if (isLocked())
		{
			String ifHeader = "<" + getPath().toEscapedPath() + ">";
			ifHeader += this.getLockToken().getUntaggedIfToken();
			headers.put("If", ifHeader);
		}

		if (!copyAnnotations)
		{
			// Annotations are copied unless this header is set to F.
			headers.put("X-LF-CopyAnn", "F");
		}

		// The URL is the source document's object URL plus its page sequence set. The server must
		// answer 200.
		ProtocolUtil.run( "XCOPYPAGE",
			new HttpUrl(pages.getDocument().getObjectUrl(), "pg=" + pages.getSequenceSet().toString()),
			headers,
			200,
			null, // request
			null, // returns nothing
			getSession());
	}

	private void pasteMovePages(PageListing pages, int destPageNumber)
	{
		if (pages == null)
		{
			throw new NullPointerException("pages");
		}

		if (destPageNumber < 1)
		{
			throw new IllegalArgumentException("destPageNumber");
		}

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Destination", getPath().toEscapedPath() + "?pg=" + Integer.toString(destPageNumber));

		// Determine what locks are on either document; there may be none, one or two.
		String ifHeader = "";

		// Each tagged pair is "<path>" followed by that document's token. Destination comes first,
		// then source. When neither is locked the string stays empty and no If header is sent.
		if (isLocked())
		{
			ifHeader = "<" + getPath().toEscapedPath() + ">";
			ifHeader += this.getLockToken().getUntaggedIfToken();
		}
		if (pages.getDocument().isLocked())
		{
			ifHeader += "<" + pages.getDocument().getPath().toEscapedPath() + ">";
			ifHeader += pages.getDocument().getLockToken().getUntaggedIfToken();
		}

		if (!ifHeader.equals(""))
		{
			headers.put("If", ifHeader);
		}

		ProtocolUtil.run(
			"XMOVEPAGE",
			new HttpUrl(pages.getDocument().getObjectUrl(), "pg=" + pages.getSequenceSet().toString()),
			headers,
			200,
			null, // request
			null, // returns nothing
			getSession());

		// Pages have been changed on the source as well, need to refresh it.
		pages.refresh();
	}

	/**
	 * The lock created here is kept by the returned Document. refresh then makes the server calls
	 * that load the new entry's state.
	 */
	static Document create(EntryPath path, String volumeName, EnumSet<EntryNameOption> options, Session session)
	{
		EntryLock lock = new EntryLock(path, session);
		int id = lock.lockNew(EntryType.DOCUMENT, volumeName, options);
		Document doc = new Document(id, lock, session);
		doc.refresh();
		return doc;
	}

	static Document create(EntryPath parent, String name, String volumeName, EnumSet<EntryNameOption> options, Session session)
	{
		return create(new EntryPath(parent, name), volumeName, options, session);
	}

	static Document create(String parent, String name, String volumeName, EnumSet<EntryNameOption> options, Session session)
	{
		// The parent string is parsed as a path first, then the name is appended to it.
		return create(new EntryPath(new EntryPath(parent), name), volumeName, options, session);
	}

	static Document getByPath(EntryPath path, Session session)
	{
		// Throws ClassCastException if the entry at the path is not a Document.
		return (Document)Entry.getByPath(path, true, session);
	}

	static Document getByPath(EntryPath parent, String name, Session session)
	{
		return (Document)Entry.getByPath(parent, name, true, session);
	}

	private DocumentStatistics statistics = new DocumentStatistics();
	private ElectronicDocument edoc = new ElectronicDocument();
}
