package com.quarelia.repositoryaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.junit.BeforeClass;
import org.junit.Test;

import com.quarelia.protocol.HttpException;
import com.quarelia.standin.StandInServer;

public class SecureLoginTest extends StandInTestBase {

    @BeforeClass
    public static void startTlsAndKdc() throws Exception {
        File folder = Files.createTempDirectory("standin").toFile();
        // The server's TLS certificate and trust store are written into this folder. Pointing the
        // JVM's default trust store at it makes TLS connections in this JVM accept that
        // certificate.
        server.startTls(0, folder);
        System.setProperty("javax.net.ssl.trustStore", StandInServer.getTrustStore(folder).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.STORE_PASSWORD);
        int kdcPort;
        // Binding port 0 yields a free port. The socket is closed by the try block so the KDC can
        // bind that port next.
        try (ServerSocket socket = new ServerSocket(0)) {
            kdcPort = socket.getLocalPort();
        }
        server.startKdc(kdcPort, folder);
        System.setProperty("java.security.auth.login.config", server.getJaasConf().getPath());
        // With this false, the JDK's GSS layer may get credentials itself instead of only from the
        // caller's Subject. The tests that pass no Subject log in as "admin".
        System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
    }

    private RepositoryRegistration localhost() {
        // The host must be "localhost" to match the certificate's CN checked below.
        return new RepositoryRegistration("localhost", REPOSITORY, server.getPort(), server.getSecurePort());
    }

    /** Logs a Kerberos principal in with the JDK's Krb5LoginModule from the keytab the KDC made. */
    private static Subject kerberosLogin(String user) throws Exception {
        Map<String, String> options = new HashMap<String, String>();
        options.put("useKeyTab", "true");
        options.put("keyTab", server.getKeytab(user).getPath());
        options.put("principal", user + "@" + server.getRealm());
        // No callback handler is passed to the LoginContext. With prompting disabled, the login
        // must succeed from the keytab alone.
        options.put("doNotPrompt", "true");
        Configuration configuration = new Configuration() {
            // Returns the same single REQUIRED Krb5LoginModule entry whatever application name is
            // asked for.
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
            }
        };
        LoginContext context = new LoginContext("test", new Subject(), null, configuration);
        context.login();
        return context.getSubject();
    }

    @Test
    public void connectAndLogInOverTls() throws Exception {
        Session session = new Session();
        // The transport is chosen before connecting. Once the session is connected, changing it
        // throws IllegalStateException.
        session.setSecure(true);
        session.logIn(localhost(), "user", "user");
        try {
            assertTrue(session.isSecure());
            assertEquals("user", session.getUsername());
            X509Certificate certificate = (X509Certificate) session.getServerCertificates()[0];
            assertEquals("CN=localhost", certificate.getSubjectX500Principal().getName());
            try {
                session.setSecure(false);
                fail("changed the transport of a connected session");
            } catch (IllegalStateException expected) {
            }
        } finally {
            session.close();
        }
    }

    @Test(expected = HttpException.class)
    public void aCertificateForAnotherHostIsRefused() {
        Session session = new Session();
        session.setSecure(true);
        session.connect(new RepositoryRegistration("127.0.0.1", REPOSITORY, server.getPort(), server.getSecurePort()));
    }

    @Test
    public void logInWithAKerberosSubject() throws Exception {
        Session session = new Session();
        session.logIn(localhost(), kerberosLogin("user"));
        try {
            assertEquals("user", session.getUsername());
        } finally {
            session.close();
        }
    }

    @Test
    public void logInWithTheDefaultCredentials() {
        Session session = new Session();
        session.logIn(localhost());
        try {
            assertEquals("admin", session.getUsername());
        } finally {
            session.close();
        }
    }

    @Test
    public void jdbcWithIntegratedSecurity() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("integratedSecurity", "true");
        properties.setProperty("port", Integer.toString(server.getPort()));
        // With integrated security, no user or password is given. The connection reports the same
        // "admin" as the default-credential login.
        try (Connection connection = DriverManager.getConnection("jdbc:lfql://localhost/" + REPOSITORY, properties)) {
            assertEquals("admin", connection.getMetaData().getUserName());
            ResultSet results = connection.createStatement().executeQuery("SELECT 42");
            assertTrue(results.next());
            assertEquals(42, results.getInt(1));
            results.close();
        }
    }

    @Test(expected = AccessDeniedException.class)
    public void aPrincipalWithoutAnAccountIsRefused() throws Exception {
        Session stranger = new Session();
        // The stranger's principal gets a ticket from the KDC but has no repository account, so
        // the login is refused.
        stranger.logIn(localhost(), kerberosLogin("stranger"));
    }
}
