/*
 * Stand-in repository server (not the real product): connect, login, logout, ping, password and
 * session locale.
 */
package com.quarelia.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.dom4j.Element;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Currency;
import com.ibm.icu.util.ULocale;

class SessionArea implements Area {
    /** The locale attributes a PUT may change. */
    private static final String[] EDITABLE = {"name", "tzid", "currency", "tokenspelling", "shortdatepattern",
        "shorttimepattern", "shortdatetimepattern", "longdatepattern", "longtimepattern", "longdatetimepattern", "calendar"};

    private final Store store;
    /** The KDC and SPNEGO acceptor, once started. */
    Kerberos kerberos;

    SessionArea(Store store) {
        this.store = store;
    }

    /** Requests that need no session: the connect OPTIONS and the login GET. */
    static boolean isOpen(Call call) {
        if (call.method.equals("OPTIONS")) {
            return "Init".equals(call.header("X-LF-Session"));
        }
        return call.method.equals("GET") && call.path.equals("/+LF/sess/cur");
    }

    public boolean handle(Call call) throws IOException {
        if (call.method.equals("OPTIONS") && call.path.equals("/")) {
            if ("Close".equals(call.header("X-LF-Session")) && call.session != null) {
                store.closeSession(call.session);
            }
            call.sendEmpty(200);
        } else if (call.method.equals("GET") && call.path.equals("/+LF/sess/cur")) {
            logIn(call);
        } else if (call.path.equals("/+LF/sess/cur/locale") && call.method.equals("GET")) {
            Element root = Call.root("LF:localeinfo");
            for (Map.Entry<String, String> e : call.session.locale.entrySet()) {
                root.addAttribute(e.getKey(), e.getValue());
            }
            ULocale locale = new ULocale(call.session.locale.get("name"));
            Call.add(root, "LF:localedisplayname", locale.getDisplayName(locale));
            call.sendXml(200, root);
        } else if (call.path.equals("/+LF/sess/cur/locale") && call.method.equals("PUT")) {
            Element sent = call.xml();
            for (String name : EDITABLE) {
                if (sent.attributeValue(name) != null) {
                    call.session.locale.put(name, sent.attributeValue(name));
                }
            }
            setLocaleName(call.session.locale, call.session.locale.get("name"));
            call.sendEmpty(200);
        } else if (call.method.equals("POST") && call.path.equals("/+LF/changepasswd")) {
            Element sent = call.xml();
            Store.Account account = call.session.account;
            if (!account.password.equals(utf16(sent.elementText("oldpasswd")))) {
                throw new Call.Failure(403, Store.ERR_ACCESS_DENIED);
            }
            account.password = utf16(sent.elementText("passwd"));
            call.sendEmpty(200);
        } else {
            return false;
        }
        return true;
    }

    private static String utf16(String base64) {
        return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_16LE);
    }

    private void logIn(Call call) throws IOException {
        if (!store.repository.equalsIgnoreCase(call.header("Host"))) {
            throw new Call.Failure(404, Store.ERR_ENTRY_NOT_FOUND);
        }
        String auth = call.header("Authorization");
        Store.Account account = null;
        if (auth != null && auth.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            account = colon < 0 ? null : store.accounts.get(pair.substring(0, colon).toLowerCase());
            if (account != null && !pair.substring(colon + 1).equals(account.password)) {
                account = null;
            }
        }
        if (auth != null && auth.startsWith("Negotiate ") && kerberos != null) {
            Object[] accepted = kerberos.accept(Base64.getDecoder().decode(auth.substring(10).trim()));
            String principal = accepted == null ? "" : (String) accepted[0];
            account = store.accounts.get(principal.substring(0, Math.max(0, principal.indexOf('@'))).toLowerCase());
            if (account != null) {
                call.exchange.getResponseHeaders().set("WWW-Authenticate",
                    "Negotiate " + Base64.getEncoder().encodeToString((byte[]) accepted[1]));
            }
        }
        if (account == null) {
            call.exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + store.repository + "\"");
            if (kerberos != null) {
                call.exchange.getResponseHeaders().add("WWW-Authenticate", "Negotiate");
            }
            throw new Call.Failure(401, Store.ERR_ACCESS_DENIED);
        }
        Store.SessionRec session = store.openSession(account);
        session.userAgent = call.header("User-Agent") == null ? "" : call.header("User-Agent");
        session.host = call.exchange.getRemoteAddress().getAddress().getHostAddress();
        String localeName = call.header("X-LF-LocaleName") == null ? "en_US" : call.header("X-LF-LocaleName");
        setLocaleName(session.locale, localeName);
        session.locale.put("tzid", call.header("X-LF-TimeZone") == null ? "UTC" : call.header("X-LF-TimeZone"));
        ULocale locale = new ULocale(localeName);
        Currency currency = Currency.getInstance(locale);
        session.locale.put("currency", currency == null ? "" : currency.getCurrencyCode());
        session.locale.put("tokenspelling", locale.getLanguage());
        session.locale.put("shortdatepattern", pattern(DateFormat.getDateInstance(DateFormat.SHORT, locale)));
        session.locale.put("longdatepattern", pattern(DateFormat.getDateInstance(DateFormat.LONG, locale)));
        session.locale.put("shorttimepattern", pattern(DateFormat.getTimeInstance(DateFormat.SHORT, locale)));
        session.locale.put("longtimepattern", pattern(DateFormat.getTimeInstance(DateFormat.MEDIUM, locale)));
        session.locale.put("shortdatetimepattern", pattern(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)));
        session.locale.put("longdatetimepattern", pattern(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale)));

        Element root = Call.root("LF:sess");
        Call.add(root, "LF:sessid", session.id);
        Call.add(root, "LF:username", account.name);
        Call.add(root, "LF:osusername", account.name);
        Call.add(root, "LF:shared", false);
        Call.add(root, "LF:readonly", account.readonly);
        Call.add(root, "LF:sid", account.sid);
        Call.add(root, "LF:priv", Integer.toUnsignedString(account.priv));
        Call.add(root, "LF:uif", Integer.toUnsignedString(account.uif));
        Call.add(root, "LF:auditmask", Integer.toUnsignedString(account.auditmask));
        Call.add(root, "LF:logintime", Call.date(session.loginTime));
        Call.add(root, "LF:lastact", Call.date(session.lastActivity));
        Call.add(root, "LF:lastlogon", Call.date(account.lastLogon == 0 ? session.loginTime : account.lastLogon));
        Call.add(root, "LF:lastlogout", Call.date(account.lastLogout == 0 ? session.loginTime : account.lastLogout));
        Call.add(root, "LF:passwdexp", false);
        Call.add(root, "LF:passwdexpwarn", -1);
        Call.add(root, "LF:useragent", session.userAgent);
        Call.add(root, "LF:rawhostname", session.host);
        Call.add(root, "LF:hostname", call.exchange.getRemoteAddress().getHostName());
        account.lastLogon = session.loginTime;
        call.exchange.getResponseHeaders().add("Set-Cookie", "sesstoken=" + session.token + "; path=/lf");
        if (!store.features.isEmpty()) {
            call.exchange.getResponseHeaders().set("X-LF-Supports", store.features);
        }
        call.sendXml(200, root);
    }

    /** Stores a locale name with the language, territory, variant and calendar it gives. */
    private static void setLocaleName(Map<String, String> settings, String name) {
        ULocale locale = new ULocale(name);
        settings.put("name", locale.getBaseName());
        settings.put("language", locale.getLanguage());
        settings.put("territory", locale.getCountry());
        settings.put("variant", locale.getVariant());
        if (!settings.containsKey("calendar") || locale.getKeywordValue("calendar") != null) {
            String calendar = locale.getKeywordValue("calendar");
            settings.put("calendar", calendar == null ? "gregorian" : calendar);
        }
    }

    private static String pattern(DateFormat format) {
        return ((SimpleDateFormat) format).toPattern();
    }
}
