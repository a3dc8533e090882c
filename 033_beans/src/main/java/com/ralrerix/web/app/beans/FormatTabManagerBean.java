package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.ViewBean;

/**
 * This interface defines the tab manager of the format dialog, holding the formatting target.
 *
 */
public interface FormatTabManagerBean extends TabManagerBean {
	/**
	 * Sets the bean key of the selected bean to process.
	 * @param key the bean key of the selected bean to process.
	 */
	public void setActiveViewKey(String key);
	
	/**
	 * Returns the bean key of the selected bean to process.
	 * @return String which is the bean key of the selected bean to process.
	 */
	public String getActiveViewKey();
	
	/**
	 * Returns the view bean the formatting is applied to.
	 */
	public ViewBean getViewBean();
	
	/**
	 * Returns the target axis in the view.
	 *
	 * @return int target axis
	 */
	public int getTargetAxis();
	
	/**
	 * Sets the target axis.
	 *
	 * @param targetAxis the target for formatting
	 */
	public void setTargetAxis(int targetAxis);
	
	/**
	 * Returns the position to which formatting needs to be applied.
	 *
	 * @return int target position
	 */
	public int getTargetPosition();
	
	/**
	 * Sets the target position.
	 *
	 * @param targetPosition the target for formatting
	 */
	public void setTargetPosition(int targetPosition);
	
	/**
	 * Returns the level to which formatting needs to be applied.
	 *
	 * @return int target level
	 */
	public int getTargetLevel();

	/**
	 * Sets the target level.
	 *
	 * @param targetLevel the target for formatting
	 */
	public void setTargetLevel(int targetLevel);

	/**
	 * Sets the target axis and position together.
	 * @param targetAxisPosition target, the combination of axis and position.
	 */
	public void setTargetAxisPosition(String targetAxisPosition);

	/**
	 * Reports whether the formatting target is a cross tab.
	 */
	public boolean isCrossTab();

	/**
	 * Reports whether the formatting target is a panel stack.
	 */
	public boolean isPanelStack();
}
