package com.quarelia.repositoryaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.dom4j.DocumentHelper;
import org.junit.Test;

import com.quarelia.protocol.HttpConnection;
import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpUrl;
import com.quarelia.protocol.XMLEntity;
import com.sun.net.httpserver.HttpServer;

public class SessionJobsTest extends StandInTestBase {

    @Test
    public void connectAndLogInReadTheSessionFacts() {
        Session session = connect();
        assertTrue(session.isConnected());
        session.logIn("admin", "admin");
        assertTrue(session.isAuthenticated());
        assertEquals("admin", session.getUsername());
        assertEquals("S-1-9-12246189-1-1-1-1-1001", session.getUserSID().getName());
        assertEquals(EnumSet.of(Privileges.ALL), session.getPrivileges());
        assertEquals(EnumSet.of(FeatureRights.ALL), session.getFeatureRights());
        assertEquals(EnumSet.of(AuditClasses.LOGIN), session.getAuditMask());
        assertEquals(8, session.getMajorServerVersion());
        assertEquals(3, session.getMinorServerVersion());
        assertFalse(session.isReadOnly());
        long now = System.currentTimeMillis();
        // The login time only has to fall within a minute of the local clock, which leaves room
        // for slow runs.
        assertTrue(Math.abs(now - session.getLoginTime().getTimeInMillis()) < 60000);

        // The second log-in must get its own id and the narrower privileges of user, not admin's.
        Session user = new Session();
        user.logIn(registration(), "user", "user");
        try {
            assertTrue(user.getId() != session.getId());
            assertEquals(EnumSet.of(Privileges.ENTRY_ACCESS, Privileges.READ_ACCESS), user.getPrivileges());
        } finally {
            user.close();
        }
    }

    @Test
    public void wrongPasswordIsDenied() {
        Session session = connect();
        try {
            session.logIn("admin", "wrong");
            fail("logged in with a wrong password");
        } catch (AccessDeniedException expected) {
            assertEquals(9013, expected.getErrorCode());
        }
        // A failed log-in leaves the session connected but not authenticated, so changePassword
        // has to be refused as well.
        assertFalse(session.isAuthenticated());
        try {
            session.changePassword("admin", "x");
            fail("changed a password without logging in");
        } catch (AccessDeniedException expected) {
        }
    }

    @Test(expected = IllegalStateException.class)
    public void logInBeforeConnectIsRefused() {
        // logIn on a Session that never connected is expected to throw IllegalStateException.
        new Session().logIn("admin", "admin");
    }

    @Test
    public void logOutEndsTheTokenAndAllowsANewLogIn() {
        Session session = admin();
        // Saving a time zone that is not the default for admin lets the test check later that the
        // locale seen after logging in as user is the default again.
        session.getLocale().setTimeZoneId("Pacific/Auckland");
        session.getLocale().save();
        session.logOut();
        assertFalse(session.isAuthenticated());
        session.logIn("user", "user");
        assertEquals("user", session.getUsername());
        // The same Session object logs in again, and the server should hold only one live session,
        // so logOut must have ended the admin one.
        assertEquals(1, server.liveSessions());
        assertEquals(TimeZone.getDefault().getID(), session.getLocale().getTimeZoneId());
        // After close the same object can connect and log in again.
        session.close();
        assertFalse(session.isConnected());
        session.connect(registration());
        session.logIn("admin", "admin");
        assertTrue(session.isAuthenticated());
    }

    @Test
    public void idleSessionsArePinged() throws Exception {
        Session session = admin();
        // Setting the private activityMilliseconds back by ACTIVITY_TIMEOUT makes the session look
        // idle without the test having to wait that long.
        Field activity = Session.class.getDeclaredField("activityMilliseconds");
        activity.setAccessible(true);
        long idleSince = System.currentTimeMillis() - Session.ACTIVITY_TIMEOUT;
        activity.setLong(session, idleSince);
        long before = server.lastActivity(session.getId());
        // The 5 ms pause lets the server's activity time after the ping be strictly greater than
        // the time read before it.
        Thread.sleep(5);
        Session.pingIdleSessions();
        assertTrue(activity.getLong(session) > idleSince);
        assertTrue(server.lastActivity(session.getId()) > before);
    }

    @Test
    public void changePasswordReplacesThePassword() {
        Session session = logIn("user", "user");
        try {
            session.changePassword("nope", "x");
            fail("changed the password with a wrong old one");
        } catch (AccessDeniedException expected) {
        }
        // The new password holds a non-ASCII letter and a space, so it has to reach the server
        // unchanged to work in the next log-in.
        session.changePassword("user", "n\u00e9w pass");
        try {
            logIn("user", "user");
            fail("the old password still works");
        } catch (AccessDeniedException expected) {
        }
        // Restores the old password so that later tests in the class can still log in as user with
        // user.
        logIn("user", "n\u00e9w pass").changePassword("n\u00e9w pass", "user");
    }

    @Test(expected = NullPointerException.class)
    public void changePasswordNeedsBothPasswords() {
        admin().changePassword("admin", null);
    }

    @Test
    public void localeIsSavedAndFormatsWithItsPatterns() {
        Session session = admin();
        SessionLocale locale = session.getLocale();
        // Before anything is saved, the locale's time zone is the JVM default.
        assertEquals(TimeZone.getDefault().getID(), locale.getTimeZoneId());
        locale.setShortDatePattern("yyyy/MM/dd");
        locale.setTimeZoneId("Asia/Tokyo");
        locale.setCalendarType(CalendarType.ISLAMIC_CIVIL);
        locale.save();
        // Compression is off for the first refresh and on for the second, so the locale is read
        // back once in each mode.
        session.setIsCommunicationCompressed(false);
        locale.refresh();
        assertEquals("yyyy/MM/dd", locale.getShortDatePattern());
        assertEquals("Asia/Tokyo", locale.getTimeZoneId());
        assertEquals(CalendarType.ISLAMIC_CIVIL, locale.getCalendarType());
        // 10 March 2024 is expected as year 1445, month 8, day 29 of the civil Islamic calendar.
        // The single-letter pattern gives unpadded numbers.
        assertEquals("1445-8-29", locale.formatCalendar(new GregorianCalendar(2024, Calendar.MARCH, 10), "y-M-d"));
        locale.setCalendarType(CalendarType.GREGORIAN);
        locale.save();
        session.setIsCommunicationCompressed(true);
        locale.refresh();
        // 20:00 UTC on 31 March is 05:00 on 1 April in Tokyo (UTC+9). With the short date pattern
        // this gives 2024/04/01 only if toLocal applied the saved zone. Without it the result
        // would be 2024/03/31.
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        utc.clear();
        utc.set(2024, Calendar.MARCH, 31, 20, 0, 0);
        assertEquals("2024/04/01", locale.format(locale.toLocal(utc), CalendarFormatType.SHORT_DATE));
    }

    @Test
    public void aBodyAnsweredWithConnectionCloseIsRead() throws Exception {
        // Port 0 on loopback lets the system pick a free port. The handler echoes the request body
        // and asks for Connection: close.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        try {
            HttpConnection connection = new HttpConnection("127.0.0.1", echo.getAddress().getPort());
            HttpRequest request = connection.createRequest("POST", new HttpUrl("/"));
            // Each repeat is 7 characters but 11 UTF-8 bytes, so 2000 repeats make 22,000 bytes.
            // The echo must come back whole and be decoded as UTF-8 to compare equal.
            String text = "Gr\u00fc\u00dfe \u2713".repeat(2000);
            request.setString(text);
            assertEquals(text, new String(request.sendRequest().getResponseStream().readAllBytes(), "UTF-8"));
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void anXmlBodyIsWrittenWholeEachTime() throws Exception {
        // A short and a longer document are each written twice, so getContentLength must match the
        // bytes of a repeated writeTo as well as the first.
        for (int length : new int[] {10, 5000}) {
            XMLEntity entity = new XMLEntity(DocumentHelper.parseText("<a>" + "x".repeat(length) + "</a>"));
            for (int time = 0; time < 2; time++) {
                ByteArrayOutputStream written = new ByteArrayOutputStream();
                entity.writeTo(written);
                assertEquals(entity.getContentLength(), written.size());
            }
            entity.close();
        }
    }
}
