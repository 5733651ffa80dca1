package com.quarelia.repositoryaccess;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.quarelia.standin.StandInServer;

/**
 * Starts one stand-in server per test class on a free port, and closes the sessions a test opened.
 */
public abstract class StandInTestBase {
    static final String REPOSITORY = "TestRepo";
    static StandInServer server;
    private final List<Session> sessions = new ArrayList<Session>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(0, REPOSITORY);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    RepositoryRegistration registration() {
        return new RepositoryRegistration("127.0.0.1", REPOSITORY, server.getPort());
    }

    Session connect() {
        Session session = new Session();
        sessions.add(session);
        session.connect(registration());
        return session;
    }

    Session logIn(String user, String password) {
        Session session = connect();
        session.logIn(user, password);
        return session;
    }

    Session admin() {
        return logIn("admin", "admin");
    }

    /** Creates a folder at the top of the repository and releases the lock its creation took. */
    static Folder top(Session session, String name) {
        Folder folder = Folder.create("\\" + name, EnumSet.of(EntryNameOption.NONE), session);
        folder.unlock();
        return folder;
    }

    @After
    public void closeSessions() {
        for (Session session : sessions) {
            session.close();
        }
    }
}
