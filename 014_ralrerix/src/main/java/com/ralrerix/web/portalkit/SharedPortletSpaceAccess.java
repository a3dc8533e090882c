package com.ralrerix.web.portalkit;

/**
 * Access to objects kept in the container's shared session space, looked up by object name.
 */
public interface SharedPortletSpaceAccess
{

	/**
	 * Returns an object stored in the Container's shared session location.
	 *
	 * @returns the requested object
	 * 
	 */
	public Object returnObject (String objName, String propsName);	
	
	/**
	 * Deletes an object stored in the Container's shared session location.
	 * 
	 */
	public void deleteObject (String objName);	
	
	/**
	 * Returns null if the item is not already in shared space, or returns
	 * the object if it is already there.  This can be spot-retrieved later
	 * using returnObject(), above.
	 * 
	 */
	public Object getExistingObject (String objName);	

}
