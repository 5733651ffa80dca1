/*
 * A JDBC Clob that points at a character query result held on the server, named by an operation id
 * and an id. The constructor only stores these values and does no network work. Each stream call
 * opens a new download from the clob endpoint.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.UUID;

public class LFQLClob implements Clob 
{
	private UUID opid;
	private String clobId;
	private Session session;
	
	/**
	 * The second argument is stored as clobId and is sent to the server as the clobid query
	 * parameter.
	 */
	LFQLClob(UUID opid, String blobId, Session session) 
	{
		this.opid=opid;
		this.clobId=blobId;
		this.session = session;
	}
	
	@Override
	public long length() throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public String getSubString(long pos, int length) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public Reader getCharacterStream() throws SQLException 
	{
		// The server content is decoded as UTF-16LE. Opening the stream and creating the reader
		// share one catch, so any failure surfaces as an SQLException carrying only the message.
		HttpUrl url=new HttpUrl("/+LF/query/clob/"+opid+"?clobid="+clobId);
		try 
		{
			return new InputStreamReader(new QuareliaInputStream(url,null,session),"UTF-16LE");
		} 
		catch(Exception e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public InputStream getAsciiStream() throws SQLException
	{
		// This reads the same URL as getCharacterStream but returns the raw bytes without decoding
		// them, so a caller gets the UTF-16LE byte sequence.
		HttpUrl url=new HttpUrl("/+LF/query/clob/"+opid+"?clobid="+clobId);
		try 
		{
			return new QuareliaInputStream(url,null,session);
		} 
		catch(Exception e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public long position(String searchstr, long start) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public long position(Clob searchstr, long start) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public int setString(long pos, String str) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public OutputStream setAsciiStream(long len) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public Writer setCharacterStream(long len) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw new SQLException("Not supported yet.");
	}

    @Override
    public void free() throws SQLException {
        // Nothing is held on the client.
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        throw new SQLException("Not supported yet.");
    }
}
