/*
 * Links LFQL column type codes to JDBC metadata. The int constants name the codes. The static
 * relations table gives each code a java.sql.Types value, a simple class name and a fully
 * qualified class name. The two-argument constructor builds a column descriptor from an LFQL code
 * and a display name, copying the JDBC values from the table entry at that code. The
 * three-argument constructor exists only to fill that table.
 */
package com.quarelia.repositoryaccess;

import java.sql.Types;

/**
 * This enumeration describes the return value column data type.
 */
public class LFQLColumnTypes
{
	/**
	 * unknown column type
	 */    	
	public static final int UNKNOWN=0;
	/**
	 * int
	 */
	public static final int INT=1;
	/**
	 * long
	 */
	public static final int LONG=2;
	/**
	 * decimal
	 */
	public static final int DECIMAL=3;   
	/**
	 * boolean
	 */
	public static final int BOOLEAN=4;       
	/**
	 * string
	 */
	public static final int STRING=5;
	/**
	 * date
	 */
	public static final int DATE=6;        
	/**
	 * date time
	 */
	public static final int DATETIME=7;
	/**
	 * time
	 */
	public static final int TIME=8;
	/**
	 * trustee
	 */
	public static final int TRUSTEE=9;
	/**
	 * path
	 */
	public static final int PATH=10;   
	/**
	 * clob
	 */
	public static final int CLOB=11;      
	/**
	 * blob
	 */
	public static final int BLOB=12;     
	/**
	 * electronic-document
	 */
	public static final int EDOC=13;

	/**
	 * image
	 */
	public static final int IMAGE=14;

	/**
	 * location
	 */
	public static final int LOCATION=15;     
	/**
	 * thumbnail
	 */
	public static final int THUMBNAIL=16;     
	/**
	 * null
	 */
	public static final int NULL=17;	
	/**
	 * literal-string
	 */    	
	public static final int LITERAL_STRING=18;
	/**
	 * literal-int
	 */    	
	public static final int LITERAL_INT=19;
	/**
	 * literal-decimal
	 */    
	public static final int LITERAL_DECIMAL=20;      
	/**
	 * sid
	 */    
	public static final int SID=21;
	/**
	 * field-blob-entry
	 */    
	public static final int FIELD_BLOB=22;
	/**
	 * literal-date
	 */    
	public static final int LITERAL_DATE=23;      
	/**
	 * literal-time
	 */    
	public static final int LITERAL_TIME=25;   
	/**
	 * literal-datetime
	 */    
	public static final int LITERAL_DATETIME=24;      
	/**
	 * context-hit
	 */
	public static final int CONTEXT_HIT=26;
	/**
	 * literal-long
	 */
	public static final int LITERAL_LONG=27;
	/**
	 * bind-variable
	 */    
	public static final int BIND_VARIABLE=28;             
	/**
	 * text
	 */
	public static final int TEXT=29;
	/**
	 * context-hit-extend
	 */
	public static final int CONTEXT_HIT_EXTEND=30;

	/**
	 * Indexed by LFQL type code: entry i describes the constant whose value is i. LITERAL_DATETIME
	 * (24) and LITERAL_TIME (25) are declared out of order above, but the table follows numeric
	 * order. A new constant needs an entry at exactly its index, or every later lookup shifts.
	 * DECIMAL maps to Double. All literal, context-hit and bind-variable codes map to VARCHAR
	 * strings.
	 */
	static LFQLColumnTypes[] relations={
		new LFQLColumnTypes(Types.OTHER,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // UNKNOWN = 0,
		new LFQLColumnTypes(Types.INTEGER,java.lang.Integer.class.getSimpleName(),java.lang.Integer.class.getName()), // INT = 1,
		new LFQLColumnTypes(Types.BIGINT,java.lang.Long.class.getSimpleName(),java.lang.Long.class.getName()), // LONG = 2,
		new LFQLColumnTypes(Types.DOUBLE,java.lang.Double.class.getSimpleName(),java.lang.Double.class.getName()), // DECIMAL = 3,
		new LFQLColumnTypes(Types.BOOLEAN,java.lang.Boolean.class.getSimpleName(),java.lang.Boolean.class.getName()), // BOOLEAN = 4,
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // STRING = 5,
		new LFQLColumnTypes(Types.DATE,java.sql.Date.class.getSimpleName(),java.sql.Date.class.getName()), // DATE = 6,
		new LFQLColumnTypes(Types.TIMESTAMP,java.sql.Timestamp.class.getSimpleName(),java.sql.Timestamp.class.getName()), // DATETIME = 7,
		new LFQLColumnTypes(Types.TIME,java.sql.Time.class.getSimpleName(),java.sql.Time.class.getName()), // TIME = 8,  
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // TRUSTEE = 9,   
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // PATH = 10,  
		new LFQLColumnTypes(Types.CLOB,java.sql.Clob.class.getSimpleName(),java.sql.Clob.class.getName()), // CLOB = 11,
		new LFQLColumnTypes(Types.BLOB,java.sql.Blob.class.getSimpleName(),java.sql.Blob.class.getName()), // BLOB = 12,
		new LFQLColumnTypes(Types.BLOB,java.sql.Blob.class.getSimpleName(),java.sql.Blob.class.getName()), // EDOC = 13,
		new LFQLColumnTypes(Types.BLOB,java.sql.Blob.class.getSimpleName(),java.sql.Blob.class.getName()), // IMAGE = 14,
		new LFQLColumnTypes(Types.BLOB,java.sql.Blob.class.getSimpleName(),java.sql.Blob.class.getName()), // LOCATION = 15,
		new LFQLColumnTypes(Types.BLOB,java.sql.Blob.class.getSimpleName(),java.sql.Blob.class.getName()), // THUMBNAIL = 16,
		new LFQLColumnTypes(Types.NULL,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // NULL = 17,  
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // LITERAL_STRING = 18,
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // LITERAL_INT = 19,
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // LITERAL_DECIMAL = 20,  
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // SID = 21,        
		new LFQLColumnTypes(Types.BLOB,java.sql.Blob.class.getSimpleName(),java.sql.Blob.class.getName()), // FIELD_BLOB = 22,  
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // LITERAL_DATE = 23,    
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // LITERAL_DATETIME = 24,
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // LITERAL_TIME = 25
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // CONTEXT_HIT=26,
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // LITERAL_LONG=27
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // BIND_VARIABLE=28
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // TEXT=29
		new LFQLColumnTypes(Types.VARCHAR,java.lang.String.class.getSimpleName(),java.lang.String.class.getName()), // CONTEXT_HIT_EXTEND=30
	};	
	
	/**
	 * javatype holds a java.sql.Types constant. name holds a simple class name such as "Integer",
	 * and classname the qualified one, "java.lang.Integer".
	 */
	private int javatype;
	/**
	 * lfqlType and displayName are set only by the two-argument constructor, so table entries keep
	 * 0 and null here.
	 */
	private int lfqlType;
	private String name;
	private String classname;
	private String displayName;

	public int getJavaType()
	{
		return javatype;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getClassName()
	{
		return classname;
	}

	/**
	 * A null display name gives an empty string rather than null. Otherwise the name is
	 * upper-cased, so "modified" becomes "MODIFIED". Table entries always take the empty-string
	 * branch.
	 */
	public String getDisplayName()
	{
		if(displayName==null)
		{
			return "";
		}
		return displayName.toUpperCase();
	}
	
	/**
	 * For descriptors built from a code, this returns that code even when the lookup fell back to
	 * entry 0.
	 */
	public int getLFQLType()
	{
		return lfqlType;
	}

	/**
	 * Sets only the JDBC-facing values and never reads relations, so it is safe to call while the
	 * static table itself is being initialised.
	 */
	LFQLColumnTypes(int javatype, String name, String classname)
	{		
		this.javatype=javatype;
		this.name=name;
		this.classname=classname;
	}

	/**
	 * Copies the JDBC values from relations[lfqlType]. For example, code 7 with "modified" gives
	 * TIMESTAMP, "Timestamp" and "java.sql.Timestamp". Any code at or above the table length, such
	 * as 40, falls back to entry 0: Types.OTHER with String class names. lfqlType still records 40
	 * in that case.
	 */
	LFQLColumnTypes(int lfqlType, String displayName)
	{	
		this.lfqlType=lfqlType;
		this.displayName=displayName;
		
		int index=lfqlType;
		if(index>=relations.length)
		{
			index=0;
		}
		LFQLColumnTypes t=relations[index];
		
		this.name=t.name;
		this.classname=t.classname;
		this.javatype=t.javatype;
	}	
	
}
