/*
 * Keeps a client-side copy of one page of a repository document and syncs it with the server over
 * HTTP. create and get build a Page and call refresh, which reads the page's id, flags and part
 * sizes through fromXml and then rebuilds the annotation lists from a second request. Changes are
 * held locally until save: rotation flags, queued part deletions in pageparts, unsent annotations
 * in newAnnotations, and delete marks on annotations. save sends them in a fixed order: annotation
 * deletes, a PROPPATCH of the flags with a batch annotation update, a batch create, then the part
 * erasures. Part reads and writes stream directly through QuareliaInputStream and
 * QuareliaOutputStream, addressed by page number and part name.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Represents a page in a Quarelia repository.
 */
public class Page extends QuareliaObject {

   /**
    * Pages are numbered from 1, and create rejects any position below this.
    */
   public static final int MIN_PAGE_NUMBER = 1;

   public static final int MAX_PAGE_NUMBER = Integer.MAX_VALUE
         - 1;

   /**
    * @param document
    *           has to be non-null
    * @param newPagenumber
    * @return A newly created page object at position newPagenumber
    */
   static public Page create(Document document, int newPagenumber) {
      if (document == null)
         throw new NullPointerException("document");
      // Valid positions run from 1 to the page count plus one, where the top value appends after
      // the last page; with 5 pages, 6 is accepted and 7 throws IllegalArgumentException.
      if (newPagenumber < Page.MIN_PAGE_NUMBER
            || newPagenumber > document.getDocumentStatistics().getPageCount() + 1)
         throw new IllegalArgumentException("newPagenumber");
      // Declared outside the try so that the finally block can close the response even when the
      // status check below throws.
      HttpResponse response = null;
      try {
         // Ask the server to insert a new page at this position.
         HttpUrl url = new HttpUrl(document.getObjectUrl(),
               "op=insertpg&pg=" + Integer.toString(newPagenumber));
         HttpRequest request = document.getSession().createRequest("POST", url);
         // On a locked document the untagged If token goes with the request, as it does for the
         // other writes in this class.
         if (document.isLocked())
            request.addHeader("If", document.getLockToken()
                  .getUntaggedIfToken());
         response = document.getSession().sendRequest(request);
         // Only 201 counts as success; any other status becomes an exception from
         // ProtocolUtil.decodeError, so no Page object is built.
         if (response.getStatusCode().getCode() != 201)
            throw ProtocolUtil.decodeError(document.getSession(), response.getStatusCode().getCode(),
                  response.getErrorCode());
      } finally {
         if (response != null)
            response.close();
      }
      // The object is built only after the server confirmed the insert, and refresh then loads its
      // id, flags, part sizes and annotations.
      Page newPage = new Page(newPagenumber, document);
      newPage.refresh();
      return newPage;
   }

   /**
    * Unlike create, this does no range check on pageNumber; the page is loaded at once through
    * refresh.
    */
   static public Page get(Document document, int pageNumber) {
      Page page = new Page(pageNumber, document);
      page.refresh();
      return page;
   }

   /**
    * Server id from the pageid attribute, 0 until refresh or when the attribute is missing;
    * annotation and property URLs use it as pgid, while part URLs use pageNumber.
    */
   private long pageId;

   /**
    * Supplies the base object URL, the session and the lock token for every request this page
    * makes.
    */
   private Document document;

   // Parts pending deletion on save
   private ArrayList<PagePart> pageparts = new ArrayList<PagePart>(4);

   /**
    * getImageRotation reads flags modulo 4; setImageRotation replaces the whole value with 0 to 3,
    * so other bits read from the server are not kept.
    */
   private int flags;

   // ImgPart
   private int imagedatasize;

   /**
    * The image fields are filled from attributes of LF:imgpart in fromXml, and a missing attribute
    * leaves the earlier value in place.
    */
   private int imageheight;

   private int imagewidth;

   private int imagexresolution;

   private int imagedepth;

   private int imageyresolution;

   // LocPart
   private int locationdatasize;

   // TxtPart
   private int textdatasize;

   // LfThmbPart
   private int thumbnaildatasize;

   /**
    * One-based position in the document, fixed at construction and used in part URLs and
    * annotation batch URLs.
    */
   private int pageNumber;

   // TxtPart
   private String textfilepath;

   /**
    * Null until an LF:imgpart element with a filepath attribute has been read.
    */
   private String imagefilepath;

   /**
    * Annotations the server knows about; createAnnotations also moves the newly created ones here
    * after mapping their ids.
    */
   ArrayList<AnnotationBase> annotations = new ArrayList<AnnotationBase>(8);

   /**
    * Annotations created locally with item id 0, waiting for save to POST them.
    */
   ArrayList<AnnotationBase> newAnnotations = new ArrayList<AnnotationBase>(8);

   /**
    * Create a Page object without any actual existance on the server.
    * 
    * @param pagenum
    * @param owner
    */
   Page(int pagenum, Document owner) {
      // owner is dereferenced here, so a null owner throws NullPointerException.
      super(owner.getSession());
      this.pageNumber = pagenum;
      this.document = owner;
   }

   public boolean isModified() {
      // A queued part deletion counts as a modification even when no property changed.
      return super.isModified() || !pageparts.isEmpty();
   }

   /**
    * Counts saved and unsaved annotations, while annotationCount counts only the saved list.
    */
   public int allAnnnotationCount() {
      return annotations.size() + newAnnotations.size();
   }

   public int annotationCount() {
      return annotations.size();
   }

   public boolean hasText() {
      // A size of zero means the part is absent; sizes come from fromXml or the last write, and
      // save sets an erased part's size back to 0.
      return this.textdatasize != 0;
   }
   
   public boolean hasLocations(){
	   return this.locationdatasize !=0 ;
   }
   
   public boolean hasImage(){
	   return this.imagedatasize!=0;
   }
   
   public boolean hasThumbnail() {
	   return thumbnaildatasize != 0;
   }
   /**
    * @return the textfilePath
    */
   public String getTextFilePath() {
      return textfilepath;
   }

   /**
    * @return the imagefilePath
    */
   public String getImageFilePath() {
      return imagefilepath;
   }

   /**
    * @return Size of the thumbnail part in bytes.
    */
   public int getThumbnailDataSize() {
      return this.thumbnaildatasize;
   }

   /**
    * @return Size of the text part in bytes.
    */
   public int getTextDataSize() {
      return this.textdatasize;
   }

   /**
    * @return Size of the location part in bytes.
    */
   public int getLocationDataSize() {
      return this.locationdatasize;
   }

   /**
    * @return Resolution of the image for this page in pixels per inch.
    */
   public int getImageYResolution() {
      return this.imageyresolution;
   }

   /**
    * @return Resolution of the image for this page in pixels per inch.
    */
   public int getImageXResolution() {
      return this.imagexresolution;
   }

   /**
    * @return Number of bits per pixel in the image.
    */
   public int getImageDepth() {
      return this.imagedepth;
   }

   /**
    * @return Width of the page image in pixels.
    */
   public int getImageWidth() {
      return this.imagewidth;
   }

   /**
    * @return Height of the page image in pixels.
    */
   public int getImageHeight() {
      return this.imageheight;
   }

   /**
    * @return Size of the image part in bytes.
    */
   public int getImageDataSize() {
      return this.imagedatasize;
   }

   /**
    * @return The number of this page within its document.
    */
   public int getPageNumber() {
      return this.pageNumber;
   }

   /**
    * Get the page flags.
    */
   public int getFlags() {
      return flags;
   }

   /**
    * Returns the current image rotation.
    */
   public PageRotation getImageRotation() {
      // For example, flags 6 gives 6 % 4 = 2, which is COUNTER_CLOCKWISE; a negative flags value
      // gives a negative remainder and falls to the default.
      switch (this.getFlags() % 4) {
         case 0:
            return PageRotation.NONE;
         case 1:
            return PageRotation.UPSIDE_DOWN;
         case 2:
            return PageRotation.COUNTER_CLOCKWISE;
         case 3:
            return PageRotation.CLOCKWISE;
         default:
            return PageRotation.CLOCKWISE;
      }
   }

   /**
    * Rotate the image.
    * 
    * @param rotation
    */
   public void setImageRotation(PageRotation rotation) {
      // Any rotation not matched below, including NONE and null, maps to 0.
      int newFlags = 0;

      if (PageRotation.UPSIDE_DOWN.equals(rotation)) {
         newFlags = 1;
      } else if (PageRotation.COUNTER_CLOCKWISE.equals(rotation)) {
         newFlags = 2;
      } else if (PageRotation.CLOCKWISE.equals(rotation)) {
         newFlags = 3;
      }
      // The page is marked modified only on a real change, and its pending-delete and deleted
      // states are passed through unchanged.
      if (newFlags != this.flags) {
         this.flags = newFlags;
         noteObjectState(true, this.willDelete(), this.isDeleted());
      }

   }

   /**
    * Returns the document that this page belongs in.
    */
   public Document getDocument() {
      return document;
   }

   /**
    * The identifier of the page.
    */
   public long getId() {
      return pageId;
   }

   /**
    * Create an annotation.
    * 
    * @param annType
    */
   public AnnotationBase createAnnotation(AnnotationType annType) throws UnsupportedOperationException {
	   // The factory is called with item id 0 and returns null for types it does not handle, which
	   // becomes the exception below; the annotation only reaches the server on save.
	   AnnotationBase newAnnotation = this.createAnnotation(annType, 0);
      if (newAnnotation != null) {
         newAnnotations.add(newAnnotation);
         return newAnnotation;
      }
      throw new UnsupportedOperationException("unsupported annotation type");
   }

   /**
    * Returns an iterator over a new list, so later changes to either list do not show in it, and
    * removing through it does not touch the page.
    */
   public Iterator<AnnotationBase> annotationIterator() {
      ArrayList<AnnotationBase> list = new ArrayList<AnnotationBase>();
      list.ensureCapacity(annotations.size() + newAnnotations.size());
      list.addAll(annotations);
      list.addAll(newAnnotations);
      return list.iterator();
   }

   /**
    * Searches only the saved list by a linear scan and returns the first match, so unsaved
    * annotations with id 0 are not found here.
    */
   public AnnotationBase getAnnotation(int itemId) {
      for (int i = 0, n = annotations.size(); i < n; ++i)
         if (annotations.get(i).getItemId() == itemId)
            return annotations.get(i);
      return null;
   }

   public void refresh() {
	   // Page info is requested by page number at l=1, and fromXml reads the LF:page element under
	   // LF:doc-info/LF:page-info.
	   org.dom4j.Document content = ProtocolUtil.run("GET",getObjectUrl("l=1&op=pageinfo"),null,200,null ,getSession());
	   this.fromXml((Element)content.selectSingleNode("/LF:doc-info/LF:page-info/LF:page"));
      // Both lists are emptied after the page info is parsed, so unsaved new annotations are
      // dropped and the fetch below rebuilds the saved list.
      annotations.clear();
      newAnnotations.clear();
      
	   // The annotation URL is built from pageId, so this request must come after fromXml has set
	   // it.
	   content = ProtocolUtil.run("GET", this.getAnnotationUrl("l=0&ann=all"), null, 200, null, getSession());
       List list = content.selectNodes("/LF:annotations/LF:ann");
       for (int i=0;i<list.size();i++)
       {
    	   AnnotationBase ann = this.annotationFromXml((Element) list.get(i));
    	   // annotationFromXml returns null for an unhandled type or for an id already present in
    	   // the list, so neither is added twice.
    	   if(ann != null)
    	   {
    		   annotations.add(ann);
    	   }
       }
      super.refresh();
   }

   /**
    * Addresses annotations by page id; pageId 42 with "l=0&ann=all" gives "pgid=42&l=0&ann=all".
    */
   HttpUrl getAnnotationUrl(String param) {
      String temp = "pgid=" + Long.toString(pageId);
      if (param != null) {
         temp += "&" + param;
      }
      return new HttpUrl(document.getObjectUrl(), temp);
   }

   public void save() {
      // When the page itself is marked for deletion, only the page delete is sent, and local
      // annotation changes are not sent.
      if (this.willDelete()) {
         deleteFromServer();
         // Pending part deletions go with the page; another page now holds its number.
         pageparts.clear();
      } else {
         // Unsent annotations marked for deletion are dropped and marked deleted without any
         // request; the index moves on only when nothing was removed, because remove shifts later
         // entries down.
         for (int i = 0; i < newAnnotations.size();) {
            if (newAnnotations.get(i).willDelete())
               newAnnotations.remove(i).noteObjectState(false, false, true);
            else
               ++i;
         }
         // Saved annotations marked for deletion are deleted on the server before they leave the
         // list, so a failing DELETE throws and leaves them in place; a modified one marks the
         // page modified so the update block below runs.
         for (int i = 0; i < annotations.size();) {
            if (annotations.get(i).isDeleted())
               annotations.remove(i);
            else if (annotations.get(i).willDelete()) {
               this.deleteAnnotationFromServer(annotations.get(i));
               annotations.remove(i);
            } else {
               if (annotations.get(i).isModified()) {
                  this.noteObjectState(true, this.willDelete(), this.isDeleted());
               }
               ++i;
            }
         }

         HashMap<String, String> headers = new HashMap<String, String>();
         if (getDocument().isLocked()) {
            headers.put("If", getDocument().getLockToken().getUntaggedIfToken());
         }

         // New annotations that already hold a positive item id move to the saved list, so they go
         // in the batch update instead of the create POST.
         for (int i = 0; i < newAnnotations.size();) {
            AnnotationBase ann = newAnnotations.get(i);
            if (ann.getItemId() > 0) {
               annotations.add(ann);
               newAnnotations.remove(i);
            } else
               ++i;
         }

         // The flags go out with mask 3, and then the whole saved annotation list, not just the
         // modified entries, is sent in one PUT; for example, a CLOCKWISE rotation sends flags 3.
         if (isModified()) {
            org.dom4j.Document reqcontent = DocumentHelper.createDocument();
            Element root = reqcontent.addElement("D:propertyupdate");
            root.addNamespace("LF", "http://quarelia.com/namespaces/cr/");
            root.addNamespace("D", "DAV:");
            Element set = root.addElement("D:set");
            Element props = set.addElement("D:prop");
            props.addElement("LF:mask").setText("3");
            props.addElement("LF:flags").setText(Integer.toString(getFlags()));
            ProtocolUtil.run("PROPPATCH", getPageIdUrl(), headers, 200, reqcontent ,null, getSession());

            if (annotations.size() > 0) {
               updateAnnotations(annotations);
            }
         }

         // Creation runs whether or not the page itself counted as modified.
         if (newAnnotations.size() > 0) {
            createAnnotations(newAnnotations);
         }
      }
      // Clears the modified mark on every saved annotation, on the page-delete path as well.
      for (int i = 0, n = annotations.size(); i < n; ++i) {
         annotations.get(i).noteModified(false);
      }

      // Each queued part is erased by a PUT with no body to its pg and ppart URL, which must
      // return 200, and its cached size drops to 0; if a PUT throws, the list is not cleared, so
      // parts already sent stay queued.
      if (pageparts.size() > 0) {
         for (int k = 0; k < pageparts.size(); ++k) {
            HashMap<String, String> headers = new HashMap<String, String>();
            if (getDocument().isLocked()) {
               headers.put("If", getDocument().getLockToken()
                     .getUntaggedIfToken());
            }
            HttpUrl url = new HttpUrl(getDocument().getObjectUrl(), "pg="
                  + Integer.toString(this.pageNumber) + "&ppart="
                  + pageparts.get(k).toString());
            ProtocolUtil.run("PUT", url, headers, 200, null ,null, getSession());
            this.setDatasize(pageparts.get(k), 0);
         }
         this.pageparts.clear();
      }
      super.save();
   }

   /**
    * Delete a part from the page.
    * 
    * @param part
    */
   public void deletePart(PagePart part) {
      // A part is queued only when its cached size is nonzero, and otherwise the call does
      // nothing; calling twice queues the part twice.
      if (part == null) {
         throw new NullPointerException("part");
      }
      if (part.equals(PagePart.IMAGE) && this.imagedatasize != 0) {
         pageparts.add(part);
         return;
      }
      if (part.equals(PagePart.TEXT) && this.textdatasize != 0) {
         pageparts.add(part);
         return;
      }
      if (part.equals(PagePart.LOCATIONS) && this.locationdatasize != 0) {
         pageparts.add(part);
         return;
      }
      if (part.equals(PagePart.THUMBNAIL) && this.thumbnaildatasize != 0) {
         // Any part other than these four is ignored.
         pageparts.add(part);
      }

   }

   /**
    * Are we going to remove the specified part when we save this object?
    * 
    * @param part
    */
   public boolean willDeletePart(PagePart part) {
      return pageparts.contains(part);
   }

   /**
    * Reset any pending delete of the part.
    * 
    * @param part
    */
   public boolean cancelDeletePart(PagePart part) {
      if (part == null) {
         throw new NullPointerException("part");
      }
      // ArrayList.remove takes out only the first occurrence, so a part queued twice stays pending
      // after one cancel; the result is true when an entry was removed.
      return pageparts.remove(part);
   }

   public WordsReader readTextWords() {
      // Wraps the UTF-16LE reader from readText.
      return new WordsReader(this.readText());
   }

   public WordLocationsReader readLocations() {
      return new WordLocationsReader(this.read(PagePart.LOCATIONS));
   }

   public Thumbnail readThumbnail() {
      // The thumbnail gets the document id and the page number along with the raw part stream.
      return new Thumbnail(this.getDocument().getId(), this.getPageNumber(),
            this.read(PagePart.THUMBNAIL));
   }

   public Reader readText() {
      try {
         // The text part is decoded as UTF-16LE, a charset every Java runtime must support; if the
         // encoding were missing, this method would return null.
         return new InputStreamReader(this.read(PagePart.TEXT), "UTF-16LE");
      } catch (UnsupportedEncodingException e) {
         return null;
      }
   }

   public void writeText(Reader content) {
      String param = "pg=" + Integer.toString(pageNumber) + "&ppart="
            + PagePart.TEXT.toString();
      QuareliaOutputStream stream = new QuareliaOutputStream(content,
            new HttpUrl(document.getObjectUrl(), param), PagePart.TEXT
                  .getContentType(), document.getLockToken(), document
                  .getSession());
      // The cached size comes from the stream after writing, and any pending delete of the text
      // part is cancelled so save does not erase what was just written.
      this.textdatasize = (int) stream.getSize();
      this.pageparts.remove(PagePart.TEXT);
   }

   /**
    * Read the contents of the page part.
    * 
    * @param part
    */
   public InputStream read(PagePart part) {

	   return read(part,null);
   }

   public InputStream read(PagePart part,StreamRange range) {
      if (part == null) {
         throw new NullPointerException("part");
      }
      
      String param = "pg=" + Integer.toString(this.pageNumber) + "&ppart="
          + part.toString();
   return new QuareliaInputStream(new HttpUrl(document.getObjectUrl(), param),range,document.getSession());
}

   /**
    * Write the contents of the part into this page.
    * 
    * @param content
    */
   public void write(InputStream content, PagePart part) {
      // A length of -1 means the length is unknown and selects the stream constructor without a
      // length.
      this.write(content, -1, part);
   }

   /**
    * Write the contents of the part into this page.
    * 
    * @param content
    * @param length
    */
   public void write(InputStream content, long length, PagePart part) {
      if (part == null) {
         throw new NullPointerException("part");
      }
      // Lengths below -1 are rejected; for example, -2 throws, while -1 and 0 are accepted.
      if (length < -1)
         throw new IllegalArgumentException("length is out of range.");
      QuareliaOutputStream stream;
      String param = "pg=" + Integer.toString(this.pageNumber) + "&ppart="
            + part.toString();
      if (length == -1) {
         stream = new QuareliaOutputStream(content, new HttpUrl(document
               .getObjectUrl(), param), part.getContentType(), document
               .getLockToken(), document.getSession());
      } else {
         stream = new QuareliaOutputStream(content, length, new HttpUrl(
               document.getObjectUrl(), param), part.getContentType(), document
               .getLockToken(), document.getSession());
      }
      // The size is cast to int, so sizes above 2147483647 wrap; removing the part from the
      // pending list keeps save from erasing the new content.
      setDatasize(part, (int) stream.getSize());
      this.pageparts.remove(part);
   }
   
   /**
    * Same as the stream write but reads from a file; it checks part for null but not file.
    */
   public void write(File file , PagePart part) {

	      if (part == null) {
	         throw new NullPointerException("part");
	      }
	      String param = "pg=" + Integer.toString(this.pageNumber) + "&ppart="
	            + part.toString();

	      QuareliaOutputStream stream = new QuareliaOutputStream(file, new HttpUrl(
	              document.getObjectUrl(), param), part.getContentType(), document
	              .getLockToken(), document.getSession());
	      setDatasize(part, (int) stream.getSize());
	      this.pageparts.remove(part);
	   }

   /**
    * Any part other than IMAGE, LOCATIONS or TEXT updates the thumbnail size.
    */
   private void setDatasize(PagePart part, int size) {
      if (part.equals(PagePart.IMAGE)) {
         this.imagedatasize = size;
      } else if (part.equals(PagePart.LOCATIONS)) {
         this.locationdatasize = size;
      } else if (part.equals(PagePart.TEXT)) {
         this.textdatasize = size;
      } else {
         this.thumbnaildatasize = size;
      }
   }

   /**
    * For page 3, creation uses "op=createann&pg=3" and the batch update uses "ann=mult&l=0&pg=3".
    */
   private HttpUrl getAnnotationsBatchUrl(boolean isCreate) {
      String temp;
      if (isCreate) {
         temp = "op=createann&pg=" + Integer.toString(pageNumber);
      } else {
         temp = "ann=mult&l=0&pg=" + Integer.toString(pageNumber);
      }
      return new HttpUrl(document.getObjectUrl(), temp);
   }

   /**
    * Used for the flags PROPPATCH, which addresses the page by id and not by number.
    */
   private HttpUrl getPageIdUrl() {
      String temp = "pgid=" + Long.toString(this.getId());
      return new HttpUrl(document.getObjectUrl(), temp);
   }

   /**
    * For page 3 with "l=1&op=pageinfo", this gives "pg=3&l=1&op=pageinfo".
    */
   private HttpUrl getObjectUrl(String param) {
      String temp = "pg=" + Integer.toString(pageNumber);
      if (param != null) {
         temp += "&" + param;
      }
      return new HttpUrl(document.getObjectUrl(), temp);
   }

   void fromXml(Element parentElem) {
      // pageId and flags reset to 0 when missing, but part fields change only when their element
      // and attribute are present, so a part missing from a later refresh keeps its old size; a
      // non-numeric value throws NumberFormatException.
      String value = parentElem.attributeValue("pageid");
      if (value != null) {
         pageId = Long.parseLong(value);
      } else {
         pageId = 0;
      }
      value = parentElem.attributeValue("flags");
      if (value != null) {
         flags = Integer.parseInt(value);
      } else {
         flags = 0;
      }
      Element element = (Element) parentElem.selectSingleNode("LF:imgpart");
      if (element != null) {
         value = element.attributeValue("bpp");
         if (value != null) {
            imagedepth = Integer.parseInt(value);
         }
         value = element.attributeValue("height");
         if (value != null) {
            imageheight = Integer.parseInt(value);
         }
         value = element.attributeValue("width");
         if (value != null) {
            imagewidth = Integer.parseInt(value);
         }
         value = element.attributeValue("xdpi");
         if (value != null) {
            imagexresolution = Integer.parseInt(value);
         }
         value = element.attributeValue("ydpi");
         if (value != null) {
            imageyresolution = Integer.parseInt(value);
         }
         value = element.attributeValue("size");
         if (value != null) {
            imagedatasize = Integer.parseInt(value);
         }
         value = element.attributeValue("filepath");
         if (value != null) {
            imagefilepath = value;
         }
      }

      element = (Element) parentElem.selectSingleNode("LF:txtpart");
      if (element != null) {
         value = element.attributeValue("size");
         if (value != null) {
            textdatasize = Integer.parseInt(value);
         }
         value = element.attributeValue("filepath");
         if (value != null) {
            textfilepath = value;
         }
      }

      // The thumbnail size is read from the LF:lftpart element.
      element = (Element) parentElem.selectSingleNode("LF:lftpart");
      if (element != null) {
         value = element.attributeValue("size");
         if (value != null) {
            thumbnaildatasize = Integer.parseInt(value);
         }
      }

      element = (Element) parentElem.selectSingleNode("LF:locpart");
      if (element != null) {
         value = element.attributeValue("size");
         if (value != null) {
            locationdatasize = Integer.parseInt(value);
         }
      }
   }

   void createAnnotations(ArrayList<AnnotationBase> newAnns) {
      HashMap<String, String> headers = new HashMap<String, String>();
      if (getDocument().isLocked())
         headers.put("If", getDocument().getLockToken().getUntaggedIfToken());

      org.dom4j.Document root = DocumentHelper.createDocument();
      Element element = root.addElement("LF:annotations", "http://quarelia.com/namespaces/cr/");

      // Each annotation is sent with a temporary id equal to its position plus one, so the third
      // gets 3.
      for (int i = 0, n = newAnns.size(); i < n; ++i)
         element.add(newAnns.get(i).toXml(i + 1));

      org.dom4j.Document content = ProtocolUtil.run("POST", this.getAnnotationsBatchUrl(true), headers, 201, root ,getSession());

      // Map the temporary ids sent to the server onto the ids it assigned.
      List list = content.selectNodes("/LF:col/LF:ann");
      // Maps temporary ids to the ids the server returned; an entry with an id of 0 or less is
      // skipped, so that annotation keeps item id 0.
      HashMap<Integer, Integer> mapping = new HashMap<Integer, Integer>();
      for (int i = 0, n = list.size(); i < n; ++i) {
         Element annElement = (Element) list.get(i);
         final int tempId = Integer.parseInt(annElement.attributeValue("tempid"));
         final int id = Integer.parseInt(annElement.attributeValue("id"));
         if (id > 0)
            mapping.put(tempId, id);
      }
      // The lookup by i + 1 matches the temporary ids given above, so newAnns must keep its order
      // between the two loops.
      for (int i = 0, n = newAnns.size(); i < n; ++i)
         if (mapping.containsKey(i + 1))
            newAnns.get(i).updateItemId(mapping.get(i + 1).intValue());
      // Every sent annotation joins the saved list, including any that got no id back.
      annotations.addAll(newAnns);

      // save passes newAnnotations itself as newAnns, so the removal loop runs over a copy and
      // does not skip entries while the list shrinks.
      ArrayList<AnnotationBase> tmpAnns = new ArrayList<AnnotationBase>(newAnns);
      for (int i = 0, n = tmpAnns.size(); i < n; ++i)
         newAnnotations.remove(tmpAnns.get(i));
   }

   void updateAnnotations(ArrayList<AnnotationBase> anns) {
      HashMap<String, String> headers = new HashMap<String, String>();
      if (getDocument().isLocked())
         headers.put("If", getDocument().getLockToken().getUntaggedIfToken());
      org.dom4j.Document root = DocumentHelper.createDocument();
      Element element = root.addElement("LF:annotations", "http://quarelia.com/namespaces/cr/");
      // toXml(0) sends no temporary id, and every annotation in the list goes in one PUT that must
      // return 200.
      for (int i = 0, n = anns.size(); i < n; ++i)
         element.add(anns.get(i).toXml(0));
      ProtocolUtil.run("PUT", this.getAnnotationsBatchUrl(false), headers, 200,root , null,getSession());
   }

   void deleteAnnotationFromServer(AnnotationBase ann) {
      String lockToken = null;
      if (document.isLocked())
         lockToken = document.getLockToken().getUntaggedIfToken();
      // The lock token is passed as a string here rather than in a header map, and the request
      // must return 200.
      ProtocolUtil.run("DELETE", new HttpUrl(document.getObjectUrl(), "ann="
            + Integer.toString(ann.getItemId()) + "&pg="
            + Integer.toString(pageNumber) + "&l=0"), lockToken, 200, getSession());
      // Set only after the DELETE returns; if it throws, the annotation is not marked deleted.
      // Marking it deleted also takes it off the session's pending changes.
      ann.noteObjectState(false, false, true);
   }

   private void deleteFromServer() {
      String lockToken = null;
      if (document.isLocked())
         lockToken = document.getLockToken().getUntaggedIfToken();
      // Removes the page by number with the XDELPAGE method and expects 204.
      ProtocolUtil.run("XDELPAGE", new HttpUrl(document.getObjectUrl(), "pg="
            + Integer.toString(pageNumber)), lockToken, 204, getSession());
   }

   void noteModified(boolean value) {
      // Changes only the modified mark and keeps the delete states.
      this.noteObjectState(value, this.willDelete(), this.isDeleted());
   }

   AnnotationBase annotationFromXml(Element element) {
      // Missing anntype or id attributes make parseInt throw NumberFormatException.
      AnnotationType annType = AnnotationType.fromInt(Integer.parseInt(element
            .attributeValue("anntype")));
      int itemId = Integer.parseInt(element.attributeValue("id"));

      // A known id is updated in place and null is returned, so the caller does not add it again.
      for (int i = 0, n = annotations.size(); i < n; ++i)
         if (annotations.get(i).getItemId() == itemId) {
            annotations.get(i).fromXml(element);
            return null;
         }

      AnnotationBase newAnnotation = createAnnotation(annType, itemId);
      // An unhandled type gives null, and the element is then not parsed.
      if (newAnnotation != null) {
         newAnnotation.fromXml(element);
      }

      return newAnnotation;
   }

   private AnnotationBase createAnnotation(AnnotationType annotationType,
         int itemId) {
      AnnotationBase newAnnotation = null;

      // A null type throws NullPointerException at the switch, and types not listed fall to the
      // default and give null.
      switch (annotationType) {
         case ATTACHMENT:
            newAnnotation = new AttachmentAnnotation(this, itemId);
            break;
         case BITMAP:
            newAnnotation = new BitmapAnnotation(this, itemId);
            break;
         case CALLOUT:
            newAnnotation = new CalloutAnnotation(this, itemId);
            break;
         case FREE_HAND:
            newAnnotation = new FreeHandAnnotation(this, itemId);
            break;
         case HIGHLIGHT:
            newAnnotation = new HighlightAnnotation(this, itemId);
            break;
         case LINE:
            newAnnotation = new LineAnnotation(this, itemId);
            break;
         case NOTE:
            newAnnotation = new NoteAnnotation(this, itemId);
            break;
         case POLYLINE:
            newAnnotation = new PolylineAnnotation(this, itemId);
            break;
         case RECTANGLE:
            newAnnotation = new RectangleAnnotation(this, itemId);
            break;
         case REDACTION:
            newAnnotation = new RedactionAnnotation(this, itemId);
            break;
         case STAMP:
            newAnnotation = new StampAnnotation(this, itemId);
            break;
         case STRIKEOUT:
            newAnnotation = new StrikeoutAnnotation(this, itemId);
            break;
         case TEXT_BOX:
            newAnnotation = new TextBoxAnnotation(this, itemId);
            break;
         case UNDERLINE:
            newAnnotation = new UnderlineAnnotation(this, itemId);
            break;
         default:
            break;
      }
      return newAnnotation;
   }
}
