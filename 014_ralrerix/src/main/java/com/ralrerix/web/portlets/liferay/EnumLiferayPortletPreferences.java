package com.ralrerix.web.portlets.liferay;

/**
 * This is the Liferay Portlet preferences wrapper class. It keeps constants for
 * preferences.
 */
public interface EnumLiferayPortletPreferences {

    /**
     * The hyphenated and camel-case keys are two spellings of the portlet setup's custom-title
     * settings.
     */
    public static final String portletSetupUseCustomTitle = "portlet-setup-use-custom-title";

    public static final String portletSetupUseCustomTitleCamelCase = "portletSetupUseCustomTitle";

    /**
     * Title keys end with a language id appended. For example "portlet-setup-title-" plus "en_US"
     * gives "portlet-setup-title-en_US".
     */
    public static final String portletSetupTitle = "portlet-setup-title-";

    public static final String portletSetupTitleCamelCase = "portletSetupTitle_";

}
