/*
 * Stand-in repository server (not the real product): a real KDC (Apache Kerby) on a loopback
 * port, and the server side of SPNEGO login with the JDK's GSS API.
 */
package com.quarelia.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

/**
 * Starts a KDC for the realm QUARELIA.TEST with the service principal HTTP/localhost, a principal
 * for each account that has a password (same name and password), and "stranger", who has no
 * account. It writes, in its folder, krb5.conf, a keytab per principal and jaas.conf, whose
 * initiate entries log the administrator in from its keytab.
 */
class Kerberos {
    static final String REALM = "QUARELIA.TEST";
    static final String SERVICE = "HTTP/localhost@" + REALM;

    final File folder;
    private final SimpleKdcServer kdc;
    private final Subject service;

    Kerberos(File folder, int port, Store store) throws Exception {
        this.folder = folder;
        folder.mkdirs();
        kdc = new SimpleKdcServer();
        kdc.setWorkDir(folder);
        kdc.setKdcHost("localhost");
        kdc.setKdcRealm(REALM);
        kdc.setAllowUdp(false);
        kdc.setKdcTcpPort(port);
        kdc.init();
        kdc.createPrincipal(SERVICE, UUID.randomUUID().toString());
        kdc.exportPrincipal(SERVICE, keytab("HTTP"));
        Map<String, String> users = new HashMap<String, String>();
        for (Store.Account account : store.accounts.values()) {
            if (account.password != null) {
                users.put(account.name, account.password);
            }
        }
        users.put("stranger", "stranger");
        for (Map.Entry<String, String> user : users.entrySet()) {
            kdc.createPrincipal(user.getKey() + "@" + REALM, user.getValue());
            kdc.exportPrincipal(user.getKey() + "@" + REALM, keytab(user.getKey()));
        }
        kdc.start();
        Files.write(krb5Conf().toPath(), ("[libdefaults]\n default_realm = " + REALM + "\n udp_preference_limit = 1\n"
            + " dns_lookup_kdc = false\n dns_lookup_realm = false\n dns_canonicalize_hostname = false\n rdns = false\n"
            + "[realms]\n " + REALM + " = {\n  kdc = localhost:" + port + "\n }\n"
            + "[domain_realm]\n localhost = " + REALM + "\n").getBytes(StandardCharsets.UTF_8));
        String initiate = "{\n com.sun.security.auth.module.Krb5LoginModule required useKeyTab=true keyTab=\""
            + keytab("admin").getAbsolutePath().replace("\\", "\\\\") + "\" principal=\"admin@" + REALM
            + "\" storeKey=true doNotPrompt=true;\n};\n";
        Files.write(jaasConf().toPath(), ("com.sun.security.jgss.krb5.initiate " + initiate
            + "com.sun.security.jgss.initiate " + initiate).getBytes(StandardCharsets.UTF_8));
        System.setProperty("java.security.krb5.conf", krb5Conf().getAbsolutePath());
        service = login(SERVICE, keytab("HTTP"), false);
    }

    File krb5Conf() {
        return new File(folder, "krb5.conf");
    }

    File jaasConf() {
        return new File(folder, "jaas.conf");
    }

    /** The keytab of a principal: HTTP for the service, else the user name. */
    File keytab(String name) {
        return new File(folder, name + ".keytab");
    }

    /** Logs a principal in from its keytab, as the JDK's Krb5LoginModule does. */
    static Subject login(String principal, File keytab, boolean initiator) throws Exception {
        Map<String, String> options = new HashMap<String, String>();
        options.put("useKeyTab", "true");
        options.put("keyTab", keytab.getAbsolutePath());
        options.put("principal", principal);
        options.put("storeKey", "true");
        options.put("doNotPrompt", "true");
        options.put("isInitiator", Boolean.toString(initiator));
        Configuration configuration = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
            }
        };
        LoginContext context = new LoginContext("standin", new Subject(), null, configuration);
        context.login();
        return context.getSubject();
    }

    /**
     * Accepts a SPNEGO token; returns the client's principal name and the reply token, or null
     * when the token is not valid.
     */
    Object[] accept(byte[] token) throws IOException {
        try {
            return Subject.doAs(service, (PrivilegedExceptionAction<Object[]>) () -> {
                GSSManager manager = GSSManager.getInstance();
                Oid spnego = new Oid("1.3.6.1.5.5.2");
                GSSCredential credential = manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME, spnego,
                    GSSCredential.ACCEPT_ONLY);
                GSSContext context = manager.createContext(credential);
                try {
                    byte[] reply = context.acceptSecContext(token, 0, token.length);
                    return context.isEstablished() ? new Object[] {context.getSrcName().toString(), reply} : null;
                } catch (GSSException ex) {
                    return null;
                } finally {
                    context.dispose();
                }
            });
        } catch (java.security.PrivilegedActionException ex) {
            throw new IOException(ex.getException());
        }
    }

    void stop() throws Exception {
        kdc.stop();
    }
}
