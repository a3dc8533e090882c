package com.ralrerix.web.objects.rw;

/**
 * Extends RWDetails with per-dataset text such as SQL and filter details. Every detail comes back
 * as a String.
 */
public interface RWDataSetDetails extends RWDetails
{
	public String getDatasetId(); 
	
	public String getSQL();  
	
	/**
	 *  
	 * @return The total number of rows in this report. 
	 */
	public int getTotalRows(); 
	
	/** 
	 * @return The total number of columns in this report. 
	 */
	public int getTotalColumns(); 
	
	/**
	 *  
	 * @return the type of the report this report def came from.
	 */
	public int getReportType(); 

	public String getReportDetails(); 

	public String getReportFilterDetails();
	
	public String getViewFilterDetails();

	public String getTemplateDetails();
	
	public String getPromptDetails();
	
	public String getFilterDetails();
}
