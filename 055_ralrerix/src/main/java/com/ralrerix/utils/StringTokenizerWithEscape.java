package com.ralrerix.utils;

/**
 * Splits a string at a separator character, where the escape character makes the character
 * after it literal: with ';' and '\' the string "a\;b;c" holds the tokens "a;b" and "c". Empty
 * tokens are kept, so "a;;b" holds three tokens.
 */
public class StringTokenizerWithEscape
{
	private final String str;
	private final char separator;
	private final char escape;
	private int position;
	private boolean finished;

	public StringTokenizerWithEscape(String str, char separator, char escape)
	{
		this.str = str == null ? "" : str;
		this.separator = separator;
		this.escape = escape;
		this.finished = this.str.length() == 0;
	}

	public boolean hasMoreTokens()
	{
		return !finished;
	}

	/**
	 * The next token with its escape characters removed, or null when there is none.
	 */
	public String nextToken()
	{
		return nextToken(true);
	}

	/**
	 * The next token, or null when there is none.
	 * @param unescape true to remove the escape characters, false to keep the token as written
	 */
	public String nextToken(boolean unescape)
	{
		if (finished) {
			return null;
		}
		StringBuilder token = new StringBuilder();
		while (position < str.length()) {
			char c = str.charAt(position++);
			if (c == escape && position < str.length()) {
				if (!unescape) {
					token.append(c);
				}
				token.append(str.charAt(position++));
			} else if (c == separator) {
				return token.toString();
			} else {
				token.append(c);
			}
		}
		finished = true;
		return token.toString();
	}
}
