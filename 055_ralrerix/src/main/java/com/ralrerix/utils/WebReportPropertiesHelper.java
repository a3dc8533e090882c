package com.ralrerix.utils;

import com.ralrerix.utils.localization.LocaleInfo;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Names of report grid styles in the user's language. The translations are read from the
 * resource bundle STYLE_NAMES_BUNDLE, keyed by the style name as the API gives it; a name with
 * no translation is used as it is.
 */
public class WebReportPropertiesHelper
{
	public static final String STYLE_NAMES_BUNDLE = "com.ralrerix.utils.localization.ReportStyleNames";

	private WebReportPropertiesHelper()
	{
	}

	/**
	 * The name of the style in the language of the locale ID.
	 */
	public static String getLocalizedStyleName(int localeID, String styleName)
	{
		if (styleName == null || styleName.length() == 0) {
			return styleName;
		}
		Locale locale;
		try {
			locale = LocaleInfo.getInstance(localeID).getLocale();
		} catch (IllegalArgumentException e) {
			locale = Locale.getDefault();
		}
		try {
			return ResourceBundle.getBundle(STYLE_NAMES_BUNDLE, locale).getString(styleName);
		} catch (MissingResourceException e) {
			return styleName;
		}
	}

	/**
	 * The localized name of a style given by the name its style sheet uses, for comparing with
	 * style display names.
	 */
	public static String getLocalizedStyleNameForCss(int localeID, String cssStyleName)
	{
		return getLocalizedStyleName(localeID, cssStyleName);
	}
}
