package com.quarelia.repositoryaccess;

import com.quarelia.protocol.ErrorCode;
import com.quarelia.protocol.HttpUrl;
import com.quarelia.util.TimeOfDay;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/** Represents a field in the repository. */
public class Field extends QuareliaObject {

    private FieldType fieldType = FieldType.STRING;
    private FieldFormat fieldFormat = FieldFormat.NONE;

    private int containingTemplateCount;
    private int id;
    /**
     * 40 is the default maximum length, the same value setType and fromXML restore for string,
     * list and blob fields.
     */
    private int length = 40;
    private int flags;
    private int entryCount;

    private String name;
    private String description = "";
    private String condition;
    private String conditionError;
    private String currency;
    private String formatPattern;

    private boolean required;

    private boolean multiValue;

    private boolean indexed;

    private Object defaultValue;

    /**
     * Each flag turns true once its lazy part is loaded: l=2 template names, l=3 list items, l=5
     * entry count.
     */
    private boolean level2;
    private boolean level3;
    private boolean level5;

    private ArrayList<String> containingTemplates = new ArrayList<String>();

    private FieldItemList items = new FieldItemList();

    /** Empty field to be used for constructing a field. */
    public Field(Session session) {
        super(session);
    }

    /**
     * Initializes a new instance of the {@link Field} class with a specified field ID.
     *
     * @param id the ID of the field
     * @param session an authenticated session
     */
    public Field(int id, Session session) {
        super(session);
        this.id = id;
    }

    /**
     * Initializes a new instance of the {@link Field} with the specified field
     * name.
     *
     * @param fieldName Name of the field.
     * @param session an authenticated session
     */
    public Field(String fieldName, Session session) {
        super(session);
        this.name = fieldName;
    }

    /**
     * Loads the definition of the named field from the repository.
     *
     * @param name Name of field to be retrieved.
     * @param session An authenticated session.
     * @return A {@link Field} object for the specified field name.
     */
    public static Field getByName(String name, Session session) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name");
        }
        if (session == null || session.isAuthenticated() == false) {
            throw new IllegalArgumentException("session");
        }
        Field field = new Field(name, session);
        field.refresh();
        return field;
    }

    /**
     * Loads the definition of the field with the specified ID from the repository.
     *
     * @param id The ID of the field to retrieve.
     * @param session An authenticated session.
     * @return A {@link Field} object with the specified ID.
     */
    public static Field getById(int id, Session session) {
        // Ids below 1 are rejected before any request is made.
        if (id < 1 || session == null || session.isAuthenticated() == false) {
            throw new IllegalArgumentException();
        }
        Field field = new Field(id, session);
        field.refresh();
        return field;
    }

    /** Initialize a new instance of the {@link Field} class with a specified field type. */
    Field(FieldType fieldType, Session session) {
        super(session);
        this.fieldType = fieldType;
    }

    /**
     * Returns a {@link FieldCollection} containing the definitions for all fields defined in the repository.
     *
     * @param session an authenticated session
     * @return the collection of the field definitions
     */
    public static FieldCollection getAllFields(Session session) {
        if (session == null || session.isAuthenticated() == false) {
            throw new IllegalArgumentException("session");
        }
        HttpUrl url = new HttpUrl("/+LF/prop");
        return Field.getFields(url, session);
    }

    /**
     * Returns a {@link FieldCollection} containing the definitions for all fields
     * assigned to at least one template.
     *
     * @param session an authenticated session
     * @return the collection of the assigned field definitions
     * @see #getUnassignedFields
     */
    public static FieldCollection getAssignedFields(Session session) {
        HttpUrl url = new HttpUrl("/+LF/prop", "type=assigned");
        return Field.getFields(url, session);
    }

    /**
     * Returns a {@link FieldCollection} containing the definitions for all fields
     * that are not assigned to any template.
     *
     * @param session an authenticated session
     * @return the collection of {@link Field} objects that are not assigned to any template
     * @see #getAssignedFields
     */
    public static FieldCollection getUnassignedFields(Session session) {
        HttpUrl url = new HttpUrl("/+LF/prop", "type=unassigned");
        return Field.getFields(url, session);
    }

    /**
     * Gets the effective permissions of the current session's user for the field
     * with the specified ID.
     *
     * @param id an integer specifying the field ID.
     * @param session an authenticated session
     * @return An {@link EnumSet} which specifying the effective permissions.
     */
    public static EnumSet<FieldRights> getEffectiveRights(int id, Session session) {
        if (id < 1 || session == null || session.isAuthenticated() == false) {
            throw new IllegalArgumentException();
        }

        HttpUrl url = new HttpUrl("/+LF/prop?id=" + Integer.toString(id));
        return Field.getEffectiveRightsFromServer(url, session);
    }

    /**
     * Gets the effective permissions of the current session's user for the named field.
     *
     * @param name a string specifying the field name
     * @param session an authenticated session
     * @return the effective permissions for the specified field name.
     */
    public static EnumSet<FieldRights> getEffectiveRights(String name, Session session) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name");
        }
        if (session == null || session.isAuthenticated() == false) {
            throw new IllegalArgumentException("session");
        }

        HttpUrl url = new HttpUrl("/+LF/prop/" + ProtocolUtil.escapeString(name));
        return Field.getEffectiveRightsFromServer(url, session);
    }

    /**
     * PROPFIND with Depth 0 asks only for this field's own privilege set; 207 is the multistatus
     * code the call expects. Each privilege found under current-user-privilege-set adds one
     * FieldRights value, and a missing privilege adds nothing.
     */
    private static EnumSet<FieldRights> getEffectiveRightsFromServer(HttpUrl url, Session session) {
        EnumSet<FieldRights> fRights = EnumSet.noneOf(FieldRights.class);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Depth", "0");

        org.dom4j.Document reqcontent = DocumentHelper.createDocument();
        Element root = reqcontent.addElement("D:propfind", "DAV:");
        org.dom4j.Element propNode = root.addElement("D:prop", "DAV:");
        propNode.addElement("D:current-user-privilege-set", "DAV:");

        org.dom4j.Document content = ProtocolUtil.run("PROPFIND", url, headers, 207, reqcontent, session);

        ProtocolUtil.decodeMultistatusError(session, content);

        Element rootElement = (Element) content.selectSingleNode("/D:multistatus/D:response/D:propstat/D:prop/D:current-user-privilege-set");

        Node node = rootElement.selectSingleNode("D:privilege/D:read");
        if (node != null) {
            fRights.add(FieldRights.READ_VALUE);
        }
        node = rootElement.selectSingleNode("D:privilege/D:write-content");
        if (node != null) {
            fRights.add(FieldRights.SET_VALUE);
        }
        node = rootElement.selectSingleNode("D:privilege/D:read-acl");
        if (node != null) {
            fRights.add(FieldRights.READ_PERMISSIONS);
        }
        node = rootElement.selectSingleNode("D:privilege/D:write-acl");
        if (node != null) {
            fRights.add(FieldRights.CHANGE_PERMISSIONS);
        }
        node = rootElement.selectSingleNode("D:privilege/LF:write-once");
        if (node != null) {
            fRights.add(FieldRights.SET_VALUE_ONCE);
        }
        node = rootElement.selectSingleNode("D:privilege/LF:modify");
        if (node != null) {
            fRights.add(FieldRights.MODIFY_DEFINITION);
        }
        node = rootElement.selectSingleNode("D:privilege/LF:delete");
        if (node != null) {
            fRights.add(FieldRights.DELETE);
        }
        node = rootElement.selectSingleNode("D:privilege/LF:write-owner");
        if (node != null) {
            fRights.add(FieldRights.TAKE_OWNERSHIP);
        }

        // A propstat status that does not end in "200 OK" (trimmed, case ignored) throws the
        // decoded error instead of returning the rights read above. A missing or blank status is
        // accepted.
        node = content.selectSingleNode("/D:multistatus/D:response/D:propstat/D:status");
        if (node != null) {
            String text = node.getText();
            if (text != null && text.trim().length() != 0 && text.trim().toUpperCase().endsWith("200 OK") == false) {
                throw ProtocolUtil.decodeError(session, ProtocolUtil.decodeStatus(text.trim()).getCode(),
                        ErrorCode.NO_ERROR);
            }
        }

        return fRights;
    }


    /**
     * Gets the {@link FieldFormat} of this field.
     *
     * @return The {@link FieldFormat} of this field.
     */
    public FieldFormat getFormat() {
        return fieldFormat;
    }
    /** Set field format. */
    public void setFormat(FieldFormat newFieldFormat) {
        // Leaving CUSTOM drops the pattern and leaving CURRENCY drops the currency, so save never
        // sends values the new format ignores.
        if (!newFieldFormat.equals(fieldFormat)) {
            fieldFormat = newFieldFormat;
            if (!fieldFormat.equals(FieldFormat.CUSTOM)) {
                formatPattern = null;
            }
            if (!fieldFormat.equals(FieldFormat.CURRENCY)) {
                currency = null;
            }
            noteObjectState(true/* modified */, willDelete(), isDeleted());
        }
    }

    /** Gets the number of entries that are currently assigned this field. */
    public int getAssignedEntryCount() {
        // The count is fetched on first use and kept until refresh resets it.
        if (!level5) {
            refreshLevel(5);
        }
        return entryCount;
    }

    /** Gets or sets the cached list of selectable items for a list field. */
    public FieldItemList getItemList() {
        // Items are fetched on first use and kept until refresh. The returned list is a copy, so
        // editing it does not change the field; setItemList does.
        if (!level3) {
            refreshLevel(3);
        }
        FieldItemList list = new FieldItemList();
        for (int i = 0; i < items.size(); i++) {
            list.add(items.get(i));
        }
        return list;
    }

    /** Set field items. */
    public void setItemList(List<String> newItemList) {
        if (newItemList == null) {
            throw new NullPointerException("newItemList");
        }
        // Replaces the whole list and marks the field modified even when the content is the same.
        items.clear();
        for (int i = 0; i < newItemList.size(); i++) {
            items.add(newItemList.get(i));
        }
        level3 = true;
        noteObjectState(true/* modified */, willDelete(), isDeleted());
    }

    /** Gets the containing templates' names. */
    public ArrayList<String> getContainingTemplates() {
        // Fetched on first use and kept until refresh. The caller gets a copy.
        if (!level2) {
            refreshLevel(2);
        }
        ArrayList<String> collection = new ArrayList<String>();
        for (int i = 0; i < containingTemplates.size(); i++) {
            collection.add(containingTemplates.get(i));
        }
        return collection;
    }
    /**
     * Gets the property flags of this field.
     * <p>
     * Use {@link Field#isMultiValue()} to determine if this field has multivalue and {@link Field#isRequired()} to determine if the field is required.
     *
     * @return An integer representing the flag.
     */
    public int getFlags() {
        return flags;
    }

    /** Get the default value of this field. */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /** Set the default value. */
    public void setDefaultValue(Object newDefaultValue) {
        // Null clears the default without marking the field modified.
        if (newDefaultValue == null) {
            defaultValue = null;
            return;
        }
        boolean isCompatible = false;
        Object obj = null;
        switch (fieldType) {
            case DATE:
            case DATETIME:
                isCompatible = newDefaultValue instanceof Calendar;
                // The Calendar is cloned so that later changes to the caller's object do not alter
                // the stored default.
                if (isCompatible) {
                    obj = (Calendar) ((Calendar) newDefaultValue).clone();
                }
                break;
            case LIST:
                if (newDefaultValue instanceof String) {
                    // A list default must already be one of the items, so set the item list first.
                    // A loaded field's items are fetched first if they were never read.
                    if (!level3 && !isNew()) {
                        refreshLevel(3);
                    }
                    isCompatible = items.contains((String) newDefaultValue);
                    obj = newDefaultValue;
                }
                break;
            case LONG_INTEGER:
                isCompatible = ((newDefaultValue instanceof Long)
                        || (newDefaultValue instanceof Integer)
                        || (newDefaultValue instanceof Short));
                obj = newDefaultValue;
                break;
            case NUMBER:
                isCompatible = ((newDefaultValue instanceof Number)
                        || (newDefaultValue instanceof Double)
                        || (newDefaultValue instanceof Float)
                        || (newDefaultValue instanceof Short)
                        || (newDefaultValue instanceof Long)
                        || (newDefaultValue instanceof Integer)
                        || (newDefaultValue instanceof BigDecimal)
                        );
                // BigDecimal is stored as a double and can lose digits: 9007199254740993 becomes
                // 9007199254740992.0.
                if (newDefaultValue instanceof BigDecimal) {
                    obj = ((BigDecimal) newDefaultValue).doubleValue();
                }
                else {
                    obj = newDefaultValue;
                }
                break;
            case SHORT_INTEGER:
                isCompatible = (newDefaultValue instanceof Short) || (newDefaultValue instanceof Integer);
                obj = newDefaultValue;
                break;
            case STRING:
                isCompatible = newDefaultValue instanceof String;
                obj = newDefaultValue;
                break;
            case TIME:
                isCompatible = newDefaultValue instanceof TimeOfDay;
                if (isCompatible) {
                    TimeOfDay timeVal = (TimeOfDay) newDefaultValue;
                    // Stores a new TimeOfDay built from hour, minute and second, not the caller's
                    // object.
                    obj = new TimeOfDay(timeVal.getHour(), timeVal.getMinute(), timeVal.getSecond());
                }
                break;
            default:
                break;
        }
        // Any value that matched no case ends here, including any blob default and a list string
        // that is not among the items.
        if (!isCompatible) {
            throw new UnsupportedOperationException("the default value must match the field type.");
        }
        defaultValue = obj;
        noteObjectState(true, willDelete(), isDeleted());
    }

    /**
     * Gets the effective rights for the current session's user against this field.
     * These rights will be the same that would be returned from
     * {@link Field#getEffectiveRights(int, Session)}.
     *
     * @return An {@link EnumSet} indicating the permissions
     * @see Field#getEffectiveRights(int, Session)
     */
    public EnumSet<FieldRights> getEffectiveRights() {
        return Field.getEffectiveRightsFromServer(getObjectUrl(), getSession());
    }
    /**
     * Returns true if this field is mandatory for all templates; false otherwise.
     *
     * @return <code>true</code> if this field is mandatory for all templates;
     * <code>false</code> otherwise.
     * @see Field#setRequired(boolean)
     */
    public boolean isRequired() {
        return this.required;
    }
    /** Set required parameter for this field. */
    public void setRequired(boolean required) {
        if (this.required != required) {
            this.required = required;
            if (required) {
                // The boolean and the flag bit are kept in step: getters read the boolean and save
                // sends flags. For example, flags 5 becomes 7.
                flags |= FLAG_REQUIRED;
            } else {
                flags &= ~FLAG_REQUIRED;
            }
            noteObjectState(true, willDelete(), isDeleted());
        }
    }

    /** Returns true if this field is new (has not been created in the repository). */
    public boolean isNew() {
        return getId()==0;
    }

    /** Return true if this field is indexed. */
    public boolean isIndexed() {
        return indexed;
    }
    /** Set indexed parameter for this field. */
    public void setIndexed(boolean indexed) {
        if (this.indexed != indexed) {
            this.indexed = indexed;
            if (indexed) {
                // Keeps the FLAG_INDEXED bit in step with the boolean, since save sends only
                // flags.
                flags |= FLAG_INDEXED;
            } else {
                flags &= ~FLAG_INDEXED;
            }
            noteObjectState(true, willDelete(), isDeleted());
        }
    }

    /** Gets a value indicating whether this field can be set to multiple values. */
    public boolean isMultiValue() {
        return multiValue;
    }

    /** Set multiValue parameter for this field. */
    public void setMultiValue(boolean multiValue) {
        if (this.multiValue != multiValue) {
            this.multiValue = multiValue;
            if (multiValue) {
                // Keeps the FLAG_MULTIVALUE bit in step with the boolean, since save sends only
                // flags.
                flags |= FLAG_MULTIVALUE;
            } else {
                flags &= ~FLAG_MULTIVALUE;
            }
            noteObjectState(true, willDelete(), isDeleted());
        }
    }

    /** Gets the number of templates to which this field is assigned. */
    public int getContainingTemplateCount() {
        return containingTemplateCount;
    }

    /** Gets the field ID of this field. */
    public int getId() {
        return id;
    }

    /** Gets or sets the maximum supported length when the field type is String, Blob, or List. */
    public int getLength() {
        return length;
    }

    /** Set length for this field. */
    public void setLength(int newLength) {
        // Length is allowed only for string, list and blob fields. Zero is accepted; negative
        // values are rejected.
        if (!isLengthApplicable()) {
            throw new UnsupportedOperationException("length is only applicable for variable length field types.");
        }
        if (newLength < 0) {
            throw new IllegalArgumentException("newLength");
        }
        if (newLength != length) {
            length = newLength;
            noteObjectState(true, willDelete(), isDeleted());
        }
    }

    /** Gets or sets the type of this field. */
    public FieldType getType() {
        return fieldType;
    }

    /** Set type of this field. */
    public void setType(FieldType newFieldType) {
        if (!newFieldType.equals(fieldType)) {
            fieldType = newFieldType;

            // The format is checked against the new type; an unfit one falls back to NONE, which
            // also clears pattern and currency.
            if (!isValidFormat(fieldType, fieldFormat)) {
                setFormat(FieldFormat.NONE);
            }

            // Length always resets on a type change, to 40 or to -1, whatever it was before.
            length = isLengthApplicable() ? 40 : -1;

            if (!isCurrencyApplicable()) {
                currency = null;
            }
            if (!isConditionApplicable()) {
                conditionError = null;
                condition = null;
            }
            // The default is always dropped because the old value may not match the new type.
            defaultValue = null;
            noteObjectState(true, willDelete(), isDeleted());
        }
    }

    /** Gets or sets the condition of this field. */
    public String getConstraint() {
        return condition;
    }

    /** Set condition of this field. */
    public void setConstraint(String newConstraint) {
        if (!isConditionApplicable()) {
            throw new UnsupportedOperationException("constraint can not be set for field with this type.");
        }
        // An empty string counts as no constraint, so "" and null behave the same.
        if (newConstraint != null && newConstraint.length() == 0) {
            newConstraint = null;
        }
        if ((newConstraint == null) && (condition == null)) {
            return;
        }
        if (((newConstraint == null) && (condition != null)) || (!newConstraint.equals(condition))) {
            condition = newConstraint;
            noteObjectState(true, willDelete(), isDeleted());
        }
    }

    /** Gets or sets the condition error message of this field. */
    public String getConstraintError() {
        return conditionError;
    }

    /** Set the condition error message. */
    public void setConstraintError(String newConstraintError) {
        if (!isConditionApplicable()) {
            throw new UnsupportedOperationException("constraint error can not be set for field with this type.");
        }
        // Unlike the constraint, an empty message is stored as given, not turned into null.
        if ((newConstraintError == null) && (conditionError == null)) {
            return;
        }
        if (((newConstraintError == null) && (conditionError != null)) || (!newConstraintError.equals(conditionError))) {
            conditionError = newConstraintError;
            noteObjectState(true, willDelete(), isDeleted());
        }
    }

    /** Gets or sets the name of this field. */
    public String getName() {
        return name;
    }

    /** Set name of this field. */
    public void setName(String newName) {
        // A field name must be non-empty; save also refuses a field without one.
        if (newName == null || newName.length() == 0) {
            throw new IllegalArgumentException("newName");
        }
        if (!newName.equals(name)) {
            name = newName;
            noteObjectState(true, willDelete(), isDeleted());
        }
    }

    /**
     * Gets or sets the description of this field.
     * Setting the description to an invalid string will cause a {@link QuareliaRepositoryException}
     * to be raised when {@link Field#save()} is called.
     *
     * @return the description of this field.
     */
    public String getDescription() {
        return description;
    }
    /** set field description. */
    public void setDescription(String newDescription) {
        // Null is rejected; an empty description is allowed.
        if (newDescription == null) {
            throw new IllegalArgumentException("newDescription");
        }
        if (!newDescription.equals(description)) {
            description = newDescription;
            noteObjectState(true, willDelete(), isDeleted());
        }
    }

    /** Gets or sets the currency of this field. */
    public String getCurrency() {
        return currency;
    }
    /** Set currency. */
    public void setCurrency(String newCurrency) {
        // Needs a NUMBER field whose format is already CURRENCY, so set the format first.
        if (!isCurrencyApplicable()) {
            throw new UnsupportedOperationException("currency can only be set for numeric fields with currency format.");
        }
        if ((newCurrency == null) && (currency == null)) {
            return;
        }
        if (((newCurrency == null) && (currency != null)) || (!newCurrency.equals(currency))) {
            currency = newCurrency;
            noteObjectState(true, willDelete(), isDeleted());
        }
    }

    /** Gets or sets the formatting pattern for custom formats. */
    public String getFormatPattern() {
        return formatPattern;
    }
    /** Set format pattern. */
    public void setFormatPattern(String newFormatPattern) {
        // The format must already be CUSTOM, so call setFormat before this.
        if (!fieldFormat.equals(FieldFormat.CUSTOM)) {
            throw new UnsupportedOperationException("The pattern can only be set on fields with a custom format.");
        }
        if ((newFormatPattern == null) && (formatPattern == null)) {
            return;
        }
        if (((newFormatPattern == null) && (formatPattern != null)) || (!newFormatPattern.equals(formatPattern))) {
            formatPattern = newFormatPattern;
            noteObjectState(true, willDelete(), isDeleted());
        }
    }

    /**
     * Gets a value indicating whether the length is applicable to this field based
     * on its type.
     * <p>
     * {@link Field#getLength()} and {@link Field#setLength(int)} only apply to
     * String, Blob and List field types.
     * </p>
     *
     * @return <code>true</code> if the length is applicable to this field based on
     * its type; <code>false</code> otherwise.
     */
    public boolean isLengthApplicable() {
        return fieldType.equals(FieldType.STRING) || fieldType.equals(FieldType.LIST)
                || fieldType.equals(FieldType.BLOB);
    }

    /**
     * Gets a value indicating whether the currency is applicable to this field based
     * on its type/format.
     *
     * @return <code>true</code> if the currency is applicable to this field based on
     *         its type/format; <code>false</code> otherwise.
     */
    public boolean isCurrencyApplicable() {
        return fieldType.equals(FieldType.NUMBER) && fieldFormat.equals(FieldFormat.CURRENCY);
    }

    /** Gets a value indicating whether a constraint can be set on this field based on its type. */
    public boolean isConditionApplicable() {
        return fieldType.equals(FieldType.LONG_INTEGER) || fieldType.equals(FieldType.NUMBER)
                || fieldType.equals(FieldType.SHORT_INTEGER) || fieldType.equals(FieldType.STRING);
    }

    /** Gets a value indicating whether a default value is applicable to this field based on its type. */
    public boolean isDefaultValueApplicable() {
        return fieldType != FieldType.BLOB;
    }

    /**
     * Refreshes the definition for this field with the current data in the repository.
     * All unsaved changes will be lost.
     */
    @Override
    public void refresh() {
        // Lazy flags and caches are reset before the base definition loads, so later getters fetch
        // again instead of returning stale data.
        level5 = false;
        level3 = false;
        level2 = false;
        containingTemplates.clear();
        items.clear();
        // -1 selects the full definition through getObjectUrl.
        refreshLevel(-1);
        super.refresh();
    }
    /**
     * Saves a newly created field to the repository or updates an existing
     * field in the repository.
     *
     * @see Field#refresh()
     */
    @Override
    public void save() {

        if (name == null || name.length() == 0) {
            throw new UnsupportedOperationException("Object not identified.");
        }
        // The name check above applies to deletion too. After the DELETE, which must answer 204,
        // the id goes back to 0 so that isNew reports true.
        if (willDelete()) {
            ProtocolUtil.run("DELETE", getObjectUrl(), null, 204, null, null, getSession());
            id = 0;
        }
        else if (isNew() || isModified()) {
            org.dom4j.Document reqcontent = DocumentHelper.createDocument();
            Element root = reqcontent.addElement("LF:prop", "http://quarelia.com/namespaces/cr/");
            root.addNamespace("D", "DAV:");
            root.addAttribute("name", name);
            root.addElement("LF:proptype", "http://quarelia.com/namespaces/cr/").setText(
                    fieldTypeToString(fieldType)
                    );

            // Flags are sent as a decimal number, for example 5 for multivalue plus indexed.
            root.addElement("LF:propflags", "http://quarelia.com/namespaces/cr/").setText(Integer.toString(flags));

            if (condition != null) {
                root.addElement("LF:condition", "http://quarelia.com/namespaces/cr/").setText(XmlUtil.encodeString(condition));
            }

            if (conditionError != null) {
                root.addElement("LF:conditionerror", "http://quarelia.com/namespaces/cr/").setText(XmlUtil.encodeString(conditionError));
            }

            if (description != null) {
                root.addElement("LF:descrip", "http://quarelia.com/namespaces/cr/").setText(XmlUtil.encodeString(description));
            }

            if (isLengthApplicable()) {
                root.addElement("LF:maxlength", "http://quarelia.com/namespaces/cr/").setText(Integer.toString(length));
            }

            if (defaultValue != null) {
                root.addElement("LF:def", "http://quarelia.com/namespaces/cr/").setText(defaultValueToString());
            }

            // NONE is never sent. The pattern and the currency go out only when format and type
            // make them meaningful, which matches what setFormat and setType clear.
            if (!fieldFormat.equals(FieldFormat.NONE)) {
                root.addElement("LF:propformat", "http://quarelia.com/namespaces/cr/").setText(
                        Integer.toString(fieldFormat.getValue()));
            }

            if (fieldFormat.equals(FieldFormat.CUSTOM) && formatPattern != null) {
                root.addElement("LF:proppattern", "http://quarelia.com/namespaces/cr/").setText(XmlUtil.encodeString(formatPattern));
            }

            if (isCurrencyApplicable() && currency != null) {
                root.addElement("LF:currency", "http://quarelia.com/namespaces/cr/").setText(currency);
            }

            if (fieldType.equals(FieldType.LIST)) {
                // The whole list replaces the stored one, so a loaded field's items are fetched
                // first if they were never read.
                if (!level3 && !isNew()) {
                    refreshLevel(3);
                }
                Element listVal = root.addElement("LF:list", "http://quarelia.com/namespaces/cr/");
                for (int i = 0; i < items.size(); i++) {
                    // Each item is XML-escaped and then encoded before it is placed in the list
                    // element.
                    listVal.addElement("LF:v", "http://quarelia.com/namespaces/cr/").setText(
                            XmlUtil.encodeString(XmlUtil.escapeXML(items.get(i)))
                            );
                }
            }

            HashMap<String, String> headers = new HashMap<String, String>();
            // "F" for a new field keeps the PUT from replacing an existing field of the same name.
            // "T" lets an update overwrite the stored definition.
            headers.put("Overwrite", isNew() ? "F" : "T");
            if (isNew()) {
                // A created field answers 201 and carries its new id in the X-LF-ID header.
                // Without that header the id stays 0 and the field still counts as new.
                String idVal = ProtocolUtil.run("PUT", getObjectUrl(), headers, 201, reqcontent, "X-LF-ID", getSession());
                if (idVal != null) {
                    id = Integer.parseInt(idVal);
                }
            }
            else {
                ProtocolUtil.run("PUT", getObjectUrl(), headers, 200, reqcontent, null, getSession());
            }
        }
        super.save();
    }

    @Override
    public Object clone() {
        // The template names and items are copied into the clone's own lists, so changing one list
        // does not affect the other. The default value object is shared by both fields.
        Field field = new Field(getSession());
        field.condition = this.condition; // readonly strings, no need to copy
        field.conditionError = this.conditionError; // readonly strings, no need to copy
        field.containingTemplateCount = this.containingTemplateCount;
        int count = this.containingTemplates.size();
        for (int i = 0; i < count; i++) {
            field.containingTemplates.add(this.containingTemplates.get(i));
        }
        field.currency = this.currency; // readonly strings, no need to copy
        field.defaultValue = this.defaultValue;
        field.description = this.description; // readonly strings, no need to copy
        field.entryCount = this.entryCount;
        field.fieldFormat = this.fieldFormat;
        field.fieldType = this.fieldType;
        field.flags = this.flags;
        field.formatPattern = this.formatPattern; // readonly strings, no need to copy
        field.id = this.id;
        field.indexed = this.indexed;
        field.isDeleted = this.isDeleted;
        field.isMarkedAsDeleted = this.isMarkedAsDeleted;
        field.isModified = this.isModified;

        int itemCount = this.items.size();
        for (int i = 0; i < itemCount; i++) {
            field.items.add(this.items.get(i));
        }
        field.length = this.length;
        field.level2 = this.level2;
        field.level3 = this.level3;
        field.level5 = this.level5;
        field.multiValue = this.multiValue;
        field.name = this.name; // readonly strings, no need to copy
        field.required = this.required;

        return field;
    }

    /**
     * Null gives "". For a multivalue field an array is joined with ";" and each element is
     * formatted on its own, so two values give "a;b". A non-array value is formatted as a single
     * value.
     */
    public String valueToString(Object value) {

        if (value == null) return "";
        if (multiValue) {
            Object arrayValue = value;
            if (arrayValue.getClass().isArray()) {
                StringBuilder strBuilder = new StringBuilder();
                for (int i = 0; i < Array.getLength(arrayValue); i++) {
                    if (strBuilder.length() != 0) {
                        strBuilder.append(";");
                    }
                    strBuilder.append(valueToString(Array.get(arrayValue, i)));
                }
                return strBuilder.toString();
            }
        }

        SessionLocale locale = getSession().getLocale();
        if (fieldType.equals(FieldType.NUMBER) || fieldType.equals(FieldType.LONG_INTEGER)
                || fieldType.equals(FieldType.SHORT_INTEGER)) {
            // Numeric kinds not listed here, such as BigDecimal, fall through to toString.
            if (value instanceof Integer || value instanceof Short || value instanceof Long || value instanceof Float
                    || value instanceof Double || value instanceof Byte) {
                if (fieldFormat.equals(FieldFormat.SCIENTIFIC)) {
                    return locale.format(value, LocaleFormat.SCIENTIFIC);
                } else if (fieldFormat.equals(FieldFormat.PERCENT)) {
                    return locale.format(value, LocaleFormat.PERCENT);
                } else if (fieldFormat.equals(FieldFormat.CURRENCY)) {

                    // An explicit currency code is used when one is set; otherwise the locale's
                    // own currency format applies.
                    if (currency != null && currency.length() != 0) {
                        return locale.formatCurrency(value, currency);
                    } else {
                        return locale.format(value, LocaleFormat.CURRENCY);
                    }
                } else if (fieldFormat.equals(FieldFormat.CUSTOM)) {
                    return locale.formatCustom(value, formatPattern);
                } else {
                    return locale.formatNumber(value, LocaleFormat.GENERAL_NUMBER);
                }
            }
        } else if (fieldType.equals(FieldType.DATE) || fieldType.equals(FieldType.DATETIME)) {
            if (value instanceof Calendar) {
                if (fieldFormat.equals(FieldFormat.LONG_DATE)) {
                    return locale.format((Calendar) value, CalendarFormatType.LONG_DATE);
                } else if (fieldFormat.equals(FieldFormat.LONG_DATE_TIME)) {
                    return locale.format((Calendar) value, CalendarFormatType.LONG_DATE_TIME);
                } else if (fieldFormat.equals(FieldFormat.SHORT_DATE)) {
                    return locale.format((Calendar) value, CalendarFormatType.SHORT_DATE);
                } else if (fieldFormat.equals(FieldFormat.SHORT_DATE_TIME)) {
                    return locale.format((Calendar) value, CalendarFormatType.SHORT_DATE_TIME);
                } else if (fieldFormat.equals(FieldFormat.CUSTOM)) {
                    return locale.formatCustom(value, formatPattern);
                } else {
                    // A date field with no date format falls back to the short date or short
                    // date-time form.
                    if (fieldType.equals(FieldType.DATE)) {
                        return locale.format((Calendar) value, LocaleFormat.SHORTDATE);
                    } else {
                        return locale.format((Calendar) value, LocaleFormat.SHORTDATETIME);
                    }
                }
            }
        } else if (fieldType.equals(FieldType.TIME)) {
            if (value instanceof TimeOfDay) {
                if (fieldFormat.equals(FieldFormat.LONG_TIME)) {
                    return locale.format(value, LocaleFormat.LONGTIME);
                } else if (fieldFormat.equals(FieldFormat.SHORT_TIME)) {
                    return locale.format(value, LocaleFormat.SHORTTIME);
                } else if (fieldFormat.equals(FieldFormat.CUSTOM)) {
                    return locale.formatCustom(value, formatPattern);
                }
            }
        }

        // Time values without a long, short or custom format end here, as do values whose Java
        // type does not match the field type.
        return value.toString();
    }

    /**
     * The lazy parts are fetched by id with an l=2, l=3 or l=5 query, and any other level fetches
     * the whole definition through getObjectUrl. For id 12 and level 3 the query is "id=12&l=3".
     */
    private void refreshLevel(int level) {
        HttpUrl url = null;
        switch (level) {
            case 5:
                url = new HttpUrl(new HttpUrl("/+LF/prop"), "id=" + Integer.toString(id) + "&l=5");
                break;
            case 3:
                url = new HttpUrl(new HttpUrl("/+LF/prop"), "id=" + Integer.toString(id) + "&l=3");
                break;
            case 2:
                url = new HttpUrl(new HttpUrl("/+LF/prop"), "id=" + Integer.toString(id) + "&l=2");
                break;
            default:
                url = getObjectUrl();
                break;
        }
        refresh(url, level);
    }
    private void refresh(HttpUrl url, int level) {
        org.dom4j.Document content = ProtocolUtil.run("GET", url, null, 200, null, getSession());
        if (level == 5) {
            // Level 5 leaves the entry count at 0 when the reply has no entrycount element.
            entryCount = 0;
            Element element = (Element) content.selectSingleNode("/LF:prop/LF:entrycount");
            if (element != null) {
                entryCount = Integer.parseInt(element.getTextTrim());
            }
            level5 = true;
        } else {
            // Level 3 and a full fetch empty the item list, and a full fetch also empties the
            // template names, so loaded data replaces the cache instead of adding to it.
            if (level != 2) {
                items.clear();
            }
            if (level == 3) {
                @SuppressWarnings("unchecked")
                List<Node> eleList = (List<Node>) content.selectNodes("/LF:list/LF:listval");
                for (int i = 0; i < eleList.size(); i++) {
                    items.add(((Element) eleList.get(i)).getTextTrim());
                }
                level3 = true;
            } else {
                containingTemplates.clear();
                if (level == 2) {
                    @SuppressWarnings("unchecked")
                    List<Node> eleList = (List<Node>) content.selectNodes("/LF:col/LF:pset");
                    for (int i = 0; i < eleList.size(); i++) {
                        containingTemplates.add(((Element) eleList.get(i)).getTextTrim());
                    }
                    level2 = true;
                }
                else {
                    Element element = (Element) content.selectSingleNode("/LF:prop");
                    // A reply without a prop root leaves the definition as it was.
                    if (element != null) {
                        fromXML(element);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the definition from a server prop element. Id, type and flags can come as
     * attributes or as child elements; the child elements are read later, so they win when both
     * are present.
     */
    void fromXML(Element content) {
        // Type and flags are reset first so that a prop without them reads as a plain string field
        // with no flags, not with values left over from an earlier load.
        fieldType = FieldType.STRING;
        flags = 0;
        if (content.attribute("name") != null) {
            name = content.attributeValue("name");
        }
        if (content.attribute("id") != null) {
            id = Integer.parseInt(content.attributeValue("id"));
        }
        if (content.attribute("propflags") != null) {
            String val = content.attributeValue("propflags");
            if (val != null && val.length() > 0) {
                flags = Integer.parseInt(val);
            }
        }
        if (content.attribute("proptype") != null) {
            String val = content.attributeValue("proptype");
            if (val != null && val.length() > 0) {
                fieldType = FieldType.fromInt(val.charAt(0));
            }
        }
        Element element = (Element) content.selectSingleNode("LF:id");
        if (element != null) {
            id = Integer.parseInt(element.getTextTrim());
        }
        element = (Element) content.selectSingleNode("LF:proptype");
        if (element != null) {
            String val = element.getTextTrim();
            if (val != null && val.length() > 0) {
                fieldType = FieldType.fromInt(val.charAt(0));
            }
        }
        condition = null;
        element = (Element) content.selectSingleNode("LF:condition");
        if (element != null) {
            condition = element.getTextTrim();
        }
        // This runs after the type reads because whether a condition applies depends on the type.
        // Moving the type reads below it would keep or drop conditions by the old type.
        condition = isConditionApplicable() ? condition : null;

        conditionError = null;
        element = (Element) content.selectSingleNode("LF:conditionerror");
        if (element != null) {
            conditionError = element.getTextTrim();
        }
        conditionError = isConditionApplicable() ? conditionError : null;

        description = null;
        element = (Element) content.selectSingleNode("LF:descrip");
        if (element != null) {
            description = element.getTextTrim();
        }

        length = isLengthApplicable() ? 40 : -1;
        element = (Element) content.selectSingleNode("LF:maxlength");
        if (element != null) {
            String val = element.getTextTrim();
            if (val != null && val.length() > 0) {
                length = Integer.parseInt(val);
            }
        }
        // Length is 40 by default for string, list and blob fields, and is forced to -1 for every
        // other type even when the server sent a maxlength.
        length = isLengthApplicable() ? length : -1;
        fieldFormat = FieldFormat.NONE;
        element = (Element) content.selectSingleNode("LF:propformat");
        if (element != null) {
            String val = element.getTextTrim();
            if (val != null && val.length() > 0) {
                fieldFormat = FieldFormat.fromInt(Integer.parseInt(element.getTextTrim()));
            }
        }

        currency = null;
        element = (Element) content.selectSingleNode("LF:currency");
        if (element != null) {
            currency = element.getTextTrim();
        }
        // Depends on both type and format, so it must stay after the propformat read.
        currency = isCurrencyApplicable() ? currency : null;

        formatPattern = null;
        element = (Element) content.selectSingleNode("LF:proppattern");
        if (element != null) {
            formatPattern = element.getTextTrim();
        }

        String defVal = null;
        element = (Element) content.selectSingleNode("LF:def");
        if (element != null) {
            // The text is not trimmed, so a string default keeps its leading and trailing spaces.
            defVal = element.getText();
        }

        element = (Element) content.selectSingleNode("LF:propflags");
        if (element != null) {
            String val = element.getTextTrim();
            if (val != null && val.length() > 0) {
                flags = Integer.parseInt(element.getTextTrim());
            }
        }

        // The booleans come from the final flags value. For example, flags 6 gives required and
        // indexed but not multivalue.
        required = (flags & FLAG_REQUIRED) == FLAG_REQUIRED;
        multiValue = (flags & FLAG_MULTIVALUE) == FLAG_MULTIVALUE;
        indexed = (flags & FLAG_INDEXED) == FLAG_INDEXED;

        element = (Element) content.selectSingleNode("LF:psetcount");
        if (element != null) {
            String val = element.getTextTrim();
            if (val != null && val.length() > 0) {
                containingTemplateCount = Integer.parseInt(element.getTextTrim());
            }
        }

        // Parsed last because the conversion depends on the final field type.
        defaultValue = parseValue(defVal, fieldType);

    }

    /**
     * While the id is 0, the field is addressed by its escaped name under /+LF/prop. Once an id is
     * known it is addressed by an id query, so a rename after loading still reaches the same
     * field.
     */
    private HttpUrl getObjectUrl() {
        if (id == 0 && (name == null || name.length() == 0)) {
            throw new QuareliaRepositoryException("Object not identified.");
        }
        if (id == 0) {
            return new HttpUrl("/+LF/prop/" + ProtocolUtil.escapeString(name));
        } else {
            return new HttpUrl(new HttpUrl("/+LF/prop"), "id=" + Integer.toString(id));
        }
    }

    private String defaultValueToString() {
        switch (fieldType) {
            case BLOB:
                byte[] bytes = (byte[]) defaultValue;
                try {
                    // Blob defaults go out as Base64 text. US-ASCII is a charset every Java
                    // runtime supports, so the empty-string fallback is not reached in practice.
                    return new String(Base64.encodeBase64(bytes), "US-ASCII");
                } catch (UnsupportedEncodingException e) {
                    return "";
                }
            case DATE:
                if (defaultValue instanceof Calendar) {
                    return ProtocolUtil.format((Calendar) defaultValue, "EEE, d MMM yyyy");
                }
            case DATETIME:
                if (defaultValue instanceof Calendar) {
                    return ProtocolUtil.format((Calendar) defaultValue, "EEE, d MMM yyyy HH:mm:ss");
                }
            default:
                break;
        }
        return XmlUtil.encodeString(XmlUtil.escapeXML(defaultValue.toString()));
    }
    /**
     * NONE and CUSTOM fit every type. Numeric types accept any format whose value lies between
     * GENERAL_NUMBER and SCIENTIFIC, so this relies on those formats being numbered as one
     * contiguous run. String, list and blob fields accept nothing else.
     */
    static boolean isValidFormat(FieldType fieldType, FieldFormat fieldFormat) {
        if (fieldFormat.equals(FieldFormat.CUSTOM) || fieldFormat.equals(FieldFormat.NONE)) {
            return true;
        }
        switch (fieldType) {
            case DATE:
                return fieldFormat.equals(FieldFormat.SHORT_DATE) || fieldFormat.equals(FieldFormat.LONG_DATE);
            case DATETIME:
                return fieldFormat.equals(FieldFormat.SHORT_DATE_TIME) || fieldFormat.equals(FieldFormat.LONG_DATE_TIME);
            case TIME:
                return fieldFormat.equals(FieldFormat.SHORT_TIME) || fieldFormat.equals(FieldFormat.LONG_TIME);
            case LONG_INTEGER:
            case NUMBER:
            case SHORT_INTEGER:
                return fieldFormat.getValue() >= FieldFormat.GENERAL_NUMBER.getValue()
                        && fieldFormat.getValue() <= FieldFormat.SCIENTIFIC.getValue();
            default:
                return false;
        }
    }
    /**
     * These are the one-letter type codes written as LF:proptype. STRING and any type not listed
     * are sent as "S".
     */
    static String fieldTypeToString(FieldType fieldType) {
        switch (fieldType) {
            case BLOB:
                return "B";
            case DATE:
                return "D";
            case DATETIME:
                return "A";
            case LIST:
                return "L";
            case LONG_INTEGER:
                return "I";
            case NUMBER:
                return "N";
            case SHORT_INTEGER:
                return "H";
            case TIME:
                return "T";
            default:
                break;
        }
        return "S";
    }
    /**
     * Empty or null text gives null for every type except STRING, which returns the input
     * unchanged.
     */
    static Object parseValue(String str, FieldType type) {
        if (str == null || str.length() == 0) {
            return type.equals(FieldType.STRING) ? str : null;
        }
        switch (type) {
            case BLOB:
                // Text containing % or $ is taken as a token rather than a literal value and
                // yields null for blob, date, datetime and time fields. String, list and number
                // texts are not checked this way.
                if (mayContainToken(str)) {
                    return null;
                }
                // A Base64 decoding failure yields null instead of an exception.
                try {
                    Base64 decoder = new Base64();
                    return decoder.decode(str);
                } catch (Exception e) {
                    return null;
                }
            case DATE:
                if (mayContainToken(str)) {
                    return null;
                }
                // Removes four characters, the space plus "GMT", so the text fits the date-only
                // pattern.
                if (str.endsWith("GMT")) {
                    str = str.substring(0, str.length() - 4);
                }
                return ProtocolUtil.parse(str, "EEE, d MMM yyyy");
            case DATETIME:
                if (mayContainToken(str)) {
                    return null;
                }
                // The pattern ends in a zone, so a value without one is read as GMT.
                if (!str.endsWith("GMT")) {
                    str = str + " GMT";
                }
                return ProtocolUtil.parse(str, "EEE, d MMM yyyy HH:mm:ss ZZZZ");
            case TIME:
                if (mayContainToken(str)) {
                    return null;
                }
                return TimeOfDay.parse(str);
            case LIST:
                return XmlUtil.unescapeXML(str);
            case STRING:
                return XmlUtil.unescapeXML(str);
            // Numbers are parsed strictly and throw NumberFormatException on bad text. For
            // SHORT_INTEGER, "70000" fails because it lies outside -32768..32767.
            case LONG_INTEGER:
                return Long.parseLong(str);
            case NUMBER:
                return Double.parseDouble(str);
            case SHORT_INTEGER:
                return Short.parseShort(str);
            default:
                return null;
        }
    }
    /**
     * One % or $ anywhere is enough; "100%" counts.
     */
    static boolean mayContainToken(String value) {
        return value.indexOf("%") != -1 || value.indexOf("$") != -1;
    }
    /**
     * Fields built from a listing carry only the base definition. Template names, items and the
     * entry count are fetched when first requested.
     */
    private static FieldCollection getFields(HttpUrl url, Session session) {
        org.dom4j.Document content = ProtocolUtil.run("GET", url, null, 200, null, session);

        FieldCollection collection = new FieldCollection();
        @SuppressWarnings("unchecked")
        List<Node> fields = (List<Node>) content.selectNodes("/LF:col/LF:prop");
        for (int i = 0; i < fields.size(); i++) {
            Field field = new Field(session);
            field.fromXML((Element) fields.get(i));
            collection.add(field);
        }
        return collection;
    }

    /** Multi-value field flag. */
    public static final int FLAG_MULTIVALUE = 0x01;

    /** Required field flag. */
    public static final int FLAG_REQUIRED = 0x02;

    /** Indexed field flag. */
    public static final int FLAG_INDEXED = 0x4;
}
