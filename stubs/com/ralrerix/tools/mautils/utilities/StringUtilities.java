// Stand-in for the tools library's com.ralrerix.tools.mautils.utilities.StringUtilities (not in
// the tree), with the members the workbench library (part 015) calls: breaking a message into
// lines for message boxes and multi-line labels.
package com.ralrerix.tools.mautils.utilities;

public class StringUtilities {

	// line width used by message boxes
	private static final int DEFAULT_LINE_LENGTH = 80;

	public static String splitString(String text) {
		return splitString(text, DEFAULT_LINE_LENGTH);
	}

	/**
	 * Breaks text with '\n' so that no line is longer than lineLength characters, at the last space
	 * of a line where there is one. Existing line breaks are kept.
	 */
	public static String splitString(String text, int lineLength) {
		if (text == null || lineLength <= 0) {
			return text;
		}
		StringBuilder out = new StringBuilder();
		int lineStart = 0;
		int lastSpace = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			out.append(c);
			if (c == '\n') {
				lineStart = out.length();
				lastSpace = -1;
			} else if (c == ' ') {
				lastSpace = out.length() - 1;
			} else if (out.length() - lineStart > lineLength) {
				if (lastSpace > lineStart) {
					out.setCharAt(lastSpace, '\n');
					lineStart = lastSpace + 1;
				} else {
					out.insert(out.length() - 1, '\n');
					lineStart = out.length() - 1;
				}
				lastSpace = -1;
			}
		}
		return out.toString();
	}
}
