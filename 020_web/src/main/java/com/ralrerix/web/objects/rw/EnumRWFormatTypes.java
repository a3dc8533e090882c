package com.ralrerix.web.objects.rw;

/**
 * Format type codes for getDefaultFormat and getGraphObject. UNSELECTED and TITLE share the value
 * 2, so a switch can list only one of them. RESOLVED_FORMAT is negative and sits outside the 1 to
 * 5 range of the others.
 */
public interface EnumRWFormatTypes {

	// --- Standard format types ---

	/**
	 * The main format of a unit.
	 */
	public static final int MAIN = 1;

	/**
	 * The format for the node when it is not selected
	 */
	public static final int UNSELECTED = 2;
	
	/**
	 * Represents the title portion of the node.
	 */
	public static final int TITLE = 2;

	/**
	 * The format for the node when it is selected.
	 */
	public static final int SELECTED = 3;

	/**
	 * The format for the node when it is highlighted
	 */
	public static final int HIGHLIGHTED = 4;


	/**
	 * The title of a control
	 */
	public static final int CONTROL_TITLE = 5;

	/**
	 * Used to ask for the resolved format of a node
	 */
	public static final int RESOLVED_FORMAT = -100;
	
}
