/*
 * Tests folder listings, single-entry listings and full-text searches on documents built in a
 * fresh top-level folder per test. The document helper adds and unlocks a child document with one
 * text page per argument. The settings helper sorts a listing by one system column, and names
 * reads the Name of each row through the listing's iterator. Rows and hits are numbered from 1.
 * Searches reach a status through run or beginRun, then expose hit counts, summaries, result
 * listings, context hits and highlights.
 */
package com.quarelia.repositoryaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.quarelia.util.TimeOfDay;

public class ListingSearchJobsTest extends StandInTestBase {

    /**
     * Pages are created in order 1..n, page n taking pageTexts[n-1]; with no texts the document
     * has no pages.
     */
    private static Document document(Folder folder, String name, String... pageTexts) {
        Document doc = folder.addChildDocument(name);
        doc.unlock();
        for (int n = 1; n <= pageTexts.length; n++) {
            Page.create(doc, n).writeText(new StringReader(pageTexts[n - 1]));
        }
        return doc;
    }

    private static EntryListingSettings settings(SystemColumn sortBy, SortDirection direction) {
        EntryListingSettings settings = new EntryListingSettings();
        settings.setSortColumn(new ColumnSpecifier(sortBy));
        settings.setSortDirection(direction);
        return settings;
    }

    /**
     * Iterates every row of any listing kind and returns the names in listing order, so the result
     * reflects the sort and filters of the settings used.
     */
    private static List<String> names(EntryListingBase listing) {
        List<String> names = new ArrayList<String>();
        for (EntryListingRow row : listing) {
            names.add((String) row.getDatum(SystemColumn.Name));
        }
        return names;
    }

    @Test
    public void listAFolderSortedFilteredAndFormatted() {
        Session session = admin();
        Folder folder = top(session, "Listed");
        // Two user fields: Kind holds text, while Start is typed TIME so the field itself formats
        // its value.
        Field kind = new Field("Kind", session);
        kind.save();
        Field start = new Field("Start", session);
        start.setType(FieldType.TIME);
        start.save();
        Document b = document(folder, "b doc", "one");
        FieldValueCollection values = new FieldValueCollection();
        values.add(kind, "paper");
        values.add(start, new TimeOfDay(7, 8, 9));
        b.setFields(values);
        b.save();
        document(folder, "a doc");
        folder.addChildFolder("c folder").unlock();
        // A shortcut pointing at b; it appears as its own row named d link.
        folder.addChildShortcut("d link", b.getId());

        // Sorted descending by name, the four rows are d link, c folder, b doc, a doc, so row 3 is
        // b doc in the checks below.
        EntryListingSettings settings = settings(SystemColumn.Name, SortDirection.DESCENDING);
        ColumnSpecifierCollection columns = settings.getColumns();
        // Added columns can be named by field name or by system column and are read back by the
        // same key.
        columns.add("Kind");
        columns.add("Start");
        columns.add(SystemColumn.AccessRights);
        settings.setColumns(columns);
        FolderListing listing = folder.getListing(settings);
        assertEquals(4, listing.getRowCount());
        assertEquals(List.of("d link", "c folder", "b doc", "a doc"), names(listing));
        assertEquals("paper", listing.getDatum(3, "Kind"));
        assertEquals("paper", listing.getDatumAsString(3, "Kind"));
        // The string form of a TIME value is whatever the Start field's own valueToString
        // produces.
        assertEquals(start.valueToString(new TimeOfDay(7, 8, 9)), listing.getDatumAsString(3, "Start"));
        // Only the first three characters of the access-rights text are checked.
        assertEquals("Brw", listing.getDatumAsString(3, SystemColumn.AccessRights).substring(0, 3));
        // EntryType, IsIndexed and CreationDate are read without having been added to the column
        // list.
        assertEquals("Document", listing.getDatumAsString(3, SystemColumn.EntryType));
        assertEquals("No", listing.getDatumAsString(3, SystemColumn.IsIndexed));
        assertFalse(listing.getDatumAsString(3, SystemColumn.CreationDate).isEmpty());
        // Reading the listing leaves the session with no pending changes.
        assertFalse(session.hasPendingChanges());
        assertEquals(b.getId(), listing.getRowId(3));
        assertEquals(b.getUuid(), listing.getEntry(3).getUuid());
        // Entry UUIDs are version 4 UUIDs.
        assertEquals(4, b.getUuid().version());

        EntryListingSettings documents = settings(SystemColumn.Name, SortDirection.ASCENDING);
        // Only documents pass this filter, so the folder and the shortcut to b drop out.
        documents.setEntryFilter(EnumSet.of(EntryTypeFilter.FILTER_DOCUMENTS));
        assertEquals(List.of("a doc", "b doc"), names(folder.getListing(documents)));
        EntryListingSettings noShortcuts = settings(SystemColumn.Name, SortDirection.ASCENDING);
        // Without shortcuts and sorted ascending by Kind, the two entries with no Kind come first
        // (a doc, then c folder), and b doc with paper comes last.
        noShortcuts.setIncludeShortcuts(false);
        noShortcuts.setSortColumn(new ColumnSpecifier("Kind"));
        assertEquals(List.of("a doc", "c folder", "b doc"), names(folder.getListing(noShortcuts)));
    }

    @Test
    public void oldVersionsAreOmittedOnRequest() {
        Session session = admin();
        Folder folder = top(session, "Versioned");
        // v1 and v2 become one version group; loose stays outside any group.
        VersionGroup group = new VersionGroup(session);
        group.add(document(folder, "v1"), "");
        group.add(document(folder, "v2"), "");
        group.save();
        document(folder, "loose");
        EntryListingSettings settings = settings(SystemColumn.Name, SortDirection.ASCENDING);
        ColumnSpecifierCollection columns = settings.getColumns();
        columns.add(SystemColumn.Version);
        settings.setColumns(columns);
        FolderListing all = folder.getListing(settings);
        assertEquals(3, all.getRowCount());
        // Row 1 is loose, which has no version text; row 3 is v2, shown as version 2 and the
        // latest.
        assertEquals("", all.getDatumAsString(1, SystemColumn.Version));
        assertEquals("2 (latest)", all.getDatumAsString(3, SystemColumn.Version));
        // With old versions omitted, v1 disappears while the ungrouped document stays.
        settings.setOmitOldVersion(true);
        assertEquals(List.of("loose", "v2"), names(folder.getListing(settings)));
    }

    @Test
    public void pageThroughWindowsMarkFindAndClose() {
        Session session = admin();
        Folder folder = top(session, "Many");
        Document first = document(folder, "doc");
        // 404 copies plus the original give 405 rows. AUTORENAME names them so that, sorted by id,
        // row n for n ≥ 2 is named doc (n).
        for (int i = 0; i < 404; i++) {
            first.copyTo(folder.getPath(), "doc", EnumSet.of(EntryNameOption.AUTORENAME));
        }
        FolderListing listing = folder.getListing(settings(SystemColumn.Id, SortDirection.ASCENDING));
        assertEquals(405, listing.getRowCount());
        // Rows 400, 401 and 405 are fetched directly by number, and names() walks all 405, so rows
        // far from the start are reachable both ways.
        assertEquals("doc (400)", listing.get(400).getDatum(SystemColumn.Name));
        assertEquals("doc (401)", listing.get(401).getDatum(SystemColumn.Name));
        assertEquals("doc (405)", listing.get(405).getDatum(SystemColumn.Name));
        assertEquals(405, names(listing).size());

        // Marks rows 2 and 3, then 401. Marked rows come back in row order, and getMarkedEntryIds
        // lists their entry ids in the same order, so index 2 is row 401's id.
        listing.mark(2, 3);
        listing.mark(401);
        assertTrue(listing.isMarked(401));
        assertEquals(List.of(2, 3, 401), listing.getMarkedRows());
        assertEquals(listing.getRowId(401), (int) listing.getMarkedEntryIds().get(2));
        // unmark removes one row; unmarkAll followed by markAll leaves every one of the 405 rows
        // marked.
        listing.unmark(3);
        assertFalse(listing.isMarked(3));
        listing.unmarkAll();
        listing.markAll();
        assertEquals(405, listing.getMarkedRows().size());

        // Gives the row number of a name, searching from the given start row. From start row 300
        // it still finds row 2, and an absent name gives 0 rather than an exception.
        assertEquals(50, listing.getRowNumberForName("doc (50)", 1));
        assertEquals(2, listing.getRowNumberForName("doc (2)", 300));
        assertEquals(0, listing.getRowNumberForName("nothing", 1));
        // Once closed, the listing throws ObjectNotFoundException on lookups.
        listing.close();
        try {
            listing.getRowNumberForName("doc", 1);
            fail("found a row in a closed listing");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void oneEntryAsAListingRow() {
        Session session = admin();
        Document doc = document(top(session, "Single"), "only", "a", "b");
        // A listing of one entry exposes it as a single row; PageCount is 2 because the helper
        // gave it two page texts.
        SingleEntryListing listing = doc.getEntryListing(new EntryListingSettings());
        EntryListingRow row = listing.getEntryRow();
        assertEquals("only", row.getDatum(SystemColumn.Name));
        assertEquals(2, row.getDatum(SystemColumn.PageCount));
    }

    @Test
    public void searchFollowCancelAndEnd() {
        Session session = admin();
        Folder folder = top(session, "Searched");
        // A text field named Town; setting it to Paris on one document lets the search command
        // query it by name.
        Field city = new Field("Town", session);
        city.save();
        Document paris = document(folder, "Paris report", "The river flows\nthrough the river city", "no match");
        FieldValueCollection values = new FieldValueCollection();
        values.add(city, "Paris");
        paris.setFields(values);
        paris.save();
        document(folder, "Rome report", "ancient river");
        document(folder, "Oslo report", "fjord");

        Search search = new Search(session);
        // Matches the document whose Town is Paris and the one whose text contains fjord; sorted
        // by name ascending they are Oslo report, then Paris report.
        search.setCommand("(Town = Paris) OR fjord");
        search.run();
        assertEquals(Search.SearchStatus.DONE, search.getStatus());
        assertEquals(2, search.getHitCount());
        assertEquals(2, search.getSummary().getDocumentCount());
        SearchResultListing result = search.getResult(settings(SystemColumn.Name, SortDirection.ASCENDING));
        assertEquals(List.of("Oslo report", "Paris report"), names(result));
        search.close();

        Search words = new Search(session);
        words.setCommand("river AND report");
        // beginRun returns a long operation, and the status is already DONE right after the call.
        LongOperation op = words.beginRun(false);
        assertEquals(Search.SearchStatus.DONE, words.getStatus());
        assertEquals(2, words.getHitCount());
        // Paris report has two river hits, both on page 1. Hit 2's context is the second line; the
        // highlight starts 12 characters in, after "through the ", and is 5 long, the length of
        // river.
        ContextHitListing hits = words.getContextHits(paris.getId());
        assertEquals(2, hits.size());
        assertEquals("through the river city", hits.get(2).getContext());
        assertEquals(12, hits.get(2).getHighlightOffset1());
        assertEquals(5, hits.get(2).getHighlightLength1());
        SearchResultListing wordResult = words.getResult(settings(SystemColumn.Name, SortDirection.ASCENDING));
        // Result rows are Paris report then Rome report, so row 2 is Rome report, whose single
        // river hit gives one context hit.
        assertEquals(1, wordResult.getContextHitListing(2).size());
        // Highlights on page 1 of Paris report; the first starts at text offset 4, right after
        // "The ".
        SearchHitHighlightCollection highlights = words.getHitHighlights(paris.getId(), 1);
        assertEquals(2, highlights.size());
        assertEquals(4, highlights.get(0).getTextOffset());

        // The refined search reports the same two hits and two documents as words.
        Search refined = words.refineSearch();
        assertEquals(2, refined.getHitCount());
        assertEquals(2, refined.getResult(new EntryListingSettings()).getRowCount());
        assertEquals(2, refined.getSummary().getDocumentCount());
        refined.close();
        // Cancelling the operation after the run finished turns the original search's status to
        // CANCELED.
        op.cancel();
        assertEquals(Search.SearchStatus.CANCELED, words.getStatus());
        words.close();

        Search none = new Search(session);
        none.setCommand("unicorn");
        none.run();
        // A command with no match finishes with zero hits. An unbalanced parenthesis ends in ERROR
        // status, keeping the exception with error code 9030.
        assertEquals(0, none.getHitCount());
        Search bad = new Search(session);
        bad.setCommand("(Town = ");
        bad.run();
        assertEquals(Search.SearchStatus.ERROR, bad.getStatus());
        assertEquals(9030, bad.getLastException().getErrorCode());
    }

    @Test
    public void contextHitsPageThroughWindows() {
        Session session = admin();
        StringBuilder text = new StringBuilder();
        // 150 lines, needle 0 through needle 149, on one page give one hit per line.
        for (int i = 0; i < 150; i++) {
            text.append("needle ").append(i).append('\n');
        }
        Document doc = document(top(session, "Haystack"), "hay", text.toString());
        Search search = new Search(session);
        search.setCommand("needle");
        search.run();
        ContextHitListing hits = search.getContextHits(doc.getId());
        assertEquals(150, hits.size());
        // Context hits are numbered from 1, so hit 121 is the line needle 120.
        assertEquals("needle 120", hits.get(121).getContext());
        int count = 0;
        // The iterator yields all 150 hits, and reading hit 101 directly afterwards still
        // succeeds.
        for (Iterator<ContextHit> it = hits.iterator(); it.hasNext(); it.next()) {
            count++;
        }
        assertEquals(150, count);
        assertNotNull(hits.get(101));
    }
}
