/*
 * Names one listing column either by a SystemColumn or by a non-empty field name. A specifier is a
 * field column exactly when its field name is set. equals and hashCode then compare only the field
 * name, or only the system column.
 */
package com.quarelia.repositoryaccess;

public class ColumnSpecifier {
	private SystemColumn systemColumn;
	private String fieldname;
	
	/**
	 * The system column is not checked here; with a null one, hashCode throws NullPointerException
	 * at getValue().
	 */
	public ColumnSpecifier(SystemColumn systemColumn) {
		this.systemColumn = systemColumn;
	}

	public ColumnSpecifier(String fieldname) {
		if((fieldname == null) || (fieldname.length() == 0)) {
			throw(new IllegalArgumentException("fieldname")); 
		}
		this.fieldname = fieldname;
	}
	
	public SystemColumn getSystemColumn() {
		return systemColumn;
	}
	
	public String getFieldName() {
		return fieldname;
	}
	
	public boolean isFieldColumn() {
		return (fieldname != null) && (fieldname.length() > 0);
	}

    public boolean isSystemColumn() {
    	return !isFieldColumn();
    }

    @Override
    public boolean equals(Object o) {
        if(o==null) {
        	return false;
        }
        if(this.getClass() != o.getClass()) {
            return false;
        }

        final ColumnSpecifier that = (ColumnSpecifier) o;
        // A field specifier never equals a system specifier. fieldname.equals(null) is false, and
        // the reverse compares a set system column with null.
        return this.isFieldColumn() ?
        		this.fieldname.equals(that.fieldname) :
        		this.systemColumn == that.systemColumn;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        if(isFieldColumn()) {
            hash = 59 * hash + (this.fieldname != null ? this.fieldname.hashCode() : 0);
        }
        else {
            hash = 59 * hash + this.systemColumn.getValue();
        }
        return hash;
    }

}
