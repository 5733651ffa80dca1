package com.quarelia.protocol;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.PrivilegedAction;

import javax.security.auth.Subject;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.dom4j.Document;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * <b>HttpRequest</b>
 * 
 * Represents the HTTP request sent to the Quarelia Server through the HTTP connection.
 * 
 */
public class HttpRequest {

    private HttpConnection connection;
    private BasicHttpEntityEnclosingRequest innerRequest;
    private String method;
    private HttpUrl uri;
    /**
     * Set only by setXmlDocument, and kept so its temporary file can be deleted once the request
     * has been sent.
     */
    private XMLEntity entity;
    private HttpCredential credentials;
    /**
     * Carries a GSSException out of the PrivilegedAction, which cannot throw it, so it can be
     * attached to the failure.
     */
    private GSSException gssException;

    /**
     * Constructs the object with the specified HTTP connection, the HTTP method
     * and URL.
     * @param conn HTTP connection.
     * @param method HTTP method.
     * @param uri HTTP URL.
     */
    HttpRequest(HttpConnection conn, String method, HttpUrl uri) {
        this.connection = conn;
        this.method = method;
        this.uri = uri;
        // The request line uses HttpUrl.toString, so the path always gets the /lf prefix.
        innerRequest = new BasicHttpEntityEnclosingRequest(method, uri.toString());
    }

    /**
     * Submits the HTTP request to the server.
     * @return the HTTP response received for the request. 
     */
    public HttpResponse sendRequest() {
    	if (credentials != null) {
	    	switch (credentials.getAuthenticationSchema()) {
	    		case HttpCredential.BASIC_AUTH:
	    			addHeader("Authorization", credentials.getAuthorizationHeader());
	    			break;
	
	    		// SPNEGO sends through authenticateSPNEGO and returns its response directly,
	    		// skipping the entity cleanup below.
	    		case HttpCredential.NEGOTIATE:
	                return authenticateSPNEGO();
	
	    		default:
	    			// NONE_AUTH also ends up here; leave credentials null to send without
	    			// authentication.
	    			throw new HttpException("Unsupported HTTP credential type.");
	    	}
    	}

        HttpResponse resp = connection.sendRequest(this);
        
        // clean up the underlying entity
        if(entity != null) {
            entity.close();
            entity = null;
        }
        
        return resp;
    }

    /**
     * Adds the header with the specified name value to the HTTP request.
     * @param key name of the HTTP header.
     * @param value value of the HTTP header.
     */
    public void addHeader(String key, String value) {
        // Replaces rather than appends, so the SPNEGO rounds leave a single Authorization header.
        if (innerRequest.containsHeader(key)) {
			innerRequest.removeHeaders(key);
		}
		innerRequest.addHeader(key, value);
    }

    /**
     * Sets the credentials for the HTTP request.
     * @param credentials Instance of the HttpCredential object.
     */
    public void setCredentials(HttpCredential credentials) {
    	this.credentials = credentials;
    }
    
    /**
     * Sets the HTTP request payload.
     * 
     * @param input input stream object.
     * @param contentLength length of the content from the input stream object.
     */
    public void setRequestStream(InputStream input, long contentLength) {
        // An InputStreamEntity reads its stream only once, so this body cannot be resent.
        innerRequest.setEntity(new InputStreamEntity(input, contentLength));
    }

    /**
     * Sets the HTTP request payload.
     * @param file Instance of the File object contains the file to upload.
     * @param contentType MIME type of the file content.
     */
    public void setFile(File file, String contentType) {
        innerRequest.setEntity(new FileEntity(file, contentType));
    }
    
    /**
     * Sets the HTTP request payload as an XML document.
     * @param xml XML document to send.
     */
    public void setXmlDocument(Document xml) {
        entity = new XMLEntity(xml);
        innerRequest.setEntity(entity);
    }
    
    /**
     * Set the HTTP request payload binary bytes.
     * @param bytes byte array to set as the HTTP request payload.
     */
    public void setBytes(byte[] bytes) {
        innerRequest.setEntity(new ByteArrayEntity(bytes));
    }
    
    /**
     * Set the HTTP request payload string value.
     * @param string string to send through the HTTP request.
     * @throws UnsupportedEncodingException If the character encoding
     *   used for the string is unsupported.
     */
    public void setString(String string) throws UnsupportedEncodingException {
        innerRequest.setEntity(new StringEntity(string, "UTF-8"));
    }
    

    /**
     * Duplicates the HTTP request.
     * @return a new HTTP request object with the same headers, URL and body.
     */
    public Object clone() {
        // Copies method, URL, headers and body; the credentials are not copied.
        HttpRequest request = new HttpRequest(connection, method, uri);
        request.innerRequest.setEntity(innerRequest.getEntity());
        Header [] headers = innerRequest.getAllHeaders();
        int count = headers.length;
        for(int i = 0; i < count; i++) {
            request.addHeader(headers[i].getName(), headers[i].getValue());
        }
        return request;
    }
    
    /**
     * Performs the SPNEGO authentication by using the credential data
     * specified for the HTTP request. If the credential contains
     * the Subject data, the initial security token is created under
     * that Subject context.
     * 
     * @return the final response from the server
     */
    private HttpResponse authenticateSPNEGO() {
        HttpResponse response = null;
        GSSContext context = null;
        
        try {
            GSSManager manager = GSSManager.getInstance();
            // GSS host-based service name "HTTP@host", built from the host name given to the
            // connection.
            GSSName serverName = manager.createName("HTTP@" + this.connection.getHost(), GSSName.NT_HOSTBASED_SERVICE);
            // 1.3.6.1.5.5.2 is the SPNEGO mechanism OID.
            final Oid spnegoOid = new Oid("1.3.6.1.5.5.2");

            final GSSContext innerContext = manager.createContext(serverName, spnegoOid, null, GSSContext.DEFAULT_LIFETIME);
            context = innerContext;
            byte[] token;
            Subject subject = credentials.getSubject();

            if (subject != null)
            {
                // Runs under the Subject so that its credentials are available while the first
                // token is created.
                token = Subject.doAs(subject, new PrivilegedAction<byte[]>()
                {
                    @Override
		        	public byte[] run() {
                        try {                
                            innerContext.requestMutualAuth(true);            
                            // An empty input token starts the handshake; the returned token is the
                            // first one sent to the server.
                            byte[] token = new byte[0];
                            return innerContext.initSecContext(token, 0, token.length);
                        }
                        catch (GSSException e) {
                            gssException = e;
                            return null;
                        }
                    }
                });
            }
            else
            {
                context.requestMutualAuth(true);
                token = new byte[0];
                token = context.initSecContext(token, 0, token.length);
            }
                

            // Null here means initSecContext failed inside doAs; gssException holds the cause.
            if (token == null)
                throw new HttpException("Authentication failed: cannot initialize SPNEGO context.", gssException);

            // Repeat until server authenticated response or rejected the request.
            HttpRequest req = this;
            // Starts at 401 so the loop runs at least once.
            int responseCode = 401;

            // At most three round trips. The loop stops once the context is established, no token
            // is left to send, or the server answers with anything but 401.
            for (int round = 0; round < 3 && !context.isEstablished() && token != null && responseCode == 401; round++)
            {
                // A 401 response of the round before is discarded only now, so the last one is
                // returned when no round follows.
                if (response != null)
                {
                    response.close();
                }
                req.addHeader("Authorization", "Negotiate " + new String(Base64.encodeBase64(token), "US-ASCII"));
                response = connection.sendRequest(req);
                responseCode = response.getStatusCode().getCode();
                String rtoken = response.getHeader("WWW-Authenticate");
                if (responseCode == 401)
                {
                    // The next round sends a fresh copy of the original headers.
	                req = (HttpRequest)this.clone();
	                req.innerRequest.removeHeaders("Negotiate");
                }
	            if (rtoken != null && rtoken.startsWith("Negotiate ") && !context.isEstablished())
	            {
        	        // 10 is the length of "Negotiate ". The server's token is fed back into the
        	        // context to produce the next token to send.
        	        token = Base64.decodeBase64(rtoken.substring(10));
        		    token = context.initSecContext(token, 0, token.length);
	            }
	            else
        	        token = null;
        	}

            // If not "established" then not authenticated
            if (!context.isEstablished() && responseCode != 401)
            {
	            throw new HttpException("Authentication failed: invalid security token");
            }
        }
        catch (UnsupportedEncodingException e)
        {
	        throw new HttpException("Base64 encoding error", e);
        }
        catch (GSSException e)
        {
	        throw new HttpException(e.getMessage(), e);
        }
        finally
        {
            try
            {
	            if (context != null) {
		            // The context is always disposed. A failure while disposing replaces any
		            // exception thrown in the try block.
		            context.dispose();
                }
            }
	        catch (Exception e)
        	{
		        throw new HttpException(e.getMessage(), e);
	        }
        }
        return response;
    }
    
    /**
     * Gets the internal inner HTTP request.
     * @return internal inner HTTP request.
     */
    BasicHttpEntityEnclosingRequest getInnerRequest() {
		return innerRequest;
	}
    

}
