package com.ralrerix.web.app.gui;

/** 
 * Needed so consumers can implement static methods to recognize this kind of cart
 *
 */
public interface TreeCart extends Cart {
	
	/**
	 * Public ids of the available and selected elements, shared by every implementation.
	 */
	public static final String AVAILABLE_COMPONENT_ID = "divAvailable";
	public static final String SELECTED_COMPONENT_ID = "divSelected";
	
}
