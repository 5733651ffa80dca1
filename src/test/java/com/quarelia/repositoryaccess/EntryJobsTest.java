/*
 * JUnit tests of entries (folders, documents and shortcuts) in one repository. They cover opening
 * by id and path, creation with name options, metadata saved through the session, rename and move,
 * copy and delete both at once and as long operations, locks with ETag checks, effective rights
 * and folder statistics. Sessions come from admin() and logIn() of the base class, and each test
 * starts from its own top-level folder from top(). Most checks reload an entry with a static
 * getter or refresh() after a save to see what was kept.
 */
package com.quarelia.repositoryaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.EnumSet;

import org.junit.Test;

public class EntryJobsTest extends StandInTestBase {
    /**
     * Also used by FieldJobsTest: with this option set a name clash is not resolved, so creating a
     * duplicate name throws.
     */
    static final EnumSet<EntryNameOption> NONE = EnumSet.of(EntryNameOption.NONE);

    @Test
    public void openByIdAndPathAndReload() {
        Session session = admin();
        Folder folder = top(session, "Open");
        Document doc = folder.addChildDocument("Report.txt");
        // With false the entry itself comes back, here typed as Folder; createShortcuts passes
        // true for a shortcut and gets the target's id instead.
        Entry byId = Entry.getById(folder.getId(), false, session);
        assertTrue(byId instanceof Folder);
        assertEquals("Open", byId.getName());
        // Paths run from the root with backslashes; the parent path of \Open\Report.txt is \Open.
        Document byPath = Document.getByPath("\\Open\\Report.txt", session);
        assertEquals(doc.getId(), byPath.getId());
        assertEquals("\\Open", byPath.getParentPath().toString());
        assertEquals("admin", byPath.getCreatorName());
        byPath.refresh();
        assertEquals("Report.txt", byPath.getName());
        // An id that names no entry throws ObjectNotFoundException.
        try {
            Entry.getById(987654, false, session);
            fail("opened a missing entry");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void createFoldersAndDocumentsLockedWithNameOptions() {
        Session session = admin();
        // Entries made by the static create() methods come back locked.
        Folder folder = Folder.create("\\Create", NONE, session);
        assertTrue(folder.isLocked());
        Folder child = folder.addChildFolder("Sub");
        Document doc = Document.create(folder, "Doc", NONE, session);
        assertTrue(doc.isLocked());
        assertEquals(EntryType.DOCUMENT, doc.getEntryType());
        // Names clash without regard to case: under NONE, "doc" collides with "Doc" and
        // DuplicateObjectException is thrown.
        try {
            Document.create(folder, "doc", NONE, session);
            fail("created a second entry with the same name");
        } catch (DuplicateObjectException expected) {
        }
        // AUTORENAME keeps the new entry by appending a number: a second "Doc" becomes "Doc (2)".
        Document renamed = Document.create(folder, "Doc", EnumSet.of(EntryNameOption.AUTORENAME), session);
        assertEquals("Doc (2)", renamed.getName());
        doc.unlock();
        // OVERWRITE replaces the existing "Sub" with a new entry, so its id differs from the one
        // addChildFolder returned.
        Folder replaced = Folder.create(folder, "Sub", EnumSet.of(EntryNameOption.OVERWRITE), session);
        assertNotEquals(child.getId(), replaced.getId());
        // Instance form of create: a new Document gets its parent and name from create(), after
        // which its path is \Create\Made.
        Document made = new Document(session);
        made.create(folder, "Made", NONE);
        assertEquals("\\Create\\Made", made.getPath().toString());
    }

    @Test
    public void createShortcuts() {
        Session session = admin();
        Folder folder = top(session, "Links");
        Document target = folder.addChildDocument("Target");
        // The shortcut stores the target's id, and renaming the shortcut leaves that target in
        // place.
        Shortcut shortcut = Shortcut.create(folder, "To target", target.getId(), NONE, session);
        assertEquals("To target", shortcut.getName());
        assertEquals(target.getId(), shortcut.getTargetEntryID());
        shortcut.rename("Renamed");
        assertEquals(target.getId(), Entry.getById(shortcut.getId(), true, session).getId());
        assertEquals(shortcut.getId(), Shortcut.getByPath("\\Links\\Renamed", session).getId());
        assertEquals("Child", folder.addChildShortcut("Child", target.getId()).getName());
    }

    @Test
    public void saveCommentLanguageAndFilter() {
        Session session = admin();
        Folder folder = top(session, "Meta");
        // Text with &, < and quotes checks that the comment comes back unchanged after save and
        // reload.
        folder.setComment("Profit & loss <Q1> \"checked\"");
        folder.setLanguage("fr");
        folder.setFilterExpression("{[]:[Kind]=\"A\"}");
        folder.setInheritingFilter(false);
        // Setters alone leave changes pending in the session; session.save() writes them and
        // clears the flag, and so does a save on a single entry.
        assertTrue(session.hasPendingChanges());
        session.save();
        assertFalse(session.hasPendingChanges());
        Folder again = Folder.getById(folder.getId(), session);
        assertEquals("Profit & loss <Q1> \"checked\"", again.getComment());
        assertEquals("fr", again.getLanguage());
        assertEquals("{[]:[Kind]=\"A\"}", again.getFilterExpression());
        assertFalse(again.isInheritingFilter());
        again.setComment("own");
        again.setLanguage("de");
        again.save();
        assertFalse(session.hasPendingChanges());
    }

    @Test
    public void renameAndMove() {
        Session session = admin();
        Folder from = top(session, "From");
        Folder to = top(session, "To");
        Document doc = from.addChildDocument("A");
        doc.rename("B");
        assertEquals("B", Document.getById(doc.getId(), session).getName());
        // moveTo changes both the parent and the name in one call.
        doc.moveTo(to.getPath(), "C");
        assertEquals("\\To\\C", Document.getById(doc.getId(), session).getPath().toString());
        to.addChildDocument("C2");
        // With a "C2" already in the target, AUTORENAME gives "C2 (2)", and the moved object's own
        // name shows it without reloading.
        doc.moveTo(to.getPath(), "C2", EnumSet.of(EntryNameOption.AUTORENAME));
        assertEquals("C2 (2)", doc.getName());
    }

    @Test
    public void copyAtOnceAndAsLongOperation() {
        Session session = admin();
        Folder folder = top(session, "Copy");
        Document inside = folder.addChildDocument("Inside");
        // The document gets three bytes of content and one page so the copy can be checked for
        // both.
        inside.writeEDoc(new ByteArrayInputStream(new byte[] {1, 2, 3}), 3, "application/x-three");
        Page.create(inside, 1).writeText(new StringReader("page"));
        // copyTo returns the id of the new top entry, and copies children with their content and
        // pages.
        int copyId = folder.copyTo(EntryPath.ROOT, "Copied", NONE);
        Document copied = Document.getByPath("\\Copied\\Inside", session);
        assertEquals(3, copied.getEDocSize());
        assertEquals("application/x-three", copied.getMIMEType());
        assertEquals(1, copied.getPageCount());
        assertEquals("Copied", Folder.getById(copyId, session).getName());
        // The async copy returns a LongOperation, which after refresh() is expected to be
        // completed already.
        LongOperation op = folder.copyToAsync(EntryPath.ROOT, "Copied async", NONE);
        op.refresh();
        assertTrue(op.isCompleted());
        assertNotNull(Document.getByPath("\\Copied async\\Inside", session));
    }

    @Test
    public void deleteAtOnceAndAsLongOperation() {
        Session session = admin();
        Folder folder = top(session, "Delete");
        Document inside = folder.addChildDocument("Inside");
        // Once the folder is deleted and saved, its document is gone too, and refreshing the
        // folder itself throws ObjectNotFoundException.
        inside.unlock();
        folder.delete();
        folder.save();
        try {
            Document.getById(inside.getId(), session);
            fail("a deleted folder's document is still there");
        } catch (ObjectNotFoundException expected) {
        }
        try {
            folder.refresh();
            fail("reloaded a deleted entry");
        } catch (ObjectNotFoundException expected) {
        }
        Folder other = top(session, "Delete async");
        // deleteAsync reports progress as a percentage, 100 once refreshed.
        LongOperation op = other.deleteAsync();
        op.refresh();
        assertEquals(100, op.getPercentComplete());
    }

    @Test
    public void followLongOperations() {
        Session session = admin();
        LongOperation op = top(session, "Op").copyToAsync(EntryPath.ROOT, "Op copy", NONE);
        // An operation can be looked up again by its UUID in the same session.
        LongOperation again = LongOperation.get(op.getUuid(), session);
        assertEquals(LongOperationType.ENTRYCOPY, again.getType());
        assertTrue(again.isCompleted());
        // The start time must lie within 60 000 ms of now; the failure message shows the time
        // read.
        long began = again.getOperationBegan().getTimeInMillis();
        assertTrue("began " + again.getOperationBegan().getTime(), Math.abs(System.currentTimeMillis() - began) < 60000);
        // After cancel() and close(), looking up the UUID throws ObjectNotFoundException.
        again.cancel();
        again.close();
        try {
            LongOperation.get(op.getUuid(), session);
            fail("a closed operation is still there");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void lockUnlockAndCheckTheETag() {
        Session session = admin();
        Folder folder = top(session, "Locks");
        Document doc = folder.addChildDocument("Locked");
        doc.unlock();
        assertFalse(doc.isLocked());
        doc.refresh();
        // The ETag is read after refresh() and passed to lockWithCheck, which succeeds while the
        // entry is unchanged.
        String etag = doc.getETag();
        assertNotEquals("0", etag);
        doc.lockWithCheck(LockType.EXCLUSIVE, etag);
        assertTrue(doc.isLocked());
        assertNotNull(doc.getLockToken());
        // A second admin session cannot save an entry the first holds under an exclusive lock:
        // save throws LockedObjectException.
        Session other = logIn("admin", "admin");
        Document theirs = Document.getById(doc.getId(), other);
        theirs.setComment("mine");
        try {
            theirs.save();
            fail("wrote to an entry another session locked");
        } catch (LockedObjectException expected) {
        }
        // The static refreshAllLocks keeps the lock held; discarding the owning session releases
        // it, and the other session's pending save then goes through.
        Session.refreshAllLocks();
        assertTrue(doc.isLocked());
        session.discard();
        assertFalse(doc.isLocked());
        theirs.save();
        // This save changes the entry, so the ETag read earlier is stale and lockWithCheck fails
        // with error code 9012.
        doc.setComment("again");
        doc.save();
        try {
            theirs.lockWithCheck(LockType.EXCLUSIVE, etag);
            fail("locked with a stale ETag");
        } catch (QuareliaRepositoryException expected) {
            assertEquals(9012, expected.getErrorCode());
        }
        // Both sessions can hold shared locks; the second session's unlock leaves the first one's
        // lock in place.
        doc.lock(LockType.SHARED);
        theirs.lock(LockType.SHARED);
        theirs.unlock();
        Session.refreshAllLocks();
        assertTrue(doc.isLocked());
    }

    @Test
    public void effectiveRightsDependOnTheAccount() {
        Session session = admin();
        Folder folder = top(session, "Rights");
        // The admin account holds 20 rights on its folder; the "user" account may read it but not
        // delete it.
        assertEquals(20, folder.getEffectiveRights().size());
        EnumSet<EntryRights> rights = Entry.getEffectiveRights(folder.getId(), logIn("user", "user"));
        assertTrue(rights.contains(EntryRights.READ));
        assertFalse(rights.contains(EntryRights.DELETE));
    }

    @Test
    public void folderAndDocumentStatistics() {
        Session session = admin();
        Folder folder = top(session, "Stats");
        Folder sub = folder.addChildFolder("Sub");
        Document doc = sub.addChildDocument("Doc");
        folder.addChildDocument("Top");
        folder.addChildShortcut("Link", doc.getId());
        // Statistics count direct children of each kind: the document "Top", the folder "Sub" and
        // the shortcut, but not the document inside "Sub".
        FolderStatistics stats = folder.getStatistics();
        assertEquals(1, stats.getDocumentCount());
        assertEquals(1, stats.getChildFolderCount());
        assertEquals(1, stats.getShortcutCount());
        // A document with no pages added reports a page count of 0.
        assertEquals(0, doc.getPageCount());
    }
}
