/*
 * Adds three flag keys: the request attribute set after processAction, and the preferences whose
 * presence shows user or admin settings were saved.
 */
package com.ralrerix.web.portlets.liferay7;

import com.ralrerix.web.portlets.EnumPortletParameterNames;

/**
 * @see com.ralrerix.web.portlets.EnumPortletParameterNames
 */
public interface EnumLiferayPortletParameterNames extends EnumPortletParameterNames {

	public static String FLAG_REQUEST_PROCESSED_SUCCESSFULLY = "requestProcessedSuccessfully";
	public static String FLAG_USER_SETTINGS_SAVED = "userSettingsSaved";
	public static String FLAG_ADMIN_SETTINGS_SAVED = "adminSettingsSaved";
	
	
}
