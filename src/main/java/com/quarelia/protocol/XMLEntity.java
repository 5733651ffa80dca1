/*
 * Serializes a dom4j document once into an XmlBuffer that keeps up to 4096 bytes in memory and
 * moves to a temporary file beyond that. writeTo, getContent and getContentLength then read from
 * that store instead of the document. Reading through writeTo rewinds at the end, so the same body
 * can be sent again. HttpRequest.sendRequest calls close after sending to delete any temporary
 * file.
 */
package com.quarelia.protocol;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;
import org.dom4j.Document;
import org.dom4j.io.XMLWriter;

/**
 * <b>XMLEntity</b>
 * 
 * Extend apache:AbstractHttpEntity
 * 
 */
public class XMLEntity extends AbstractHttpEntity  {
    
    private XmlBuffer buffer;
    
    /**
     * Constructs the instance of XMLEntity with the specified xml document.
     * @param xml dom4j.Document object.
     */
    public XMLEntity(Document xml) {
        try {
            buffer = new XmlBuffer();
            XMLWriter writer = new XMLWriter(buffer);
            // Text nodes are written as they stand, without escaping characters such as & or <.
            writer.setEscapeText(false);
            writer.write(xml);
            // Closes the temporary file's output stream when the document spilled, so the file
            // holds every byte before it is measured or read.
            buffer.close();
        } catch (IOException e) {
        }
    }
    
    @Override
    public boolean isStreaming() {
        // The whole body is already stored before sending, so it is not reported as a stream.
        return false;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new NullPointerException("Output stream may not be null");
        }
        byte[] tmp = new byte[1024];
        int l;
        // The loop ends on 0 from the in-memory path or -1 from the file path; e.g. 4096 bytes in
        // memory give four reads of 1024, then 0.
        while ((l = buffer.read(tmp)) > 0) {
            outstream.write(tmp, 0, l);
            outstream.flush();
        }
    }

    public boolean isRepeatable(){
        return true;
    }

    public long getContentLength(){
        return buffer == null ? 0 : buffer.length();
    }

    public InputStream getContent() throws IOException {
        return buffer.getContent();
    }
    
    public void close(){
        if(buffer != null) {
            buffer.deleteTempFile();
        }
    }
    
    /**
     * Keeps the serialized XML in memory and moves it to a temporary file
     * once it outgrows the in-memory buffer.
     */
    private class XmlBuffer extends OutputStream {
        public static final int BufferSize = 4096;
        private byte [] buffer = new byte[BufferSize] ;
        private int pos;
        private int count;
        private FileOutputStream stream;
        private File tempFile = null;
        private int readpos;
        private FileInputStream inStream;
        
        public void write( int b ) throws IOException
        {
        	if (stream != null) {
        		stream.write(b);
        		return;
        	}
            
        	// With a 5000-byte document, the first 4096 bytes fill the array, byte 4097 creates
        	// the file and writes the array plus itself, and the last 903 bytes go straight to the
        	// file.
        	if( count >= BufferSize)
        	{
                tempFile = File.createTempFile("lftmp", null);
        		stream = new FileOutputStream(tempFile);
        		stream.write( buffer, 0, buffer.length );
        		stream.write(b);
        	}
        	else
        	{
	            buffer[pos++]=(byte)b;
        		count++;
        	}
        }

        public long length( ) {
            // Once the data has spilled, count stays at 4096, so the file size gives the real
            // length.
            return tempFile == null ? count : tempFile.length();
        }
        
        public InputStream getContent() throws IOException{
            try {
                return tempFile != null ? 
                        new FileInputStream(tempFile) : new ByteArrayInputStream(buffer, 0, count);
            } catch (FileNotFoundException e) {
                // A missing file surfaces only as a plain IOException, without its cause.
                throw new IOException();
            }
        }
        
        public int read(byte[] b) throws IOException{
            if(tempFile != null){
                if(inStream == null) {
                    inStream = new FileInputStream(tempFile);
                }
                
                // At the end the file is closed, so the next writeTo reads it from the start again.
                int l = inStream.read(b);
                if (l < 0) {
                    inStream.close();
                    inStream = null;
                }
                return l;
            } else {
                int i = 0;
                // Copies at most b.length bytes from readpos and returns 0 once all count bytes
                // have been read.
                for(; readpos < count && i < b.length  ; i++){
                    b[i] = buffer[readpos++];
                }
                // At the end the cursor goes back to the start for the next writeTo.
                if (i == 0) {
                    readpos = 0;
                }
                return i;
            }
        }
        
        public void close() throws IOException {
        	if (stream != null) {
        		stream.close();
        		stream = null;
        	}
        }    
        
        public void deleteTempFile(){
            if(tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }
        }
    }

}
