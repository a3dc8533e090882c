package com.ralrerix.web.app.beans;

/**
 * This interface acts as a base for all <i>tabs</i> of the <i>Format dialog</i>.
 *
 */
public interface FormatTabBean extends TabBean {

	/**
	 * Returns the target axis in the view.
	 *
	 * @return int target axis
	 */
	public int getTargetAxis();

	/**
	 * Sets the target axis in the view.
	 *
	 * @param axis target.
	 */
	public void setTargetAxis(int axis);

	/**
	 * Returns the position to which formatting needs to be applied.
	 *
	 * @return int target position
	 */
	public int getTargetPosition();

	/**
	 * Sets the position to which formatting needs to be applied.
	 *
	 * @param position target.
	 */
	public void setTargetPosition(int position);

	/**
	 * Returns the level to which formatting needs to be applied.
	 *
	 * @return int target level
	 */
	public int getTargetLevel();

	/**
	 * Sets the level elements to which formatting needs to be applied.
	 *
	 * @param level target.
	 */
	public void setTargetLevel(int level);

	/**
	 * Sets the objects that the cell(s) being formatted relate to (target).
	 *
	 * @param selectedTypes target.
	 */
	public void setSelectedTypes(String selectedTypes);

	/**
	 * Gets the objects that the cell(s) being formatted relate to (target).
	 *
	 * @return String target.
	 */
	public String getSelectedTypes();

}
