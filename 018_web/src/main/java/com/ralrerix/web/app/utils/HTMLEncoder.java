package com.ralrerix.web.app.utils;

import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.HtmlSanitizer;

/**
 * The HTML encoder of the web application. Besides the escapes of BasicHTMLEncoder it can keep
 * runs of spaces visible (a space following a space is written as a non-breaking space), encode
 * without the quotes, and pass metric values that may hold HTML through the sanitizer.
 */
public class HTMLEncoder extends BasicHTMLEncoder {

    private static final String NBSP = "&nbsp;";

    private boolean encodeSpacesAsNonBreaking = false;

    public HTMLEncoder() {
        super();
    }

    /**
     * With <code>true</code>, a space following another space is written as &amp;nbsp;, so a run of
     * spaces keeps its width in the page while single spaces still break lines.
     */
    public void setEncodeSpacesAsNonBreaking(boolean encodeSpacesAsNonBreaking) {
        this.encodeSpacesAsNonBreaking = encodeSpacesAsNonBreaking;
    }

    @Override
    public CharSequence encode(String strToEncode) {
        return encode(strToEncode, true);
    }

    /**
     * Encodes the text; with <code>encodeQuotes</code> false the double quote and the apostrophe are
     * kept as they are.
     */
    public CharSequence encode(String strToEncode, boolean encodeQuotes) {
        if (strToEncode == null) {
            return null;
        }
        String encoded = super.encode(strToEncode).toString();
        if (!encodeQuotes) {
            encoded = encoded.replace("&quot;", "\"").replace("&#39;", "'");
        }
        return encodeSpaces(encoded);
    }

    /**
     * For a metric value that may show HTML: the markup that is allowed is kept, scripts and the
     * rest are removed. Null gives null.
     */
    public String encodeForAllowHtmlOnMetrics(String s) {
        return HtmlSanitizer.sanitize(s);
    }

    private String encodeSpaces(String s) {
        if (!encodeSpacesAsNonBreaking || s.indexOf("  ") < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        char previous = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ' && previous == ' ') {
                sb.append(NBSP);
            } else {
                sb.append(c);
            }
            previous = c;
        }
        return sb.toString();
    }
}
