package com.ralrerix.web.app.beans;

/**
 * ReportDetailsBean provides a way for a report detail XSL to get report info.
 */

public interface ReportDetailsBean extends AppComponent{

	/**
	 * Returns the Report Details for this report.  Could be "", if none or if bean
	 * not associated with a report.
	 */
    public String getReportDetails();
    
	/**
	 * Returns the Report Description for this report.  Could be "", if none or if bean
	 * not associated with a report.
	 */
    public String getReportDescription();

}
