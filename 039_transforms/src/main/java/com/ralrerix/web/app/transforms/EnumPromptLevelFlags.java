package com.ralrerix.web.app.transforms;

/**
 * Three groups of flags share overlapping values, so a number only means something together with
 * the level it is applied at.
 */
public interface EnumPromptLevelFlags
{
    /**
     * Define prompt display level flags
     * Only select one flag at one level for display
     * If no flag is selected, use global flags display or use value of multiple flags
     */
    
    /* page level flags */
    public static final int LEVEL_SHOW_TITLE = 1;
    /**
     * Page level values are powers of two and can be OR-ed; 1|8 shows title and content.
     */
    public static final int LEVEL_SHOW_MEANING = 2;
    public static final int LEVEL_SHOW_RESTRICTION = 4;
    public static final int LEVEL_SHOW_CONTENT = 8;
    public static final int LEVEL_SHOW_ERROR = 16;
    public static final int LEVEL_SHOW_DEFAULT_ANSWER = 32;
    public static final int LEVEL_SHOW_TITLE_BACKTOTOP = 64;
    
    /* grid level flags */    
    public static final int LEVEL_SHOW_EXECUTE_BUTTONS = 1;
    public static final int LEVEL_SHOW_PROMPT_INDEX = 2;
    public static final int LEVEL_SHOW_PROMPT_SUMMARY = 4;
    public static final int LEVEL_SHOW_PROMPT_QUESTIONS = 8;
    public static final int LEVEL_SHOW_PROMPT_POSITION = 16;
    public static final int LEVEL_SHOW_GENERIC_ERROR = 32;
    
    /**
     * Top and bottom button placement are separate bits from LEVEL_SHOW_EXECUTE_BUTTONS.
     */
    public static final int LEVEL_SHOW_EXECUTE_BUTTONS_TOP = 64;
    public static final int LEVEL_SHOW_EXECUTE_BUTTONS_BOTTOM = 128;
    public static final int LEVEL_SHOW_SAVE_BUTTON = 256;
    public static final int LEVEL_SHOW_WARNING_HEADER_MSSG = 512;
    
    /**
     * 4095 is twelve bits set (2^12 - 1), which covers every grid flag up to 512 with room left
     * over.
     */
    public static final int LEVEL_SHOW_ALL = 4095;
    
    /* element level flags for each question */
    public static final int LEVEL_DISPLAY_ELEMENT_YES = 1;
    /**
     * Element level values are a choice, not bits: USE_DEFAULT is 3 and is not YES|NO combined.
     */
    public static final int LEVEL_DISPLAY_ELEMENT_NO = 2;
    public static final int LEVEL_DISPLAY_ELEMENT_USE_DEFAULT = 3;
    
}
