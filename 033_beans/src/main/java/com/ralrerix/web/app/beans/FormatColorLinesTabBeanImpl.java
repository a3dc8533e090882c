package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.ShortcutList;

/**
 * This implementation of a <i>tabbed dialog box</i> deals with the background and border colors of a cell.
 */
class FormatColorLinesTabBeanImpl extends FormatTabBeanImpl implements FormatColorLinesTabBean
{
	/**
	 * The name of this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FormatColorLinesTabBeanImpl";

	/**
	 * The color picker.
	 */
	private ShortcutList _colorPicker;

	/**
	 * The color of the background.
	 */
	private String _backgroundColor = "#ffffff";

	/**
	 * The color of the top border.
	 */
	private String _topBorderColor = "#ffffff";

	/**
	 * The style of the top border.
	 */
	private int _topBorderStyle = 0;

	/**
	 * The color of the left border.
	 */
	private String _leftBorderColor = "#ffffff";

	/**
	 * The style of the left border.
	 */
	private int _leftBorderStyle = 0;

	/**
	 * The color of the right border.
	 */
	private String _rightBorderColor = "#ffffff";

	/**
	 * The style of the right border.
	 */
	private int _rightBorderStyle = 0;

	/**
	 * The color of the bottom border.
	 */
	private String _bottomBorderColor = "#ffffff";

	/**
	 * The style of the bottom border.
	 */
	private int _bottomBorderStyle = 0;

	/**
	 * Default constructor.
	 */
	FormatColorLinesTabBeanImpl()
	{
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.FormatTabBeanImpl#doCollectData()
	 */
	@Override
	public void doCollectData()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "doCollectData");

		// The base class collects its data first, so the picker lookup below runs after the shared
		// tab state is ready.
		super.doCollectData();

		try
		{
			// The picker is fetched only once; a picker set through setColorPicker is kept rather
			// than replaced.
			if (_colorPicker == null)
			{
				// Any failure in this lookup chain is logged and leaves the picker null, so
				// getColorPicker may return null.
				_colorPicker = getAppContext().getPageManager().getSystemPickerList().getPicker("colorPicker");
			}
		}
		catch (Exception e)
		{
			// Only the exception message is logged, not the stack trace.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "doCollectData", "Color picker could not be initialized: " + e.getMessage());
		}

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "doCollectData");
	}

	/**
	 * Always returns true.
	 *
	 * @return boolean true
	 */
	@Override
	public boolean isAvailable()
	{
		// This tab is available whatever the target of the format dialog.
		boolean result = true;

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "isAvailable", "Property value", String.valueOf(result));
		return result;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.FormatColorLinesTabBean#getColorPicker()
	 */
	@Override
	public ShortcutList getColorPicker()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getColorPicker", "Property value", _colorPicker);
		return _colorPicker;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.FormatColorLinesTabBean#setColorPicker(com.ralrerix.web.app.ShortcutList)
	 */
	@Override
	public void setColorPicker(ShortcutList colorPicker)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "setColorPicker", "Property value", colorPicker);
		_colorPicker = colorPicker;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.FormatColorLinesTabBean#getBackgroundColor()
	 */
	@Override
	public String getBackgroundColor()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getBackgroundColor", "Property value", _backgroundColor);
		// The colors and styles are never assigned in this class, so the getters return the field
		// defaults: "#ffffff" for colors and 0 for styles.
		return _backgroundColor;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.FormatColorLinesTabBean#getTopBorderColor()
	 */
	@Override
	public String getTopBorderColor()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getTopBorderColor", "Property value", _topBorderColor);
		return _topBorderColor;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.FormatColorLinesTabBean#getTopBorderStyle()
	 */
	@Override
	public int getTopBorderStyle()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getTopBorderStyle", "Property value", String.valueOf(_topBorderStyle));
		return _topBorderStyle;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.FormatColorLinesTabBean#getLeftBorderColor()
	 */
	@Override
	public String getLeftBorderColor()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getLeftBorderColor", "Property value", _leftBorderColor);
		return _leftBorderColor;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.FormatColorLinesTabBean#getLeftBorderStyle()
	 */
	@Override
	public int getLeftBorderStyle()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getLeftBorderStyle", "Property value", String.valueOf(_leftBorderStyle));
		return _leftBorderStyle;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.FormatColorLinesTabBean#getRightBorderColor()
	 */
	@Override
	public String getRightBorderColor()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getRightBorderColor", "Property value", _rightBorderColor);
		return _rightBorderColor;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.FormatColorLinesTabBean#getRightBorderStyle()
	 */
	@Override
	public int getRightBorderStyle()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getRightBorderStyle", "Property value", String.valueOf(_rightBorderStyle));
		return _rightBorderStyle;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.FormatColorLinesTabBean#getBottomBorderColor()
	 */
	@Override
	public String getBottomBorderColor()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getBottomBorderColor", "Property value", _bottomBorderColor);
		return _bottomBorderColor;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralrerix.web.app.beans.FormatColorLinesTabBean#getBottomBorderStyle()
	 */
	@Override
	public int getBottomBorderStyle()
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getBottomBorderStyle", "Property value", String.valueOf(_bottomBorderStyle));
		return _bottomBorderStyle;
	}

	/**
	 * @see WebBean#doFlatState(com.ralrerix.utils.serialization.FlatStateSerializer, int,
	 * com.ralrerix.utils.serialization.FlatStateTokenizer)
	 */
	@Override
	protected void doFlatState(FlatStateSerializer writer, int flags, FlatStateTokenizer tokenizer)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "doFlatState", new Object[]{writer, String.valueOf(flags), tokenizer});
		// No fields of this class are serialized; the color picker is fetched again in
		// doCollectData after state is restored.
		super.doFlatState(writer, flags, tokenizer);
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "doFlatState");
	}
}
