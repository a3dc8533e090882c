package com.ralrerix.utils;

/**
 * Lays out JSON text with one member or element per line, indented by nesting level. The text is
 * not checked: characters outside strings other than white space are copied as they are, and
 * white space outside strings is replaced by the layout.
 */
public class JsonPrettyPrinter {

	private JsonPrettyPrinter() {
	}

	/**
	 * Returns 'json' laid out with 'indent' spaces per level. An empty object or array stays on one
	 * line.
	 */
	public static String prettyPrintJSON(String json, int indent) {
		StringBuilder out = new StringBuilder(json.length() * 2);
		int level = 0;
		boolean inString = false;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				out.append(c);
				if (c == '\\' && i + 1 < json.length()) {
					out.append(json.charAt(++i));
				} else if (c == '"') {
					inString = false;
				}
				continue;
			}
			switch (c) {
			case '"':
				inString = true;
				out.append(c);
				break;
			case '{':
			case '[':
				out.append(c);
				int next = nextNonSpace(json, i + 1);
				if (next < json.length() && (json.charAt(next) == '}' || json.charAt(next) == ']')) {
					// empty: keep the closing bracket on this line
					out.append(json.charAt(next));
					i = next;
				} else {
					level++;
					newLine(out, level, indent);
				}
				break;
			case '}':
			case ']':
				level--;
				newLine(out, level, indent);
				out.append(c);
				break;
			case ',':
				out.append(c);
				newLine(out, level, indent);
				break;
			case ':':
				out.append(": ");
				break;
			default:
				if (!Character.isWhitespace(c)) {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

	private static int nextNonSpace(String s, int from) {
		int i = from;
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return i;
	}

	private static void newLine(StringBuilder out, int level, int indent) {
		out.append('\n');
		for (int i = 0; i < level * indent; i++) {
			out.append(' ');
		}
	}
}
