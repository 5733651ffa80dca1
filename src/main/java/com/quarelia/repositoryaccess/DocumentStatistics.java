package com.quarelia.repositoryaccess;

import java.util.HashMap;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Snapshot of a document's page and resource counts, taken from one PROPFIND. The no-argument
 * constructor leaves every count at zero.
 */
class DocumentStatistics
{
	DocumentStatistics()
	{
	}

	DocumentStatistics(Document document)
	{
		org.dom4j.Document reqcontent = DocumentHelper.createDocument();
		Element root = reqcontent.addElement( "D:propfind", "DAV:" );
		root.addNamespace( "LF", "http://quarelia.com/namespaces/cr/" );
		root.addElement( "D:prop", "DAV:" ).addElement( "LF:doc-stats", "http://quarelia.com/namespaces/cr/" );

		HashMap<String, String> headers = new HashMap<String, String>();
		// Depth 0 limits the request to the document itself.
		headers.put( "Depth", "0" );

		// The server must answer 207 Multi-Status. Errors embedded in that body are decoded by the
		// next call.
		org.dom4j.Document content = ProtocolUtil.run(
			"PROPFIND",
			document.getObjectUrl(),
			headers,
			207,
			reqcontent,
			document.getSession() );

		// Server might have returned an error message, need to decode it.
		ProtocolUtil.decodeMultistatusError(document.getSession(), content);

		Element docStats = (Element)content.selectSingleNode(
			"/D:multistatus/D:response/D:propstat/D:prop/LF:doc-stats" );

		// Each attribute must be present and numeric. Integer.parseInt throws
		// NumberFormatException on a missing (null) or non-numeric value.
		pagecount = Integer.parseInt( docStats.attributeValue( "page-count" ) );

		imagecount = Integer.parseInt( docStats.attributeValue( "img-count" ) );

		textcount = Integer.parseInt( docStats.attributeValue( "txt-count" ) );

		locationcount = Integer.parseInt( docStats.attributeValue( "loc-count" ) );

		// The lft-count attribute holds the thumbnail count.
		thumbnailcount = Integer.parseInt( docStats.attributeValue( "lft-count" ) );
	}

	/**
	 * Gets the number of thumbnail resources for a document.
	 *
	 * @return int Number of thumbnails in this document
	 */
	public int getThumbnailCount()
	{
		return thumbnailcount;
	}

	/**
	 * Gets the number of locations (including images).
	 *
	 * @return int Number of locations (including images) in this document
	 */
	public int getLocationcount()
	{
		return locationcount;
	}

	/**
	 * Gets the number of text resources for a document.
	 *
	 * @return int The number of text resources for this document
	 */
	public int getTextCount()
	{
		return textcount;
	}

	/**
	 * Gets the number of image resources for a document.
	 *
	 * @return int The number of images resources for this document
	 */
	public int getImageCount()
	{
		return imagecount;
	}

	/**
	 * Gets the number of pages in a document.
	 *
	 * @return int The number of pages in a document
	 */
	public int getPageCount()
	{
		return pagecount;
	}

	/**
	 * Gets the number of pages marked deleted.
	 *
	 * This is always 0, since the value is never read from the server.

	 * @return int The number of pages marked deleted
	 */
	public int getDeletedPageCount()
	{
		return deletedpagecount;
	}

	// Member variables
	private int pagecount;
	private int imagecount;
	private int textcount;
	private int locationcount;
	private int thumbnailcount;
	private int deletedpagecount;
}
