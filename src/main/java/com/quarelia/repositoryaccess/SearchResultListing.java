package com.quarelia.repositoryaccess;

/**
 * Contains the search result for an entire search session
 * 
 *
 */
public class SearchResultListing extends EntryListingBase {
  private Search search;

  SearchResultListing(Search engine, EntryListingSettings profile) {
    // Rows come from the search's result URL at depth one. The search must already be started,
    // because getResultUrl reads its operation.
    super(engine.getResultUrl(), profile, EntryDepth.ONE, engine.getSession());
    search = engine;
  }

  /**
   * Returns the search session associated with the search result
   * 
   * @return
   */
  public Search getSearch() {
    return search;
  }

  /**
   * Get a context hit listing for the entry at the specified row
   * 
   * @param row
   * @return
   */
  public ContextHitListing getContextHitListing(int row) {
    // The row index is turned into an entry id first. The result is null if the search was never
    // started.
    return getSearch().getContextHits(getRowId(row));
  }
}
