/*
 * A JDBC Blob that points at a binary query result held on the server, named by an operation id
 * and a blob id. Construction fetches the blob's extension, MIME type and type from the blobinfo
 * endpoint. getBinaryStream streams the content from the blob endpoint with the same ids. Apart
 * from free and the three metadata getters, every other Blob method throws.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.protocol.ErrorCode;
import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.UUID;

public class LFQLBlob implements Blob
{
	/**
	 * These three stay null when the blobinfo response lacks the matching element.
	 */
	private String extension;
	private String mimetype;
	private String type;
	/**
	 * opid and blobId are kept so that getBinaryStream can build the content URL after
	 * construction.
	 */
	private UUID opid;
	private String blobId;
	private Session session;

	LFQLBlob(UUID opid,String blobId, Session session) 
	{
		this.opid=opid;
		this.blobId=blobId;
		this.session = session;

		// The constructor makes a network round trip, so creating the object fails if the server
		// rejects the ids.
		HttpUrl url=new HttpUrl("/+LF/query/blobinfo/"+opid+"?blobid="+blobId);
		HttpRequest request=session.createRequest("GET", url);
		HttpResponse response=session.sendRequest(request);
		
		// Check status code
		if(response.getStatusCode().getCode()!=202)
		{
			ErrorCode errorCode = response.getErrorCode();
			throw ProtocolUtil.decodeError(session, response.getStatusCode().getCode(),errorCode);
		}
		
		org.dom4j.Document content=response.getXmlDocument();		
		
   		// Each element is optional and read independently, so a missing extension does not stop
   		// the MIME type or type from being read.
   		org.dom4j.Element element=(org.dom4j.Element)content.selectSingleNode("/LF:query-blob-info/LF:extension");
   		if(element!=null)
   		{
   			this.extension=element.getText();
   		}
   		
   		element=(org.dom4j.Element)content.selectSingleNode("/LF:query-blob-info/LF:edocmime");
   		if(element!=null)
   		{
   			this.mimetype=element.getText();
   		}   			

   		element=(org.dom4j.Element)content.selectSingleNode("/LF:query-blob-info/LF:query-blob-type");
   		if(element!=null)
   		{
   			this.type=element.getText();
   		}   			
	}
	
	
	public String getExtension()
	{
		return this.extension;
	}
	
	public String getType()
	{
		return this.type;
	}
	
	public String getMimeType()
	{
		return this.mimetype;
	}
	
	@Override
	public long length() throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public byte[] getBytes(long pos, int length) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public InputStream getBinaryStream() throws SQLException 
	{
		// Each call opens a new QuareliaInputStream from the start of the content. Any failure
		// becomes an SQLException that carries only the original message.
		try 
		{
			HttpUrl url=new HttpUrl("/+LF/query/blob/"+opid+"?blobid="+blobId);
			return new QuareliaInputStream(url,null,session);
		} 
		catch(Exception e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public long position(byte[] pattern, long start) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public OutputStream setBinaryStream(long len) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public void truncate(long l) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

    @Override
    public void free() throws SQLException {
        // Nothing is held on the client.
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }
}
