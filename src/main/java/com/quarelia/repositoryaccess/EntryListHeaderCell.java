package com.quarelia.repositoryaccess;

/**
 * A column header for an Entry list.
 */
public class EntryListHeaderCell {

    private int type;
    private String name;
    private String propPattern;
    private String propCurrency;
    private EntryListFormat listformat = null;
    private int columnId;
    private FieldType propType;
    private FieldFormat propformat = FieldFormat.NONE;
    private boolean multiValued;

    /**
     * System column: name stays null, so equals compares only the column ID.
     */
    EntryListHeaderCell(int columnID, int valueType)
    {
        this.columnId = columnID;
        this.type = valueType;
    }

    EntryListHeaderCell(String fieldName){
        this(fieldName, FieldType.STRING, FieldFormat.NONE, "", "", false);
    }

    /**
     * Field columns always take ID 100, the value isSystemColumn tests against.
     */
    EntryListHeaderCell(String fieldname, FieldType fieldtype, FieldFormat fieldformat, String fieldPattern, String fieldCurrency, boolean isMutiValued){
        this.columnId = ColumnID.Property;
        this.name = fieldname;
        this.propType = fieldtype;
        this.propformat = fieldformat;
        this.propPattern = fieldPattern;
        this.propCurrency = fieldCurrency ;
        this.multiValued = isMutiValued;
    }

    /**
     * The first result is cached, so later calls return it and ignore the pool argument. System
     * columns get a shared format from the pool by index; field columns get their own
     * FieldValueFormat.
     */
    EntryListFormat getEntryListFormat(EntryListFormatFactory pool)
    {
        int entrylistformat = -1;
        if (listformat != null)
            return listformat;
        if (isSystemColumn())
        {
            // A column-specific format takes precedence; unlisted IDs leave -1 and fall through to
            // the value-type switch.
            switch (columnId)
            {
            case ColumnID.AccessRights:
                entrylistformat = EntryListFormatFactory.EntryRights;
                break;
            case ColumnID.EntryType:
            case ColumnID.LinkType:
                entrylistformat = EntryListFormatFactory.EntryType;
                break;
            case ColumnID.DispositionType:
                entrylistformat = EntryListFormatFactory.DispositionType;
                break;
            case ColumnID.OcrPageCount:
                entrylistformat = EntryListFormatFactory.OcrState;
                break;
            case ColumnID.Version:
                entrylistformat = EntryListFormatFactory.Version;
                break;
            case ColumnID.DispositionAction:
                entrylistformat = EntryListFormatFactory.DispositionAction;
                break;
            }

            // no column-specific format: fall back to the column's value type
            if (entrylistformat < 0)
            {
                switch (this.type)
                {
                case 1: // int
                case 2: // long
                case 3: // double
                case 0xb: // embedded image
                case 0xc: // decimal
                    entrylistformat = EntryListFormatFactory.Number;
                    break;
                case 4: // bool
                    entrylistformat = EntryListFormatFactory.Boolean;
                    break;
                case 6: // filetime
                case 7: // filetimelocal
                case 8: // var-filetime
                    entrylistformat = EntryListFormatFactory.DateTime;
                    break;
                default:
                    entrylistformat = EntryListFormatFactory.Default;
                    break;
                }
            }
            // The index is always between 0 and 9 here.
            listformat = pool.getFormat(entrylistformat);
            return listformat;
        }
        // Built from the field's type, format, pattern and currency, plus the pool's locale.
        listformat = new FieldValueFormat(propType, propformat, propPattern, propCurrency, pool.getLocale());
        return listformat;
    }
    /**
     * Gets the column ID.
     *
     * @return The column ID for this header. If this column represents one of Quarelia's standard metadata columns, it maps to a value of {@link SystemColumn}.
     * If it is not a system column, {@link #isSystemColumn} will return false.
     *
     */
    public int getId() {
        return columnId;
    }

    /**
     * Returns the SystemColumn of this column.
     * @return The system column that corresponds to this column's ID.
     */
    public SystemColumn getSystemColumn(){
        return ColumnTypeRelation.columnIdtoSystemColumn(columnId);
    }

    public String getFieldName()
    {
      return this.name;
    }

    /**
     * 
     * @return True if this column represents a Quarelia metadata field.
     */
    public boolean isFieldColumn()
    {
        return !isSystemColumn();
    }  

    /**
     * Determines if this column represents a multi-value metadata field.
     * 
     * @return True if this column represents a multi-value metadata field.
     */
    public boolean getIsMultiValued()
    {
        return this.multiValued;
    }
    /**
     * Returns true if this column represents one of Quarelia's standard metadata columns.
     * @return true if this column represents one of Quarelia's standard metadata columns. Otherwise false.
     */
    public boolean isSystemColumn()
    {
        // Any ID other than 100 counts as a system column.
        return columnId != ColumnID.Property;
    }

    FieldType getFieldType()
    {
        return propType;
    }
    FieldFormat getFieldFormat(){

        return this.propformat;

    }
    int getColumnId() { return columnId; }
    int getColumnDataType() { return type; }
    String getFormatPattern(){
        return propPattern;
    }
    String getCurrency(){
        return propCurrency;
    }

    /**
     * System columns compare by ID and field columns by name; when this cell's name is null the
     * result is false.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }
        if(this.getClass() != obj.getClass()){
            return false;
        }
        final EntryListHeaderCell other = (EntryListHeaderCell) obj;
        if(this.isSystemColumn()){
            return this.columnId == other.columnId;
        }
        else{
            return (this.name == null) ? false : this.name.equals(other.name);
        }
    }

    @Override
    public int hashCode() {
        // Example: system column 0x11 with a null name gives 79*3+17 = 254, then 79*254+0 = 20066.
        int hash = 3;
        hash = 79 * hash + this.columnId;
        hash = 79 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }
}
