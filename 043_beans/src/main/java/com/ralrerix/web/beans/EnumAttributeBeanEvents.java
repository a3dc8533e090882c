package com.ralrerix.web.beans;

/**
 * <code>EnumAttributeBeanEvents</code> interface represents event types and
 * their corresponding
 * arguments supported by the <code>AttributeBeanEvents</code> interface.
 * This interface should only be used for building infrastructure,
 * so the interface stays internal.
 * <p>
 * @see com.ralrerix.web.beans.AttributeBeanEvents
 */
public interface EnumAttributeBeanEvents extends EnumObjectBeanEvents {
  /**
   * The event type constant for the attributeBrowse event.
   */
  static final int ATTRIBUTE_EVENT_BROWSE = 1001;
	  
  /**
   * browse action for attribute, this is the attributeID (String).
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_ATTRIBUTE_ID  = ATTRIBUTE_EVENT_BROWSE;

  /**
   * The start block number for the browse action as integer.
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_BLOCK_BEGIN = 4107001;

  /**
   * The max block size for the browse action as integer.
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_BLOCK_COUNT = 4107002;

  /**
   * The dimension ID of the current enterprise report for the browse action as String
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_DIMENSION_ID = 4107003;

  /**
   * The filter of attribute elements in XML format as SQLStatementRWUnit for the browse action.
   * It is the constrains which have been set before the current invocation.
   * For example,attribute prompt 'Day' is binded to the path:
   * Time->Year prompt-> Quater Prompt -> Month Prompt
   * and 2005-> Q1-> Prompt m month. When the user are doing selection "Days", the filter xml string
   * is the SQLStatement generated from following restriction conditions for "Days":
   * 2005, Q1, selected Month.
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_FILTER_XML = 4107004;

  /**
   * The search pattern as String which is used to filter the elements for the browse action.
   * It is composed of ';' concatenation of search pattern for each form.
   * So the real supply search pattern should be in a arraylist format.
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_SEARCH_PATTERN = 4107005;

  /**
   * The path string as String to the current prompt described as a path.
   * For example, the initial browse action is applied to target prompt 'month' whose path can be
   * written as Time->Year->Week->Month
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_BROWSE_PATH_XML = 4107006;
  /**
   * boolean flag to indicate caller is search page layout to help server make
   * the decision whether to collect form information, and if so, to help return appropriate 
   * form information.
   */			
  static final int ATTRIBUTE_EVENT_ARGUMENT_COLLECT_FORMS = 4107007;
    
  /**
   * The dataSource information as String in UTF-8 comprehensive XML.
   * This string sent over is to the mstrElementsSource.prompt_browse with string argument "datasourceinfo".
   * This string is formatted according to
   * ElementsSource_browse_dataSource.xsd and is documented
   * in the javadocs under the same name.
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_DATASOURCES_XML = 4107008;

  /**
   * boolean to indicate case matched string as Boolean.TRUE or Boolean.FALSE for case sensitive attribute
   * browsing.
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_SEARCH_MATCH_CASE = 4107009;
   /**
   * The filter of attribute elements in XML format as SQLStatementRWUnit.
   * It's a short version of the attribute filter
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_SHORT_FILTER_XML = 4107010;

  /**
   * The message ID which was used by dossier.
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_MESSAGE_ID = 4107011;

  /**
   * The dataset ID inwhich the attribute is in dataset grid/graph.
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_DATASET_ID = 4107012;
  
  /**
   * The String will be used by server to determine which forms information to be returned in advanced search layout.
   * Accepted values include: 
   * AttributeForms.DISPLAY_FORMS
   * AttributeForms.UNIQUE_FORMS
   * AttributeForms.BROWSE_FORMS
   */
  static final int ATTRIBUTE_EVENT_ARGUMENT_SEARCH_FORMS = 4107013;

  /**
   * The search form list delimiter.
   */
  static final String FORM_LIST_SEPARATOR = ";";
}
