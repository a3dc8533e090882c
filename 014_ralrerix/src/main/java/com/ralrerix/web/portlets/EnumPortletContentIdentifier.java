package com.ralrerix.web.portlets;

/**
 * Identifies portlet content by name or by ID.
 */
public class EnumPortletContentIdentifier {
	/**
	 * Content identified by name
	 */
	public static final int NAME  = 1;

	/**
	 * Content identified by ID
	 */
	public static final int ID  = 2;
}
