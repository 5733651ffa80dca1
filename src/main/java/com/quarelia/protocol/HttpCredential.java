package com.quarelia.protocol;

import java.io.UnsupportedEncodingException;

import javax.security.auth.Subject;

import org.apache.commons.codec.binary.Base64;

/**
 * <b>HttpCredential</b>
 * 
 * Holds HTTP credential information.
 * 
 */
public class HttpCredential {
    
    /**
     * One of NONE_AUTH, BASIC_AUTH or NEGOTIATE. HttpRequest.sendRequest rejects every other
     * value, NONE_AUTH included, with HttpException.
     */
    private int authenticationSchema;
    private String username;
    private String password;
    /**
     * Used only with NEGOTIATE: when set, the first SPNEGO token is created inside Subject.doAs
     * for this Subject.
     */
    private Subject subject;
    
    public static final int NONE_AUTH = 0;
    public static final int BASIC_AUTH = 1;
    public static final int NEGOTIATE = 2;
    
    /**
     * Constructs the credential with the specified authentication schema.
     * @param userName user name
     * @param password password
     * @param schema authentication schema.
     */
    public HttpCredential(String userName, String password, int schema){
       this.username = userName;
       this.password = password;
       this.authenticationSchema = schema;
    }
    
    /**
     * Constructs the credential with default (SPNEGO) authentication schema.
     */
    public HttpCredential() {
        // User name and password stay null.
        this.authenticationSchema = NEGOTIATE;
    }
    
    /**
     * Sets the password.
     * @param password password.
     */
    public void setPassword(String password){
       this.password = password;
    }
    
    /**
     * Gets the user name.
     * @return user name.
     */
    public String getUserName(){
       return username;
    }
    
    /**
     * Sets the user name.
     * @param username user name.
     */
    public void setUserName(String username){
       this.username = username;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    /**
     * Gets the authentication schema.
     * @return authentication schema.
     */
    public int getAuthenticationSchema(){
       return this.authenticationSchema;
    }
    
    /**
     * Sets the authentication schema.
     * @param schema authentication schema.
     */
    public void setAuthenticationSchema(int schema){
       this.authenticationSchema = schema;
    }
    
    /**
     * Gets the HTTP authorization header value for Basic authentication.
     * 
     * @return HTTP authorization header value for Basic authentication;
     *  or an empty string if the credential does not use Basic authentication.
     */
    String getAuthorizationHeader(){
        try
        {
            // Any schema other than Basic yields an empty string.
            if (authenticationSchema != BASIC_AUTH)
                return "";

            // Example: user "a" and password "b" give "Basic YTpi". A null user name or password
            // is written as the text "null".
            return "Basic " + new String(Base64.encodeBase64((username + ":" + password).getBytes("UTF8")), "US-ASCII");
        }
        catch(UnsupportedEncodingException e)
        {
            // Java always provides UTF-8 and US-ASCII, so this branch is not expected to run.
            return "";
        }
    }
}
