/*
 * Int codes for prompt-related events and for the named arguments those events carry, plus a set
 * of string delimiters. Events use the block 8001 to 8028 and argument names use the block 8201 to
 * 8257, so no event code in this interface shares a value with an argument code. The interface
 * extends nothing, so implementers see only the constants declared here.
 */
package com.ralrerix.web.beans;

public interface EnumPromptsBeanEvents {
	/**
	 * Event codes run without gaps from 8001 to 8028, which leaves 8029 to 8200 unassigned before
	 * the argument block begins.
	 */
	public final static int PROMPTS_EVENT_ANSWER_ALL_PROMPTS = 8001;
	public final static int PROMPTS_EVENT_ANSWER_ANY_PROMPTS = 8002;
	public final static int PROMPTS_EVENT_ANSWER_CONSTANT_PROMPT = 8003;
	public final static int PROMPTS_EVENT_ANSWER_OBJECTS_PROMPT = 8004;
	public final static int PROMPTS_EVENT_ANSWER_DIMTY_PROMPT = 8005;
	public final static int PROMPTS_EVENT_ANSWER_ELEMENTS_PROMPT = 8006;
	public final static int PROMPTS_EVENT_ANSWER_EXPRESSION_PROMPT = 8007;
	public final static int PROMPTS_EVENT_PROCESS_ALL_PROMPTS = 8008;

	public final static int PROMPTS_EVENT_ADD_UNITS = 8009;
	public final static int PROMPTS_EVENT_REMOVE_UNITS = 8010;
	public final static int PROMPTS_EVENT_CANCEL_ANY_PROMPTS = 8011;
	public final static int PROMPTS_EVENT_CANCEL_ALL_PROMPTS = 8012;
	public final static int PROMPTS_EVENT_BROWSE_ELEMENTS = 8013;
	public final static int PROMPTS_EVENT_SEARCH_BY_NAME = 8014;

	public final static int PROMPTS_EVENT_PROCESS_ANY_PROMPTS = 8015;
	public final static int PROMPTS_EVENT_DRILL_WITHIN_HIERARCHY = 8016;
	public final static int PROMPTS_EVENT_HIGHLIGHT_DIMENSION_ATTRIBUTE = 8017;
	public final static int PROMPTS_EVENT_BROWSE_HIERARCHICAL_CHILD_FOLDER = 8018;
	public final static int PROMPTS_EVENT_CLEAR_EXISTING_AND_ADD_UNITS = 8019;
	public final static int PROMPTS_EVENT_NAVIGATE_PROMPTS_BEAN = 8020;
	public final static int PROMPTS_EVENT_INCREMENTAL_FETCH = 8021;
	public final static int PROMPTS_EVENT_SHOW_ALL_PROMPTS_SUMMARY = 8022;
	public final static int PROMPTS_EVENT_SHOW_ANY_PROMPTS_SUMMARY = 8023;
	public final static int PROMPTS_EVENT_BROWSE_HIERARCHICAL_PARENT_FOLDER = 8024;
	public final static int PROMPTS_EVENT_HIGHLIGHT_DIMENSION = 8025;
	public final static int PROMPTS_EVENT_ANSWER_PROMPTS_IN_ADVANCE = 8026;
	public final static int PROMPTS_EVENT_CLEAR_HIERARCHICAL_SEARCH_EXPRESSION = 8027;
	public final static int PROMPTS_EVENT_BROWSE_DIMENSION_ATTRIBUTE_ELEMENTS = 8028;

	/**
	 * Argument names start at 8201 and continue without gaps through 8257, even across the string
	 * constants declared partway down the list. Several ACTION_* arguments match an event by name,
	 * such as PROMPTS_EVENT_ARGUMENT_ACTION_ADD_UNITS (8208) and PROMPTS_EVENT_ADD_UNITS (8009).
	 * Their numbers differ, so one cannot be used in place of the other.
	 */
	public final static int PROMPTS_EVENT_ARGUMENT_PROMPT_POSITION = 8201;
	public final static int PROMPTS_EVENT_ARGUMENT_ATTRIBUTE_ID = 8202;
	public final static int PROMPTS_EVENT_ARGUMENT_FILTER_STRING = 8203;
	public final static int PROMPTS_EVENT_ARGUMENT_BLOCK_BEGIN = 8204;
	public final static int PROMPTS_EVENT_ARGUMENT_BLOCK_COUNT = 8205;
	public final static int PROMPTS_EVENT_ARGUMENT_SEARCH_NAME = 8206;
	public final static int PROMPTS_EVENT_ARGUMENT_SEARCH_ROOT = 8207;

	public final static int PROMPTS_EVENT_ARGUMENT_ACTION_ADD_UNITS = 8208;
	public final static int PROMPTS_EVENT_ARGUMENT_ACTION_REMOVE_UNITS = 8209;
	public final static int PROMPTS_EVENT_ARGUMENT_ACTION_CANCEL_PROMPT = 8210;

    public final static int PROMPTS_EVENT_ARGUMENT_ACTION_ANSWER_PROMPT = 8211;
    public final static int PROMPTS_EVENT_ARGUMENT_ACTION_SEARCH_BY_NAME = 8212;
    public final static int PROMPTS_EVENT_ARGUMENT_ACTION_BROWSE_ELEMENT = 8213;
    public final static int PROMPTS_EVENT_ARGUMENT_ANSWER = 8214;
    public final static int PROMPTS_EVENT_ARGUMENT_UNITS_TO_ADD = 8215;
	public final static int PROMPTS_EVENT_ARGUMENT_UNITS_TO_REMOVE = 8216;
	public final static int PROMPTS_EVENT_ARGUMENT_SUB_ROOT_OPERATOR = 8217;
	public final static int PROMPTS_EVENT_ARGUMENT_ANSWER_FORMAT = 8218;
	public final static int PROMPTS_EVENT_ARGUMENT_DIMENSION_ID = 8219;
	public final static int PROMPTS_EVENT_ARGUMENT_ACTION_DRILL_WITHIN_HIERARCHY = 8220;
	public final static int PROMPTS_EVENT_ARGUMENT_ACTION_HIGHLIGHT_DIMENSION_ATTRIBUTE = 8221;
	public final static int PROMPTS_EVENT_ARGUMENT_FUNCTION = 8222;
	public final static int PROMPTS_EVENT_ARGUMENT_METRIC_ID = 8223;
	public final static int PROMPTS_EVENT_ARGUMENT_PARENT_FOLDER_ID = 8224;
	public final static int PROMPTS_EVENT_ARGUMENT_CHILD_FOLDER_ID = 8225;
	public final static int PROMPTS_EVENT_ARGUMENT_ACTION_BROWSE_CHILD_FOLDER = 8226;
	public final static int PROMPTS_EVENT_ARGUMENT_DRILL_TO_ATTRIBUTE_ID = 8227;
	public final static int PROMPTS_EVENT_ARGUMENT_ACTION_CLEAR_EXISTING_AND_ADD_UNITS = 8228;
	public final static int PROMPTS_EVENT_ARGUMENT_ATTRIBUTE_ID_AND_FORM_ID = 8229;
	public final static int PROMPTS_EVENT_ARGUMENT_NAVIGATION = 8230;
	public final static int PROMPTS_EVENT_ARGUMENT_ACTION_INCREMENTAL_FETCH = 8231;
    public final static int PROMPTS_EVENT_ARGUMENT_HIDDEN_DIMENSION_ID = 8232;
    public final static int PROMPTS_EVENT_ARGUMENT_HIDDEN_ATTRIBUTE_ID = 8233;
	public final static int PROMPTS_EVENT_ARGUMENT_MATCH_CASE = 8234;
	public final static int PROMPTS_EVENT_ARGUMENT_ACTION_SHOW_SUMMARY = 8235;
    public final static int PROMPTS_EVENT_ARGUMENT_CALENDAR_BUTTON = 8236;
	public final static int PROMPTS_EVENT_ARGUMENT_ANSWER_OPTIONS = 8237;
	public final static int PROMPTS_EVENT_ARGUMENT_ACTION_BROWSE_PARENT_FOLDER = 8238;
	public final static int PROMPTS_EVENT_ARGUMENT_ACTION_HIGHLIGHT_DIMENSION = 8239;
	public final static int PROMPTS_EVENT_ARGUMENT_BROWSE_PATH = 8240;
	public final static int PROMPTS_EVENT_ARGUMENT_ORIGIN_MESSAGE_ID = 8241;
	public final static int PROMPTS_EVENT_ARGUMENT_ORIGIN_SHORT_ANSWER_XML = 8242;
	public final static int PROMPTS_EVENT_ARGUMENT_PLAIN_ELEMENT_PROMPT_ANSWER = 8243;
	public final static int PROMPTS_EVENT_ARGUMENT_USER_SEPARATOR = 8244;
	/**
	 * The separators are one-character Strings rather than chars, so they can be passed directly
	 * to String methods such as indexOf or split. split takes a regular expression, in which "^"
	 * is a metacharacter and must be quoted, while ";", "," and "~" are not special.
	 */
	public final static String SIMPLE_SEPARATOR_SEMICOLON = ";";
	/**
	 * Casting the int to char and concatenating it with "" gives a String that holds a single
	 * control character below 0x20, which has no printable glyph. UNIT_SEPARATOR,
	 * EXPRESSION_SEPARATOR and ANSWER_SEPARATOR are built this way, and they are distinct from
	 * each other and from the printable separators.
	 */
	public final static String UNIT_SEPARATOR = ((char)0x1F) + "";
	public final static String ITEM_SEPARATOR = "~";
	public final static String EXPRESSION_SEPARATOR = ((char)0x1D) + "";
	public final static String ANSWER_SEPARATOR = ((char)0x1B) + "";
	public final static String SIMPLE_SEPARATOR_COMMA = ",";
	public final static String SIMPLE_SEPARATOR_CARET = "^";
	
	/**
	 * Numbering resumes at 8245, directly after PROMPTS_EVENT_ARGUMENT_USER_SEPARATOR (8244),
	 * because the String constants above take no place in the int sequence.
	 */
	public final static int PROMPTS_EVENT_ARGUMENT_REOPEN_PROMPT = 8245;
	public final static int PROMPTS_EVENT_ARGUMENT_SUBMIT_ANSWER = 8246;
	
	public final static int PROMPTS_EVENT_ARGUMENT_SAP_VARIABLE_EXCLUDE = 8247;
    public final static int PROMPTS_EVENT_ARGUMENT_DO_NOT_AUTO_REPROMPT = 8248;
    
    public final static int PROMPTS_EVENT_ARGUMENT_OBJECT_TYPE = 8249;
    public final static int PROMPTS_EVENT_ARGUMENT_PLAIN_VALUE_PROMPT_ANSWER = 8250;
    public final static int PROMPTS_EVENT_ARGUMENT_PLAIN_OBJECT_PROMPT_ANSWER = 8251;
    
    public final static int PROMPTS_EVENT_ARGUMENT_LINK_ANSWERS = 8252;
    public final static int PROMPTS_EVENT_ARGUMENT_INCREMENTAL_FETCH_GOTO_PAGE = 8253;
    
    /**
     * The argument block ends here at 8257, so it spans 57 consecutive values starting from 8201.
     */
    public final static int PROMPTS_EVENT_ARGUMENT_MESSAGE_ALIAS = 8254;
    public final static int PROMPTS_EVENT_ARGUMENT_USE_SET_ANSWERS = 8255;
    public final static int PROMPTS_EVENT_ARGUMENT_ANSWER_MODE_OPTION = 8256;
    public final static int PROMPTS_EVENT_ARGUMENT_SRC_ANSWERS = 8257;
}
