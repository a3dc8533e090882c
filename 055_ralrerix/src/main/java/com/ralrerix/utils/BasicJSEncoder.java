package com.ralrerix.utils;

/**
 * Escapes text for use inside a quoted JavaScript string literal.
 */
public class BasicJSEncoder {

	public BasicJSEncoder() {
	}

	/**
	 * Escapes backslashes, both kinds of quote, line breaks, tabs and other control characters,
	 * and the slash of "&lt;/" so that the text cannot end a script block. Null gives null.
	 */
	public String encodeJSCode(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '/':
				if (i > 0 && s.charAt(i - 1) == '<') {
					sb.append('\\');
				}
				sb.append(c);
				break;
			default:
				if (c < ' ' || c == '\u2028' || c == '\u2029') {
					String hex = Integer.toHexString(c);
					sb.append("\\u").append("0000".substring(hex.length())).append(hex);
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * For script in an HTML attribute (an event handler): encodeJSCode, then HTML escaping of the
	 * result for the attribute value.
	 */
	public String encodeJSCodeForAttribute(String s) {
		String js = encodeJSCode(s);
		return js == null ? null : new BasicHTMLEncoder().encode(js).toString();
	}
}
