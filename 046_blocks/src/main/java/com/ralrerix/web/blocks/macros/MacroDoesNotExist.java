/*
 * Checked exception signalling that a macro could not be registered, with its name kept and
 * prefixed to the given reason.
 */
package com.ralrerix.web.blocks.macros;

public class MacroDoesNotExist extends Exception {

	private static final long serialVersionUID = -387864430816150736L;

	private String macroName;

	public MacroDoesNotExist(String macroName, String message) {
		super("Macro " + macroName + ": " + message);
		this.macroName = macroName;
	}

	public String getMacroName() {
		return macroName;
	}
}
