package com.ralrerix.workbench.common.guistrings;

import com.ralrerix.tools.mautils.utilities.locale.LocalizedStrings;

public class GUIStrings
{
	/**
	 * Initalizes
	 * @param astrResourceDll What the name of the resource is
	 * @param astrLocale What the locale of (Japan, USA, etc)
	 * @param astrLanguage what language to use for the product (ENU, JAP, FRA, etc)
	 * @param astrInstallDir Where the product is installed
	 */
	public static void Initialize(String astrResourceDll, String astrLocale, String astrLanguage, String astrInstallDir)
	{
	    // Must run before getString or getMnemonic, which read from the loaded strings.
	    LocalizedStrings.Initialize(astrResourceDll, astrLocale, astrLanguage, astrInstallDir);
	}

	/**
	 * Get a string from ids
	 * @param astrIDString
	 * @return The string
	 */
	public static String getString(String astrIDString)
	{
		// Keys are resource IDs such as those beginning "IDS_", not the displayed text.
		return LocalizedStrings.getString(astrIDString);
	}

	/**
	 * Get mnemonic
	 * @param astrIDString
	 * @return The mnemonic
	 */
	public static char getMnemonic(String astrIDString)
	{
	    return LocalizedStrings.getMnemonic(astrIDString);
	}
}
