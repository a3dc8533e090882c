/*
 * Gives each kind of transformable web bean an int code, most of them a single set bit so codes
 * can be combined into masks and tested with bitwise AND. Several codes reuse the bit of
 * WEB_BEAN_PROMPT and add low bits to it, and two special values stand for any type and for none.
 */
package com.ralrerix.web.beans;

public interface EnumWebTransformableType {
	/**
     * 1
     */
	public final static int WEB_BEAN_FOLDER = 1;
    /**
     * 2
     */
	public final static int WEB_BEAN_REPORT = WEB_BEAN_FOLDER << 1;
    /**
     * 4
     */
    public final static int WEB_BEAN_PROMPTS = WEB_BEAN_FOLDER << 2;
    /**
     * 8
     */
    public final static int WEB_BEAN_DOCUMENT = WEB_BEAN_FOLDER << 3;
    /**
     * 16
     */
    public final static int WEB_BEAN_INBOX = WEB_BEAN_FOLDER << 4;
	/**
	 * 32
	 */
	public final static int WEB_BEAN_ADDRESS_LIST = WEB_BEAN_FOLDER << 5;
    /**
     * 64
     */
    public final static int WEB_BEAN_SUBSCRIPTION_FOLDER = WEB_BEAN_FOLDER << 6;
	/**
	 * 128
	 */
    public final static int WEB_BEAN_SUBSCRIPTION = WEB_BEAN_FOLDER << 7;
    /**
     * 256
     * @deprecated
     */
	@Deprecated
	public final static int WEB_BEAN_SCHEDULE = WEB_BEAN_FOLDER << 8;
    public final static int WEB_BEAN_PROMPT = WEB_BEAN_FOLDER	<< 9;
    /**
     * Shift binds tighter than OR, so this is (1 << 9) | 1 = 513, which shares its low bit with
     * WEB_BEAN_FOLDER.
     */
    public final static int WEB_BEAN_EXPRESSION= WEB_BEAN_FOLDER << 9 | WEB_BEAN_FOLDER ;
    public final static int WEB_BEAN_FILTER = WEB_BEAN_FOLDER << 9 | WEB_BEAN_REPORT ;
    /**
     * The next three are 512 | 3 = 515, 512 | 4 = 516 and 512 | 5 = 517, so each sets some of the
     * lower single-bit codes too.
     */
    public final static int WEB_BEAN_FILTER_EXPRESSION = WEB_BEAN_FOLDER << 9 | 3;
    public final static int WEB_BEAN_DERIVED_ELEMENT = WEB_BEAN_FOLDER << 9 | 4;
    public final static int WEB_BEAN_CUSTOMGROUP = WEB_BEAN_FOLDER << 9 | 5;
    /**
     * Single-bit codes resume here at 1 << 10 = 1024 and run up to 1 << 22 = 4194304 for
     * WEB_BEAN_ATTRIBUTE.
     */
    public final static int WEB_BEAN_RW = WEB_BEAN_FOLDER	<< 10;
    public final static int WEB_BEAN_VIEW = WEB_BEAN_FOLDER	<< 11;
    public final static int WEB_BEAN_PERFORMANCE_MONITOR = WEB_BEAN_FOLDER	<< 12;
    public final static int WEB_BEAN_GRAPH = WEB_BEAN_FOLDER	<< 13;
    public final static int WEB_BEAN_ACCOUNTCOLLECTION = WEB_BEAN_FOLDER	<< 14;
    public final static int WEB_BEAN_GROUP = WEB_BEAN_FOLDER	<< 15;
    public final static int WEB_BEAN_USER = WEB_BEAN_FOLDER	<< 16;
    public final static int WEB_BEAN_USER_SEARCH = WEB_BEAN_FOLDER	<< 17;
    public final static int WEB_BEAN_SECURITY_FILTER = WEB_BEAN_FOLDER	<< 18;
    public final static int WEB_BEAN_PROMPT_DEFINITION = WEB_BEAN_FOLDER << 19;
    public final static int WEB_BEAN_DATA_EXPLORER = WEB_BEAN_FOLDER << 20;
    public final static int WEB_BEAN_SECURITY_ROLE = WEB_BEAN_FOLDER << 21;
    public final static int WEB_BEAN_ATTRIBUTE = WEB_BEAN_FOLDER << 22;

    /**
     * As an int, 0xFFFFFFFF is -1 with all 32 bits set, so ANDing it with any non-zero code gives
     * a non-zero result.
     */
    public final static int WEB_BEAN_ANY = 0xFFFFFFFF;
    
    public final static int WEB_NOT_TRANSFORMABLE = -10;

}
