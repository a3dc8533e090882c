package com.ralrerix.web.app.utils;

import com.ralrerix.utils.BasicJSEncoder;

/**
 * Helpers for JavaScript written into pages.
 */
public class JavaScriptHelper {

    private static final BasicJSEncoder ENCODER = new BasicJSEncoder();

    private JavaScriptHelper() {
    }

    /**
     * Escapes the text for use inside a quoted JavaScript string (see
     * {@link BasicJSEncoder#encodeJSCode(String)}); null gives null.
     */
    public static String encodeJSCode(String s) {
        return ENCODER.encodeJSCode(s);
    }
}
