package com.ralrerix.web.tags;

/**
 * This is an XHTML tag that is used to initialize the object to be used 
 * with the <code>&lt;argument&gt;</code>, <code>&lt;transform&gt;</code>, 
 * and <code>&lt;display&gt;</code> tags.
 */
public interface BaseTag extends DynamicTag {
  /**
   * The XHTML name of the <code>&lt;base&gt;</code> tag.
   */
  public static final String TAG_NAME_BASE = "base";
  
  /**
   * The String attribute that maps to the related base object's id .
   */
  public static final String ATTR_NAME_BASE_ID = "id";
}
