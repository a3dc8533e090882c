package com.ralrerix.web.blocks.macros;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.blocks.BlockContext;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class maintains the definitions of macros and expands macro references in property strings that follow the pattern {macroname:arguments}, where "macroname" specifies the macro to use and the string "arguments" is passed to it for processing. Macro names
 * must be unique. References to unknown macros are left in the string.
 */
public class BlockPropertyMacros {

	// registered macros by macro name
	private Map<String, BlockPropertyMacro> macros = new HashMap<String, BlockPropertyMacro>();

	// defn of pattern that symbolizes a macro in the format of {macroname:arguments}, where:
	// - 'macroname' is at least one word character long,
	// - followed by the separator character of ":",
	// - and followed by the arguments, which is at least 1 character not being the closing curly bracket "}".
	// see method parseMacroReference() for parsing.
	private static final Pattern macroPattern = Pattern.compile("\\{[\\w]+:[^}]+\\}");

	/**
	 * Registers one instance per name, created through the class's no-argument constructor; a name
	 * already used throws and keeps the existing macro.
	 */
	public void addMacro(String mname, String classFQClassname) throws MacroDoesNotExist, MacroAlreadyExists {
		if (macros.containsKey(mname)) {
			throw new MacroAlreadyExists(mname, macros.get(mname).getClass().getName());
		}

		// get Java class by name and attempt to make an instance, throw an appropriate exception on failure. On success make an entry into the macros map.
		try {
			Class<?> c = Class.forName(classFQClassname);
			BlockPropertyMacro macroInstance = (BlockPropertyMacro) c.newInstance();
			macros.put(mname, macroInstance); // all the heavy-lifting worked - no exceptions
		} catch (ClassNotFoundException e) {
			throw new MacroDoesNotExist(mname, "Class '" + classFQClassname + "' is not accessible.");
		} catch (InstantiationException e) {
			throw new MacroDoesNotExist(mname, "Cannot create an instance of class '" + classFQClassname + "'.");
		} catch (IllegalAccessException e) {
			throw new MacroDoesNotExist(mname, "Cannot create an instance of class '" + classFQClassname + "'.");
		} catch (ClassCastException e) {
			throw new MacroDoesNotExist(mname, "Cannot cast an instance of class '" + classFQClassname + "' to a BlockPropertyMacro.");
		}
	}

	/**
	 * Rebuilds the string only when a macro pattern is found; otherwise the original string is
	 * returned unchanged.
	 */
	public String expandPropertyValue(String propValue, BlockContext blockContext) {
		Matcher m = macroPattern.matcher(propValue);

		boolean hasSubStrings = m.find(); // find sub-strings that may be macros.

		if (hasSubStrings) {
			StringBuffer sb = new StringBuffer(propValue.length()); // estimate capacity
			do {
				String cleaned = m.group();
				// Strips the braces, e.g. "{pref:lang}" becomes "pref:lang" for parsing.
				cleaned = cleaned.substring(1, cleaned.length() - 1); // eliminate the curly braces
				MacroReference macroRef = parseMacroReference(cleaned);
				if (macroRef != null) {
					// A null expansion result would fail in quoteReplacement, so every macro must
					// return a string.
					String replaceValue = macroRef.getMacroInstance().expand(macroRef.getMacroArgs(), blockContext);
					// use quoteReplacement() to escape any dollar sign used within replacement value to prevent appendReplacement confusing it as a group reference
					replaceValue = Matcher.quoteReplacement(replaceValue);
					m.appendReplacement(sb, replaceValue);
				} else {
					// replace $ with \$ to quote for Matcher appendReplacement so can escape any dollar signs to prevent appendReplacement confusing it as a group reference
					String quotedValue = StringUtils.replaceCharsWithStrings(m.group(), new char[] { '$' }, new String[] { "\\$" });
					m.appendReplacement(sb, Matcher.quoteReplacement(quotedValue));
				}
			} while (m.find());
			m.appendTail(sb); // add remaining string
			return sb.toString();
		}

		return propValue;
	}

	/**
	 * this boolean returns TRUE if the input string contains a macro pattern within its text. FALSE should be most common. It is used in the case of a large number of searches for the existence of macros, and a quick use of String.indexOf is performed against the given
	 * string before running the Pattern matching.
	 * 
	 * @param propValue
	 * @return TRUE indicates that the parameter contains a macro pattern and FALSE that it does not
	 */
	public static boolean containsMacro(String propValue) {
		int posOpeningBracket = propValue.indexOf('{');
		if (posOpeningBracket == -1) {
			return false; // if no curly brackets then there is no possible macro by simple definition
		} else {
			// possible matches exist based on a crude check with curly braces. Search for more definitive case with regex.
			Matcher m = macroPattern.matcher(propValue);
			return m.find(); // find sub-strings that may be macros.
		}
	}

	/**
	 * Returns null for text with no name before the colon or for a name never registered. The
	 * first colon splits, so arguments may contain further colons.
	 */
	private MacroReference parseMacroReference(String propValue) {
		MacroReference result = null;

		int pos = propValue.indexOf(':', 0);
		if (pos > 0) {
			String macroName = propValue.substring(0, pos);
			String macroArgs = propValue.substring(pos + 1);

			if (macros.containsKey(macroName)) {
				result = new MacroReference(macroName, macroArgs, macros.get(macroName));
			}
		}

		return result;
	}

	private static class MacroReference {

		private String macroArgs;

		private BlockPropertyMacro macroInstance;

		public MacroReference(String macroName, String macroArgs, BlockPropertyMacro macroInstance) {
			this.macroArgs = macroArgs;
			this.macroInstance = macroInstance;
		}

		public String getMacroArgs() {
			return macroArgs;
		}

		public BlockPropertyMacro getMacroInstance() {
			return macroInstance;
		}
	}
}
