/*
 * Stand-in repository server (not the real product): the in-memory state every area works on.
 */
package com.quarelia.standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Everything the stand-in knows, kept in memory and seeded at start with what no client call
 * can create: the repository name and the accounts.
 */
class Store {
    /** Error codes the stand-in sends; each has an ERR message in the client's bundle. */
    static final int ERR_DUPLICATE = 9002;
    static final int ERR_NOT_FOUND = 9006;
    static final int ERR_ACCESS_DENIED = 9013;
    static final int ERR_LOCKED = 9014;
    static final int ERR_BAD_REQUEST = 9020;

    final String repository;
    /** The features reported at login in X-LF-Supports, comma separated. */
    String features = "";
    /** Accounts by lower-case name. */
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** Live sessions by token. */
    final Map<String, SessionRec> sessions = new LinkedHashMap<String, SessionRec>();
    private int nextSessionId = 1;

    Store(String repository) {
        this.repository = repository;
        addAccount("admin", "admin", "S-1-9-12246189-1-1-1-1-1001", 0x3FFFFFFF, 0x7FFFFFFF, 0x3);
        addAccount("user", "user", "S-1-9-12246189-1-1-1-1-1002", 0x00000018, 0x0000000F, 0x0);
    }

    private void addAccount(String name, String password, String sid, int priv, int uif, int auditmask) {
        Account account = new Account();
        account.id = accounts.size() + 1;
        account.name = name;
        account.password = password;
        account.sid = sid;
        account.priv = priv;
        account.uif = uif;
        account.auditmask = auditmask;
        accounts.put(name.toLowerCase(), account);
    }

    SessionRec openSession(Account account) {
        SessionRec session = new SessionRec();
        session.id = nextSessionId++;
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.account = account;
        session.loginTime = System.currentTimeMillis();
        session.lastActivity = session.loginTime;
        sessions.put(session.token, session);
        return session;
    }

    static class Account {
        int id;
        String name;
        String password;
        String sid;
        int priv;
        int uif;
        int auditmask;
        boolean readonly;
        long lastLogon;
        long lastLogout;
    }

    static class SessionRec {
        int id;
        String token;
        Account account;
        long loginTime;
        long lastActivity;
        String userAgent;
        String host;
        /** The session's locale settings, by the attribute names of LF:localeinfo. */
        final Map<String, String> locale = new LinkedHashMap<String, String>();
    }
}
