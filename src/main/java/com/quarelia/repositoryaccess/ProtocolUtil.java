/*
 * Static helpers shared by repository requests: they convert dates between patterns, calendars and
 * Windows file times, send one HTTP request per run overload, turn error statuses and error codes
 * into typed repository exceptions, and escape names for URLs. Each run overload builds a request
 * from the session, adds caller headers and an optional XML body, checks the status against an
 * expected value and closes the response in finally. A status mismatch goes through decodeError,
 * which checks the HTTP status before the error code. Multistatus errors are read either from
 * propstat elements into a returned MultiStatusException or from lferrorcode elements, which
 * throws. Message text comes from a ResourceBundle built for the session's locale.
 */
package com.quarelia.repositoryaccess;

import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;
import com.quarelia.protocol.ErrorCode;
import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpStatusCode;
import com.quarelia.protocol.HttpUrl;

import java.text.ParsePosition;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;
import org.dom4j.Element;
import org.dom4j.XPath;

final class ProtocolUtil {

    /**
     * Counted in the 100-nanosecond ticks of Windows FILETIME values; fromWindowFileTime subtracts
     * it so that the remainder counts from the start of Java millisecond time.
     */
    public static final long WINDOWS_FILETIME_OFFSET = 116444736000000000L;

    /**
     * Both format and parse use US date symbols with these patterns, so day and month names do not
     * follow the default locale.
     */
    public static final String RFC1123_DATETIME_FORMAT = "EEE, d MMM yyyy HH:mm:ss ZZZZ";

    public static final String ISO8601_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * The only pattern that parse treats as date-only; its result gets hour, minute and second set
     * to zero.
     */
    public static final String RFC1123_DATE_FORMAT = "EEE, d MMM yyyy";

    public static final String RFC1123_NO_TZ_DATETIME_FORMAT = "EEE, d MMM yyyy HH:mm:ss";

    public static final int MajorVersion = 8;

    public static final int MinorVersion = 3;

    public static final String FEATURE_ROW_NUMBER_FOR_NAME = "x-rownum";

    /**
     * Semicolon-separated entries, each a name, '=' and a comma-separated list of numbers in
     * descending order.
     */
    public static final String PROTOCOL_VERSIONS = "report=3,2,1;lst=5,4,3,2,1";

    /**
     * The java.util calendar is rebuilt as an ICU calendar with the same zone ID and the same
     * instant so that ICU's SimpleDateFormat can format it.
     */
    public static String format(Calendar calendar, String pattern) {
        TimeZone timezone = TimeZone.getTimeZone(calendar.getTimeZone().getID());
        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance(timezone);
        gc.setTimeInMillis(calendar.getTimeInMillis());
        return new SimpleDateFormat(pattern, new DateFormatSymbols(ULocale.US)).format(gc);
    }

    /**
     * Uses RFC1123_DATETIME_FORMAT; the two-argument overload builds the result.
     */
    public static Calendar parse(String date) {
        return parse(date, ProtocolUtil.RFC1123_DATETIME_FORMAT);
    }

    public static Calendar parse(String date, String pattern)
    {
        GregorianCalendar calendar = new GregorianCalendar();
        // Parsing starts at index 0 into an ICU calendar in the default zone; ICU's parse with a
        // ParsePosition reports failure through the position instead of throwing.
        new SimpleDateFormat(pattern, new DateFormatSymbols(ULocale.US)).parse(date, calendar, new ParsePosition(0));
        // clear() zeroes every field of the GMT result first, so milliseconds end up 0 and only
        // the fields set below carry over; they are read from the parsing calendar in its own zone
        // and set unchanged on the GMT one.
        Calendar ret = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        ret.clear();
        // truncate time part if it doesn't exists
        if (pattern.equals(ProtocolUtil.RFC1123_DATE_FORMAT))
        {
            ret.set(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    0, 0, 0);
        }
        else
        {
            ret.set(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
        }
        return ret;
    }

    /**
     * Treats date as milliseconds since the start of Java time and returns it in a GMT calendar,
     * so field getters give GMT values.
     */
    public static Calendar fromDate(long date) {
        Calendar calendar = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(date);
        return calendar;
    }

    /**
     * Example: a value 10000 ticks above the offset gives 10000 / 10000 = 1 millisecond; integer
     * division drops any leftover sub-millisecond ticks.
     */
    public static Calendar fromWindowFileTime(long date) {
        return fromDate((date - ProtocolUtil.WINDOWS_FILETIME_OFFSET) / 10000L);
    }

    /**
     * The HTTP status picks the exception type first: 401 and 403 give access denied, 423 locked
     * and 404 not found. Any other status, including the 200 passed by the session-and-code
     * overload, leaves the choice to the error code, and unlisted codes give a plain
     * QuareliaRepositoryException carrying the code and its bundle message.
     */
    public static QuareliaRepositoryException decodeError(ResourceBundle bundle, int statusCode, ErrorCode errorCode) {
        int error = errorCode.getCode();
        String message = bundle.getError(error);
        switch (statusCode) {
            case 401:
            case 403:
                return new AccessDeniedException(error, message);
            case 423:
                return new LockedObjectException(error, message);
            case 404:
                return new ObjectNotFoundException(error, message);
            default:
                // Example: status 500 with code 9002 gives DuplicateObjectException, while status
                // 404 with code 9002 gives ObjectNotFoundException because the status is checked
                // first.
                switch (errorCode.getCode()) {
                    case 9001:
                    case 9006:
                    case 9015:
                    case 9016:
                    case 9021:
                        return new ObjectNotFoundException(error, message);
                    case 9014:
                        return new LockedObjectException(error, message);
                    case 9013:
                        return new AccessDeniedException(error, message);
                    case 9002:
                        return new DuplicateObjectException(error, message);
                    // This code does not keep its own number or message. It is reported as
                    // OutOfRange instead.
                    case 0x80070057:
                        return new QuareliaRepositoryException(ErrorCodes.OutOfRange, bundle.getError(ErrorCodes.OutOfRange));

                }
                return new QuareliaRepositoryException(error, message);
        }
    }

    /**
     * Same decoding as the bundle overload, with messages from bundle(session).
     */
    public static QuareliaRepositoryException decodeError(Session session, int statusCode, ErrorCode errorCode) {
        return ProtocolUtil.decodeError(bundle(session), statusCode, errorCode);
    }

    /** Until the session's locale is loaded, the messages of the default locale are used. */
    private static ResourceBundle bundle(Session session) {
        return new ResourceBundle(session.sessionLocale == null ? ULocale.getDefault().toLocale() : session.sessionLocale.getLocale());
    }

    /**
     * Status 200 matches no status case, so the exception type depends on the error code alone.
     */
    public static QuareliaRepositoryException decodeError(Session session, int errorCode) {
        return ProtocolUtil.decodeError(bundle(session), 200, new ErrorCode(errorCode));
    }

    /**
     * The X-LF-ErrorCode header becomes the main code of the exception, or 9039 when the header is
     * absent or decodes to 0; each propstat with a positive lferrorcode adds one inner error
     * naming its property.
     */
    public static MultiStatusException decodeMultistatusError(Session session, HttpResponse response) {
        int errorInHeader = (int) decodeErrorCode(response.getHeader("X-LF-ErrorCode"));
        MultiStatusException exception = new MultiStatusException(errorInHeader == 0 ? 9039 : errorInHeader);
        org.dom4j.Document content = response.getXmlDocument();
        List propsList = content.selectNodes("/D:multistatus/D:response/D:propstat");
        for (int i = 0; i < propsList.size(); i++) {
            Element propStat = (Element) propsList.get(i);
            Element prop = (Element) propStat.selectSingleNode("D:prop");
            Element errorElem = propStat.element("lferrorcode");
            String name = "";
            String nameSpace = "";
            if (prop != null) {
                Iterator iterator = prop.elementIterator();
                // Each child of prop overwrites name and namespace, so the last child element
                // names the property in the inner error.
                while (iterator.hasNext()) {
                    Element elem = (Element) iterator.next();
                    name = elem.getName();
                    nameSpace = elem.getNamespaceURI();
                }
            }
            // A propstat without an error code element reports no error.
            int errorCode = errorElem == null ? 0 : (int) decodeErrorCode(errorElem.getTextTrim());
            // Codes that stay at or above 0x80000000 after decodeErrorCode turn negative in the
            // int cast and, like 0, add nothing.
            if (errorCode > 0) {
                // Messages here use the locale returned by session.getLocale().
                ResourceBundle bundle = new ResourceBundle(session.getLocale().getLocale());
                String message = bundle.getError(errorCode);
                name = XmlUtil.fromWebDavName(name);
                InnerExtraException newExtraEx = new InnerExtraException(errorCode, message, name, nameSpace);
                exception.addExtraError(newExtraEx);
            }
        }
        // Returns null instead of an exception with only a main code when no propstat carried an
        // error, so callers test the result for null.
        if (exception.getExtraErrorCount() == 0) {
            return null;
        }
        return exception;
    }

    /**
     * Unlike the HttpResponse overload, this one throws instead of collecting: it scans every
     * lferrorcode element and throws for the last nonzero code found. A document without such
     * elements, or with only zero codes, returns normally.
     */
    public static void decodeMultistatusError(Session session, org.dom4j.Document response) {
        // Prefixes available to the XPath below; only LF appears in its expression.
        HashMap<String, String> xmlmap = new HashMap<String, String>();
        xmlmap.put("LF", "http://quarelia.com/namespaces/cr/");
        xmlmap.put("D", "DAV:");
        xmlmap.put("F", "http://quarelia.com/namespaces/cr/fields/");

        XPath x = response.createXPath("//LF:lferrorcode");
        x.setNamespaceURIs(xmlmap);

        List list = x.selectNodes(response);
        int code = 0;
        int n = list.size();
        for (int i = 0; i < n; i++) {
            Element element = (Element) list.get(i);
            //text() node; check if there is server error
            long tcode = Long.parseLong(element.getTextTrim().substring(2), 16);
            if (tcode != 0) {
                // Same narrowing as decodeErrorCode: 0x40123 has 0x40000 in the masked bits and
                // becomes 0x123, while 0x2329 has no bits there and stays 0x2329.
                if ((tcode & 0xFFF0000) == 0x40000) {
                    code = (int) (tcode & 0xFFFF);
                } else {
                    code = (int) (tcode);
                }
            }
        }
        if (code != 0) {
            throw ProtocolUtil.decodeError(session, code);
        }
    }

    /**
     * Accepts trimmed decimal or 0x-prefixed hex text; null, empty or unparsable text yields 0,
     * which callers read as no error, and an uppercase 0X prefix goes to the decimal parse and
     * also gives 0. When the masked bits equal 0x40000 only the low 16 bits are kept, so "0x40123"
     * gives 0x123 = 291, while "9002" stays 9002.
     */
    public static long decodeErrorCode(String errorString) {
        long errorCode = 0;
        if (errorString == null || errorString.length() == 0) {
            return errorCode;
        }
        try {
            errorString = errorString.trim();
            if (errorString.startsWith("0x")) {
                errorCode = Long.parseLong(errorString.substring(2), 16);
            } else {
                errorCode = Long.parseLong(errorString);
            }
            if ((errorCode & 0xFFF0000) == 0x40000) {
                errorCode = errorCode & 0xFFFF;
            }
        } catch (Exception e) {
            return 0;
        }
        return errorCode;
    }

    /**
     * Expects a status line such as "HTTP/1.1 404 Not Found" and reads the middle part; the split
     * limit of 3 keeps a multi-word reason phrase in one part. "HTTP/1.1 204" has only two parts
     * and, like code 0, throws MalformedDataException; a non-numeric code throws
     * NumberFormatException.
     */
    public static HttpStatusCode decodeStatus(String statusString) {
        if (statusString == null) {
            throw new IllegalArgumentException("statusString");
        }
        int code = 0;
        String[] parts = statusString.split(" ", 3);
        if (parts.length == 3 && (code = Integer.parseInt(parts[1])) != 0) {
            return new HttpStatusCode(code);
        }
        throw new MalformedDataException();
    }

    /**
     * Returns the named response header, or null when headerKey is null; a status other than
     * expectedResponse throws the decoded exception. The header is read before finally closes the
     * response.
     */
    public static String run(String method, HttpUrl url, Map<String, String> headers, int expectedResponse, org.dom4j.Document req, String headerKey, Session session) {
        HttpResponse response = null;
        try {
            HttpRequest request = session.createRequest(method, url);
            if (headers != null && headers.size() > 0) {
                Iterator<String> keys = headers.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // toString() is called on each value, so every header value must be non-null.
                    request.addHeader(key, headers.get(key).toString());
                }
            }
            // The XML content type is added after the caller's headers, and only when there is a
            // body.
            if (req != null) {
                request.addHeader("Content-Type", "application/xml; charset=\"utf-8\"");
                request.setXmlDocument(req);
            }
            // response is assigned only after sendRequest returns, so a failure while building or
            // sending leaves nothing to close.
            response = session.sendRequest(request);
            if (response.getStatusCode().getCode()!= expectedResponse) {
                throw ProtocolUtil.decodeError(session, response.getStatusCode().getCode(), response.getErrorCode());
            }
            if (headerKey != null) {
                return response.getHeader(headerKey);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

    /**
     * Expects 207; any other status throws, while errors inside the multistatus body come back as
     * an exception, or null, for the caller to throw or inspect.
     */
    public static MultiStatusException run(String method, HttpUrl url, Map<String, String> headers, org.dom4j.Document req, Session session) {
        HttpResponse response = null;
        try {
            HttpRequest request = session.createRequest(method, url);
            if (headers != null && headers.size() > 0) {
                Iterator<String> keys = headers.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    request.addHeader(key, headers.get(key).toString());
                }
            }
            if (req != null) {
                request.addHeader("Content-Type", "application/xml; charset=\"utf-8\"");
                request.setXmlDocument(req);
            }
            response = session.sendRequest(request);
            if (response.getStatusCode().getCode()!= 207) {
                throw ProtocolUtil.decodeError(session, response.getStatusCode().getCode(), response.getErrorCode());
            }
            // The body is decoded before finally closes the response.
            return ProtocolUtil.decodeMultistatusError(session, response);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Returns the response's XML document when the status matches; getXmlDocument is called before
     * finally closes the response.
     */
    public static org.dom4j.Document run(String method, HttpUrl url, Map<String, String> headers, int expectedResponse, org.dom4j.Document req, Session session) {
        HttpResponse response = null;
        try {
            HttpRequest request = session.createRequest(method, url);
            if (headers != null && headers.size() > 0) {
                Iterator<String> keys = headers.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    request.addHeader(key, headers.get(key).toString());
                }
            }
            if (req != null) {
                request.addHeader("Content-Type", "application/xml; charset=\"utf-8\"");
                request.setXmlDocument(req);
            }
            response = session.sendRequest(request);
            if (response.getStatusCode().getCode()!= expectedResponse) {
                throw ProtocolUtil.decodeError(session, response.getStatusCode().getCode(), response.getErrorCode());
            }
            return response.getXmlDocument();
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Sends a request without a body; a non-null locktoken is sent unchanged as the If header, so
     * the caller supplies it fully formatted.
     */
    public static void run(String method, HttpUrl url, String locktoken, int expectedResponse, Session session) {
        HttpResponse response = null;
        try {
            HttpRequest request = session.createRequest(method, url);
            if (locktoken != null) {
                request.addHeader("If", locktoken);
            }
            response = session.sendRequest(request);
            if (response.getStatusCode().getCode()!= expectedResponse) {
                throw ProtocolUtil.decodeError(session, response.getStatusCode().getCode(), response.getErrorCode());
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Example: "a b.txt" encodes to "a+b.txt" and then to "a%20b%2etxt"; letters, digits and the
     * other characters URLCodec leaves as is stay unchanged. An EncoderException becomes
     * IllegalArgumentException.
     */
    public static String escapeString(String name) {
        try {
            URLCodec urlCodec = new URLCodec("utf-8");
            String urlString = urlCodec.encode(name);

            /* URLCodec leaves '.' as is and turns spaces into '+'. Replace every "+" with "%20"
             * and every '.' with "%2e" so that the server decodes them back. */
            if (urlString.contains("+")) {
                urlString = urlString.replaceAll("\\+", "\\%20");
            }
            if (urlString.contains(".")) {
                urlString = urlString.replaceAll("\\.", "\\%2e");
            }
            return urlString;
        } catch (EncoderException e) {
            throw new IllegalArgumentException("name");
        }
    }

    /**
     * URLCodec decodes %xx sequences as UTF-8 bytes and '+' as a space, so escapeString output
     * round-trips; a malformed escape such as a lone '%' gives IllegalArgumentException.
     */
    public static String unescapeString(String name) {
        try {
            URLCodec urlCodec = new URLCodec("utf-8");
            return urlCodec.decode(name);
        } catch (DecoderException e) {
            throw new IllegalArgumentException("name");
        }
    }

    /**
     * Returns true at the first character that is neither whitespace nor an ISO control character;
     * an empty string or one like " \t\n" gives false.
     */
    public static boolean isDisplayable(String value) {
        if (value == null) {
            throw new NullPointerException("value");
        } 
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i)) && !Character.isISOControl(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Values up to 0x7FFFFFFF, including negatives, are returned unchanged; larger ones keep their
     * low 32 bits, so 0xFFFFFFFE gives -2. Non-numeric text throws NumberFormatException.
     */
    public static int parseUnsignedInteger(String valueString) {
        long longValue = Long.parseLong(valueString);
        return (int) longValue;
    }
}
