/*
 * Stand-in repository server (not the real product). It answers, on 127.0.0.1, the requests the
 * client library sends under /lf/, computing each answer from an in-memory state seeded at start.
 */
package com.quarelia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in: {@code StandInServer [port [repository [--tls securePort] [--kdc kdcPort]]]}
 * (defaults 8080 and "Demo"). --tls also listens with TLS; --kdc also starts a KDC for Kerberos
 * login. Their files (trust store, krb5.conf, jaas.conf, keytabs) go to target/standin.
 */
public class StandInServer {
    /** The password of the stand-in's key store and trust store. */
    public static final String STORE_PASSWORD = "changeit";

    final Store store;
    private final HttpServer server;
    private HttpsServer secureServer;
    private Kerberos kerberos;
    private final SessionArea sessions;
    private final List<Area> areas = new ArrayList<Area>();

    static {
        // Keep quiet keep-alive connections open: the client never reconnects on its own.
        System.setProperty("sun.net.httpserver.idleInterval", "86400");
        // Answer at once instead of waiting to fill a packet.
        System.setProperty("sun.net.httpserver.nodelay", "true");
    }

    /**
     * Starts a stand-in on 127.0.0.1; port 0 picks a free port.
     */
    public StandInServer(int port, String repository) throws IOException {
        store = new Store(repository);
        sessions = new SessionArea(store);
        areas.add(sessions);
        FieldArea fields = new FieldArea(store);
        EntryArea entries = new EntryArea(store, fields);
        areas.add(entries);
        areas.add(fields);
        areas.add(new PageArea(store, entries));
        areas.add(new ListingArea(store, entries, fields));
        areas.add(new SearchArea(store));
        areas.add(new RepositoryArea(store));
        areas.add(new LfqlArea(store));
        areas.add(new DocumentArea(store, entries));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/lf/", this::dispatch);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The number of live sessions. */
    public int liveSessions() {
        synchronized (store) {
            return store.sessions.size();
        }
    }

    /** When the session with the given id was last active, or 0 when it is not live. */
    public long lastActivity(int sessionId) {
        synchronized (store) {
            for (Store.SessionRec session : store.sessions.values()) {
                if (session.id == sessionId) {
                    return session.lastActivity;
                }
            }
            return 0;
        }
    }

    /** The data of the last custom audit event reported. */
    public byte[] lastAuditData() {
        synchronized (store) {
            return (byte[]) store.auditEvents.get(store.auditEvents.size() - 1)[3];
        }
    }

    /**
     * Also listens with TLS on 127.0.0.1 (port 0 picks a free port), with a self-signed
     * certificate for localhost made by the JDK's keytool. The certificate is also put in
     * truststore.p12 in the folder, for clients to trust.
     */
    public void startTls(int securePort, File folder) throws Exception {
        folder.mkdirs();
        File keys = new File(folder, "standin.p12");
        File certificate = new File(folder, "standin.crt");
        keys.delete();
        certificate.delete();
        getTrustStore(folder).delete();
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", keys.getPath(),
            "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        keytool("-exportcert", "-alias", "standin", "-keystore", keys.getPath(), "-storepass", STORE_PASSWORD,
            "-rfc", "-file", certificate.getPath());
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", certificate.getPath(),
            "-keystore", getTrustStore(folder).getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), securePort), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(context));
        secureServer.createContext("/lf/", this::dispatch);
        secureServer.start();
    }

    private static void keytool(String... arguments) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(java.util.Arrays.asList(arguments));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    public static File getTrustStore(File folder) {
        return new File(folder, "truststore.p12");
    }

    public int getSecurePort() {
        return secureServer.getAddress().getPort();
    }

    /**
     * Starts a KDC on the loopback port for Kerberos login, and accepts SPNEGO logins. It sets
     * java.security.krb5.conf to the krb5.conf it writes in the folder.
     */
    public void startKdc(int kdcPort, File folder) throws Exception {
        synchronized (store) {
            kerberos = new Kerberos(folder, kdcPort, store);
            sessions.kerberos = kerberos;
        }
    }

    public File getKrb5Conf() {
        return kerberos.krb5Conf();
    }

    public File getJaasConf() {
        return kerberos.jaasConf();
    }

    /** The keytab of a user principal (the account name) made by the KDC. */
    public File getKeytab(String user) {
        return kerberos.keytab(user);
    }

    public String getRealm() {
        return Kerberos.REALM;
    }

    public void stop() {
        server.stop(0);
        if (secureServer != null) {
            secureServer.stop(0);
        }
        if (kerberos != null) {
            try {
                kerberos.stop();
            } catch (Exception ex) {
                // The KDC is going away with the server anyway.
            }
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Server", "Quarelia/8.3");
        Call call = new Call(exchange);
        call.store = store;
        try {
            synchronized (store) {
                call.session = store.sessions.get(token(call.header("Cookie")));
                if (call.session == null && !SessionArea.isOpen(call)) {
                    throw new Call.Failure(401, Store.ERR_ACCESS_DENIED);
                }
                if (call.session != null) {
                    call.session.lastActivity = System.currentTimeMillis();
                }
                for (Area area : areas) {
                    if (area.handle(call)) {
                        return;
                    }
                }
                throw new Call.Failure(404, Store.ERR_NOT_FOUND);
            }
        } catch (Call.Failure failure) {
            call.sendError(failure.status, failure.code);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            call.sendError(500, Store.ERR_BAD_REQUEST);
        }
    }

    private static String token(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            if (part.trim().startsWith("sesstoken=")) {
                return part.trim().substring("sesstoken=".length());
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String repository = args.length > 1 ? args[1] : "Demo";
        StandInServer server = new StandInServer(port, repository);
        File folder = new File("target/standin").getAbsoluteFile();
        System.out.println("Stand-in repository server (not the real product) listening on http://127.0.0.1:"
            + server.getPort() + "/lf/, repository " + repository);
        for (int i = 2; i + 1 < args.length; i += 2) {
            if (args[i].equals("--tls")) {
                server.startTls(Integer.parseInt(args[i + 1]), folder);
                System.out.println("  TLS on https://localhost:" + server.getSecurePort() + "/lf/; trust store "
                    + getTrustStore(folder) + " (password " + STORE_PASSWORD + ")");
            } else if (args[i].equals("--kdc")) {
                server.startKdc(Integer.parseInt(args[i + 1]), folder);
                System.out.println("  KDC for realm " + Kerberos.REALM + " on localhost:" + args[i + 1] + "; krb5 configuration "
                    + server.getKrb5Conf() + ", JAAS configuration " + server.getJaasConf() + " (logs admin in from its keytab)");
            }
        }
        for (Store.Account account : server.store.accounts.values()) {
            if (account.password != null) {
                System.out.println("  account " + account.name + " / " + account.password + "  " + account.sid);
            }
        }
    }
}
