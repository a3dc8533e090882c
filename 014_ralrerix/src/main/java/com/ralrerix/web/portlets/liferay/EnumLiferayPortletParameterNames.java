package com.ralrerix.web.portlets.liferay;

import com.ralrerix.web.portlets.EnumPortletParameterNames;

/**
 * 
 * This is the Liferay Portlet parameter wrapper class. It keeps constants for
 * parameters.
 */
public interface EnumLiferayPortletParameterNames extends EnumPortletParameterNames {

    /** Indicates whether the request was processed successfully. */
    public static final String FLAG_REQUEST_PROCESSED_SUCCESSFULLY = "requestProcessedSuccessfully";

    /** Indicates whether the user settings have been saved. */
    public static final String FLAG_USER_SETTINGS_SAVED = "userSettingsSaved";

    /** Indicates whether the admin settings have been saved. */
    public static final String FLAG_ADMIN_SETTINGS_SAVED = "adminSettingsSaved";
}
