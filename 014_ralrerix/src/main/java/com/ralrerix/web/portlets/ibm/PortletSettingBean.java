/*
 * Fills a SettingBean from one request: every portlet settings attribute is set first, then every
 * portlet data attribute, so for a key found in both, the data value is set last. Data values are
 * cast to String, so a non-String data attribute raises ClassCastException.
 */
package com.ralrerix.web.portlets.ibm;

import com.ralrerix.web.portlets.SettingBean;

import java.util.Enumeration;

import org.apache.jetspeed.portlet.PortletData;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletSettings;

public class PortletSettingBean extends SettingBean
{
	public PortletSettingBean(PortletRequest request)
	{
	 	PortletSettings settings = request.getPortletSettings();
	 	PortletData data = request.getData();

		populate(settings, data);
	}
	
	private void populate(PortletSettings settings, PortletData data)
	{
		for(Enumeration settingsEnum = settings.getAttributeNames(); settingsEnum.hasMoreElements();)
		{
			String key = (String)settingsEnum.nextElement();
			String value = settings.getAttribute(key);

			set(key, value);
		}
		
		for(Enumeration enum1 = data.getAttributeNames(); enum1.hasMoreElements();)
		{
			String key = (String)enum1.nextElement();
			// Data attributes are Objects and need the String cast, while settings attributes are
			// already Strings.
			String value = (String)data.getAttribute(key);

			set(key, value);
		}
	}
}
