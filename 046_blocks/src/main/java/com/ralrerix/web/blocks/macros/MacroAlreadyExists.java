/*
 * Checked exception signalling that a macro name is already registered, carrying the name and the
 * class name of the macro already bound to it.
 */
package com.ralrerix.web.blocks.macros;

public class MacroAlreadyExists extends Exception {

	private static final long serialVersionUID = 2084050674290600059L;

	private String macroName;

	private String existingFQCN; // fully qualified class name

	public MacroAlreadyExists(String macroName, String existingFullyQualifiedClassName) {
		// The message names both the duplicate macro and the class that already defines it.
		super("Macro '" + macroName + "' is already defined as originating from '" + existingFullyQualifiedClassName + "'.");
		this.macroName = macroName;
		this.existingFQCN = existingFullyQualifiedClassName;
	}

	public String getMacroName() {
		return macroName;
	}

	public String getExistingFQCN() {
		return existingFQCN;
	}

}
