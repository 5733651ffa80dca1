package com.quarelia.repositoryaccess;

import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;
import com.quarelia.protocol.HttpConnection;
import com.quarelia.protocol.HttpCredential;
import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.io.UnsupportedEncodingException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Timer;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.auth.Subject;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
* A session used to access Quarelia repositories.
*/
public final class Session
{
	/**
	* Returns the host name reported by the server for this session.
	*/
	public String getHostname()
	{
		return hostname;
	}

	/**
	* Returns the user's raw host name from the session.  This may be the domain name, an IP address, or a null string if the host does not have a domain name.
	*/
	public String getRawHostname()
	{
		return rawhostname;
	}

	/**
	* Returns the security ID of the user that is authenticated to this session.
	*/
	public SecurityIdentifier getUserSID()
	{
		// A new identifier is built on every call from the string the server sent. Before login
		// that string is null and the constructor throws NullPointerException.
		return new SecurityIdentifier(sid);
	}

	/**
	* Returns the current user's browser's user-agent as it connected to the server.
	*/
	public String getUserAgent()
	{
		return useragent;
	}

	/**
	* Returns the user name of the user that is operating the client application.
	*/
	public String getOSUsername()
	{
		return osusername;
	}

	/**
	* Retrieves the user name of the authenticated user.
	*/
	public String getUsername()
	{
		return username;
	}

	/**
	* Retrieves the number of days until the account password expires as of the last logon.
	*/
	public int getPasswordWarning()
	{
		return passwdexpwarn;
	}

	/**
	* Checks if the current users account password has expired, requiring a password change.
	*/
	public boolean getPasswordExpired()
	{
		return passwdexp;
	}

	/**
	* Returns the audit mask associated with the current user.
	*/
	public EnumSet<AuditClasses> getAuditMask()
	{
		return auditmask;
	}

	/**
	* Returns details about the locale that is in-use while interpreting localized values within a session.
	*/
	public SessionLocale getLocale()
	{
		// The locale is created lazily under the lock, so concurrent callers share one
		// SessionLocale.
		synchronized (this)
		{
			if (sessionLocale == null)
			{
				sessionLocale = new SessionLocale(this);
			}
		}
		return sessionLocale;
	}

	/**
	* Retrieves the session ID of the currently logged in session.
	*/
	public int getId()
	{
		return sessid;
	}

	/**
	* Returns the server privileges associated with the currently authenticated user within this session.
	*/
	public EnumSet<Privileges> getPrivileges()
	{
		return priv;
	}

	/**
	* Returns the UTC time in which the last session within this account logged out of the server.
	*/
	public Calendar getLastLogoutUTC()
	{
		return lastlogout;
	}

	/**
	* Returns the time in which the last session within this account logged in to the server.
	*/
	public Calendar getLastLoginUTC()
	{
		return lastlogin;
	}

	/**
	* Returns the time in which the last session within this account and its last recorded activity.
	*/
	public Calendar getLastActivityUTC()
	{
		return lastact;
	}

	/**
	* Returns the time in which the current session logged in to the server.
	*/
	public Calendar getLoginTimeUTC()
	{
		return logintime;
	}

	/**
	* Returns the local time in which the last session within this account logged out of the server.
	*/
	public Calendar getLastLogout()
	{
		return getLocale().toLocal(lastlogout);
	}

	/**
	* Returns the local time in which the last session within this account logged in to the server.
	*/
	public Calendar getLastLogin()
	{
		return getLocale().toLocal(lastlogin);
	}

	/**
	* Returns the local time in which the last session within this account and its last recorded activity.
	*/
	public Calendar getLastActivity()
	{
		return getLocale().toLocal(lastact);
	}

	/**
	* Returns the time in which the current session logged in to the server.
	*/
	public Calendar getLoginTime()
	{
		return getLocale().toLocal(logintime);
	}

	/**
	* Returns the configured user interface rights of the currently authenticated user within this session.
	*/
	public EnumSet<FeatureRights> getFeatureRights()
	{
		return uif;
	}

	/**
	* Checks if the connection is using TLS/SSL security.
	*/
	public boolean isSecure()
	{
		return secure;
	}

	/**
	* Sets an indicator to determine if the connection is using TLS/SSL security.
	*/
	public void setSecure(boolean value)
	{
		// TLS and the port are chosen in connect, so this setting is only accepted before
		// connecting.
		if (isconnected) throw new IllegalStateException("Session already connected.");
		this.secure = value;
	}

	/**
	* Checks if the current session is read-only.
	*/
	public boolean isReadOnly()
	{
		return readonly;
	}

	/**
	* Checks if the current session can utilize a shared license.
	*/
	public boolean getCanShareLicense()
	{
		return shared;
	}

	/**
	* Indicates if this session will utilize Deflate compression in all communications with the server.
	*/
	public boolean getIsCommunicationCompressed()
	{
		return compressCommunications;
	}

	/**
	* Retrieves the major version number of the connected Quarelia server.
	*/
	public int getMajorServerVersion()
	{
		return serverMajorVersion;
	}

	/**
	* Retrieves the minor version number of the connected Quarelia server.
	*/
	public int getMinorServerVersion()
	{
		return serverMinorVersion;
	}

	/**
	* Retrieves the full product name of the connected Quarelia server.
	*/
	public String getServerProductName()
	{
		return "Quarelia Server";
	}

	/**
	* Returns the version of the connected Quarelia server in the form major/minor.
	*/
	public String getServerProductVersion()
	{
		return serverMajorVersion + "/" + serverMinorVersion;
	}

	/**
	* Sets an indicator to determine if the session will utilize Deflate compression in all communications with the server.
	*
	* @param value Indicates if Deflate compression should be utilized.
	*/
	public void setIsCommunicationCompressed(boolean value)
	{
		compressCommunications = value;
	}

	/**
	* Checks if the server connection is open.
	*/
	public boolean isConnected()
	{
		return isconnected;
	}

	/**
	* Sets an identifier string for this session.
	*/
	public void setApplicationName(String value)
	{
		appName = value;
	}

	/**
	* Retrieves the defined identifier string for this session.
	*/
	public String getApplicationName()
	{
		return appName;
	}

	/**
	* Checks to see if the session has been authenticated.
	*/
	public boolean isAuthenticated()
	{
		return authenticated;
	}

	/**
	* Retrieves the secure server's certificate chain.
	* This method is only valid after calling Connect, non-SSL connections and those where the client does not authenticate the server.
	*/
	public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException
	{
		if (!isconnected) throw new IllegalStateException("Session not connected.");
		if (!secure) throw new IllegalStateException("Connection is not secured using TLS/SSL.");
		return connection.getSSLSession().getPeerCertificates();
	}

  public RepositoryRegistration getRepositoryRegistration()
  {
    return this.repository;
  }

	/**
	* Initializes a new instance of the Session class.
	*/
	public Session()
	{
		entrylocks = new ArrayList<EntryLock>(8);
		pendingObjects = new ArrayList<QuareliaObject>(16);
		compressCommunications = true;
	}

	/**
	* Connect to a Quarelia repository.
	*/
	public void connect(RepositoryRegistration repository)
	{
		if (isconnected) throw new IllegalStateException("Session already connected.");
		// A connection left over from an earlier failed connect is closed before it is replaced.
		if (connection != null) { connection.close(); connection = null; }

		connection = new HttpConnection(repository.getServer(), (secure ? repository.getSecurePort() : repository.getPort()));
		connection.setSecure(secure);
		// The application name, when set, is prefixed to the library version name.
		connection.setUserAgent((appName == null ? versionName : appName + versionName));

		HttpRequest request = connection.createRequest("OPTIONS", new HttpUrl("/"));
		request.addHeader("Host", repository.getServer());
		request.addHeader("X-LF-Session", "Init");

		HttpResponse response = request.sendRequest();

		// Only a 200 reply keeps the registration and marks the session connected. Any other
		// status throws and leaves it unconnected.
		if (response.getStatusCode().getCode() == 200)
		{
			this.repository = repository;
			isconnected = true;
		}
		else
		{
			// No session locale exists yet, so errors are localized with the default locale.
			throw ProtocolUtil.decodeError(new ResourceBundle(ULocale.getDefault().toLocale()), response.getStatusCode().getCode(), response.getErrorCode());
		}
	}

	/**
	 * Logs in to the connected repository using a default credential.
	 */
	public void logIn()
	{
		if (!isConnected()) throw new IllegalStateException("Session must be connected first.");
		if (isAuthenticated()) throw new IllegalStateException("Session is already logged in.");
		credential = new HttpCredential();
		doLogin();
	}

	/**
	 * Logs in to the specified Quarelia repository using a default credential.
	 */
	public void logIn(RepositoryRegistration repository)
	{
		connect(repository);
		logIn();
	}

	/**
	 * Logs in to the connected repository with a user name and password.
	 */
	public void logIn(String username, String password)
	{
		if (!isConnected()) throw new IllegalStateException("Session must be connected first.");
		if (isAuthenticated()) throw new IllegalStateException("Session is already logged in.");
		credential = new HttpCredential(username, password, HttpCredential.BASIC_AUTH);
		doLogin();
	}

	/**
	 * Logs in to the specified repository with a user name and password.
	 */
	public void logIn(RepositoryRegistration repository, String username, String password)
	{
		connect(repository);
		logIn(username, password);
	}

  /**
	 * Logs in to the connected repository using the credentials of the given subject.
	 */
	public void logIn(Subject subject)
	{
		if (!isConnected()) throw new IllegalStateException("Session must be connected first.");
		if (isAuthenticated()) throw new IllegalStateException("Session is already logged in.");
    credential = new HttpCredential();
    credential.setSubject(subject);
		doLogin();
	}

	/**
	 * Logs in to the specified repository using the credentials of the given subject.
	 */
	public void logIn(RepositoryRegistration repository, Subject subject)
	{
    connect(repository);
		logIn(subject);
	}

	/**
	* Changes the password used to log into the repository.
	*/
	public void changePassword(String oldPassword, String newPassword)
	{
		if (oldPassword == null || newPassword == null) throw new NullPointerException ("password");

    org.dom4j.Document reqcontent = DocumentHelper.createDocument();
		Element root = reqcontent.addElement("LF:trustee", "http://quarelia.com/namespaces/cr/");
		try
		{
			// Passwords are sent as Base64 of their UTF-16LE bytes. Both UTF-16LE and US-ASCII are
			// charsets every Java runtime must support, so the catch is not reached.
			root.addElement("LF:oldpasswd", "http://quarelia.com/namespaces/cr/").setText(new String(Base64.encodeBase64(oldPassword.getBytes("UTF-16LE")), "US-ASCII"));
			root.addElement("LF:passwd", "http://quarelia.com/namespaces/cr/").setText(new String(Base64.encodeBase64(newPassword.getBytes("UTF-16LE")), "US-ASCII"));
		}
		catch (UnsupportedEncodingException ex)
		{
		}

    ProtocolUtil.run("POST", new HttpUrl("/+LF/changepasswd"), null, 200, reqcontent, null, this);
	}

	/**
	* Logout from a Quarelia repository and free any resources directly associated with the session.
	*
	* The connection to the repository remains open.
	* Calling LogOut does nothing if the session is not authenticated.
	*/
	public void logOut()
	{
		// Nothing happens unless the session is authenticated.
		if (!authenticated) return;

		// The local lock and pending lists are dropped without unlocking each entry.
		discard(false);
		if (connection != null)
		{
			try
			{
				HttpRequest request = connection.createRequest("OPTIONS", new HttpUrl("/"));
				request.addHeader("Host", repository.getRepository());
				request.addHeader("X-LF-Session", "Close");
				if (sessionToken != null) request.addHeader("Cookie", "sesstoken=" + sessionToken);

				HttpResponse response = request.sendRequest();
				response.close();
			}
			catch (Exception ex)
			{
			}
		}
		// Leaving allSessions stops the timers from pinging this session and refreshing its
		// locks, even when the logout request failed.
		synchronized (allSessions)
		{
			int index = allSessions.indexOf(this);
			if (index != -1) allSessions.remove(index);
		}
		authenticated = false;
		sessionToken = null;
		sessionLocale = null;
	}

	/**
	* Log out from a server connection and close it.
	*/
	public void close()
	{
		// The server session is ended over the connection before that connection is closed.
		if (authenticated) logOut();
		if (connection != null) { connection.close(); connection = null; }
		isconnected = false;
	}

	/**
	* Discards pending changes and releases all entry locks.
	*/
	public void discard()
	{
		discard(true);
	}

	/**
	* Commit all changes on started entries or folders within this session.
	*/
	public void save()
	{
		try
		{
			// This loop ends only if each save removes its object from the list, as removeObject
			// does. The finally block leaves the list empty even when a save throws.
			while (pendingObjects.size() > 0)
			{
				pendingObjects.get(pendingObjects.size() - 1).save();
			}
		}
		finally
		{
			pendingObjects.clear();
		}
	}

	/**
	 * Checks if this session has any uncommitted changes on started entries or folders or modified fields within this session.
	 */
	public boolean hasPendingChanges()
	{
		return pendingObjects.size() > 0;
	}

	private void discard(boolean unlock)
	{
		if (unlock)
		{
			// As with save, this relies on each unlock removing its lock through removeEntryLock.
			while (entrylocks.size() > 0)
			{
				entrylocks.get(entrylocks.size() - 1).unlock();
			}
		}
		entrylocks.clear();
		pendingObjects.clear();
	}

	private void pingServer()
	{
		if (!authenticated) return;

		try
		{
			if (connection != null)
			{
				// The ping goes over a new connection built from the session's connection, which
				// is closed after a 200 reply. A failed ping throws into the empty catch, so it
				// only skips noteActivity.
				HttpConnection conn = new HttpConnection(connection);
				conn.setSecure(secure);

				HttpRequest request = conn.createRequest("OPTIONS", new HttpUrl("/"));
				request.addHeader("Host", repository.getRepository());
				request.addHeader("X-LF-Session", "Ping");
				if (sessionToken != null) request.addHeader("Cookie", "sesstoken=" + sessionToken);

				HttpResponse response = request.sendRequest();

				if (response.getStatusCode().getCode() == 200)
				{
					noteActivity();
					response.close();
					conn.close();
				}
				else
				{
					throw ProtocolUtil.decodeError(this, response.getStatusCode().getCode(), response.getErrorCode());
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	private void refreshLocks()
	{
		if (connection == null) return;
		// The session's connection is locked first, then the lock list. A lock whose refresh
		// throws is removed, and i is not advanced because the next lock shifts into its slot.
		synchronized (connection)
		{
			synchronized (entrylocks)
			{
				for (int i = 0; i < entrylocks.size();)
				{
					try
					{
						entrylocks.get(i).refresh();
						i++;
					}
					catch (Exception ex)
					{
						entrylocks.remove(i);
					}
				}
			}
		}

		noteActivity();
	}

	private void doLogin()
	{
		String tag = "";
		com.ibm.icu.util.Calendar cal = com.ibm.icu.util.Calendar.getInstance();
		// When the default ICU calendar is Islamic, the locale name sent to the server gets this
		// calendar tag.
		if (cal instanceof IslamicCalendar)
		{
			tag = "@calendar=islamic-civil";
		}

    HttpRequest request = connection.createRequest(new HttpUrl("/+LF/sess/cur"));
		request.addHeader("Host", repository.getRepository());
		request.addHeader("X-LF-LocaleName", ULocale.getDefault().getName() + tag);
		request.addHeader("X-LF-Protocol", "report=3,2,1;lst=5,4,3,2,1");
		request.addHeader("X-LF-TimeZone", TimeZone.getDefault().getID());
		request.addHeader("X-LF-Supports", "multipart-briefcases,multipart-edocs,ldap-trustees");
    request.setCredentials(credential);

		HttpResponse response = request.sendRequest();
		if (response.getStatusCode().getCode() != 200)
		{
                    throw ProtocolUtil.decodeError(new ResourceBundle(ULocale.getDefault().toLocale()), response.getStatusCode().getCode(), response.getErrorCode());
		}

		// Features reported by an earlier login are cleared before this reply's list is read.
		supports.clear();

		if (response.containsHeader("Server"))
		{
			String[] hs = response.getHeader("Server").split(" ");
			if (hs.length > 0)
			{
				String lf = hs[0];
				// This expects the Server header to start with "Quarelia/". For example,
				// "Quarelia/8.3 x" gives major 8 and minor 3.
				String strVersion = lf.substring("Quarelia/".length());
				String[] segments = strVersion.split("\\.");
				if (segments.length > 1)
				{
					serverMinorVersion = Integer.parseInt(segments[1]);
				}
				if (segments.length > 0)
				{
					serverMajorVersion = Integer.parseInt(segments[0]);
				}
			}
		}

		if (response.containsHeader("X-LF-Supports"))
		{
			String[] features = response.getHeader("X-LF-Supports").split(",");
			int n = features.length;
			for (int i = 0; i < n; i++)
			{
				supports.add(features[i]);
			}
		}

		if (response.containsHeader("Set-Cookie"))
		{
			String tmp = response.getHeader("Set-Cookie");
			int start = tmp.indexOf("sesstoken=");
			if (start != -1)
			{
				int end = tmp.indexOf(';', start);
				if (end == -1) end = tmp.length();
				// 10 is the length of "sesstoken=". For example, "sesstoken=abc; path=/" gives
				// "abc".
				sessionToken = tmp.substring(start + 10, end);
			}
		}

                try
                {
                    authenticated = true;
                    org.dom4j.Document document = response.getXmlDocument();

                    sessid = Integer.parseInt(document.selectSingleNode("/LF:sess/LF:sessid").getStringValue());
                    username = document.selectSingleNode("/LF:sess/LF:username").getStringValue();
                    osusername = document.selectSingleNode("/LF:sess/LF:osusername").getStringValue();
                    shared = Boolean.parseBoolean(document.selectSingleNode("/LF:sess/LF:shared").getStringValue());
                    readonly = Boolean.parseBoolean(document.selectSingleNode("/LF:sess/LF:readonly").getStringValue());
                    sid = document.selectSingleNode("/LF:sess/LF:sid").getStringValue();

                    priv = Privileges.fromInt(ProtocolUtil.parseUnsignedInteger(document.selectSingleNode("/LF:sess/LF:priv").getStringValue()));
                    uif = FeatureRights.fromInt(ProtocolUtil.parseUnsignedInteger(document.selectSingleNode("/LF:sess/LF:uif").getStringValue()));
                    auditmask = AuditClasses.fromInt(ProtocolUtil.parseUnsignedInteger(document.selectSingleNode("/LF:sess/LF:auditmask").getStringValue()));

                    logintime = ProtocolUtil.parse(document.selectSingleNode("/LF:sess/LF:logintime").getStringValue(), "EEE, d MMM yyyy HH:mm:ss ZZZZ");
                    lastact = ProtocolUtil.parse(document.selectSingleNode("/LF:sess/LF:lastact").getStringValue(), "EEE, d MMM yyyy HH:mm:ss ZZZZ");
                    lastlogin = ProtocolUtil.parse(document.selectSingleNode("/LF:sess/LF:lastlogon").getStringValue(), "EEE, d MMM yyyy HH:mm:ss ZZZZ");
                    lastlogout = ProtocolUtil.parse(document.selectSingleNode("/LF:sess/LF:lastlogout").getStringValue(), "EEE, d MMM yyyy HH:mm:ss ZZZZ");
                    passwdexp = Boolean.parseBoolean(document.selectSingleNode("/LF:sess/LF:passwdexp").getStringValue());
                    passwdexpwarn = Integer.parseInt(document.selectSingleNode("/LF:sess/LF:passwdexpwarn").getStringValue());
                    useragent = document.selectSingleNode("/LF:sess/LF:useragent").getStringValue();
                    rawhostname = document.selectSingleNode("/LF:sess/LF:rawhostname").getStringValue();
                    hostname = document.selectSingleNode("/LF:sess/LF:hostname").getStringValue();
                    
                }
                finally
                {
                    // The response is closed whether or not the session fields parse.
                    if (response != null)
                    {
                        response.close();
                    }
                }
                
		// Registering here is what lets the timers ping this session and refresh its locks.
		synchronized (allSessions)
		{
			allSessions.add(this);
		}

		noteActivity();
		// This creates the SessionLocale at login.
		getLocale();
	}
	
	HttpRequest createRequest(HttpUrl uri)
	{
		return createRequest("GET", uri);
	}
	
	HttpRequest createRequest(String method, HttpUrl uri)
	{
		HttpRequest request = connection.createRequest(method, uri);
		request.addHeader("Host", repository.getRepository());
		request.addHeader("Connection", "Keep-Alive");

		if (getIsCommunicationCompressed()) request.addHeader("Accept-Encoding", "deflate");
		if (sessionToken != null) request.addHeader("Cookie", "sesstoken=" + sessionToken);

		// Every request counts as activity, which postpones the idle ping.
		noteActivity();
		return request;
	}

	HttpResponse sendRequest(HttpRequest request)
	{
		return request.sendRequest();
	}
	
	private HttpConnection connection;
	private RepositoryRegistration repository;
	private com.quarelia.protocol.HttpCredential credential;
	private String sessionToken;
	private String appName;
	private EnumSet<Privileges> priv = EnumSet.noneOf(Privileges.class);
	private EnumSet<FeatureRights> uif = EnumSet.noneOf(FeatureRights.class);
	private int sessid;
	private int passwdexpwarn;
	private EnumSet<AuditClasses> auditmask = EnumSet.noneOf(AuditClasses.class);
	SessionLocale sessionLocale;
	private String username;
	private String osusername;
	private String sid;
	private String useragent;
	private String rawhostname;
	private String hostname;

	private boolean passwdexp;
	private boolean shared;
	private boolean readonly;
	private boolean secure;
	private boolean authenticated;
	private boolean isconnected;
	
	private Calendar logintime;
	private Calendar lastact;
	private Calendar lastlogin;
	private Calendar lastlogout;
	
	private ArrayList<EntryLock> entrylocks;
	private ArrayList<QuareliaObject> pendingObjects;
	private ArrayList<String> supports = new ArrayList<String>();
	
	private long activityMilliseconds;
	private boolean compressCommunications;
	private int serverMajorVersion, serverMinorVersion;

	/**
	 * This is 30 minutes divided by 12, which is 150000 ms. The ping task runs every 75000 ms and
	 * pings sessions idle for more than 75000 ms.
	 */
	static final int ACTIVITY_TIMEOUT = (30 * 60 * 1000) / 12;
	/**
	 * This is 12 hours, or 43200000 ms.
	 */
	static final int LOCK_REFRESH_PERIOD = (12 * 3600 * 1000);

	static final ArrayList<Session> allSessions = new ArrayList<Session>(16);
	/**
	 * Daemon timers do not keep the JVM running.
	 */
	static final Timer sessionTimer = new Timer(true);
	static final Timer entryLockTimer = new Timer(true);
	static final PingIdleSessionsTimerTask pingIdleSessionsTT = new PingIdleSessionsTimerTask();
	static final RefreshAllLocksTimerTask refreshAllLocksTT = new RefreshAllLocksTimerTask();

	/**
	* Human readable version name sent in the user-agent.
	*/
	static final String versionName;

	static void pingIdleSessions()
	{
		ArrayList<Session> mySessions;
		
		// Sessions are chosen under the lock and pinged outside it, so network calls never hold
		// allSessions.
		synchronized (allSessions)
		{
			if (allSessions.isEmpty()) return;
			mySessions = new java.util.ArrayList<Session>(allSessions.size());
			long now = Calendar.getInstance().getTimeInMillis();
			for (int index = 0; index < allSessions.size(); index++)
			{
				if (now - allSessions.get(index).activityMilliseconds > ACTIVITY_TIMEOUT / 2)
				{
					mySessions.add(allSessions.get(index));
				}
			}
		}

		for (int i = 0; i < mySessions.size(); i++)
		{
			mySessions.get(i).pingServer();
		}
	}
	
	static void refreshAllLocks()
	{
		ArrayList<Session> mySessions;
		
		// The snapshot is taken under the lock, and refreshLocks runs outside it.
		synchronized (allSessions)
		{
			if (allSessions.isEmpty()) return;
			mySessions = new ArrayList<Session>(allSessions.size());
			mySessions.addAll(allSessions);
		}
		
		for (int i = 0; i < mySessions.size(); i++)
		{
			mySessions.get(i).refreshLocks();
		}
	}
	
	ArrayList<String> getSupportedFeatures()
	{
		// A copy is returned, so callers cannot change the stored feature list.
		return new ArrayList<String>(supports);
	}
	
	String getSessionToken()
	{
		return sessionToken;
	}
	
	void noteActivity()
	{
		activityMilliseconds = Calendar.getInstance().getTimeInMillis();
	}
	
	void removeObject(QuareliaObject object)
	{
		pendingObjects.remove(object);
	}
	
	void addObject(QuareliaObject object)
	{
		if (!pendingObjects.contains(object)) pendingObjects.add(object);
	}
	
	void addEntryLock(EntryLock lock)
	{
		entrylocks.add(lock);
	}
	
	void removeEntryLock(EntryLock lock)
	{
		entrylocks.remove(lock);
	}
	
	static
	{
		// Both timers are started at class load. Pings begin at once, while lock refreshes start
		// after the first 12 hours.
		sessionTimer.schedule(pingIdleSessionsTT, 0, ACTIVITY_TIMEOUT / 2);
		entryLockTimer.schedule(refreshAllLocksTT, LOCK_REFRESH_PERIOD, LOCK_REFRESH_PERIOD);

		versionName = "LFJRA/8.3";
	}
}
