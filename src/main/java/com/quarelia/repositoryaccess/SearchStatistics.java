package com.quarelia.repositoryaccess;

import java.util.Iterator;

/**
 * Contains descriptive statistics for a specific search result listing
 * 
 */
public final class SearchStatistics {
  /**
   * Every statistic stays 0 when the element is null or a child is missing.
   */
  private int pagecount;
  private int documentcount;
  private int foldercount;
  private int shortcutcount;
  /**
   * Sizes are parsed as long and counts as int. A count outside the int range throws
   * NumberFormatException.
   */
  private long imagefilesize;
  private long textfilesize;
  private long elecfilesize;

  /**
   * Constructor for SearchStatistics from the XML element
   * 
   * @param element
   */
  SearchStatistics(org.dom4j.Element element) {
    // Search.getSummary passes null when the search was never started or when the response lacks
    // search-stats.
    if (element == null)
      return;

    Iterator<?> iter = element.elementIterator();
    // Children are matched by name in any order, and unknown names are skipped. If a name repeats,
    // the last value wins.
    while (iter.hasNext()) {
      org.dom4j.Element child = (org.dom4j.Element) iter.next();
      String name = child.getName();

      if (name.equals("page-count")) {
        pagecount = Integer.parseInt(child.getTextTrim());
      } else if (name.equals("img-size")) {
        imagefilesize = Long.parseLong(child.getTextTrim());
      } else if (name.equals("txt-size")) {
        textfilesize = Long.parseLong(child.getTextTrim());
      } else if (name.equals("edoc-size")) {
        elecfilesize = Long.parseLong(child.getTextTrim());
      } else if (name.equals("doc-count")) {
        documentcount = Integer.parseInt(child.getTextTrim());
      } else if (name.equals("folder-count")) {
        foldercount = Integer.parseInt(child.getTextTrim());
      } else if (name.equals("shortcut-count")) {
        shortcutcount = Integer.parseInt(child.getTextTrim());
      }
    }
  }

  /**
   * Get the total number of documents (NOT including the number of document shortcuts) in the
   * search tree.
   * 
   * @return The total number of documents (NOT including the number of document shortcuts) in the
   *         search tree.
   */
  public int getDocumentCount() {
    return documentcount;
  }

  /**
   * Get the total size of all the electronic files attached to documents of the search tree.
   * 
   * @return The total size of all the electronic files attached to documents of the search tree.
   */
  public long getElectronicFileSize() {
    return elecfilesize;
  }

  /**
   * Gets the total size of all the OCR text of the search tree.
   * 
   * @return The total size of all the OCR text of the search tree.
   */
  public long getTextFileSize() {
    return textfilesize;
  }

  /**
   * Get the total size of all the images in the search tree.
   * 
   * @return The total size of all the images in the search tree.
   */
  public long getImageFileSize() {
    return imagefilesize;
  }

  /**
   * Get the total number of shortcuts to documents contained in the search result.
   * 
   * @return The total number of shortcuts to documents contained in the search result.
   */
  public int getShortcutCount() {
    return shortcutcount;
  }

  /**
   * Get the total number of folders in the search result.
   * 
   * @return The total number of folders in the search result.
   */
  public int getFolderCount() {
    return foldercount;
  }

  /**
   * The total number of pages contained in the search tree.
   * 
   * @return The total number of pages contained in the search tree.
   */
  public int getPageCount() {
    return pagecount;
  }
}
