package com.ralrerix.web.app.beans;

/*****
 * This interface includes IDs assignments for web events related to Template Filter Exec Bean.
 * Ids are assigned as following:
 * Each event has one event id; all events of the EnumPageEvents interface supported by default
 * Event arguments has numeric id unique within the interface
 * Report ids started from 28001
 * 
 * This interface includes IDs assignments for web events related to Template Filter Exec Bean.
 * Ids are assigned as following:
 * Each event has one event id; all events of the EnumPageEvents interface supported by default
 * Event arguments has numeric id unique within the interface
 * Report ids started from 28001
 *
 */
public interface EnumTemplateFilterExecEvents extends EnumPageEvents {
	
	/**
	 * Block 28001 follows bean type AppBeanTemplateFilterExec = 28. Set and remove come in pairs
	 * per object kind: filter 28001/28003, template 28002/28004.
	 */
	public static final int WebEventSetFilterId = 28001;
	public static final int WebEventSetTemplateId = 28002;
	public static final int WebEventRemoveFilterId = 28003;
	public static final int WebEventRemoveTemplateId = 28004;
	
}
