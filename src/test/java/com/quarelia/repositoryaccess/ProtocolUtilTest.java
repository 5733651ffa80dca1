/*
 * Checks how ProtocolUtil turns a response status and a numeric error code into a typed repository
 * exception. It also checks its helpers for unsigned wire integers, ISO 8601 date-times and HTTP
 * status lines.
 */
package com.quarelia.repositoryaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

import com.quarelia.protocol.ErrorCode;

public class ProtocolUtilTest {

    /**
     * A US-locale ResourceBundle makes the decoded messages English, so the message assertions can
     * compare fixed text.
     */
    private static QuareliaRepositoryException decode(int status, int code) {
        return ProtocolUtil.decodeError(new ResourceBundle(Locale.US), status, new ErrorCode(code));
    }

    @Test
    public void statusChoosesTheExceptionBeforeTheCode() {
        // Status 401 wins over code 9002, which with status 409 below decodes as
        // DuplicateObjectException. Likewise 404 wins over 9013, which with status 400 gives
        // AccessDeniedException.
        assertSame(AccessDeniedException.class, decode(401, 9002).getClass());
        assertSame(LockedObjectException.class, decode(423, 0).getClass());
        assertSame(ObjectNotFoundException.class, decode(404, 9013).getClass());
    }

    @Test
    public void codeChoosesTheExceptionForOtherStatuses() {
        assertSame(DuplicateObjectException.class, decode(409, 9002).getClass());
        assertSame(ObjectNotFoundException.class, decode(500, 9021).getClass());
        assertSame(LockedObjectException.class, decode(400, 9014).getClass());
        assertSame(AccessDeniedException.class, decode(400, 9013).getClass());
        // 9137 has no dedicated subclass, so the base exception comes back still carrying the code
        // and its message.
        QuareliaRepositoryException other = decode(500, 9137);
        assertSame(QuareliaRepositoryException.class, other.getClass());
        assertEquals(9137, other.getErrorCode());
        assertEquals("The entry is not in a version group.", other.getMessage());
    }

    @Test
    public void invalidArgumentIsReportedAsOutOfRange() {
        // The negative code is rewritten to 9020 and takes that code's message.
        QuareliaRepositoryException ex = decode(400, -2147024809);
        assertEquals(9020, ex.getErrorCode());
        assertEquals("Value is out of range.", ex.getMessage());
    }

    @Test
    public void wireNumbersAndDates() {
        // 4294967294 is 2^32 - 2, which read as a 32-bit signed int is -2.
        assertEquals(-2, ProtocolUtil.parseUnsignedInteger("4294967294"));
        Calendar time = ProtocolUtil.parse("2024-03-10T12:30:05", ProtocolUtil.ISO8601_DATETIME_FORMAT);
        assertEquals("2024-03-10T12:30:05", ProtocolUtil.format(time, ProtocolUtil.ISO8601_DATETIME_FORMAT));
    }

    @Test
    public void statusLineNeedsThreeParts() {
        assertEquals(404, ProtocolUtil.decodeStatus("HTTP/1.1 404 Not Found").getCode());
        try {
            // A bare "404" lacks the version and reason parts. The AssertionError is not caught by
            // the catch clause, so the test fails if the line is accepted.
            ProtocolUtil.decodeStatus("404");
            throw new AssertionError("accepted a bad status line");
        } catch (MalformedDataException expected) {
        }
    }
}
