package com.ralrerix.web.app.beans;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.platform.ParameterBuilder;

/** 
 * Base class for components whose state can be saved and restored as a String.
 */
public abstract class AbstractPersistableAppComponent extends AbstractAppComponent implements RequestPersistable
{
	// **********************************************************************
	// PROTECTED FIELDS
	// **********************************************************************

	/** Use this field as the delimiter to separate different status information in a string */
	protected static final String STATE_DELIMITOR = ";";

	/** Use this field as the delimiter to separate different status items within their own category */
	protected static final String STATE_ITEM_SEPARATOR = ":";

	// **********************************************************************
	// PRIVATE FIELDS
	// **********************************************************************

	// Private static class name. This field facilitates logging.
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractPersistableAppComponent";

	// **********************************************************************
	// CONSTRUCTORS
	// **********************************************************************

	/**
	 * Default constructor.
	 */
	public AbstractPersistableAppComponent()
	{
		// Components start open, so by default their state is saved.
		this(true);
	}

	/**
	 * Second constructor. Will save the state only if the isOpen condition is
	 * true.
	 * @param isOpen the initial open state
	 */
	protected AbstractPersistableAppComponent(boolean isOpen)
	{
		super(isOpen);
	}

	// **********************************************************************
	// PUBLIC METHODS
	// **********************************************************************

	/**
	 * Saves the current state of the object as a String.  
	 * @return the string representing the state of the object to be saved
	 */
	public String saveState()
	{
		// Format 0 is the flat format, as the three-argument saveState shows.
		return saveState(0);
	}

	/**
	 * Subclass can override this to decide if the state of object is enabled to be created.
	 * @return save state is possible
	 */
	protected boolean isSaveStateEnabled()
	{
		// By default, a closed component saves no state of its own.
		return isOpen();
	}

	/**
	 * Override to enable/disable state saving
	 */
	public void addChildStateInfo(
		ParameterBuilder paramBuilder,
		int serializeFormat)
	{
		// Children are still saved while this component is closed if forced saving is on.
		if (isSaveStateEnabled() || isForcedChildrenStateSaving())
		{
			super.addChildStateInfo(paramBuilder, serializeFormat);
		}
	}

	/**
	 * Saves the current state of the object as a String. There are two formats for the state 
	 * (e.g. XML and FLAT). The <code>format</code> parameter allows you to choose which 
	 * format is used to save the current state of the object.
	 *  
	 * @param format flat or XML
	 * @return the string representing the state of the object to be saved
	 */
	public String saveState(int format)
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.entering(CLASS_NAME, "saveState", String.valueOf(format));
		StringBuffer ret = new StringBuffer();
		saveState(ret, format);
		String returnString = ret.toString();
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.exiting(CLASS_NAME, "saveState", returnString);
		return returnString;
	}
	// **********************************************************************
	// PROTECTED METHODS
	// **********************************************************************

	/* 
	 * Saves the state without wrapping parentheses</code>.
	 * 
	 * @param state the buffer that contains the state of the object
	 * @param format flat or XML
	 * @throws UnsupportedOperationException if the save state operation is not supported.
	 * 
	 */
	public void saveState(StringBuffer state, int format)
		throws UnsupportedOperationException
	{
		// Priority 0 is the default.
		this.saveState(state, format, 0);
	}

	/* 
	 * Saves the state without wrapping parentheses</code>.
	 * 
	 * @param state the buffer that contains the state of the object
	 * @param format flat or XML
	 * @throws UnsupportedOperationException if the save state operation is not supported.
	 * 
	 */
	public void saveState(
		StringBuffer state,
		int format,
		int priority2Save)
		throws UnsupportedOperationException
	{

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.entering(CLASS_NAME, "saveState", String.valueOf(format));

		// When disabled, nothing is appended, so saveState(int) returns an empty string.
		if (isSaveStateEnabled())
		{
			// Created up front so the XML branch can fall back to flat output on the same buffer.
			FlatStateSerializer fs = new FlatStateSerializer(state);

			if (format == 0)
			{
				// Passes no tokenizer, since this path only writes state.
				doFlatState(fs, format, null, priority2Save);
			}
			else
			{
				try
				{
					// If XML is not supported, the flat form is written to the same buffer
					// instead.
					saveXMLState(new XMLStateSerializer(state), format, priority2Save);
				}
				catch (UnsupportedOperationException e)

				{
					doFlatState(fs, format, null, priority2Save);
				}

			}

		}
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.exiting(CLASS_NAME, "saveState");
	}

	/** 
	 * Creates the FLAT state string (see WebObjectsConstants for format constants). 
	 * Example usage:
  	 * <pre>
	 *
	 * protected void doFlatState(FlatStateSerializer fs, int format, FlatStateTokenizer st) 
	 * {
	 *		fs.addInt(_width);
	 *		fs.addInt(_height); 
	 *	}
	 * </pre>
	 * 
	 * @param fs saves the object flat state as serialized data
	 * @param format flat or XML
	 * @param st extracts the object flat state from serialized data
	 */
	protected void doFlatState(
		FlatStateSerializer fs,
		int format,
		FlatStateTokenizer st)
	{
		// A non-null fs means write. Otherwise state is read from st, which must then be non-null.
		// The reads must match the writes in order and count.
		if (fs != null)
		{
			fs.addInt(getLeft());
			fs.addInt(getTop());
			fs.addBoolean(isModal());
			fs.addBoolean(isDialog());
			// The open flag is written only for dialogs.
			if (isDialog())
			{
				fs.addBoolean(isOpen());
			}
		}
		else
		{
			setLeft(st.nextInt());
			setTop(st.nextInt());
			setIsModal(st.nextBoolean());
			setIsDialog(st.nextBoolean());
			// This check uses the value just read by setIsDialog, so reading follows the same
			// condition as writing.
			if (isDialog())
			{
				setIsOpen(st.nextBoolean());
			}
		}
	}

	/**
	 * @return whether the browser setting with the given name is "1"; <code>true</code> if no settings are available
	 */
	protected boolean isCookieOpen(String cookieName)
	{
		// Defaults to open when there is no context or no browser settings.
		boolean isOpen = true;

		if (getAppContext() != null)
		{
			BrowserSettings bs = getAppContext().getBrowserSettings();
			if (bs != null)
			{
				// Any value other than "1", including a missing setting, counts as closed.
				isOpen = "1".equals(bs.getValue(cookieName));
			}
		}

		return isOpen;
	}

}
