/*
 * Liferay portlet-setup keys for the custom title, each in hyphenated and camel-case form; title
 * prefixes take an appended language ID.
 */
package com.ralrerix.web.portlets.liferay7;

public interface EnumLiferayPortletPreferences {
	public static final String portletSetupUseCustomTitle = "portlet-setup-use-custom-title";
	public static final String portletSetupUseCustomTitleCamelCase = "portletSetupUseCustomTitle";
	public static final String portletSetupTitle = "portlet-setup-title-";
	public static final String portletSetupTitleCamelCase = "portletSetupTitle_";

}
