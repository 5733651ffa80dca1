package com.quarelia.repositoryaccess;

/**
 * Base abstract class for search hits
 * 
 */
public abstract class SearchHit {
  /**
   * Type of the search hit
   * 
   * 
   */
  public enum HitType {
    // ****** Enum definitions

    /**
     * Page content
     */
    PAGE_CONTENT(0),
    /**
     * Sticky note
     * 
     */
    NOTE(1),
    /**
     * Callout
     * 
     */
    CALLOUT(2),
    /**
     * Text box
     * 
     */
    TEXTBOX(3);

    /**
     * Codes start at 0, with PAGE_CONTENT as 0.
     */
    private int value;

    /**
     * Constructor that takes in an integer value. The enum value carries the same integer value as
     * its underlying value.
     * 
     * @param value The integer value.
     */
    HitType(int value) {
      this.value = value;
    }

    /**
     * The integer value representing the enum value.
     * 
     * @return The integer value.
     */
    public int getValue() {
      return value;
    }

    /**
     * This overloads rather than overrides Object.equals, comparing the numeric codes.
     */
    public boolean equals(HitType other) {
      if (other == null) {
        return false;
      }

      return (other.value == value);
    }

    /**
     * This function returns an enum value that corresponds to an integer value.
     * 
     * @param v The integer value.
     * @return The enum value, or null if the integer value does not map to any enum value.
     */
    public static HitType fromInt(int v) {
      for (HitType sh : values()) {
        if (sh.value == v)
          return sh;
      }
      return null;
    }
  }

  /**
   * These package-private fields are filled in by subclass parsing. A field the response omits
   * keeps its default of 0, PAGE_CONTENT or false.
   */
  int annotationId;
  int pagenumber;
  int entryId;
  /**
   * A subclass assigns this from fromInt, which gives null for an unknown code.
   */
  HitType type = HitType.PAGE_CONTENT;
  boolean issticky = false;

  /**
   * Constructor
   * 
   * @param entry Entry ID
   */
  SearchHit(int entry) {
    entryId = entry;
  }

  /**
   * Returns the entry ID
   * 
   * @return
   */
  public int getEntryId() {
    return entryId;
  }

  /**
   * Returns whether the hit is in a sticky note
   * 
   * @return Whether the hit is in a sticky note
   */
  public boolean isStickyNoteHit() {
    return issticky;
  }

  /**
   * Returns the type of hit
   * 
   * @return
   */
  public HitType getHitType() {
    return type;
  }

  /**
   * Returns the context annotation item ID
   * 
   * @return
   */
  public int getAnnotationId() {
    return annotationId;
  }


  /**
   * Gets a value indicating whether this hit is a hit in an annotation.
   * 
   * @return
   */
  public boolean isAnnotationHit() {
    // Every type other than PAGE_CONTENT, an unknown one included, counts as an annotation hit.
    return !SearchHit.HitType.PAGE_CONTENT.equals(this.getHitType());
  }

  /**
   * Gets the page number of the hit
   * 
   * @return
   */
  public int getPageNumber() {
    return pagenumber;
  }
}
