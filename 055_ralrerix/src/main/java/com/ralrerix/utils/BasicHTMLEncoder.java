package com.ralrerix.utils;

/**
 * Escapes text for HTML content and attribute values, and turns such escapes back into text.
 * encode() replaces &amp;, &lt;, &gt;, the double quote (&amp;quot;) and the apostrophe
 * (&amp;#39;). Null gives null.
 */
public class BasicHTMLEncoder implements ContentEncoder {

	public BasicHTMLEncoder() {
	}

	public CharSequence encode(String strToEncode) {
		if (strToEncode == null) {
			return null;
		}
		return escape(strToEncode, true);
	}

	/**
	 * Encodes 'strToEncode' in place and returns it.
	 */
	public StringBuilder encode(StringBuilder strToEncode) {
		if (strToEncode == null) {
			return null;
		}
		String encoded = escape(strToEncode, true);
		return strToEncode.replace(0, strToEncode.length(), encoded);
	}

	/**
	 * For a selector that may not show HTML: the text is fully escaped, so markup in it is shown
	 * as written.
	 */
	public String encodeForAllowHtmlOnSelector(String s) {
		return s == null ? null : escape(s, true);
	}

	/**
	 * For a tooltip attribute value: only &amp;, the double quote and the apostrophe are escaped;
	 * &lt; and &gt; are kept.
	 */
	public String encodeForAttributeValueTooltip(StringBuilder s) {
		return escape(s, false);
	}

	/**
	 * Replaces character references (&amp;#39;, &amp;#x27;) and the entities amp, lt, gt, quot,
	 * apos and nbsp by the characters they stand for. Anything else starting with &amp; is left
	 * as it is. Null gives null.
	 */
	public String decode(String s) {
		if (s == null || s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i + 1) : -1;
			String decoded = semi > i + 1 ? decodeEntity(s.substring(i + 1, semi)) : null;
			if (decoded != null) {
				sb.append(decoded);
				i = semi + 1;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static String decodeEntity(String name) {
		if (name.charAt(0) == '#') {
			try {
				int code = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X')
						? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				// not a character reference
				return null;
			}
		}
		if (name.equals("amp")) {
			return "&";
		}
		if (name.equals("lt")) {
			return "<";
		}
		if (name.equals("gt")) {
			return ">";
		}
		if (name.equals("quot")) {
			return "\"";
		}
		if (name.equals("apos")) {
			return "'";
		}
		if (name.equals("nbsp")) {
			return "\u00a0";
		}
		return null;
	}

	private static String escape(CharSequence s, boolean angleBrackets) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			case '<':
				sb.append(angleBrackets ? "&lt;" : "<");
				break;
			case '>':
				sb.append(angleBrackets ? "&gt;" : ">");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
