package com.ralrerix.web.app.beans;

/**
 * This class provides event identifiers for XDADataExplorerBean
 */
public class EnumXDADataExplorerBeanEvents {

	/**
	 * Event and argument identifiers share the value 99001; they live in separate spaces, so the
	 * overlap is intended and must not be "fixed".
	 */
	public final static int WebEventXDADataExplorerBrowse = 99001;
	
	public final static int WebEventArgumentCurrentUnitId = 99001;
	
	public final static int WebEventArgumentBrowseLevel = 99002;
}
