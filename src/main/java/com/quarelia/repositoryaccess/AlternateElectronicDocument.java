package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

import org.dom4j.Element;

/**
 * This class represents an alternate electronic document. An alternate electronic document is a secondary electronic document or file associated with
 * a document entry that does not hold FPR data when it is located in a document entry residing in a Quarelia volume.
 */
public final class AlternateElectronicDocument extends QuareliaObject {
    private long size;
    private String name;
    /**
     * Mime type and file path default to empty strings, and fromXml maps missing attributes back
     * to "", so these getters do not return null.
     */
    private String mimetype = "";
    private String filepath = "";
    private Document doc;

    /**
     * Builds a local object only; create() is what registers it on the server.
     */
    AlternateElectronicDocument(String name, Document document) {
        super(document.getSession());
        this.name = name;
        doc = document;
    }

    /**
     * Built from a server listing entry, which must carry a numeric altedocsize or fromXml throws.
     */
    AlternateElectronicDocument(Element element, Document document) {
        super(document.getSession());
        doc = document;
        fromXml(element);
    }

    /**
     * Creates an alternate electronic document.
     *
     * @param document Document that the alternate electronic document will be associated to.
     * @param name Name of the alternate electronic document.
     * @return Alternate electronic document object.
     */
    public static AlternateElectronicDocument create(Document document, String name) {
        if(name == null)
            throw new NullPointerException("name");
        if(document == null)
            throw new NullPointerException("document");
        AlternateElectronicDocument alter = new AlternateElectronicDocument(name, document);

        HashMap<String, String> headers = new HashMap<String, String>();
        // When the owning document is locked, its lock token is sent in an If header so the server
        // accepts the change.
        if(document.isLocked())
            headers.put("If", document.getLockToken().getUntaggedIfToken());

        //create it
        ProtocolUtil.run("POST", alter.getObjectUrl(), headers, 201, null, null, alter.getSession());
        // The POST sends no body, so refresh reloads file path, mime type and size as the server
        // now reports them.
        alter.refresh();
        return alter;
    }

    /**
     * Gets the size of this alternate electronic document's file.
     *
     * @return the size of this alternate electronic document's file in bytes.
     */
    public long getFileSize() {
        return size;
    }

    /**
     * Gets the name of the file for this alternate electronic document.
     *
     * @return name of the file for this alternate electronic document.
     */
    public String getFilePath() {
        return filepath;
    }

    /**
     * Gets the physical file type of this alternate electronic document's file.
     *
     * @return the physical file type of this alternate electronic document's file.
     */
    public String getMimeType() {
        return mimetype;
    }

    /**
     * Gets the name of this alternate electronic document.
     *
     * @return the name of this alternate electronic document.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the document object associated with this alternate electronic document. 
     *
     * @return Document object associated with this alternate electronic document
     */
    public Document getDocument() {
        return doc;
    }

    /**
     * Opens the alternate electronic document's file content to be read.
     *
     * @return Stream of the alternate electronic document's file content.
     */
    public InputStream readContent() {
        return readContent(null);
    }

    /**
     * Opens the alternate electronic document's file content to be read.
     *
     * @param streamRange Constrains the reading to a specified range of bytes within the file.
     * @return Stream of the alternate electronic document's file content.
     */
    public InputStream readContent(StreamRange streamRange) {
        // A zero-size file returns null instead of an empty stream, so callers must check for
        // null.
        if(getFileSize() == 0)
            return null;
        return new QuareliaInputStream(getObjectUrl(), streamRange, doc.getSession());
    }

    /**
     * Writes the content of a file into the alternate electronic document. The mime type of the file will be set to application/octet-stream.
     *
     * @param file File to be read.
     * @throws FileNotFoundException
     */
    public void writeContent(File file) throws FileNotFoundException {
        writeContent(file, null);
    }

    /**
     * Writes the content of a file into the alternate electronic document. If the specified mime type is null, the mime type will be set to
     * application/octet-stream.
     *
     * @param file File to be read.
     * @param mimeType Mime type of the file.
     * @throws FileNotFoundException
     */
    public void writeContent(File file, String mimeType) throws FileNotFoundException {
        // The file is checked up front so a missing file fails before any output stream is opened.
        if(!file.exists())
            throw new FileNotFoundException("file");
        if(mimeType == null)
            mimetype = "application/octet-stream";
        else mimetype = mimeType;
        
        QuareliaOutputStream output = new QuareliaOutputStream(file, getObjectUrl(), mimetype, doc.getLockToken(), doc.getSession());
        // Size is taken from the output stream rather than re-read from the server.
        size = output.getSize();
    }

    /**
     * Writes the content of a stream into the alternate electronic document file content. Mime type is set to application/octet-stream.
     *
     * @param content Stream to be written.
     */
    public void writeContent(InputStream content) {
        writeContent(content, -1, null);
    }

    /**
     * Writes the content of a stream into the alternate electronic document file content. Mime type is set to application/octet-stream.
     *
     * @param content Stream to be written.
     * @param contentLength Size of the content to be written. A value of -1 indicates that the stream should be read until the end of the stream is reached.
     */
    public void writeContent(InputStream content, long contentLength) {
        writeContent(content, contentLength, null);
    }

    /**
     * Writes the content of a stream into the alternate electronic document file content. If the specified mime type is null, the mime type will be set to
     * application/octet-stream.
     *
     * @param content Stream to be written.
     * @param mimeType Mime type of the stream.
     */
    public void writeContent(InputStream content, String mimeType) {
        writeContent(content, -1, mimeType);
    }

    /**
     * Writes the content of a stream into the alternate electronic document file content. If the specified mime type is null, the mime type will be set to
     * application/octet-stream.
     *
     * @param content Stream to be written.
     * @param contentLength Size of the content to be written. A value of -1 indicates that the stream should be read until the end of the stream is reached.
     * @param mimeType Mime type of the stream.
     */
    public void writeContent(InputStream content, long contentLength, String mimeType) {
        // -1 is the only negative value allowed and means read to end of stream; -2, for example,
        // is rejected.
        if(contentLength < -1)
            throw new IllegalArgumentException("contentLen is out of range.");
        if(mimeType == null)
            mimetype = "application/octet-stream";
        else mimetype = mimeType;
        
        QuareliaOutputStream output;
        if(contentLength == -1)
            output = new QuareliaOutputStream(content, getObjectUrl(), mimetype, doc.getLockToken(), doc.getSession());
        else output = new QuareliaOutputStream(content, contentLength, getObjectUrl(), mimetype, doc.getLockToken(), doc.getSession());
        size = output.getSize();
    }

    /**
     * Refreshes the alternate electronic document object with the latest information from the server.
     *
     * <b>Caution:</b> This will discard any uncommitted changes made to the object.
     */
    @Override
    public void refresh() {
        org.dom4j.Document document = ProtocolUtil.run("PROPFIND", getObjectUrl(), null, 200, null, getSession());
        Element element = (Element)document.selectSingleNode("/LF:altedoc");

        fromXml(element);            
        super.refresh();
    }
    
    /** Does not save content. */
    @Override
    public void save() {
        // This sends only a pending delete; content is written by the writeContent methods, not
        // here.
        if(willDelete())
            deleteFromServer();
        super.save();
    }

    private void deleteFromServer()
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        // Deletion is a PUT carrying this header, not an HTTP DELETE.
        headers.put("X-LF-DeleteAltElec", "T");
        if(doc.isLocked())
            headers.put("If", doc.getLockToken().getUntaggedIfToken());
        ProtocolUtil.run("PUT", getObjectUrl(), headers, 200, null, null, getSession());
    }

    void fromXml(Element element)
    {
        name = element.attributeValue("altedocname");
        filepath = element.attributeValue("filepath");
        if(filepath == null)
            filepath = "";
        mimetype = element.attributeValue("altedocmime");
        if(mimetype == null)
            mimetype = "";
        // altedocsize must be present and numeric, or parseLong throws.
        size = Long.parseLong(element.attributeValue("altedocsize"));
    }

    private HttpUrl getObjectUrl()
    {
        // The name is escaped into the query so names with reserved characters still address the
        // right altedoc.
        return new HttpUrl(doc.getObjectUrl(), "altedoc=" + ProtocolUtil.escapeString(name));
    }
}
