package com.quarelia.repositoryaccess;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Element;

/**
 * Represents a value of a metadata field.
 */
public class FieldValue {

	/**
	 * Gets the type of a field.
	 *
	 * @return The type of a field.
	 */
	public FieldType getType() {
		return type;
	}

	/**
	 * Gets the name of the template used by the field.
	 *
	 * @return The name of the template used by the field.
	 */
	public String getTemplate() {
		return template;
	}

	/**
	 * Determines if the value of the field is independent of its template.
	 * <p>
	 * An independent field does not belong to a template.
	 * </p>
	 *
	 * @return True if the field is independent.
	 */
	public boolean isIndependent() {
		// Independent means no template name (null or empty) and a field name present, so a field
		// without a name is never independent.
		return (this.template == null || this.template.length() == 0) && this.fieldName != null;
	}

	/**
	 * Gets the value of the field.
	 *
	 * @return The value of the field.
	 */
	public Object getValue() {
		// Lists are copied shallowly and Calendar values cloned, so callers cannot change the
		// stored value through the result; list elements are still shared.
		if (this.value != null) {
			if (this.value instanceof List<?>) {
				ArrayList<Object> newVal = new ArrayList<Object>();
				List<?> val = (List<?>) this.value;
				int count = val.size();
				for (int i = 0; i < count; i += 1) {
					newVal.add(val.get(i));
				}
				return newVal;
			} else if (this.value instanceof Calendar) {
				return ((Calendar) this.value).clone();
			}
		}
		return this.value;
	}

	/**
	 * Gets the flags of the field.
	 *
	 * @return An integer that represents the flags of the field.
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * Gets the name of the field.
	 *
	 * @return The name of the field.
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Determines if a value is required.
	 *
	 * @return True if a value is required.
	 */
	public boolean isRequired() {
		// Flags is a bit set with 0x01 multi-value, 0x02 required and 0x04 indexed; for example 5
		// means multi-value and indexed but not required.
		return (this.flags & RequiredFlag) == RequiredFlag;
	}

	/**
	 * Determines if a field can handle multiple values.
	 *
	 * @return True if a field can handle multiple values.
	 */
	public boolean isMultiValue() {
		return (this.flags & MultiValueFlag) == MultiValueFlag;
	}

	/**
	 * Determines if a field is indexed.
	 *
	 * @return True if a field is indexed.
	 */
	public boolean isIndexed() {
		return (this.flags & IndexedFlag) == IndexedFlag;
	}

	/**
	 * Equality and the hash code depend on the field name only, so two values for the same field
	 * with different contents are equal; FieldValueCollection relies on this to find and replace
	 * fields.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		FieldValue other = (FieldValue) obj;
		return this.fieldName == null ? other.fieldName == null : this.fieldName.equals(other.fieldName);
	}

	public int hashCode() {
		return this.fieldName != null ? this.fieldName.hashCode() : 0;
	}

   /**
    * Reads proptype, propflags, propval and propvals children; the value is parsed only after the
    * loop, so proptype may follow the value elements.
    */
   FieldValue(Element elem) {
        String name;
        String valueText = "";
        ArrayList<String> lsValues = new ArrayList<String>();


        this.fieldName = elem.attributeValue("name");
        Iterator<?> iter = elem.elementIterator();
        while (iter.hasNext()) {
            Element child = (Element)iter.next();
            name = child.getName();
            if (name.equals(FieldValue.FieldTypeElementName)) {
                String val = child.getTextTrim();
                // The type code is the character code of the first character of the trimmed text;
                // empty text throws StringIndexOutOfBoundsException.
                this.type = FieldType.fromInt((int)val.charAt(0));
            } else if (name.equals(FieldValue.FieldFlagsElementName)) {
                // Non-numeric flag text throws NumberFormatException.
                this.flags = Integer.parseInt(child.getTextTrim());
            } else if (name.equals(FieldValue.FieldValElementName)) {
                valueText = child.getTextTrim();
            } else if (name.equals(FieldValue.FieldValsElementName)) {
                Iterator<?> values = child.elementIterator();
                while (values.hasNext()) {
                    child = (Element)values.next();
                    name = child.getName();
                    if (name.equals(FieldValue.FieldVElementName)) {
                        lsValues.add(child.getTextTrim());
                    }
                }
                this.value = lsValues.toArray();
            }
        }

        // Set the value of the field
        if (lsValues.isEmpty()) {
            // With no v elements the single propval text is parsed; without propval the default is
            // empty text.
            this.value = Field.parseValue(valueText, this.type);
        } else {
            ArrayList<Object> parsedValues = new ArrayList<Object>();
            int count = lsValues.size();
            for (int i = 0; i < count; i++) {
                parsedValues.add(Field.parseValue(lsValues.get(i), this.type));
            }
            this.value = parsedValues;
        }
    }

	void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * Stores the reference as given; FieldValueCollection.set makes the copies.
	 */
	void setValue(Object val) {
		this.value = val;
	}

    /**
     * Null gives an empty string. A DATE or DATETIME value that is not a Calendar falls through to
     * the default XML-escaped text.
     */
    static String valueToString(FieldType type, Object value) {
        if (value == null) {
            return "";
        } else {
            switch (type) {
		case BLOB: {
			byte[] bytes = (byte[]) value;
			try {
				return new String(Base64.encodeBase64(bytes), "US-ASCII");
			} catch (UnsupportedEncodingException err) {
				// ignore
			}
		}
		case DATE:
			if (value instanceof Calendar) {
				Calendar date = (Calendar) value;
				return ProtocolUtil.format(date, "EEE, d MMM yyyy");
			}
		case DATETIME:
			if (value instanceof Calendar) {
				Calendar date = (Calendar) value;
				return ProtocolUtil.format(date, "EEE, d MMM yyyy HH:mm:ss");
			}
		default:
			return XmlUtil.encodeString(XmlUtil.escapeXML(value.toString()));
            }
        }
    }

	FieldValue(String fieldName, int flags, FieldType type, Object val, String template) {
		this.fieldName = fieldName;
		this.flags = flags;
		this.type = type;
		this.value = val;
		this.template = template;
	}

	/**
	 * A non-null multi-value field becomes one element in the fields namespace with an LF:v child
	 * per list element, or one child for a non-list value; everything else is a single plain
	 * element.
	 */
	void toXML(Element parent) {
		if (this.isMultiValue() && this.value != null) {
			Element multiVals = parent.addElement("F:" + XmlUtil.toWebDavName(this.getFieldName()), "http://quarelia.com/namespaces/cr/fields/");
			if (this.value instanceof List<?>) {
				List<?> tmp = (List<?>) this.value;
				int count = tmp.size();
				for (int i = 0; i < count; i += 1) {
					multiVals.addElement("LF:v", "http://quarelia.com/namespaces/cr/").setText(valueToString(this.type, tmp.get(i)));
				}
			} else {
				multiVals.addElement("LF:v", "http://quarelia.com/namespaces/cr/").setText(valueToString(this.type, this.value));
			}
		} else {
			parent.addElement("F:" + XmlUtil.toWebDavName(this.getFieldName())).setText(valueToString(this.type, this.value));
		}
	}

    private String template;
    private String fieldName;
    private Object value;
    private int flags;
    private FieldType type;
    private static final String FieldTypeElementName = "proptype";
    private static final String FieldFlagsElementName = "propflags";
    private static final String FieldValElementName = "propval";
    private static final String FieldValsElementName = "propvals";
    private static final String FieldVElementName = "v";
    private static final int MultiValueFlag = 0x01;
    private static final int RequiredFlag = 0x02;
    private static final int IndexedFlag = 0x04;
}
