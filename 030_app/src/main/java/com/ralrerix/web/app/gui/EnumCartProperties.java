package com.ralrerix.web.app.gui;

/**
 * Each constant here is a property key, and its string value is the name actually looked up, so
 * changing a value renames the property for every caller. The field names do not always match the
 * values, so search callers by the string too.
 */
public interface EnumCartProperties {
  /**
   * OUTPUT_MODE and INCREMENTAL_FETCH are general cart switches, kept apart from the size and
   * label keys below.
   */
  public static final String OUTPUT_MODE = "outputMode";
  public static final String INCREMENTAL_FETCH = "incrementalFetch";
  
  /**
   * The size keys are separate per list: available, selected, search, and a maximum for search.
   */
  public static final String AVAILABLE_SIZE = "availableSize";
  public static final String SELECTED_SIZE = "selectedSize";
  public static final String SEARCH_SIZE = "searchSize";
  public static final String MAX_SEARCH_SIZE = "maxSearchSize";
  
  public static final String AVAILABLE_LABEL = "availableLabel";
  public static final String SELECTED_LABEL = "selectedLabel";
  public static final String SEARCH_LABEL = "searchLabel";
  public static final String MATCH_CASE_LABEL = "matchCaseLabel";
  
  /**
   * Each image has a plain key and a *CssImage key. These are two distinct properties, not one
   * property with two spellings.
   */
  public static final String ADD_IMAGE = "addImage";
  public static final String ADD_CSS_IMAGE = "addCssImage";
  public static final String ADD_ALL_CSS_IMAGE = "addAllCssImage";
  public static final String REMOVE_ALL_IMAGE = "removeAllImage";
  public static final String ADD_ALL_IMAGE = "addAllImage";
  public static final String REMOVE_IMAGE = "removeImage";
  public static final String REMOVE_CSS_IMAGE = "removeCssImage";
  public static final String REMOVE_ALL_CSS_IMAGE = "removeAllCssImage";
  public static final String FIND_IMAGE = "findImage";
  public static final String FIND_CSS_IMAGE = "findCssImage";
  
  /**
   * The index value is read under the key "cartIndex".
   */
  public static final String CART_INDEX = "cartIndex"; // Stores index in the array for which the JS needs to be applied within the cart.
  public static final String SEARCH_AVAILABLE = "searchAvailable";
  public static final String SEARCH_VALUE = "searchValue";
  public static final String MATCH_CASE_AVAILABLE = "matchCaseAvailable";
  /**
   * Availability keys such as searchAvailable and matchCaseAvailable are separate from the value
   * keys such as searchValue and matchCaseChecked. A feature can therefore be on with no stored
   * value.
   */
  public static final String INCREMENTAL_FETCH_AVAILABLE = "incrementalFetchAvailable";
  public static final String MATCH_CASE_CHECKED = "matchCaseChecked";
 
  /**
   * The values carry an "ArgumentName" suffix that the field names drop. For example,
   * AVAILABLE_ARGUMENT is stored under "availableArgumentName".
   */
  public static final String AVAILABLE_ARGUMENT = "availableArgumentName";
  public static final String SELECTED_ARGUMENT = "selectedArgumentName";
  public static final String SEARCH_ARGUMENT = "searchArgumentName";
  public static final String MATCH_CASE_ARGUMENT = "matchCaseArgumentName";
  /**
   * MATCH_CASE_VALUE, OPERATOR_VALUE and INPUT_VALUE hold values, while their *_ARGUMENT
   * neighbours hold argument names. The two kinds are separate keys.
   */
  public static final String MATCH_CASE_VALUE = "matchCaseValue";
  public static final String ADD_ARGUMENT = "addArgumentName";
  public static final String ADD_ALL_ARGUMENT = "addAllArgumentName";
  public static final String REMOVE_ARGUMENT = "removeArgumentName";
  public static final String REMOVE_ALL_ARGUMENT = "removeAllArgumentName";
  public static final String FIND_ARGUMENT = "findArgumentName";
  public static final String OPERATOR_ARGUMENT = "operatorArgumentName";
  public static final String OPERATOR_VALUE = "operatorValue";
  public static final String INPUT_ARGUMENT = "inputArgumentName";
  public static final String INPUT_VALUE = "inputValue";
  public static final String OPERATOR_TYPE = "operatorType";  
  public static final String INPUT_LABEL = "inputLabel";
  public static final String INPUT_SIZE = "inputSize";
  public static final String OPERATOR_LABEL = "operatorLabel";
  
  /**
   * The field name mentions OR/AND, but the stored keys are only "matchArgumentName",
   * "matchAvailable" and "matchValue".
   */
  public static final String MATCH_OR_AND_ARGUMENT = "matchArgumentName";
  public static final String MATCH_OR_AND_AVAILABLE = "matchAvailable";
  public static final String MATCH_OR_AND_ARGUMENT_VALUE = "matchValue";
  public static final String MULTI_SELECT = "multiSelect";
    
  /**
   * The expand flag and its type are read under two separate keys.
   */
  public static final String EXPAND_ATTRIBUTE_FORMS = "expandAttributeForms";
  public static final String EXPAND_ATTRIBUTE_FORMS_TYPE = "expandAttributeFormsType";
    
  /**
   * Despite the _JS_FUNCTION suffix, these values end in "ArgumentList". Each key stores an
   * argument list, not a function name, so keep the values as they are when renaming fields.
   */
  public static final String ADD_JS_FUNCTION = "addArgumentList";
  public static final String ADD_ALL_JS_FUNCTION = "addAllArgumentList";
  /**
   * ADD_ALL_AVAILABLE and REMOVE_ALL_AVAILABLE are independent keys, separate from the deprecated
   * combined key further down.
   */
  public static final String ADD_ALL_AVAILABLE = "addAllAvailable";
  public static final String REMOVE_DISABLED = "removeDisabled";
  public static final String ADD_DISABLED = "addDisabled";
  public static final String REMOVE_ALL_AVAILABLE = "removeAllAvailable";
  public static final String REMOVE_JS_FUNCTION = "removeArgumentList";
  public static final String REMOVE_ALL_JS_FUNCTION = "removeAllArgumentList";
  public static final String SWAP_JS_FUNCTION = "swapJSFunction";
  /**
   * The double-click and selection keys follow the same "ArgumentList" value pattern as the add
   * and remove keys above.
   */
  public static final String ADD_DBL_CLICK_JS_FUNCTION = "addDblClickArgumentList";
  public static final String REMOVE_DBL_CLICK_JS_FUNCTION = "removeDblClickArgumentList";
  public static final String SELECTED_CLICK_JS_FUNCTION = "selectedClickArgumentList";
  public static final String SELECTED_CHANGE_JS_FUNCTION = "selectedChangedArgumentList";
    
  /**
   * USE_DEFAULT and DEFAULT_VALUE work together, and the stored default is the value rendered when
   * items are removed from the selected list.
   */
  public static final String USE_DEFAULT = "useDefault";         // Checks for presence of a default selection on selected list
  public static final String DEFAULT_VALUE = "defaultValue";        // Stored Default value render when removing from selected list
  /**
   * ADD_BLANK_OPTION and BLANK_OPTION_VALUE are also a pair: the flag renders the blank entry and
   * the value fills it.
   */
  public static final String ADD_BLANK_OPTION = "addBlankOption";    // For rendering blank as the first selection in the select list.
  public static final String BLANK_OPTION_VALUE = "blankOptionValue";  // Value stored as the first selection in the select list
  public static final String OPTION_TITLE = "optionTitleValue";      // Value for the title attribute of the property
  /**
   * This key is read under "showEmptyDescriptor".
   */
  public static final String SHOW_EMPTY_DESCRIPTOR = "showEmptyDescriptor";
  
  // Only available for subclasses: these Strings are used as keys on passing in the map to be cached into the Page Context.
  public static final String CART_EXPRESSION = "cartExpressionObj";

  // Variables used for upwardReorderTag.

  public static final String UP_IMAGE = "upImage";
  /**
   * The up and down image, CSS image and argument keys follow the same pattern as the add and
   * remove keys.
   */
  public static final String UP_CSS_IMAGE = "upCssImage";
  public static final String UP_ARGUMENT = "upArgumentName";
  public static final String DOWN_IMAGE = "downImage";
  public static final String DOWN_CSS_IMAGE = "downCssImage";
  public static final String DOWN_ARGUMENT = "downArgumentName";
  /**
   * A single key governs both the up and down controls.
   */
  public static final String UP_AND_DOWN_AVAILABLE = "upAndDownAvailable";
  
  /**
   * This key is deprecated but still declared, so existing lookups by
   * "addAllAndRemoveAllAvailable" still compile and resolve.
   */
  @Deprecated
  public static final String ADD_ALL_AND_REMOVE_ALL_AVAILABLE = "addAllAndRemoveAllAvailable";

  /**
   * The javascript function to move the selected items in the select box up.
   */
  public static final String MOVE_UP_JS_FUNCTION = "moveSelectedUp";

  /**
   * The javascript function to move the selected items in the select box down.
   */
  public static final String MOVE_DOWN_JS_FUNCTION = "moveSelectedDown";
   
  /**
   * EVENT_URL and TREE_NAME are plain string keys with no shared prefix.
   */
  public static final String EVENT_URL = "eventURL";
  public static final String TREE_NAME = "treeName";
  
  /**
   * The javascript function to be called by a selection change in the select box.
   */
  public static final String CHANGE_JS_FUNCTION = "changeSelected";

  /**
   * Is true if there is a Next/Search input that is enabled.
   */
  public static final String BUTTON_NEXT_INPUT_AVAILABLE = "buttonNextInputAvailable";
  
  /**
   * Label for button or Next/Search input.
   */
  public static final String BUTTON_NEXT_INPUT_LABEL = "buttonNextInputLabel";
  
  /**
   * Javascript ont the button onClick for the Next/Search input.
   */
  public static final String BUTTON_NEXT_INPUT_JS_FUNCTION = "buttonNextInputJSOnClick";  
  
  /**
   * Argument string to define button/server event for Next input.
   */
  public static final String BUTTON_NEXT_INPUT_ARGUMENT = "buttonNextInputArgument";
  
  /**
   * CSS Class name to be used for the selected list box
   */
  public static final String SELECTED_STYLE = "selectedStyle";  
  
  /**
   * CSS Class name to be used for the available list box
   */
  public static final String AVAILABLE_STYLE = "availableStyle";
  
  /**
   * This string is used to prepend all the names of CSS style classes
   * so that the styles will be automatically picked up for all objects.
   */
  public static final String CSS_PREFIX = "cssPrefix";  

  /**
   * This property is used to see if the available items in the select lists are available for search.
   */
  public static final String AVAILABLEITEMS_AVAILABLE = "availableItemsAvailable";  
  
  /**
   * The value is shortened to "truncateSelMode", so it does not spell out the field name.
   */
  public static final String TRUNCATE_SELECT_LIST_DISPLAY_MODE = "truncateSelMode";
  
  /**
   * This key pairs with TRUNCATE_SELECT_LIST_DISPLAY_MODE, and its value extends that key's value
   * with "Size".
   */
  public static final String TRUNCATE_SELECT_LIST_DISPLAY_SIZE = "truncateSelModeSize";

  /**
   * This property aids in hiding the ID_ of the expression whenever a user inputs his own expressions
   */
  public static final String DISABLE_ID_FROM_SELECTED_BOX = "disableIDFromSelectedBox";
  
  /**
   * This attribute is used, in combination with 'disableIDFromSelectedBox', to resolve the infoexps
   * displayed in the selected box.
   */
  public static final String INCLUDE_INFO_EXP_SELECTED_LIST = "includeInfoExpSelectedList";
  
  /**
   * The value is the short form "opsOnChangeJS". A lookup by the longer field-name spelling would
   * not match.
   */
  public static final String OPERATORS_ON_CHANGE_JS_FUNCTION = "opsOnChangeJS";
  
  /**
   * This attribute is used, in combination with attribute qualification, to set a javascript
   * function on a search box's enter key down.
   */
  public static final String SEARCH_FIELD_ENTER_BUTTON_JAVASCRIPT = "searchFieldEnterButtonJavascript";
  
  /**
   * This attribute is used, in combination with Attribute Qualification, as a hint to trigger
   * disabling of operators based on datatype for display. 
   */
  public static final String DISABLE_OPERATORS_BASED_ON_DATATYPE_IN_ATTR_QUAL = "disableOpsBasedOnDatatype";
  /**
   * This attribute is a hint by the pages to use a specific character for separation of different expressions
   */
  public static final String EXPRESSION_VALUE_SEPARATOR = "expValSep";
  
  /**
   * This attribute is a hint by the pages to either display available Attributes OR Attribute Forms
   */
  public static final String AVAILABLE_ATTR_FORM_DISPLAY_TYPE = "availAttrFormDisplayType";
  
  /**
   * Property used to check if the radiobutton of include/exclude is available.
   */
  public static final String INCLUDE_EXCLUDE_AVAILABLE = "IncludeExcludeAvailable";
  
  /**
   * Property for argument name to set the include/exclude radiobutton info.
   */
  public static final String INCLUDE_EXCLUDE_ARGUMENT_NAME = "IncludeExcludeArgument";
  
  /**
   * Property for argument name to set the include/exclude radiobutton value.
   */
  public static final String INCLUDE_EXCLUDE_ARGUMENT_VALUE = "IncludeExcludeArgumentValue";
  
  /**
   * Property for Label name to set the Include (true) radiobutton label.
   */
  public static final String INCLUDE_ARGUMENT_LABEL = "IncludeArgumentLabel";
  
  /**
   * Property for Label name to set the Exclude (false) radiobutton label.
   */
  public static final String EXCLUDE_ARGUMENT_LABEL = "ExcludeArgumentLabel";
  
  /**
   * Property for restricting the Include/exclude operators.
   */
  public static final String RESTRICTED_OPERATOR = "RestrictedOperator";
  
  /**
   * Property for rendering the selected list as a text box instead of a list.
   */
  public static final String RENDER_SELECTED_AS_TEXTBOX = "RenderSelectedAsTextBox";

  /**
   * Url for clearing the search results
   */
  public static final String CLEAR_SEARCH_URL = "ClearSearchUrl";

  /**
   * Property for list of all attribute forms that should not be rendered.
   */
  public static final String HIDDEN_ATTRIBUTE_FORMS = "HiddenAttributeForms";
  
  /**
   * Property for Script class to be used for rendering the page.
   */
  public static final String SCRIPT_CLASS = "scriptClass";
  
  /**
   * Property for elementsList to be targeted after Actions.
   */
  public static final String APPLIES_TO = "appliesTo";

  /**
   * Property for cmd id/Name param to be attached to a listBox.
   */
  public static final String CMD_ID = "cmdId";

  /**
   * These seven keys begin with a capital letter, unlike most keys above. String keys match
   * case-sensitively, so "addArgumentValue" would be a different property from "AddArgumentValue".
   */
  public static final String ADD_ARGUMENT_VALUE = "AddArgumentValue";      
  public static final String REMOVE_ARGUMENT_VALUE = "RemoveArgumentValue";  
  public static final String ADD_ALL_ARGUMENT_VALUE = "AddAllArgumentValue";   
  public static final String REMOVE_ALL_ARGUMENT_VALUE = "RemoveAllArgumentValue";    
  public static final String UP_ARGUMENT_VALUE = "UpArgumentValue";        
  public static final String DOWN_ARGUMENT_VALUE = "DownArgumentValue";        
  public static final String FIND_ARGUMENT_VALUE = "FindArgumentValue";

  /**
   * These identifiers name the available and selected list sections, and their values differ from
   * the *_LABEL keys.
   */
  public static final String AVAILABLE_LIST_SECTION_IDENTIFIER = "availableIdentifier";
  public static final String SELECTED_LIST_SECTION_IDENTIFIER =   "selectedIdentifier";
  public static final String CUSTOM_ATTRIBUTE_FORMS = "customAttrForms";
  
  /**
   * RENDER_CART_CURTAIN and SHOW_CART_CURTAIN are separate keys.
   */
  public static final String RENDER_CART_CURTAIN = "renderCartCurtain";
  public static final String SHOW_CART_CURTAIN = "showCartCurtain";
}
