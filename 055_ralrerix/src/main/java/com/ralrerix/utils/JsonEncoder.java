package com.ralrerix.utils;

/**
 * Escapes text for use inside a double-quoted JSON string: double quotes, backslashes, control
 * characters and the two JavaScript line separators. The surrounding quotes are not added, and
 * slashes are left as they are. Null gives null.
 */
public class JsonEncoder implements ContentEncoder {

	public JsonEncoder() {
	}

	public CharSequence encode(String strToEncode) {
		if (strToEncode == null) {
			return null;
		}
		return escape(strToEncode);
	}

	/**
	 * Encodes 'strToEncode' in place and returns it.
	 */
	public StringBuilder encode(StringBuilder strToEncode) {
		if (strToEncode == null) {
			return null;
		}
		String encoded = escape(strToEncode, false);
		return strToEncode.replace(0, strToEncode.length(), encoded);
	}

	static String escape(CharSequence s) {
		return escape(s, false);
	}

	/**
	 * With 'singleQuotes' the apostrophe is escaped as well, for single-quoted script strings (not
	 * valid JSON).
	 */
	static String escape(CharSequence s, boolean singleQuotes) {
		StringBuilder sb = null;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String replacement;
			switch (c) {
			case '"':
				replacement = "\\\"";
				break;
			case '\'':
				replacement = singleQuotes ? "\\'" : null;
				break;
			case '\\':
				replacement = "\\\\";
				break;
			case '\n':
				replacement = "\\n";
				break;
			case '\r':
				replacement = "\\r";
				break;
			case '\t':
				replacement = "\\t";
				break;
			case '\b':
				replacement = "\\b";
				break;
			case '\f':
				replacement = "\\f";
				break;
			default:
				if (c < ' ' || c == '\u2028' || c == '\u2029') {
					String hex = Integer.toHexString(c);
					replacement = "\\u" + "0000".substring(hex.length()) + hex;
				} else {
					replacement = null;
				}
			}
			if (replacement != null) {
				if (sb == null) {
					sb = new StringBuilder(s.length() + 16);
					sb.append(s, 0, i);
				}
				sb.append(replacement);
			} else if (sb != null) {
				sb.append(c);
			}
		}
		return sb == null ? s.toString() : sb.toString();
	}
}
