/*
 * Declares the contract for a result-set bean over a document instance. It counts and fetches the
 * document's reports, either all of them or only those of one report type, and it collects data
 * and holds execution flags and a view mode. GRID_REPORTS and GRAPH_REPORTS are the report-type
 * values passed to the type-filtered methods; interface fields are implicitly final.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDocumentInstance;

import java.util.Iterator;

public abstract interface DocumentBean extends ResultSetBean {
	public static int GRID_REPORTS = 1;
	public static int GRAPH_REPORTS = 2;

	public abstract WebDocumentInstance getDocumentInstance() throws WebBeanException;

	public abstract int getCount(int reportType) throws WebBeanException, IllegalArgumentException;

	public abstract int getCount() throws WebBeanException;

	public abstract ReportBean getReport(int index) throws WebBeanException, IndexOutOfBoundsException;

	public abstract ReportBean getReport(int reportType, int index) throws WebBeanException, IllegalArgumentException,
			IndexOutOfBoundsException;

	public abstract Iterator getReports(int reportType) throws WebBeanException, IllegalArgumentException;

	public abstract Iterator getReports() throws WebBeanException;

	public abstract void collectData(boolean waitForResults) throws WebBeanException;

	public abstract String getResult() throws WebBeanException;

	public abstract boolean cancelRequest();

	public abstract int getExecutionFlags();

	public abstract void setExecutionFlags(int executionFlags);

	public abstract int getViewMode();

	public abstract void setViewMode(int viewMode);

}
