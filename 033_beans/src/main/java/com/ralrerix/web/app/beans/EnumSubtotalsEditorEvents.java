package com.ralrerix.web.app.beans;

/**
 * This interface includes ids assignments for web events related to Subtotals Editor DHTML or FLASH components.
 * Ids are assigned as following:
 * Each event has one event id; all events of the EnumPageEvents interface supported by default
 * Event arguments has numeric id unique within the interface
 * Report ids started from 66001
 * 
 * 
 * This interface includes ids assignments for web events related to Subtotals Editor DHTML or FLASH components.
 * Ids are assigned as following:
 * Each event has one event id; all events of the EnumPageEvents interface supported by default
 * Event arguments has numeric id unique within the interface
 * Report ids started from 66001
 *
 */
public interface EnumSubtotalsEditorEvents extends EnumPageEvents {
	
	/**
	 * Block 66001 follows bean type AppBeanSubtotalsEditor = 66 (66 * 1000 + 1).
	 */
	public static final int WebEventSubtotalsEditorProcess  = 66001;
	public static final int WebEventSubtotalsEditorSetCurrentSubtotalIndex  = 66002;
	
	/**
	 * Argument ids are numbered apart from event ids, so 66001 and 66002 each name both an event
	 * and an argument.
	 */
	public static final int WebEventArgumentSubtotals = 66001;
	public static final int WebEventArgumentGrandTotal = 66002;
	public static final int WebEventArgumentSuportedMetrics = 66003;
	public static final int WebEventArgumentCurrentSubtotalIndex = 66004;
}
