package com.quarelia.repositoryaccess;

import java.util.ArrayList;

/**
 * Contains the list of search hit highlight information for a single search result
 * 
 */
public class SearchHitHighlightCollection extends ArrayList<SearchHitHighlight> {

}
