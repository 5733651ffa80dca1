/*
 * Checks SecurityIdentifier: its text and byte forms convert into each other, the account kind
 * follows from the identifier string, and a string that is too short is refused.
 */
package com.quarelia.repositoryaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SecurityIdentifierTest {

    @Test
    public void textAndBinaryFormsAgree() {
        // 4294967295 is 2^32 − 1, above Integer.MAX_VALUE, so the round trip also checks that a
        // part this large keeps its value.
        SecurityIdentifier sid = new SecurityIdentifier("S-1-9-12246189-1-2-3-4-4294967295");
        SecurityIdentifier back = new SecurityIdentifier(sid.toBytes());
        assertEquals("S-1-9-12246189-1-2-3-4-4294967295", back.getName());
        assertArrayEquals(sid.toBytes(), back.toBytes());
        assertEquals(sid, back);
    }

    @Test
    public void accountKindComesFromTheSid() {
        assertTrue(new SecurityIdentifier("S-1-9-12246189-1-1-1-1-1001").isQuareliaAccount());
        assertTrue(new SecurityIdentifier("S-1-9-12246187-1-1-1-1-2001").isLDAPAccount());
        assertTrue(new SecurityIdentifier("S-1-5-21-7-8-9").isWindowsAccount());
    }

    @Test(expected = IllegalArgumentException.class)
    public void tooFewPartsAreRefused() {
        new SecurityIdentifier("S-1-9");
    }
}
