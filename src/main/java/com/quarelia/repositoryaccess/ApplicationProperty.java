package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * This class represents the application defined data that is stored in the repository.
 */
public class ApplicationProperty extends QuareliaObject {
    private String key;
    private byte[] value;
    private boolean overwrite;
    private String password, newpassword;
    private PasswordType passwdType = PasswordType.NO_PASSWORD;

    /**
     * Gets an application property.
     *
     * @param key Key under to which the data was stored.
     * @param password Password used when the application property was created.
     * @param session Session object.
     * @return Application property object.
     */
    public static ApplicationProperty get(String key, String password, Session session) {
        // get contacts the server immediately, so a wrong key or password surfaces here.
        ApplicationProperty result = new ApplicationProperty(key, password, session);
        result.refresh();
        return result;
    }

    /**
     * Creates an application property.
     *
     * @param key Key under to which the data will be stored.
     * @param password Password to use when modifying the application property.
     * @param passwordType Password type.
     * @param value Application property value.
     * @param session Session object.
     * @return Application property object.
     */
    public static ApplicationProperty create(String key, String password, PasswordType passwordType, byte[] value, Session session) {
        ApplicationProperty result = new ApplicationProperty(key, password, session);
        result.setPasswordType(passwordType);
        result.setValue(value);
        // create always sends Overwrite T, so the value is written even if the key already exists.
        result.setOverwrite(true);
        result.save();
        // The stored value is re-read after saving, so the object reflects what the server kept.
        result.refresh();
        return result;
    }

    private ApplicationProperty(String key, String password, Session session) {
        super(session);
        this.key = key;
        this.password = password;
    }

    /**
     * Gets the key.
     *
     * @return Key to which the property is stored.
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets the application property value.
     *
     * @return Application property value.
     */
    public byte[] getValue() {
        return value;
    }

    /**
     * Changes the password to which the property is protected.
     *
     * @param newPassword New password to to which the property is protected.
     */
    public void setPassword(String newPassword) {
        if(newPassword == null)
            throw new NullPointerException("newPassword");

        // Supplying the current password is a no-op and does not mark the object modified.
        if(newPassword.equals(this.password))
            return;

        newpassword = newPassword;
        noteObjectState(true, willDelete(), isDeleted());
    }

    /**
     * Sets the application property value.
     *
     * @param value Application property value.
     */
    public void setValue(byte[] value) {
        if(value == null)
            throw new NullPointerException("Argument is null");
        this.value = value;
        noteObjectState(true, willDelete(), isDeleted());
    }

    /**
     * Sets the application property password type.
     *
     * @param type Application property password type.
     */
    public void setPasswordType(PasswordType type) {
        passwdType = type;
        noteObjectState(true, willDelete(), isDeleted());
    }

    /**
     * Determines if the application property should have its value overwritten.
     *
     * @param overwrite Determines if the application property should have its value overwritten.
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
        noteObjectState(true, willDelete(), isDeleted());
    }

    /**
     * Refreshes the application property with the latest information from the server.
     */
    @Override
    public void refresh() {
        HttpResponse response = null;
        try
        {
            HttpRequest request = getSession().createRequest(new HttpUrl("/+LF/repprop/" + ProtocolUtil.escapeString(getKey())));
            // The password is sent Base64-encoded from its platform-default bytes, and null is
            // sent as empty: "abc" becomes "YWJj".
            request.addHeader("X-LF-Password", new String(Base64.encodeBase64((password == null ? "" : password).getBytes())));
            response = getSession().sendRequest(request);

            if(response.getStatusCode().getCode() != 200)
                throw ProtocolUtil.decodeError(getSession(), response.getStatusCode().getCode(), response.getErrorCode());

            // X-LF-Length takes precedence over Content-Length; with neither header, the current
            // value is left unchanged.
            if(response.containsHeader("X-LF-Length") || response.containsHeader("Content-Length"))
            {
                String tmp;
                if(response.containsHeader("X-LF-Length"))
                    tmp = response.getHeader("X-LF-Length");
                else tmp = response.getHeader("Content-Length");
                int length = Integer.parseInt(tmp);

                value = new byte[length];
                try
                {
                    // One read may return fewer bytes than asked, so it is repeated until the
                    // value is full or the stream ends.
                    java.io.InputStream in = response.getResponseStream();
                    for (int done = 0, n; done < length && (n = in.read(value, done, length - done)) > 0; done += n)
                    {
                    }
                }
                catch(IOException e) {
                    throw new QuareliaRepositoryException("Error parsing response.", e);
                }
            }
        }
        finally
        {
            if(response != null)
                response.close();
        }
        super.refresh();
    }

    /**
     * Saves the application property.
     */
    @Override
    public void save() {
        try
        {
            HashMap<String, String> headers = new HashMap<String, String>();
            // The delete and the password change send the current password.
            headers.put("X-LF-Password", new String(Base64.encodeBase64((password == null ? "" : password).getBytes())));

            // A delete sends only the password header and returns; the outer finally still calls
            // super.save().
            if(willDelete())
            {
                ProtocolUtil.run("DELETE", getObjectUrl(), headers, 200, null, null, getSession());
                return;
            }
            if(!isModified())
                return;

            HttpResponse response = null;
            try
            {
                HttpRequest request = getSession().createRequest("PUT", getObjectUrl());
                request.addHeader("X-LF-Password", new String(Base64.encodeBase64((password == null ? "" : password).getBytes())));
                request.addHeader("Overwrite", overwrite ? "T" : "F");
                request.addHeader("X-LF-PasswordType", Integer.toString(passwdType.getValue()));
                request.setBytes(value);
                response = getSession().sendRequest(request);

                if(response.getStatusCode().getCode() != 200)
                    throw ProtocolUtil.decodeError(getSession(), response.getStatusCode().getCode(), response.getErrorCode());
            }
            finally
            {
                if(response != null)
                    response.close();
            }

            // The password change is posted only after the value PUT succeeds. The local password
            // is swapped only after the POST succeeds, so a failure keeps the old one for later
            // requests.
            if(newpassword != null)
            {
                org.dom4j.Document newpwd = DocumentHelper.createDocument();
                Element elem = newpwd.addElement("LF:newpasswd", "http://quarelia.com/namespaces/cr/");
                elem.addAttribute("passwd", new String(Base64.encodeBase64(newpassword.getBytes())));
                elem.addAttribute("passwdtype", Integer.toString(passwdType.getValue()));
                ProtocolUtil.run("POST", getObjectUrl(), headers, 200, newpwd, null, getSession());
                password = newpassword;
                newpassword = null;
            }
        }
        finally
        {
            // Runs on every path, including the early returns and thrown exceptions.
            super.save();
        }
    }

    private HttpUrl getObjectUrl()
    {
        return new HttpUrl("/+LF/repprop/" + ProtocolUtil.escapeString(getKey()));
    }
    
    /**
     * Identity is the key alone; value, password and password type are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ApplicationProperty other = ( ApplicationProperty ) obj;
        if (this.key == null ? ( other.key != null ) : !this.key.equals(other.key)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 23 * hash + (this.key != null ? this.key.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        if(this.value == null)
            return key + ":"; 
        else return key + ":" + this.value.toString();
    }
}
