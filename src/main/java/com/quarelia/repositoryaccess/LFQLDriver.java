package com.quarelia.repositoryaccess;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public class LFQLDriver
	implements Driver {
	public static final String SERVER_PROPERTY = "server";
	public static final String REPOSITORY_PROPERTY = "repository";
	public static final String PORT_PROPERTY = "port";
	public static final String USER_PROPERTY = "user";
	public static final String PASSWORD_PROPERTY = "password";
	public static final String INTEGRATED_SECURITY_PROPERTY = "integratedSecurity";
	final static String DRIVER_PREFIX = "jdbc:lfql://";

	public static final int MajorVersion = 8;
	public static final int MinorVersion = 4;
	public static final String DriverName = "Quarelia JDBC driver";

	static {
		try {
			DriverManager.registerDriver(new LFQLDriver());
		}
		catch (SQLException e) {
			throw new RuntimeException("Can't register driver!", e);
		}
	}

	public LFQLDriver() {
	}

	public boolean acceptsURL(String url) throws SQLException {
		if (url == null || !url.startsWith(DRIVER_PREFIX)) {
			return false;
		}
		String[] segments = url.substring(DRIVER_PREFIX.length()).split("/");
		return (segments.length == 2);
	}

	public Connection connect(String url, java.util.Properties info) throws
		SQLException {
		// Returning null for a URL this driver does not accept lets DriverManager try other
		// drivers.
		if (!acceptsURL(url)) {
			return null;
		}
		String[] segments = url.substring(DRIVER_PREFIX.length()).split("/");
		boolean integrated = false;
		String user = null, pwd = "";
		// The port defaults to 80. A non-numeric "port" property throws NumberFormatException.
		int port = 80;
		if (info != null) {
			if (info.containsKey(INTEGRATED_SECURITY_PROPERTY)) {
				integrated = "true".equalsIgnoreCase(info.getProperty(
					INTEGRATED_SECURITY_PROPERTY));
			}
			if (info.containsKey(USER_PROPERTY)) {
				user = info.getProperty(USER_PROPERTY);
			}
			if (info.containsKey(PASSWORD_PROPERTY)) {
				pwd = info.getProperty(PASSWORD_PROPERTY);
			}
			if (info.containsKey(PORT_PROPERTY)) {
				port = Integer.parseInt(info.getProperty(PORT_PROPERTY));
			}
		}
		// Integrated security is on only when the property is "true", ignoring case. Otherwise a
		// non-empty user is required, and the password defaults to empty.
		if (!integrated && (user == null || user.length() == 0)) {
			throw new SQLException("No credential is provided.");
		}
		RepositoryRegistration rr = new RepositoryRegistration(segments[0],
			segments[1], port);
		Session session = new Session();
		if (integrated) {
			session.logIn(rr);
		}
		else {
			session.logIn(rr, user, pwd);
		}
		return new LFQLConnection(session, true);
	}

	public int getMajorVersion() {
		return MajorVersion;
	}

	public int getMinorVersion() {
		return MinorVersion;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url,
		java.util.Properties info) throws SQLException {
		String[] segments = new String[0];
		// Like connect, a null info counts as no properties.
		if (info == null) {
			info = new Properties();
		}
		if (url != null && url.startsWith(DRIVER_PREFIX) && url.length() > DRIVER_PREFIX.length()) {
			segments = url.substring(DRIVER_PREFIX.length()).split("/");
		}
		ArrayList<DriverPropertyInfo> dpInfo = new ArrayList<>();
		// Any server or repository missing from the URL is reported as a required property.
		if (segments.length < 1) {
			DriverPropertyInfo lfsProp = new DriverPropertyInfo(SERVER_PROPERTY,
				"localhost");
			lfsProp.required = true;
			dpInfo.add(lfsProp);
		}
		if (segments.length < 2) {
			DriverPropertyInfo repoProp = new DriverPropertyInfo(REPOSITORY_PROPERTY,
				"");
			repoProp.required = true;
			dpInfo.add(repoProp);
		}
		if (! info.containsKey(PORT_PROPERTY)) {
			dpInfo.add(new DriverPropertyInfo(PORT_PROPERTY, Integer.toString(80)));
		}
		// Integrated security needs no user name or password
		if (info.containsKey(INTEGRATED_SECURITY_PROPERTY)) {
			String v = info.getProperty(INTEGRATED_SECURITY_PROPERTY);
			if ("true".equalsIgnoreCase(v)) {
				return dpInfo.toArray(new DriverPropertyInfo[dpInfo.size()]);
			}
		}
		if (! info.containsKey(USER_PROPERTY)) {
			DriverPropertyInfo userProp = new DriverPropertyInfo(USER_PROPERTY,
				"");
			userProp.required = true;
			dpInfo.add(userProp);
		}
		if (! info.containsKey(PASSWORD_PROPERTY)) {
			dpInfo.add(new DriverPropertyInfo(PASSWORD_PROPERTY,
				""));
		}

		return dpInfo.toArray(new DriverPropertyInfo[dpInfo.size()]);
	}

	public boolean jdbcCompliant() {
		return false;
	}

    @Override
    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException("Not supported yet.");
    }
}
