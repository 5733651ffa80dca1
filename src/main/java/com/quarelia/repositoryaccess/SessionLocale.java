/*
 * Holds the current session's locale settings, read from and written back to the server, and
 * formats dates, times and numbers with them. The constructor calls refresh(), which GETs the
 * locale resource, copies the attributes of its localeinfo element into fields and rebuilds the
 * ICU locale and time zone from them. Setters change only the plain fields and raise isModified;
 * save() PUTs them back only while that flag is set. The formatting methods build ICU formatters
 * from ulocale, and formatDate and formatTime also share a per-pattern formatter cache, one
 * scratch calendar and one FieldPosition across calls.
 */
package com.quarelia.repositoryaccess;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Currency;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;
import com.quarelia.protocol.HttpUrl;
import com.quarelia.util.TimeOfDay;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class SessionLocale implements Refreshable
{
    /**
     * Formatter cache used by formatDate and formatTime, keyed by the exact pattern string; it is
     * never cleared, so a cached formatter keeps the locale that was current when that pattern was
     * first seen.
     */
    private HashMap<String, SimpleDateFormat> dateFormater;
    /**
     * Scratch calendar overwritten by every formatDate and formatTime call, so its contents are
     * only meaningful during a single call.
     */
    private GregorianCalendar calendar;
    private FieldPosition fieldPos;
    private String localeName;
    private String timeZoneId;
    private String currency;
    private String tokenSpelling;
    private String shortDatePattern;
    private String longDatePattern;
    private String shortDateTimePattern;
    private String longDateTimePattern;
    private String shortTimePattern;
    private String longTimePattern;
    private String language;
    private String territory;
    private String variant;
    private String displayname;
    /**
     * GREGORIAN only until the constructor's refresh() replaces it with the server's calendar
     * attribute.
     */
    private CalendarType calendarType = CalendarType.GREGORIAN;
    /**
     * Derived from localeName and rebuilt only in refresh(); a setLocaleName call does not change
     * it.
     */
    private ULocale ulocale;
    /**
     * Derived from timeZoneId and, like ulocale, rebuilt only in refresh().
     */
    private TimeZone timeZone;
    /**
     * Raised by a setter only when the new value differs, and cleared by refresh() and by a
     * completed save().
     */
    private boolean isModified;
    private Session session;

    /**
     * The session must be assigned before refresh(), because refresh() passes getSession() to the
     * request it sends.
     */
    SessionLocale(Session session)
    {
        this.dateFormater = new HashMap<String, SimpleDateFormat>();
        this.calendar = new GregorianCalendar();
        this.fieldPos = new FieldPosition(0);
        this.session = session;

        this.refresh();
    }

    /**
     * Like every setter in this class, it rejects null with a NullPointerException naming the
     * parameter and sets isModified only when the value differs, so setting the current value
     * again does not make save() send a PUT.
     */
    public void setShortDateTimePattern(String newShortDateTimePattern)
    {
        if (newShortDateTimePattern == null)
        {
            throw new NullPointerException("newShortDateTimePattern");
        }
        if (!newShortDateTimePattern.equals(this.shortDateTimePattern))
        {
            this.shortDateTimePattern = newShortDateTimePattern;
            this.isModified = true;
        }
    }

    public void setLongDateTimePattern(String newLongDateTimePattern)
    {
        if (newLongDateTimePattern == null)
        {
            throw new NullPointerException("newLongDateTimePattern");
        }
        if (!newLongDateTimePattern.equals(this.longDateTimePattern))
        {
            this.longDateTimePattern = newLongDateTimePattern;
            this.isModified = true;
        }
    }

    public void setShortTimePattern(String newShortTimePattern)
    {
        if (newShortTimePattern == null)
        {
            throw new NullPointerException("newShortTimePattern");
        }
        if (!newShortTimePattern.equals(this.shortTimePattern))
        {
            this.shortTimePattern = newShortTimePattern;
            this.isModified = true;
        }
    }

    public void setLongTimePattern(String newLongTimePattern)
    {
        if (newLongTimePattern == null)
        {
            throw new NullPointerException("newLongTimePattern");
        }
        if (!newLongTimePattern.equals(this.longTimePattern))
        {
            this.longTimePattern = newLongTimePattern;
            this.isModified = true;
        }
    }

    public void setShortDatePattern(String newShortDatePattern)
    {
        if (newShortDatePattern == null)
        {
            throw new NullPointerException("newShortDatePattern");
        }
        if (!newShortDatePattern.equals(this.shortDatePattern))
        {
            this.shortDatePattern = newShortDatePattern;
            this.isModified = true;
        }
    }

    public void setLongDatePattern(String newLongDatePattern)
    {
        if (newLongDatePattern == null)
        {
            throw new NullPointerException("newLongDatePattern");
        }
        if (!newLongDatePattern.equals(this.longDatePattern))
        {
            this.longDatePattern = newLongDatePattern;
            this.isModified = true;
        }
    }

    public void setCurrency(String newCurrency)
    {
        if (newCurrency == null)
        {
            throw new NullPointerException("newCurrency");
        }
        if (!newCurrency.equals(this.currency))
        {
            this.currency = newCurrency;
            this.isModified = true;
        }
    }

    /**
     * The calendar type is read only by formatCalendar and save(); formatDate and formatTime build
     * Gregorian values whatever it is.
     */
    public void setCalendarType(CalendarType newCalendarType)
    {
        if (newCalendarType == null)
        {
            throw new NullPointerException("newCalendarType");
        }
        if (!newCalendarType.equals(this.calendarType))
        {
            this.calendarType = newCalendarType;
            this.isModified = true;
        }
    }

    /**
     * Only the id string changes here; getTimeZone() and toLocal() keep using the zone built at
     * the last refresh() until refresh() runs again.
     */
    public void setTimeZoneId(String newTimeZoneId)
    {
        if (newTimeZoneId == null)
        {
            throw new NullPointerException("newTimeZoneId");
        }
        if (!newTimeZoneId.equals(this.timeZoneId))
        {
            this.timeZoneId = newTimeZoneId;
            this.isModified = true;
        }
    }

    /**
     * The ULocale used by every formatter, and by getLocale(), is rebuilt from this name only in
     * refresh(), so new formatting follows the new name only after a save() and a refresh().
     */
    public void setLocaleName(String newLocaleName)
    {
        if (newLocaleName == null)
        {
            throw new NullPointerException("newLocaleName");
        }
        if (!newLocaleName.equals(this.localeName))
        {
            this.localeName = newLocaleName;
            this.isModified = true;
        }
    }

    public void setTokenSpelling(String newTokenSpelling)
    {
        if (newTokenSpelling == null)
        {
            throw new NullPointerException("newTokenSpelling");
        }
        if (!newTokenSpelling.equals(this.tokenSpelling))
        {
            this.tokenSpelling = newTokenSpelling;
            this.isModified = true;
        }
    }

    /**
     * Null until the server has sent a localedisplayname element; a later refresh without that
     * element keeps the previous text.
     */
    public String getDisplayName()
    {
        return this.displayname;
    }

    /**
     * Variant, territory and language have no setters and save() does not send them, so they
     * change only through refresh().
     */
    public String getVariant()
    {
        return this.variant;
    }

    public String getTerritory()
    {
        return this.territory;
    }

    public String getLanguage()
    {
        return this.language;
    }

    public String getTokenSpelling()
    {
        return this.tokenSpelling;
    }

    public String getLongDatePattern()
    {
        return this.longDatePattern;
    }

    public String getShortDateTimePattern()
    {
        return this.shortDateTimePattern;
    }

    public String getLongDateTimePattern()
    {
        return this.longDateTimePattern;
    }

    public String getShortTimePattern()
    {
        return this.shortTimePattern;
    }

    public String getLongTimePattern()
    {
        return this.longTimePattern;
    }

    public String getShortDatePattern()
    {
        return this.shortDatePattern;
    }

    public String getCurrency()
    {
        return this.currency;
    }

    public CalendarType getCalendarType()
    {
        return this.calendarType;
    }

    public String getTimeZoneId()
    {
        return this.timeZoneId;
    }

    public String getLocaleName()
    {
        return this.localeName;
    }

    /**
     * Converts the ULocale built from localeName at the last refresh().
     */
    public Locale getLocale()
    {
        return this.ulocale.toLocale();
    }

    /**
     * Builds a java.util zone from the ICU zone's id; the java.util lookup falls back to GMT for
     * an id it does not recognize.
     */
    public java.util.TimeZone getTimeZone() {
        return java.util.TimeZone.getTimeZone(this.timeZone.getID());
    }

    /**
     * Overwrites every setting with the server's values, so a setter change not yet saved is lost,
     * and isModified is cleared.
     */
    public void refresh()
    {
        Document content = ProtocolUtil.run("GET", this.getObjectUrl(), null, 200, null, this.getSession());
        Element element = (Element)content.selectSingleNode("/LF:localeinfo");
        this.language = element.attributeValue("language");
        this.territory = element.attributeValue("territory");
        this.variant = element.attributeValue("variant");
        this.localeName = element.attributeValue("name");
        this.timeZoneId = element.attributeValue("tzid");
        this.tokenSpelling = element.attributeValue("tokenspelling");
        // save() writes calendarType.toString() into this same attribute, so fromString must
        // accept that form for a save and refresh round trip to keep the type.
        this.calendarType = CalendarType.fromString(element.attributeValue("calendar"));
        this.currency = element.attributeValue("currency");
        this.shortDatePattern = element.attributeValue("shortdatepattern");
        this.longDateTimePattern = element.attributeValue("longdatetimepattern");
        this.longDatePattern = element.attributeValue("longdatepattern");
        this.shortDateTimePattern = element.attributeValue("shortdatetimepattern");
        this.shortTimePattern = element.attributeValue("shorttimepattern");
        this.longTimePattern = element.attributeValue("longtimepattern");
        // The display name is nested text, not an attribute, and is only updated when the element
        // is present.
        Element subelement = (Element)content.selectSingleNode("/LF:localeinfo/LF:localedisplayname");
        if (subelement != null)
        {
            this.displayname = subelement.getTextTrim();
        }
        // The derived locale and zone are rebuilt last, from the name and tzid just read.
        this.ulocale = new ULocale(this.localeName);
        this.timeZone = TimeZone.getTimeZone(this.timeZoneId);
        this.isModified = false;
    }

    public Session getSession()
    {
        return this.session;
    }

    public boolean isModified()
    {
        return this.isModified;
    }

    /**
     * Does nothing unless a setter changed a value; language, territory, variant and display name
     * are never sent.
     */
    public void save()
    {
        if (this.isModified())
        {
            Document reqcontent = DocumentHelper.createDocument();
            Element root = reqcontent.addElement("LF:localeinfo", "http://quarelia.com/namespaces/cr/");
            root.addAttribute("name", this.localeName);
            root.addAttribute("tzid", this.timeZoneId);
            root.addAttribute("currency", this.currency);
            root.addAttribute("tokenspelling", this.tokenSpelling);
            root.addAttribute("shortdatepattern", this.shortDatePattern);
            root.addAttribute("shorttimepattern", this.shortTimePattern);
            root.addAttribute("shortdatetimepattern", this.shortDateTimePattern);
            root.addAttribute("longdatepattern", this.longDatePattern);
            root.addAttribute("longtimepattern", this.longTimePattern);
            root.addAttribute("longdatetimepattern", this.longDateTimePattern);
            root.addAttribute("calendar", this.calendarType.toString());
            // If the PUT throws, the next line is skipped and isModified stays set, so a later
            // save() tries again.
            ProtocolUtil.run("PUT", this.getObjectUrl(), null, 200, reqcontent, null, this.getSession());
            this.isModified = false;
        }
    }

    /**
     * Keeps the same instant but reads it in GMT; for example 10:00 in a UTC+2 calendar comes back
     * as a calendar whose hour field is 8.
     */
    public Calendar toUTC(Calendar calendar) {
        Calendar utccalendar = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"), this.getLocale());
        utccalendar.setTimeInMillis(calendar.getTimeInMillis());
        return utccalendar;
    }

    /**
     * Same instant as the argument, with its fields read in the session's zone from the last
     * refresh().
     */
    public Calendar toLocal(Calendar calendar) {
        Calendar localcalendar = Calendar.getInstance(this.getTimeZone(), this.getLocale());
        localcalendar.setTimeInMillis(calendar.getTimeInMillis());
        return localcalendar;
    }

    /**
     * Chooses the stored pattern for the requested kind; LONG_DATE_TIME and any other constant
     * fall to the default branch, and formatCalendar applies the Islamic civil calendar type when
     * it is set.
     */
    public String format(Calendar calendar, CalendarFormatType format)
    {
        switch (format)
        {
            case LONG_DATE:
            {
                return this.formatCalendar(calendar, this.getLongDatePattern());
            }
            case LONG_TIME:
            {
                return this.formatCalendar(calendar, this.getLongTimePattern());
            }
            case SHORT_DATE:
            {
                return this.formatCalendar(calendar, this.getShortDatePattern());
            }
            case SHORT_DATE_TIME:
            {
                return this.formatCalendar(calendar, this.getShortDateTimePattern());
            }
            case SHORT_TIME:
            {
                return this.formatCalendar(calendar, this.getShortTimePattern());
            }
            default:
            {
                return this.formatCalendar(calendar, this.getLongDateTimePattern());
            }
        }
    }

    /**
     * A new ICU formatter is made on each call with the locale's defaults, so the session currency
     * and the rounding and fraction settings of getNumberFormat do not apply here.
     */
    public String formatNumber(Object value, LocaleFormat format)
    {
        switch (format)
        {
            case CURRENCY:
            {
                return NumberFormat.getCurrencyInstance(this.ulocale).format(value);
            }
            case GENERAL_NUMBER:
            {
                return NumberFormat.getNumberInstance(this.ulocale).format(value);
            }
            case PERCENT:
            {
                return NumberFormat.getPercentInstance(this.ulocale).format(value);
            }
            case SCIENTIFIC:
            {
                return NumberFormat.getScientificInstance(this.ulocale).format(value);
            }
            default:
            {
                return NumberFormat.getInstance(this.ulocale).format(value);
            }
        }
    }

    /**
     * Primitive arguments are wrapped in BigDecimal and handled by the BigDecimal overload.
     */
    public String format(int value, LocaleFormat format)
    {
        return this.format(new BigDecimal(value), format);
    }

    public String format(long value, LocaleFormat format)
    {
        return this.format(new BigDecimal(value), format);
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 0.1 arrives as
     * 0.1000000000000000055511151231257827…, and the format's own fraction-digit limit decides how
     * much of it is shown.
     */
    public String format(double value, LocaleFormat format)
    {
        return this.format(new BigDecimal(value), format);
    }

    /**
     * Each case builds a fresh ICU formatter from ulocale with its default settings.
     */
    public String format(BigDecimal value, LocaleFormat format)
    {
        switch (format)
        {
            case CURRENCY:
            {
                return NumberFormat.getCurrencyInstance(this.ulocale).format(value);
            }
            case GENERAL_NUMBER:
            {
                return NumberFormat.getNumberInstance(this.ulocale).format(value);
            }
            case PERCENT:
            {
                return NumberFormat.getPercentInstance(this.ulocale).format(value);
            }
            case SCIENTIFIC:
            {
                return NumberFormat.getScientificInstance(this.ulocale).format(value);
            }
            default:
            {
                return NumberFormat.getInstance(this.ulocale).format(value);
            }
        }
    }

    /**
     * Java picks this overload for boxed numbers, Calendar and TimeOfDay values, since an Integer
     * matches Object without unboxing, whereas primitives go to the int, long and double overloads
     * and a BigDecimal goes to its own overload.
     */
    String format(Object value, LocaleFormat localeFormat)
    {
        if (value == null)
        {
            throw new NullPointerException("value");
        }
        switch (localeFormat)
        {
            // The date cases cast the value to Calendar, so any other type throws
            // ClassCastException here.
            case SHORTDATE:
            {
                return this.formatDate(this.shortDatePattern, (Calendar)value);
            }
            case LONGDATE:
            {
                return this.formatDate(this.longDatePattern, (Calendar)value);
            }
            case SHORTDATETIME:
            {
                return this.formatDate(this.shortDateTimePattern, (Calendar)value);
            }
            case LONGDATETIME:
            {
                return this.formatDate(this.longDateTimePattern, (Calendar)value);
            }
            // Times accept either a Calendar, reduced to a TimeOfDay first, or a TimeOfDay;
            // LONGTIME picks the long pattern and SHORTTIME the short one.
            case SHORTTIME:
            case LONGTIME:
            {
                TimeOfDay time;
                if (value instanceof Calendar)
                {
                    time = TimeOfDay.fromCalendar((Calendar)value);
                }
                else if (value instanceof TimeOfDay)
                {
                    time = (TimeOfDay)value;
                }
                else
                {
                    throw new UnsupportedOperationException("value");
                }
                return this.formatTime(localeFormat.equals(LocaleFormat.LONGTIME) ? this.longTimePattern : this.shortTimePattern, time);
            }
            case GENERAL_NUMBER:
            case PERCENT:
            case SCIENTIFIC:
            case CURRENCY:
            {
                // Uses the session currency for CURRENCY when it is non-empty; a number format
                // from getNumberFormat keeps up to 100 fraction digits.
                NumberFormat numberFmt = this.getNumberFormat(localeFormat, this.currency);
                // Short and Byte widen to the long overload and Float to the double overload; any
                // other type, BigInteger included, reaches the throw below.
                if (value instanceof Integer)
                {
                    return numberFmt.format(((Integer)value).intValue());
                }
                if (value instanceof Short)
                {
                    return numberFmt.format(((Short)value).shortValue());
                }
                if (value instanceof Long)
                {
                    return numberFmt.format(((Long)value).longValue());
                }
                if (value instanceof Byte)
                {
                    return numberFmt.format(((Byte)value).byteValue());
                }
                if (value instanceof Float)
                {
                    return numberFmt.format(((Float)value).floatValue());
                }
                if (value instanceof Double)
                {
                    return numberFmt.format(((Double)value).doubleValue());
                }
                if (value instanceof BigDecimal)
                {
                    return numberFmt.format((BigDecimal)value);
                }
                throw new UnsupportedOperationException("value");
            }
            default:
            {
                throw new UnsupportedOperationException("value");
            }
        }
    }

    /**
     * A null or empty pattern falls back to the long date-time pattern.
     */
    public String formatCalendar(Calendar value, String pattern) {
        String newPattern = pattern;
        if (newPattern == null || newPattern.length() == 0) {
            newPattern = this.getLongDateTimePattern();
        }

        // The fields are copied into a Gregorian calendar; for the Islamic civil type its instant is
        // handed to a civil IslamicCalendar, which the format must then use too. Milliseconds and
        // the source time zone are dropped, as in formatDate.
        com.ibm.icu.util.Calendar tcalendar = new GregorianCalendar(value.get(Calendar.YEAR), value.get(Calendar.MONTH), value.get(Calendar.DATE), value.get(Calendar.HOUR_OF_DAY), value.get(Calendar.MINUTE), value.get(Calendar.SECOND));
        // setKeywordValue returns a new ULocale, so the ulocale field itself keeps no calendar
        // keyword.
        ULocale formatLocale = this.ulocale;
        if (this.getCalendarType().equals(CalendarType.ISLAMIC_CIVIL)) {
            IslamicCalendar islamic = new IslamicCalendar();
            islamic.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_CIVIL);
            islamic.setTime(tcalendar.getTime());
            tcalendar = islamic;
            formatLocale = this.ulocale.setKeywordValue("calendar", "islamic-civil");
        }
        // A new formatter is created on each call; this path does not use the pattern cache.
        return new SimpleDateFormat(newPattern, formatLocale).format(tcalendar, new StringBuffer(), new FieldPosition(0)).toString();
    }

    /**
     * Calendar and TimeOfDay values go to the cached date and time formatters; every other value
     * is treated as a number and the pattern is parsed as a decimal pattern, so "#,##0.00" turns
     * 1234.5 into 1,234.50 in an English locale.
     */
    public String formatCustom(Object value, String pattern)
    {
        if (value == null)
        {
            throw new NullPointerException("value");
        }
        if (pattern == null)
        {
            throw new NullPointerException("pattern");
        }
        if (value instanceof Calendar)
        {
            return this.formatDate(pattern, (Calendar)value);
        }
        if (value instanceof TimeOfDay)
        {
            return this.formatTime(pattern, (TimeOfDay)value);
        }
        NumberFormat numberFmt = this.getNumberFormat(pattern);
        if (value instanceof Integer)
        {
            return numberFmt.format(((Integer)value).intValue());
        }
        if (value instanceof Short)
        {
            return numberFmt.format(((Short)value).shortValue());
        }
        if (value instanceof Long)
        {
            return numberFmt.format(((Long)value).longValue());
        }
        if (value instanceof Byte)
        {
            return numberFmt.format(((Byte)value).byteValue());
        }
        // A Character is formatted by its code point, so 'A' becomes 65.
        if (value instanceof Character)
        {
            return numberFmt.format((int)((Character)value).charValue());
        }
        if (value instanceof Float)
        {
            return numberFmt.format(((Float)value).floatValue());
        }
        if (value instanceof Double)
        {
            return numberFmt.format(((Double)value).doubleValue());
        }
        if (value instanceof BigDecimal)
        {
            return numberFmt.format((BigDecimal)value);
        }
        throw new UnsupportedOperationException("value");
    }

    /**
     * A null or empty currencyCode leaves the locale's default currency; only Integer, Short,
     * Long, Byte, Character, Float and Double are accepted, and any other type, BigDecimal
     * included, ends in UnsupportedOperationException.
     */
    public String formatCurrency(Object value, String currencyCode)
    {
        if (value == null)
        {
            throw new NullPointerException("value");
        }
        NumberFormat numberFmt = this.getNumberFormat(LocaleFormat.CURRENCY, currencyCode);
        if (value instanceof Integer)
        {
            return numberFmt.format(((Integer)value).intValue());
        }
        if (value instanceof Short)
        {
            return numberFmt.format(((Short)value).shortValue());
        }
        if (value instanceof Long)
        {
            return numberFmt.format(((Long)value).longValue());
        }
        if (value instanceof Byte)
        {
            return numberFmt.format(((Byte)value).byteValue());
        }
        if (value instanceof Character)
        {
            return numberFmt.format((int)((Character)value).charValue());
        }
        if (value instanceof Float)
        {
            return numberFmt.format(((Float)value).floatValue());
        }
        if (value instanceof Double)
        {
            return numberFmt.format(((Double)value).doubleValue());
        }
        throw new UnsupportedOperationException("value");
    }

    /**
     * The pattern decides the digits and grouping, while the locale's symbols decide the
     * characters used for separators and signs.
     */
    NumberFormat getNumberFormat(String pattern)
    {
        DecimalFormatSymbols decFmtSymbols = new DecimalFormatSymbols(this.ulocale);
        return new DecimalFormat(pattern, decFmtSymbols);
    }

    /**
     * Builds a new formatter for one of the four number kinds and throws for any date or time
     * kind.
     */
    NumberFormat getNumberFormat(LocaleFormat localFormat, String myCurrency)
    {
        NumberFormat nf;

        if (localFormat.equals(LocaleFormat.GENERAL_NUMBER))
        {
            nf = NumberFormat.getInstance(this.ulocale);
            if (nf instanceof DecimalFormat)
            {
                DecimalFormat df = (DecimalFormat)nf;
                // A tie rounds away from zero. For example, 2.5 shown with no decimals becomes 3
                // rather than the half-even result 2.
                df.setRoundingMode(com.ibm.icu.math.BigDecimal.ROUND_HALF_UP);
            }
        }
        else if (localFormat.equals(LocaleFormat.SCIENTIFIC))
        {
            nf = NumberFormat.getScientificInstance(this.ulocale);
        }
        else if (localFormat.equals(LocaleFormat.PERCENT))
        {
            nf = NumberFormat.getPercentInstance(this.ulocale);
            if (nf instanceof DecimalFormat)
            {
                DecimalFormat df = (DecimalFormat)nf;
                // Percent values are multiplied by 100 before display, so 0.125 becomes 12.5%
                // while the fraction cap below is in force.
                df.setRoundingMode(com.ibm.icu.math.BigDecimal.ROUND_HALF_UP);
            }
        }
        else
        {
            if (!localFormat.equals(LocaleFormat.CURRENCY))
            {
                throw new UnsupportedOperationException("localFormat");
            }
            nf = NumberFormat.getCurrencyInstance(this.ulocale);
            // Only a non-empty code replaces the currency the locale implies.
            if (myCurrency != null && myCurrency.length() != 0)
            {
                nf.setCurrency(Currency.getInstance(myCurrency));
            }
        }
        // Applied to every kind: in an English locale the general-number default keeps three
        // fraction digits, so 1.23456 would become 1.235, but with this cap it stays 1.23456.
        nf.setMaximumFractionDigits(100);
        return nf;
    }

    /**
     * Returns a new, uncached formatter for the stored pattern of the given kind; a number kind
     * throws. Each branch that returns replaces the empty starting pattern.
     */
    SimpleDateFormat getDateFormat(LocaleFormat localeFormat)
    {
        String pattern = "";
        if (localeFormat.equals(LocaleFormat.SHORTDATE))
        {
            pattern = this.shortDatePattern;
        }
        else if (localeFormat.equals(LocaleFormat.LONGDATE))
        {
            pattern = this.longDatePattern;
        }
        else if (localeFormat.equals(LocaleFormat.SHORTDATETIME))
        {
            pattern = this.shortDateTimePattern;
        }
        else if (localeFormat.equals(LocaleFormat.LONGDATETIME))
        {
            pattern = this.longDateTimePattern;
        }
        else if (localeFormat.equals(LocaleFormat.SHORTTIME))
        {
            pattern = this.shortTimePattern;
        }
        else
        {
            if (!localeFormat.equals(LocaleFormat.LONGTIME))
            {
                throw new UnsupportedOperationException("localeFormat");
            }
            pattern = this.longTimePattern;
        }
        return new SimpleDateFormat(pattern, this.ulocale);
    }

    /**
     * Creates the formatter for a pattern on first use and reuses it afterwards.
     */
    String formatDate(String pattern, Calendar date)
    {
        SimpleDateFormat dateFmt;
        if (this.dateFormater.containsKey(pattern))
        {
            dateFmt = this.dateFormater.get(pattern);
        }
        else
        {
            dateFmt = new SimpleDateFormat(pattern, this.ulocale);
            this.dateFormater.put(pattern, dateFmt);
        }
        // Copies the date's own wall-clock fields into the shared calendar, so a value at 23:30 in
        // UTC+9 prints as 23:30 whatever the default zone of the program is.
        this.calendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
        return dateFmt.format(this.calendar, new StringBuffer(), this.fieldPos).toString();
    }

    /**
     * Shares its cache with formatDate, so one pattern used for both dates and times maps to one
     * formatter.
     */
    String formatTime(String pattern, TimeOfDay timeOfDay)
    {
        SimpleDateFormat dateFmt;
        if (this.dateFormater.containsKey(pattern))
        {
            dateFmt = this.dateFormater.get(pattern);
        }
        else
        {
            dateFmt = new SimpleDateFormat(pattern, this.ulocale);
            this.dateFormater.put(pattern, dateFmt);
        }
        // The TimeOfDay is turned into a Calendar so the same field copy as in formatDate can be
        // used.
        Calendar time = timeOfDay.toCalendar();
        this.calendar.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DATE), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
        return dateFmt.format(this.calendar, new StringBuffer(), this.fieldPos).toString();
    }

    /**
     * The same fixed relative path serves the GET in refresh() and the PUT in save().
     */
    HttpUrl getObjectUrl()
    {
        return new HttpUrl("/+LF/sess/cur/locale");
    }
}
