package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.util.UUID;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DynamicField {
	private int templateId;
	private int fieldId;
	private Session session;
	
	/**
	 * Initialize a dynamic field object with specified identifiers.
	 * @param templateId the template ID.
	 * @param fieldId the field ID to query.
	 * @param session a Session object.
	 */
	DynamicField(int templateId, int fieldId, Session session) {
		this.templateId = templateId;
		this.fieldId = fieldId;
		this.session = session;
	}
	
	public int getFieldId() {
		return this.fieldId;
	}
	
	public Session getSession() {
		return this.session;
	}
	
	public int getTemplateId() {
		return this.templateId;
	}
	
	/**
	 * Query the server for values of the specified field.
	 * @return an LFQLResultSet object.
	 */
	public LFQLResultSet getValues() {
		// An empty collection sends a request with no field values.
		return getValues(new FieldValueCollection());	
	}
	
	/**
	 * Query the server for values of the specified field.
	 * @param fvs contains the field values to be used in query.
	 * @return an LFQLResultSet object.
	 */
	public LFQLResultSet getValues(FieldValueCollection fvs) {
		HttpUrl url = new HttpUrl("/+LF/formlogicrule?pset=" + Integer.toString(templateId) +
                "&propid=" + Integer.toString(fieldId) + "&op=query&index=-1");
		
        // The reply is read through the X-LF-OperationID header; a null operation ID is treated as
        // a repository error.
        String strOpid =  ProtocolUtil.run("GET", 
        		                          url,
        		                          null,
        				                  200,
        				                  toXml(fvs),
        				                  "X-LF-OperationID",
        				                  getSession());
        if (strOpid == null)
            throw new QuareliaRepositoryException();

        // UUID.fromString throws IllegalArgumentException if the ID is not in UUID form.
        UUID opid = UUID.fromString(strOpid);
        // The values are not fetched here; the result set reads them through this long operation.
        LongOperation longOp = new LongOperation(opid, LongOperationType.LFQUERY, getSession());
        return new LFQLResultSet(longOp, getSession());
        
	}

	private org.dom4j.Document toXml(FieldValueCollection fvs) {
		org.dom4j.Document doc = DocumentHelper.createDocument();
    	Element request = doc.addElement("LF:propvals", "http://quarelia.com/namespaces/cr/")
    				.addNamespace("D", "DAV:");
    	request.addNamespace("F", "http://quarelia.com/namespaces/cr/fields/");
    	
    	// A null collection still sends a bare LF:propvals element.
    	if (fvs != null) {
    		fvs.toXML(request, false);
    	}

        return doc;			
	}
}
