package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.beans.EnumReportBeanEvents;

/**
 * Contains constants defining custom webEvents for the report bean
 */
public interface EnumCustomReportBeanEvents extends EnumReportBeanEvents {

	/**
	 * Happens when someone makes a change to some data on the grid and we handle the data model here
	 */
	static final int REPORT_EVENT_WRITEBACK_EVENT = 4601;

	/**
	 * Argument indicating the point at which this value should be written back
	 */
	static final int REPORT_EVENT_ARGUMENT_WRITEBACK_POINT = 4610;

	/**
	 * Argument indicating the new value
	 */
	static final int REPORT_EVENT_ARGUMENT_WRITEBACK_VALUE = 4611;

}
