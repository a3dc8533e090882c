package com.ralrerix.web.blocks.macros;

import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.preferences.PreferenceDefinition;

/**
 * This macro class is used to obtain the preference value for the given preference key. The arguments are composed of either just the preference key or the key followed by a separator character (the pipe character "|") and a default value, which is returned when
 * the preference is not found. Without a default value an empty string is returned. Boolean preferences stored as "1" or "0" are returned as "true" or "false".
 */
public class BPMPreference implements BlockPropertyMacro {

	/**
	 * This is the implementation for interface BlockPropertyMacro.
	 */
	public String expand(String args, BlockContext blockContext) {
		String prefKey;
		String defaultValue;

		int pos = args.indexOf('|');
		if (pos >= 0) {
			prefKey = args.substring(0, pos);
			defaultValue = args.substring(pos + 1);
		} else {
			prefKey = args;
			defaultValue = null;
		}

		// Trimming happens before the lookup, so " key " and "key" find the same preference.
		if (prefKey != null) {
			prefKey = prefKey.trim();
		}

		if ((prefKey != null) && (!prefKey.equals("")) && (blockContext != null) && (blockContext.getPreferences() != null)) {
			String prefValue = blockContext.getPreferences().getValue(prefKey);
			PreferenceDefinition prefDef = blockContext.getPreferences().getDefinition(prefKey);
			String result = normalizePreferenceValue(prefValue, prefDef);
			if (result != null) {
				return result;
			}
		}

		// An empty default such as "key|" gives the same empty result as no default.
		if ((defaultValue != null) && (!defaultValue.equals(""))) {
			return defaultValue;
		}

		return "";
	}

	/**
	 * Only "1" and "0" of a boolean preference are rewritten; any other value, or a preference
	 * with no definition, is returned as stored.
	 */
	private String normalizePreferenceValue(String prefValue, PreferenceDefinition prefDef) {
		if ((prefValue != null) && (prefDef != null)) {
			if (prefDef.getType().equals("boolean")) {
				if (prefValue.equals("1")) {
					return Boolean.TRUE.toString();
				} else if (prefValue.equals("0")) {
					return Boolean.FALSE.toString();
				}
			}
		}

		return prefValue;
	}

}
