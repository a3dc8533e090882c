package com.ralrerix.utils.localization;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides method for converting LCID to Java locale, and vice
 * versa. It also supports loading in localized string resources.
 */
public class ErrorMsgLib {

	/** The loader of the customized error bundles, null until they are dispensed. */
	private static volatile ClassLoader customErrorsLoader = null;

	/** The name of the customized error bundle. */
	private static volatile String customErrorsBundle = null;

	/**
	 * Makes the customized error messages of the folder override the default ones: the bundle
	 * of the given name is read from the folder, and its messages are used first.
	 * 
	 * @param errorsFolder
	 *            the folder holding the customized error bundles
	 * @param bundleName
	 *            the name of the customized error bundle, for example
	 *            "resources.CustomWebAPIErrors"
	 */
	public static void dispenseWebAPIErrors(String errorsFolder, String bundleName) {
		if (errorsFolder == null || bundleName == null || bundleName.length() == 0) {
			return;
		}
		try {
			URL folder = new File(errorsFolder).toURI().toURL();
			customErrorsLoader = new URLClassLoader(new URL[] { folder }, ErrorMsgLib.class.getClassLoader());
			customErrorsBundle = bundleName;
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid folder of customized errors: " + errorsFolder, e);
		}
	}

	/**
	 * Converts LCID to a Java Locale object. Returns the default locale
	 * if there is not a LocaleInfo entry for this LCID.
	 * 
	 * @param nLCID
	 *            The LCID to convert from.
	 * @return The Java Locale object found.
	 */
	public static Locale convertLCIDToJavaLocale(int nLCID) {
		try {
            return LocaleInfo.getInstance(nLCID).getLocale();
        } catch (IllegalArgumentException e) {
        }

		return Locale.getDefault(); // if it didn't work, return a default
									// locale.
	}

	/**
	 * Converts a Java Locale object to an LCID. If the Java Locale object is
	 * not in the locale map, then the LCID will be 1033 (0x409).
	 * 
	 * @param locale
	 *            The Java Locale object to convert from.
	 * @return The LCID found.
	 */
	public static int convertJavaLocaleToLCID(Locale locale) {
		try {
            return LocaleInfo.getInstance(locale).getLocaleID();
        } catch (UnsupportedOperationException e) {
            return 0x409;
        }
	}

	/**
	 * Looks up a localized string in the default resource bundle, for the
	 * default locale.
	 * 
	 * @see #getAndFormatString(java.util.Locale, int,
	 *      java.lang.String)
	 */
	public static String getAndFormatString(int iErrorCode) {
		return getAndFormatString(Locale.getDefault(), iErrorCode);
	}

	/**
	 * Looks up a localized string in the default resource bundle, for the
	 * default locale, and uses a MessageFormat object with the array arg.
	 * 
	 * @see #getAndFormatString(java.util.Locale, int,
	 *      java.lang.String, java.lang.String[])
	 */
	public static String getAndFormatString(int iErrorCode, String args[]) {

		return MessageFormat.format(
				getAndFormatString(iErrorCode), args);
	}

	/**
	 * Looks up a localized string in the default resource bundle for a specific
	 * locale.
	 * 
	 * @see #getAndFormatString(java.util.Locale, int,
	 *      java.lang.String)
	 */
	public static String getAndFormatString(Locale locale, int iErrorCode) {
		ClassLoader loader = customErrorsLoader;
		String bundleName = customErrorsBundle;
		if (loader != null && bundleName != null) {
			try {
				return ResourceBundle.getBundle(bundleName, locale, loader).getString(Integer.toHexString(iErrorCode));
			} catch (MissingResourceException e) {
				// not customized: the default message applies
			}
		}

		return getAndFormatString(locale, iErrorCode,
				"com.ralrerix.utils.localization.WebAPIErrors");
	}

	/**
	 * Looks up a localized string in the default resource bundle for a specific
	 * locale, and uses a MessageFormat object with the array args.
	 * 
	 * @see #getAndFormatString(java.util.Locale, int,
	 *      java.lang.String, java.lang.String[])
	 */
	public static String getAndFormatString(Locale locale, int iErrorCode,
			String args[]) {

		return MessageFormat.format(
				getAndFormatString(locale, iErrorCode), args);
	}

	/**
	 * Looks up a localized string in the specified resource bundle, for a
	 * specific locale.
	 * 
	 * @param locale
	 *            specifies the locale to load for
	 * @param iErrorCode
	 *            an error code, looked up by its hex form.
	 * @param resourcename
	 *            is a non-null non-empty string which indicates the name of the
	 *            resource bundle containing resources.
	 * @returns the String found.
	 * @throws a
	 *             MissingResourceException if the resource could not be found
	 */
	public static String getAndFormatString(Locale locale, int iErrorCode,
			String resourcename) {
		ResourceBundle resourceBundle = ResourceBundle.getBundle(resourcename, locale);

		return resourceBundle.getString(Integer.toHexString(iErrorCode));
	}

	/**
	 * Looks up a localized string in the specified resource bundle, for a
	 * specific locale, and uses a MessageFormat object with the array args.
	 * 
	 * @param locale
	 *            specifies the locale to load for
	 * @param iErrorCode
	 *            an error code, looked up by its hex form.
	 * @param resourcename
	 *            is a non-null non-empty string which indicates the name of the
	 *            resource bundle containing resources.
	 * @param args
	 *            an array of arguments for the message
	 * @returns the String found.
	 * @throws a
	 *             MissingResourceException if the resource could not be found
	 */
	public static String getAndFormatString(Locale locale, int iErrorCode,
			String resourcename, String args[]) {

		return MessageFormat.format(
				getAndFormatString(locale, iErrorCode, resourcename), args);
	}

}
