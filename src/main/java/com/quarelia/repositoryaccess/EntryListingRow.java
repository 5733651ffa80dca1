package com.quarelia.repositoryaccess;

import com.quarelia.util.Color;
import com.quarelia.util.TimeOfDay;

import java.util.Calendar;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A row in an EntryListing.
 */
public class EntryListingRow
{
  /**
   * This constructor is intended for internal use only. It is only
   * used by the EntryListing class.
   * @param header EntryListHeader that corresponds to this
   * row's columns.
   * @param columns The columns of data, represented as an array of Java objects.
   * @param listing The EntryListing that this row belongs to.
   * @param row The row number.
   * @param indexOfRowId Column containing the entry ID of this row.
   */
  EntryListingRow(EntryListHeader header, Object[] columns, EntryListingBase listing, int row, int indexOfRowId)
  {
    // Stores the array as passed, without copying; entries are read by 0-based index, parallel to
    // the header's cells.
    this.columns = columns;
    this.indexOfId = indexOfRowId;
    this.listing = listing;
    this.row = row;
    this.header = header;
  }

  /**
   * Get the EntryListing that this row belongs to.
   * @return Parent EntryListing
   */
  public EntryListingBase getListing()
  {
    return this.listing;
  }
  
  /**
   * Gets the EntryListHeader that corresponds to this row's columns.
   * @return The header of this EntryListingRow.
   */
  public EntryListHeader getHeader()
  {
    // Reads the header from the owning listing on every call, not from the header field that
    // getDatum and the lookups below use.
    return this.listing.getHeader();
  }

  /**
   * Get the row number of this row.
   * @return The EntryListingRow field represents the data in a single row of the EntryListing.
   *  The row number marks which row of the EntryListing this row corresponds to.
   */
  public int getRowNumber()
  {
    return this.row;
  }

  /**
   * Returns the number of columns in this row.
   * @return The number of columns in this row.
   */
  public int getColumnCount()
  {
    // Counts the data array, while getDatum checks against header.size(); the iterator is bounded
    // by this count.
    return this.columns.length;
  }

  /**
   * Returns the Entry that corresponds to this row.
   * @return The entry in this row.
   */
  public Entry toEntry()
  {
    return Entry.getById(this.getRowId(), false, listing.getSession());
  }

  /**
   * Returns the data at the given column index. The column index is a 1-based
   * value (first column = 1, second column = 2, ...). This is a low-level
   * method; it is recommended that you use other methods such as the ones
   * that index using "FieldIdentfier" instead.
   * @param column The 1-based column index.
   * @throws IllegalArgumentException {@code column} is less than 1 or greater than the number of columns.
   * @return The object representing the data queried for in this column. The object may be null if no
   *         data was specified for the column in the query.
   */
  public Object getDatum(int column)
  {
    // 1-based bounds, so column 1 reads index 0 and column header.size() reads the last index.
    if (column < 1 || column > this.header.size())
      throw new IllegalArgumentException("Out of range.");

    return this.getDatumAt(column - 1);
  }

  /**
   * Returns the datum at the given 0-based index, converted to the type of its system column.
   */
  Object getDatumAt(int index)
  {
    // The conversion below is chosen by the header cell at the same index, so columns and header
    // cells must line up.
    Object obj = this.columns[index];
    
    // Columns not listed here are returned as stored, so callers get raw values for them.
    switch(header.get(index).getSystemColumn())
    {
      case Path:
        if (obj != null)
          obj = EntryPath.toUserPathNoEscape((String)obj);
        break;
      case Color:
        if (obj != null) {
          // Expects an Integer; any other non-null raw value throws ClassCastException.
          obj = Color.fromBgr((Integer) obj);
        }
        break;
      case EntryType:
      case LinkType:
        // A missing type becomes UNKNOWN rather than null, so transformObject can switch on it
        // without a null check.
        if (obj == null)
        {
          obj = EntryType.UNKNOWN;
        }
        else
        {
          obj = EntryType.fromInt((Integer) obj);
        }
        break;
      case CreatorSid:
      case OwnerSid:
      case LockOwnerSid:
      case PLockOwnerSid:
        if (obj != null) {
           // SID columns arrive as byte arrays and must hold one when non-null.
           obj = new SecurityIdentifier((byte[]) obj); }
        break;
      case DispositionType:
        if (obj != null) {
          obj = RetentionType.fromInt((Integer) obj);
        }
        break;
      case DispositionAction:
        if (obj != null) {
          obj = DispositionAction.fromInt((Integer) obj);
        } else {
          // Null becomes NONE, so this column never yields null.
          obj = DispositionAction.NONE;
        }

        break;
      case OcrPageCount:
        if (obj != null) {
          obj = OcrState.fromInt((Integer) obj);
        } else {
          // Null becomes NO_PAGES, so this column never yields null.
          obj = OcrState.NO_PAGES;
        }
        break;
    }
    return obj;
  }

  /**
   * Walks 0-based positions and returns each column's formatted string; it does not support
   * removal.
   */
  private class EntryIterator implements Iterator<String>
  {

    private EntryIterator(EntryListingRow list)
    {
      this.row = list;
    }
    private int position = 0;
    private EntryListingRow row;

    @Override
    public void remove() throws UnsupportedOperationException
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasNext()
    {
      // Bounded by the data array length, not by the header size.
      if (this.position < this.row.getColumnCount())
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    @Override
    public String next()
    {
      // Formats the current position and then advances it, so a row of 3 columns yields positions
      // 0, 1 and 2.
      if(this.hasNext())
        return this.row.getDatumAsStringAt(this.position++);
      else
        throw new NoSuchElementException();
    }

  }

  /**
   * This implementation of Iterator&lt;{@link String}&gt; will iterate over each column in the row.
   * Every call to next() will return the next column's formatted string. Calling
   * remove() throws an UnsupportedOperationException. The method hasNext() will return {@code true} if
   * next() has not iterated over every column yet.
   * @return An iterator over the columns of this row.
   */
  public Iterator<String> iterator()
  {
    return new EntryIterator(this);
  }
  /**
   * Returns the datum at the given column index as a formatted string. The column index is a 1-based
   * value (first column = 1, second column = 2, ...). This is a low-level
   * method; it is recommended that you use other methods such as the ones
   * that index using FieldIdentfierHeaderCell instead.
   * @param column The 1-based column index.
   * @return The formatted datum at the column index {@code column}.
   * @throws IllegalArgumentException {@code column} is less than 1 or greater than the number of columns.
   */
  public String getDatumAsString(int column)
  {
    if (column < 1 || column > this.header.size())
      throw new IllegalArgumentException("index");

    return this.getDatumAsStringAt(column - 1);
  }

  /**
   * Returns the datum at the given 0-based index formatted with the listing's formats.
   */
  String getDatumAsStringAt(int index)
  {
    // Formats the value from transformObject rather than the plain datum, so entry types and
    // versions are expanded before formatting.
    return header.get(index).getEntryListFormat(this.listing.getFormats()).format(transformObject(index));
  }

  /**
   * Gets the value of a specific column for this row.
   * @return The specific value of this row.
   * @param systemColumn The system column whose value will be returned.
   */
  public Object getDatum(SystemColumn systemColumn)
  {
    // An absent column makes indexOf return -1, and getDatumAt then throws
    // ArrayIndexOutOfBoundsException.
    return this.getDatumAt(this.header.indexOf(
            new EntryListHeaderCell(ColumnTypeRelation.systemColumntoColumnId(systemColumn), 0)));
  }

  /**
   * Gets the string rendering of a specific column for this row.
   * @return A formatted string representing the value of the given system column.
   * @param systemColumn The system column whose value will be returned.
   */
  public String getDatumAsString(SystemColumn systemColumn)
  {
    return this.getDatumAsStringAt(this.header.indexOf(
        new EntryListHeaderCell(ColumnTypeRelation.systemColumntoColumnId(systemColumn), 0)));
  }

  /**
   * Gets the value of a field in this row.
   * @param fieldName The name of the field to retrieve the value of.
   * @return Value of the selected field.
   */
  public Object getDatum(String fieldName)
  {
    // Same rule as the system column lookup: an unknown field name ends in
    // ArrayIndexOutOfBoundsException.
    return this.getDatumAt(this.header.indexOf(new EntryListHeaderCell(fieldName)));
  }

  /**
   * Gets a formatted string representing the value of a field in this row.
   * @param fieldName The name of the field to retrieve the formatted value of.
   * @return String representation of the field value.
   */
  public String getDatumAsString(String fieldName)
  {
    // Unlike the index-based overload, this one formats through field rules built from the cell,
    // not through the listing's formats.
    int index = this.header.indexOf(new EntryListHeaderCell(fieldName));
    EntryListHeaderCell cell = this.header.get(index);
    Object value = this.getDatumAt(index);
    return formatFieldValueToString(value, cell);
  }

  private String formatFieldValueToString(Object value, EntryListHeaderCell cell)
  {
    // A null value always formats as an empty string.
    if (value == null)
      return "";

    FieldType fieldType = cell.getFieldType();
    // Non-custom columns are formatted with a field type derived from the cell id.
    if (cell.getColumnId() != ColumnID.Property)
    {
      // Ids that are not matched below keep the cell's own field type.
      if (cell.getId() == 2)
        fieldType = FieldType.LONG_INTEGER;
      else if (cell.getId() == 1 || cell.getId() == 3 || cell.getId() == 12 || cell.getId() == 11)
        fieldType = FieldType.NUMBER;
      else if (cell.getId() == 10)
        fieldType = FieldType.BLOB;
      else if (cell.getId() == 6)
        fieldType = FieldType.DATE;
      else if (cell.getId() == 7)
        fieldType = FieldType.DATETIME;
      else if (cell.getId() == 8)
        fieldType = FieldType.TIME;
    }

    // A temporary Field carries the type, multi-value flag and format, so its valueToString can do
    // the conversion.
    Field tempField = new Field(fieldType, this.listing.getSession());
    tempField.setMultiValue(cell.getIsMultiValued());
    tempField.setFormat(cell.getFieldFormat());
    // An empty or null pattern or currency leaves the Field's own setting in place.
    if (cell.getFormatPattern() != null && cell.getFormatPattern().length() != 0)
      tempField.setFormatPattern(cell.getFormatPattern());
    if (cell.getCurrency() != null && cell.getCurrency().length() != 0)
      tempField.setCurrency(cell.getCurrency());
    // The setters registered the temporary Field as a pending change of the session; it is not one.
    tempField.noteObjectState(false, false, false);
    // The listing holds TIME values as Calendar, while valueToString formats TIME from a TimeOfDay.
    if (fieldType.equals(FieldType.TIME) && value instanceof Calendar)
      value = TimeOfDay.fromCalendar((Calendar)value);

    return tempField.valueToString(value);
  }

  /**
   * Returns the entry ID of the entry in this row.
   * @return The entry ID of the entry in this row.
   */
  public int getRowId()
  {
    // The ID column must hold an Integer; a null value throws NullPointerException when unboxed.
    return (Integer)this.getDatumAt(this.indexOfId);
  }
  /**
   * Find if this row in the EntryListing is currently marked.
   * @return true if this row is marked.
   */
  public boolean isMarked()
  {
    // The marked state is kept by the listing and keyed by this row number.
    return this.listing.isMarked(this.row);
  }
  /**
   * Converts the datum at the given index into the object used for formatting: entry types
   * become internal entry types and versions become version objects.
   */
  private Object transformObject(Integer idx)
  {
    int index;
    // Starts from the converted datum, so entry types are already EntryType values and never null.
    Object obj = getDatumAt(idx);
    switch (this.header.get(idx).getSystemColumn())
    {
      case EntryType:
      case LinkType:        
        EntryType entrytype = (EntryType) obj;
        switch(entrytype)
        {
          case DOCUMENT:
            {
              index = this.header.indexOf(new EntryListHeaderCell(ColumnID.ElecFileSize, 0));
              Object elecsize = null;
              // The elecsize value must be a Long for this cast. A missing column, a null value or
              // 0 counts as a plain DOCUMENT.
              if (index != -1 && (elecsize = this.getDatumAt(index)) != null && (long)elecsize != 0)
              {
                obj = InternalEntryType.ELECTRONIC_DOCUMENT;
              }
              else
              {
                obj = InternalEntryType.DOCUMENT;
              }
            }
            break;
          case FOLDER:
            {
              index = this.header.indexOf(new EntryListHeaderCell(ColumnID.RecordFolderId, 0));
              Object recordfolderid = null;
              // Only a positive recordfolderid makes a RECORD_FOLDER. A missing column, null, zero
              // or a negative value gives FOLDER. The value must be an Integer.
              if (index != -1 && (recordfolderid = this.getDatumAt(index)) != null && (int)recordfolderid > 0)
              {
                obj = InternalEntryType.RECORD_FOLDER;
              }
              else
              {
                obj = InternalEntryType.FOLDER;
              }
            }
            break;
          case SHORTCUT:
            {
              index = this.header.indexOf(new EntryListHeaderCell(ColumnID.LinkType, 0));
              Object linktype = null;
              // The cast relies on getDatumAt having turned this column into an EntryType. A
              // shortcut takes its target's type, and any other or missing target gives UNKNOWN.
              if (index != -1 && (linktype = this.getDatumAt(index)) != null)
              {
                EntryType linktypevalue = (EntryType)linktype;
                if (linktypevalue.equals(EntryType.DOCUMENT))
                {
                  obj = InternalEntryType.DOCUMENT;
                }
                else if (linktypevalue.equals(EntryType.FOLDER))
                {
                  obj = InternalEntryType.FOLDER;
                }
                else if (linktypevalue.equals(EntryType.RECORD_SERIES))
                {
                  obj = InternalEntryType.RECORD_SERIES;
                }
                else
                {
                  obj = InternalEntryType.UNKNOWN;
                }
              }
              else
              {
                obj = InternalEntryType.UNKNOWN;
              }
            }
            break;
          case RECORD_SERIES:
            obj = InternalEntryType.RECORD_SERIES;
            break;
          // Covers every other entry type, including UNKNOWN.
          default:
            obj = InternalEntryType.UNKNOWN;
            break;
        }
        break;
      case Version:          
        // A document in no version group has no version, and that stays null.
        if (obj == null)
          break;
        Object islatest = null;
        // The version is paired with the islatest value, which must be a Boolean. A missing column
        // or a null value counts as false.
        index = this.header.indexOf(new EntryListHeaderCell(ColumnID.IsLatestVer, 0));
        if (index != -1 && (islatest = this.getDatumAt(index)) != null)
        {
          obj = new VersionObject((boolean)islatest, obj);
        }
        else
        {
          obj = new VersionObject(false, obj);
        }
        break;
    }
    return obj;
  }
  private Object[] columns;
  private EntryListingBase listing;
  private EntryListHeader header;
  private int indexOfId;
  private int row;
}
