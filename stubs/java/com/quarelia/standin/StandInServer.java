/*
 * Stand-in repository server (not the real product). It answers, on 127.0.0.1, the requests the
 * client library sends under /lf/, computing each answer from an in-memory state seeded at start.
 */
package com.quarelia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in: {@code StandInServer [port [repository]]} (defaults 8080 and "Demo").
 */
public class StandInServer {
    final Store store;
    private final HttpServer server;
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
        areas.add(new SessionArea(store));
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

    public void stop() {
        server.stop(0);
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

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String repository = args.length > 1 ? args[1] : "Demo";
        StandInServer server = new StandInServer(port, repository);
        System.out.println("Stand-in repository server (not the real product) listening on http://127.0.0.1:"
            + server.getPort() + "/lf/, repository " + repository);
        for (Store.Account account : server.store.accounts.values()) {
            System.out.println("  account " + account.name + " / " + account.password + "  " + account.sid);
        }
    }
}
