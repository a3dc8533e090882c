/*
 * Breaks closing script tags so text can sit inside a script variable: each case-insensitive
 * "</script" becomes "\<\/script" with its letter case kept, e.g. "</SCRIPT>" becomes
 * "\<\/SCRIPT>". Text without a match is returned as passed.
 */
package com.ralrerix.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptVariableJSONEncoder implements ContentEncoder {

	private static final Pattern END_SCRIPT_PATTERN = Pattern.compile("</(script)", Pattern.CASE_INSENSITIVE);
	private static final String END_SCRIPT_REPLACEMENT = "\\\\<\\\\/$1";
	
	public ScriptVariableJSONEncoder() {
		
	}

	@Override
	public CharSequence encode(final String strToEncode) {
		Matcher matcher = END_SCRIPT_PATTERN.matcher(strToEncode);
		if (matcher.find()) {
			return matcher.replaceAll(END_SCRIPT_REPLACEMENT);
		}
		return strToEncode;
	}
	
	@Override
	public CharSequence encode(final StringBuilder strToEncode) {
		Matcher matcher = END_SCRIPT_PATTERN.matcher(strToEncode);
		if(matcher.find()) {
			// This overload rewrites the given builder in place and returns that same builder.
			return strToEncode.replace(0, strToEncode.length(), matcher.replaceAll(END_SCRIPT_REPLACEMENT));
		}
		return strToEncode;

	}

}
