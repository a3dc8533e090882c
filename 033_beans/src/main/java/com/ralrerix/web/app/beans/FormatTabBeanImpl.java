package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebEventHandler;

/**
 * This is the base for the tabs of the format dialog; it should be extended by classes to form specific implementations.<br/>
 * Where a {@link FormatTabManagerBean} is the tab manager, the target values are read from it.
 */
class FormatTabBeanImpl extends TabBeanImpl implements FormatTabBean
{
	/**
	 * The name of this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FormatTabBeanImpl";

	/**
	 * The key of the bean to process
	 */
	private String _viewBeanKey;

	/**
	 * The target axis
	 */
	private int _targetAxis;

	/**
	 * The target position
	 */
	private int _targetPosition;
	
	/**
	 * The level the formatting is to be applied to
	 */
	private int _targetLevel;
	
	/**
	 * The list of type of element the formatting is to go to
	 */
	private String _selectedTypes;
	
	/**
	 * Cached on first successful lookup; it stays null while the tab manager is not a
	 * FormatTabManagerBean, and the check is repeated on every call until one is found.
	 */
	private FormatTabManagerBean formatTabMgr = null;

	/**
	 * @see com.ralrerix.web.app.beans.TabBeanImpl#newDefaultEventHandler()
	 */
	@Override
	protected WebEventHandler newDefaultEventHandler()
	{
		// Format tabs have no default event handler.
		return null;
	}

	/**
	 * Returns the bean key of the selected bean to process.
	 * @return String which is the bean key of the selected bean to process.
	 */
	public String getActiveViewKey()
	{
		// When a format tab manager exists, its value replaces the local one on every read, so a
		// value set on this tab is overwritten.
		if(getFormatTabManagerBean()!=null)
			_viewBeanKey = getFormatTabManagerBean().getActiveViewKey();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getActiveViewKey", "Property value", _viewBeanKey);
		return _viewBeanKey;
	}

	/**
	 * Sets the bean key of the selected bean to process.
	 * @param key the bean key of the selected bean to process.
	 */
	public void setActiveViewKey(String key)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "setActiveViewKey", "Property value", key);
		_viewBeanKey = key;
	}

	/**
	 * Returns the target axis in the view.
	 *
	 * @return int target axis
	 */
	public int getTargetAxis()
	{
		if(getFormatTabManagerBean()!=null)
			_targetAxis = getFormatTabManagerBean().getTargetAxis();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetAxis", "Property value", String.valueOf(_targetAxis));
		return _targetAxis;
	}

	/**
	 * Sets the target axis. The format tab manager's value, if there is one,
	 * takes precedence when it is read.
	 *
	 * @param row the target for formatting
	 */
	public void setTargetAxis(int row)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetAxis", "Property value", String.valueOf(row));
		_targetAxis = row;
	}

	/**
	 * Returns the position to which formatting needs to be applied.
	 *
	 * @return int target position
	 */
	public int getTargetPosition()
	{
		if(getFormatTabManagerBean()!=null)
			_targetPosition = getFormatTabManagerBean().getTargetPosition();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetPosition", "Property value", String.valueOf(_targetPosition));
		return _targetPosition;
	}

	/**
	 * Sets the target position. The format tab manager's value, if there is one,
	 * takes precedence when it is read.
	 *
	 * @param pos the target for formatting
	 */
	public void setTargetPosition(int pos)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetPosition", "Property value", String.valueOf(pos));
		_targetPosition = pos;
	}

	/**
	 * Returns the level to which formatting needs to be applied.
	 *
	 * @return int target level
	 */
	public int getTargetLevel()
	{
		if(getFormatTabManagerBean()!=null)
			_targetLevel = getFormatTabManagerBean().getTargetLevel();
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetLevel", "Property value", String.valueOf(_targetLevel));
		return _targetLevel;
	}

	/**
	 * Sets the target level. The format tab manager's value, if there is one,
	 * takes precedence when it is read.
	 *
	 * @param level the target for formatting
	 */
	public void setTargetLevel(int level)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetLevel", "Property value", String.valueOf(level));
		_targetLevel = level;
	}

	/**
	 * Sets the objects that the cell(s) being formatted relate to (target).
	 *
	 * @param selectedTypes target.
	 */
	public void setSelectedTypes(String selectedTypes) 
	{
		// Ignored on read while a format tab manager is present.
		_selectedTypes = selectedTypes;		
	}

	/**
	 * Gets the objects that the cell(s) being formatted relate to (target).
	 *
	 * @return String target.
	 */
	public String getSelectedTypes() 
	{
		// The manager's value overwrites the local field, as with the other target getters.
		if(getFormatTabManagerBean()!=null)
			_selectedTypes = getFormatTabManagerBean().getSelectedTypes();
		return _selectedTypes;
	}

	
	private FormatTabManagerBean getFormatTabManagerBean()
	{
		// Once cached, the manager is not rechecked even if the tab manager later changes.
		if(formatTabMgr==null && getTabManager() instanceof FormatTabManagerBean)
			formatTabMgr = (FormatTabManagerBean)getTabManager();
		return formatTabMgr;
	}
}
