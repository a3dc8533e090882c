package com.ralrerix.web.portlets.liferay7;

import com.ralrerix.web.portlets.SettingBean;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

import javax.portlet.PortletPreferences;

public class PortletSettingBean extends SettingBean
{
	public PortletSettingBean(PortletPreferences settings)
	{
		populate(settings);		
	}
	
	/**
	 * Portlet settings are loaded first, so user values for keys listed in paramsSet replace them.
	 */
	public PortletSettingBean(PortletPreferences settings, PortletPreferences userSettings, Set paramsSet)
	{
		populate(settings);
		populateUserSettingParameters(userSettings, paramsSet);
	}
	
	private void populate(PortletPreferences settings)
	{
		if (settings == null)
			return;

		// Each key keeps only its first value, and a key with no value is stored as an empty
		// string.
		Enumeration enumeration = settings.getNames();
		while(enumeration.hasMoreElements()) 
		{
			String key = (String)enumeration.nextElement();
			set(key, settings.getValue(key, ""));
		}
		
	}
	
	/**
	 * Populate the Personal User Parameter values to the SettingBean in case
	 * they overwrite the Portlet Settings.
	 * 
	 * @param userSettings User personal settings
	 * @param paramsSet All the user personal parameters defined in the template
	 */
	private void populateUserSettingParameters(PortletPreferences userSettings, Set paramsSet)
	{
		// If either argument is null, the override step is skipped and only the portlet settings
		// stay.
		if ((userSettings == null) || (paramsSet == null))
			return;

		for (Iterator it = paramsSet.iterator(); it.hasNext();) 
		{
			String key = (String)it.next();
			// A null default tells "unset" apart from "empty": absent user values keep the portlet
			// setting, but an empty user value still overrides it.
			String val = userSettings.getValue(key, null);
			if (val != null)
				set(key, val);
		}
		
	}
	
}
