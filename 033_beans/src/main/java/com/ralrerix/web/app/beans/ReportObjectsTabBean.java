package com.ralrerix.web.app.beans;

/**
 * The Report Objects Tab
 */
public interface ReportObjectsTabBean extends TabBean {	

}
