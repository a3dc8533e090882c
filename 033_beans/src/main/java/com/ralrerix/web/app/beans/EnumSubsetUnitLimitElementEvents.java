package com.ralrerix.web.app.beans;

/**
 * This interface includes ids assignments for web events related to subset view filter elements (Unit Limit) 
 * Ids are assigned as following:
 * Each event has one event id; all events of the EnumPageEvents interface supported by default
 * Event arguments has numeric id unique within the interface
 * Report ids started from beginning internal blocks to exclude ids overlapping.
 * 
 * 
 * This interface includes ids assignments for web events related to subset view filter elements (Unit Limit) 
 * Ids are assigned as following:
 * Each event has one event id; all events of the EnumPageEvents interface supported by default
 * Event arguments has numeric id unique within the interface
 * Report ids started from beginning internal blocks to exclude ids overlapping.
 *
 */
public interface EnumSubsetUnitLimitElementEvents extends EnumFilterElementEvents {

	/**
	 * Block 104001 follows bean type AppBeanSubsetUnitLimitElement = 104 in EnumSysBeanTypes (104
	 * * 1000 + 1), so it stays inside that bean's block.
	 */
	public final static int UNIT_LIMIT_EVENT_SET_UNIT_LIMIT = 104001;
	public final static int UNIT_LIMIT_EVENT_EDIT_UNIT_LIMIT = 104002;
	public final static int UNIT_LIMIT_EVENT_ADD_SUBEXPRESSION = 104003;
	/**
	 * New events continue at 104005.
	 */
	public final static int UNIT_LIMIT_EVENT_CLEAR_UNIT_LIMIT = 104004;
}
