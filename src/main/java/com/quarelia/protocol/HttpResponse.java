package com.quarelia.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * <b>HttpResponse</b>
 * 
 * Represents the response receives from the server.
 * 
 */
public class HttpResponse {
    private org.apache.http.HttpResponse response;
    /**
     * Only the first Content-Encoding header is kept; "deflate" makes getResponseStream inflate
     * the body.
     */
    private String contentEncoding;

    boolean isCommunicationCompressed(){
        return this.contentEncoding != null && this.contentEncoding.equals("deflate");
    }
    
    HttpResponse(org.apache.http.HttpResponse response) {
        this.response = response;
        Header [] headers = response.getHeaders("Content-Encoding");
        if (headers.length >= 1) {
			contentEncoding = headers[0].getValue();
		}
    }

    /**
     * Checks if the given header is contained in the response.
     * @param header Name of the header to check.
     * @return <code>true</code> if the header is contained, <code>false</code>
     *  if not contained.
     */
    public boolean containsHeader(String header) {
        return response.containsHeader(header);
    }
    
    /**
     * Get the status code of the HTTP response.
     * @return HttpStatusCode object representing the status code of the response.
     */
    public HttpStatusCode getStatusCode() {
        return new HttpStatusCode(response.getStatusLine().getStatusCode());
    }

    /**
     * Gets the value of the given header.
     * @param header name of the header to retrieve.
     * @return the value of the given header.
     */
    public String getHeader(String header) {
        Header value = this.response.getFirstHeader(header);
        return value == null ?  null : value.getValue();
    }

    /**
     * Gets the HTTP response payload.
     * @return Instance of the InputStream object.
     */
    public InputStream getResponseStream() {
        try {
            // Deflate bodies are wrapped in InflaterInputStream, which expects zlib-wrapped data.
            return isCommunicationCompressed() ? 
                    new InflaterInputStream(response.getEntity().getContent()) : response.getEntity().getContent();
        } catch (IOException e) {
            throw new HttpException("error receiving response", e);
        }
    }
    
    /**
     * Gets the response as a XmlDocument.
     * @return XmlDocument object from within response stream.
     */
    public Document getXmlDocument() {
        try {
			SAXReader reader = new SAXReader();
			// External entities and external DTDs are turned off, so parsing the server's XML does
			// not load other files or URLs.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return reader.read(getResponseStream());
		} catch (DocumentException e) {
			throw new HttpException("error parsing response", e);
		} catch (SAXException e) {
			throw new HttpException("error parsing response", e);
		}
    }
    
    /**
     * Gets the error code received in the response. 
     * 
     * @return <c>ErrorCode</c> object.
     */
    public ErrorCode getErrorCode() {
    	// The error comes from X-LF-ErrorCode; without that header the response counts as NO_ERROR
    	// whatever the HTTP status.
    	if (containsHeader("X-LF-ErrorCode")) {
    		return new ErrorCode(decodeErrorCode(getHeader("X-LF-ErrorCode")));
    	}
    	return ErrorCode.NO_ERROR;
    }
    
    /**
     * Dispose of the HTTP response.
     */
    public void close() {
    	// Closes the body stream so the connection is left ready for the next exchange; I/O errors
    	// while closing are ignored.
    	try {
	        HttpEntity entity = response.getEntity();
	        if (entity != null) {
	            InputStream instream = entity.getContent();
	            if (instream != null) {
	            	instream.close();
	            }
	        }
    	}
    	catch(IOException e) {
    	}
    }
    
    private int decodeErrorCode(String lferror)
    {
        // A null header value decodes to 0. A malformed value throws NumberFormatException out of
        // getErrorCode.
        int errorcode = 0;
        if (lferror != null)
        {
            // Either hexadecimal ("0x...") or a one-character prefix followed by decimal digits.
            lferror = lferror.trim();
            if (lferror.startsWith("0x"))
                errorcode = Integer.parseInt(lferror.substring(3).toUpperCase(), 16);
            else
                errorcode = Integer.parseInt(lferror.substring(1));

            // When bits 16 to 27 hold 0x004, only the low 16 bits are kept; for example 0x00040123
            // becomes 0x123 (291).
            if ((errorcode & 0xFFF0000) == 0x00040000)
                errorcode = (errorcode & 0x0000FFFF);
        }
        return errorcode;
    }
}
