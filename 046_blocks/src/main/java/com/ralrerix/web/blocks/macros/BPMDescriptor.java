package com.ralrerix.web.blocks.macros;

import com.ralrerix.web.blocks.BlockContext;

/**
 * This macro class obtains the descriptor string for the given string key. The key is identified by this macro's arguments, which are composed of either just the descriptor key or a separator character (the pipe character "|") followed by a default value (in case the
 * requested key is not found). The separator character, for obvious reasons, cannot be part of the descriptor key. If only the key is supplied and it results in no existing key, then an empty string is returned as the default.
 * 
 */
public class BPMDescriptor implements BlockPropertyMacro {

	/**
	 * This is the implementation for interface BlockPropertyMacro.
	 */
	public String expand(String args, BlockContext blockContext) {
		String key;
		String defaultValue;

		// Splits at the first pipe only, so the key can never contain one while the default value
		// can.
		int pos = args.indexOf('|');
		if (pos >= 0) {
			key = args.substring(0, pos);
			defaultValue = args.substring(pos + 1);
		} else {
			key = args;
			defaultValue = null;
		}

		if ((key != null) && (!key.trim().equals("")) && (blockContext != null) && (blockContext.getMessages() != null)) {
			String result = blockContext.getMessages().getString(key);
			// Missing keys come back as text starting with "[String" instead of null, which is
			// treated as not found; result is assumed non-null.
			if (result.startsWith("[String")) {
				result = null; // this string does not exist - i.e. key not found.
			}
			if (result != null) {
				return result;
			}
		}

		if ((defaultValue != null) && (!defaultValue.equals(""))) {
			// A blank key or unknown key falls back to the default wrapped in asterisks, e.g.
			// "x|Save" gives "*Save*" when "x" is missing.
			return "*" + defaultValue + "*"; // default value is wrapped in asterisks
		}

		return "";
	}

}
