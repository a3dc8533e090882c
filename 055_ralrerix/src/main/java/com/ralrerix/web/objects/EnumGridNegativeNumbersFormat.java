package com.ralrerix.web.objects;

/**
 * 
 * The EnumGridNegativeNumbersFormat interface contains enumerations for how to display numbers less than zero in a grid (negative numbers).
 * <em>GridNegativeNumbersFormatDefault</em>: (default).<br>
 * <em>GridNegativeNumbersFormatRed</em>: Display as red.<br>
 * <em>GridNegativeNumbersFormatParenthesis</em>: Display as parentheses around number.<br>
 * <em>GridNegativeNumbersFormatParenthesisRed</em>: Display as parentheses around number and as red.<br>
 */

public interface EnumGridNegativeNumbersFormat
{
	/**
	 * Indicates that the way negative numbers are displayed is the default behavior.
	 */
	public static final int GridNegativeNumbersFormatDefault	= 0;

	/**
	 * Indicates that negative numbers are displayed in red.
	 */
	public static final int GridNegativeNumbersFormatRed = 1;

	/**
	 * Indicates that parenthesis are displayed around negative numbers.
	 */
	public static final int GridNegativeNumbersFormatParenthesis = 2;

	/**
	 * Indicates that parenthesis are displayed around negative numbers and are drawn in red.
	 */
	public static final int GridNegativeNumbersFormatParenthesisRed = 3;
}
