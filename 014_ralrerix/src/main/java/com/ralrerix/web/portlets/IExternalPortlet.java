/*
 * Adds admin-scope variants of the setting-bean and instance-attribute calls to IPortlet; the
 * setter and store may throw MSTRPortletException.
 */
package com.ralrerix.web.portlets;

public interface IExternalPortlet extends IPortlet
{
	
	public SettingBean getPortletAdminSettingBean(Object wrkObj);
	
	public Object getPortletAdminInstanceAttribute(Object wrkObj, String name);
	
	public void setPortletAdminInstanceAttribute(Object wrkObj, String name, Object value)
		throws MSTRPortletException;
	
	public void storePortletAdminInstance(Object wrkObj)
		throws MSTRPortletException;
}
