/*
 * Stand-in repository server (not the real product): one HTTP request and its answer.
 */
package com.quarelia.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Wraps one exchange: the request's method, path, query, headers and body, and the helpers that
 * send an answer (XML, bytes, nothing, or an error with its X-LF-ErrorCode).
 */
class Call {
    static final String LF = "http://quarelia.com/namespaces/cr/";
    static final String DAV = "DAV:";
    static final String FIELDS = "http://quarelia.com/namespaces/cr/fields/";

    final HttpExchange exchange;
    /** The method, upper case. */
    final String method;
    /** The path after /lf, percent-decoded, with '+' kept. */
    final String path;
    /** The query parameters, percent-decoded. */
    final Map<String, String> query = new HashMap<String, String>();
    /** The session of the request's token, or null. */
    Store.SessionRec session;
    /** The state the request works on. */
    Store store;
    private byte[] body;

    Call(HttpExchange exchange) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String raw = exchange.getRequestURI().getRawPath();
        this.path = decode(raw.substring("/lf".length()));
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    /** The UUID a text names, or null when it names none. */
    static java.util.UUID uuid(String text) {
        try {
            return java.util.UUID.fromString(text);
        } catch (IllegalArgumentException | NullPointerException ex) {
            return null;
        }
    }

    /** The trimmed text of a child element, or the given text when it is absent or empty. */
    static String text(Element parent, String name, String otherwise) {
        String text = parent.elementTextTrim(name);
        return text == null || text.isEmpty() ? otherwise : text;
    }

    /** Percent-decodes text without turning '+' into a space. */
    static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    byte[] body() throws IOException {
        if (body == null) {
            body = exchange.getRequestBody().readAllBytes();
        }
        return body;
    }

    /** The request body as XML, or null when there is none. */
    Element xml() throws IOException {
        byte[] data = body();
        if (data.length == 0) {
            return null;
        }
        try {
            return new SAXReader().read(new ByteArrayInputStream(data)).getRootElement();
        } catch (DocumentException ex) {
            throw new Failure(400, Store.ERR_BAD_REQUEST);
        }
    }

    /** Creates a root element that declares the LF, D and F prefixes. */
    static Element root(String qualifiedName) {
        String prefix = qualifiedName.substring(0, qualifiedName.indexOf(':'));
        String uri = prefix.equals("D") ? DAV : prefix.equals("F") ? FIELDS : LF;
        Element root = DocumentHelper.createElement(QName.get(qualifiedName, uri));
        root.addNamespace("LF", LF);
        root.addNamespace("D", DAV);
        root.addNamespace("F", FIELDS);
        return root;
    }

    /** Adds a child element in the namespace of its prefix, with the given text unless null. */
    static Element add(Element parent, String qualifiedName, Object text) {
        String prefix = qualifiedName.substring(0, qualifiedName.indexOf(':'));
        Element child = parent.addElement(qualifiedName, prefix.equals("D") ? DAV : prefix.equals("F") ? FIELDS : LF);
        if (text != null) {
            child.setText(text.toString());
        }
        return child;
    }

    /** Formats a time as the wire's dates: EEE, d MMM yyyy HH:mm:ss GMT. */
    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    void sendXml(int status, Element root) throws IOException {
        Document doc = DocumentHelper.createDocument(root);
        StringWriter text = new StringWriter();
        XMLWriter writer = new XMLWriter(text);
        writer.write(doc);
        writer.flush();
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=\"utf-8\"");
        sendBytes(status, text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a body, deflated (zlib) when the request accepts deflate. */
    void sendBytes(int status, byte[] data) throws IOException {
        String accept = header("Accept-Encoding");
        if (accept != null && accept.contains("deflate") && data.length > 0) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(packed)) {
                out.write(data);
            }
            data = packed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "deflate");
        }
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    void sendEmpty(int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    void sendError(int status, int code) throws IOException {
        exchange.getResponseHeaders().set("X-LF-ErrorCode", String.format("0x%08X", code));
        sendEmpty(status);
    }

    /** Thrown by an area to answer with an HTTP status and an error code. */
    static class Failure extends RuntimeException {
        final int status;
        final int code;

        Failure(int status, int code) {
            super("HTTP " + status + ", error " + code);
            this.status = status;
            this.code = code;
        }
    }
}
