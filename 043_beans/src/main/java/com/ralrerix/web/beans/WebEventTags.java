package com.ralrerix.web.beans;

/**
 * WebEvent tags is a cheaply populated list of constants that identify the tags
 * in an XML WebEvent fragment. Used by event handlers and WebComponents when
 * reading and writing events.
 *
 */

public interface WebEventTags
{
  /**
   * Several attribute constants below share the same text ("name", "id", "enum"); they are told
   * apart only by the element they appear on.
   */
  public static final String TAG_EVENT_HANDLERS = "eventHandlers";

  public static final String TAG_EVENT_HANDLER = "eventHandler";

  public static final String TAG_EVENTS = "events";

  public static final String TAG_EVENT = "event";

  public static final String TAG_ARGUMENTS = "arguments";

  public static final String TAG_ARGUMENT = "argument";

  /**
   * Same attribute text as ATT_EVENT_NAME and ATT_ARGUMENT_NAME; the enclosing tag decides which
   * one is meant.
   */
  public static final String ATT_EVENT_HANDLER_NAME = "name";

  public static final String ATT_EVENT_NAME = "name";

  public static final String ATT_EVENT_TARGET = "targetWindow";

  public static final String ATT_EVENT_ID = "id";

  public static final String ATT_ARGUMENT_NAME = "name";

  public static final String ATT_ARGUMENT_ID = "id";

  public static final String ATT_ARGUMENT_INDEX = "index";

  public static final String ATT_ARGUMENT_VALUE = "value";  
  
  public static final String ATT_ARGUMENT_REQUIRED = "required";
  
  public static final String ATT_EVENT_HANDLER_TYPE = "type";
  
  /**
   * The "enum" attribute is used on event, handler and argument elements alike.
   */
  public static final String ATT_EVENT_ENUMERATOR = "enum";
  
  public static final String ATT_EVENT_HANDLER_ENUMERATOR = "enum";
  
  public static final String ATT_ARGUMENT_ENUMERATOR = "enum";
  
  public static final String ATT_EVENT_DEPRECATED = "deprecated";
}
