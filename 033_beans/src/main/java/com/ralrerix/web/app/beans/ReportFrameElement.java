/*
 * Declares access to a report frame bean and a grid-data flag.
 */
package com.ralrerix.web.app.beans;

public interface ReportFrameElement extends FrameElement {
	ReportFrameBean getReportFrameBean();
	boolean isGridDataNecessary();
}
