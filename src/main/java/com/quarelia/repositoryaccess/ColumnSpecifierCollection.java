/*
 * An ArrayList of ColumnSpecifier whose overloads wrap a field name or SystemColumn in a fresh
 * specifier before adding, removing or searching. Matching relies on ColumnSpecifier.equals, so
 * the fresh specifier finds any stored one naming the same column.
 */
package com.quarelia.repositoryaccess;

import java.util.ArrayList;

public class ColumnSpecifierCollection extends ArrayList<ColumnSpecifier> {

	/**
	 * Builds a new list on each call, so a caller may change the result without affecting later
	 * calls. It holds eleven system columns in this fixed order, starting with Name and Id.
	 */
	public static ColumnSpecifierCollection getDefaultColumns() {
		ColumnSpecifierCollection col = new ColumnSpecifierCollection();
		col.add(SystemColumn.Name);
		col.add(SystemColumn.Id);
		col.add(SystemColumn.EntryType);
		col.add(SystemColumn.PageCount);
		col.add(SystemColumn.CreationDate);
		col.add(SystemColumn.LastModified);
		col.add(SystemColumn.IsIndexed);
		col.add(SystemColumn.VolumeName);
		col.add(SystemColumn.ElecFileSize);
		col.add(SystemColumn.LinkType);
		col.add(SystemColumn.RecordFolderId);
		return col;
	}


	public ColumnSpecifierCollection() {
	}
	
	public ColumnSpecifierCollection(ColumnSpecifierCollection collection) {
		super(collection);
	}


    /**
     * No duplicate check is made, so adding the same field twice stores two specifiers; a null or
     * empty name throws IllegalArgumentException from the ColumnSpecifier constructor.
     */
    public boolean add(String fieldname) {
    	return super.add(new ColumnSpecifier(fieldname));
    }

    public boolean add(SystemColumn systemColumn) {
    	return super.add(new ColumnSpecifier(systemColumn));
    }

    /**
     * ArrayList.remove drops only the first equal specifier, so one call removes a single copy of
     * a field added twice.
     */
    public boolean remove(String fieldname) {
    	return super.remove(new ColumnSpecifier(fieldname));
    }

    public boolean contains(SystemColumn systemColumn) {
    	return super.contains(new ColumnSpecifier(systemColumn));
    }

    public boolean contains(String fieldname) {
    	return super.contains(new ColumnSpecifier(fieldname));
    }

    public boolean removeSystemColumn(SystemColumn systemColumn) {
    	return super.remove(new ColumnSpecifier(systemColumn));
    }

}
