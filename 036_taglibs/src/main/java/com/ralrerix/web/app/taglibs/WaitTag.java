/*
 * Custom tag without a body that passes its wait type, button flags and display mode straight to a
 * WaitTagHelper. The base tag gets that helper through getHelper, and the helper produces the
 * output.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class WaitTag extends AbstractNoBodyTag {

	private static final long serialVersionUID = -27596434004236154L;

	/**
	 * Transient, so the field is null after the tag is deserialized.
	 */
	private transient WaitTagHelper _helper;

    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.WaitTag";

	// Constructor
	public WaitTag() {
		_helper = new WaitTagHelper();
	}

	// Returns the helper.  This allows the helper to perform the display logic.
	@Override
	public AbstractNoBodyTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		// Rebuilds the helper lazily when the transient field was lost. The new helper starts from
		// its constructor defaults, not from earlier setter values.
		if(_helper == null)
			_helper = new WaitTagHelper();
		return _helper;
	}

	// Sets the wait type
	public void setType(String type)  {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setType", type);

		_helper.setType(type);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setType");
	}

	// Sets the additional flags of the wait tag
	public void setFlags(int flags) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setFlags", String.valueOf(flags));

		// The flags are a bit mask; the helper tests bits 1, 2 and 4.
		_helper.setFlags(flags);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setFlags");
	}
	
	public void setDisplayMode(String displayMode) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setDisplayMode", "Property value", displayMode);
		_helper.setDisplayMode(displayMode);
	}
}
