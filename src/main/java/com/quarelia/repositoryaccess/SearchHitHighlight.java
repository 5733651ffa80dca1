/*
 * Builds one hit highlight from a dom4j element by reading its child elements by name. Each
 * recognized child sets either a SearchHit field (page number, hit type, annotation id, sticky
 * flag) or this class's own text offset, length and image rectangle. The four edge values are
 * collected first and turned into a rectangle at the end.
 */
package com.quarelia.repositoryaccess;

import com.quarelia.util.Rectangle;

import java.util.Iterator;

/**
 * Contains the search hit highlight information for a search hit from a search result pane
 * 
 */
public class SearchHitHighlight extends SearchHit {
  private int textoffset;
  private int hitlength;
  /**
   * Starts as EMPTY, but the constructor always replaces it.
   */
  private Rectangle location = Rectangle.EMPTY;

  SearchHitHighlight(org.dom4j.Element element, int entryId, int pageNumber) {
    super(entryId);

    // An edge whose child element is absent stays 0.
    int top = 0;
    int bottom = 0;
    int right = 0;
    int left = 0;
    Iterator<?> iter = element.elementIterator();
    // The caller's page number is the default. A pagenum child overrides it, so -1 passed in
    // followed by a pagenum of 3 gives 3.
    pagenumber = pageNumber;

    while (iter.hasNext()) {
      org.dom4j.Element child = (org.dom4j.Element) iter.next();

      String name = child.getName();

      // Child names that match none of these branches are ignored. Non-numeric text makes parseInt
      // throw NumberFormatException.
      if (name.equals("left")) {
        left = Integer.parseInt(child.getTextTrim());
      } else if (name.equals("top")) {
        top = Integer.parseInt(child.getTextTrim());
      } else if (name.equals("pagenum")) {
        pagenumber = Integer.parseInt(child.getTextTrim());
      } else if (name.equals("right")) {
        right = Integer.parseInt(child.getTextTrim());
      } else if (name.equals("bottom")) {
        bottom = Integer.parseInt(child.getTextTrim());
      } else if (name.equals("offset")) {
        textoffset = Integer.parseInt(child.getTextTrim());
      } else if (name.equals("length")) {
        hitlength = Integer.parseInt(child.getTextTrim());
      } else if (name.equals("hit-type")) {
        // fromInt returns null for an unknown code, which leaves type null.
        type = HitType.fromInt(Integer.parseInt(child.getTextTrim()));
      } else if (name.equals("context-annotation-itemid")) {
        annotationId = Integer.parseInt(child.getTextTrim());
      } else if (name.equals("is-sticknotehit")) {
        // Only the exact text "1" sets the flag; anything else clears it.
        issticky = "1".equals(child.getTextTrim());
      }
    }

    // The rectangle is built after the loop, so the order of the child elements does not matter.
    location = Rectangle.fromLTRB(left, top, right, bottom);
  }

  public int getTextOffset() {
    return textoffset;
  }

  public int getHitLength() {
    return hitlength;
  }

  public Rectangle getImageLocation() {
    return location;
  }
}
