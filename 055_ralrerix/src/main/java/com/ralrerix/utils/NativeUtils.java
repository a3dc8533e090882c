package com.ralrerix.utils;

/**
 * Loads the native libraries that ship with the application.
 */
public class NativeUtils
{
	private NativeUtils()
	{
	}

	/**
	 * Loads the named library from java.library.path, adding "64" to the name on a 64-bit
	 * virtual machine when that variant exists.
	 * @throws UnsatisfiedLinkError when neither variant can be loaded
	 */
	public static void loadMSTRLibrary(String libraryName)
	{
		if ("64".equals(System.getProperty("sun.arch.data.model"))) {
			try {
				System.loadLibrary(libraryName + "64");
				return;
			} catch (UnsatisfiedLinkError e) {
				// fall back to the plain name
			}
		}
		System.loadLibrary(libraryName);
	}
}
