/*
 * Loads and edits a security principal identified by a SecurityIdentifier: its type, group flag,
 * privileges, feature rights, success and failure audit masks, tags, attributes and watermarks.
 * get builds the object and calls refresh, which clears the collections and refills everything
 * from three server requests in a fixed order. Attribute edits never touch the attributes
 * collection. setAttributes and removeAttributes stage copies, isModified reports whether anything
 * is staged, and save sends the staged changes in one PROPPATCH and then clears them. The trustee
 * type, taken from the sid in the constructor, selects the URLs every request uses.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class Trustee
	implements Refreshable
{
	public enum TrusteeType
	{
		UNKNOWN(0),
		QUARELIA_ACCOUNT(1),
		WINDOWS_ACCOUNT(2),
		LDAP_ACCOUNT(3);

		private int value = 0;

		private TrusteeType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		public boolean equals(TrusteeType rhs)
		{
			if (rhs == null)
			{
				return false;
			}

			return rhs.value == this.value;
		}

		public static TrusteeType fromInt(int value)
		{
			for (TrusteeType v : values())
			{
				if (v.value == value)
				{
					return v;
				}
			}

			// Unlike TextDirection.fromInt, an unmatched code yields UNKNOWN rather than null.
			return UNKNOWN;
		}
	}

	private SecurityIdentifier sid;
	private Session session;
	private WatermarkCollection watermarks = new WatermarkCollection();
	private TrusteeAttributeCollection attributes = new TrusteeAttributeCollection();
	/**
	 * Staged attribute writes and removals for the next save; null and empty both mean nothing is
	 * pending.
	 */
	private TrusteeAttributeCollection attributesToSet;
	private TrusteeAttributeCollection attributesToRemove;
	private AssignedTagCollection assignedtags = new AssignedTagCollection();
	private EnumSet<AuditClasses> auditmasks = EnumSet.noneOf(AuditClasses.class);
	private EnumSet<AuditClasses> failureAuditMasks = EnumSet.noneOf(AuditClasses.class);
	private TrusteeType type = TrusteeType.UNKNOWN;
	private boolean isGroup = false;
	private boolean readonly = false;
	private boolean auditmaskassigned = false;
	private EnumSet<Privileges> privileges = EnumSet.noneOf(Privileges.class);
	private EnumSet<FeatureRights> featurerights = EnumSet.noneOf(FeatureRights.class);

	private String distinguishedName;

	public static Trustee get(SecurityIdentifier sid, Session session)
	{
		if (sid == null)
		{
			throw new NullPointerException("sid");
		}

		Trustee trustee = new Trustee(sid, session);
		trustee.refresh();
		return trustee;
	}

	private Trustee()
	{
	}

	Trustee(SecurityIdentifier sid, Session session)
	{
		this.sid = sid;
		// The type is read from the sid once, here, and decides the URLs in getUrl and
		// getAttributesUrl; refresh never changes it.
		type = sid.getTrusteeType();
		this.session = session;
	}

	public Session getSession()
	{
		return session;
	}

	public TrusteeType getTrusteeType()
	{
		return type;
	}

	public boolean isLaserfichGroup()
	{
		return isGroup;
	}

	public boolean isAuditmaskAssigned()
	{
		return auditmaskassigned;
	}

	public boolean isReadOnly()
	{
		return readonly;
	}

	public SecurityIdentifier getSid()
	{
		return sid;
	}

	public AssignedTagCollection getAssignedTags()
	{
		return assignedtags;
	}

	public TrusteeAttributeCollection getAttributes()
	{
		return attributes;
	}

	public WatermarkCollection getWatermarks()
	{
		return watermarks;
	}

	public EnumSet<com.quarelia.repositoryaccess.AuditClasses> getSuccessAuditMask()
	{
		// Returns the set held by this object itself, so a caller's changes alter it until the
		// next refresh assigns a new set.
		return auditmasks;
	}

	public EnumSet<com.quarelia.repositoryaccess.AuditClasses> getFailureAuditMask()
	{
		return failureAuditMasks;
	}

	public EnumSet<com.quarelia.repositoryaccess.Privileges> getPrivileges()
	{
		return privileges;
	}

	public EnumSet<com.quarelia.repositoryaccess.FeatureRights> getFeatureRights()
	{
		return featurerights;
	}

	public boolean isModified()
	{
		return (((attributesToSet != null && attributesToSet.size() > 0) || (attributesToRemove != null && attributesToRemove.size() > 0)));
	}

	public void setAttributes(TrusteeAttributeCollection value)
	{
		if (value != null)
		{
			// Stores a clone, so later changes to the caller's collection do not alter what save
			// sends. Each call replaces the previously staged set instead of merging with it, and
			// null clears it.
			attributesToSet = (TrusteeAttributeCollection)value.clone();
		}
		else
		{
			attributesToSet = null;
		}
	}

	public void removeAttributes(TrusteeAttributeCollection value)
	{
		if (value != null)
		{
			attributesToRemove = (TrusteeAttributeCollection)value.clone();
		}
		else
		{
			attributesToRemove = null;
		}
	}

	public void refresh()
	{
		// Clearing first keeps a repeated refresh from adding entries on top of those from an
		// earlier one.
		watermarks.clear();
		attributes.clear();
		assignedtags.clear();

		org.dom4j.Document content = ProtocolUtil.run("GET", getUrl(), null, 200, null, getSession());
		Element rootTrustee = content.getRootElement();
		if (rootTrustee.getName().equalsIgnoreCase("ldapacct"))
		{
			distinguishedName = rootTrustee.attributeValue("distinguishedname");
			// For an LDAP account, isuser of 0 marks a group; the tt element read below overrides
			// this when present.
			isGroup = "0".equals(rootTrustee.attributeValue("isuser"));
		}

		Element n = (Element)content.selectSingleNode("/LF:*/LF:priv");
		// The priv, uif, auditmask and auditmaskassigned nodes are used without a null check, so
		// they must be present. readonlyaccess and tt are optional and leave the previous value
		// when absent.
		privileges = Privileges.fromInt(ProtocolUtil.parseUnsignedInteger(n.getTextTrim()));

		n = (Element)content.selectSingleNode("/LF:*/LF:uif");
		featurerights = FeatureRights.fromInt(ProtocolUtil.parseUnsignedInteger(n.getTextTrim()));

		n = (Element)content.selectSingleNode("/LF:*/LF:auditmask");
		int auditVal = ProtocolUtil.parseUnsignedInteger(n.getTextTrim());
		// One integer carries both masks. Masked with ALL it gives the success classes; shifted
		// right by one bit before the same mask it gives the failure classes.
		auditmasks = AuditClasses.fromInt(auditVal & AuditClasses.ALL.getValue());
		failureAuditMasks = AuditClasses.fromInt((auditVal >> 1) & AuditClasses.ALL.getValue());

		n = (Element)content.selectSingleNode("/LF:*/LF:auditmaskassigned");
		// Only the exact text T counts as true.
		auditmaskassigned = n.getTextTrim().equals("T");

		n = (Element)content.selectSingleNode("/LF:*/LF:readonlyaccess");
		if (n != null)
		{
			readonly = "T".equals(n.getTextTrim());
		}

		n = (Element)content.selectSingleNode("/LF:*/LF:tt");
		if (n != null)
		{
			if ("user".equals(n.getTextTrim()))
			{
				isGroup = false;
			}
			else if ("group".equals(n.getTextTrim()))
			{
				isGroup = true;
			}
		}

		List list = content.selectNodes("/LF:*/LF:tags/LF:tag");
		for (int i = 0; i < list.size(); i++)
		{
			assignedtags.add(new AssignedTag(getSid(), (Element)list.get(i)));
		}

		org.dom4j.Document reqcontent = DocumentHelper.createDocument();
		Element root = reqcontent.addElement("D:propfind", "DAV:");
		root.addNamespace("LF", "http://quarelia.com/namespaces/cr/");
		root.addElement("LF:lfprops", "http://quarelia.com/namespaces/cr/");

		// The attribute list comes from a PROPFIND for the lfprops property that expects a 207
		// multistatus. decodeMultistatusError inspects that response before the props are read.
		content = ProtocolUtil.run("PROPFIND", getAttributesUrl(), null, 207, reqcontent, getSession());

		ProtocolUtil.decodeMultistatusError(session, content);

		list = content.selectNodes("/D:multistatus/D:response/D:propstat/D:prop/LF:lfprops/LF:prop");
		for (int i = 0; i < list.size(); i++)
		{
			attributes.add(new TrusteeAttribute((Element)list.get(i)));
		}

		content = ProtocolUtil.run("GET", getWatermarkUrl(), null, 200, null, getSession());

		list = content.selectNodes("/LF:col/LF:watermark");
		for (int i = 0; i < list.size(); i++)
		{
			watermarks.add(new Watermark(getSid(), (Element)list.get(i)));
		}
	}

	public void save()
	{
		// Sends no request when neither staged collection has entries.
		if (!isModified())
		{
			return;
		}

		org.dom4j.Document reqcontent = DocumentHelper.createDocument();

		Element root = reqcontent.addElement("D:propertyupdate");
		root.addNamespace("LF", "http://quarelia.com/namespaces/cr/");
		root.addNamespace("D", "DAV:");
		root.addNamespace("F", "http://quarelia.com/namespaces/cr/fields/");

		if (getTrusteeType() == TrusteeType.LDAP_ACCOUNT)
		{
			// Only refresh sets distinguishedName, and only from an LDAP account root, so it is
			// sent only for LDAP trustees that have been refreshed.
			if (distinguishedName != null)
			{
				root.addAttribute("distinguishedname", distinguishedName);
			}
		}

		if ((attributesToSet != null) && (attributesToSet.size() > 0))
		{
			Element setProps = root.addElement("D:set");

			Iterator<TrusteeAttribute> iterator = attributesToSet.iterator();
			while (iterator.hasNext())
			{
				TrusteeAttribute attr = iterator.next();

				if (attr != null)
				{
					Element prop = setProps.addElement("D:prop");
					// Each name becomes a field element through toWebDavName. A null value is sent
					// as an empty string, after escaping and encoding. Null entries in the staged
					// set are skipped.
					prop.addElement("F:" + XmlUtil.toWebDavName(attr.getName()))
						.setText(XmlUtil.encodeString(XmlUtil.escapeXML((attr.getValue() == null) ? "" : attr.getValue())));
				}
			}
		}

		if ((attributesToRemove != null) && (attributesToRemove.size() > 0))
		{
			Element removeProps = root.addElement("D:remove");

			Iterator<TrusteeAttribute> iterator = attributesToRemove.iterator();
			while (iterator.hasNext())
			{
				TrusteeAttribute attr = iterator.next();

				if (attr != null)
				{
					Element prop = removeProps.addElement("D:prop");
					// A removal sends only the element name, with no value.
					prop.addElement("F:" + XmlUtil.toWebDavName(attr.getName()));
				}
			}
		}

		ProtocolUtil.run("PROPPATCH", getAttributesUrl(), null, 207, reqcontent, null, getSession());

		// The staged sets are cleared only after the PROPPATCH call returns, so an exception from
		// it leaves the changes pending for another save. The attributes collection is not updated
		// until the next refresh.
		attributesToSet = null;
		attributesToRemove = null;
	}

	private HttpUrl getWatermarkUrl()
	{
		return new HttpUrl(new HttpUrl("/+LF/watermark"), "sid=" + sid.toString());
	}

	private HttpUrl getAttributesUrl()
	{
		// Chooses the endpoint by trustee type, as getUrl does, but without the fields list.
		if (type.equals(TrusteeType.WINDOWS_ACCOUNT))
		{
			return new HttpUrl(new HttpUrl("/+LF/winacct"), "sid=" + sid.toString());
		}
		else if (type.equals(TrusteeType.LDAP_ACCOUNT))
		{
			return new HttpUrl(new HttpUrl("/+LF/ldapacct"), "sid=" + sid.toString());
		}
		return new HttpUrl(new HttpUrl("/+LF/trustee"), "sid=" + sid.toString());
	}

	private HttpUrl getUrl()
	{
		if (type.equals(TrusteeType.WINDOWS_ACCOUNT))
		{
			// Windows and LDAP accounts pass the sid as a query parameter next to the fields list;
			// other trustees carry the sid in the path.
			return new HttpUrl(new HttpUrl("/+LF/winacct"), "fields=sid%7ctt%7cauditmaskassigned%7creadonlyaccess%7cpriv%7cuif%7ctags%7cauditmask&sid=" + sid.toString());
		}
		else if (type.equals(TrusteeType.LDAP_ACCOUNT))
		{
			return new HttpUrl(new HttpUrl("/+LF/ldapacct"), "fields=sid%7ctt%7cauditmaskassigned%7creadonlyaccess%7cpriv%7cuif%7ctags%7cauditmask&sid=" + sid.toString());
		}
		else
		{
			return new HttpUrl(new HttpUrl("/+LF/trustee/" + sid.toString()), "fields=sid%7ctt%7cauditmaskassigned%7creadonlyaccess%7cpriv%7cuif%7ctags%7cauditmask");
		}
	}

}
