package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Holds the byte-stream properties of one Document. Size, extension and MIME type are cached here
 * and reloaded by refresh().
 */
final class ElectronicDocument extends QuareliaObject {
	
	private Document doc;
	private long size;
	private String extension;
	private String mimetype;
	
	/**
	 * Initialize an electronic document without a session.
	 */
	ElectronicDocument() {
		// Leaves doc unset, so only members that do not touch doc are usable on this instance.
		super(null);
	}
	
	/**
	 * Initialize the electronic document (byte stream and related properties)
	 * of the given document and load its properties from the server.
	 * 
	 * @param doc the parent document.
	 */
	ElectronicDocument(Document doc) {
		super(doc.getSession());
		this.doc = doc;
		// Constructing this object sends a request to the server.
		refresh();
	}
	
	/**
	 * Get reference to the parent document.
	 * 
	 * @return the parent document that holds this electronic document.
	 */
	public Document getDocument() {
		return this.doc;
	}
	
	/**
	 * Get size of the byte stream.
	 * 
	 * @return the number of bytes of the byte stream.
	 */
	public long size() {
		return this.size;
	}
	
	/**
	 * Get file extension.
	 * 
	 * @return the file extension.
	 */
	public String getExtension() {
		return this.extension;
	}
	
	/**
	 * Get MIME Type of the file.
	 * 
	 * @return the MIME Type.
	 */
	public String getMIMEType() {
		return this.mimetype;
	}
	
	/**
	 * Set the file extension.
	 * 
	 * @param extension the file extension.
	 */
	public void setExtension(String extension) {
		this.extension = extension;
		// Marks the object modified so save() sends a PROPPATCH, and keeps the deletion flags as
		// they are.
		noteObjectState(true, willDelete(), isDeleted());
	}
	
	/**
	 * Load the properties of the electronic document from the server.
	 */
	@Override
	public void refresh() {
        HttpResponse response = null;
        try {
            HttpRequest request = getSession().createRequest("XREPORT", getObjectUri());
            request.addHeader("Content-Type", "application/xml; charset=\"utf-8\"");
            request.addHeader("X-LF-Protocol", "report=3,2,1;lst=5,4,3,2,1");

            org.dom4j.Document content = DocumentHelper.createDocument();
            
            Element e = content.addElement("LF:browse", "http://quarelia.com/namespaces/cr/");
            
            Element columns = e.addElement("LF:columns", "http://quarelia.com/namespaces/cr/");
            columns.addElement("LF:column_mimetype", "http://quarelia.com/namespaces/cr/");
            columns.addElement("LF:column_elecsize", "http://quarelia.com/namespaces/cr/");
            columns.addElement("LF:column_extension", "http://quarelia.com/namespaces/cr/");
            
            // Only the first row of the reply is read below.
            e.addElement("LF:depth", "http://quarelia.com/namespaces/cr/").addText("0");
            
            request.setXmlDocument(content);

            response = getSession().sendRequest(request);
            
            // Any status other than 200 becomes the exception built by decodeError.
            if (response.getStatusCode().getCode() != 200) {
                throw ProtocolUtil.decodeError(
                		getSession(), 
                		response.getStatusCode().getCode(), 
                		response.getErrorCode());
            }

            EntryListReader reader = new EntryListReader();
            reader.read(response.getResponseStream());

            ArrayList<EntryListHeaderCell> headers = reader.getColumns();
            ArrayList<Object> result = reader.getValues().get(0);
            
            int n = headers.size();
            for (int i=0; i<n; i++) {
            	SystemColumn col = headers.get(i).getSystemColumn();
            	switch (col) {
				case MimeType:
					mimetype = (String)result.get(i);
					break;
				case ElecFileSize:
					// A null size is stored as 0, which makes read() return null.
					size = result.get(i) == null 
								? 0 : ((Long)result.get(i)).longValue();
					
					break;
				case Extension:
					extension = (String)result.get(i);
					break;
				// Columns that were not asked for are ignored.
				default:
					break;
				}
            }
            
        } finally {
            // The response is closed even when sending or decoding fails.
            if (response != null)
                response.close();
        }
    
        // Runs only after the properties loaded; an exception skips it.
        super.refresh();
	}
	
	/**
	 * Updates or deletes an electronic document in the database.
	 */
	@Override
	public void save() {

		// A pending delete takes precedence over pending property changes.
		if (willDelete()) {
			deleteFromServer();
		}
		else if (this.isModified()) {
			HashMap<String, String> headers = new HashMap<String, String>();
			// When the parent document is locked, its lock token goes in the If header so the
			// change is made under that lock.
			if (doc.isLocked())
					headers.put("If", doc.getLockToken().getUntaggedIfToken());
			
			org.dom4j.Document reqcontent = DocumentHelper.createDocument();
			
			Element e = reqcontent.addElement("D:propertyupdate", "DAV:");
			e.addNamespace("LF", "http://quarelia.com/namespaces/cr/");
			e = e.addElement("D:set", "DAV:");
			e = e.addElement("D:prop", "DAV:");
			Element extensionNode = e.addElement("LF:extension", "http://quarelia.com/namespaces/cr/");
			extensionNode.setText(this.extension);
			Element elemMime = e.addElement("LF:edocmime", "http://quarelia.com/namespaces/cr/");
			elemMime.setText(this.mimetype);			
			
			// Expects 207 Multi-Status. Failures for single properties come back in the body and
			// are raised by decodeMultistatusError.
			org.dom4j.Document content =  ProtocolUtil.run("PROPPATCH",
												 getObjectUri(),
												 headers,
												 207, 
												 reqcontent, 
												 getSession());

			ProtocolUtil.decodeMultistatusError(getSession(), content);		
		}
		// Runs after the server calls. A failed call throws before reaching it.
		super.save();
	}
	
	private void deleteFromServer() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-LF-DeleteElec", "T");
        if (doc.isLocked())
            headers.put("If", doc.getLockToken().getUntaggedIfToken());

        ProtocolUtil.run("PUT",
        				 getObjectUri(), 
        				 headers, 
        				 200, 
        				 null,
        				 null,
        				 getSession());
	}
	
	/**
	 * Write the file contents to the document.
	 * 
	 * @param file the file object.
	 * @throws FileNotFoundException if the file does not exist.
	 */
	public void write(File file) throws FileNotFoundException {
		write(file, null);
	}
	
	/**
	 * Write the file contents to the document.
	 * 
	 * @param file the file object.
	 * @param mimeType the MIME type of the file.
	 * @throws FileNotFoundException if the file does not exist.
	 */
	public void write(File file, String mimeType) throws FileNotFoundException {

		if (!file.exists())
			throw new FileNotFoundException("file");
		
		QuareliaOutputStream destLFStream = null;
		// A null MIME type becomes application/octet-stream. The field changes before the upload
		// starts, so it keeps the new value even if the upload throws.
		if (mimeType == null) 
			this.mimetype = "application/octet-stream"; 
		else 
			this.mimetype = mimeType;
				
		destLFStream = new QuareliaOutputStream(file,
				                                  getObjectUri(),		
				                                  this.mimetype,
				                                  doc.getLockToken(),
				                                  doc.getSession());
		// Nothing here marks the object modified, so a later save() does not resend extension or
		// MIME type.
		this.size = destLFStream.getSize();
	}
	
	/**
	 * Write the contents to the document.
	 * 
	 * @param content a stream of bytes.
	 */
	public void write(InputStream content) {
		write(content, null);
	}
	
	/**
	 * Write contentLen bytes from content stream to document. 
	 * 
	 * @param content a stream of bytes
	 * @param contentLen the number of bytes to write, or -1 for an unknown length.
	 * @param mimeType the MIME type of the document.
	 */
	public void write(InputStream content, long contentLen, String mimeType) {
		// -1 means unknown length, and 0 is allowed. Anything below -1 is rejected.
		if (contentLen < -1)
			throw new IllegalArgumentException("contentLen is out of range.");
		
		QuareliaOutputStream destLFStream = null;
		if (mimeType == null) 
			this.mimetype = "application/octet-stream"; 
		else 
			this.mimetype = mimeType;
		
		// For an unknown length, the stream constructor without a length is used.
		if (contentLen == -1) 
			destLFStream = new QuareliaOutputStream(content,
													  getObjectUri(),
													  this.mimetype,
													  doc.getLockToken(),
						                              doc.getSession());
		else 
			destLFStream = new QuareliaOutputStream(content,
													  contentLen,
													  getObjectUri(),
													  this.mimetype,
													  doc.getLockToken(),
													  doc.getSession());
		this.size = destLFStream.getSize();
	}
	
	/**
	 * Write the contents to the document.
	 * 
	 * @param content a stream of bytes.
	 * @param mimeType the MIME type of the document.
	 */
	public void write(InputStream content, String mimeType) {
		write(content, -1, mimeType);
	}
	
	/**
	 * Get a stream for reading from the electronic document.
	 * 
	 * @param range a StreamRange object to be used for reading or writing to a range of bytes.
	 * @return a QuareliaInputStream object, or null if the electronic document is empty.
	 */
	public InputStream read(StreamRange range) {
		// An empty stream, including one whose size was null at refresh, gives null rather than a
		// stream, so callers must check for it.
		if (this.size() == 0) {
			return null;
		}
		
		// read() passes a null range here.
		return new QuareliaInputStream(getObjectUri(), range, doc.getSession());
	}
	
	/**
	 * Get a stream for reading from the electronic document.
	 * 
	 * @return a QuareliaInputStream object to read the electronic document.
	 */
	public InputStream read() {
		return this.read(null);
	}
	
    private HttpUrl getObjectUri() {
        // Built from the parent document's ID; for example, ID 42 gives /+LF/entry/42.
        return new HttpUrl("/+LF/entry/" + doc.getId());
    }
}
