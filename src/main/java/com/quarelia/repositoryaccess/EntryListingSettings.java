package com.quarelia.repositoryaccess;

import java.util.EnumSet;

/**
 * Settings for a listing. The defaults are ascending order by Id, old versions kept, shortcuts
 * included and an empty entry type filter.
 */
public class EntryListingSettings {
	private ColumnSpecifierCollection collection;
	private SortDirection direction = SortDirection.ASCENDING;
	private ColumnSpecifier sortColumn = new ColumnSpecifier(SystemColumn.Id);
	private boolean omitoldversions = false;
	private boolean willincludeshortcuts = true;
	private EnumSet<EntryTypeFilter> entryfilter = EnumSet.noneOf(EntryTypeFilter.class);

	public EntryListingSettings() {
		collection = ColumnSpecifierCollection.getDefaultColumns();
	}
	/**
	 * The column collection is rebuilt, but the sort column and the filter set are shared with the
	 * source, so changing that set changes both.
	 */
	public EntryListingSettings(EntryListingSettings profile) {
		this.direction = profile.direction;
		this.sortColumn = profile.sortColumn;
		this.omitoldversions = profile.omitoldversions;
		this.willincludeshortcuts = profile.willincludeshortcuts;
		this.entryfilter = profile.entryfilter;
		
		this.collection = new ColumnSpecifierCollection(profile.getColumns());
	}

	public SortDirection getSortDirection()
    {
      return direction;
    }
  
	public void setSortDirection(SortDirection sortDirection)
    {
      // A null value is ignored and the previous direction is kept.
      if(sortDirection != null)
		direction = sortDirection;
    }
    /**
     * Gets the column that is being used to sort the EntryListing.
     * @return ColumnSpecifier that represents the column who's order
     * determines sort order of list.
     */
	public ColumnSpecifier getSortColumn()
    {
      return this.sortColumn;
    }
    /**
     * Sets the column to use for sorting the EntryListing.
     * @param column ColumnSpecifier that represents the column who's order will determine sort order of list.
     */
	public void setSortColumn(ColumnSpecifier column)
    {
      // A null value is ignored and the current sort column is kept.
      if (column != null) {
  		sortColumn = column;
      }
    }
	public boolean isOmitOldVersions()
    {
      return omitoldversions;
    }

	public void setOmitOldVersion(boolean omitOldVersions)
    {
      this.omitoldversions = omitOldVersions;
    }

	public EnumSet<EntryTypeFilter> getEntryFilter()
    {
      // Returns the stored set itself, so changes to it change these settings.
      return entryfilter;
    }
  
	public void setEntryFilter(EnumSet<EntryTypeFilter> filter)
    {
	  if(filter != null){
		entryfilter = filter;
      }
    }

    /**
     * Gets the columns that will be retrieved for each row.
     * @return Collection of column specifiers that represents all the columns that
     * will be retrieved for each row.
     */
	public ColumnSpecifierCollection getColumns()
    {
      // Returns a new collection, not the stored instance; use setColumns to change the columns.
      return new ColumnSpecifierCollection(this.collection);
    }
    /**
     * Sets the columns that will be retrieved for each row.
     * @param columns Collection of column specifiers that represents all the columns that
     * will be retrieved for each row.
     */
	public void setColumns(ColumnSpecifierCollection columns)
    {
      // Unlike the other setters, null is rejected here instead of being ignored.
      if(columns == null)
        throw new NullPointerException("columns");
      // Keeps the instance the caller passed.
      this.collection = columns;
    }
    /**
     * Sets whether shortcuts are included in the listing.
     * @param includeShortcuts New setting.
     */
    public void setIncludeShortcuts(boolean includeShortcuts)
    {
      this.willincludeshortcuts = includeShortcuts;
    }
    /**
     * Boolean that represents whether or not shortcuts are included in the listing.
     * @return true if shortcuts are included.
     */
    public boolean isIncludeShortcuts()
    {
      return this.willincludeshortcuts;
    }

}
