package com.ralrerix.web.beans;

import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

/**
 * Common view of a user or a group. Collections call isGroup before casting to UserGroupBean,
 * which is why isGroup must work on a bean that is not fully built.
 */
public interface UserEntityBean extends EditableObjectBean {

	/* View user or group attributes */
	public static final int VIEWMODE_BROWSE = 1; 
	
	/* Edit user or group attributes */
	public static final int VIEWMODE_EDIT = 2;
	
	/**
	* Get my parent groups
	* @return UserEntitiesBean
	* @throws WebBeanException
	*/
	public UserEntitiesBean getParentGroups() throws WebBeanException;
	
	/**
	* Get whether I am a group.
	* @return boolean
	*/
	public boolean isGroup(); // no throws - don't require a fully constructed UserEntityBean
		
	/**
	* Get current view mode
	* @return int
	*/
	public int getViewMode();
	
	/**
	* Set current view mode
	* @param viewMode  the view mode
	*/
	public void setViewMode(int viewMode);
		
	/**
	* Get wrapped web object
	* @return WebUserEntity
	* @throws WebBeanException
	*/
	public WebUserEntity getUserEntityObject() throws WebBeanException;
	
	/**
	* Refresh user or group's details
	* @throws WebBeanException
	*/
	public void refresh() throws WebBeanException;
	
	/**
	* Get privilege categories for me
	* @return privilege categories
	* @throws WebBeanException
	*/
	public WebPrivilegeCategories getPrivilegeCategories()
			throws WebBeanException;
		
}
