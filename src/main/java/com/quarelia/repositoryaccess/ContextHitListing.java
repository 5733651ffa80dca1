package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.dom4j.Element;

/**
 * Contains a set of search hits within a single entry for a full-text search.
 * @see ContextHit
 */
public class ContextHitListing extends CacheMap<ContextHit>
{
	/**
	 * @return the specific session that this object is associated with. 
	 *  
	 * @see com.quarelia.repositoryaccess.Session
	 */
	@SuppressWarnings("unused")
	public com.quarelia.repositoryaccess.Session getSession() 
	{
		return session;
	}
	
	/**
	 * Gets the long operation object.
	 * 
	 * @return the long operation object that contains this object.
	 * @see com.quarelia.repositoryaccess.LongOperation
	 */
	@SuppressWarnings("unused")
	public LongOperation getLongOperation()
	{
		return op;
	}
	
	private Session session;
	private LongOperation op;
	private int entryId;
	private int size;
	private int resultId;
	
	/**
	 * 400 is four windows of WINDOW_SIZE rows.
	 */
	static final int CONTEXT_HIT_CACHE_SIZE = 400;
	/**
	 * Number of hits requested per call, sent as the num parameter.
	 */
	private static final int WINDOW_SIZE = 100;
	
	public ContextHitListing(LongOperation op, int entryId) 
	{
		super(WINDOW_SIZE);
		
		// size stays 0 until loadRows reads hit-count; until then get rejects every row.
		this.size = 0;
		this.setCacheLimit(CONTEXT_HIT_CACHE_SIZE);
	    this.op = op;
	    this.entryId = entryId;
	    this.session = op.getSession();
	    // -1 means no result id, and getUrl then leaves out the rsid parameter.
	    this.resultId = -1;
	    
	    //Loads the context hits immediately for callers to get the context hit count
	    loadRows(0);
	}
	
	public ContextHitListing(LongOperation op, String rsId) 
	{
		super(WINDOW_SIZE);
		
		this.size = 0;
		this.setCacheLimit(CONTEXT_HIT_CACHE_SIZE);
		
		boolean valid = false;
		
		int parsedResultId = -1;
		
		if(rsId != null)
		{
			// The id is "entryId" or "entryId.resultId". For example, "12.3" gives entry 12 and
			// result 3, while "12" leaves the result id at -1. The dot is escaped because split
			// takes a regex.
			String[] segment = rsId.split("\\.");
			
			if(segment.length != 0)
			{
				// A part that is not a number leaves valid false, so it ends in the
				// IllegalArgumentException below.
				try
				{
					this.entryId = Integer.parseInt(segment[0]);
					
					if(segment.length > 1)
						parsedResultId = Integer.parseInt(segment[1]);
					
					valid = true;
				} catch (NumberFormatException nfe) {}
			}
		}
		
		if(!valid)
			throw new IllegalArgumentException("Invalid result id.");
		
		this.resultId = parsedResultId;
		this.session = op.getSession();
		this.op = op;
		
		//Loads the context hits immediately for the constructor to get the context hit count
		loadRows(0);
	}
	
	public ContextHitListing(LongOperation op, int entryId, int resultId) 
	{
		super(WINDOW_SIZE);
		
		this.size = 0;
		this.setCacheLimit(CONTEXT_HIT_CACHE_SIZE);
	    this.op = op;
	    this.entryId = entryId;
	    this.session = op.getSession();
	    this.resultId = resultId;
	    
        //Loads the context hits immediately for callers to get the context hit count
	    loadRows(0);
	}

	/**
	 * Gets the entry id of this context hit listing.
	 * @return The entry id of this context hit listing .
	 */
	public int getEntryId()
	{
		return entryId;
	}
	
	public int size()
	{
		return size;
	}
		
	public ContextHit get(int row)
	{
		// Rows are 1-based, and the upper bound is the hit-count from the last load.
		if (row < 1 || row > this.size())
			throw new IllegalArgumentException("row");
		
		// loadRows takes a zero-based start.
		if (!this.isInCache(row))
            loadRows(row - 1);
		
		return this.getFromCache(row);
	}
	
	/**
	 * Returns an iterator over the context hits.  
	 * The iterator's remove() does nothing.
	 * @return An iterator over the context hits.
	 */
	@Override
	public Iterator<ContextHit> iterator()
	{
		return new ContextHitIterator(this);
	}
	
	/**
     * Returns an iterator over a portion of context hits. 
     * The iterator's remove() does nothing.
     * @param begin The starting index (inclusive) of the context hit to be iterated. 
     * @param end The ending index (inclusive) of the context hit to be iterated.
     * @return An iterator over a portion of the context hits.
     */
    public Iterator<ContextHit> iterator(int begin, int end)
	{
		return new ContextHitIterator(this, begin, end);
	}
	
	private class ContextHitIterator implements Iterator<ContextHit> 
	{
		private ContextHitListing contexthits;
		private int cursor;
		private int end;
		
		public ContextHitIterator(ContextHitListing contexthits, int begin, int end)
		{
			 this.contexthits = contexthits;
			 // Bounds are clamped to 1..size(). If begin ends up past end, the iterator yields
			 // nothing.
			 this.cursor = Math.max(begin, 1);
		     this.end = Math.min(end, contexthits.size());
		}
		
		public ContextHitIterator(ContextHitListing contexthits){
			 this(contexthits, 1, contexthits.size());
		}
		
		@Override
		public boolean hasNext() 
		{
			return cursor <= end;
		}

		@Override
		public ContextHit next() {
			if(hasNext())
			{
				return contexthits.get(cursor++);
			}
			else
			{
				throw new NoSuchElementException();
			}
		}

		@Override
		public void remove() throws UnsupportedOperationException 
		{
			
		}
		
	}
	
	/**
	 * Fills up the cache.
	 * @param begin The base row number.
	 */
	private void loadRows(int begin)
	{
		org.dom4j.Document docXml = ProtocolUtil.run("GET", this.getUrl(begin), null, 200, null, this.getSession());
		
		Element root = (Element)docXml.selectSingleNode("/LF:context-hits");
			
		//Get hit-count property on the root element
        if(root != null)
        {
        	// size is refreshed from hit-count on every load. If the root element is missing, size
        	// and the cache stay as they were.
        	size = Integer.parseInt(root.attributeValue("hit-count"));
        	
        	List<?> contexthits = 
        		(List<?>) docXml.selectNodes("/LF:context-hits/LF:context-hit");

        	// start is zero-based and rows are 1-based, so the hits returned for start=0 are
        	// cached as rows 1, 2, and so on.
        	int row = begin+1;
        	
        	//Get the returned context hits
        	for (int i = 0; i < contexthits.size(); i++)
        	{
        		Element hitEl = (Element)contexthits.get(i);
        		
        		ContextHit hit = new ContextHit(hitEl, this.getEntryId());
        		
        		this.cacheRow(row + i, hit);
        	}
        }
	}
	
	/**
	 * For example, a search with docid 12 and start 0 gives
	 * "/+LF/search/contexthitex/<uuid>?docid=12&num=100&start=0".
	 */
	private HttpUrl getUrl(int begin)
	{
		  StringBuilder url = new StringBuilder(32);
		  url.append("/+LF/");
		  LongOperationType t = op.getType();
		  if(t == LongOperationType.LFQUERY)
		  {
			  url.append("query/");
		  }
		  else if(t == LongOperationType.SEARCH) 
		  {
			    url.append("search/");
		  }
		  else
		  {
			  // Every constructor reaches this through loadRows, so other operation types fail at
			  // construction.
			  throw new UnsupportedOperationException("The operation type is not supported to list context hits.");
		  }
		  
		  url.append("contexthitex/");
		  url.append(op.getUuid());
		  url.append("?docid=");
		  url.append(entryId);
		  url.append("&num=");
		  url.append(WINDOW_SIZE);
		  url.append("&start=");
		  url.append(begin);
		  if(resultId != -1)
		  {
			  url.append("&rsid=");
			  url.append(resultId);
		  }
		  return new HttpUrl(url.toString());
	}
}
