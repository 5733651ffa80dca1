/*
 * Presents a document's pages, limited to a set of page ranges, as a lazily filled cache of Page
 * objects. A cache miss issues one HTTP GET covering up to 100 pages, and each returned page
 * element is parsed into a Page cached by page number. refresh rereads the page count and trims
 * the set to it. Deletion is two-phase: delete only marks the listing, and save then sends one
 * XDELPAGE request for the whole set.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * PageListing
 */
class PageListing extends CacheMap<Page> implements Deletable
{
    /**
     * Works on a copy of the caller's set, so the caller's set and its cursor stay as they are.
     */
    PageListing(Document doc, PageSet set)
    {
        super(100);
        document = doc;
        this.set = new PageSet(set);
        // pageCount is still Integer.MAX_VALUE here, so no range is cut.
        trimSequenceSet();
    }

    public Session getSession()
    {
        return document.getSession();
    }

    public PageSet getSequenceSet()
    {
        return new PageSet(set);
    }

    public Document getDocument()
    {
        return document;
    }

    /**
     * Counts the pages in the set's ranges, not the pages fetched so far.
     */
    public int size()
    {
        return set.getTotalPages();
    }

    public Iterator<Page> iterator()
    {
        return new PageReader(this);
    }

    public boolean isEmpty()
    {
        return size() == 0;
    }

    public Page get(int pageNumber)
    {
        if(pageNumber < PageRange.MIN_VALUE || pageNumber > PageRange.MAX_VALUE)
        {
            throw new IllegalArgumentException("The value of pageNumber must be between MIN_PAGE_NUMBER and MAX_PAGE_NUMBER.");
        }

        if(!set.contains(pageNumber))
        {
            throw new IllegalArgumentException("The page number is not in the SequenceSet.");
        }

        // On a miss, the range holding pageNumber is intersected with the 100 pages starting
        // there, e.g. with the set 1-500, page 50 loads 50-149 in one request and page 480 loads
        // 480-500.
        if(isInCache(pageNumber))
        {
            return getFromCache(pageNumber);
        }

        // Read ahead up to 100 pages within the range containing the page.
        getPages(set.rangeContaining(pageNumber).intersects(new PageRange(pageNumber, pageNumber + 99)));

        return getFromCache(pageNumber);
    }

    @Override
    public void refresh()
    {
        if(isDeleted())
        {
            throw new IllegalStateException("Deleted objects cannot be refreshed.");
        }

        // Get the current page count of the document
        pageCount = document.getDocumentStatistics().getPageCount();

        // Adjust the set to the updated page count.
        trimSequenceSet();

        super.refresh();
    }

    /**
     * Does nothing unless delete was called and not cancelled; an empty set returns before the
     * mark is checked, so the mark stays set.
     */
    public void save()
    {
        // nothing to delete
        if(size() == 0)
        {
            return;
        }

        if(willDelete())
        {
            String lockToken = null;
            if(document.isLocked())
            {
                lockToken = document.getLockToken().getUntaggedIfToken();
            }
            // The query lists every range of the set, e.g. pg=1-5,8-10, so one request deletes all
            // listed pages.
            HttpUrl url = new HttpUrl(document.getObjectUrl(), "pg=" + getSequenceSet().toString());
            ProtocolUtil.run("XDELPAGE", url, lockToken, 204, getSession());

            // After this, refresh throws and later saves send nothing.
            isMarkedAsDeleted = false;
            isDeleted = true;
        }
    }

    public boolean willDelete()
    {
        return isMarkedAsDeleted;
    }

    public void delete()
    {
        isMarkedAsDeleted = true;
    }

    /**
     * Only a pending mark can be cancelled; before delete, or after save has deleted, this throws.
     */
    public void cancelDelete()
    {
        if(!isMarkedAsDeleted)
        {
            throw new UnsupportedOperationException("cancel delete cannot operate on deleted or unmarked objects.");
        }
        isMarkedAsDeleted = false;
    }

    public boolean isDeleted()
    {
        return isDeleted;
    }

    /**
     * Adjust the set to the updated page count.
     */
    private void trimSequenceSet()
    {
        // Ranges starting past pageCount are dropped and a range crossing it is cut there, e.g.
        // with pageCount 10 the set 1-5,8-12,15-20 becomes 1-5,8-10.
        PageSet newSet = new PageSet();

        // The loop advances set's own cursor; replacing set with newSet leaves a fresh cursor at 0
        // for the next trim.
        while(set.hasNext())
        {
            PageRange range = set.next();

            if(range.getStart() <= pageCount)
            {
                if(range.getEnd() > pageCount)
                {
                    newSet.addRange(new PageRange(range.getStart(), pageCount));
                }
                else
                {
                    newSet.addRange(range);
                }
            }
        }

        set = newSet;
    }

    private void getPages(PageRange range)
    {
        // Declared outside try so the finally block closes the response whether the status check
        // throws or parsing fails.
        HttpResponse response = null;
        try
        {
            HttpRequest request = document.getSession().createRequest("GET", getUrl(range));
            response = document.getSession().sendRequest(request);
            // Any status other than 200 is thrown as the error decodeError builds, so nothing is
            // cached.
            if(response.getStatusCode().getCode() != 200)
            {
                throw ProtocolUtil.decodeError(getSession(), response.getStatusCode().getCode(), response.getErrorCode());
            }

            org.dom4j.Document content = response.getXmlDocument();
            List list = content.selectNodes("/LF:doc-info/LF:page-info/LF:page");
            for(int i = 0; i < list.size(); i++)
            {
                Element element = (Element)list.get(i);
                int pagenum = Integer.parseInt(element.attributeValue("pagenum"));
                Page page = new Page(pagenum, document);
                page.fromXml(element);
                super.cacheRow(pagenum, page);
            }
        }
        finally
        {
            if(response != null)
            {
                response.close();
            }
        }
    }

    private HttpUrl getUrl(PageRange range)
    {
        HttpUrl url = new HttpUrl(document.getObjectUrl(), "l=1&op=pageinfo&pg=" + range.toString());
        return url;
    }

    private Document document;
    private PageSet set;
    private boolean isDeleted;
    private boolean isMarkedAsDeleted;
    private int pageCount = Integer.MAX_VALUE;
}
