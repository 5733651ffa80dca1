package com.quarelia.repositoryaccess;

/**
 * A fixed set of four parts, since the constructor is private.
 */
public final class PagePart
{
	/**
	 * Represents the image part of the page.
	 */
	public static final PagePart IMAGE = new PagePart("img", "application/octet-stream");

	/**
	 * Represents the text part of the page.
	 */
	public static final PagePart TEXT = new PagePart("txt", "text/plain; charset=\"utf-16le\"");

	/**
	 * Represents the locations part of the page.
	 */
	public static final PagePart LOCATIONS = new PagePart("loc", "application/vnd.quarelia.loc");

	/**
	 * Represents the thumbnail part of the page.
	 */
	public static final PagePart THUMBNAIL = new PagePart("lft", "application/vnd.quarelia.lft");
	
	private PagePart(String ext, String contentType)
	{
		this.extension = ext;
		this.contentType = contentType;
	}
	
	/**
	 * Get the content type of the page part. For the image part this is "application/octet-stream".
	 * @return the content type of the page part.
	 */
	public String getContentType()
	{
		return contentType;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null) 
		{
			return false;
		}
		if (getClass() != obj.getClass()) 
		{
			return false;
		}
		final PagePart other = (PagePart) obj;
		// Only the extension is compared; contentType plays no part in equality or hashCode.
		return this.extension.equals(other.extension);
	}

	@Override
	public int hashCode()
	{
		int hash = 5;
		hash = 67 * hash + (this.extension != null ? this.extension.hashCode() : 0);
		return hash;
	}

	@Override 
	public String toString()
	{
		// The extension is the string form, for example "img" for IMAGE.
		return extension;
	}
	
	
	private String extension;
	private String contentType;

}
