/*
 * Mirrors a named stamp image stored on the repository server, either public or personal, and
 * keeps local fields in step with it through XML requests. Instances are filled by refresh, which
 * fetches by id when one is known and otherwise by public or personal name, then reads the reply
 * in parseFromXml. Setters mark the object modified, and save then sends a DELETE if the stamp is
 * marked for deletion, or otherwise a PUT with the name and base64 image, reading back the
 * server's id after a first save. The two listing methods gather stamp ids and build each Stamp
 * with its own request.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;
import com.quarelia.util.Size;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A reusable Stamp includes an image and a name. Stamps are used by StampAnnotations in Page objects and can be retrieved using a Stamp
 * object or by querying StampAnnotation objects in Page objects.
 *
 */
public final class Stamp extends QuareliaObject
{
	private int id;
	private String name;
	private byte[] data;
	private SecurityIdentifier ownerSid;
	private boolean isPublic;

	/**
	 * 
	 * Create the data to make a stamp object.
	 * @param name
	 * @param isPublic
	 * @param data
	 * @param session
	 * @return
	 */
	public static Stamp create(String name, boolean isPublic, byte[] data, Session session)
	{
		if (name == null)
		{
			throw new NullPointerException("name");
		}
		if (data == null)
		{
			throw new NullPointerException("data");
		}
		if (session == null)
		{
			throw new NullPointerException("session");
		}

		Stamp stamp = new Stamp(session);
		stamp.setName(name);
		stamp.setIsPublic(isPublic);
		stamp.setImageData(data);
		// Saving here makes the server assign the id, so the returned stamp is already stored.
		stamp.save();
		return stamp;
	}

	/**
	 * 
	 * Get the stamp by id.
	 * @param id
	 * @param session
	 * @return
	 */
	public static Stamp get(int id, Session session)
	{
		if (id < 1)
		{
			throw new IllegalArgumentException("id");
		}
		return new Stamp(id, session);
	}

	/**
	 * Get the stamp by name.
	 * @param name
	 * @param isPublic
	 * @param session
	 * @return
	 */
	public static Stamp get(String name, boolean isPublic, Session session)
	{
		if ((name == null) || (name.length() == 0))
		{
			throw new IllegalArgumentException("name");
		}
		if (session == null)
		{
			throw new NullPointerException("session");
		}

		return new Stamp(name, isPublic, session);
	}

	Stamp(int id, Session session)
	{
		super(session);
		// Loads name, image, visibility and owner from the server at once.
		this.id = id;
		this.refresh();
	}

	Stamp(String name, boolean isPublic, Session session)
	{
		super(session);
		// Name and visibility pick the lookup URL; refresh then replaces them with the server's
		// values and fills in the id.
		this.setName(name);
		this.setIsPublic(isPublic);
		this.refresh();
	}

	Stamp(Session session)
	{
		super(session);
	}

	public int getId()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		if (name == null)
		{
			throw new NullPointerException("name");
		}
		// Only a real change marks the object modified, so setting the same name again leaves its
		// state alone.
		if (!name.equals(this.name))
		{
			this.name = name;
			noteObjectState(true, willDelete(), isDeleted());
		}
	}

	public boolean getIsPublic()
	{
		return isPublic;
	}

	// Reads a little-endian 32-bit integer at the given offset.
	private static int bytesToInt(byte[] b, int offset)
	{
		// Bytes 0x10, 0x00, 0x00, 0x00 give 16; masking with 0xff stops sign extension of negative
		// bytes.
		return (b[offset + 0] & 0xff) | ((b[offset + 1] & 0xff) << 8) | ((b[offset + 2] & 0xff) << 16) | ((b[offset + 3] & 0xff) << 24);
	}

	/**
	 * 
	 * The image size in pixels.
	 * @return
	 */
	public Size getImageSize()
	{
		if (data != null && data.length > 12)
		{
			// Width comes from bytes 4 to 7 and height from bytes 8 to 11; data of 12 bytes or
			// fewer reports 0 by 0.
			return new Size(bytesToInt(data, 4), bytesToInt(data, 8));
		}
		else
		{
			return new Size(0, 0);
		}
	}

	public byte[] getImageData()
	{
		return data;
	}

	public void setImageData(byte[] data)
	{
		if (data == null)
		{
			throw new NullPointerException("data");
		}
		this.data = data;
		noteObjectState(true, willDelete(), isDeleted());
	}

	public SecurityIdentifier getOwner()
	{
		return this.ownerSid;
	}

	@Override
	public void refresh()
	{
		// Goes through getUrl, so the stamp needs an id or a name first or this throws
		// UnsupportedOperationException.
		org.dom4j.Document content = ProtocolUtil.run("GET", getUrl(), null, 200, null, getSession());
		Element root = content.getRootElement();
		parseFromXml(root);
		super.refresh();
	}

	@Override
	public void save()
	{
		// A stamp marked for deletion is only deleted, even when it was also modified.
		if (willDelete())
		{
			ProtocolUtil.run("DELETE", getUrl(), null, 200, null, getSession());
		}
		else if (this.isModified())
		{
			HashMap<String, String> headers = new HashMap<String, String>();
			// An id of 0 means the stamp was never saved, so the PUT asks not to overwrite and
			// expects 201; a known id overwrites and expects 200.
			headers.put("Overwrite", id == 0 ? "F" : "T");

			org.dom4j.Document reqcontent = DocumentHelper.createDocument();
			// The root element name tells the server whether the stamp is public or personal.
			Element root = reqcontent.addElement(isPublic ? "LF:publicstamp" : "LF:personalstamp");
			root.addNamespace("LF", "http://quarelia.com/namespaces/cr/");
			root.addNamespace("D", "DAV:");
			root.addAttribute("name", name);
			try
			{
				root.addAttribute("stampdata", new String(Base64.encodeBase64(data), "US-ASCII"));
			}
			catch (UnsupportedEncodingException e)
			{
			}

			org.dom4j.Document content = ProtocolUtil.run("PUT", getUrl(), headers, id == 0 ? 201 : 200, reqcontent, getSession());

			// The server assigns the id on creation, so the reply is parsed to take it up along
			// with the stored fields.
			if (id == 0)
			{
				root = content.getRootElement();
				parseFromXml(root);
			}
		}
		// Reached only once the request returns, so a thrown request leaves the base state
		// untouched.
		super.save();
	}

	public static StampCollection getAllPersonalStamps(Session session)
	{
		if (session == null)
		{
			throw new NullPointerException("session");
		}

		StampCollection collection = new StampCollection();

		HttpUrl url = new HttpUrl("/+LF/stamp/personal");
		org.dom4j.Document content = ProtocolUtil.run("GET", url, null, 200, null, session);
		Element root = content.getRootElement();
		// Only the first id child of each listed stamp is used, and every id then costs its own
		// GET through the Stamp constructor.
		List list = root.selectNodes("LF:personalstamp");

		for (int i = 0; i < list.size(); i++)
		{
			Element element = (Element) list.get(i);
			Iterator iter = element.elementIterator();
			while (iter.hasNext())
			{
				Element child = (Element) iter.next();
				if (child.getName().equals("id"))
				{
					collection.add(new Stamp(Integer.parseInt(child.getTextTrim()), session));
					break;
				}
			}
		}
		return collection;
	}

	public static StampCollection getAllPublicStamps(Session session)
	{
		if (session == null)
		{
			throw new NullPointerException("session");
		}

		StampCollection collection = new StampCollection();

		HttpUrl url = new HttpUrl("/+LF/stamp/public");
		org.dom4j.Document content = ProtocolUtil.run("GET", url, null, 200, null, session);
		Element root = content.getRootElement();
		// Same pattern as the personal listing, over public stamp elements.
		List list = root.selectNodes("LF:publicstamp");

		for (int i = 0; i < list.size(); i++)
		{
			Element element = (Element) list.get(i);
			Iterator iter = element.elementIterator();
			while (iter.hasNext())
			{
				Element child = (Element) iter.next();
				if (child.getName().equals("id"))
				{
					collection.add(new Stamp(Integer.parseInt(child.getTextTrim()), session));
					break;
				}
			}
		}

		return collection;
	}

	private void setIsPublic(boolean isPublic)
	{
		this.isPublic = isPublic;
	}

	private void parseFromXml(Element content)
	{
		// The root element name sets visibility; any other name leaves isPublic as it was.
		if (content.getName().equals("publicstamp"))
		{
			isPublic = true;
		}
		else if (content.getName().equals("personalstamp"))
		{
			isPublic = false;
		}

		name = content.attributeValue("name");
		Iterator iter = content.elementIterator();

		while (iter.hasNext())
		{
			Element child = (Element) iter.next();
			if (child.getName().equals("id"))
			{
				id = Integer.parseInt(child.getTextTrim());
			}
			else if (child.getName().equals("stampdata"))
			{
				data = Base64.decodeBase64(child.getTextTrim());
			}
			else if (child.getName().equals("stampownersid"))
			{
				// An empty owner falls back to the fixed identifier S-1-1-0.
				if (child.getTextTrim() == null || child.getTextTrim().length() == 0)
				{
					ownerSid = new SecurityIdentifier("S-1-1-0");
				}
				else
				{
					ownerSid = new SecurityIdentifier(child.getTextTrim());
				}
			}
		}
	}

	private HttpUrl getUrl()
	{
		// Once an id is known it wins over the name, so a saved stamp is addressed by id.
		if (this.id != 0)
		{
			return getUrl(id);
		}
		if (this.name != null)
		{
			// Names are escaped before joining the path, so the same name can live under both the
			// public and the personal branch.
			return isPublic ? getUrlPublic(name) : getUrlPersonal(name);
		}
		throw new UnsupportedOperationException("object not identified.");
	}

	private static HttpUrl getUrl(int stampId)
	{
		return new HttpUrl("/+LF/stamp", "id=" + Integer.toString(stampId) + "&l=1");
	}

	private static HttpUrl getUrlPublic(String name)
	{
		return new HttpUrl("/+LF/stamp/public/" + ProtocolUtil.escapeString(name));
	}

	private static HttpUrl getUrlPersonal(String name)
	{
		return new HttpUrl("/+LF/stamp/personal/" + ProtocolUtil.escapeString(name));
	}

}
