/*
 * Exercises the repository's JDBC driver against the inherited test server. It covers connections
 * opened through DriverManager with a jdbc:lfql URL or wrapped around an already logged-in
 * session, and plain and prepared statements. It also checks column values and metadata, large
 * binary and text values, asynchronous execution tracked as long operations, and dynamic field
 * value lists. Connections opened in try-with-resources close at the end of each test. The strings
 * and read helpers drain and then close a result set or reader, which frees a statement for its
 * next query.
 */
package com.quarelia.repositoryaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class LfqlJobsTest extends StandInTestBase {

    /**
     * Opens a fresh JDBC session through DriverManager. The server port goes in as a connection
     * property rather than in the URL, and the path after the host names the repository. Each call
     * adds one live session on the server until the connection is closed.
     */
    private Connection jdbc() throws SQLException {
        Properties properties = new Properties();
        properties.setProperty("user", "admin");
        properties.setProperty("password", "admin");
        properties.setProperty("port", Integer.toString(server.getPort()));
        return DriverManager.getConnection("jdbc:lfql://127.0.0.1/" + REPOSITORY, properties);
    }

    /**
     * Collects column 1 of every remaining row as text and then closes the result set. As
     * runQueriesOneAfterAnother shows, closing the result set also lets the statement run another
     * query.
     */
    private static List<String> strings(ResultSet results) throws SQLException {
        List<String> values = new ArrayList<String>();
        while (results.next()) {
            values.add(results.getString(1));
        }
        results.close();
        return values;
    }

    /**
     * Reads a character stream one char at a time until read returns -1, then closes it; used for
     * CLOB and character-stream columns.
     */
    private static String read(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int c; (c = reader.read()) >= 0;) {
            text.append((char) c);
        }
        reader.close();
        return text.toString();
    }

    @Test
    public void getAConnection() throws SQLException {
        // The count is compared with its value before connecting, so sessions opened elsewhere do
        // not disturb the check: opening adds exactly one session and closing removes it.
        int before = server.liveSessions();
        Connection connection = jdbc();
        assertEquals(before + 1, server.liveSessions());
        DatabaseMetaData meta = connection.getMetaData();
        assertEquals("admin", meta.getUserName());
        assertEquals(8, meta.getDatabaseMajorVersion());
        assertTrue(meta.isReadOnly());
        assertEquals(REPOSITORY, strings(meta.getCatalogs()).get(0));
        connection.close();
        assertTrue(connection.isClosed());
        assertEquals(before, server.liveSessions());

        // A connection can also wrap an already logged-in session instead of logging in through a
        // URL, and it still runs queries.
        Connection overSession = new LFQLConnection(admin(), false);
        assertEquals(List.of("1"), strings(overSession.createStatement().executeQuery("SELECT 1")));
        try {
            // Without user and password properties the driver refuses to connect and reports that
            // no credential was given.
            DriverManager.getConnection("jdbc:lfql://127.0.0.1/" + REPOSITORY, new Properties());
            fail("connected without a user");
        } catch (SQLException expected) {
            assertEquals("No credential is provided.", expected.getMessage());
        }
    }

    @Test
    public void runQueriesOneAfterAnother() throws SQLException {
        try (Connection connection = jdbc()) {
            Statement statement = connection.createStatement();
            // strings() closes this result set, so the same statement can run execute next.
            assertEquals(List.of("1"), strings(statement.executeQuery("SELECT ID FROM ENTRIES WHERE NAME = ''")));
            // execute returns true when the command produced a result set, which is then fetched
            // with getResultSet.
            assertTrue(statement.execute("SELECT 'second'"));
            ResultSet second = statement.getResultSet();
            assertTrue(second.next());
            assertEquals("second", second.getString(1));
            // A statement keeps only one open result. While second is still open, a new query
            // fails; closing it lifts the block.
            try {
                statement.executeQuery("SELECT 3");
                fail("ran a query while another was open");
            } catch (SQLException expected) {
                assertEquals("Another query is running.", expected.getMessage());
            }
            second.close();
            try {
                // A misspelled keyword makes the server reject the command, and the driver raises
                // an SQLException carrying error code 9031.
                statement.executeQuery("SELEKT nothing");
                fail("ran a query with a syntax error");
            } catch (SQLException expected) {
                assertEquals(9031, expected.getErrorCode());
            }
        }
    }

    @Test
    public void readEveryColumnTypeAndPageThroughBlocks() throws SQLException {
        try (Connection connection = jdbc()) {
            ResultSet results = connection.createStatement().executeQuery("SELECT CAST(7 AS INT) AS I, CAST(1234567890123 AS BIGINT) AS L, "
                + "CAST(2.5 AS DOUBLE PRECISION) AS D, TRUE AS B, ' spaced ' AS S, DATE '2024-03-05' AS DT, "
                + "TIMESTAMP '2024-03-05 13:45:10' AS TS, TIME '13:45:10' AS T, CAST(NULL AS INT) AS N");
            assertEquals(Types.INTEGER, results.getMetaData().getColumnType(1));
            assertEquals("TS", results.getMetaData().getColumnName(7));
            assertTrue(results.next());
            assertEquals(7, results.getInt("I"));
            assertEquals(1234567890123L, results.getLong(2));
            // Column labels match without regard to case: "d" finds D here, "ts" finds TS, and
            // findColumn("n") returns 9.
            assertEquals(2.5, results.getDouble("d"), 0);
            assertTrue(results.getBoolean(4));
            assertEquals(" spaced ", results.getObject(5));
            // The date comes back as a whole number of days in milliseconds (19787 × 86,400,000),
            // that is midnight UTC. The timestamp equals that value plus 49,510,000 ms for
            // 13:45:10 (13×3,600,000 + 45×60,000 + 10×1,000), and the TIME column alone yields the
            // same 49,510,000.
            assertEquals(1709596800000L, results.getDate(6).getTime());
            assertEquals(1709646310000L, results.getTimestamp("ts").getTime());
            assertEquals(49510000L, results.getTime(8).getTime());
            // A SQL NULL read as int yields 0, as JDBC requires, so wasNull is the only way to
            // tell it from a real zero.
            assertEquals(0, results.getInt(9));
            assertTrue(results.wasNull());
            assertEquals(9, results.findColumn("n"));
            // Calling next after the last row keeps returning false rather than failing.
            assertFalse(results.next());
            assertFalse(results.next());
            results.close();

            // Each row's value must equal its position 1..250. isLast must turn true on row 250
            // alone, including wherever the driver moves from one fetched block to the next.
            ResultSet many = connection.createStatement().executeQuery("SELECT X FROM SYSTEM_RANGE(1, 250)");
            int count = 0;
            while (many.next()) {
                assertEquals(++count, many.getInt(1));
                assertEquals(count == 250, many.isLast());
            }
            assertEquals(250, count);
        }
    }

    @Test
    public void readLargeValues() throws Exception {
        Session session = admin();
        // Builds a document with an 8-byte electronic document, a pdf extension and MIME type,
        // plus one text page; these are the two large values the query below returns.
        Document doc = Document.create("\\Large", EntryJobsTest.NONE, session);
        doc.writeEDoc(new ByteArrayInputStream("%PDF-1.4".getBytes(StandardCharsets.UTF_8)), 8, "application/pdf");
        doc.setExtension("pdf");
        doc.save();
        Page.create(doc, 1).writeText(new StringReader("long text"));
        // The connection wraps the same session that created the document.
        try (Connection connection = new LFQLConnection(session, false)) {
            ResultSet results = connection.createStatement().executeQuery("SELECT EDOC, TEXT FROM ENTRIES WHERE ID = " + doc.getId());
            assertTrue(results.next());
            // The driver returns its own blob class, which also carries the document's extension
            // and MIME type. The bytes read through the blob and through getBinaryStream by label
            // are the same.
            LFQLBlob blob = (LFQLBlob) results.getBlob(1);
            assertEquals("pdf", blob.getExtension());
            assertEquals("application/pdf", blob.getMimeType());
            assertArrayEquals("%PDF-1.4".getBytes(StandardCharsets.UTF_8), blob.getBinaryStream().readAllBytes());
            assertArrayEquals("%PDF-1.4".getBytes(StandardCharsets.UTF_8), results.getBinaryStream("EDOC").readAllBytes());
            assertEquals("long text", read(results.getClob(2).getCharacterStream()));
            assertEquals("long text", read(results.getCharacterStream("TEXT")));
            results.close();
        }
    }

    @Test
    public void preparedQueriesRunAgainWithNewValues() throws SQLException {
        try (Connection connection = jdbc()) {
            // The placeholder binds X. With X = 2 the single row is 4, and rebinding to 3 reruns
            // the same statement to give 6.
            PreparedStatement statement = connection.prepareStatement("SELECT X * 2 FROM SYSTEM_RANGE(1, 5) WHERE X = ?");
            assertEquals(1, statement.getParameterMetaData().getParameterCount());
            statement.setInt(1, 2);
            assertEquals(List.of("4"), strings(statement.executeQuery()));
            // setLong is accepted for the same numeric parameter that setInt filled.
            statement.setLong(1, 3L);
            assertEquals(List.of("6"), strings(statement.executeQuery()));
            try {
                // Type checking happens at bind time: setString itself rejects a string for a
                // numeric parameter, before anything runs.
                statement.setString(1, "three");
                fail("bound a string to a number");
            } catch (SQLException expected) {
                assertEquals("The value type is not acceptable for parameter.", expected.getMessage());
            }
            // After clearParameters the statement has no value for the placeholder, and execute
            // fails.
            statement.clearParameters();
            try {
                statement.execute();
                fail("ran without its parameter");
            } catch (SQLException expected) {
                assertEquals("Parameter value is not provided correctly.", expected.getMessage());
            }
            statement.close();
        }
    }

    @Test
    public void asynchronousQueriesAsLongOperations() throws SQLException {
        try (Connection connection = jdbc()) {
            // Both statement kinds are cast to the driver's own classes to reach the asynchronous
            // switch and the long operation that execute starts.
            LFQLParameterizedStatement prepared = (LFQLParameterizedStatement) connection.prepareStatement("SELECT CAST(? AS VARCHAR)");
            prepared.setAsynchronous(true);
            prepared.setString(1, "later");
            prepared.execute();
            LongOperation op = prepared.getLongOperation();
            // refresh updates the operation's state from the server; only after it reports
            // completion is the result set read.
            op.refresh();
            assertTrue(op.isCompleted());
            assertEquals(List.of("later"), strings(prepared.getResultSet()));
            // cancel on this statement leaves it closed, as isOpen shows.
            prepared.cancel();
            assertFalse(prepared.isOpen());

            LFQLStatement statement = (LFQLStatement) connection.createStatement();
            statement.setAsynchronous(true);
            statement.execute("SELECT 1");
            // A plain statement run asynchronously is recorded as a long operation of type
            // LFQUERY.
            assertEquals(LongOperationType.LFQUERY, statement.getLongOperation().getType());
            statement.close();
            assertFalse(statement.isOpen());
        }
    }

    @Test
    public void dynamicFieldValues() throws SQLException {
        Session session = admin();
        // Expects an Address template flagged as having a dynamic field, whose single dynamic
        // field is City with the list Lyon, Paris, Rome.
        Template address = Template.getByName("Address", session);
        assertTrue(address.getHasDynamicField());
        // A clone keeps the dynamic-field flag.
        assertTrue(((Template) address.clone()).getHasDynamicField());
        DynamicFieldCollection dynamic = Template.getDynamicFields(address.getId(), session);
        assertEquals(1, dynamic.size());
        DynamicField city = dynamic.get(0);
        assertEquals(Field.getByName("City", session).getId(), city.getFieldId());
        assertEquals(List.of("Lyon", "Paris", "Rome"), strings(city.getValues()));
        // Passing the value of another field narrows the list: with Country set to France, City
        // offers only Lyon and Paris.
        FieldValueCollection values = new FieldValueCollection();
        values.add(Field.getByName("Country", session), "France");
        assertEquals(List.of("Lyon", "Paris"), strings(city.getValues(values)));
    }
}
