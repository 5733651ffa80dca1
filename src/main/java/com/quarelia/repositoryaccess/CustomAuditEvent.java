/*
 * Collects named values for one custom audit event and sends them to the server in a single POST.
 * Callers put free-form values in through add, or through the addAnnotation, addEntry, addField,
 * addPage, addTemplate, addVolume and addTrustee helpers, which write reserved system keys
 * straight into propsMap. reportAuditEvent then calls constructDataBag, which turns every entry
 * into a binary record (key, type code, payload) through writeVariantData and
 * writeVariantArrayData. The result is Base64-encoded into an XML body and posted with the reason
 * id. The static CustomAuditSystemProperties set is shared by all instances and is filled on first
 * use inside the synchronized isSystemPropertyExists.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;
import com.quarelia.util.TimeOfDay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Represents a custom auditing event. 
 * This type encapsulates the audit data and sends it to the server.
 * 
 */
public class CustomAuditEvent 
{
    /**
     * Upper bound on key length in characters, checked by add; valid keys are 1 to 256 characters
     * inclusive.
     */
    static final int MAX_CUSTOM_AUDIT_PROP_NAME_LEN = 256;
    
    /**
     * Gets the reason of the custom audit event.
     * 
     */
    public CustomAuditReason getCustomAuditReason() {
		return customAuditReason;
	}
    /**
     * Its getId() value becomes the id query parameter of the POST in reportAuditEvent.
     */
    private CustomAuditReason customAuditReason;
    
	/**
     * Creates a new CustomAuditEvent. 
     * 
     * @param customAuditReason The reason of the custom audit event.
     * @param session The repository access session.
     */
	public CustomAuditEvent(CustomAuditReason customAuditReason, Session session)
    {
        // Neither argument is checked here; a null session only fails later, when reportAuditEvent
        // or writeVariantData uses it.
        this.customAuditReason = customAuditReason;
        this.session = session;
    }
    
	private Session session;  
	
	/**
	 * Reports the custom auditing event to the server.
	 */
	public void reportAuditEvent() throws IOException
	{
        // Stays null until sendRequest returns, so the finally block closes a response only when
        // one was actually received.
        HttpResponse response = null;
        try
        {
            // With no properties the method returns without contacting the server.
            if (!propsMap.isEmpty())
            {
            	// The data bag is built before any request exists, so an unsupported value type
            	// throws before anything is sent.
            	String contentStr = constructDataBag();  
            	
                org.dom4j.Document root = DocumentHelper.createDocument();
                // Both elements use the same namespace URI; the Base64 data bag becomes the text
                // of the customdata child.
                Element auditEvent = root.addElement("LF:customauditevent", "http://quarelia.com/namespaces/cr/");

                Element customDataEl = auditEvent.addElement("LF:customdata", "http://quarelia.com/namespaces/cr/");
                customDataEl.setText(contentStr);
                
                // The reason id travels as a query string, not in the XML body.
                HttpUrl url = new HttpUrl("/+LF/customaudit", "id=" + Integer.toString(this.customAuditReason.getId())); 
                HttpRequest request = session.createRequest("POST", url);
                request.addHeader("Content-Type", "application/xml; charset=\"utf-8\"");
                request.setXmlDocument(root);
                response = session.sendRequest(request);
                // Any status other than 200 is turned into an exception by decodeError and thrown;
                // the finally block still closes the response.
                int status = response.getStatusCode().getCode();
                if (status != 200)
                {
                	throw ProtocolUtil.decodeError(session, status, response.getErrorCode());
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
	 * Adds a property.
	 * @param key The property key.
	 * @param value The property value.
	 */
    public void add(String key, Object value)
    {
        // Checks run in a fixed order: null or non-displayable name, length, null value, reserved
        // system name, duplicate. For example, a 257-character key fails with the message "key".
        if (key == null || !ProtocolUtil.isDisplayable(key))
            throw new IllegalArgumentException("Property name is invalid."); 

        if (key.length() < 1 || key.length() > MAX_CUSTOM_AUDIT_PROP_NAME_LEN)
            throw new IllegalArgumentException("key");

        if (value == null)
            throw new IllegalArgumentException("value");

        // Reserved names can only enter the map through the addX helpers, which write to propsMap
        // directly and skip this check.
        if (isSystemPropertyExists(key))
            throw new IllegalArgumentException("Property name can't be a system property name.");

        // An existing key is never overwritten; call remove first to replace its value.
        if (propsMap.containsKey(key))
            throw new IllegalArgumentException("Property is already set.");

        propsMap.put(key, value);
    }
	
	/**
	 * Removes the property with the specified key.
	 * @param key The property key.
	 * @return The property value.
	 */
    public Object remove(String key)
    {
        // Reserved keys are refused here, so values written by the addX helpers can only be
        // dropped all at once with clear.
        if (key == null)
            throw new NullPointerException("key");

        if (isSystemPropertyExists(key))
            throw new IllegalArgumentException("Property name can't be a system property name.");

        if (!propsMap.containsKey(key))
            throw new IllegalArgumentException("Key does not exist.");

        return propsMap.remove(key);
    }
    
	/**
	 * Determines whether specific property has been set.
	 * @param key The property key.
	 * @return true if the specific property has been set; otherwise, false.
	 */
    public boolean contains(String key)
    {
        if (key == null)
            throw new NullPointerException("key");

        // Unlike remove, this also answers for reserved keys; for example it returns true for
        // AuditEventFieldEntryToCId after addEntry.
        return propsMap.containsKey(key);
    }
    
	/**
	 * Removes all the custom properties.
	 */
    public void clear()
    {
    	// Drops custom and reserved keys alike, so each addX helper can be called again
    	// afterwards.
    	propsMap.clear();
    }
    
	/**
	 * Associates the annotation to this custom audit event.
	 * @param annotation The annotation.
	 */
    public void addAnnotation(AnnotationBase annotation)
    {
        if (annotation == null)
            throw new NullPointerException("annotation");

        // The annotation item id key marks that an annotation is present, so only one annotation
        // can be attached per event.
        if (propsMap.containsKey(AnnotationItemId))
            throw new IllegalArgumentException("Annotation is already set.");

        propsMap.put(AnnotationItemId, annotation.getItemId());
        // The annotation type is stored as the value returned by getValue(), not as the type
        // object itself, so writeVariantData sees a supported value.
        propsMap.put(AnnotationType, annotation.getType().getValue());
        propsMap.put(AnnotationComment, annotation.getComment());

        Page page = annotation.getPage();
        // The entry fields below describe the document that owns the annotation's page.
        Document doc = page.getDocument();

        propsMap.put(AnnotationFieldPageNumber,  annotation.getPage().getPageNumber());
        propsMap.put(AnnotationFieldEntryToCId, page.getDocument().getId());
        propsMap.put(AnnotationFieldEntryUUID,  doc.getUuid().toString());
        propsMap.put(AnnotationFieldEntryName,  doc.getPath().toString());
    }

	/**
	 * Associates the entry to this custom audit event.
	 * @param entry The entry.
	 */
    public void addEntry(Entry entry)
    {
        if(entry == null)
            throw new NullPointerException("entry");

        if(propsMap.containsKey(AuditEventFieldEntryToCId))
            throw new IllegalArgumentException("Entry is already set.");

        // The UUID and path are stored as strings, so writeVariantData encodes them under the
        // string type code 8.
        propsMap.put(AuditEventFieldEntryToCId, entry.getId());
        propsMap.put(AuditEventFieldEntryUUID, entry.getUuid().toString());
        propsMap.put(AuditEventFieldEntryName, entry.getPath().toString());
    }

	/**
	 * Associates the field to this custom audit event.
	 * @param field The field.
	 */
    public void addField(Field field)
    {
        if(field == null)
            throw new NullPointerException( "field");

        if(propsMap.containsKey(AuditEventFieldId))
            throw new IllegalArgumentException("Field is already set.");

        propsMap.put(AuditEventFieldId, field.getId());
        propsMap.put(AuditEventFieldName, field.getName());
        // The field type is stored as its string name from fieldTypeToString; the multi-valued
        // flag is a Boolean and is written under type code 11.
        String type = Field.fieldTypeToString(field.getType());
        propsMap.put(AuditEventFieldType, type);
        propsMap.put(AuditEventFieldIsMultiValued, field.isMultiValue());  
    }

	/**
	 * Associates the page to this custom audit event.
	 * @param page The page.
	 */
    public void addPage(Page page)
    {
        if(page == null)
            throw new NullPointerException("page");

        // The page id key marks that a page is present; only one page is allowed per event.
        if(propsMap.containsKey(customAuditPageId))
            throw new IllegalArgumentException("Page is already set.");

        // The entry id, UUID and path written below belong to the document that contains the page.
        Document doc = page.getDocument();

        propsMap.put(customAuditPageId, page.getId());
        propsMap.put(customAuditPageNum, page.getPageNumber());
        propsMap.put(customAuditPageEntryToCId, doc.getId());
        propsMap.put(customAuditPageEntryUUID, doc.getUuid().toString());
        propsMap.put(customAuditPageEntryName, doc.getPath().toString());
    }

	/**
	 * Associates the template to this custom audit event.
	 * @param template The template.
	 */    
    public void addTemplate(Template template)
    {
        if(template == null)
            throw new NullPointerException("template");

        // One template per event, detected by the template id key.
        if(propsMap.containsKey(customAuditTemplateId))
            throw new IllegalArgumentException("Template is already set.");

        propsMap.put(customAuditTemplateId, template.getId());
        propsMap.put(customAuditTemplateName, template.getName());
    }

	/**
	 * Associates the volume to this custom audit event.
	 * @param volume The volume.
	 */   
    public void addVolume(Volume volume)
    {
        if(volume == null)
            throw new NullPointerException("volume");

        // One volume per event, detected by the volume id key.
        if(propsMap.containsKey(customAuditVolumeId))
			throw new IllegalArgumentException("Volume is already set.");

        propsMap.put(customAuditVolumeId, volume.getId());
        propsMap.put(customAuditVolumeName, volume.getName());
        // Both paths are stored exactly as the volume returns them, with no null check, so a null
        // path is written with type code 0.
        propsMap.put(customAuditVolumeFixedPath, volume.getFixedPath());
        propsMap.put(customAuditVolumeRemovablePath, volume.getRemovablePath()); 
    }
    
    /**
     * Each record is a short holding the key's byte length (characters times 2), the key written
     * by writeUTF, then the typed value. For example "LF_PAGE_ID" has 10 characters, so its length
     * short is 20. Records follow HashMap iteration order, which is not the insertion order.
     */
    String constructDataBag() throws IOException
    {
        // The 16384 is only the starting buffer size; ByteArrayOutputStream grows as needed.
        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream(16384);
        CacheDataOutputStream writer = new CacheDataOutputStream(byteArrayStream);
        Set<String> keys = this.propsMap.keySet();
        Iterator<String> iterator = keys.iterator();
        while(iterator.hasNext())
        {
        	String key = iterator.next();
        	Object value = propsMap.get(key);

        	int keyLen = key.length();
        	writer.writeShort(keyLen*2);
        	writer.writeUTF(key);
        	writeVariantData(writer, value);
        }
        // The bytes are copied before the writer is closed; Base64 output is ASCII, so building
        // the String from it is unaffected by the platform charset.
        byte[] byteArray = byteArrayStream.toByteArray();
	   	writer.close();
        return new String(Base64.encodeBase64(byteArray));
    }
    
    // Dates are written as 100-nanosecond ticks since 1601-01-01 (milliseconds shifted by the 1601-to-1970 offset).
	void writeVariantData(CacheDataOutputStream writer, Object value) throws IOException { 
		// add refuses null values, but the addX helpers store getter results without checking
		// them, so a null can reach this branch; it is written as code 0 with no payload.
		if(null == value)
		{
			writer.writeShort(0);  
		}		
		else
		{
			// The session locale converts Calendar and TimeOfDay values to UTC before they are
			// encoded.
			SessionLocale locale = this.session.getLocale();

			// Branch order decides the encoding. Boxed Integer, Long, Short, Byte, Float and
			// Double are all Numbers, so they take the code 14 branch and are written as decimal
			// strings.
			if(value instanceof Boolean)
			{
				writer.writeShort(11);  
				writer.writeBoolean((boolean)value);				
			}
			else if(value instanceof Number ){
				// Example: Integer 42 becomes "42", written as code 14, then length short 4, then
				// the string.
				writer.writeShort(14);  
				Number val = (Number)value;
				String strVal = val.toString();
				writer.writeShort(strVal.length() * 2);
				writer.writeUTF(strVal);
			}
			else if(value instanceof String ){
				writer.writeShort(8);  
				String strVal = (String)value;
				writer.writeShort(strVal.length() * 2);
				writer.writeUTF(strVal);
			}
			else if(value instanceof Calendar)
			{
				writer.writeShort(7);
				Calendar c = locale.toUTC((Calendar)value);
				// Worked value: midnight UTC on 1970-01-01 is 0 milliseconds, which encodes as
				// 11644473600000 * 10000 = 116444736000000000.
				long dateTime = (c.getTime().getTime()+11644473600000L) * 10000;
				writer.writeLong(dateTime);	
			}
			else if(value instanceof com.quarelia.util.TimeOfDay)
			{
				// A time of day is turned into a Calendar and encoded with the same code 7 and
				// tick formula as a full date.
				writer.writeShort(7);
				com.quarelia.util.TimeOfDay timeOfDay = (com.quarelia.util.TimeOfDay)value;
				Calendar cal = timeOfDay.toCalendar();
				Calendar c = locale.toUTC(cal);
				long dateTime = (c.getTime().getTime()+11644473600000L) * 10000;
				writer.writeLong(dateTime);	
			}
			else if (value instanceof Byte)
			{
				writer.writeShort(17);  
				writer.writeByte((byte)value);
			}
			else if (value instanceof Short)
			{
				writer.writeShort(2); 
				int val = (Short)value;
				writer.writeShort(val);
			}
			else if (value instanceof Character)
			{
				// A Character is not a Number, so it reaches this branch and is written as a
				// one-character string under the string code 8.
				String strVal = ((Character)value).toString();
				writer.writeShort(8);
				writer.writeShort(strVal.length() * 2);
				writer.writeUTF(strVal);
			}
			else if (value instanceof Integer)
			{
				writer.writeShort(22);  
				int val = (Integer)value;
				writer.writeInt(val);       				
			}
			else if(value instanceof Long)
			{
				writer.writeShort(20); 
				long val = (Long)value;
				writer.writeLong(val);
			}
			else if(value instanceof Float)
			{
				writer.writeShort(4); 
				float val = (float)value;
				writer.writeFloat(val);
			}
			else if(value instanceof Double)
			{
				writer.writeShort(5); 
				double val = (double)value;
				writer.writeDouble(val);
			}
			else if(value.getClass().isArray())
			{
				// for collections
				writeVariantArrayData(writer, value);
			}
			else{
				// Any other object type, such as a List, ends up here; because this runs inside
				// constructDataBag, reportAuditEvent then sends nothing.
				throw new UnsupportedOperationException("The specified type is not supported in custom audit event records.");
			}
		}
	}

	// Array type codes are the element type code combined with the array flag 0x2000.
	void writeVariantArrayData(CacheDataOutputStream writer, Object value) throws IOException{
		// Limit the number of elements
		int maxLen = Array.getLength(value);
		
		// The element count is written as a short, so 65535 is the largest length the format can
		// hold.
		if (maxLen > 65535)
		{
			throw new QuareliaRepositoryException(9347, "The audit record data exceeds the size limit.");
		}
		
		SessionLocale locale = this.session.getLocale();
		// Unlike scalars, an array record writes its element count before its type code.
		writer.writeShort(maxLen);

		// Number[] is tested first, so boxed arrays such as Integer[] or Double[] are written as
		// decimal strings under 8206 (0x2000 | 14). Primitive arrays are not Number[] and reach
		// their own branches below; for example int[]{1, 2} writes count 2, code 8214 (0x2000 |
		// 22), then two ints.
		if(value instanceof Number[]){
			writer.writeShort(8206); 
			for(int i = 0; i < maxLen; i++)
			{
				Number val = (Number)Array.get(value, i);
				String strVal = val.toString();
				writer.writeShort(strVal.length() * 2);
				writer.writeUTF(strVal);
			}			
		}
		else if(value instanceof Calendar [])
		{
			// 8199 is 0x2000 | 7, the date code; each element is shifted to UTC ticks in the same
			// way as a single Calendar.
			writer.writeShort(8199); 
			for(int i = 0; i < maxLen; i++)
			{
				Calendar c = locale.toUTC((Calendar)Array.get(value, i));
				long dateTime = (c.getTime().getTime()+11644473600000L) * 10000;
				writer.writeLong(dateTime);	
			}	
		}
		else if(value instanceof TimeOfDay[])
		{
			// Time-of-day arrays share the date array code 8199, so the server sees them as dates.
			writer.writeShort(8199);
			for(int i = 0; i < maxLen; i++)
			{
				TimeOfDay timeOfDay = (TimeOfDay)Array.get(value, i);
				Calendar cal = timeOfDay.toCalendar();
				Calendar c = locale.toUTC(cal);
				long dateTime = (c.getTime().getTime()+11644473600000L) * 10000;
				writer.writeLong(dateTime);
			}
		}
		
		else if(value instanceof  String[])
		{
			// 8200 is 0x2000 | 8; each element is a byte-length short followed by writeUTF, the
			// same as a single string.
			writer.writeShort(8200); 
			for(int i = 0; i < maxLen; i++)
			{
				String strVal = (String)Array.get(value, i);
				writer.writeShort(strVal.length() * 2);
				writer.writeUTF(strVal);
			}
		}
		else if(value instanceof Boolean[] || value instanceof boolean[])
		{
			// Booleans go out one writeBoolean per element under 8203 (0x2000 | 11).
			writer.writeShort(8203); 
			for(int i = 0; i < maxLen; i++)
			{
				boolean bl = Array.getBoolean(value, i);
				writer.writeBoolean(bl);
			}
		}
		
		else if(value instanceof Integer[] || value instanceof int[])
		{
			writer.writeShort(8214); 
			for(int i = 0; i < maxLen; i++)
			{
				int val = Array.getInt(value, i);
				writer.writeInt(val);
			}
		}
		else if(value instanceof Short[] || value instanceof short[])
		{
			writer.writeShort(8194); 
			for(int i =0; i<maxLen; i++)
			{
				short val = Array.getShort(value, i);
				writer.writeShort(val);
			}
		}
		else if(value instanceof Character[] || value instanceof char[])
		{
			// A char array is sent as a string array under 8200, each char as a one-character
			// string.
			writer.writeShort(8200);
			for(int i =0; i< maxLen; i++)
			{
				char val = Array.getChar(value, i);
				String strVal = Character.toString(val);
				writer.writeShort(strVal.length() * 2);
				writer.writeUTF(strVal);
			}
		}

		else if(value instanceof Long[] || value instanceof long[])
		{
			// Longs are written raw under 8212 (0x2000 | 20), not converted to ticks.
			writer.writeShort(8212); 
			for(int i =0; i<maxLen; i++)
			{
				long val = Array.getLong(value, i);
				writer.writeLong(val);
			}
		}
		else if(value instanceof Float[] || value instanceof float[])
		{
			writer.writeShort(8196); 
			for(int i=0; i<maxLen; i++)
			{
				float val = Array.getFloat(value, i);
				writer.writeFloat(val);
			}
		}
		else if(value instanceof Double[] || value instanceof double[])
		{
			writer.writeShort(8197);
			for(int i=0; i<maxLen; i++)
			{
				double val = Array.getDouble(value, i);
				writer.writeDouble(val);
			}
		}
		else if(value instanceof Byte[] || value instanceof byte[])
		{
			// 8209 is 0x2000 | 17, the same base code as a single Byte.
			writer.writeShort(8209); 
			for(int i =0; i<maxLen; i++)
			{
				byte val = Array.getByte(value, i);
				writer.writeByte(val);
			}
		}
		else{
			throw new UnsupportedOperationException("Collections of the specified type are not supported in custom audit event records.");
		}
	}
    
	/**
	 * Only the trustee's SID is stored, as a string; the SID key marks that a trustee is present,
	 * so only one trustee is allowed per event.
	 */
	public void addTrustee(Trustee trustee)
    {
        if(trustee == null)
            throw new NullPointerException("trustee");

        if(propsMap.containsKey(CustomAuditFieldTrusteeSid))
            throw new IllegalArgumentException("Trustee is already set.");

        propsMap.put(CustomAuditFieldTrusteeSid, trustee.getSid().toString());  
    }
    
	
    /**
     * Fills the shared set on the first call and afterwards only answers lookups. Making the
     * method synchronized stops two concurrent first calls from filling the unsynchronized HashMap
     * at the same time; only the keys matter and every value is null.
     */
    static synchronized boolean isSystemPropertyExists(String key)
    {
        if (CustomAuditSystemProperties.isEmpty())
        {
            CustomAuditSystemProperties.put(AnnotationItemId, null);
            CustomAuditSystemProperties.put(AnnotationComment, null);
            CustomAuditSystemProperties.put(AnnotationType, null);

            CustomAuditSystemProperties.put(AnnotationFieldPageNumber, null);
            CustomAuditSystemProperties.put(AnnotationFieldEntryToCId, null);
            CustomAuditSystemProperties.put(AnnotationFieldEntryName, null);
            CustomAuditSystemProperties.put(AnnotationFieldEntryUUID, null);
            CustomAuditSystemProperties.put(AnnotationFieldEntryVersion, null);

            CustomAuditSystemProperties.put(AuditEventFieldEntryToCId, null);
            CustomAuditSystemProperties.put(AuditEventFieldEntryName, null);
            CustomAuditSystemProperties.put(AuditEventFieldEntryUUID, null);

            CustomAuditSystemProperties.put(AuditEventFieldId, null);
            CustomAuditSystemProperties.put(AuditEventFieldName, null);
            CustomAuditSystemProperties.put(AuditEventFieldType, null);
            CustomAuditSystemProperties.put(AuditEventFieldIsMultiValued, null);

            CustomAuditSystemProperties.put(customAuditPageId, null);
            CustomAuditSystemProperties.put(customAuditPageNum, null);
            CustomAuditSystemProperties.put(customAuditPageEntryToCId, null);
            CustomAuditSystemProperties.put(customAuditPageEntryUUID, null);
            CustomAuditSystemProperties.put(customAuditPageEntryName, null);
            CustomAuditSystemProperties.put(customAuditPageEntryVersion, null);

            CustomAuditSystemProperties.put(customAuditTemplateId, null);
            CustomAuditSystemProperties.put(customAuditTemplateName, null);

            CustomAuditSystemProperties.put(CustomAuditFieldTrusteeName, null);
            CustomAuditSystemProperties.put(CustomAuditFieldTrusteeSid, null);

            CustomAuditSystemProperties.put(customAuditVolumeId, null);
            CustomAuditSystemProperties.put(customAuditVolumeName, null);
            CustomAuditSystemProperties.put(customAuditVolumeFixedPath, null);
            CustomAuditSystemProperties.put(customAuditVolumeRemovablePath, null);
        }

        return CustomAuditSystemProperties.containsKey(key);
    }
    
    /**
     * Reserved key names: add and remove refuse them, and the addX helpers use them to describe
     * repository objects inside the data bag.
     */
    final static String AnnotationItemId = "LF_ANN_ITEM_ID";        
    final static String AnnotationType = "LF_ANN_TYPE";            
    final static String AnnotationComment = "LF_ANN_COMMENT";    
    final static String AnnotationFieldPageNumber = "LF_ANN_PAGE_NUM"; 
    final static String AnnotationFieldEntryToCId = "LF_ANN_ENTRY_TOCID";
    final static String AnnotationFieldEntryName = "LF_ANN_ENTRY_NAME";   
    final static String AnnotationFieldEntryUUID = "LF_ANN_ENTRY_UUID";
    final static String AnnotationFieldEntryVersion = "LF_ANN_ENTRY_VERSION";

    final static String AuditEventFieldEntryToCId = "LF_ENTRY_TOCID";
    final static String AuditEventFieldEntryName = "LF_ENTRY_NAME";   
    final static String AuditEventFieldEntryUUID = "LF_ENTRY_UUID";

    final static String AuditEventFieldId = "LF_FIELD_ID";
    final static String AuditEventFieldName = "LF_FIELD_NAME";
    final static String AuditEventFieldType = "LF_FIELD_TYPE";
    final static String AuditEventFieldIsMultiValued = "LF_FIELD_IS_MULTIVALUED";

    final static String customAuditPageId = "LF_PAGE_ID"; 
    final static String customAuditPageNum = "LF_PAGE_NUM";
    final static String customAuditPageEntryToCId = "LF_PAGE_ENTRY_TOCID";
    final static String customAuditPageEntryName = "LF_PAGE_ENTRY_NAME";
    final static String customAuditPageEntryUUID = "LF_PAGE_ENTRY_UUID";
    final static String customAuditPageEntryVersion = "LF_PAGE_ENTRY_VERSION";

    final static String customAuditTemplateId = "LF_TEMPLATE_ID";
    final static String customAuditTemplateName = "LF_TEMPLATE_NAME";

    final static String CustomAuditFieldTrusteeName = "LF_TRUSTEE_NAME";
    final static String CustomAuditFieldTrusteeSid = "LF_TRUSTEE_SID";

    final static String customAuditVolumeId = "LF_VOLUME_ID";
    final static String customAuditVolumeName = "LF_VOLUME_NAME";
    final static String customAuditVolumeFixedPath = "LF_VOLUME_FIXED_PATH";
    final static String customAuditVolumeRemovablePath = "LF_VOLUME_REMOVABLE_PATH";
    
    /**
     * Shared by all instances; it is read and written only inside the synchronized
     * isSystemPropertyExists.
     */
    final static HashMap<String, Object> CustomAuditSystemProperties = new HashMap<String, Object>();
    /**
     * Holds one event's properties, both custom and reserved; constructDataBag serializes every
     * entry in it.
     */
    private HashMap<String, Object> propsMap = new HashMap<String, Object>(16);
}
