/*
 * Checks that XmlUtil's WebDAV name encoding and XML escaping round-trip.
 */
package com.quarelia.repositoryaccess;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlUtilTest {

    @Test
    public void webDavNamesRoundTrip() {
        String name = "1st Name/\u00e9t\u00e9 \u4e2d";
        String encoded = XmlUtil.toWebDavName(name);
        // The leading digit, spaces, slash and CJK character become _xHHHH_, while the accented
        // letters stay as they are.
        assertEquals("_x0031_st_x0020_Name_x002f_\u00e9t\u00e9_x0020__x4e2d_", encoded);
        assertEquals(name, XmlUtil.fromWebDavName(encoded));
    }

    @Test
    public void escapedValuesRoundTrip() {
        String value = "a\\b \"c\" <d> & e";
        assertEquals(value, XmlUtil.unescapeXML(XmlUtil.escapeXML(value)));
    }
}
