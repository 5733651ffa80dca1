/*
 * Tests pages of documents: selecting them by sets and ranges; inserting, deleting, copying and
 * moving them; writing and reading page parts; parsing thumbnails, words and word locations; and
 * the life cycle of annotations of every type. Each test builds its own document through
 * document(), which gives page n the text "page n". texts() can then show where each page ended up
 * after an operation. Deletions through Page or annotation objects are followed by save before
 * being checked. Document-level page operations and part writes are checked straight after the
 * call.
 */
package com.quarelia.repositoryaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.quarelia.util.Color;
import com.quarelia.util.Point;
import com.quarelia.util.Rectangle;

public class PageJobsTest extends StandInTestBase {
    /**
     * Counts documents made by this class so each gets a distinct name. Being static, the count
     * carries over between tests run in the same JVM.
     */
    private static int documents;

    /** A new unlocked document with the given number of pages, each with its number as text. */
    private static Document document(Session session, int pages) {
        Document doc = Document.create("\\Pages " + (++documents), EntryJobsTest.NONE, session);
        doc.unlock();
        for (int n = 1; n <= pages; n++) {
            Page.create(doc, n).writeText(new StringReader("page " + n));
        }
        return doc;
    }

    /**
     * Reads a page's whole text char by char and closes the reader; a page without text yields an
     * empty string.
     */
    private static String text(Page page) throws IOException {
        StringBuilder out = new StringBuilder();
        Reader reader = page.readText();
        for (int c; (c = reader.read()) >= 0;) {
            out.append((char) c);
        }
        reader.close();
        return out.toString();
    }

    /**
     * Texts of all pages in page order, read through a fresh page reader.
     */
    private static List<String> texts(Document doc) throws IOException {
        List<String> texts = new ArrayList<String>();
        for (PageReader reader = doc.getAllPages(); reader.hasNext();) {
            texts.add(text(reader.next()));
        }
        return texts;
    }

    /**
     * Drains the stream and closes it even when reading fails.
     */
    private static byte[] bytes(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    @Test
    public void listPagesOfASetTwice() throws IOException {
        Session session = admin();
        Document doc = document(session, 6);
        PageSet set = new PageSet();
        set.addRange(new PageRange(1, 2));
        set.addRange(new PageRange(5, 6));
        // valueAt takes a 0-based position in ascending order. Positions 0..3 hold 1, 2, 5, 6, so
        // position 2 is 5, and position 4, past the end, gives -1.
        assertEquals(5, set.valueAt(2));
        assertEquals(-1, set.valueAt(4));
        // Adding 3 and range 1..9 to the copy counts overlaps once, so wide covers 9 pages, while
        // set still selects 4 below.
        PageSet wide = new PageSet(set);
        wide.add(3);
        wide.addRange(new PageRange(1, 9));
        assertEquals(9, wide.getTotalPages());
        PageReader first = doc.getPages(set);
        assertEquals(4, first.size());
        List<Integer> numbers = new ArrayList<Integer>();
        while (first.hasNext()) {
            numbers.add(first.next().getPageNumber());
        }
        assertEquals(List.of(1, 2, 5, 6), numbers);
        // A second reader over the same set again has 4 pages, so reading the first reader to its
        // end does not use up the set.
        assertEquals(4, doc.getPages(set).size());
        assertEquals(6, doc.getAllPages().size());
        // Deleting pages 1, 2, 5 and 6 leaves the old pages 3 and 4, now numbered 1 and 2.
        doc.deletePages(set);
        assertEquals(List.of("page 3", "page 4"), texts(doc));
    }

    @Test
    public void getInsertAndDeletePages() throws IOException {
        Session session = admin();
        Document doc = document(session, 3);
        // Creating page 2 inserts a blank page there and pushes the old pages 2 and 3 to 3 and 4.
        Page inserted = Page.create(doc, 2);
        assertFalse(inserted.hasText());
        assertEquals(2, Page.get(doc, 2).getPageNumber());
        assertEquals(inserted.getId(), Page.get(doc, 2).getId());
        assertEquals("page 2", text(Page.get(doc, 3)));
        // Deleting page 1 shifts the rest down, so the blank page becomes page 1.
        doc.deletePage(1);
        assertEquals(List.of("", "page 2", "page 3"), texts(doc));
        // Removing pages 2..3 leaves only the blank page; deleting it through its Page object
        // takes a save before the count reaches 0.
        doc.deletePages(new PageRange(2, 3));
        Page last = Page.get(doc, 1);
        last.delete();
        last.save();
        // Both counts are non-negative, so a zero sum means the document has no pages at all.
        assertEquals(0, doc.getPageCount() + doc.getAllPages().size());
        try {
            Page.get(doc, 1);
            fail("got a page that does not exist");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void copyAndMovePages() throws IOException {
        Session session = admin();
        Document source = document(session, 3);
        Document target = document(session, 1);
        Page annotated = Page.get(source, 1);
        ((NoteAnnotation) annotated.createAnnotation(AnnotationType.NOTE)).setText("hi");
        annotated.save();
        // Inserting at position 1 puts the copies before target's only page, and the true flag
        // copies the note with page 1. The later copy appended at position 4, with false, carries
        // no annotation.
        source.copyPagesTo(new PageRange(1, 2), target, 1, true);
        assertEquals(List.of("page 1", "page 2", "page 1"), texts(target));
        assertEquals(1, Page.get(target, 1).annotationCount());
        source.copyPagesTo(new PageRange(1, 1), target, 4, false);
        assertEquals(0, Page.get(target, 4).annotationCount());
        PageSet set = new PageSet();
        set.add(1);
        set.add(3);
        // Moving pages 1 and 3 to position 2 takes them out of source and inserts them in order
        // after target's first page, giving the six texts below.
        source.movePagesTo(set, target, 2);
        assertEquals(List.of("page 2"), texts(source));
        assertEquals(List.of("page 1", "page 1", "page 3", "page 2", "page 1", "page 1"), texts(target));
        // Moving source's only page to position 2 of the same one-page document changes nothing.
        source.movePagesTo(new PageRange(1, 1), source, 2);
        assertEquals(List.of("page 2"), texts(source));
    }

    @Test
    public void writeReadAndDeletePageParts() throws IOException {
        Session session = admin();
        Document doc = document(session, 2);
        Page page = Page.get(doc, 1);
        // A 4×3 RGB image encoded as PNG becomes the page image, so the page then reports width 4
        // and height 3.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        page.write(new ByteArrayInputStream(png.toByteArray()), PagePart.IMAGE);
        // Parts can be written from a stream, from a file, or from a stream with an explicit byte
        // count.
        File file = File.createTempFile("loc", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[] {1, 0, 2, 0, 3, 0, 4, 0});
        page.write(file, PagePart.LOCATIONS);
        page.write(new ByteArrayInputStream(new byte[] {9, 8, 7, 6, 5}), 5, PagePart.THUMBNAIL);
        // refresh reloads the page before the image size is read.
        page.refresh();
        assertEquals(4, page.getImageWidth());
        assertEquals(3, page.getImageHeight());
        assertArrayEquals(png.toByteArray(), bytes(page.read(PagePart.IMAGE)));
        // StreamRange(1, 3) yields the bytes at offsets 1 to 3 of 9, 8, 7, 6, 5, that is 8, 7, 6.
        assertArrayEquals(new byte[] {8, 7, 6}, bytes(page.read(PagePart.THUMBNAIL, new StreamRange(1, 3))));
        assertEquals("page 1", text(page));
        // After the image part is deleted and saved, reading it gives zero bytes rather than
        // failing, and the locations part is still there.
        page.deletePart(PagePart.IMAGE);
        page.save();
        page.refresh();
        assertFalse(page.hasImage());
        assertEquals(0, bytes(page.read(PagePart.IMAGE)).length);
        assertTrue(page.hasLocations());
        // Deleting the text part and then the page itself leaves only page 2.
        page.deletePart(PagePart.TEXT);
        page.delete();
        page.save();
        assertEquals(List.of("page 2"), texts(doc));
    }

    @Test
    public void rotateThePageImage() {
        Session session = admin();
        Document doc = document(session, 1);
        Page page = Page.get(doc, 1);
        page.setImageRotation(PageRotation.UPSIDE_DOWN);
        page.save();
        assertEquals(PageRotation.UPSIDE_DOWN, Page.get(doc, 1).getImageRotation());
    }

    private static byte[] thumbnail(int itemId, byte[] data) {
        // Builds a little-endian thumbnail record: a 16-byte header (4+4+2+1+2+2+1), then the
        // data. The header holds item id and data length as 4-byte ints, 90 in 2 bytes, one byte,
        // 120 and 160 in 2 bytes each, and one byte. readThumbnail reports 90 as rotation and 120
        // and 160 as approximate width and height.
        ByteBuffer record = ByteBuffer.allocate(16 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        record.putInt(itemId).putInt(data.length).putShort((short) 90).put((byte) 2);
        record.putShort((short) 120).putShort((short) 160).put((byte) 1).put(data);
        return record.array();
    }

    @Test
    public void thumbnailsOfSeveralRanges() {
        Session session = admin();
        Document doc = document(session, 4);
        for (int n = 1; n <= 4; n++) {
            // Page n gets item id n and the single data byte n, so every thumbnail read back can
            // be matched to its page.
            Page.get(doc, n).write(new ByteArrayInputStream(thumbnail(n, new byte[] {(byte) n})), PagePart.THUMBNAIL);
        }
        Thumbnail one = Page.get(doc, 2).readThumbnail();
        assertEquals(2, one.getItemId());
        assertEquals(90, one.getRotation());
        assertEquals(120, one.getApproximateWidth());
        assertEquals(160, one.getApproximateHeight());
        assertArrayEquals(new byte[] {2}, one.getData());
        PageSet set = new PageSet();
        set.add(1);
        set.add(4);
        List<Integer> seen = new ArrayList<Integer>();
        // A reader over the set {1, 4} yields those two pages in order, each with its own data
        // byte.
        for (ThumbnailReader reader = doc.getThumbnails(set); reader.hasNext();) {
            Thumbnail next = reader.next();
            seen.add(next.getPageNumber());
            assertEquals(next.getPageNumber(), next.getData()[0]);
        }
        assertEquals(List.of(1, 4), seen);
        // get(4) returns page 4's thumbnail although the listing holds only two pages, so it is
        // looked up by page number.
        ThumbnailListing listing = new ThumbnailListing(doc, new PageSet(set));
        listing.refresh();
        assertEquals(4, listing.get(4).getPageNumber());
        int count = 0;
        for (ThumbnailReader reader = doc.getAllThumbnails(); reader.hasNext(); reader.next()) {
            count++;
        }
        assertEquals(4, count);
    }

    @Test
    public void wordsOfTheText() {
        Session session = admin();
        Page page = Page.get(document(session, 1), 1);
        // The second word holds a surrogate pair, so offsets count UTF-16 units. It starts at 6
        // and ends at 9, the index of its last char g. "world" takes 11..15 and the final a sits
        // at 17, where it both starts and ends.
        page.writeText(new StringReader("Hello b\uD835\uDC00g world a"));
        WordsReader words = page.readTextWords();
        assertEquals("Hello", words.readWordString());
        SingleWord big = words.readSingleWord();
        assertEquals("b\uD835\uDC00g", big.getText());
        assertEquals(6, big.getWordStart());
        assertEquals(9, big.getWordEnd());
        SingleWord[] rest = new SingleWord[4];
        // Asking for four words returns only the two left, world and a, in slots 0 and 1.
        assertEquals(2, words.readWords(rest, 0, 4));
        assertEquals("world", rest[0].getText());
        assertEquals(17, rest[1].getWordStart());
        assertEquals(17, rest[1].getWordEnd());
        words.close();
    }

    @Test
    public void wordLocations() {
        Session session = admin();
        Page page = Page.get(document(session, 1), 1);
        // Two location records of four little-endian 16-bit values each, 16 bytes in all.
        ByteBuffer locations = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        locations.putShort((short) 10).putShort((short) 20).putShort((short) 30).putShort((short) 40);
        locations.putShort((short) 50).putShort((short) 60).putShort((short) 70).putShort((short) 80);
        page.write(new ByteArrayInputStream(locations.array()), PagePart.LOCATIONS);
        WordLocationsReader reader = page.readLocations();
        // The first record reads as Rectangle(10, 20, 30, 40). The second, 50, 60, 70, 80, equals
        // fromLTRB(50, 60, 120, 140): its last two values added to its first two give right and
        // bottom.
        assertEquals(new Rectangle(10, 20, 30, 40), reader.read());
        Rectangle[] rest = new Rectangle[3];
        // There is room for two from index 1, but only one record is left, so 1 is returned and
        // rest[1] is filled.
        assertEquals(1, reader.read(rest, 1, 2));
        assertEquals(Rectangle.fromLTRB(50, 60, 120, 140), rest[1]);
        reader.close();
    }

    @Test
    public void createChangeAndDeleteAnnotationsOfEveryType() {
        Session session = admin();
        Document doc = document(session, 1);
        Page page = Page.get(doc, 1);
        AnnotationType[] types = {AnnotationType.HIGHLIGHT, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE,
            AnnotationType.REDACTION, AnnotationType.RECTANGLE, AnnotationType.LINE, AnnotationType.FREE_HAND,
            AnnotationType.POLYLINE, AnnotationType.NOTE, AnnotationType.CALLOUT, AnnotationType.TEXT_BOX,
            AnnotationType.STAMP, AnnotationType.BITMAP, AnnotationType.ATTACHMENT};
        // Creates one annotation of each of the 14 listed types, each with a comment naming its
        // type; the page save below stores them.
        for (AnnotationType type : types) {
            page.createAnnotation(type).setComment("made " + type);
        }
        ((TextAnnotation) find(page, AnnotationType.HIGHLIGHT)).addRectangle(new Rectangle(1, 2, 3, 4));
        page.save();
        // An annotation built directly on the page and saved on its own, making 15 in all.
        LineAnnotation line = new LineAnnotation(page);
        line.setEndColor(Color.TRANSPARENT);
        line.setEndPosition(new Point(7, 8));
        line.save();
        session.save();

        Page loaded = Page.get(doc, 1);
        assertEquals(types.length + 1, loaded.annotationCount());
        List<AnnotationType> seen = new ArrayList<AnnotationType>();
        for (Iterator<AnnotationBase> it = loaded.annotationIterator(); it.hasNext();) {
            AnnotationBase annotation = it.next();
            seen.add(annotation.getType());
            // Every annotation, made through the admin session, has this same creator name.
            assertEquals("S-1-9-12246189-1-1-1-1-1001", annotation.getCreator().getName());
        }
        assertTrue(seen.containsAll(List.of(types)));
        // The line annotation is reloaded by its item id and keeps its transparent end color and
        // its end position.
        LineAnnotation loadedLine = (LineAnnotation) loaded.getAnnotation(line.getItemId());
        assertEquals(Color.TRANSPARENT, loadedLine.getEndColor());
        assertEquals(new Point(7, 8), loadedLine.getEndPosition());
        TextAnnotation highlight = (TextAnnotation) find(loaded, AnnotationType.HIGHLIGHT);
        assertEquals(new Rectangle(1, 2, 3, 4), highlight.getImageRectangles()[0]);
        assertEquals("made HIGHLIGHT", highlight.getComment());

        RectangleAnnotation box = (RectangleAnnotation) find(loaded, AnnotationType.RECTANGLE);
        // One change is saved through the annotation itself and the other through its page; both
        // show on a fresh load.
        box.setBorderStyle(LineStyle.DASHED2);
        box.save();
        NoteAnnotation note = (NoteAnnotation) find(loaded, AnnotationType.NOTE);
        note.setText("second");
        loaded.save();
        Page again = Page.get(doc, 1);
        assertEquals(LineStyle.DASHED2, ((RectangleAnnotation) find(again, AnnotationType.RECTANGLE)).getBorderStyle());
        List<String> history = new ArrayList<String>();
        // The note's history lists the empty text it was first saved with, then second.
        for (Iterator<NoteHistoryRecord> it = ((NoteAnnotation) find(again, AnnotationType.NOTE)).getHistory(); it.hasNext();) {
            history.add(it.next().getText());
        }
        assertEquals(List.of("", "second"), history);

        // Deleting and saving a note that was never stored leaves the count unchanged.
        AnnotationBase neverSaved = again.createAnnotation(AnnotationType.NOTE);
        neverSaved.delete();
        neverSaved.save();
        // The bitmap is deleted through its own save and the attachment through the page save; 15
        // minus these two leaves 13, which is types.length - 1.
        AnnotationBase single = find(again, AnnotationType.BITMAP);
        single.delete();
        single.save();
        AnnotationBase viaPage = find(again, AnnotationType.ATTACHMENT);
        viaPage.delete();
        again.save();
        session.save();
        assertEquals(types.length - 1, Page.get(doc, 1).annotationCount());
    }

    /**
     * Returns the first annotation of the given type in iteration order, or null when the page has
     * none.
     */
    private static AnnotationBase find(Page page, AnnotationType type) {
        for (Iterator<AnnotationBase> it = page.annotationIterator(); it.hasNext();) {
            AnnotationBase annotation = it.next();
            if (annotation.getType() == type) {
                return annotation;
            }
        }
        return null;
    }
}
