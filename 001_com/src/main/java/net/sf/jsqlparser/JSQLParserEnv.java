/*
 * Global identifier quote characters, double quotes by default; setQuotes takes the first two
 * characters.
 */
package net.sf.jsqlparser;

public class JSQLParserEnv {
	public static char LEFT_QUOTE = '"';
	public static char RIGHT_QUOTE = '"';
	
	public static void setQuotes(String quotes) {
		LEFT_QUOTE = quotes.charAt(0);
		RIGHT_QUOTE = quotes.charAt(1);
	}
}
