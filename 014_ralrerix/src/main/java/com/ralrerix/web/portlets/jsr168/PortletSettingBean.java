package com.ralrerix.web.portlets.jsr168;

import com.ralrerix.web.portlets.SettingBean;

import java.util.Enumeration;

/**
 * 
 * Loads attributes from the preferences of a JSR 168 PortletRequest into the SettingBean
 * 
 */
public class PortletSettingBean extends SettingBean
{
	/**
	 * Class Constructor
	 * 
	 * @param r javax.portlet.PortletRequest
	 */
	public PortletSettingBean(javax.portlet.PortletRequest r) 
	{
		javax.portlet.PortletPreferences portletPreferences = r.getPreferences();
		populate(portletPreferences);
	}
	/**
	 * Loads attributes from a JSR 168 PortletPreferences into the SettingBean
	 * 
	 * @param portletPreference javax.portlet.PortletPreferences
	 */
	private void populate(javax.portlet.PortletPreferences portletPreference)
	{
		for(Enumeration e = portletPreference.getNames(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			set(key, portletPreference.getValue(key, ""));
		}
	}

}
