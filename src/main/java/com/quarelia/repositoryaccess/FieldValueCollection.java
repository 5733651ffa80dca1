package com.quarelia.repositoryaccess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.dom4j.Element;

/**
 * Represents a collection of {@link com.quarelia.repositoryaccess.FieldValue}.
 */
public class FieldValueCollection{

	/**
	 * Initializes an instance of <code>FieldValueCollection</code>
	 */
	public FieldValueCollection() {
		// default constructor
	}

	/**
	 * Assigns a template to this <code>FieldValueCollection</code>
	 *
	 * @param pset The template.
	 */
	public void assignTemplate(Template pset) {
		// Don't do anything if template does not change
		if ( this.pset != null && pset != null && pset.getId() == this.pset.getId() ) {
			// The same id means the same template; returning here keeps current values, which the
			// removal and re-adding below would reset to null.
			return;
		}

		// Fields are removed by name, so any field sharing a name with an old template field is
		// dropped with its value.
		if ( this.pset != null ) {
			// Remove old template fields.
			FieldCollection psetFields = this.pset.getFields();
			int count = psetFields.size();
			for ( int i = 0;  i < count;  i += 1) {
				this.remove( psetFields.get(i).getName() );
			}
		}

		if ( pset != null ) {
			// Add new template fields.
			FieldCollection psetFields = pset.getFields();
			int count = psetFields.size();
			for ( int i = 0; i < count; i += 1 ) {
				// A field of the same name already present keeps its position, but its value
				// becomes null and it is tagged with this template's name.
				int index = this.add(psetFields.get(i), null);
				this.fields.get(index).setTemplate( pset.getName() );
			}
		}

		// Assign new template
		this.pset = pset;
	}

	/**
	 * Gets the name of the template assigned to this <code>FieldValueCollection</code>.
	 *
	 * @return The name of the template assigned to this <code>FieldValueCollection</code>.
	 */
	public String getTemplate() {
		// Returns an empty string, never null, when no template is assigned.
		return this.pset == null ? "" : this.pset.getName();
	}

	/**
	 * Gets the template fields contained in this <code>FieldValueCollection</code>.
	 *
	 * @return The template fields contained in this <code>FieldValueCollection</code>.
	 */
	public FieldValueCollection getTemplateFields() {
		// Only fields with a non-null template are copied, each as a new FieldValue; with no
		// template the result is empty.
		FieldValueCollection col = new FieldValueCollection();
		if ( this.pset != null ) {
			// Get template fields.
			int count = this.fields.size();
			for ( int i = 0; i < count; i += 1 ) {
				if ( this.fields.get(i).getTemplate() != null ) {
					col.add( this.fields.get(i) );
				}
			}

			// Assign a matching template.
			col.pset = (Template) this.pset.clone();
		}

		return col;
	}

	/**
	 * Returns an iterator for traversing this <code>FieldValueCollection</code>.
	 *
	 * @return A field iterator.
	 */
	public Iterator<FieldValue> iterator() {
		// Iterates the live list, so removing through the iterator changes this collection.
		return this.fields.iterator();
	}

	/**
	 * Adds a field to this <code>FieldValueCollection</code>.
	 *
	 * @param fieldVal The field to add.
	 * @return Index of the added field.
	 * @throws NullPointerException
	 */
	public int add(FieldValue fieldVal) {
		if ( fieldVal == null ) { throw new NullPointerException("fieldVal"); }

		// indexOf here uses FieldValue.equals, matching by field name; a match keeps the existing
		// name, template and position but takes flags, type and value from the argument.
		int index = this.fields.indexOf(fieldVal);
		FieldValue newVal;
		if ( index != -1 ) {
			FieldValue val = this.fields.get(index);
			newVal = new FieldValue(val.getFieldName(), fieldVal.getFlags(), fieldVal.getType(), fieldVal.getValue(),
									val.getTemplate());
			this.fields.remove(index);
			this.fields.add(index, newVal);
			return index;
		} else {
            newVal = new FieldValue(fieldVal.getFieldName(), fieldVal.getFlags(), fieldVal.getType(), fieldVal.getValue(),
									fieldVal.getTemplate());
			this.fields.add(newVal);
			return this.fields.size() - 1;
		}
	}

	/**
	 * Adds a field to this <code>FieldValueCollection</code>.
	 * <p>
	 * If the field is not part of this collection yet, then a new field is added with specified field and value.
	 * Otherwise, an existing field will be updated with the value.
	 * </p>
	 *
	 * @param field The field to set.
	 * @param val The value of the field.
	 * @return Index of the field being set.
	 * @throws IllegalArgumentException
	 */
	public int add(Field field, Object val) {
		if ( field == null || field.getName()  == null ||  field.getName().length() == 0 ) {
				throw new IllegalArgumentException("field"); }

		// The new value has no template, so it is independent unless it replaces an existing field
		// whose template is kept.
		FieldValue newVal = new FieldValue(field.getName(), field.getFlags(), field.getType(), val, null);
		return this.add(newVal);
	}

	/**
	 * Gets a field from this <code>FieldValueCollection</code>.
	 *
	 * @param fieldName The name of the field to get.
	 * @return The field.
	 */
	public FieldValue get(String fieldName) {
		// Returns null when the name is absent; an empty or null name throws instead.
		int index = this.indexOf(fieldName);
		if ( index != -1 ) {
			return this.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Gets a field from this <code>FieldValueCollection</code>.
	 *
	 * @param index The index of the field to get.
	 * @return The field.
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public FieldValue get(int index) {
		if ( index < 0 || index >= fields.size() ) { throw new ArrayIndexOutOfBoundsException("index"); }

		return fields.get(index);
	}

	/**
	 * Sets the value of a field..
	 *
	 * @param index The index of the field.
	 * @param val The value of the field.
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public void set(int index, Object val) {
		if ( index < 0 || index > this.fields.size() - 1 ) { throw new ArrayIndexOutOfBoundsException("index"); }


		// Calendar and byte array values are copied so later changes by the caller do not reach
		// the stored value; other objects are stored by reference.
		Object obj = null;
		if (val != null) {
			if (val instanceof Calendar) {
				obj = ((Calendar) val).clone();
			} else if (val instanceof byte[]) {
				byte[] values = (byte[]) val;
				byte[] tmp = new byte[values.length];
				int count = values.length;
				for (int i = 0; i < count; i += 1) {
					tmp[i] = values[i];
				}
				obj = tmp;
			} else {
				obj = val;
			}
		}
		this.fields.get(index).setValue(obj);
	}

	/**
	 * Sets the value of a field..
	 *
	 * @param fieldName The name of the field.
	 * @param val The value of the field.
	 * @throws IllegalArgumentException
	 */
	public void set(String fieldName, Object val) {
		if ( fieldName == null || fieldName.length() == 0 ) { throw new IllegalArgumentException("fieldName"); }

		// An unknown name gives -1, which makes set throw ArrayIndexOutOfBoundsException.
		int index = this.indexOf(fieldName);
		this.set(index, val);
	}

	/**
	 * Removes a field from this <code>FieldValueCollection</code>.
	 *
	 * @param fieldName The name of the field to remove.
	 * @return flag return status
	 * @throws IllegalArgumentException
	 */
	public boolean remove(String fieldName) {
		if ( fieldName == null || fieldName.length() == 0 ) { throw new IllegalArgumentException("fieldName"); }

		int index = this.indexOf(fieldName);
		if ( index != -1 ) {
			fields.remove(index);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Searches for the index of a field.
	 *
	 * @param fieldName The name of the field.
	 * @return Index of the field.
	 * @throws IllegalArgumentException
	 */
	public int indexOf(String fieldName) {
		if ( fieldName == null || fieldName.length() == 0 ) { throw new IllegalArgumentException("fieldName"); }

		int count = fields.size();
		for ( int i = 0; i < count; i += 1 ) {
			// Names are compared case-sensitively.
			if ( fields.get(i).getFieldName().equals(fieldName) ) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Clears this <code>FieldValueCollection</code>
	 */
	public void clear() {
		this.pset = null;
		this.fields.clear();
	}

	/**
	 * Gets the number of fields in this <code>FieldValueCollection</code>
	 */
	public int size() {
		return this.fields.size();
	}

	/**
	 * The template is cloned but FieldValue objects are shared, so setValue on a field affects
	 * both collections.
	 */
	public Object clone() {
		FieldValueCollection col = new FieldValueCollection();
		if ( this.pset != null ) {
			col.pset = (Template) this.pset.clone();
		}

		int count = fields.size();
		for ( int i = 0; i < count; i += 1 ) {
			col.fields.add(fields.get(i));
		}

		return col;
	}

	void toXML(Element parent, boolean includePset) {
		// The template name is written only when requested and assigned; fields follow in
		// collection order.
		if ( this.pset != null && includePset ) {
			parent.addElement("LF:pset", "http://quarelia.com/namespaces/cr/").setText( XmlUtil.encodeString(this.pset.getName()) );
		}

		if ( fields.size() > 0 ) {
			int count = this.fields.size();
			for ( int i = 0; i < count; i += 1 ) {
				this.fields.get(i).toXML(parent);
			}
		}
	}

	private Template pset;
	private ArrayList<FieldValue> fields = new ArrayList<FieldValue>();

}
