/*
 * JUnit tests of fields, templates and entry field values. They cover listing, loading, creating
 * each field type, rights, template edits, value round trips on an entry, refusal of bad values
 * and display formatting through the session locale. Small helpers create and save a field, a list
 * field or a template, and gmt() builds calendar values in GMT so they can be compared in
 * milliseconds. Values are placed in a FieldValueCollection, given to an entry with setFields()
 * and written by save(); they are read back through getById or getByName and getFields().
 */
package com.quarelia.repositoryaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

import com.quarelia.util.Color;
import com.quarelia.util.TimeOfDay;

public class FieldJobsTest extends StandInTestBase {

    /**
     * Creates and saves a field of the given type so later lookups find it; a clashing name makes
     * save() throw DuplicateObjectException.
     */
    private static Field field(Session session, String name, FieldType type) {
        Field field = new Field(name, session);
        field.setType(type);
        field.save();
        return field;
    }

    /**
     * A LIST field gets its items in order, and they come back with their text unchanged,
     * backslashes included.
     */
    private static Field listField(Session session, String name, String... items) {
        Field field = new Field(name, session);
        field.setType(FieldType.LIST);
        field.setItemList(Arrays.asList(items));
        field.save();
        return field;
    }

    /**
     * The template's fields keep the order given, which later shows as getFields().get(1).
     */
    private static Template template(Session session, String name, Field... fields) {
        Template template = new Template(session);
        template.setName(name);
        FieldCollection list = new FieldCollection();
        list.addAll(Arrays.asList(fields));
        template.setFields(list);
        template.save();
        return template;
    }

    /**
     * clear() resets every calendar field, milliseconds included, before set(), so two calls with
     * the same arguments give the same getTimeInMillis(); months are zero-based, hence
     * Calendar.FEBRUARY.
     */
    private static Calendar gmt(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    @Test
    public void listAssignedAndUnassignedFields() {
        Session session = admin();
        Field assigned = field(session, "Listed assigned", FieldType.STRING);
        field(session, "Listed free", FieldType.NUMBER);
        template(session, "Listing template", assigned);
        // Names in the full list match without regard to case, so "listed FREE" is found.
        assertTrue(Field.getAllFields(session).contains("listed FREE"));
        // A field placed in a template counts as assigned; the other one counts as unassigned.
        assertEquals(assigned.getId(), Field.getAssignedFields(session).get("Listed assigned").getId());
        assertFalse(Field.getUnassignedFields(session).contains("Listed assigned"));
        assertTrue(Field.getUnassignedFields(session).contains("Listed free"));
    }

    @Test
    public void loadAFieldAndItsLazyParts() {
        Session session = admin();
        Field list = listField(session, "Colour", "Red", "Green \\ Blue");
        template(session, "Painted", list);
        // Loading by name gives the type; the containing templates, items and assigned count are
        // then checked on a copy loaded by id.
        Field byName = Field.getByName("Colour", session);
        assertEquals(FieldType.LIST, byName.getType());
        // The default for a LIST field is one of its items; it is set on this copy only and never
        // saved.
        byName.setDefaultValue("Red");
        assertEquals("Red", byName.getDefaultValue());
        Field byId = Field.getById(list.getId(), session);
        assertEquals(Arrays.asList("Painted"), byId.getContainingTemplates());
        assertEquals(Arrays.asList("Red", "Green \\ Blue"), byId.getItemList());
        assertEquals(0, byId.getAssignedEntryCount());
        byId.refresh();
        assertEquals("Colour", byId.getName());
    }

    @Test
    public void createChangeAndDeleteFieldsOfEveryType() {
        Session session = admin();
        // Each non-list type is created and read back with the same type.
        for (FieldType type : new FieldType[] {FieldType.STRING, FieldType.BLOB, FieldType.DATE, FieldType.DATETIME,
            FieldType.TIME, FieldType.NUMBER, FieldType.SHORT_INTEGER, FieldType.LONG_INTEGER}) {
            Field field = field(session, "Typed " + type, type);
            assertEquals(type, Field.getById(field.getId(), session).getType());
        }
        // A currency NUMBER field with a currency code, a Double default, the required flag and a
        // constraint containing &, quotes and comparison signs; all of these are read back
        // unchanged.
        Field amount = new Field("Amount", session);
        amount.setType(FieldType.NUMBER);
        amount.setFormat(FieldFormat.CURRENCY);
        amount.setCurrency("EUR");
        amount.setDefaultValue(Double.valueOf(2.5));
        amount.setRequired(true);
        amount.setConstraint("<= 100 & >= \"0\"");
        amount.save();
        Field loaded = Field.getByName("Amount", session);
        assertEquals("EUR", loaded.getCurrency());
        assertEquals(2.5, (Double) loaded.getDefaultValue(), 0);
        assertTrue(loaded.isRequired());
        assertEquals("<= 100 & >= \"0\"", loaded.getConstraint());

        listField(session, "Status", "Open", "Closed");
        Field status = Field.getByName("Status", session);
        // The containing templates are read before the description is changed and saved, and the
        // test then checks that the item list still holds both items in order.
        status.getContainingTemplates();
        status.setDescription("where & <how> it \"stands\"");
        status.save();
        Field reloaded = Field.getByName("Status", session);
        assertEquals("where & <how> it \"stands\"", reloaded.getDescription());
        assertEquals(Arrays.asList("Open", "Closed"), reloaded.getItemList());
        reloaded.getContainingTemplates();
        assertEquals(2, reloaded.getItemList().size());

        // Field names clash without regard to case.
        try {
            field(session, "amount", FieldType.STRING);
            fail("created a second field with the same name");
        } catch (DuplicateObjectException expected) {
        }
        // After delete() and save(), getByName throws ObjectNotFoundException.
        loaded.delete();
        loaded.save();
        try {
            Field.getByName("Amount", session);
            fail("a deleted field is still there");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void effectiveRightsOnFieldsAndTemplates() {
        Session session = admin();
        Field field = field(session, "Guarded", FieldType.STRING);
        Template template = template(session, "Guarded template", field);
        // The admin holds DELETE on the field and MODIFY on the template; "user" may read values
        // but not set them, and may not delete the template.
        assertTrue(field.getEffectiveRights().contains(FieldRights.DELETE));
        assertTrue(template.getEffectiveRights().contains(TemplateRights.MODIFY));
        Session user = logIn("user", "user");
        EnumSet<FieldRights> rights = Field.getEffectiveRights("Guarded", user);
        assertTrue(rights.contains(FieldRights.READ_VALUE));
        assertFalse(rights.contains(FieldRights.SET_VALUE));
        assertFalse(Template.getEffectiveRights(template.getId(), user).contains(TemplateRights.DELETE));
    }

    @Test
    public void listLoadChangeAndDeleteTemplates() {
        Session session = admin();
        Field first = field(session, "Invoice number", FieldType.LONG_INTEGER);
        Field second = field(session, "Invoice date", FieldType.DATE);
        Template template = template(session, "Invoice", first);
        // Template names also clash without regard to case.
        try {
            template(session, "invoice", second);
            fail("created a second template with the same name");
        } catch (DuplicateObjectException expected) {
        }
        Template loaded = Template.getByName("Invoice", session);
        loaded.setName("Bill");
        loaded.setDescription("to pay");
        // The fields are fetched, extended and set back, so the template ends with two fields and
        // the added one at index 1.
        FieldCollection fields = loaded.getFields();
        fields.add(second);
        loaded.setFields(fields);
        loaded.save();
        Template byId = Template.getById(template.getId(), session);
        assertEquals("Bill", byId.getName());
        assertEquals("to pay", byId.getDescription());
        assertEquals(2, byId.getFields().size());
        assertEquals("Invoice date", byId.getFields().get(1).getName());
        // Only a lower bound is checked, since templates from other tests may exist.
        assertTrue(Template.getAllTemplates(session).size() >= 1);
        assertEquals(0, byId.getAssignedEntryCount());
        byId.delete();
        byId.save();
        try {
            Template.getById(template.getId(), session);
            fail("a deleted template is still there");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void entryValuesOfEveryTypeRoundTrip() {
        Session session = admin();
        Field text = field(session, "V text", FieldType.STRING);
        Field list = listField(session, "V list", "a", "b");
        Field blob = field(session, "V blob", FieldType.BLOB);
        Field date = field(session, "V date", FieldType.DATE);
        Field dateTime = field(session, "V datetime", FieldType.DATETIME);
        Field time = field(session, "V time", FieldType.TIME);
        Field number = field(session, "V number", FieldType.NUMBER);
        Field shortInt = field(session, "V short", FieldType.SHORT_INTEGER);
        Field longInt = field(session, "V long", FieldType.LONG_INTEGER);
        // The multi-value field is given no type here; its value below is a list of strings.
        Field many = new Field("V many", session);
        many.setMultiValue(true);
        many.save();
        Template template = template(session, "Values", text, list);

        // assignTemplate brings the template's fields into the collection, and set() fills them by
        // name; the other fields are added with add() and are not part of the template.
        Folder folder = Folder.create("\\Valued", EntryJobsTest.NONE, session);
        FieldValueCollection values = folder.getFields();
        values.assignTemplate(template);
        // The text holds a newline and a backslash to check that both come back unchanged.
        values.set("V text", "line\none \\ two");
        values.set("V list", "b");
        values.add(blob, new byte[] {1, 2, 3});
        values.add(date, gmt(2024, Calendar.FEBRUARY, 5, 0, 0, 0));
        values.add(dateTime, gmt(2024, Calendar.FEBRUARY, 5, 13, 45, 10));
        values.add(time, new TimeOfDay(7, 8, 9));
        values.add(number, Double.valueOf(12.5));
        values.add(shortInt, Short.valueOf((short) 3));
        // 1L << 40 is 1 099 511 627 776, past the int range, which checks that a LONG_INTEGER
        // value comes back whole.
        values.add(longInt, Long.valueOf(1L << 40));
        values.add(many, Arrays.asList("x", "y"));
        folder.setFields(values);
        folder.save();

        // After reloading, both the entry and each template value report "Values" as their
        // template.
        Entry reloaded = Entry.getById(folder.getId(), false, session);
        assertEquals("Values", reloaded.getTemplate());
        FieldValueCollection got = reloaded.getFields();
        assertEquals("Values", got.getTemplate());
        assertEquals("line\none \\ two", got.get("V text").getValue());
        assertEquals("Values", got.get("V text").getTemplate());
        assertEquals("b", got.get("V list").getValue());
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) got.get("V blob").getValue());
        // Dates are compared as epoch milliseconds, so only the instant has to match, not the
        // calendar object.
        assertEquals(gmt(2024, Calendar.FEBRUARY, 5, 0, 0, 0).getTimeInMillis(),
            ((Calendar) got.get("V date").getValue()).getTimeInMillis());
        assertEquals(gmt(2024, Calendar.FEBRUARY, 5, 13, 45, 10).getTimeInMillis(),
            ((Calendar) got.get("V datetime").getValue()).getTimeInMillis());
        assertEquals(new TimeOfDay(7, 8, 9), got.get("V time").getValue());
        assertEquals(12.5, (Double) got.get("V number").getValue(), 0);
        assertEquals(Short.valueOf((short) 3), got.get("V short").getValue());
        assertEquals(Long.valueOf(1L << 40), got.get("V long").getValue());
        assertTrue(got.get("V many").isMultiValue());
        assertEquals(Arrays.asList("x", "y"), got.get("V many").getValue());
        // A value added outside the template is independent and can be removed by name, after
        // which indexOf gives -1.
        assertTrue(got.get("V long").isIndependent());
        got.remove("V long");
        // Setting null clears a template field's value while the field stays in the collection.
        got.set("V list", null);
        reloaded.setFields(got);
        reloaded.save();
        FieldValueCollection again = Entry.getById(folder.getId(), false, session).getFields();
        assertEquals(-1, again.indexOf("V long"));
        assertNull(again.get("V list").getValue());
        Field textField = Field.getByName("V text", session);
        // The text field is used by one entry, and reading its containing templates leaves that
        // count at 1.
        assertEquals(1, textField.getAssignedEntryCount());
        textField.getContainingTemplates();
        assertEquals(1, textField.getAssignedEntryCount());

        // A second copy saves a new text value; the earlier copy then saves only a comment change,
        // and "newer" stays, so that save doesn't write back the values the copy last held.
        Entry other = Entry.getById(folder.getId(), false, session);
        FieldValueCollection otherValues = other.getFields();
        otherValues.set("V text", "newer");
        other.setFields(otherValues);
        other.save();
        reloaded.setComment("only the comment");
        reloaded.save();
        assertEquals("newer", Entry.getById(folder.getId(), false, session).getFields().get("V text").getValue());
    }

    @Test
    public void badValuesAreRefusedAndListed() {
        Session session = admin();
        // A text field limited to 3 characters, so "too long" doesn't fit; "maybe" is not an item
        // of Choice.
        Field shortText = new Field("Short text", session);
        shortText.setLength(3);
        shortText.save();
        Field choice = listField(session, "Choice", "yes", "no");
        Folder folder = Folder.create("\\Refused", EntryJobsTest.NONE, session);
        FieldValueCollection values = new FieldValueCollection();
        values.add(shortText, "too long");
        values.add(choice, "maybe");
        folder.setFields(values);
        // The save throws MultiStatusException and lists the bad values in the order they were
        // added; neither is stored, so the folder still has 0 fields.
        try {
            folder.save();
            fail("saved values that do not fit their fields");
        } catch (MultiStatusException expected) {
        }
        List<BadFieldValue> bad = folder.getBadFieldValues();
        assertEquals(2, bad.size());
        assertEquals("Short text", bad.get(0).getObjectName());
        assertEquals("Choice", bad.get(1).getObjectName());
        assertEquals(0, Entry.getById(folder.getId(), false, session).getFields().size());

        // A value of a field that was deleted before the save is refused, and its bad-value entry
        // carries error code 9015.
        Field gone = field(session, "Soon gone", FieldType.STRING);
        FieldValueCollection unknown = new FieldValueCollection();
        unknown.add(gone, "value");
        gone.delete();
        gone.save();
        folder.setFields(unknown);
        try {
            folder.save();
            fail("saved a value of an unknown field");
        } catch (MultiStatusException expected) {
            assertEquals(9015, folder.getBadFieldValues().get(0).getErrorCode());
        }
        Field day = new Field("Refused default", session);
        day.setType(FieldType.DATE);
        // The setter itself refuses a text default for a DATE field and throws
        // UnsupportedOperationException.
        try {
            day.setDefaultValue("today");
            fail("took a text default for a date field");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void formatValuesForDisplay() {
        Session session = admin();
        // The locale is set to en_US and UTC, saved and reloaded before formatting, so the
        // expected strings follow US conventions.
        SessionLocale locale = session.getLocale();
        locale.setLocaleName("en_US");
        locale.setTimeZoneId("UTC");
        locale.save();
        locale.refresh();
        Field amount = new Field("Shown amount", session);
        amount.setType(FieldType.NUMBER);
        amount.setFormat(FieldFormat.CURRENCY);
        amount.setCurrency("USD");
        // CURRENCY with USD adds the symbol, a thousands comma and two decimals: 1234.5 gives
        // $1,234.50.
        assertEquals("$1,234.50", amount.valueToString(Double.valueOf(1234.5)));
        Field clock = new Field("Shown time", session);
        clock.setType(FieldType.TIME);
        clock.setFormat(FieldFormat.CUSTOM);
        clock.setFormatPattern("MM HH:mm");
        // The time value has no date, so the MM part of the pattern shows the current month, built
        // here the same way with zero padding (March gives 03).
        String month = String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1);
        assertEquals(month + " 07:08", clock.valueToString(new TimeOfDay(7, 8, 9)));

        // Plain locale number formatting keeps the decimals as given, 1,234.5, with no padding to
        // two places.
        assertEquals("1,234.5", new LocaleNumberFormat(locale).format(Double.valueOf(1234.5)));
        Calendar when = gmt(2024, Calendar.FEBRUARY, 5, 13, 45, 10);
        // DateTimeLocaleFormat gives the same text as converting to local time and formatting as
        // LONG_DATE_TIME.
        assertEquals(locale.format(locale.toLocal(when), CalendarFormatType.LONG_DATE_TIME),
            new DateTimeLocaleFormat(locale).format(when));
        FieldValueFormat percent = new FieldValueFormat(FieldType.NUMBER, FieldFormat.PERCENT, "", "", locale);
        // PERCENT multiplies by 100: 0.5 gives 50%.
        assertEquals("50%", percent.format(new BigDecimal("0.5")));

        // Parsing accepts single-digit parts and a millisecond part after the dot: 7:8:9.250 is 7
        // h 8 min 9 s 250 ms.
        assertEquals(new TimeOfDay(7, 8, 9, 250), TimeOfDay.parse("7:8:9.250"));
        // Hue is in degrees: 60 × 128/255 ≈ 30.1 for the first color and 240 − 30.1 ≈ 209.9 for
        // the second, each within 0.1.
        assertEquals(30.1f, Color.fromArgb(255, 128, 0).getHue(), 0.1f);
        assertEquals(209.9f, Color.fromArgb(0, 128, 255).getHue(), 0.1f);
    }
}
