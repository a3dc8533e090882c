package com.ralrerix.workbench.common.commoncontrols;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

/**
 * Maintains commonly used utilities for GUI.
 */
public class GUIUtilities {
	/**
	 * Returns the base color intended for the panel.
	 * 
	 * @return Base color intended for the panel.
	 */
	public static Color getColor() {
		return SystemColor.menu;
	}

	/**
	 * Returns the base color intended for the panel text.
	 * 
	 * @return Base color intended for the panel text.
	 */
	public static Color getTextColor(){
		return SystemColor.menuText;
	}
	
	/**
	 * Returns the base font used for the panels.
	 * 
	 * @return Base font used for the panels.
	 */
	public static Font getFont() {
		// A new Font is made on each call; the renderer calls this for every painted row.
		return new Font("Dialog", Font.PLAIN, 12);
	}

	/**
	 * Returns the base font used for the panels.
	 * 
	 * @return Base font used for the panels.
	 */
	public static Font getFont(int nSize) {
		// Callers choose the size in points; plain "Dialog" face as in getFont().
		return new Font("Dialog", Font.PLAIN, nSize);
	}

	/**
	 * Returns the base font used for the panels.
	 * 
	 * @return Base font used for the panels.
	 */
	public static Font getFontBold() {
		// Same face and size as getFont() but bold, so bold rows keep the same width.
		return new Font("Dialog", Font.BOLD, 12);
	}

	/**
	 * Returns the base font used for the panels.
	 * 
	 * @return Base font used for the panels.
	 */
	public static Font getFontBold(int nSize) {
		return new Font("Dialog", Font.BOLD, nSize);
	}
}
