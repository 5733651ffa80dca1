package com.quarelia.repositoryaccess;

import com.quarelia.protocol.ErrorCode;
import com.quarelia.protocol.HttpUrl;

import java.util.List;
import java.util.UUID;

/**
 * Provides the ability to execute Quarelia searches. Examples of search commands that can be
 * passed to {@link #setCommand(String)} are "(Department = Marketing) OR (Year = 2005)",
 * "2005 kind:photo image:".
 *
 * Example: <br>
 * Search search = new Search(session); search.setCommand(command); search.beginRun(false);
 * while(true) { SearchStatus status = search.getStatus(); if (status == SearchStatus.DONE) {
 * break; } else if (status == SearchStatus.ERROR) { break; } else { Thread.sleep(2000); // sleep
 * 2 seconds before trying again } } SearchResultListing listing =
 * search.getResult(settings); long total = search.getSummary().getDocumentCount(); for (int i =
 * 0; i < listing.getRowCount(); i++) { String entryName = listing.getEntryName(i); // do
 * something with entryName... } search.close(); listing.close();
 *
 */
public class Search implements Disposable {
  /**
   * Defines the status of a search.
   */
  public enum SearchStatus {
    // ****** Enum definitions

    /**
     * The search is running.
     */
    RUNNING(1),
    /**
     * The search is done and the search result can be displayed.
     */
    DONE(2),
    /**
     * The search ended with an error.
     */
    ERROR(3),
    /**
     * The search has been canceled.
     */
    CANCELED(4),
    /**
     * No search has been started. Need to call {@link Search#run()} before getting the status.
     */
    NO_SEARCH(5);

    /**
     * Codes start at 1 and match the declaration order.
     */
    private int value;

    /**
     * Constructor that takes in an integer value. The enum value carries the same integer value as
     * its underlying value.
     *
     * @param value The integer value.
     */
    SearchStatus(int value) {
      this.value = value;
    }

    /**
     * The integer value representing the enum value.
     *
     * @return The integer value.
     */
    public int getValue() {
      return value;
    }

    /**
     * This overloads rather than overrides Object.equals, comparing the numeric codes.
     */
    public boolean equals(SearchStatus other) {
      if (other == null) {
        return false;
      }

      return (other.value == value);
    }

    /**
     * This function returns an enum value that corresponds to an integer value.
     *
     * @param v The integer value.
     * @return The enum value, or null if the integer value does not map to any enum value.
     */
    public static SearchStatus fromInt(int v) {
      for (SearchStatus ss : values()) {
        if (ss.value == v)
          return ss;
      }
      return null;
    }
  }

  /**
   * Holds every search setting. beginRun serializes it with toXml as the request body.
   */
  private Statement command = new Statement();
  private Session session;
  /**
   * Null until beginRun or refineSearch parses an opid from the server. Methods that read results
   * return defaults while it is null, and close sets it back to null.
   */
  private LongOperation operation;
  /**
   * Set to true only on the new object created by refineSearch.
   */
  private boolean isRefined;


  /**
   * Default Constructor for a search object
   *
   * @param session The session to use for searching
   */
  public Search(Session session) {
    this.session = session;
  }

  /**
   * Get a flag whether the search is a fuzzy search or not.
   *
   * @return A flag for whether the search is a fuzzy search or not.
   */
  public boolean isFuzzy() {
    return command.isFuzzy();
  }

  /**
   * This flag is used during a representative sampling search. If true, shortcuts will be included
   * in the search.
   *
   * @param newValue flag to include shortcuts in the search
   */
  public void setIncludeShortcuts(boolean newValue) {
    command.setIncludeShortcuts(newValue);
  }

  /**
   * This flag is used during a representative sampling search. If true, shortcuts will be included
   * in the search.
   *
   * @return a flag to include shortcuts in the search
   */
  public boolean isIncludeShortcuts() {
    return command.isIncludeShortcuts();
  }

  /**
   * The search command to run.
   *
   * Assign the search command to this property. The search command should be a valid Quarelia
   * search command such as: "(Department = marketing) OR (Year = 2005)".
   *
   * @return The search command.
   */
  public String getCommand() {
    return command.getCommand();
  }

  /**
   * The search command to run.
   *
   * Assign the search command to this property. The search command should be a valid Quarelia
   * search command such as: "(Department = marketing) OR (Year = 2005)".
   *
   * @param newCommand The new search command.
   */
  public void setCommand(String newCommand) {
    command.setCommand(newCommand);
  }

  /**
   * The length, in characters, of the context hits displayed for full-text search results.
   *
   * @return The length, in characters, of the context hits displayed for full-text search results.
   */
  public int getContextHitLength() {
    return command.getContextHitLength();
  }

  /**
   * The length, in characters, of the context hits displayed for full-text search results.
   *
   * A value of -1 means the entire hit will be shown. A value of 0 means that no context hits will
   * be shown. A positive value indicates the number of characters of each hit to show.
   *
   * @param contextHitLen The length, in characters, of the context hits displayed for full-text
   *        search results.
   */
  public void SetContextHitLength(int contextHitLen) {
    command.setContextHitLength(contextHitLen);
  }

  /**
   * Maximum number of search hits to consider per document.
   *
   * @return Maximum number of search hits to consider per document.
   */
  public int getFullTextSearchResultLimit() {
    return command.getFullTextSearchResultLimit();
  }

  /**
   * Maximum number of search hits to consider per document.
   *
   * @param searchResultLimit Maximum number of search hits to consider per document.
   */
  public void setFullTextSearchResultLimit(int searchResultLimit) {
    command.setFullTextSearchResultLimit(searchResultLimit);
  }

  /**
   * Timeout in seconds. A negative number indicates no timeout.
   *
   * @return The timeout in seconds.
   */
  public int getTimeout() {
    return command.getTimeout();
  }

  /**
   * Timeout in seconds. A negative number indicates no timeout.
   *
   * @param timeout The timeout in seconds.
   */
  public void setTimeout(int timeout) {
    command.setTimeout(timeout);
  }

  /**
   * The desired format of date fields (e.g. "YYYY-MM-DD")
   *
   * @return The desired format of date fields (e.g. "YYYY-MM-DD")
   */
  public String getDateFormat() {
    return command.getDateFormat();
  }

  /**
   * Use fuzzy search type? 0=none, 1=word percentage differences, 2=number of letters differences
   *
   * @param newFuzzyType
   */
  public void setFuzzyType(int newFuzzyType) {
    command.setFuzzyType(newFuzzyType);
  }

  /**
   * The fuzzy search type: 0=none, 1=word percentage differences, 2=number of letters differences
   *
   * @return The fuzzy search type.
   */
  public int getFuzzyType() {
    return command.getFuzzyType();
  }

  /**
   * Accepted values for setFuzzyType.
   */
  public final static int FUZZY_TYPE_NONE = 0;
  public final static int FUZZY_TYPE_PERCENTAGE = 1;
  public final static int FUZZY_TYPE_NUMLETTERS = 2;

  /**
   * If using a fuzzy search, the no. of different letters/percentage per word allowed.
   *
   * @return
   */
  public int getFuzzyFactor() {
    return command.getFuzzyFactor();
  }

  /**
   * If using a fuzzy search, the no. of different letters/percentage per word allowed.
   *
   * @param newfuzzyfactor the new no. of different letters/percentage per word allowed
   */
  public void setFuzzyFactor(int newfuzzyfactor) {
    command.setFuzzyFactor(newfuzzyfactor);
  }

  /**
   * The desired format of date fields (e.g. "YYYY-MM-DD")
   *
   * @param newDateFormat The new date format string.
   */
  public void setDateFormat(String newDateFormat) {
    command.setDateFormat(newDateFormat);
  }

  /**
   * Indicates whether this search was created with the refineSearch method of another search.
   *
   * @return A flag indicating whether this search was created with the refineSearch method of
   *         another search.
   */
  public boolean getIsRefined() {
    return this.isRefined;
  }

  /**
   * This property contains the hit count of the search. If the search has not yet been run, the hit
   * count will be 0. Calling this method causes an HTTP get call to the server.
   *
   * @return The number of search hits.
   */
  public int getHitCount() {
    // If the search has not started, this returns 0 without contacting the server.
    if (this.operation == null)
      return 0;

    org.dom4j.Document response = ProtocolUtil.run("GET",
        this.getHitCountUrl(), null, 200, null, getSession());
    // parse response
    org.dom4j.Element element = (org.dom4j.Element) response.selectSingleNode("/LF:hit-count");

    int hitcount = 0;

    // A response without the element gives 0. Text that is not a number throws
    // NumberFormatException.
    if (element != null) {
      hitcount = Integer.parseInt(element.getTextTrim());
    }

    return hitcount;
  }

  /**
   * The session object from which this object was created.
   *
   * @return The session object from which this object was created.
   */
  public Session getSession() {
    return this.session;
  }

  /**
   * Run the search and wait until the search finishes.
   */
  public void run() {
    beginRun(true);
  }

  /**
   * Begin the search.
   *
   * @param waitUntilFinished Flag to indicate whether to return immediately or wait until the
   *        search is done. Pass in 'false' to return immediately and call getStatus to wait until
   *        finished.
   * @return Returns a class representing the long operation running in the server.
   */
  public LongOperation beginRun(boolean waitUntilFinished) {
    // A Search object runs only once. A second call throws IllegalStateException, even after the
    // first run has finished.
    if (this.operation != null) {
      throw new IllegalStateException();
    }

    // With no command set, no request is sent, operation stays null and the result is null.
    if (command.getCommand() == null)
      return null;

    // This must be set before toXml so the flag goes into the request body.
    command.setWaitUntilFinished(waitUntilFinished);

    // Sent with the custom SEARCH method, expecting status 202.
    org.dom4j.Document response = ProtocolUtil.run("SEARCH",
        this.getExecuteUrl(), null, 202, command.toXml(), getSession());

    return parseResponse(response);
  }

  /**
   * Refine the search.
   *
   * @return Returns a new search object.
   */
  public Search refineSearch() {
    // The new search shares this session. getRefineUrl uses this search's operation, so this
    // search must already have been started.
    Search newSearch = new Search(session);
    newSearch.isRefined = true;

    org.dom4j.Document response = ProtocolUtil.run("POST",
        this.getRefineUrl(), null, 202, null, getSession());

    // The new search's operation comes from this response, and its command stays at defaults.
    newSearch.parseResponse(response);

    return newSearch;
  }


  // Parses an <opinfo> response: throws on a nonzero <errorcode>, otherwise records the
  // operation identified by <opid>.
  LongOperation parseResponse(org.dom4j.Document response) {
    // parse response
    org.dom4j.Element element = (org.dom4j.Element) response.selectSingleNode("/LF:opinfo/*[local-name()='errorcode']");

    // A missing errorcode element is treated as success.
    if (element != null) {
      int errorcode = Integer.parseInt(element.getTextTrim());
      if (errorcode != 0) {
        // When bits 16-27 hold exactly 0x4, only the low 16 bits are decoded. For example, 0x40012
        // is decoded as 0x12.
        if ((errorcode & 0xfff0000) == 0x40000) {
          throw ProtocolUtil.decodeError(getSession(), errorcode & 0xffff);
        } else {
          throw ProtocolUtil.decodeError(getSession(), errorcode);
        }
      }
    }

    element = (org.dom4j.Element) response.selectSingleNode("/LF:opinfo/LF:opid");

    // If there is no opid, operation is left as it was and may stay null.
    if (element != null) {
      // A malformed UUID throws IllegalArgumentException.
      operation = new LongOperation(UUID.fromString(element.getTextTrim()),
          LongOperationType.SEARCH, getSession());
    }

    return operation;
  }


  /**
   * Obtain search statistics.
   *
   * @return Returns the number of search hits as well as certain statistical information.
   */
  public SearchStatistics getSummary() {
    // If the search has not started, this returns all-zero statistics without a server call.
    if (this.operation == null)
      return new SearchStatistics(null);

    org.dom4j.Document response = ProtocolUtil.run("GET",
        this.getStatisticUrl(), null, 200, null, getSession());

    return new SearchStatistics(
        (org.dom4j.Element) response.selectSingleNode("/LF:search-stats"));
  }

  /**
   * Get the current status of the search.
   *
   * @return The status of the search, or NO_SEARCH if the search has not been started.
   */
  public SearchStatus getStatus() {
    if (this.operation == null)
      return SearchStatus.NO_SEARCH;

    // Refreshes on every call, so each poll costs a server round trip.
    operation.refresh();

    // The error check comes first, so a nonzero error code reports ERROR even if the operation is
    // also canceled or completed.
    if (operation.getErrorCode() != 0) {
      return SearchStatus.ERROR;
    } else if (operation.isCanceled()) {
      return SearchStatus.CANCELED;
    } else if (operation.isCompleted()) {
      return SearchStatus.DONE;
    }

    return SearchStatus.RUNNING;
  }

  /**
   * Return the search hits.
   *
   * @param profile
   * @return The search result listing, or null if the search has not been started.
   */
  public SearchResultListing getResult(EntryListingSettings profile) {
    // The listing reads rows from this search's result URL. Status is not checked, so callers
    // should wait for DONE.
    if (this.operation == null)
      return null;

    return new SearchResultListing(this, profile);
  }

  /**
   * Returns the context hit listing for the search result.
   *
   * @param entryId Id of the document to obtain the hit highlight information from
   * @return
   */
  public ContextHitListing getContextHits(int entryId) {
    if (this.operation == null)
      return null;

    return new ContextHitListing(this.operation, entryId);
  }

  /**
   * Gets the collation rule used to compare numbers, dates, and strings in search conditions
   * referencing number fields and text fields.
   *
   * @return The collation rule, if present.
   */
  public String getComparisonCollationRule() {
    return command.getComparisonCollationRule();
  }

  /**
   * Sets the collation rule used to compare numbers, dates, and strings in search conditions
   * referencing number fields and text fields.
   *
   * @param comparisonCollationRule The collation rule used to compare numbers, dates, and strings
   *        in conditions referencing number and text fields.
   */
  public void setComparisonCollationRule(String comparisonCollationRule) {
    command.setComparisonCollationRule(comparisonCollationRule);
  }

  /**
   * Use {@link #getContextHits(int)}.
   *
   * Returns the hit highlight information for a search result
   *
   * @param entryId Id of the document to obtain the hit highlight information from
   * @param pageNumber One-based page number to obtain hit highlights for. -1 indicates all pages
   * @return List of search hit highlight data. If the search has not been run, null will be
   *         returned.
   */
  public SearchHitHighlightCollection getHitHighlights(int entryId, int pageNumber) {
    // If the search has not started, this returns null without a server call.
    if (this.operation == null)
      return null;

    SearchHitHighlightCollection collection = new SearchHitHighlightCollection();

    org.dom4j.Document content = ProtocolUtil.run("GET",
        this.getUrl(entryId, pageNumber), null, 200, null, getSession());

    org.dom4j.Element element = (org.dom4j.Element) content.selectSingleNode("/LF:word-founds");

    // A response without a word-founds root gives an empty collection, not null.
    if (element != null) {
      List<?> list = content.selectNodes("/LF:word-founds/LF:word-found");

      for (int i = 0; i < list.size(); i++) {
        collection.add(new SearchHitHighlight((org.dom4j.Element) list.get(i), entryId, pageNumber));
      }
    }

    return collection;
  }

  @Override
  public void close() {
    // The end request is sent only for an open operation. Afterwards operation and command are
    // null, so the property accessors must not be called.
    if (this.operation != null && !this.operation.isClosed()) {
      ProtocolUtil.run("POST", this.getEndUrl(), null, 200, getSession());
      this.operation = null;
      this.command = null;
    }
  }

  public QuareliaRepositoryException getLastException() {
    // getStatus refreshes from the server. The result is null for any status other than ERROR,
    // including NO_SEARCH.
    if (!getStatus().equals(SearchStatus.ERROR))
      return null;

    return ProtocolUtil.decodeError(getSession(), 0, new ErrorCode(operation.getErrorCode()));
  }

  /**
   * Get the HTTP URL for ending the current search
   *
   * @return
   */
  HttpUrl getEndUrl() {
    // This and the other per-search URL builders read operation, so they require a started search.
    return new HttpUrl("/+LF/search/end/" + operation.getUuid());
  }

  /**
   * Get the HTTP URL for obtaining the hit count from the current search
   *
   * @return
   */
  HttpUrl getHitCountUrl() {
    return new HttpUrl("/+LF/search/hitcount/" + operation.getUuid(), "docid=-1");
  }

  /**
   * Get the HTTP URL for obtaining the result of the current search
   *
   * @return
   */
  HttpUrl getResultUrl() {
    return new HttpUrl("/+LF/search/result/" + operation.getUuid());
  }

  /**
   * Get the HTTP URL for obtaining the statistics of the current search
   *
   * @return
   */
  HttpUrl getStatisticUrl() {
    return new HttpUrl("/+LF/search/stats/" + operation.getUuid());
  }

  /**
   * Get the execute URL for obtaining the URL for executing a new search
   *
   * @return
   */
  HttpUrl getExecuteUrl() {
    return new HttpUrl("/+LF/search/execute");
  }

  /**
   * Get the URL for refining the current search
   *
   * @return
   */
  HttpUrl getRefineUrl() {
    return new HttpUrl("/+LF/search/refine/" + operation.getUuid().toString());
  }

  /**
   * Get the URL of all hit highlights of the search results for the specified entry and page
   * number.
   *
   * @param entryId
   * @param pageNum
   * @return
   */
  HttpUrl getUrl(int entryId, int pageNum) {
    // pageNum is passed through unchanged. getHitHighlights documents -1 as all pages.
    return new HttpUrl("/+LF/search/words/" + operation.getUuid(),
        "docid=" + entryId + "&pagenum=" + pageNum + "&start=0&count=-1");
  }
}
