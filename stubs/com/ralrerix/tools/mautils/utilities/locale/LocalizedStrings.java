// Stand-in for the tools library's com.ralrerix.tools.mautils.utilities.locale.LocalizedStrings
// (not in the tree; it read the product's native resource library), with the members the
// workbench library (part 015) calls. Strings come from the properties file
// <installDir>/<resource>_<language>.properties, else <installDir>/<resource>.properties, else the
// class path resource /<resource>_<language>.properties; a key without a string is returned as is.
// '&' in a string marks its mnemonic and is not shown.
package com.ralrerix.tools.mautils.utilities.locale;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LocalizedStrings {

	private static Properties strings = new Properties();

	public static synchronized void Initialize(String resource, String locale, String language, String installDir) {
		Properties loaded = new Properties();
		String[] names = { resource + "_" + language + ".properties", resource + ".properties" };
		try {
			InputStream in = null;
			for (int i = 0; i < names.length && in == null; i++) {
				File file = new File(installDir == null ? "." : installDir, names[i]);
				if (file.isFile()) {
					in = new FileInputStream(file);
				} else {
					in = LocalizedStrings.class.getResourceAsStream("/" + names[i]);
				}
			}
			if (in != null) {
				try {
					loaded.load(in);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		strings = loaded;
	}

	public static String getString(String id) {
		String value = strings.getProperty(id);
		if (value == null) {
			return id;
		}
		int amp = value.indexOf('&');
		return amp < 0 ? value : value.substring(0, amp) + value.substring(amp + 1);
	}

	// the character after '&' in the string, or 0 when it has none
	public static char getMnemonic(String id) {
		String value = strings.getProperty(id);
		int amp = value == null ? -1 : value.indexOf('&');
		return amp >= 0 && amp + 1 < value.length() ? value.charAt(amp + 1) : 0;
	}
}
