package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.ShortcutList;

/**
 * Color pallet tab of the format dialog box. This panel shows the color settings for background color and borders.
 *
 */
public interface FormatColorLinesTabBean extends FormatTabBean {

	/**
	 * Returns the property bag list containing the colors to be displayed in the color palette widget.
	 *
	 * @return color picker property bag containing the colors.
	 */
	public ShortcutList getColorPicker();

	/**
	 * Sets the property bag list containing the colors to be displayed in the color palette widget.
	 *
	 * @param colorPicker property bag containing the colors.
	 */
	public void setColorPicker(ShortcutList colorPicker);

	/**
	 * Returns the background color.
	 *
	 * @return String background color.
	 */
	public String getBackgroundColor();

	/**
	 * Returns the top border color.
	 *
	 * @return String top border color.
	 */
	public String getTopBorderColor();

	/**
	 * Returns the top border style.
	 *
	 * @return int top border style.
	 */
	public int getTopBorderStyle();

	/**
	 * Returns the left border color.
	 *
	 * @return String left border color.
	 */
	public String getLeftBorderColor();

	/**
	 * Returns the left border style.
	 *
	 * @return int left border style.
	 */
	public int getLeftBorderStyle();

	/**
	 * Returns the right border color.
	 *
	 * @return String right border color.
	 */
	public String getRightBorderColor();

	/**
	 * Returns the right border style.
	 *
	 * @return int right border style.
	 */
	public int getRightBorderStyle();

	/**
	 * Returns the bottom border color.
	 *
	 * @return String bottom border color.
	 */
	public String getBottomBorderColor();

	/**
	 * Returns the bottom border style.
	 *
	 * @return int bottom border style.
	 */
	public int getBottomBorderStyle();
}
