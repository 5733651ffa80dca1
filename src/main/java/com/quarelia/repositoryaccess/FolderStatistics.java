package com.quarelia.repositoryaccess;

import java.util.HashMap;

import org.dom4j.DocumentHelper;

/**
 * The statistics of the given folder, including it's child items.
 */
public class FolderStatistics
{
	private int documentcount;
	private int indexedchildentrycount;
	private int childfoldercount;
	private int shortcutcount;
	private int templatecount;
	private int elecfilecount;
	private int imagepagecount;
	private int textpagecount;
	private long pagecount;
	private long imagefilesize;
	private long textfilesize;
	private long locationfilesize;
	private long elecfilesize;
	private long thumbnailfilesize;
	private long attachmentfilesize;
	
	/**
	 * Sends a depth-0 PROPFIND for the single folder-stats-inf property and fills every field from
	 * its attributes. If the element or any attribute is missing, the parse throws, so no field is
	 * ever left at its default.
	 */
	FolderStatistics(Folder folder)
	{
		org.dom4j.Document reqcontent=DocumentHelper.createDocument();
		org.dom4j.Element root=reqcontent.addElement("D:propfind","DAV:");
		root.addNamespace("LF","http://quarelia.com/namespaces/cr/");
		root.addElement("D:prop","DAV:").addElement("LF:folder-stats-inf","http://quarelia.com/namespaces/cr/");
		
		HashMap<String,String> headers=new HashMap<String,String>();
		// Depth 0 limits the PROPFIND to the folder's own resource. The counts below come from the
		// server's statistics, not from listing children.
		headers.put("Depth","0");
		
		// 207 is passed as the expected Multi-Status code. Errors reported inside the multistatus
		// body are checked next, before any attribute is read.
		org.dom4j.Document content=ProtocolUtil.run("PROPFIND", folder.getObjectUrl(),headers,207, reqcontent,folder.getSession());
		ProtocolUtil.decodeMultistatusError(folder.getSession(),content);
		
		org.dom4j.Element statsElement=(org.dom4j.Element)content.selectSingleNode("/D:multistatus/D:response/D:propstat/D:prop/LF:folder-stats-inf");
		documentcount=Integer.parseInt(statsElement.attributeValue("doc-count"));
		elecfilecount=Integer.parseInt(statsElement.attributeValue("edoc-count"));
		elecfilesize=Long.parseLong(statsElement.attributeValue("edoc-size"));
		// The server's folder-count is reduced by one before it is stored as the child folder
		// count. For example, a reported 4 yields 3.
		childfoldercount=Integer.parseInt(statsElement.attributeValue("folder-count"))-1;
		imagefilesize=Long.parseLong(statsElement.attributeValue("img-size"));
		imagepagecount=Integer.parseInt(statsElement.attributeValue("img-count"));
		indexedchildentrycount=Integer.parseInt(statsElement.attributeValue("indexed-count"));
		locationfilesize=Long.parseLong(statsElement.attributeValue("loc-size"));
		pagecount=Long.parseLong(statsElement.attributeValue("page-count"));
		shortcutcount=Integer.parseInt(statsElement.attributeValue("shortcut-count"));
		// The pset-count attribute is stored as the template count.
		templatecount=Integer.parseInt(statsElement.attributeValue("pset-count"));
		textfilesize=Long.parseLong(statsElement.attributeValue("txt-size"));
		textpagecount=Integer.parseInt(statsElement.attributeValue("txt-count"));
		// The lft-size attribute is the thumbnail size, and ann-size below is the attachment size.
		thumbnailfilesize=Long.parseLong(statsElement.attributeValue("lft-size"));
		attachmentfilesize=Long.parseLong(statsElement.attributeValue("ann-size"));
	}

	/**
	 * Gets the size of attachment files in bytes.
	 * @return the size of attachment files.
	 */
	public long getAttachmentFileSize()
	{
		return attachmentfilesize;
	}

	/**
	 * Gets the size of electronic document files in bytes.
	 * @return the size of electronic document files.
	 */
	public long getElectronicFileSize()
	{
		return elecfilesize;
	}

	/**
	 * Gets the total size of all files (pages files, electronic document files, and attachment files) in bytes.
	 * @return the total size of all files (pages files, electronic document files, and attachment files).
	 */
	public long getTotalFileSize()
	{
		// Page files plus electronic files plus attachments. For example, image 1000 + text 200 +
		// location 50 + thumbnail 30 gives 1280 for pages; adding 5000 for electronic files and 20
		// for attachments gives 6300.
		return getTotalPageFileSize()+getElectronicFileSize()+getAttachmentFileSize();
	}

	/**
	 * Gets the total size of pages in bytes.
	 * @return the total size of pages.
	 */
	public long getTotalPageFileSize()
	{
		// Thumbnail and location sizes count as page file size, so they are included in the total
		// file size as well.
		return getImageFileSize()+getTextFileSize()+getLocationFileSize()+getThumbnailFileSize();
	}

	/**
	 * Gets the size of thumbnail files in bytes.
	 * @return the size of thumbnail files.
	 */
	public long getThumbnailFileSize()
	{
		return thumbnailfilesize;
	}

	/**
	 * Gets the size of location files in bytes.
	 * @return the size of location files.
	 */
	public long getLocationFileSize()
	{
		return locationfilesize;
	}

	/**
	 * Gets the size of text files in bytes.
	 * @return the size of text files.
	 */
	public long getTextFileSize()
	{
		return textfilesize;
	}

	/**
	 * Gets the size of image files in bytes.
	 * @return the size of image files.
	 */
	public long getImageFileSize()
	{
		return imagefilesize;
	}

	/**
	 * Gets the number of pages of image and text documents.
	 * @return the number of pages.
	 */
	public long getPageCount()
	{
		return pagecount;
	}

	/**
	 * Gets the number of pages of text.
	 * @return the number of pages.
	 */
	public int getTextPageCount()
	{
		return textpagecount;
	}

	/**
	 * Gets the number of pages of image.
	 * @return the number of pages.
	 */
	public int getImagePageCount()
	{
		return imagepagecount;
	}

	/**
	 * Gets the number of electronic documents that have a document file associated with them.
	 * @return the number of electronic documents.
	 */
	public int getElectronicFileCount()
	{
		return elecfilecount;
	}

	/**
	 * Gets the number of field templates in the entry.
	 * @return the number of field templates.
	 */
	public int getTemplateCount()
	{
		return templatecount;
	}

	/**
	 * Gets the number of shortcuts in the folder (one level down).
	 * @return  the number of shortcuts.
	 */
	public int getShortcutCount()
	{
		return shortcutcount;
	}

	/**
	 * Gets the number of child folders in the folder (one level down).
	 * @return the number of child folders.
	 */
	public int getChildFolderCount()
	{
		return childfoldercount;
	}

	/**
	 * Gets the number of child entries (not including folders) with indexed fields in the folder (one level down).
	 * @return the number of child entries.
	 */
	public int getIndexedChildEntryCount()
	{
		return indexedchildentrycount;
	}

	/**
	 * Gets the number of documents in the folder (one level down).
	 * @return the number of documents.
	 */
	public int getDocumentCount()
	{
		return documentcount;
	}
}
