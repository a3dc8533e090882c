/*
 * Stand-in for com.ralrerix.tools.mautils.utilities.locale.LocalizedStrings, part of the shared utilities library of the
 * maker's tools (not available). Only the members the project calls are here, written from
 * those callers.
 */
package com.ralrerix.tools.mautils.utilities.locale;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Localized strings by resource ID, read from the properties file
 * &lt;installDir&gt;/&lt;resource&gt;_&lt;language&gt;.properties (or &lt;resource&gt;.properties).
 * An ID with no string gives the ID itself.
 */
public class LocalizedStrings {

    private static final Properties STRINGS = new Properties();

    public static synchronized void Initialize(String resource, String locale, String language, String installDir) {
        STRINGS.clear();
        File[] candidates = { new File(installDir, resource + "_" + language + ".properties"),
                new File(installDir, resource + ".properties") };
        for (File file : candidates) {
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    STRINGS.load(in);
                    return;
                } catch (IOException e) {
                    // try the next file
                }
            }
        }
    }

    /** The string without its mnemonic marker '&amp;'. */
    public static synchronized String getString(String id) {
        return STRINGS.getProperty(id, id).replace("&", "");
    }

    /** The character after '&amp;' in the string, 0 when there is none. */
    public static synchronized char getMnemonic(String id) {
        String s = STRINGS.getProperty(id, "");
        int i = s.indexOf('&');
        return (i >= 0 && i + 1 < s.length()) ? s.charAt(i + 1) : 0;
    }
}
