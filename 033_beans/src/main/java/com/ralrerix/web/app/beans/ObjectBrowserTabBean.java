package com.ralrerix.web.app.beans;

/**
 * ObjectBrowserTabBeans representing objects that can be browsed in tabbed object browser
 * 
 */
 
public interface ObjectBrowserTabBean extends TabBean 
{
	/**
	 * Values returned by getContentsType, which say what kind of object getContents holds.
	 */
	public static final int CONTENTS_TYPE_WEBFOLDER = 1;
	public static final int CONTENTS_TYPE_RWDATAELEMENTS = 2;
	public static final int CONTENTS_TYPE_WEB_WORKING_SET = 3;
	
	/**
	 * Get the current contents of this item.
	 */
	Object getContents();
	
	int getContentsType();

	/**
	 * Set a filter to the contents of this object. 
	 *  
	 * @param nameFilter
	 */
	void setObjectFilter(String nameFilter);

	/**
	 * Retrieve the filter set for this item. 
	 */
	int[] getObjectFilter();
	
	/**
	 * Retrieve the object filter for the given value.
	 */
	int[] getObjectFilter(int nameLength);
	
	/**
	 * Prepares the list of contents of this tab.
	 */ 
	void prepareTabContentsList();
	
	void setDesignModeStage(int stage);
	
	int  getDesignModeStage();
	
	boolean  isTargetingFilter();
	
}
