package com.quarelia.repositoryaccess;

import java.util.ArrayList;

/**
 * The header for an Entry list.
 */
@SuppressWarnings("serial")
public class EntryListHeader extends ArrayList<EntryListHeaderCell> {
    
    /**
     * Copies the given columns; later changes to that list don't show here.
     */
    EntryListHeader(ArrayList<EntryListHeaderCell> columns)
    {
        super(columns);
    }
}
