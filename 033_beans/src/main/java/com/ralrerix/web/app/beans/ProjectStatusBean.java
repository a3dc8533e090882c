package com.ralrerix.web.app.beans;

/**
 * The ProjectStatusBean interface describes the bean that displays the 
 * project status information for the current project.   None, some or all of a 
 * description of the status of the project can be shown, along with optional
 * display policies.  The information shown can be anything the administrator 
 * likes: planned outages, project changes, announcements, etc.
 */
public interface ProjectStatusBean extends AppComponent
{
    
	/**
	 * Gets the description of the current status of a project
	 * 
	 * @return String independent description of the project status
	 */
	public String getStatus();
	
	/**
	 * Determines if any the status information should be shown.
	 * 
	 * @return boolean indicates true if some status is to be shown
	 */
	public boolean isStatusShown();
	
	/**
	 * Directs the display policy for the status.
	 * 
	 * @return boolean indicates whether it should be displayed at the top of the page
	 */
	public boolean isStatusShownAtTop();
}
