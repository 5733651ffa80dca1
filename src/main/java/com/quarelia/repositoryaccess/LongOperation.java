package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

import org.dom4j.Element;

/**
 * Represents a long-running repository operation.
 **/
@SuppressWarnings("PMD.NPathComplexity")
public class LongOperation implements Disposable
{
	private Session session;
	private UUID uuid;
	private boolean iscanceled;
	private boolean isClosed;
	private long totalsteps;
	private long stepsCompleted;
	private int percent;
	private int errorcode;
	private int elapsedTime;
	private Calendar operationBegan;
	private LongOperationType type;
	

	/**
	 * The progress fields stay zero, operationBegan stays null and isClosed stays false until a
	 * refresh or close changes them.
	 */
	LongOperation(UUID uuid, LongOperationType type, Session session)
    {
        this.uuid = uuid;
        this.session = session;
        this.iscanceled = false;
        this.type = type;
    }
    
    /**
     * Returns the long operation with the given UUID, or null if it cannot be
     * found or the session is not authenticated.
     * 
     * @param uuid
     * @param session
     * @return
     */
    public static LongOperation get(UUID uuid, Session session)
    {
    	// A missing uuid or session, or an unauthenticated session, gives null instead of an
    	// exception.
    	if (uuid == null || session == null || !session.isAuthenticated())
    		return null;
    	
    	// The type starts as UNKNOWN; refresh replaces it only if the server sends an optype
    	// element.
    	LongOperation op = new LongOperation(
    			uuid,
    			LongOperationType.UNKNOWN,
    			session);
    	
    	// refresh throws on any status other than 200, so get either returns a populated operation
    	// or propagates that exception.
    	op.refresh();
    	
    	return op;
    }
    
    /**
     * Returns the type of the operation. Refresh to update.
     * @return
     */
    public LongOperationType getType()
    {
    	return type;
    }
    
    /**
     * Returns the UUID of the operation.
     */
    public UUID getUuid()
    {
        return this.uuid;
    }
    
    /**
     * This checks only that uuid and session are set, so it stays true after close, which changes
     * only isClosed.
     */
    public boolean isOpen()
	{
		return uuid != null && session != null;
	}
    
    /**
     * Returns whether the long operation is closed.
     */
    public boolean isClosed()
	{
		return isClosed;
	}

    /**
     * Returns the session in which the operation was created.
     */
    public Session getSession()
    {
        return session;
    }
    
    /**
     * Returns the elapsed time of the long operation in seconds. Refresh the 
     * long operation to refresh this value.
     */
    public int getElapsedTime()
    {
    	return this.elapsedTime;
    }
    
    /**
     * Returns the time the long operation began in terms of the 
     * user's local time. Refresh the long operation to update this value.
     */
    public Calendar getOperationBegan()
    {
    	// operationBegan stays null until a refresh has read a timebegan element.
    	return getSession().getLocale().toLocal(operationBegan);
    }
    
    /**
     * Returns the time the operation began in UTC; it is recommended
     * that you use {@code getOperationBegan()} instead.
     */
    public Calendar getOperationBeganUTC()
    {
    	return operationBegan;
    }
    
    /**
     * Returns the error code for an aborted search.
     */
    public int getErrorCode()
    {
    	return errorcode;
    }
    
    /**
     * Returns the completion percentage of the long operation. Refresh the 
     * long operation to update this value.
     */
    public int getPercentComplete()
    {
    	return percent;
    }
    
    /**
     * Returns whether the long operation has completed. Refresh the long 
     * operation to update this value.
     */
    public boolean isCompleted()
    {
    	// Only exactly 100 counts as complete; an error code alone does not mark completion.
    	return percent == 100;
    }
    
    /**
     * Returns the number of records returned.
     */
    public long getStepsCompleted()
    {
    	return stepsCompleted;
    }
    
    /**
     * Returns the total number of records to return.
     */
    public long getTotalSteps()
    {
    	return totalsteps;
    }
    
    /**
     * Returns true if a cancellation request has been sent.
     */
    public boolean isCanceled()
    {
    	return iscanceled;
    }
    /**
     * Refreshes the long operation, updating the elapsed time and 
     * completion percentage. If a search was aborted, it returns the 
     * associated error code.
     */
    public void refresh()
    {    	
    	HttpResponse response = null;
    	try
    	{
    		HttpRequest request = session.createRequest(
	    			"GET",
	    			new HttpUrl("/+LF/op/" + uuid.toString()));

	    	response = session.sendRequest(request);

	    	// Any status other than 200 becomes an exception, and the finally block still closes
	    	// the response.
	    	if (response.getStatusCode().getCode() != 200)
		    	throw ProtocolUtil.decodeError(
		    			getSession(),
		    			response.getStatusCode().getCode(),
		    			response.getErrorCode());
		    		
		   	org.dom4j.Document content = response.getXmlDocument();
		   	
		   	// Unknown elements are ignored, and fields whose element is absent keep their previous
		   	// values. A parse failure throws partway through, leaving earlier fields already
		   	// updated.
		   	for(Iterator<?> iter = content.getRootElement().elementIterator(); 
		   		iter.hasNext();)
		   	{
	   			Element elem = (Element)iter.next();
	   			String name = elem.getName();
	   			
	   			if (name.equals("percent"))
	   			{
	   				this.percent = Integer.parseInt(elem.getTextTrim());
	   			}
	   			else if (name.equals("errorcode"))
	   			{
	   				this.errorcode = (int)ProtocolUtil.decodeErrorCode(elem.getTextTrim());
	   			}
	   			else if (name.equals("timebegan"))
	   			{
	   				this.operationBegan = ProtocolUtil.parse(
	   					elem.getTextTrim(),
	   					"yyyy-MM-dd'T'HH:mm:ss"); // iso 8601 format 
	   			}
	   			else if (name.equals("elapsed"))
	   			{
	   				this.elapsedTime = Integer.parseInt(elem.getTextTrim());
	   			}
	   			else if (name.equals("totalsteps"))
	   			{
	   				this.totalsteps = Long.parseLong(elem.getTextTrim());
	   			}
	   			else if (name.equals("stepscompleted"))
	   			{
	   				this.stepsCompleted = Long.parseLong(elem.getTextTrim());
	   			}
	   			else if (name.equals("optype"))
	   			{
	   				// fromInt maps unrecognised codes to UNKNOWN, so type never becomes null here.
	   				this.type = LongOperationType.fromInt(
	   						Integer.parseInt(elem.getTextTrim()));
	   			}
		   	}
    	}
    	finally
    	{
    		if (response != null)
    			response.close();
    	}
    }

    /**
     * Closes a long operation.
     */
    public void close()
    {
    	// A repeated close does nothing; isClosed is set only after a 204, so a close that failed
    	// can be tried again.
    	if (isClosed())
			return;
    	
    	HttpResponse response = null;
    	try
    	{
    		HttpRequest request = session.createRequest(
	    			"DELETE",
	    			new HttpUrl("/+LF/op/" + uuid.toString()));

	    	response = session.sendRequest(request);

	    	if (response.getStatusCode().getCode() != 204)
		    	throw ProtocolUtil.decodeError(
		    			getSession(),
		    			response.getStatusCode().getCode(),
		    			response.getErrorCode());
		    isClosed = true;	
    	}
    	finally
    	{
    		if (response != null)
    			response.close();
    	}
    }
    
    /**
	 * Cancels the long operation. WARNING: Cancel is a DANGEROUS operation and 
	 * may leave the server in an indeterminate state if the operation has a 
	 * "write" element. 
	 */
    public void cancel()
    {
    	HttpResponse response = null;
    	try
    	{
    		HttpRequest request = session.createRequest(
	    			"POST",
	    			new HttpUrl("/+LF/cancelop/" + uuid.toString()));

	    	response = session.sendRequest(request);

	    	if (response.getStatusCode().getCode() != 200)
		    	throw ProtocolUtil.decodeError(
		    			getSession(),
		    			response.getStatusCode().getCode(),
		    			response.getErrorCode());
    	}
    	finally
    	{
    		if (response != null)
    			response.close();
    	}
    	
	    // This is reached only after a 200; when decodeError throws, the flag stays false.
	    iscanceled = true;
    }
}
