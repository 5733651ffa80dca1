package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import org.dom4j.Element;

/**
 * This class represents an account reference which has a LF Trustee or LDAP account entry.
 */
public final class AccountReference {
    private String accountName;
    private String ldapDistinguishedName;
    private SecurityIdentifier sid;
    private Session session;
    private boolean isGroup;
    
    /**
     * Field lists are joined by a percent-encoded '|' (%7c) so the query string stays valid;
     * getFromServer reads the name, sid and tt fields requested here.
     */
    private static final String LF_FIELDS = "fields=id%7cname%7csid%7ctt";
    private static final String LDAP_FIELDS = "fields=name%7cdistinguishedname%7cisuser%7csid";

    /**
     * Instantiates a new <code>AccountReference</code> object.
     *
     * @param accountName Account name associated with the entry in the repository.
     * @param session Session object.
     */
    public AccountReference(String accountName, Session session) {
        if(accountName == null)
            throw new NullPointerException("accountName");
        if(session == null)
            throw new NullPointerException("session");
        this.session = session;
        // The lowercased copy is used only for the LDAP test below; the request path still uses
        // the name exactly as given.
        String lowerName = accountName.toLowerCase();
        HttpUrl url;
        
        // Names with an '@' or a distinguished name prefix are LDAP accounts
        if(!lowerName.contains("@") && !lowerName.startsWith("cn=")) 
            url = new HttpUrl(new HttpUrl("/+LF/trustee/" + ProtocolUtil.escapeString(accountName)), LF_FIELDS);
        else 
            url = new HttpUrl(new HttpUrl("/+LF/ldapacct/" + ProtocolUtil.escapeString(accountName)), LDAP_FIELDS);
        
        // The constructor makes a server round trip before returning, so every field is filled
        // from the response.
        getFromServer(url);
    }

    /**
     * Instantiates a new <code>AccountReference</code> object.
     *
     * @param securityId Specifies the identity of the account whose information to query.
     * @param session Session object.
     */
    public AccountReference(SecurityIdentifier securityId, Session session) {
        if(securityId == null)
            throw new NullPointerException("sid");
        if(session == null)
            throw new NullPointerException("session");

        HttpUrl url;
        // A SID that is neither an LDAP nor a Quarelia account is rejected before any request is
        // made.
        if(securityId.isLDAPAccount()) {
            // LDAP lookups pass the SID as a query parameter, while Quarelia trustees carry it
            // in the path.
            url = new HttpUrl(new HttpUrl("/+LF/ldapacct", LDAP_FIELDS + "&sid=" + securityId.toString()));
        }
        else if(securityId.isQuareliaAccount()) {
            url = new HttpUrl(new HttpUrl("/+LF/trustee/" + securityId.toString()), LF_FIELDS);
        }
        else throw new UnsupportedOperationException();

        // The session must be assigned before getFromServer, which reads it through getSession().
        this.session = session;
        getFromServer(url);
    }

    /**
     * Gets the session object associated with this <code>AccountReference</code> object
     *
     * @return Session object associated with this <code>AccountReference</code> object.
     */
    public Session getSession() {
        return session;
    }

    /**
     * Determines if this account reference refers to a group.
     *
     * @return <code>true</code> if this <code>AccountReference</code> is a group account; else if this
     * <code>AccountReference</code> refers to a user account.
     */
    public boolean isGroup() {
        return isGroup;
    }

    /**
     * Determines if this account reference refers to a user.
     *
     * @return <code>true</code> if this <code>AccountReference</code> is a user account; else this <code>AccountReference</code> refers to a
     * group account.
     */
    public boolean isUser() {
        return !isGroup;
    }

    /**
     * Gets the account name associated with this <code>AccountReference</code> object.
     *
     * @return Account name associated with this <code>AccountReference</code> object.
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Gets the Distinguished name associated with this LDAP <code>AccountReference</code> object. 
     *
     * @return Distinguished name associated with this LDAP <code>AccountReference</code> object, <code>null</code> if this
     * <code>AccountReference</code> does not represent a LDAP account.
     */
    public String getLDAPDistinguishedName() {
        return ldapDistinguishedName;
    }

    /**
     * Returns the <code>SecurityIdentifier</code> associated with this <code>AccountReference</code> object.
     *
     * @return the <code>SecurityIdentifier</code> object associated with this <code>AccountReference</code> object.
     */
    public SecurityIdentifier toSecurityIdentifier() {
        return this.sid;
    }

    /**
     * A "trustee" root gives sid and tt as child elements, while an "ldapacct" root gives
     * everything as attributes. ldapDistinguishedName is set only for LDAP accounts and otherwise
     * stays null. Any other root name leaves all fields at their defaults.
     */
    private void getFromServer(HttpUrl url)
    {
        org.dom4j.Document content = ProtocolUtil.run("GET", url, null, 200, null, getSession());
        Element root = content.getRootElement();
        if(root.getName().equals("trustee")) {
            accountName = root.attributeValue("name");
            sid = new SecurityIdentifier(root.selectSingleNode("/LF:trustee/LF:sid").getText());
            isGroup = root.selectSingleNode("/LF:trustee/LF:tt").getText().equals("group");
        }
        else if(root.getName().equals("ldapacct")) {
            accountName = root.attributeValue("name");
            ldapDistinguishedName = root.attributeValue("distinguishedname");
            sid = new SecurityIdentifier(root.attributeValue("sid"));
            // Only an isuser value of "1" marks a user; any other value is treated as a group.
            isGroup = !root.attributeValue("isuser").equals("1");
        }
    }
}
