package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** Provides access to an existing entry list and automatically reads and caches data as a result of a user's navigation of the list. */
public abstract class EntryListingBase extends CacheMap<EntryListingRow> implements Disposable
{
	//#region Member variables
	/** Server path where list is rooted */
	private HttpUrl url;

	/** Settings that the list is based on. */
	private EntryListingSettings settings;

	/** Continuation guid returned by the server. */
	private String continuationGuid;

	/** Current session */
	private Session sess;

	/** Column headers for the list. */
	EntryListHeader header;

	/** Server's returned number of rows */
	int rowcount;

	/** Index of the row id column in the list. */
	private int indexOfRowId = -1;

	/** Depth of the list */
	private EntryDepth depth = EntryDepth.ZERO;

	/** Stores formatters for the list. */
	private EntryListFormatFactory pool;

	/**
	 *  List of row numbers that have been marked when calling the
	 * <see cref="EntryListingBase.mark(int)">mark(int row)</see> method.
	 */
	private ArrayList<Integer> markedrows = new ArrayList<Integer>();

	/**
	 * List of entry ids that have been marked when calling the
	 * <see cref="EntryListingBase.mark(int)">mark(int row)</see> method.
	 */
	private ArrayList<Integer> markedentries = new ArrayList<Integer>();

	/** The default maximum amount of rows to keep in the cache */
	static final int DEFAULT_WINDOW_SIZE = 400;
	// #endregion

	// #region Constructors
	/**
	 * Constructs a EntryListingBase object.
	 *
	 * @param baseUrl the url at which the list resides
	 * @param profile the settings used to construct the list
	 * @param depth the depth of the list
	 * @param session the session used to access the list
	 */
	EntryListingBase(HttpUrl baseUrl, EntryListingSettings profile, EntryDepth depth, Session session)
	{
		super(DEFAULT_WINDOW_SIZE);
		this.url = baseUrl;
		this.settings = new EntryListingSettings(profile);
		ColumnSpecifierCollection collection = profile.getColumns();
		// Adds the Id column, and the columns that depend on EntryType or Version, before the
		// first request, so each fetched row carries the entry id that getRowId and marking rely
		// on.
		settings.setColumns(prepareSystemColumns(collection));
		this.depth = depth;
		this.sess = session;

		// This first fetch sets rowcount, header, indexOfRowId and the continuation guid. get() is
		// bypassed here because its bounds check uses rowcount, which is still 0 at this point and
		// would reject every row.
		getRowsetData(1, EntryListingBase.DEFAULT_WINDOW_SIZE);

	}

	// #endregion

	/**
	 * Returns a list of row indexes that have been marked through calling the
	 * <see cref="EntryListingBase.mark(int)">mark</see>,
	 * <see cref="EntryListingBase.mark(int, int)">mark(int from, int to)</see> or
	 * <see cref="EntryListingBase.markAll()">markAll</see> methods
	 *
	 * @return a list of marked row indexes
	 */
	public ArrayList<Integer> getMarkedRows()
	{
		return new ArrayList<Integer>(markedrows);
	}

	/**
	 * Returns a list of entry ids that have been marked through calling the
	 * <see cref="EntryListingBase.mark(int)">this.mark(int)</see> and
	 * <see cref="EntryListingBase.mark(int, int)">mark(int from, int to)</see>
	 *
	 * @return a list of entry ids that have been marked through calling the
	 * <see cref="EntryListingBase.mark">this.mark</see> method
	 */
	public ArrayList<Integer> getMarkedEntryIds()
	{
		return new ArrayList<Integer>(markedentries);
	}


	/**
	 * Retrieves header metadata for the list.
	 *
	 * @return header metadata for the list
	 */
	public EntryListHeader getHeader()
	{
		return new EntryListHeader(header);
	}

	/**
	 *  Return the total number of results in the list.
	 *
	 * @return the reported row count of the list.
	 */
	public int getRowCount()
	{
		return rowcount;
	}

	/**
	 *  The settings used to build the entry list.
	 *
	 * @return the settings used to build the entry list.
	 */
	public EntryListingSettings getSettings()
	{
		return new EntryListingSettings(settings);
	}

	/**
	 *  Retrieves the Session object of the session being used for the list object.
	 *
	 * @return the Session object of the session being used for the list object.
	 */
	public Session getSession()
	{
		return sess;
	}

	/**
	 * Get an iterator of all EntryListingRow objects in the list.
	 *
	 * @return an iterator to navigate the list
	 */
	public Iterator<EntryListingRow> iterator()
	{
		return iterator(1, getRowCount());
	}

	/**
	 * Get an iterator of all EntryListingRow objects in the list between the rows
	 * start and end.
	 *
	 * @param start
	 *            one-based index of the first row to iterate
	 * @param end
	 *            one-based index of the last row to iterate
	 *
	 * @return an iterator to navigate the list
	 */
	public Iterator<EntryListingRow> iterator(int start, int end)
	{
		// Clamps the range to 1..rowcount. A start past the end gives an iterator with no
		// elements, not an exception.
		return new EntryIterator(this, Math.max(start, 1), Math.min(end, getRowCount()));
	}

	/**
	 * Returns true if the entry list is empty.
	 *
	 * @return true if the entry list is empty; otherwise false.
	 */
	public boolean isEmpty()
	{
		return getRowCount() == 0;
	}

	/**
	 * Marks [as selected] one specified row in the list. Once marked, the row can be queried
	 * via the <see cref="EntryListingBase.isMarked(int)">isMarked(int row)</see> and
	 * <see cref="EntryListingBase.isEntryMarked(int)">isEntryMarked(int entryId)</see> methods.
	 *
	 * @param row
	 *            one-based index of row to mark.
	 * @return true if the row was marked; otherwise false.
	 */
	public boolean mark(int row)
	{
		// Out-of-range rows leave both lists untouched.
		if (row < 1 || row > getRowCount())
		{
			return false;
		}
		// Marking the same row again adds a second copy to both lists. getRowId goes through
		// get(), so marking a row outside the cache fetches a window from the server first.
		markedentries.add(getRowId(row));
		return markedrows.add(row);
	}

	/** Marks all rows in the list. */
	public void markAll()
	{

		for (int i = 1; i <= getRowCount(); i++)
		{
			mark(i);
		}
	}

	/**
	 * Marks [as selected] some rows in the list. Once marked, the rows can be queried
	 * via the <see cref="EntryListingBase.isMarked(int)">isMarked(int row)</see> and
	 * <see cref="EntryListingBase.isEntryMarked(int)">isEntryMarked(int entryId)</see> methods.
	 *
	 * @param startRow
	 *            one-based index of row to begin marking.
	 * @param endRow
	 *            one-based index of the last row to mark.
	 *
	 * @return the number of rows that were marked.
	 */
	public int mark(int startRow, int endRow)
	{
		int markCount = 0;
		// Rows outside 1..rowcount are skipped without error and are not counted. A row already
		// marked is counted again.
		for (int i = startRow; i <= endRow; i++)
		{
			if (mark(i))
			{
				markCount++;
			}
		}
		return markCount;
	}

	/** Removes all of the markings. */
	public void unmarkAll()
	{
		markedentries.clear();
		markedrows.clear();
	}

	/**
	 * Removes the markings of [some] rows int the list.
	 *
	 * @param startRow
	 *            one-based index of the start row to unmark.
	 * @param endRow
	 *            one-based index of the end row to unmark.
	 * @return the number of rows whose marking were removed.
	 */
	public int unmark(int startRow, int endRow)
	{
		int markedCount = 0;
		// Only rows that held a mark are counted.
		for (int i = startRow; i <= endRow; i++)
		{
			if (unmark(i))
			{
				markedCount++;
			}
		}
		return markedCount;
	}

	/**
	 * Removes the marking of a specified row in the list.
	 *
	 * @param row
	 *            one-based index of a row in the list.
	 *
	 * @return true if the row was unmarked; otherwise false.
	 */
	public boolean unmark(int row)
	{
		if (row < 1 || row > getRowCount())
		{
			return false;
		}
		// The boxed Integer makes remove() drop the matching value rather than the element at that
		// index; passing a plain int would remove by position.
		markedentries.remove(Integer.valueOf(getRowId(row)));
		// Boxed for the same reason. If a row was marked twice, one call removes only one copy, so
		// isMarked can still return true afterwards.
		return markedrows.remove(Integer.valueOf(row));
	}

	/**
	 * Queries whether the marking exists on a certain entry.
	 *
	 * @param id
	 *            the entry id to query.
	 * @return true if the entry is marked; otherwise false.
	 */
	public boolean isEntryMarked(int id)
	{
		return markedentries.contains(id);
	}

	/**
	 * Queries if the marking exists on a certain row.
	 *
	 * @param row
	 *            one-based index of the row to query.
	 * @return true if the row is marked; otherwise false.
	 */
	public boolean isMarked(int row)
	{
		return markedrows.contains(row);
	}

	/**
	 * Returns the number of values for a field for a multi-valued field column.
	 *
	 * @param rowNumber
	 *            a row in the list.
	 * @param fieldName
	 *            name of the field to query.
	 *
	 * @return the number of values of a multi-valued field.
	 * @throws IllegalArgumentException
	 *             if the row or field is invalid, or the field has no value count.
	 */
	public int getValueCount(int rowNumber, String fieldName)
	{
		if (rowNumber < 1 || rowNumber > rowcount)
		{
			throw new IllegalArgumentException("rowNumber");
		}
		if (fieldName == null || fieldName.length() == 0)
		{
			throw new IllegalArgumentException("Field name cannot be null or empty.");
		}
		EntryListingRow row = get(rowNumber);
		for (int i = 0; i < header.size(); i++)
		{
			EntryListHeaderCell headerCell = header.get(i);
			// Field names match without regard to case. The first multi-valued column with a
			// non-null value wins. A column that is not multi-valued, or has a null value, ends in
			// the same "does not exists" exception.
			if (headerCell.getFieldName().compareToIgnoreCase(fieldName) == 0 &&
					headerCell.getIsMultiValued() && row.getDatumAt(i) != null)
			{
				// The cell of a multi-valued column holds its value count. The cast fails unless
				// the value is an Integer.
				return (int) row.getDatumAt(i);
			}
		}
		throw new IllegalArgumentException("fieldName does not exists.");
	}

	/**
	 * Returns the value for a specified field.
	 *
	 * @param row
	 *            one-based index of a row in the list
	 * @param field
	 *            name of the field column
	 * @return the value for a specified field.
	 */
	public Object getDatum(int row, String field)
	{
		return get(row).getDatum(field);
	}

	/**
	 * Returns the value for a system column.
	 *
	 * @param row
	 *            one-based index of a row in the list
	 * @param systemColumn
	 *            one of the <see cref="SystemColumn"/> enumeration values.
	 * @return the value for the specified system column.
	 */
	public Object getDatum(int row, SystemColumn systemColumn)
	{
		return get(row).getDatum(systemColumn);
	}

	/**
	 * Gets the value for a certain column and row position.
	 *
	 * @param row
	 *            one-based index of a row in the list
	 * @param column
	 *            one-based offset of the column in the list
	 * @return the value for a certain column and row
	 * @throws IllegalArgumentException
	 */
	public Object getDatum(int row, int column)
	{
		if (column < 1 || column > header.size())
		{
			throw new IllegalArgumentException("column");
		}
		// Converts the one-based column to the zero-based index the row uses. For example, column
		// 1 reads index 0.
		return getDatumAt(row, column - 1);
	}

	private Object getDatumAt(int row, int column)
	{
		return get(row).getDatumAt(column);
	}

	/**
	 * Returns the string representation of the value for a system column and format.
	 *
	 * @param row
	 *            one-based index of a row in the list
	 * @param systemColumn
	 *            one of the <see cref="SystemColumn"/> enumeration values.
	 * @return the string representation of the value for the specified system column.
	 */
	public String getDatumAsString(int row, SystemColumn systemColumn)
	{
		return get(row).getDatumAsString(systemColumn);
	}

	/**
	 * Returns the string representation of the value for a specified field.
	 *
	 * @param row
	 *            one-based index of a row in the list
	 * @param field
	 *            name of the field column
	 * @return the string representation of the value for a specified field.
	 */
	public String getDatumAsString(int row, String field)
	{
		return get(row).getDatumAsString(field);
	}

	/**
	 * Gets the formatted value as a string for a certain column and row position.
	 *
	 * @param row
	 *            one-based index of a row in the list
	 * @param column
	 *            one-based offset of the column in the list
	 * @return the formatted value as a string
	 * @throws IllegalArgumentException
	 */
	public String getDatumAsString(int row, int column)
	{
		if (column < 1 || column > header.size())
		{
			throw new IllegalArgumentException("column");
		}
		return getDatumAsStringAt(row, column - 1);
	}

	private String getDatumAsStringAt(int row, int column)
	{
		return get(row).getDatumAsStringAt(column);
	}

	/**
	 * Searches for the name of a row for a name that begins with a prefix. If no
	 * matches are found, zero is returned.
	 *
	 * @param prefix
	 *            the beginning characters of the row name.
	 * @param startRow
	 *            the index of the row where search will begin.
	 * @return the row index of the row that matches the prefix if a match is found;
	 *         otherwise zero.
	 * @throws IllegalArgumentException
	 */
	public int getRowNumberForName(String prefix, int startRow)
	{
		if (startRow < 1)
		{
			throw new IllegalArgumentException("startRow");
		}
		String row;
		// An empty prefix matches at once and returns startRow, even when it is past the row
		// count. A null prefix throws at length().
		if (prefix.length() == 0)
		{
			return startRow;
		}
		else if (this.continuationGuid != null
				&& this.getSession().getSupportedFeatures().contains("x-rownum"))
		{
			row = ProtocolUtil.run("XROWNUM", this.getRowNumUrl(startRow, prefix), null, 200, null,
					"X-LF-RowNum", this.getSession());
			if (row != null && row.length() != 0)
			{
				return Integer.parseInt(row);
			}
		}
		// Search from the start row to the end, then wrap around to the beginning
		for (int i = startRow; i <= this.getRowCount(); i++)
		{
			// Matching ignores case and compares only the first prefix.length() characters of the
			// name.
			if (this.getDatumAsString(i, SystemColumn.Name).regionMatches(true, 0, prefix, 0, prefix.length()))
			{
				return i;
			}

		}
		// Wraps around. With startRow 5 of 10, rows 5..10 are checked, then 1..4. If startRow is
		// past the end, only this loop runs, over every row. Both loops may fetch windows.
		for (int i = 1; i < startRow; i++)
		{
			if (this.getDatumAsString(i, SystemColumn.Name).regionMatches(true, 0, prefix, 0, prefix.length()))
			{
				return i;
			}

		}
		return 0;
	}

	/**
	 * Returns the contents of a EntryListingRow as an entry object.
	 *
	 * @param row
	 *            a fixed row index in the entry list
	 * @return contents of a EntryListingRow as an entry object
	 */
	public Entry getEntry(int row)
	{
		return get(row).toEntry();
	}

	/**
	 * Retrieves the EntryListingRow as a particular position.
	 *
	 * @param row
	 *            a fixed row index in the entry list
	 * @return the EntryListingRow object as a particular position
	 */
	public EntryListingRow get(int row)
	{
		if (row < 1 || row > this.getRowCount())
			throw new IllegalArgumentException("index");
		// On a miss, a window of DEFAULT_WINDOW_SIZE rows is fetched starting at the requested
		// row. A forward scan therefore goes to the server about once per 400 rows.
		if (!this.isInCache(row))
			this.getRowsetData(row, DEFAULT_WINDOW_SIZE);
		return this.getFromCache(row);
	}

	/** Close this entry list and frees associated resources. */
	public void close()
	{
		// Without a continuation guid there is nothing to release on the server. The guid is not
		// cleared, so a second close sends the request again.
		if (continuationGuid == null)
			return;
		ProtocolUtil.run("XCLOSE", getCloseUrl(), null, 200, this.getSession());

	}

	/**
	 * Returns the entry ID of a specified row
	 *
	 * @param row
	 *            one-based index of a row in the list
	 * @return the entry ID of a specified row
	 */
	public int getRowId(int row)
	{
		return get(row).getRowId();
	}

	/**
	 * Get the formats being used for this list.
	 *
	 * @return the formats being used for this list.
	 */
	EntryListFormatFactory getFormats()
	{
		// Created on first use from the session locale and reused afterwards.
		if (pool == null)
			pool = EntryListFormatFactory.getInstance(sess.getLocale());
		return pool;
	}

	/**
	 * Iterates over a range of rows in the list.
	 */
	private class EntryIterator implements Iterator<EntryListingRow>
	{

		/**
		 * Current position
		 */
		private int position = 0;

		/**
		 * The list being iterated through
		 */
		private EntryListingBase listing;
		private int endPosition = 0;

		/**
		 * @param list
		 *            the list to iterate
		 * @param startPos
		 *            the first item to begin iterating from
		 * @param endPos
		 *            the last item to iterate
		 */
		private EntryIterator(EntryListingBase list, int startPos, int endPos)
		{
			listing = list;
			// position holds the last row returned, so it starts one before startPos and next()
			// advances it before reading.
			this.position = startPos - 1;
			// The end is fixed from the row count when the iterator is created.
			endPosition = Math.min(endPos, list.getRowCount());
		}

		public void remove() throws UnsupportedOperationException
		{
			throw new UnsupportedOperationException();
		}

		public boolean hasNext()
		{
			if (position < endPosition)
				return true;
			return false;
		}

		public EntryListingRow next()
		{
			if (this.hasNext())
			{
				position++;
				return listing.get(position);
			}
			else
				throw new NoSuchElementException();
		}

	}

	/**
	 * Fetches a window of data for this entry list from the server and caches the rows.
	 * The continuation guid is stored from the first response.
	 *
	 * @param start
	 *            one-based index of the first row to fetch
	 * @param total
	 *            the number of rows to fetch
	 */
	private void getRowsetData(int start, int total)
	{
		HttpResponse response = null;
		try
		{
			org.dom4j.Document content = DocumentHelper.createDocument();
			Element root = content.addElement("LF:browse", "http://quarelia.com/namespaces/cr/");
			root.addNamespace("F", "http://quarelia.com/namespaces/cr/fields/");

			Element columns = root.addElement("LF:columns",
					"http://quarelia.com/namespaces/cr/");

			ColumnSpecifierCollection collection = this.settings.getColumns();

			Iterator<ColumnSpecifier> iterator = collection.iterator();
			while (iterator.hasNext())
			{
				ColumnSpecifier column = iterator.next();
				if (column.isFieldColumn())
				{
					columns.addElement("F:" + XmlUtil.toWebDavName(column.getFieldName()),
							"http://quarelia.com/namespaces/cr/fields/");
				}
				else
				{
					int propId = ColumnTypeRelation.systemColumntoPropId(column.getSystemColumn());
					// A system column is requested only if it maps to a positive property id and
					// is not None. Other system columns are left out of the request.
					if (propId > 0 && !column.getSystemColumn().equals(SystemColumn.None))
					{
						columns.addElement(
								"LF:" + SystemColumn.toString(column.getSystemColumn()),
								"http://quarelia.com/namespaces/cr/");
					}
				}
			}

			// Filter, sort and window are sent only for depth ONE. A depth ZERO request carries
			// only the columns, depth and followshortcut.
			if (this.depth.equals(EntryDepth.ONE))
			{
				int filterValue = EntryTypeFilter.toInt(settings.getEntryFilter());
				// If both the folder and document bits are set, only the folder filter is sent.
				if ((EntryTypeFilter.FILTER_FOLDERS.getValue() & filterValue) != 0)
				{
					root.addElement("LF:filter", "http://quarelia.com/namespaces/cr/")
							.addElement("LF:fold", "http://quarelia.com/namespaces/cr/");
				}
				else if ((EntryTypeFilter.FILTER_DOCUMENTS.getValue() & filterValue) != 0)
				{
					root.addElement("LF:filter", "http://quarelia.com/namespaces/cr/")
							.addElement("LF:doc", "http://quarelia.com/namespaces/cr/");
				}

				if (settings.getSortColumn() != null)
				{
					if (settings.getSortColumn().isFieldColumn())
					{
						root.addElement("LF:sortby", "http://quarelia.com/namespaces/cr/")
								.addElement(
										"F:" + XmlUtil.toWebDavName(
												settings.getSortColumn().getFieldName()),
										"http://quarelia.com/namespaces/cr/fields/");
					}
					else
					{
						root.addElement("LF:sortby", "http://quarelia.com/namespaces/cr/")
								.addElement(
										"LF:" + SystemColumn
												.toString(settings.getSortColumn().getSystemColumn()),
										"http://quarelia.com/namespaces/cr/");
					}
				}

				root.addElement("LF:sortasc", "http://quarelia.com/namespaces/cr/").setText(
						SortDirection.ASCENDING.equals(settings.getSortDirection()) ? "T" : "F");
				root.addElement("LF:omitoldversions", "http://quarelia.com/namespaces/cr/")
						.setText(settings.isOmitOldVersions() ? "T" : "F");
				root.addElement("LF:includeshortcuts", "http://quarelia.com/namespaces/cr/")
						.setText(settings.isIncludeShortcuts() ? "T" : "F");
				root.addElement("LF:sortasc", "http://quarelia.com/namespaces/cr/").setText(
						SortDirection.ASCENDING.equals(settings.getSortDirection()) ? "T" : "F");

				// The window is start - 1 followed by start + total - 1. For example, start 1 and
				// total 400 send "0,400", and start 401 sends "400,800".
				String strWin = String.format("%d,%d", start - 1, start + total - 1);
				root.addElement("LF:window", "http://quarelia.com/namespaces/cr/").setText(strWin);
			}

			root.addElement("LF:depth", "http://quarelia.com/namespaces/cr/")
					.addText(depth.equals(EntryDepth.ZERO) ? "0" : "1");
			root.addElement("LF:followshortcut", "http://quarelia.com/namespaces/cr/")
					.addText("F");

			String param = "continue=T";
			if (continuationGuid != null)
			{
				param += "&continuationguid=" + continuationGuid;
			}
			HttpRequest request = this.getSession().createRequest("XREPORT",
					new HttpUrl(url, param));
			request.addHeader("Content-Type", "application/xml; charset=\"utf-8\"");
			request.addHeader("X-LF-Protocol", "report=3,2,1;lst=5,4,3,2,1");
			request.setXmlDocument(content);
			response = this.getSession().sendRequest(request);
			if (response.getStatusCode().getCode() != 200)
			{
				throw ProtocolUtil.decodeError(this.getSession(),
						response.getStatusCode().getCode(), response.getErrorCode());
			}

			// The guid is captured only once. X-LF-UUID is tried first, and X-LF-ContinuationGUID
			// after the body is read if the first header was absent. Later fetches keep the first
			// value.
			if (continuationGuid == null)
			{
				continuationGuid = response.getHeader("X-LF-UUID");
			}
			// An empty body returns before rowcount, header and the cache are updated. On the
			// first fetch this leaves rowcount at 0, so the list reports itself empty.
			if (response.containsHeader("Content-Length")
					&& response.getHeader("Content-Length").equals("0"))
			{
				return;
			}

			EntryListReader reader = new EntryListReader();
			reader.read(response.getResponseStream());
			this.rowcount = reader.getRowCount();

			if (continuationGuid == null)
			{
				continuationGuid = response.getHeader("X-LF-ContinuationGUID");
			}

			// The header and the row id index come from the first response only. Every later
			// window is parsed against them, so all windows must return the same column layout.
			if (this.header == null)
			{
				this.header = new EntryListHeader(reader.getColumns());
				this.indexOfRowId = this.header
						.indexOf(new EntryListHeaderCell(ColumnID.Id, 0));
			}

			ArrayList<ArrayList<Object>> results = reader.getValues();
			// The server may return fewer rows than requested. Only the rows received are cached,
			// each keyed by its one-based position start + i.
			int n = results.size();
			for (int i = 0; i < n; i++)
			{
				EntryListingRow row = construct(start + i, results.get(i).toArray());
				this.cacheRow(start + i, row);
			}

		}
		finally
		{
			// The response is closed on every path, including after decodeError throws.
			if (response != null)
			{
				response.close();
			}
		}

	}

	/**
	 * Resolves system columns required to support entry and row Ids, and entry kind.
	 *
	 * @param collection
	 *            the requested columns
	 * @return the collection with the required system columns added
	 */
	private ColumnSpecifierCollection prepareSystemColumns(ColumnSpecifierCollection collection)
	{
		// Id is always added. LinkType, RecordFolderId and ElecFileSize are added only when
		// EntryType is requested, and IsLatestVersion only when Version is. The collection passed
		// in is changed and returned.
		addColumn(collection, SystemColumn.Id);
		if (collection.contains(SystemColumn.EntryType))
		{
			addColumn(collection, SystemColumn.LinkType);
			addColumn(collection, SystemColumn.RecordFolderId);
			addColumn(collection, SystemColumn.ElecFileSize);
		}
		if (collection.contains(SystemColumn.Version))
		{
			addColumn(collection, SystemColumn.IsLatestVersion);
		}

		return collection;
	}

	/**
	 * Adds a system column to a collection.
	 *
	 * @param collection
	 *            The columns collection
	 * @param systemColumn
	 *            The system column to add
	 */
	private void addColumn(ColumnSpecifierCollection collection, SystemColumn systemColumn)
	{
		// Prevents the same system column from being requested twice.
		if (collection.contains(systemColumn))
		{
			return;
		}
		collection.add(systemColumn);
	}

	/**
	 * Constructs a row properly.
	 *
	 * @param row
	 *            the row number
	 * @param results
	 *            the values of the row
	 * @return the constructed row
	 */
	EntryListingRow construct(int row, Object[] results)
	{
		return new EntryListingRow(this.header, results, this, row, this.indexOfRowId);
	}

	/**
	 * Given a starting number for the rowset, and the text pattern to search for,
	 * format a HTTP URL for the request.
	 *
	 * @param startRow
	 *            the row to start searching from
	 * @param prefix
	 *            the name prefix to search for
	 * @return formatted HTTP URL for the request
	 */
	private HttpUrl getRowNumUrl(int startRow, String prefix)
	{
		return new HttpUrl(new HttpUrl("/+LF/continuation/" + this.continuationGuid),
				"offset=" + Integer.toString(startRow) + "&prefix="
						+ ProtocolUtil.escapeString(prefix));
	}

	/** Formats a HTTP URL for the close operation. */
	private HttpUrl getCloseUrl()
	{
		return new HttpUrl("/+LF/continuation/" + this.continuationGuid);
	}

}
