/*
 * Maps integer format codes to value formatters for one session locale, creating each formatter on
 * first request and caching it. The locale and a resource bundle built from its getLocale() value
 * are handed to the formatter constructors as each case requires.
 */
package com.quarelia.repositoryaccess;

import java.util.HashMap;

class EntryListFormatFactory {
	public static final int Default = 0;
	
	public static final int DateTime = 1;
	
	public static final int Number = 2;
	
	public static final int Boolean = 3;
	
	public static final int DispositionType = 4;
	
	public static final int OcrState = 5;
	
	public static final int Version = 6;
	
	public static final int EntryRights = 7;
	
	public static final int EntryType = 8;
	
	public static final int DispositionAction = 9;
	
	/**
	 * Cache from format code to formatter; entries are never removed, so repeat calls for one code
	 * return the same instance.
	 */
	private HashMap<Integer, EntryListFormat> table;
	private SessionLocale locale;
	private ResourceBundle bundle;
	
	private EntryListFormatFactory(SessionLocale locale) {
		table = new HashMap<Integer, EntryListFormat>();
		this.locale = locale;
		this.bundle = new ResourceBundle(locale.getLocale());
	}
	
	public ResourceBundle getResource() {
		return this.bundle;
	}
	
	public SessionLocale getLocale() {
		return this.locale;
	}
	
	/**
	 * Each call builds a new factory with an empty cache, so formatters are not shared across
	 * calls.
	 */
	public static EntryListFormatFactory getInstance(SessionLocale locale) {
		return new EntryListFormatFactory(locale);
	}
	
	public EntryListFormat getFormat(int type) {
		
		if (table.containsKey(type))
			return table.get(type);
		
		EntryListFormat format;
		switch (type) {
			// Codes without their own case, including Default and unknown values such as 42, get a
			// plain EntryListFormat, cached like the rest.
			default:
				format = new EntryListFormat();
				break;
			case DateTime:
				format = new DateTimeLocaleFormat(locale);
				break;
			case Number:
				format = new LocaleNumberFormat(locale);
				break;
			case Boolean:
				format = new BooleanFormat(bundle);
				break;
			case DispositionType:
				format = new DispositionTypeFormat(bundle);
				break;
			case OcrState:
				format = new OcrStateFormat(bundle);
				break;
			case Version:
				format = new VersionFormat(locale, bundle);
				break;
			case EntryRights:
				format = new EntryRightsFormat(bundle);
				break;
			case EntryType:
				format = new EntryTypeFormat(bundle);
				break;
			case DispositionAction:
				format = new DispositionActionFormat(bundle);
				break;
		}
		
		table.put(type, format);
		return format;
	}
}
