/*
 * Serves the thumbnails of a document's page set, fetching them from the server in batches and
 * keeping them in the CacheMap base, keyed by page number. get answers from the cache when it can;
 * otherwise getThumbnails fetches a batch starting at the requested page. That method sends one
 * request listing every page number and parses the line-framed response into cached Thumbnail
 * objects. Iteration goes through ThumbnailReader, and refresh first drops pages beyond the
 * document's current page count.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

class ThumbnailListing
	extends CacheMap<Thumbnail>
{
	private PageSet pages = null;
	private Document document = null;

	public PageSet getPages()
	{
		return new PageSet(pages);
	}

	public Document getDocument()
	{
		return document;
	}

	public int size()
	{
		// Counts the pages in the page set, not the thumbnails already cached.
		return pages.getTotalPages();
	}

	public ThumbnailListing(Document document, PageSet pages)
	{
		super(100);
		this.document = document;
		this.pages = pages;
	}

	public Iterator<Thumbnail> iterator()
	{
		return new ThumbnailReader(this);
	}

	public boolean isEmpty()
	{
		return size() == 0;
	}

	public Thumbnail get(int pageNumber)
	{
		if (!pages.contains(pageNumber))
		{
			throw new IllegalArgumentException("pageNumber");
		}

		if (isInCache(pageNumber))
		{
			return getFromCache(pageNumber);
		}

		// The batch covers at most 100 pages starting at pageNumber and stays within the range
		// that holds it; asking for page 5 of a range 1-300 requests pages 5 through 104.
		getThumbnails(pages.rangeContaining(pageNumber).intersects(new PageRange(pageNumber, pageNumber + 99)));
		// The cache is read again after the fetch. For a record too short to be a thumbnail, the
		// entry stored for this page is null.
		return getFromCache(pageNumber);
	}

	private void trimSequenceSet()
	{
		// trim out any references to any pages which no longer exist.
		int pageCount = document.getDocumentStatistics().getPageCount();
		PageSet newSeqSet = new PageSet();

		while (pages.hasNext())
		{
			PageRange range = pages.next();
			// With 50 pages, a range 40-60 is clipped to 40-50, and a range 55-70 is dropped
			// because it starts past the last page.
			if (range.getStart() <= pageCount)
			{
				if (range.getEnd() > pageCount)
				{
					newSeqSet.addRange(new PageRange(range.getStart(), pageCount));
				}
				else
				{
					newSeqSet.addRange(range);
				}
			}
		}

		pages = newSeqSet;
	}

	@Override
	public void refresh()
	{
		trimSequenceSet();
		super.refresh();
	}

	private void getThumbnails(PageRange range)
	{
		HttpResponse response = null;

		try
		{
			org.dom4j.Document reqcontent = DocumentHelper.createDocument();
			Element root = reqcontent.addElement("LF:entry", "http://quarelia.com/namespaces/cr/");

			// Both ends are inclusive, so a range 5-104 adds 100 pagenum elements.
			for (int i = range.getStart(), n = range.getEnd(); i <= n; ++i)
			{
				root.addElement("LF:pagenum", "http://quarelia.com/namespaces/cr/").setText(Integer.toString(i));
			}

			HttpRequest request = document.getSession().createRequest("GET", getObjectUrl());
			request.addHeader("Content-Type", "application/xml; charset=\"utf-8\"");

			request.setXmlDocument(reqcontent);

			response = document.getSession().sendRequest(request);
			if (response.getStatusCode().getCode() != 200)
			{
				throw ProtocolUtil.decodeError(getDocument().getSession(), response.getStatusCode().getCode(), response.getErrorCode());
			}

			CacheDataInputStream thumbnails = new CacheDataInputStream(response.getResponseStream());
			// the byte stream here is (ASCII!) <id>\r\n<page number>\r\n<entry unique id>\r\n<SIZE>\r\n<DATA><EOF>

			while (true)
			{
				// The loop has no exit of its own. It ends when readString reaches the end of the
				// stream and throws EOFException, which the first catch treats as normal
				// completion.
				int entryId = Integer.parseInt(readString(thumbnails));
				int pageNumber = Integer.parseInt(readString(thumbnails));
				readString(thumbnails); // gets the 'entry-unique-id'
				int thumbsize = Integer.parseInt(readString(thumbnails)); // reads the length of the binary

				if (thumbsize >= Thumbnail.HEADER_SIZE)
				{
					byte[] thumbnail = readBytes(thumbnails, thumbsize);
					cacheRow(pageNumber, new Thumbnail(entryId, pageNumber, thumbnail));
				}
				else
				{
					// too short to be a thumbnail: skip its bytes and continue with the rest of the stream.
					readBytes(thumbnails, thumbsize);
					// The page still gets a cache entry, with null as its value.
					cacheRow(pageNumber, null);
				}

				// skip the \r\n that follows the data
				thumbnails.read();
				thumbnails.read();
			}
		}
		catch (EOFException eof)
		{
			// reached the end of the stream.
		}
		catch (IOException e)
		{
			// Other read failures are rethrown unchecked as MalformedDataException. EOFException
			// is an IOException too, which is why it is caught above first. A non-numeric header
			// line throws NumberFormatException, which passes through unwrapped.
			throw new MalformedDataException(e);
		}
		finally
		{
			if (response != null)
			{
				// Closing in finally releases the response whether parsing ended at the end of the
				// stream or by an exception.
				response.close();
			}
		}
	}

	private static byte[] readBytes(CacheDataInputStream stream, int length)
		throws
		IOException
	{
		// Uses the same chunked copy as Thumbnail's constructor. A negative size from the header
		// is rejected before anything is allocated, and a size of 0 returns an empty array.
		if (length < 0)
		{
			throw new IOException("Invalid thumbnail size: " + length);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		int remaining = length;
		while (remaining > 0)
		{
			byte[] buffer = new byte[Math.min(remaining, 8192)];
			stream.readFully(buffer);
			out.write(buffer, 0, buffer.length);
			remaining -= buffer.length;
		}

		return out.toByteArray();
	}

	private String readString(CacheDataInputStream stream)
		throws
		IOException
	{
		// Each byte is cast straight to a char, so only single-byte text such as these header
		// lines reads correctly; the bytes 1, 2, CR, LF give the string 12.
		StringBuilder ret = new StringBuilder();
		int c = -1;

		while ((c = stream.read()) != -1)
		{
			if ((char)c == '\r')
			{
				int n = stream.read();
				if ((char)n == '\n')
				{
					break;
				}
				// a lone '\r' and the byte after it are dropped
				continue;
			}

			ret.append((char)c);
		}

		// Reaching the end of the stream before a CR LF throws EOFException even if some
		// characters were read, so a trailing partial line is discarded.
		if (c == -1)
		{
			throw new EOFException();
		}

		return ret.toString();
	}

	private HttpUrl getObjectUrl()
	{
		return new HttpUrl("/+LF/thumbnails/" + getDocument().getId());
	}
}
