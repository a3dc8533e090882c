package com.ralrerix.web.app.beans;

/**
 * This interface contains the parameters for the 
 * <code>GroupPathBean</code>. The GroupPathBean 
 * navigates to parent nodes in the grid Group pageby view unit.
 * The GroupPathBean must be used in the proper hierarchy structure:
 * 
 * <li> Grid view or Grid Visualization rendered in <code> ReportBean </code>
 *    <li> <code> Header </code> View Unit rendered in <code> GridBean </code>
 *       <li> <code> Group Path </code> View Unit rendered in <code> HeaderBean </code>
 * 
 * <li> Events have constants and use the form <code> WebEventXXX </code>
 * <li> Arguments have constants and use the form <code> WebEventArgumentXXX </code>
 * 
 * @see com.ralrerix.web.app.beans.GroupPathBean
 */
public interface EnumGroupPathEvents
{
	/**
	* This event occurs when the user selects an ancestor node to navigate/drill to
	* in the nodes specified by the RalreRix server in the grid pageby view unit.
	*/
	public final static int GROUP_PATH_EVENT_SELECT_ANCESTOR = 86001;
	
	
	/** 
	 * This event specifies the relative index of the ancestor node in the pageby nodes 
	 * specified by the RalreRix server.
	 */
	public final static int GROUP_PATH_EVENT_ARGUMENT_ANCESTOR_INDEX = 86201;
	
	
	/**
	 * This event specifies the key of the ancestor node in the pageby nodes 
	 * specified by the RalreRix server.
	 */
	public final static int GROUP_PATH_EVENT_ARGUMENT_ANCESTOR_OBJECT_ID = 86202;	
}
