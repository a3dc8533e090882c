package com.ralrerix.web.portlets;

/**
 * Portlet content types.
 */
public interface EnumPortletContentType {
	
	/**
	 * Content Type
	 */
	public static final int REPORT  = 0;

	/**
	 * Content Type
	 */
	public static final int FOLDER  = 1;

	/**
	 * Content Type
	 */
	public static final int HISTORYLIST  = 2;

	/**
	 * Content Type
	 */
	public static final int SEARCH  = 3;

	/**
	 * Content Type
	 */
	public static final int PROJECT  = 4;

	/**
	 * Content Type
	 */
	public static final int HTML_DOCUMENT  = 5;

	/**
	 * Content Type
	 */
	public static final int DOCUMENT  = 6;

	/**
	 * Content Type
	 */
	public static final int PROMPT  = 7;

	/**
	 * Content Type
	 */
	public static final int MONITOR  = 8;
	
}
