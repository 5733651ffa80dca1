package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.util.List;

import org.dom4j.Element;

/// <summary>
/// This class is used to represent a custom audit reason.
/// </summary>
public final class CustomAuditReason extends QuareliaObject
{

	/// <summary>
	/// ID of the custom audit reason.
	/// </summary>
	public int getId()
	{
		return id;
	}

	/// <summary>
	/// Name of the custom audit reason.
	/// </summary>
	public String getName()
	{
		return eventName;
	}

	private CustomAuditReason(Session session)
	{
		super(session);
	}

	private CustomAuditReason(int customAuditReasonId, Session session)
	{
		super(session);
		id = customAuditReasonId;
	}

	/**
	 * Refreshes the object with information from the
	 * server
	 *
	 */
	@Override
	public void refresh()
	{
		HttpUrl url = getUrl();
		org.dom4j.Document content = ProtocolUtil.run("GET", url, null, 200, null, getSession());
		fromXML(content.getRootElement());
	}

	/**
	 * Only fields present in the element are overwritten, so an element without LF:name keeps the
	 * previous name. Integer.parseInt throws NumberFormatException on non-numeric id text.
	 */
	void fromXML(Element content)
	{
		Element element;
		if ( content.attribute( "id" ) != null)
		{
			String idStr = content.attributeValue( "id" );
			id = Integer.parseInt( idStr);
		}

		// An LF:id child is read after the id attribute, so it wins when both are present.
		element = (Element)content.selectSingleNode("LF:id");
		if (element != null)
		{
			String idStr = element.getTextTrim();
			id = Integer.parseInt(idStr);
		}
		element = (Element)content.selectSingleNode("LF:name");
		if (element != null)
		{
			eventName = element.getTextTrim();
		}
	}

	/// <summary>
	/// creates and initializes a new CustomAuditReason object by specifying its id
	/// </summary>
	/// <param name="id">Id of the new CustomAuditReason object.</param>
	/// <param name="session">The session the CustomAuditReason object will live in.</param>
	/// <returns>A CustomAuditReason object.</returns>
	public static CustomAuditReason getById(int id, Session session)
	{
		// The server request runs here, before the object is returned, so the name is already
		// loaded.
		CustomAuditReason reason = new CustomAuditReason(id, session);
		reason.refresh();
		return reason;
	}

	/// <summary>
	/// Gets a CustomAuditReasonCollection
	/// </summary>
	/// <param name="session">The session the CustomAuditReason collection will live in.</param>
	/// <returns>A CustomAuditReasonCollection object.</returns>
	public static CustomAuditReasonCollection getCustomAuditReasons(Session session)
	{
		HttpUrl url = new HttpUrl("/+LF/customaudit");
		org.dom4j.Document content = ProtocolUtil.run("GET", url, null, 200, null, session);

		CustomAuditReasonCollection collection = new CustomAuditReasonCollection();
		// Only customauditreason children of an LF:col root are read. No matches yields an empty
		// collection. Each reason is filled from its own element without a further request.
		List customAuditReasons = content.selectNodes("/LF:col/LF:customauditreason");
		for (int i=0; i<customAuditReasons.size();i++)
		{
			CustomAuditReason reason = new CustomAuditReason(session);
			Element element = (Element)customAuditReasons.get(i);
			reason.fromXML(element);
			collection.add(reason);
		}
		return collection;
	}

	private HttpUrl getUrl()
	{
		// Only a positive id adds a query. For example, id 7 requests "/+LF/customaudit" with
		// "id=7", while 0 or a negative id requests the bare path.
		if (id > 0)
		{
			return new HttpUrl("/+LF/customaudit", "id=" + Integer.toString(id));
		}
		return new HttpUrl("/+LF/customaudit");
	}

	// Member Variables
	int id;
	String eventName;
}
