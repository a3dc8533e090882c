package com.ralrerix.utils.json;

/**
 * Reads JSON values from a string, one after the other.
 */
public class JSONTokener {
	private final String source;
	private int index;

	public JSONTokener(String source) {
		this.source = source;
	}

	/**
	 * Reads the next value: a JSONObject, a JSONArray, a String, a Boolean, a Number, or
	 * JSONObject.NULL for null.
	 */
	public Object nextValue() throws JSONException {
		char c = nextClean();
		switch (c) {
		case '{':
			index--;
			return new JSONObject(this);
		case '[':
			index--;
			return new JSONArray(this);
		case '"':
			return nextString();
		default:
			index--;
			return nextLiteral();
		}
	}

	/**
	 * The next character that is not white space, or 0 at the end.
	 */
	char nextClean() {
		while (index < source.length()) {
			char c = source.charAt(index++);
			if (!Character.isWhitespace(c)) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Steps back over the character just read.
	 */
	void back() {
		index--;
	}

	JSONException syntaxError(String message) {
		return new JSONException(message + " at character " + index + " of " + source);
	}

	// reads the rest of a string whose opening quote has been read
	private String nextString() throws JSONException {
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (index >= source.length()) {
				throw syntaxError("Unterminated string");
			}
			char c = source.charAt(index++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (index >= source.length()) {
				throw syntaxError("Unterminated string");
			}
			c = source.charAt(index++);
			switch (c) {
			case 'b':
				sb.append('\b');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 'u':
				if (index + 4 > source.length()) {
					throw syntaxError("Bad escape");
				}
				try {
					sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
				} catch (NumberFormatException e) {
					throw syntaxError("Bad escape");
				}
				index += 4;
				break;
			case '"':
			case '\\':
			case '/':
				sb.append(c);
				break;
			default:
				throw syntaxError("Bad escape");
			}
		}
	}

	// true, false, null or a number
	private Object nextLiteral() throws JSONException {
		int start = index;
		while (index < source.length() && ",:]}/\\\"[{;=#".indexOf(source.charAt(index)) < 0
				&& !Character.isWhitespace(source.charAt(index))) {
			index++;
		}
		String s = source.substring(start, index);
		if (s.length() == 0) {
			throw syntaxError("Missing value");
		}
		if (s.equals("true")) {
			return Boolean.TRUE;
		}
		if (s.equals("false")) {
			return Boolean.FALSE;
		}
		if (s.equals("null")) {
			return JSONObject.NULL;
		}
		try {
			if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
				long l = Long.parseLong(s);
				if (l == (int) l) {
					return Integer.valueOf((int) l);
				}
				return Long.valueOf(l);
			}
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			throw syntaxError("Bad value '" + s + "'");
		}
	}
}
