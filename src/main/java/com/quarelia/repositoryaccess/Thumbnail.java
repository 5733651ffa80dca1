/*
 * Parses one thumbnail record from a stream or a byte array: a fixed header followed by image
 * bytes. It exposes the parsed fields read-only, and the byte-array constructor delegates to the
 * stream one.
 */
package com.quarelia.repositoryaccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Thumbnail
{
	private int documentId;
	private int pagenumber;
	private int version;
	private int itemId;
	private byte flags;
	private short rotation;
	private short xdpi;
	private short ydpi;
	private byte[] data;

	public int getDocumentId()
	{
		return documentId;
	}

	public int getPageNumber()
	{
		return pagenumber;
	}

	public int getVersion()
	{
		return version;
	}

	public int getItemId()
	{
		return itemId;
	}

	public byte getFlags()
	{
		return flags;
	}

	public short getRotation()
	{
		return rotation;
	}

	public short getApproximateWidth()
	{
		return xdpi;
	}

	public short getApproximateHeight()
	{
		return ydpi;
	}

	public byte[] getData()
	{
		return data;
	}

	public Thumbnail(int entryId, int pageNumber, InputStream stream)
	{
		this.documentId = entryId;
		this.pagenumber = pageNumber;

		// structure is: int32 itemid|int32 size|int16 rotation|int8 version|int16 width|int16 height|int8 flags|data
		try
		{
			// The header fields are read in the record's layout order. Their widths add up to
			// 4+4+2+1+2+2+1 = 16 bytes, the HEADER_SIZE that ThumbnailListing uses to decide
			// whether a record can hold a thumbnail.
			CacheDataInputStream mem = new CacheDataInputStream(stream);
			itemId = mem.readInt();
			int length = mem.readInt();
			rotation = mem.readShort();
			version = mem.readByte();
			xdpi = mem.readShort();
			ydpi = mem.readShort();
			flags = mem.readByte();

			if (length < 0)
			{
				throw new IOException("Invalid thumbnail size: " + length);
			}

			// The body is copied in chunks of at most 8192 bytes, so a large declared length is
			// never allocated up front: a length of 20000 is read as 8192, 8192 and 3616.
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
			int remaining = length;
			while (remaining > 0)
			{
				byte[] buffer = new byte[Math.min(remaining, 8192)];
				mem.readFully(buffer);
				out.write(buffer, 0, buffer.length);
				remaining -= buffer.length;
			}
			data = out.toByteArray();
			mem.close();
		}
		catch (IOException e)
		{

		}
	}

	public Thumbnail(int entryId, int pageNumber, byte[] rawimage)
	{
		this(entryId, pageNumber, new ByteArrayInputStream(rawimage));
	}

	final static int HEADER_SIZE = 16;
}
