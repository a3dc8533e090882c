package com.ralrerix.web.beans;

/**
 * A list of event numbers and event arguments for prompt beans. A prompt bean
 * handles all web requests for a set of prompts (i.e.&nbsp;a question page). It
 * passes individual requests to a PromptBean to handle.
 *
 * @see com.ralrerix.web.beans.WebPromptsBean#handleEvent(int,
 *      int, String, WebDataBag)
 */
public interface EnumPromptsBeanEvents {
	/**
	 * Prompts bean event: Answer all prompts.
	 * <p>
	 * This event informs the prompts bean to apply the prompt answers that have
	 * been set by previous events.
	 * <p>
	 * No event arguments are needed for this event.
	 */
	int PROMPTS_EVENT_ANSWER_ALL_PROMPTS = 8001;
	/**
	 * Prompts bean event: Answer any prompts.
	 * <p>
	 * This event informs the prompts bean to apply the prompt answers that have
	 * been set by previous events. For any prompts not answered, send the user
	 * to a question page.
	 * <p>
	 * No event arguments are needed for this event.
	 */
	int PROMPTS_EVENT_ANSWER_ANY_PROMPTS = 8002;
	/**
	 * Prompts bean event: Answer a constant prompt.
	 * <p>
	 * This event sets the answer of one constant prompt. Note that prompt
	 * answers do not get applied to the element prompts until the answer all
	 * prompts event.
	 */
	int PROMPTS_EVENT_ANSWER_CONSTANT_PROMPT = 8003;
	/**
	 * Prompts bean event: Answer an objects prompt.
	 * <p>
	 * To use this event, add the event arguments identifying the prompt number,
	 * the xml string
	 * containing the selected objects, and the unit separator
	 * character to
	 * separate the multiple objects answered.
	 * <p>
	 * This event sets the answer of one objects prompt. Note that prompt
	 * answers do not get applied to the element prompts until the answer all
	 * prompts event.
	 *
	 * @see #PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION
	 * @see #PROMPTS_EVENT_ARGUMENT_ANSWER
	 * @see #PROMPTS_EVENT_ARGUMENT_UNITS_TO_ADD
	 */
	int PROMPTS_EVENT_ANSWER_OBJECTS_PROMPT = 8004;

	/**
	 * Prompts bean event: Answer a dimty prompt.
	 * <p>
	 * This event sets the answer of one dimensionalty prompt. Note that prompt
	 * answers do not get applied to the element prompts until the answer all
	 * prompts event.
	 */
	int PROMPTS_EVENT_ANSWER_DIMTY_PROMPT = 8005;
	/**
	 * Prompts bean event: Answer an elements prompt.
	 * <p>
	 * To use this event, add the event arguments identifying the prompt number,
	 * XML added string, and the unit separator character
	 * to separate the multiple elements answered.
	 * <p>
	 * This event sets the answer of one elements prompt. Note that prompt
	 * answers do not get applied to the element prompts until the answer all
	 * prompts event.
	 *
	 * @see #PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION
	 * @see #PROMPTS_EVENT_ARGUMENT_ANSWER
	 * @see #PROMPTS_EVENT_ARGUMENT_UNITS_TO_ADD
	 */
	int PROMPTS_EVENT_ANSWER_ELEMENTS_PROMPT = 8006;
	/**
	 * Prompts bean event: Answer an expression prompt.
	 * <p>
	 * This event sets the answer of one expression prompt. Note that prompt
	 * answers do not get applied to the element prompts until the answer all
	 * prompts event. To use this event, add the event arguments identifying the
	 * prompt number and XML prompt answer string.
	 *
	 * @see #PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION
	 * @see #PROMPTS_EVENT_ARGUMENT_ANSWER
	 */
	int PROMPTS_EVENT_ANSWER_EXPRESSION_PROMPT = 8007;
	/**
	 * Prompts bean event: Process all prompts.
	 * <p>
	 * This event informs the prompts bean to process each prompt on the next
	 * pass. In other words, when this event is set, the prompts bean passes a
	 * process all prompt event to each prompt bean. Note that prompt answers do
	 * not get applied to the element prompts until the answer all prompts
	 * event.
	 * <p>
	 * No event arguments are needed for this event.
	 * <p>
	 * Possible error codes associated with this event include
	 * ERR_SERVER_MAX_COUNT_EXCEEDED.
	 */
	int PROMPTS_EVENT_PROCESS_ALL_PROMPTS = 8008;
	/**
	 * Prompts bean event: Add units.
	 * <p>
	 * This event causes units to be added to a prompt bean.
	 */
	int PROMPTS_EVENT_ADD_UNITS = 8009;
	/**
	 * Prompts bean event: Remove units.
	 * <p>
	 * This event causes units to be removed from a prompt bean.
	 */
	int PROMPTS_EVENT_REMOVE_UNITS = 8010;
	/**
	 * Prompts bean event: Cancel any prompts.
	 * <p>
	 * This event causes the cancel prompt event to be set on all prompt beans.
	 * <p>
	 * No event arguments are needed for this event.
	 */
	int PROMPTS_EVENT_CANCEL_ANY_PROMPTS = 8011;
	/**
	 * Reserved for future use.
	 */
	int PROMPTS_EVENT_CANCEL_ALL_PROMPTS = 8012;
	/**
	 * Prompts bean event: Browse elements.
	 * <p>
	 * This event causes the elements in the prompt specified by the prompt
	 * position event argument to be expanded.
	 * <p>
	 * Prompts bean event arguments used by this event include in addition:
	 * <ul>
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_SEARCH_ROOT}
	 * </ul>
	 * <p>
	 * Possible error codes associated with this event include
	 * ERR_XTERNAL_DATA_MISSING.
	 *
	 * @see PromptsBeanEnum
	 */
	int PROMPTS_EVENT_BROWSE_ELEMENTS = 8013;
	/**
	 * Prompts bean event: Search elements by name.
	 * <p>
	 * This event causes the elements matching the names specified by the event
	 * arguments to be selected.
	 * <p>
	 * Prompts bean event arguments used by this event include in addition:
	 * <ul>
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_SEARCH_ROOT}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_SEARCH_NAME}
	 * </ul>
	 * <p>
	 * Possible error codes associated with this event include
	 * ERR_XTERNAL_DATA_MISSING.
	 */
	int PROMPTS_EVENT_SEARCH_BY_NAME = 8014;
	/**
	 * Prompts bean event: Process any prompts.
	 * <p>
	 * This event is processed the same as the process all prompts event; except
	 * when this event is used the prompts bean first tries to answer any
	 * prompts set by previous events. For any prompts not answered, send the
	 * user to a question page.
	 * <p>
	 * Possible error codes associated with this event include
	 * ERR_SERVER_MAX_COUNT_EXCEEDED.
	 */
	int PROMPTS_EVENT_PROCESS_ANY_PROMPTS = 8015;
	/**
	 * Prompts bean event: Drill within the hierarchy.
	 * <p>
	 * This event is used for hierarchical element prompts. The event causes the
	 * specified prompt to be expanded to allow browsing elements at a parent
	 * and child level within a attribute hierarchy.
	 * <p>
	 * Prompts bean event arguments used by this event include in addition:
	 * <ul>
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_SEARCH_ROOT}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_SEARCH_NAME}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_ATTRIBUTE_ID} (OPTIONAL)
	 * </ul>
	 */
	int PROMPTS_EVENT_DRILL_WITHIN_HIERARCHY = 8016;
	/**
	 * Prompts bean event: Highlight dimension attribute.
	 * <p>
	 * This event is used for hierarchical element prompts. The event causes the
	 * specified prompt to highlights the dimension and attribute at the position
	 * or parent/child level hierarchy.
	 * <p>
	 * Prompts bean event arguments used by this event include in addition:
	 * <ul>
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_ATTRIBUTE_ID} (OPTIONAL)
	 * </ul>
	 */
	int PROMPTS_EVENT_HIGHLIGHT_DIMENSION_ATTRIBUTE = 8017;
	/**
	 * Prompts bean event: Browse elements in a hierarchical child folder.
	 * <p>
	 * This event causes the elements in the child folder specified by the
	 * parent and child folder event arguments to be expanded for the specified
	 * prompt.
	 * <p>
	 * Prompts bean event arguments used by this event include in addition:
	 * <ul>
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_SEARCH_ROOT}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_PARENT_FOLDER_ID}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_CHILD_FOLDER_ID}
	 * </ul>
	 * <p>
	 * Possible error codes associated with this event include
	 * ERR_XTERNAL_DATA_MISSING.
	 *
	 * @see PromptsBeanEnum
	 */
	int PROMPTS_EVENT_BROWSE_HIERARCHICAL_CHILD_FOLDER = 8018;
	/**
	 * Prompts bean event: Clear existing and add units to a prompt bean.
	 * <p>
	 * This event causes existing units to be cleared and then adds units to a
	 * prompt bean (i.e., Combines Remove Units and Add Units events for this
	 * prompt into one step, with no information lost while browsing).
	 */
	int PROMPTS_EVENT_CLEAR_EXISTING_AND_ADD_UNITS = 8019;

	/**
	 * Prompts bean event: Navigate prompts bean.
	 * <p>
	 * This event is used to handle any navigation or actions links that might be
	 * included prompts bean. In other words, the basic/advanced view button and
	 * answer status messages contain links, and any of these events could set the
	 * prompts bean navigation event argument to cause the appropriate action.
	 * <p>
	 * Possible error codes associated with this event include
	 * ERR_WP_INVALID_CONTEXT.
	 */
	int PROMPTS_EVENT_NAVIGATE_PROMPTS_BEAN = 8020;
	/**
	 * Prompts bean event: Incremental fetch on expanded Elements folder.
	 * <p>
	 * This event is used to obtain the next block of element data for a folder
	 * that has already been expanded.
	 * <p>
	 * It is applied by setting the incremental fetch event argument on a
	 * folder that has already been expanded by a browse elements event.  When
	 * processed, the next block of data is returned and appended to the last
	 * block that was returned by the fetch or browse event.
	 * <p>
	 * Possible error codes associated with this event include
	 * ERR_XTERNAL_DATA_MISSING.
	 *
	 * @see #PROMPTS_EVENT_BROWSE_ELEMENTS
	 */
	int PROMPTS_EVENT_INCREMENTAL_FETCH = 8021;
	/**
	 * Prompts bean event: Show summary for all prompts.
	 * <p>
	 * This event returns a view controlled by the status bean.
	 */
	int PROMPTS_EVENT_SHOW_ALL_PROMPTS_SUMMARY = 8022;
	/**
	 * Prompts bean event: Show summary for any prompts.
	 * <p>
	 * This event returns a view controlled by the status bean.
	 */
	int PROMPTS_EVENT_SHOW_ANY_PROMPTS_SUMMARY = 8023;
	/**
	 * Prompts bean event: Browse elements in a hierarchical parent folder.
	 * <p>
	 * This event causes the elements in the parent folder specified by the
	 * parent folder event argument to be expanded for the specified prompt.
	 * <p>
	 * Prompts bean event arguments used by this event include in addition:
	 * <ul>
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_SEARCH_ROOT}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_PARENT_FOLDER_ID}
	 * </ul>
	 * <p>
	 * Possible error codes associated with this event include
	 * ERR_XTERNAL_DATA_MISSING.
	 *
	 * @see PromptsBeanEnum
	 */
	int PROMPTS_EVENT_BROWSE_HIERARCHICAL_PARENT_FOLDER = 8024;
	/**
	 * Prompts bean event: Highlight hierarchy dimension.
	 * <p>
	 * This event is used for hierarchical element prompts. The event causes the
	 * specified prompt to highlights the dimension and attribute at the position.
	 * <p>
	 * Prompts bean event arguments used by this event include in addition:
	 * <ul>
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_HIDDEN_DIMENSION_ID} (OPTIONAL)
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_HIDDEN_ATTRIBUTE_ID} (OPTIONAL)
	 * </ul>
	 * <p>
	 */
	int PROMPTS_EVENT_HIGHLIGHT_DIMENSION = 8025;
	/**
	 * Attribute Browser bean event: Browse elements of specified dimension and
	 * attribute after answering prompts.
	 * <p>
	 * This event causes Attribute Element Prompt to use any previously set prompt
	 * answers (but does not apply them).
	 * <p>
	 * Dimension id and attribute id arguments are required.
	 * <p>
	 * Prompts bean event arguments used by this event include in addition:
	 * <ul>
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_DIMENSION_ID} 
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_ATTRIBUTE_ID} 
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_SEARCH_ROOT}
	 * </ul>
	 * <p>
	 * Possible error codes associated with this event include
	 * ERR_XTERNAL_DATA_MISSING.
	 *
	 * @see PromptsBeanEnum
	 */
	int PROMPTS_EVENT_ANSWER_PROMPTS_IN_ADVANCE = 8026;
	/**
	 * Prompts bean event: Clear hierarchical search expression.
	 * <p>
	 * This event clears hierarchical search expression value from HierarchicalElementPromptBean identified by 
	 * a prompt position event argument.
	 * <p>
	 * The only argument used by this event is:
	 * {@link #PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION}
	 * <p>
	 */
	int PROMPTS_EVENT_CLEAR_HIERARCHICAL_SEARCH_EXPRESSION = 8027;
	/**
	 * Prompts bean event: Browse elements of specified dimension and
	 * attribute after answering prompts.
	 * <p>
	 * This event causes Attribute Element Prompt to use any previously set prompt
	 * answers (but does not apply them).
	 * <p>
	 * Dimension id and attribute id arguments are required.
	 * <p>
	 * Prompts bean event arguments used by this event include in addition:
	 * <ul>
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_DIMENSION_ID}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_ATTRIBUTE_ID}
	 * <li>{@link #PROMPTS_EVENT_ARGUMENT_SEARCH_ROOT}
	 * </ul>
	 * <p>
	 * Possible error codes associated with this event include
	 * ERR_XTERNAL_DATA_MISSING.
	 *
	 * @see PromptsBeanEnum
	 */
	int PROMPTS_EVENT_BROWSE_DIMENSION_ATTRIBUTE_ELEMENTS = 8028;
	/**
	 * Prompts bean event argument: Prompt position.
	 * <p>
	 * Event argument identifies the prompt number that the event applies to.
	 * Possible error codes associated with this event argument include
	 * ERR_WP_INVALID_PROMPT_POSITION.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION = 8201;
	/**
	 * Event argument: Attribute id.
	 * <p>
	 * Event argument identifies the attribute that the event applies to.
	 * Possible error codes associated with this event argument include
	 * ERR_WP_INVALID_ATTRIBUTE_ID.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ATTRIBUTE_ID = 8202;
	/**
	 * Event argument: Filter string.
	 * <p>
	 * Event argument identifies the string used to restrict fetched elements.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_FILTER_STRING = 8203;
	/**
	 * Event argument: Block begin.
	 * <p>
	 * Event argument is used with element prompts, identifying the block of
	 * elements that the event applies to.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_BLOCK_BEGIN = 8204;
	/**
	 * Event argument: Block count.
	 * <p>
	 * Event argument is used with element prompts, identifying the block of
	 * elements that the event applies to.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_BLOCK_COUNT = 8205;
	/**
	 * Event argument: Search name.
	 * <p>
	 * Event argument is used with element prompts, identifying the name to
	 * search for.
	 *
	 * @see EnumWebDataTypes#EWDT_STRING
	 */
	int PROMPTS_EVENT_ARGUMENT_SEARCH_NAME = 8206;
	/**
	 * Event argument: Search root.
	 * <p>
	 * Event argument is used with element prompts, identifying the root element.
	 *
	 * @see EnumWebDataTypes#EWDT_STRING
	 */
	int PROMPTS_EVENT_ARGUMENT_SEARCH_ROOT = 8207;
	/**
	 * Event argument: Add units.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to adding units to the prompt answer. For more information,
	 * see Prompting the User for Information in the Developer Guide.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_ADD_UNITS = 8208;
	/**
	 * Event argument: Remove units.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to removing units to the prompt answer. For more
	 * information, see Prompting the User for Information in the Developer
	 * Guide.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_REMOVE_UNITS = 8209;
	/**
	 * Event argument: Cancel prompt.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to cancelling the prompt. For more information, see
	 * Prompting the User for Information in the Developer Guide.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_CANCEL_PROMPT = 8210;
	/**
	 * Event argument: Answer prompt.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to answering the prompt. For more information, see
	 * Prompting the User for Information in the Developer Guide.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_ANSWER_PROMPT = 8211;
	/**
	 * Event argument: Search by name.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to searching for the prompt elements by name. For more
	 * information, see Prompting the User for Information in the Developer
	 * Guide.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_SEARCH_BY_NAME = 8212;
	/**
	 * Event argument: Browse element.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to browsing elements in the prompt. For more information,
	 * see Prompting the User for Information in the Developer Guide.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_BROWSE_ELEMENT = 8213;
	/**
	 * Event argument: Answer.
	 * <p>
	 * The answer to the prompt. The answer is supplied as an XML document.
	 */
	int PROMPTS_EVENT_ARGUMENT_ANSWER = 8214;
	/**
	 * Event argument: Units to add.
	 * <p>
	 * The unit strings that identify elements that need to be added to the
	 * prompt answer. The units are supplied as an XML document.
	 */
	int PROMPTS_EVENT_ARGUMENT_UNITS_TO_ADD = 8215;
	/**
	 * Event argument: Units to remove.
	 * <p>
	 * The unit strings that identify elements that need to be removed from the
	 * prompt answer. The units are supplied as an XML document.
	 */
	int PROMPTS_EVENT_ARGUMENT_UNITS_TO_REMOVE = 8216;
	/**
	 * Event argument: Sub root operator.
	 * <p>
	 * Event argument identifies the type of search used to restrict fetched
	 * elements.
	 */
	int PROMPTS_EVENT_ARGUMENT_SUB_ROOT_OPERATOR = 8217;
	/**
	 * Event argument: Answer format.
	 * <p>
	 * Event argument identifies the answer format. This format can be either
	 * XML (default) or RS form.
	 */
	int PROMPTS_EVENT_ARGUMENT_ANSWER_FORMAT = 8218;
	/**
	 * Attribute Browser Bean event response argument: Attribute element prompt bean dimension id.
	 * <p>
	 * Event argument identifies the attribute element prompt bean dimension that the prompt is expected to be in.
	 */
	int PROMPTS_EVENT_ARGUMENT_DIMENSION_ID = 8219;
	/**
	 * Prompts bean event argument: Drill within hierarchy.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to drilling within the hierarchy. For more information,
	 * see Prompting the User for Information in the Developer Guide.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_DRILL_WITHIN_HIERARCHY = 8220;
	/**
	 * Prompts bean event argument: Highlight dimension attribute.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to highlighting the dimension attribute. For more information,
	 * see Prompting the User for Information in the Developer Guide.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_HIGHLIGHT_DIMENSION_ATTRIBUTE = 8221;
	/**
	 * Event argument: Function.
	 * <p>
	 * The function used by the prompt method. Possible values include simple
	 * (default) and advanced.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_FUNCTION = 8222;
	/**
	 * Event argument: Metric id.
	 * <p>
	 * Event argument identifies the metric at the prompt position that the
	 * event applies to.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_METRIC_ID = 8223;
	/**
	 * Event argument: Parent folder id.
	 * <p>
	 * Event argument identifies the parent folder that the event applies to for
	 * the prompt.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_PARENT_FOLDER_ID = 8224;
	/**
	 * Event argument: Child folder id.
	 * <p>
	 * Event argument identifies the child folder that the event applies to for
	 * the prompt.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_CHILD_FOLDER_ID = 8225;
	/**
	 * Prompts bean event argument: Browse child folder.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to browsing the designated child folder for the prompt. For
	 * more information, see Prompting the User for Information in the Developer
	 * Guide.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_BROWSE_CHILD_FOLDER = 8226;
	/**
	 * Event argument: Drill to attribute id.
	 * <p>
	 * Event argument identifies the attribute that the prompt method will drill
	 * to after answering the prompt.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_DRILL_TO_ATTRIBUTE_ID = 8227;
	/**
	 * Prompts bean event argument: Clear existing and add units.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to clearing existing units and adding units to the prompt
	 * answer. For more information, see Prompting the User for Information in
	 * the Developer Guide.
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_CLEAR_EXISTING_AND_ADD_UNITS = 8228;
	/**
	 * Event argument: Attribute id and form id.
	 * <p>
	 * Event argument identifies the specific attribute form that the prompt
	 * method applies to. The format is AAAA:FFFF, where AAAA is the attribute ID,
	 * and FFFF is the form ID
	 *
	 */
	int PROMPTS_EVENT_ARGUMENT_ATTRIBUTE_ID_AND_FORM_ID = 8229;
	/**
	 * Event argument: Navigation.
	 * <p>
	 * Event argument identifies the event used to navigate the prompts bean.
	 * Possible values for this argument are:
	 * <ul>
	 * <li>{@link EnumPromptsBeanEvents#PROMPTS_EVENT_PROCESS_ANY_PROMPTS}
	 * <li>{@link EnumPromptsBeanEvents#PROMPTS_EVENT_PROCESS_ALL_PROMPTS}
	 * <li>{@link EnumPromptsBeanEvents#PROMPTS_EVENT_CANCEL_ALL_PROMPTS}
	 * <li>{@link EnumPromptsBeanEvents#PROMPTS_EVENT_CANCEL_ANY_PROMPTS}
	 * </ul>
	 */
	int PROMPTS_EVENT_ARGUMENT_NAVIGATION = 8230;
	/**
	 * Prompts bean event argument: Incremental fetch.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to fetching the next set of elements in an active element
	 * prompt. For more information, see Prompting the User for Information in
	 * the Developer Guide.
	 *
	 * @see #PROMPTS_EVENT_INCREMENTAL_FETCH
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_INCREMENTAL_FETCH = 8231;
	/**
	 * Attribute browser bean argument: Hidden dimension id.
	 * <p>
	 * Event argument identifies the Dimension ID that the prompt method is expected to contain.
	 */
	int PROMPTS_EVENT_ARGUMENT_HIDDEN_DIMENSION_ID = 8232;
	/**
	 * Attribute browser bean argument: Hidden attribute id.
	 * <p>
	 * Event argument identifies the Attribute ID that the prompt method is expected to contain.
	 */
	int PROMPTS_EVENT_ARGUMENT_HIDDEN_ATTRIBUTE_ID = 8233;
	/**
	 * Event argument: Match case.
	 * <p>
	 * Event argument identifies the optional pass-through flag that is used to
	 * distinguish between upper-case and lower-case characters in the string
	 * specified by PROMPTS_EVENT_ARGUMENT_SEARCH_NAME. Possible values for this
	 * argument are:
	 * <ul>
	 * <li>1 (match case)
	 * <li>2 (ignore case, default)
	 * </ul>
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_MATCH_CASE = 8234;
	/**
	 * Prompts bean event argument: Show summary.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to showing the prompts bean summary. For more information,
	 * see Prompting the User for Information in the Developer Guide.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_SHOW_SUMMARY = 8235;
	/**
	 * Event argument: Calendar button.
	 * <p>
	 * Event argument identifies last the calendar button that was selected
	 * before the current event was processed.
	 * <p>
	 * Only used when responding to a delete prompt answers event message.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_CALENDAR_BUTTON = 8236;
	/**
	 * Event argument: Answer options.
	 * <p>
	 * Event argument identifies the answer option that controls how a prompt
	 * method is answered. In some cases, answer options are only used when a
	 * method is set to answer later mode.
	 * <p>
	 * Supported options:
	 * <ul>
	 * <li>1&nbsp;- keep only previous prompt selections in the answer
	 * <li>2&nbsp;- use only the current prompt selections
	 * </ul>
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ANSWER_OPTIONS = 8237;
	/**
	 * Prompts bean event argument: Browse parent folder.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to browsing the designated parent folder for the prompt. For
	 * more information, see Prompting the User for Information in the Developer
	 * Guide.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_BROWSE_PARENT_FOLDER = 8238;
	/**
	 * Event argument: Browse path.
	 * <p>
	 * Event argument identifies the drill path used by the browse path
	 * history to obtain elements at the current browse depth.
	 * <p>
	 * The path is given as IDs in order from the top of the browse path,
	 * separated by ~.
	 */
	int PROMPTS_EVENT_ARGUMENT_BROWSE_PATH = 8240;
	/**
	 * Event argument: Prompts bean event argument - Highlight dimension.
	 * <p>
	 * Event argument is used to specify a closure action, identifying that this
	 * event applies to highlighting the dimension. For more information,
	 * see Prompting the User for Information in the Developer Guide.
	 *
	 * @see EnumWebDataTypes#EWDT_INT
	 */
	int PROMPTS_EVENT_ARGUMENT_ACTION_HIGHLIGHT_DIMENSION = 8239;

	/**
	 * Custom Action Event argument: Origin request bean message id.
	 * <p>
	 * Event argument identifies the request bean message id that the event applies to.
	 *
	 * @see EnumWebDataTypes#EWDT_STRING
	 */
	int PROMPTS_EVENT_ARGUMENT_ORIGIN_MESSAGE_ID = 8241;

	/**
	 * Custom Action Event argument: Origin Prompt Answers short answer xml.
	 * <p>
	 * Event argument is the request bean prompt answer short answer xml.
	 */
	int PROMPTS_EVENT_ARGUMENT_ORIGIN_SHORT_ANSWER_XML = 8242;

	/**
	 * Custom Action Event argument: Plain Prompt answer.
	 * <p>
	 * Event argument is the prompt answer xml used to identify and pass back
	 * the plain element prompt answer to the request bean.
	 */
	int PROMPTS_EVENT_ARGUMENT_PLAIN_ELEMENT_PROMPT_ANSWER = 8243;

	/**
	 * Event argument: User separator.
	 * <p>
	 * Event argument identifies the separator supplied by the user.
	 */
	int PROMPTS_EVENT_ARGUMENT_USER_SEPARATOR = 8244;
	/**
	 * Reprompt event argument: Reopen prompt.
	 * <p>
	 * Event argument identifies reprompt event from resolve prompts when at least
	 * one prompt needs to be reprompted.
	 */
	int PROMPTS_EVENT_ARGUMENT_REOPEN_PROMPT = 8245;
	/**
	 * Custom Action Event argument: Submit Answer.
	 * <p>
	 * Event argument is the prompt answer xml used to identify and pass back
	 * the plain object prompt answer to be prescriptively resolved
	 */
	int PROMPTS_EVENT_ARGUMENT_SUBMIT_ANSWER = 8246;
	/**
	 * SAP variable event argument: exclude internal variables is used when delivering prompts meta data to the client.
	 * Changing the value of this event argument to 2 would allow metadata of internal variables to be sent to client.
	 * SAP doesn't allow editing these variables from the client.
	 */
	int PROMPTS_EVENT_ARGUMENT_SAP_VARIABLE_EXCLUDE = 8247;
	/**
	 * DoNotAutoReprompt:
	 * <p>
	 * Event argument controls auto reprompt when fetching the prompt message for a prompts summary
	 * Value 1(default):  AutoReprompt on Error
	 * Value 2:      DoNotAutoReprompt
	 */
	int PROMPTS_EVENT_ARGUMENT_DO_NOT_AUTO_REPROMPT = 8248;
	/**
	 * Object type event argument: Server object type.
	 * The value of the argument should be EnumDSSXMLObjectTypes like EnumDSSXMLObjectTypes.DSSXML_OBJECT_TYPE_FOLDER
	 * that describes the type of the object that is part of the prompt answer so that the correct suggestion would be returned.
	 */
	int PROMPTS_EVENT_ARGUMENT_OBJECT_TYPE = 8249;

	/**
	 * Custom Action Event argument: Plain Value Prompt answer.
	 * <p>
	 * Event argument is the prompt answer xml used to identify and pass back
	 * the plain value prompt answer to the request bean.
	 */
	int PROMPTS_EVENT_ARGUMENT_PLAIN_VALUE_PROMPT_ANSWER = 8250;

    /**
     * Custom Action Event argument: Plain Object Prompt answer.
     * <p>
     * Event argument is the prompt answer xml used to identify and pass back
     * the plain object prompt answer to the request bean.
     */
    int PROMPTS_EVENT_ARGUMENT_PLAIN_OBJECT_PROMPT_ANSWER = 8251;

	/**
	 * Prompts bean event argument: Link answers. Like every argument in this interface, it is
	 * numbered in the 82xx block, which is separate from the 80xx event numbers. Each argument
	 * value must be unique within the interface because arguments are looked up by number alone.
	 * The next free value follows 8251. The block is not kept in declaration order: 8240 is
	 * declared before 8239.
	 */
	int PROMPTS_EVENT_ARGUMENT_LINK_ANSWERS = 8252;

	/**
	 * Prompts bean event argument: Incremental fetch go to page. The value 8253 continues the
	 * argument sequence. Its name pairs it with PROMPTS_EVENT_INCREMENTAL_FETCH, but this
	 * interface states no data type, range or default for it. Changing the number breaks any
	 * caller that already sends 8253.
	 */
	int PROMPTS_EVENT_ARGUMENT_INCREMENTAL_FETCH_GOTO_PAGE = 8253;

	/**
	 * Prompts bean event argument: Message alias. The value 8254 must stay distinct from the other
	 * 82xx arguments and below PROMPTS_EVENT_ARGUMENT_USE_SET_ANSWERS (8255), so the numbering
	 * stays contiguous. This interface states no data type for it.
	 */
	int PROMPTS_EVENT_ARGUMENT_MESSAGE_ALIAS = 8254;

	/**
	 * Custom Action Event argument: Use Set Answers.
	 * <p>
	 * Event argument controls which prompt answers are used when calling resolve prompts
	 * and controls which prompt answers are used when calling answer prompts.
	 * Value 1(default):  Not use Set Answers
	 * Value 2:           Use Set Answers
	 */
	int PROMPTS_EVENT_ARGUMENT_USE_SET_ANSWERS = 8255;

	/**
	 * Custom Action Event argument: Default answer mode option.
	 * <p>
	 * This event argument is used by the Default answer mode to control the behavior of the prompt answer source.
	 * Value 0: [Default behavior] Return modified and unmodified prompt answers.
	 * Value 1: Return modified prompt answers only.
	 */
	int PROMPTS_EVENT_ARGUMENT_ANSWER_MODE_OPTION = 8256;

	/**
	 * Custom Action Event argument: Source prompt answers.
	 * <p>
	 * Event argument is the string containing the prompt answer xml set answers to be used
	 * as the source answers by the answer prompt operation.
	 */
	int PROMPTS_EVENT_ARGUMENT_SRC_ANSWERS = 8257;
    /**
     * The execution flags event argument.
     * <p>
     * The value for this argument is an EnumDSSXML build flags string value or
     * an integer value. If the value for this argument is provided then it is
     * used to fetch the prompt summary.
     */
    int PROMPTS_EVENT_ARGUMENT_EXEC_FLAGS = 8258;
    /**
	 * The most simple separator.
	 */
	String SIMPLE_SEPARATOR_SEMICOLON = ";";
	/**
	 * This is the separator inserted between units in a &lt;it&gt; tag. The
	 * units are backslash separated with the object id, name, type, subtype
	 * and display language.
	 */
	String UNIT_SEPARATOR = "\u001f";
	/**
	 * This is the separator inserted between items that are selected.
	 */
	String ITEM_SEPARATOR = "~";

	/**
	 * This is the separator inserted between the expressions that represent the
	 * possible answer values for a prompt.
	 */
	String EXPRESSION_SEPARATOR = "\u001d";

	/**
	 * This is the separator inserted between the answers for two or more
	 * prompts.
	 */
	String ANSWER_SEPARATOR = "\u001b";

	/**
	 * This is the Translation when we find ~ in the object item name we
	 * replace it with this "special" char
	 */
	String ITEM_SPECIAL_SEPARATOR = "\u241D";

	/**
	 * Comma separator
	 */
	String SIMPLE_SEPARATOR_COMMA = ",";

	/**
	 * Caret separator
	 */
	String SIMPLE_SEPARATOR_CARET = "^";
}
