/*
 * A read-only JDBC Connection over a repository Session. Statements are created as LFQLStatement,
 * and prepared statements as LFQLParameterizedStatement. Both receive this connection and accept
 * only forward-only, read-only cursors closed at commit. The connection counts as open while it
 * holds a session. close logs the session out and drops it only when autoLogout was requested.
 * Transaction, savepoint and object-creation methods either throw or do nothing.
 */
package com.quarelia.repositoryaccess;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class LFQLConnection implements Connection
{
	/**
	 * Becomes null only through close with autoLogout set. isClosed and getCatalog both depend on
	 * that null check.
	 */
	private Session session;
	/**
	 * Package-visible and null until setTypeMap is called. It is stored and returned as given, and
	 * the rest of this class never reads it.
	 */
	Map<String,Class<?>> map;
	/**
	 * Decides whether close ends the repository session or leaves it for whoever supplied it.
	 */
	private boolean autoLogout;
	public LFQLConnection(Session session, boolean autoLogout)
	{
		this.session = session;
		this.autoLogout=autoLogout;
	}
	
	public Session getSession()
	{
		return session;
	}	
	
	@Override
	public void clearWarnings() throws SQLException
	{
	}

	@Override
	public void close() throws SQLException
	{
    	// With autoLogout false, this does nothing: the session stays set, and isClosed keeps
    	// returning false. Clearing the field after logOut makes a second close a no-op.
    	if(session!=null&&autoLogout)
    	{
    		session.logOut();
    		session=null;
    	}        
	}

	@Override
	public void commit() throws SQLException 
	{
         throw new SQLException("Not supported yet.");
	}

	@Override
	public java.sql.Statement createStatement() throws SQLException 
	{
		// Delegates through the overloads, which fill in the only accepted defaults so that all
		// paths end in the same validation.
		return createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException 
	{
		return createStatement(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException 
	{
		// Each option is checked separately, and any value other than the single supported one
		// throws before a statement is created.
		if(resultSetType!=ResultSet.TYPE_FORWARD_ONLY)
		{
			throw new SQLException("Not supported yet.");
		}
		if(resultSetConcurrency!=ResultSet.CONCUR_READ_ONLY)
		{
			throw new SQLException("Not supported yet.");
		}
		if(resultSetHoldability!=ResultSet.CLOSE_CURSORS_AT_COMMIT)
		{
			throw new SQLException("Not supported yet.");
		}		
		return new LFQLStatement(this,resultSetType,resultSetConcurrency,resultSetHoldability);
	}

	@Override
	public boolean getAutoCommit() throws SQLException 
	{
		// Reports manual commit, yet commit throws and rollback does nothing, because the
		// connection is read-only.
		return false;
	}

	@Override
	public String getCatalog() throws SQLException 
	{
		// Returns an empty string after close instead of throwing. Otherwise it returns the
		// repository name from the session's registration.
		if(session==null)
		{
			return "";
		}
		return session.getRepositoryRegistration().getRepository();
	}

	@Override
	public int getHoldability() throws SQLException 
	{
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException 
	{
		// Builds a new metadata object on each call, bound to this connection.
		return new LFQLDatabaseMetaData(this);
	}

	@Override
	public int getTransactionIsolation() throws SQLException 
	{
		return Connection.TRANSACTION_NONE;
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException 
	{
		return map;
	}

	@Override
	public SQLWarning getWarnings() throws SQLException 
	{
		return null;
	}

	@Override
	public boolean isClosed() throws SQLException 
	{
		return session==null;
	}

	@Override
	public boolean isReadOnly() throws SQLException 
	{
		return true;
	}

	@Override
	public String nativeSQL(String sql) throws SQLException 
	{
		throw new SQLException("Not supported yet.");
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException 
	{
		throw new SQLException("Not supported yet.");
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException 
	{
		throw new SQLException("Not supported yet.");
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException 
	{
		throw new SQLException("Not supported yet.");
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException 
	{
		return prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException 
	{
		// Fills in CLOSE_CURSORS_AT_COMMIT so that the four-argument overload does all the
		// checking.
		return prepareStatement(sql,resultSetType,resultSetConcurrency,ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException 
	{
		if(resultSetType!=ResultSet.TYPE_FORWARD_ONLY)
		{
			throw new SQLException("Not supported yet.");
		}
		if(resultSetConcurrency!=ResultSet.CONCUR_READ_ONLY)
		{
			throw new SQLException("Not supported yet.");
		}
		if(resultSetHoldability!=ResultSet.CLOSE_CURSORS_AT_COMMIT)
		{
			throw new SQLException("Not supported yet.");
		}
		// The SQL text is passed unchanged. Any parsing of it happens in
		// LFQLParameterizedStatement.
		return new LFQLParameterizedStatement(this,sql,resultSetType,resultSetConcurrency,resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException 
	{
		// The extra argument is ignored in these three overloads, so generated keys and column
		// selections are not honoured.
		return prepareStatement(sql);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException 
	{
		return prepareStatement(sql);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException 
	{
		return prepareStatement(sql);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException 
	{
	}

	/**
	 * Both rollback forms and releaseSavepoint succeed silently, while setSavepoint throws.
	 */
	@Override
	public void rollback() throws SQLException 
	{
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException 
	{
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException 
	{
	}

	@Override
	public void setCatalog(String catalog) throws SQLException 
	{
	}

	@Override
	public void setHoldability(int holdability) throws SQLException 
	{
		// Succeeds only when the value matches what is already in effect. setReadOnly(true) and
		// setTransactionIsolation(TRANSACTION_NONE) follow the same rule.
		if(holdability!=ResultSet.CLOSE_CURSORS_AT_COMMIT)
		{
			throw new SQLException("Not supported yet.");
		}
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException 
	{
		if(!readOnly)
		{
			throw new SQLException("Not supported yet.");
		}
	}

	@Override
	public Savepoint setSavepoint() throws SQLException 
	{
		throw new SQLException("Not supported yet.");
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException 
	{
		throw new SQLException("Not supported yet.");
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException 
	{
		if(level!=Connection.TRANSACTION_NONE)
		{
			throw new SQLException("Not supported yet.");
		}
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException 
	{
		this.map=map;
	}

    @Override
    public java.sql.Clob createClob() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public java.sql.Blob createBlob() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public java.sql.NClob createNClob() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public java.sql.SQLXML createSQLXML() throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        throw new SQLException("Not supported yet.");
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        // A negative timeout is rejected with the resource message for ErrorCodes.OutOfRange.
        // Other values are ignored: validity depends only on whether the session is still held,
        // with no request to the server.
        if (timeout < 0) {
            throw new SQLException(ResourceBundle.getMessage(ErrorCodes.OutOfRange));
        }
        return !isClosed();
    }

    @Override
    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
    }

    @Override
    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return null;
    }

    @Override
    public java.util.Properties getClientInfo() throws SQLException {
        return new java.util.Properties();
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        // Like setCatalog, nothing to do.
    }

    @Override
    public String getSchema() throws SQLException {
        return null;
    }

    @Override
    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        // Ignores the executor and closes synchronously, so it logs out only when autoLogout is
        // set.
        close();
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Works only for interfaces or classes this object already implements, such as Connection
        // or LFQLConnection. Any other type throws.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not supported yet.");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
