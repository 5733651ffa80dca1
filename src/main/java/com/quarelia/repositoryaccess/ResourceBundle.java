/*
 * Wraps a java.util.ResourceBundle loaded under one fixed base name. It keeps one shared instance
 * in static state: setLocale rebuilds it at once, and getResourceBundle builds it on first use
 * from whatever locale was stored, or from the default locale if none was. The static
 * getMessage(int) looks up error texts through that shared instance. The IDS_ constants are keys
 * that callers pass to getMessage(String).
 */
package com.quarelia.repositoryaccess;

import java.util.Locale;

/**
 * Internal class used to access localized messages.
 *
 * This class is package private, because this class is internal.
 */
final class ResourceBundle {
  /**
   * Base name handed to getBundle, which throws MissingResourceException if no bundle can be found
   * under it.
   */
  private static final String resourceFile =
      "com.quarelia.repositoryaccess.resource.repositoryaccess";

  /**
   * Assigned once by a constructor and read by every lookup on this instance.
   */
  private java.util.ResourceBundle bundle = null;

  /**
   * Each IDS_ constant's value is exactly its own name, so it can be passed straight to
   * getMessage(String) as a key.
   */
  public final static String IDS_ARRAY = "IDS_ARRAY";
  // language strings
  public final static String IDS_ERROR_FORMAT = "IDS_ERROR_FORMAT";
  public final static String IDS_FEATURE_RIGHTS_STRING = "IDS_FEATURE_RIGHTS_STRING";
  public final static String IDS_ENTRY_TYPE_DOCUMENT = "IDS_ENTRY_TYPE_DOCUMENT";
  public final static String IDS_ENTRY_TYPE_FOLDER = "IDS_ENTRY_TYPE_FOLDER";
  public final static String IDS_ENTRY_RIGHTS_STRING = "IDS_ENTRY_RIGHTS_STRING";
  public final static String IDS_YES = "IDS_YES";
  public final static String IDS_NO = "IDS_NO";
  public final static String IDS_OCR_STATE_ALL = "IDS_OCR_STATE_ALL";
  public final static String IDS_OCR_STATE_SOME = "IDS_OCR_STATE_SOME";
  public final static String IDS_OCR_STATE_NONE = "IDS_OCR_STATE_NONE";
  public final static String IDS_OCR_STATE_NOPAGES = "IDS_OCR_STATE_NOPAGES";
  public final static String IDS_ENTRY_TYPE_RECFOLDER = "IDS_ENTRY_TYPE_RECFOLDER";
  public final static String IDS_ENTRY_TYPE_RECSERIES = "IDS_ENTRY_TYPE_RECSERIES";
  public final static String IDS_ENTRY_TYPE_UNKNOWN = "IDS_ENTRY_TYPE_UNKNOWN";
  public final static String IDS_VOLUME_RIGHTS_STRING = "IDS_VOLUME_RIGHTS_STRING";
  public final static String IDS_CONTEXT_HIT_PROP = "IDS_CONTEXT_HIT_PROP";
  public final static String IDS_CONTEXT_HIT_EDOC = "IDS_CONTEXT_HIT_EDOC";
  public final static String IDS_TEMPLATE_RIGHTS_STRING = "IDS_TEMPLATE_RIGHTS_STRING";
  public final static String IDS_FIELD_RIGHTS_STRING = "IDS_FIELD_RIGHTS_STRING";
  public final static String IDS_VERSION_IS_LATEST = "IDS_VERSION_IS_LATEST";

  // Dispositions
  public final static String IDS_DISPOSITION_TYPE_INTERVAL = "IDS_DISPOSITION_TYPE_INTERVAL";
  public final static String IDS_DISPOSITION_TYPE_TIME = "IDS_DISPOSITION_TYPE_TIME";
  public final static String IDS_DISPOSITION_TYPE_EVENT = "IDS_DISPOSITION_TYPE_EVENT";
  public final static String IDS_DISPOSITION_TYPE_TIME_EVENT =
      "IDS_DISPOSITION_TYPE_TIME_EVENT";
  public final static String IDS_DISPOSITION_TYPE_SUPERSEDED =
      "IDS_DISPOSITION_TYPE_SUPERSEDED";
  public final static String IDS_DISPOSITION_TYPE_LINKED_DISPOSITION =
      "IDS_DISPOSITION_TYPE_LINKED_DISPOSITION";
  public final static String IDS_DISPOSITION_TYPE_INTERVAL_EVENT =
      "IDS_DISPOSITION_TYPE_INTERVAL_EVENT";

  public final static String IDS_DISPOSITION_ACTION_ACCESSION =
      "IDS_DISPOSITION_ACTION_ACCESSION";
  public final static String IDS_DISPOSITION_ACTION_HOLD = "IDS_DISPOSITION_ACTION_HOLD";
  public final static String IDS_DISPOSITION_ACTION_TRANSFER =
      "IDS_DISPOSITION_ACTION_TRANSFER";
  public final static String IDS_DISPOSITION_ACTION_DESTROY =
      "IDS_DISPOSITION_ACTION_DESTROY";
  public final static String IDS_DISPOSITION_ACTION_NONE = "IDS_DISPOSITION_ACTION_NONE";

  /**
   * Locale used for the shared instance; null means getBundle is called without a locale, which
   * picks the JVM default locale.
   */
  private static Locale locale = null;
  /**
   * Shared instance, built lazily by getResourceBundle or rebuilt eagerly by setLocale.
   */
  private static ResourceBundle globalBundle = null;

  /**
   * Static function to set the locale of the global resource bundle. This will only affect the
   * resource bundle used for generated error messages.
   * 
   * @param newLocale The new locale.
   */
  public static void setLocale(Locale newLocale) {
    locale = newLocale;

    // The null branch is needed because getBundle(name, null) throws NullPointerException instead
    // of falling back to the default locale.
    if (locale == null) {
      globalBundle = new ResourceBundle();
    } else {
      globalBundle = new ResourceBundle(locale);
    }
  }

  /**
   * Static function to obtain reference to global resource bundle. This should always be used.
   * 
   * @return The instance of the global resource bundle.
   */
  public static ResourceBundle getResourceBundle() {
    // Only the first call builds the instance, using any locale stored earlier by setLocale. Later
    // calls return the same object until setLocale replaces it.
    if (globalBundle == null) {
      if (locale == null) {
        globalBundle = new ResourceBundle();
      } else {
        globalBundle = new ResourceBundle(locale);
      }
    }
    return globalBundle;
  }

  /**
   * The error code becomes part of the key, so code 42 looks up "ERR42".
   */
  public static String getMessage(int errorCode) {
    return getResourceBundle().getError(errorCode);
  }

  public ResourceBundle() {
    bundle = java.util.ResourceBundle.getBundle(resourceFile);
  }

  public ResourceBundle(Locale locale) {
    bundle = java.util.ResourceBundle.getBundle(resourceFile, locale);
  }

  public String getError(int errorcode) {
    // getString throws MissingResourceException for a code with no entry; no fallback text is
    // produced.
    return bundle.getString("ERR" + errorcode);
  }

  public String getMessage(String key) {
    // An unknown key throws MissingResourceException rather than returning null.
    return bundle.getString(key);
  }
}
