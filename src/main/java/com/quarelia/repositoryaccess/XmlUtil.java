/*
 * Converts strings for XML and WebDAV use through three independent transformations made of static
 * methods with no shared state, so calls can come in any order. escapeXML writes control
 * characters (except the tab) and the backslash as a backslash followed by two hex digits, and
 * unescapeXML reads that form back. toWebDavName writes each character that isValidNameChar
 * rejects for its position, or that lies above 0xFF, as an _xHHHH_ sequence, using intToHexString
 * for the digits. fromWebDavName decodes such sequences, using isHexDigit to recognise them.
 * encodeString replaces the markup characters &, <, > and the double quote with entity references,
 * and the six fields are string constants for namespace names and prefixes.
 */
package com.quarelia.repositoryaccess;

/* package */ final class XmlUtil {
    
    public static final String DavPrefix = "D";
    public static final String LfPrefix = "LF";
    public static final String LfFieldPrefix = "F";
    
    public static final String LfNamespace = "http://quarelia.com/namespaces/cr/";
    public static final String DavNamespace = "DAV:";
    /**
     * Built from LfNamespace with "fields/" appended, so the field namespace always nests under
     * it. Both parts are constant expressions, so the result is a compile-time constant that Java
     * copies into any class reading it; a changed value reaches those classes only once they are
     * recompiled.
     */
    public static final String LfFieldNamespace = LfNamespace + "fields/";
    
    /**
     * Encodes every character below 0x20 except the tab, and also the backslash itself, as a
     * backslash followed by exactly two lowercase hex digits; every other character, including &,
     * < and >, is copied unchanged. Escaping the backslash keeps the output unambiguous for
     * unescapeXML, which treats any backslash with two hex digits after it as an escape. The
     * argument must not be null, because its length is read at once.
     */
    public static String escapeXML(String xmlValue){
        final int len = xmlValue.length(); 
        // Sized to the input length; each escaped character takes three output characters, so the
        // builder grows whenever escapes occur.
        StringBuilder strBuilder = new StringBuilder(len);
        for(int i =0; i < len; i++){
            char ch = xmlValue.charAt(i);
            if((ch < 0x20 && ch != 0x9) || ch == '\\') {
                // The backslash (0x5C) and the values 0x10 to 0x1F already give two hex digits, so
                // they are written directly: the backslash becomes "\5c" and 0x1B becomes "\1b".
                if(ch >= 0x10) {
                    strBuilder.append("\\").append(Integer.toHexString(ch));
                    continue;
                }

                else {
                    // Values below 0x10 give a single hex digit, so a zero is inserted to keep the
                    // width at two: a newline (0x0A) becomes "\0a". Without this padding,
                    // unescapeXML would take the character after the escape as the second digit.
                    strBuilder.append("\\0").append(Integer.toHexString(ch));
                    continue;
                }
            }

            else {
                 strBuilder.append(ch);
            }
        }

        return strBuilder.toString();
    }
    
    /**
     * Reverses escapeXML: each backslash with two hex digits after it becomes the one character
     * whose code those digits give, so decoded characters lie in 0x00 to 0xFF, and every other
     * character is copied. Hex letters are read in either case. Example: "a\5cb" becomes "a\b".
     * The argument must not be null.
     */
    public static String unescapeXML(String rowValue) {
        final int len = rowValue.length();
        // The output is never longer than the input, because each escape shrinks three characters
        // to one.
        StringBuilder strBuilder = new StringBuilder(len);
        int c;
        char ch;
        for (int i = 0; i < len; i++) {
            // A backslash is decoded only when two hex digits follow it. A backslash in either of
            // the last two positions is copied as it stands.
            if (rowValue.charAt(i) == '\\'
                    && i + 2 < len
                    && Character.digit(rowValue.charAt(i + 1), 16) >= 0
                    && Character.digit(rowValue.charAt(i + 2), 16) >= 0) {
                // The pre-increment moves i onto the first digit; after the second pre-increment
                // below, the loop's own increment steps past the second digit, so all three
                // characters are consumed together.
                ch = rowValue.charAt(++i);
                if (ch >= '0' && ch <= '9') {
                    // The first digit is the high nibble: "5" gives 5 << 4 = 80.
                    c = (ch - '0') << 4;
                } else if (ch >= 'A' && ch <= 'F') {
                    c = (ch - 'A' + 10) << 4;
                } else {
                    c = (ch - 'a' + 10) << 4;
                }
                // The second digit fills the low nibble through OR: "c" gives 12, and 80 | 12 =
                // 92, the backslash.
                ch = rowValue.charAt(++i);
                if (ch >= '0' && ch <= '9') {
                    c |= (ch - '0');
                } else if (ch >= 'A' && ch <= 'F') {
                    c |= ch - 'A' + 10;
                } else {
                    c |= (ch - 'a' + 10);
                }
                // c never exceeds 0xFF, so the cast to char keeps its value.
                strBuilder.append((char) c);
            } else {
                strBuilder.append(rowValue.charAt(i));
            }
        }
        return strBuilder.toString();
    }
    
    /**
     * Decodes the "_xHHHH_" sequences produced by {@link #toWebDavName(String)} back into
     * the characters they stand for.
     * 
     * @param rawValue to process
     */
    public static String fromWebDavName(final String rawValue) {
        // Null and empty input are returned as given instead of being converted.
        if (rawValue == null || rawValue.length() == 0)
            return rawValue;

        // Decoding only shortens the text, seven characters to one per sequence, so the input
        // length is enough capacity.
        final StringBuilder builder = new StringBuilder(rawValue.length());
        for (int i = 0; i < rawValue.length(); ++i) {
            // A full sequence needs seven characters, from the underscore at i to the closing
            // underscore at i + 6, so i + 6 must still be a valid index. The 'x' must be lower
            // case and the four digits ASCII hex; any incomplete or malformed sequence is copied
            // character by character.
            if (rawValue.charAt(i) == '_'
                    && i + 6 < rawValue.length()
                    && rawValue.charAt(i + 1) == 'x'
                    && rawValue.charAt(i + 6) == '_'
                    && isHexDigit(rawValue.charAt(i + 2))
                    && isHexDigit(rawValue.charAt(i + 3))
                    && isHexDigit(rawValue.charAt(i + 4))
                    && isHexDigit(rawValue.charAt(i + 5))) {
                String chStr = "" + rawValue.charAt(i + 2) + rawValue.charAt(i + 3)
                        + rawValue.charAt(i + 4) + rawValue.charAt(i + 5);
                // Four hex digits parse to at most 0xFFFF, so the cast to char keeps the value:
                // "_x0020_" becomes a space.
                builder.append((char) Integer.parseInt(chStr, 16));
                // Adding 6 here and 1 in the loop header moves i to the first character after the
                // closing underscore.
                i += 6;
            } else {
                builder.append(rawValue.charAt(i));
            }
        }

        return builder.toString();
    }
    
    /**
     * Makes a string usable as an XML name: each character that fails isValidNameChar for its
     * position, and each character above 0xFF even when valid, is written as "_x", four lowercase
     * hex digits and "_". Example: "1 a:b" becomes "_x0031__x0020_a_x003a_b", because a digit may
     * not start a name and the space and colon are never name characters. The two halves of a
     * surrogate pair are encoded one by one. Null and empty input come back unchanged.
     */
    public static String toWebDavName(final String xmlValue) {
        if (xmlValue == null || xmlValue.length() == 0)
            return xmlValue;

        int i = 0, end = xmlValue.length();
        final StringBuilder builder = new StringBuilder(xmlValue.length());
        // XmlName Start char
        if (isValidNameChar(xmlValue.charAt(i), true) && (xmlValue.charAt(i) <= 0xFF)) {
            builder.append(xmlValue.charAt(i));
        } else {
            // intToHexString pads to four digits, so every encoded character takes exactly seven
            // output characters, the form fromWebDavName looks for.
            builder.append("_x").append(intToHexString(xmlValue.charAt(i), 4));
            builder.append("_");
        }

        i++;
        for (; i < end; i++) {
            // Anything above 0xFF is encoded whatever its class, so only the part of the
            // isValidNameChar tables up to 0xFF affects what this method leaves unencoded.
            if (!isValidNameChar(xmlValue.charAt(i), false) || xmlValue.charAt(i) > 0xFF) {
                builder.append("_x").append(intToHexString(xmlValue.charAt(i), 4));
                builder.append("_");
            } else {
                builder.append(xmlValue.charAt(i));
            }
        }

        return builder.toString();
    }
    
    /**
     * Accepts only the ASCII digits and the letters A to F in either case, so fromWebDavName
     * decodes a sequence only when all four digits are of this kind.
     */
    public static boolean isHexDigit(final char ch) {
        if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f')) {
            return true;
        }
        return false;
    }
    
    /**
     * Replaces &, <, > and the double quote with entity references. Each input character is
     * replaced once and the result is not scanned again. Example: an input of "&lt;" comes out as
     * "&amp;lt;". Null yields an empty string, unlike the WebDAV name methods, which return null.
     */
    public static  String encodeString(final String text) {
        if (text == null) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            switch (c) {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                // Every other character, including the apostrophe and control characters, is
                // copied unchanged, so the output fits text and double-quoted attributes but not
                // single-quoted attributes.
                default:
                    builder.append(c);
            }
        }
        return builder.toString();
    }
    
    /**
     * With outLength 4, the only length passed in this class, the result is four lowercase hex
     * digits: longer results keep their last four digits and shorter ones are left-padded with
     * zeros, so 0x3A gives "3a" and then "003a". A negative value gives eight digits from
     * Integer.toHexString, of which the last four remain, so -1 gives "ffff".
     */
    public static String intToHexString(int value, final int outLength) {
        String hexString = Integer.toHexString(value);

        if (hexString.length() > outLength) {
            hexString = hexString.substring(hexString.length() - 4);
        }
        while (hexString.length() < 4) {
            hexString = "0" + hexString;
        }
        return hexString;
    }
    
    /**
     * Classifies a character by fixed tables. With isStart true it accepts the underscore, the
     * letter and ideograph ranges and the two discrete ideograph groups; with isStart false it
     * also accepts '.', '-', the digit ranges, combining marks and extenders.
     */
    static boolean isValidNameChar(char value, final boolean isStart) {
        // The underscore is accepted in both positions, so toWebDavName never encodes it and
        // underscores in the input pass through as they are.
        if (value == '_')
            return true;
        // base chars and ideographs
        if ((value >= 'A' && 'Z' >= value) ||
                (value >= 'a' && 'z' >= value) ||
                (value >= 0xC0 && 0xD6 >= value) ||
                (value >= 0xD8 && 0xF6 >= value) ||
                (value >= 0xF8 && 0xFF >= value) ||
                (value >= 0x0100 && 0x0131 >= value) ||
                (value >= 0x0134 && 0x013E >= value) ||
                (value >= 0x0141 && 0x0148 >= value) ||
                (value >= 0x014A && 0x017E >= value) ||
                (value >= 0x0180 && 0x01C3 >= value) ||
                (value >= 0x01CD && 0x01F0 >= value) ||
                (value >= 0x01F4 && 0x01F5 >= value) ||
                (value >= 0x01FA && 0x0217 >= value) ||
                (value >= 0x0250 && 0x02A8 >= value) ||
                (value >= 0x02BB && 0x02C1 >= value) ||
                value == 0x0386 ||
                (value >= 0x0388 && 0x038A >= value) ||
                value == 0x038C ||
                (value >= 0x038E && 0x03A1 >= value) ||
                (value >= 0x03A3 && 0x03CE >= value) ||
                (value >= 0x03D0 && 0x03D6 >= value) ||
                value == 0x03DA ||
                value == 0x03DC ||
                value == 0x03DE ||
                value == 0x03E0 ||
                (value >= 0x03E2 && 0x03F3 >= value) ||
                (value >= 0x0401 && 0x040C >= value) ||
                (value >= 0x040E && 0x044F >= value) ||
                (value >= 0x0451 && 0x045C >= value) ||
                (value >= 0x045E && 0x0481 >= value) ||
                (value >= 0x0490 && 0x04C4 >= value) ||
                (value >= 0x04C7 && 0x04C8 >= value) ||
                (value >= 0x04CB && 0x04CC >= value) ||
                (value >= 0x04D0 && 0x04EB >= value) ||
                (value >= 0x04EE && 0x04F5 >= value) ||
                (value >= 0x04F8 && 0x04F9 >= value) ||
                (value >= 0x0531 && 0x0556 >= value) ||
                value == 0x0559 ||
                (value >= 0x0561 && 0x0586 >= value) ||
                (value >= 0x05D0 && 0x05EA >= value) ||
                (value >= 0x05F0 && 0x05F2 >= value) ||
                (value >= 0x0621 && 0x063A >= value) ||
                (value >= 0x0641 && 0x064A >= value) ||
                (value >= 0x0671 && 0x06B7 >= value) ||
                (value >= 0x06BA && 0x06BE >= value) ||
                (value >= 0x06C0 && 0x06CE >= value) ||
                (value >= 0x06E5 && 0x06E6 >= value) ||
                (value >= 0x0905 && 0x0939 >= value) ||
                value == 0x093D ||
                (value >= 0x0958 && 0x0961 >= value) ||
                (value >= 0x0985 && 0x098C >= value) ||
                (value >= 0x098F && 0x0990 >= value) ||
                (value >= 0x0993 && 0x09A8 >= value) ||
                (value >= 0x09AA && 0x09B0 >= value) ||
                value == 0x09B2 ||
                (value >= 0x09B6 && 0x09B9 >= value) ||
                (value >= 0x09DC && 0x09DD >= value) ||
                (value >= 0x09DF && 0x09E1 >= value) ||
                (value >= 0x09F0 && 0x09F1 >= value) ||
                (value >= 0x0A05 && 0x0A0A >= value) ||
                (value >= 0x0A0F && 0x0A10 >= value) ||
                (value >= 0x0A13 && 0x0A28 >= value) ||
                (value >= 0x0A2A && 0x0A30 >= value) ||
                (value >= 0x0A32 && 0x0A33 >= value) ||
                (value >= 0x0A35 && 0x0A36 >= value) ||
                (value >= 0x0A38 && 0x0A39 >= value) ||
                (value >= 0x0A59 && 0x0A5C >= value) ||
                value == 0x0A5E ||
                (value >= 0x0A72 && 0x0A74 >= value) ||
                (value >= 0x0A85 && 0x0A8B >= value) ||
                value == 0x0A8D ||
                (value >= 0x0A8F && 0x0A91 >= value) ||
                (value >= 0x0A93 && 0x0AA8 >= value) ||
                (value >= 0x0AAA && 0x0AB0 >= value) ||
                (value >= 0x0AB2 && 0x0AB3 >= value) ||
                (value >= 0x0AB5 && 0x0AB9 >= value) ||
                value == 0x0ABD ||
                value == 0x0AE0 ||
                (value >= 0x0B05 && 0x0B0C >= value) ||
                (value >= 0x0B0F && 0x0B10 >= value) ||
                (value >= 0x0B13 && 0x0B28 >= value) ||
                (value >= 0x0B2A && 0x0B30 >= value) ||
                (value >= 0x0B32 && 0x0B33 >= value) ||
                (value >= 0x0B36 && 0x0B39 >= value) ||
                value == 0x0B3D ||
                (value >= 0x0B5C && 0x0B5D >= value) ||
                (value >= 0x0B5F && 0x0B61 >= value) ||
                (value >= 0x0B85 && 0x0B8A >= value) ||
                (value >= 0x0B8E && 0x0B90 >= value) ||
                (value >= 0x0B92 && 0x0B95 >= value) ||
                (value >= 0x0B99 && 0x0B9A >= value) ||
                value == 0x0B9C ||
                (value >= 0x0B9E && 0x0B9F >= value) ||
                (value >= 0x0BA3 && 0x0BA4 >= value) ||
                (value >= 0x0BA8 && 0x0BAA >= value) ||
                (value >= 0x0BAE && 0x0BB5 >= value) ||
                (value >= 0x0BB7 && 0x0BB9 >= value) ||
                (value >= 0x0C05 && 0x0C0C >= value) ||
                (value >= 0x0C0E && 0x0C10 >= value) ||
                (value >= 0x0C12 && 0x0C28 >= value) ||
                (value >= 0x0C2A && 0x0C33 >= value) ||
                (value >= 0x0C35 && 0x0C39 >= value) ||
                (value >= 0x0C60 && 0x0C61 >= value) ||
                (value >= 0x0C85 && 0x0C8C >= value) ||
                (value >= 0x0C8E && 0x0C90 >= value) ||
                (value >= 0x0C92 && 0x0CA8 >= value) ||
                (value >= 0x0CAA && 0x0CB3 >= value) ||
                (value >= 0x0CB5 && 0x0CB9 >= value) ||
                value == 0x0CDE ||
                (value >= 0x0CE0 && 0x0CE1 >= value) ||
                (value >= 0x0D05 && 0x0D0C >= value) ||
                (value >= 0x0D0E && 0x0D10 >= value) ||
                (value >= 0x0D12 && 0x0D28 >= value) ||
                (value >= 0x0D2A && 0x0D39 >= value) ||
                (value >= 0x0D60 && 0x0D61 >= value) ||
                (value >= 0x0E01 && 0x0E2E >= value) ||
                value == 0x0E30 ||
                (value >= 0x0E32 && 0x0E33 >= value) ||
                (value >= 0x0E40 && 0x0E45 >= value) ||
                (value >= 0x0E81 && 0x0E82 >= value) ||
                value == 0x0E84 ||
                (value >= 0x0E87 && 0x0E88 >= value) ||
                value == 0x0E8A ||
                value == 0x0E8D ||
                (value >= 0x0E94 && 0x0E97 >= value) ||
                (value >= 0x0E99 && 0x0E9F >= value) ||
                (value >= 0x0EA1 && 0x0EA3 >= value) ||
                value == 0x0EA5 ||
                value == 0x0EA7 ||
                (value >= 0x0EAA && 0x0EAB >= value) ||
                (value >= 0x0EAD && 0x0EAE >= value) ||
                value == 0x0EB0 ||
                (value >= 0x0EB2 && 0x0EB3 >= value) ||
                value == 0x0EBD ||
                (value >= 0x0EC0 && 0x0EC4 >= value) ||
                (value >= 0x0F40 && 0x0F47 >= value) ||
                (value >= 0x0F49 && 0x0F69 >= value) ||
                (value >= 0x10A0 && 0x10C5 >= value) ||
                (value >= 0x10D0 && 0x10F6 >= value) ||
                value == 0x1100 ||
                (value >= 0x1102 && 0x1103 >= value) ||
                (value >= 0x1105 && 0x1107 >= value) ||
                value == 0x1109 ||
                (value >= 0x110B && 0x110C >= value) ||
                (value >= 0x110E && 0x1112 >= value) ||
                value == 0x113C ||
                value == 0x113E ||
                value == 0x1140 ||
                value == 0x114C ||
                value == 0x114E ||
                value == 0x1150 ||
                (value >= 0x1154 && 0x1155 >= value) ||
                value == 0x1159 ||
                (value >= 0x115F && 0x1161 >= value) ||
                value == 0x1163 ||
                value == 0x1165 ||
                value == 0x1167 ||
                value == 0x1169 ||
                (value >= 0x116D && 0x116E >= value) ||
                (value >= 0x1172 && 0x1173 >= value) ||
                value == 0x1175 ||
                value == 0x119E ||
                value == 0x11A8 ||
                value == 0x11AB ||
                (value >= 0x11AE && 0x11AF >= value) ||
                (value >= 0x11B7 && 0x11B8 >= value) ||
                value == 0x11BA ||
                (value >= 0x11BC && 0x11C2 >= value) ||
                value == 0x11EB ||
                value == 0x11F0 ||
                value == 0x11F9 ||
                (value >= 0x1E00 && 0x1E9B >= value) ||
                (value >= 0x1EA0 && 0x1EF9 >= value) ||
                (value >= 0x1F00 && 0x1F15 >= value) ||
                (value >= 0x1F18 && 0x1F1D >= value) ||
                (value >= 0x1F20 && 0x1F45 >= value) ||
                (value >= 0x1F48 && 0x1F4D >= value) ||
                (value >= 0x1F50 && 0x1F57 >= value) ||
                value == 0x1F59 ||
                value == 0x1F5B ||
                value == 0x1F5D ||
                (value >= 0x1F5F && 0x1F7D >= value) ||
                (value >= 0x1F80 && 0x1FB4 >= value) ||
                (value >= 0x1FB6 && 0x1FBC >= value) ||
                value == 0x1FBE ||
                (value >= 0x1FC2 && 0x1FC4 >= value) ||
                (value >= 0x1FC6 && 0x1FCC >= value) ||
                (value >= 0x1FD0 && 0x1FD3 >= value) ||
                (value >= 0x1FD6 && 0x1FDB >= value) ||
                (value >= 0x1FE0 && 0x1FEC >= value) ||
                (value >= 0x1FF2 && 0x1FF4 >= value) ||
                (value >= 0x1FF6 && 0x1FFC >= value) ||
                value == 0x2126 ||
                (value >= 0x212A && 0x212B >= value) ||
                value == 0x212E ||
                (value >= 0x2180 && 0x2182 >= value) ||
                (value >= 0x3041 && 0x3094 >= value) ||
                (value >= 0x30A1 && 0x30FA >= value) ||
                (value >= 0x3105 && 0x312C >= value) ||
                (value >= 0xAC00 && 0xD7A3 >= value) ||
                (value >= 0x4E00 && 0x9FA5 >= value)
                ){
            return true;
        }
        // discrete
        if(value == 0x3007 ||
           (value >= 0x3021 && 0x3029 >= value) ){
            return true;
        }

        // Everything tested from here on may follow the first character but may not start a name:
        // '5', '-' and 0xB7 are rejected with isStart true and accepted with isStart false.
        if (isStart) {
            return false;
        }

        if (value == '.' ||
            value == '-' ||
            value == '_' ){
            return true;
        }

        // digits
        if ((value >= '0' && '9'>= value) ||
            (value >= 0x0660 && 0x0669 >= value) ||
            (value >= 0x06F0 && 0x06F9 >= value) ||
            (value >= 0x0966 && 0x096F >= value) ||
            (value >= 0x09E6 && 0x09EF >= value) ||
            (value >= 0x0A66 && 0x0A6F >= value) ||
            (value >= 0x0AE6 && 0x0AEF >= value) ||
            (value >= 0x0B66 && 0x0B6F >= value) ||
            (value >= 0x0BE7 && 0x0BEF >= value) ||
            (value >= 0x0C66 && 0x0C6F >= value) ||
            (value >= 0x0CE6 && 0x0CEF >= value) ||
            (value >= 0x0D66 && 0x0D6F >= value) ||
            (value >= 0x0E50 && 0x0E59 >= value) ||
            (value >= 0x0ED0 && 0x0ED9 >= value) ||
            (value >= 0x0F20 && 0x0F29 >= value) ){
            return true;
        }
        // combining chars
        if ((value >= 0x0300 && 0x0345 >= value) ||
                (value >= 0x0360 && 0x0361 >= value) ||
                (value >= 0x0483 && 0x0486 >= value) ||
                (value >= 0x0591 && 0x05A1 >= value) ||
                (value >= 0x05A3 && 0x05B9 >= value) ||
                (value >= 0x05BB && 0x05BD >= value) ||
                value == 0x05BF ||
                (value >= 0x05C1 && 0x05C2 >= value) ||
                value == 0x05C4 ||
                (value >= 0x064B && 0x0652 >= value) ||
                value == 0x0670 ||
                (value >= 0x06D6 && 0x06E4 >= value) ||
                (value >= 0x06E7 && 0x06E8 >= value) ||
                (value >= 0x06EA && 0x06ED >= value) ||
                (value >= 0x0901 && 0x0903 >= value) ||
                value == 0x093C ||
                (value >= 0x093E && 0x094C >= value) ||
                value == 0x094D ||
                (value >= 0x0951 && 0x0954 >= value) ||
                (value >= 0x0962 && 0x0963 >= value) ||
                (value >= 0x0981 && 0x0983 >= value) ||
                value == 0x09BC ||
                value == 0x09BE ||
                value == 0x09BF ||
                (value >= 0x09C0 && 0x09C4 >= value) ||
                (value >= 0x09C7 && 0x09C8 >= value) ||
                (value >= 0x09CB && 0x09CD >= value) ||
                value == 0x09D7 ||
                (value >= 0x09E2 && 0x09E3 >= value) ||
                value == 0x0A02 ||
                value == 0x0A3C ||
                value == 0x0A3E ||
                value == 0x0A3F ||
                (value >= 0x0A40 && 0x0A42 >= value) ||
                (value >= 0x0A47 && 0x0A48 >= value) ||
                (value >= 0x0A4B && 0x0A4D >= value) ||
                (value >= 0x0A70 && 0x0A71 >= value) ||
                (value >= 0x0A81 && 0x0A83 >= value) ||
                value == 0x0ABC ||
                (value >= 0x0ABE && 0x0AC5 >= value) ||
                (value >= 0x0AC7 && 0x0AC9 >= value) ||
                (value >= 0x0ACB && 0x0ACD >= value) ||
                (value >= 0x0B01 && 0x0B03 >= value) ||
                value == 0x0B3C ||
                (value >= 0x0B3E && 0x0B43 >= value) ||
                (value >= 0x0B47 && 0x0B48 >= value) ||
                (value >= 0x0B4B && 0x0B4D >= value) ||
                (value >= 0x0B56 && 0x0B57 >= value) ||
                (value >= 0x0B82 && 0x0B83 >= value) ||
                (value >= 0x0BBE && 0x0BC2 >= value) ||
                (value >= 0x0BC6 && 0x0BC8 >= value) ||
                (value >= 0x0BCA && 0x0BCD >= value) ||
                value == 0x0BD7 ||
                (value >= 0x0C01 && 0x0C03 >= value) ||
                (value >= 0x0C3E && 0x0C44 >= value) ||
                (value >= 0x0C46 && 0x0C48 >= value) ||
                (value >= 0x0C4A && 0x0C4D >= value) ||
                (value >= 0x0C55 && 0x0C56 >= value) ||
                (value >= 0x0C82 && 0x0C83 >= value) ||
                (value >= 0x0CBE && 0x0CC4 >= value) ||
                (value >= 0x0CC6 && 0x0CC8 >= value) ||
                (value >= 0x0CCA && 0x0CCD >= value) ||
                (value >= 0x0CD5 && 0x0CD6 >= value) ||
                (value >= 0x0D02 && 0x0D03 >= value) ||
                (value >= 0x0D3E && 0x0D43 >= value) ||
                (value >= 0x0D46 && 0x0D48 >= value) ||
                (value >= 0x0D4A && 0x0D4D >= value) ||
                value == 0x0D57 ||
                value == 0x0E31 ||
                (value >= 0x0E34 && 0x0E3A >= value) ||
                (value >= 0x0E47 && 0x0E4E >= value) ||
                value == 0x0EB1 ||
                (value >= 0x0EB4 && 0x0EB9 >= value) ||
                (value >= 0x0EBB && 0x0EBC >= value) ||
                (value >= 0x0EC8 && 0x0ECD >= value) ||
                (value >= 0x0F18 && 0x0F19 >= value) ||
                value == 0x0F35 ||
                value == 0x0F37 ||
                value == 0x0F39 ||
                value == 0x0F3E ||
                value == 0x0F3F ||
                (value >= 0x0F71 && 0x0F84 >= value) ||
                (value >= 0x0F86 && 0x0F8B >= value) ||
                (value >= 0x0F90 && 0x0F95 >= value) ||
                value == 0x0F97 ||
                (value >= 0x0F99 && 0x0FAD >= value) ||
                (value >= 0x0FB1 && 0x0FB7 >= value) ||
                value == 0x0FB9 ||
                (value >= 0x20D0 && 0x20DC >= value) ||
                value == 0x20E1 ||
                (value >= 0x302A && 0x302F >= value) ||
                value == 0x3099 ||
                value == 0x309A ){
            return true;
        }
        // extenders
        if (value == 0x00B7 ||
                value == 0x02D0 ||
                value == 0x02D1 ||
                value == 0x0387 ||
                value == 0x0640 ||
                value == 0x0E46 ||
                value == 0x0EC6 ||
                value == 0x3005 ||
                (0x3031 <= value && value <= 0x3035) ||
                (0x309D <= value && value <= 0x309E) ||
                (0x30FC <= value && value <= 0x30FE)){
            return true;
        }
        // A character in none of the groups, such as the space, the colon or most punctuation, is
        // not a name character in any position.
        return false;
    }
}
