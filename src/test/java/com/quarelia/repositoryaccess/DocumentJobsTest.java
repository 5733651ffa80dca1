/*
 * JUnit tests that drive document content and related objects through sessions from the base
 * class's admin() and logIn(). They cover electronic document writes and ranged reads, alternate
 * electronic documents, version groups, entry links with link types, and tags with their
 * assignments. Each test works in its own folder from top() and follows one pattern: change an
 * object, call save(), then reload it with refresh() or a static getter to check what was kept.
 * Deletion is delete() followed by save(); lookups afterward throw or return smaller lists.
 */
package com.quarelia.repositoryaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class DocumentJobsTest extends StandInTestBase {

    /**
     * Reads the whole stream as UTF-8 and closes it in finally, even when reading throws, so no
     * assertion leaves a stream open.
     */
    private static String read(InputStream in) throws IOException {
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Wraps the UTF-8 bytes of the text in an in-memory stream for the overloads that take an
     * InputStream.
     */
    private static InputStream bytes(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void electronicDocumentWriteReadAndDelete() throws Exception {
        Session session = admin();
        Document doc = top(session, "EDocs").addChildDocument("Letter");
        File file = File.createTempFile("edoc", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "from a file".getBytes(StandardCharsets.UTF_8));
        // The getters are checked only after refresh() reloads the document; "from a file" is 11
        // UTF-8 bytes, the size expected.
        doc.writeEDoc(file, "text/plain");
        doc.refresh();
        assertEquals(11, doc.getEDocSize());
        assertEquals("text/plain", doc.getMIMEType());
        assertEquals("from a file", read(doc.readEDoc()));

        // Overload with an explicit length: 10 bytes from the stream, with a new MIME type.
        doc.writeEDoc(bytes("0123456789"), 10, "application/x-digits");
        doc.refresh();
        assertEquals("application/x-digits", doc.getMIMEType());
        // StreamRange(2, 5) includes both ends, so it asks for bytes 2 to 5 of "0123456789", four
        // bytes: "2345".
        assertEquals("2345", read(doc.readEDoc(new StreamRange(2, 5))));
        // Two more writes, one with a type but no length and one with a length but no type; the
        // last one written is what readEDoc returns.
        doc.writeEDoc(bytes("streamed"), "text/x-stream");
        doc.writeEDoc(bytes("no type"), 7);
        doc.refresh();
        assertEquals("no type", read(doc.readEDoc()));

        // The extension is read back only after save() and refresh().
        doc.setExtension("txt");
        doc.save();
        doc.refresh();
        assertEquals("txt", doc.getExtension());
        // After deleteEDoc and save, the size reads 0 and readEDoc returns null rather than an
        // empty stream.
        doc.deleteEDoc();
        doc.save();
        doc.refresh();
        assertEquals(0, doc.getEDocSize());
        assertNull(doc.readEDoc());
    }

    @Test
    public void alternateElectronicDocuments() throws Exception {
        Session session = admin();
        Document doc = top(session, "Alternates").addChildDocument("Doc");
        AlternateElectronicDocument alt = doc.createAlternateElectronicDocument("scan.pdf");
        // "%PDF" is 4 bytes, matching both the length given and the size read back after
        // refresh().
        alt.writeContent(bytes("%PDF"), 4, "application/pdf");
        alt.refresh();
        assertEquals(4, alt.getFileSize());
        assertEquals("%PDF", read(alt.readContent()));
        // The reader looks up an alternate by the name given at creation.
        AlternateElectronicDocumentReader list = doc.getAlternateElectronicDocuments();
        assertEquals(1, list.size());
        assertEquals("application/pdf", list.get("scan.pdf").getMimeType());
        // The reader was filled before the delete, so it is refreshed before its size can show 0.
        alt.delete();
        alt.save();
        list.refresh();
        assertEquals(0, list.size());
    }

    @Test
    public void versionGroups() {
        Session session = admin();
        Folder folder = top(session, "Versions");
        Document first = folder.addChildDocument("v1");
        Document second = folder.addChildDocument("v2");
        try {
            // A document not yet in any version group makes getByEntry throw a repository
            // exception with error code 9137.
            VersionGroupEntry.getByEntry(first.getId(), session);
            fail("read the version of an unversioned document");
        } catch (QuareliaRepositoryException expected) {
            assertEquals(9137, expected.getErrorCode());
        }
        // Versions are numbered from 1 in the order added, so second, added last, is the latest at
        // index 1, already before save().
        VersionGroup group = new VersionGroup(session);
        group.add(first, "first draft");
        group.add(second, "second draft");
        assertEquals(1, group.getMinVersion());
        assertTrue(group.getItemAt(1).isLatestVersion());
        group.save();
        // Loading the group by either member finds the same group id.
        VersionGroup loaded = VersionGroup.getByEntry(second.getId(), session);
        assertEquals(group.getId(), loaded.getId());
        assertEquals(2, loaded.getVersionCount());
        assertEquals(1, loaded.getItemAt(0).getVersion());
        assertEquals("first draft", loaded.getItemAt(0).getNote());
        assertFalse(loaded.getItemAt(0).isLatestVersion());
        assertTrue(loaded.getItemAt(1).isLatestVersion());
        assertEquals(second.getId(), loaded.getItemAt(1).getEntry().getId());

        // Once first is versioned, getByEntry returns its version entry; a note saved through it
        // shows in the group after the group's refresh().
        VersionGroupEntry version = VersionGroupEntry.getByEntry(first.getId(), session);
        assertEquals(loaded.getId(), version.getVersionGroup().getId());
        version.setNote("reviewed");
        version.save();
        loaded.refresh();
        assertEquals("reviewed", loaded.getItemAt(0).getNote());
        // Removing index 0 drops version 1, leaving a count of 1 after save; deleting the group
        // makes getById throw ObjectNotFoundException.
        loaded.removeAt(0);
        loaded.save();
        assertEquals(1, VersionGroup.getById(group.getId(), session).getVersionCount());
        loaded.delete();
        loaded.save();
        try {
            VersionGroup.getById(group.getId(), session);
            fail("a deleted version group is still there");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void entryLinksAndLinkTypes() {
        Session session = admin();
        Folder folder = top(session, "Linked");
        Document source = folder.addChildDocument("Source");
        Document target = folder.addChildDocument("Target");
        // A link type holds a label for each end of a link plus a description, and has an id once
        // saved.
        EntryLinkType type = new EntryLinkType(session);
        type.setSourceLabel("supersedes");
        type.setTargetLabel("superseded by");
        type.setDescription("replacement");
        type.save();
        EntryLinkType loaded = EntryLinkType.getById(type.getId(), session);
        loaded.setDescription("newer version");
        loaded.save();
        assertEquals("newer version", EntryLinkType.getById(type.getId(), session).getDescription());
        // get(0) relies on this being the only link type; the test deletes it at the end and then
        // expects an empty list.
        assertEquals("superseded by", EntryLinkType.getAllLinkTypes(session).get(0).getTargetLabel());

        // A link saved from source to target is found through the target's getLinks() and still
        // names source as its source; a comment saved through that copy shows from the source
        // side.
        EntryLink link = new EntryLink(source, target, type);
        link.setComment("first");
        link.save();
        EntryLink fromTarget = target.getLinks().get(0);
        assertEquals(source.getId(), fromTarget.getSource().getId());
        fromTarget.setComment("changed");
        fromTarget.save();
        assertEquals("changed", EntryLink.getLinks(source).get(0).getComment());
        fromTarget.delete();
        fromTarget.save();
        assertTrue(EntryLink.getLinks(source).isEmpty());
        loaded.delete();
        loaded.save();
        assertTrue(EntryLinkType.getAllLinkTypes(session).isEmpty());
    }

    @Test
    public void tagsAndTagAssignments() {
        Session session = admin();
        // Sizes are counted relative to the tags present before the test, so other tags don't
        // change the expected numbers.
        int before = Tag.getAllTags(session).size();
        Tag tag = new Tag(session);
        tag.setName("Confidential");
        tag.setDescription("keep inside");
        tag.save();
        // Tag names clash without regard to case: "confidential" collides with "Confidential", so
        // save throws DuplicateObjectException.
        Tag duplicate = new Tag(session);
        duplicate.setName("confidential");
        try {
            duplicate.save();
            fail("saved a second tag with the same name");
        } catch (DuplicateObjectException expected) {
        }
        Tag byName = Tag.getByName("Confidential", session);
        assertEquals(tag.getId(), byName.getId());
        // Renaming keeps the id, so getById finds the tag under its new name.
        byName.setName("Internal");
        byName.save();
        assertEquals("Internal", Tag.getById(tag.getId(), session).getName());
        assertEquals(before + 1, Tag.getAllTags(session).size());
        // The admin session is authorized for the new tag, while the "user" session sees the count
        // from before, one fewer.
        assertEquals(before + 1, Tag.getAuthorizedTags(session).size());
        assertEquals(before, Tag.getAuthorizedTags(logIn("user", "user")).size());

        Document doc = top(session, "Tagged").addChildDocument("Doc");
        // The assignment is made with the renamed tag; read back through doc.getTags() it reports
        // the current name, "Internal".
        EntryTag assigned = new EntryTag(doc, byName);
        assigned.setComment("why");
        assigned.save();
        EntryTag loaded = doc.getTags().get(0);
        assertEquals("Internal", loaded.getTagName());
        assertEquals("why", loaded.getComment());
        loaded.setComment("because");
        loaded.save();
        assertEquals("because", EntryTag.getTags(doc).get(0).getComment());
        loaded.delete();
        loaded.save();
        assertTrue(EntryTag.getTags(doc).isEmpty());
        // Deleting the tag after its assignment is gone brings the total back to the starting
        // count.
        byName.delete();
        byName.save();
        assertEquals(before, Tag.getAllTags(session).size());
    }
}
