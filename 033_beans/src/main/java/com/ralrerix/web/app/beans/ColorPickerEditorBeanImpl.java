/*
 * Holds three string properties for a color picker editor, logging each read and write at FINE
 * level. setCurrentColor accepts only 6- or 7-character values and adds a leading '#' when one is
 * missing. doFlatState writes the three values after the parent's state and reads them back in the
 * same order through the setters, so a restored color passes the same length check. The bean
 * always reports itself as an editor and as enabled, and it hands events to
 * ColorPickerBeanEventHandler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.WebEventHandler;

class ColorPickerEditorBeanImpl extends AbstractViewBeanParserBean implements ColorPickerEditorBean{

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ColorPickerEditorBeanImpl";
	private String _boneID = "";
	private String _controlID = "";
	/**
	 * Default white, kept whenever setCurrentColor receives null or a value of the wrong length.
	 */
	private String _currentColor = "#FFFFFF";
	
	public ColorPickerEditorBeanImpl(){
	}

	@Override
	public void setActiveBoneID(String boneID) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, 
					CLASS_NAME,
					"setActiveBoneID", "Property value", boneID); // _NON_NLS
		}
		_boneID = boneID;
	}

	@Override
	public String getActiveBoneID() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,
				    CLASS_NAME,
				    "getActiveBoneID", "Property value", _boneID); // _NON_NLS
		}
		return _boneID;
	}
	
	@Override
	public void setActiveControlID(String controlID) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
					"setActiveControlID", "Property value", controlID); // _NON_NLS
		}
		_controlID = controlID;
	}

	@Override
	public String getActiveControlID() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
				    "getActiveControlID", "Property value", _controlID); // _NON_NLS
		}
		return _controlID;
	}

	@Override
	public void setCurrentColor(String color) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"setCurrentColor", color); // _NON_NLS
		}
		// Values of any other length, and null, are ignored and the previous color stays. For
		// example "FF0000" becomes "#FF0000", "#FF0000" is kept as given, and "FFF" leaves the
		// field unchanged.
		if(color !=null && (color.length() == 6 || color.length() == 7)){
			//Add a # if color string does not start with a #  
			if(!color.substring(0,1).equalsIgnoreCase("#")){
				_currentColor = "#"+color;
			}else{
				_currentColor = color;
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"setCurrentColor"); // _NON_NLS
		}
	}

	@Override
	public String getCurrentColor() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,
				    CLASS_NAME,
				    "getCurrentColor", "Property value", _currentColor); // _NON_NLS
		}
		return _currentColor;
	}

	@Override
	protected void doFlatState(FlatStateSerializer pSerializer, int pOptions, FlatStateTokenizer pTokenizer)
	{
		// Parent state comes first, so the tokenizer is already past the parent's tokens when the
		// three values below are read.
		super.doFlatState(pSerializer, pOptions, pTokenizer);
		if (pSerializer != null)
		{
			//special attributes
			pSerializer.addStr(_boneID);
			pSerializer.addStr(_controlID);
			pSerializer.addStr(_currentColor);
		}
		else
		{
			//special attributes
			setActiveBoneID(pTokenizer.nextStr());
			setActiveControlID(pTokenizer.nextStr());
			// Going through the setter means a restored color gets the same length and '#'
			// handling as a live one.
			setCurrentColor(pTokenizer.nextStr());
		}
	}
	
	@Override
	public boolean isEditor() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,
				    CLASS_NAME,
				    "isEditor", "Property value", Boolean.valueOf(true)); // _NON_NLS
		}
		return true;
	}
	
	/**
	 * The Color Picker Editor is always enabled.
	 */
	public boolean isEnabled() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"isEnabled");	// _NON_NLS
		}

		boolean enabled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"isEnabled",String.valueOf(enabled));	// _NON_NLS
		}
		return enabled;
	}
	
	@Override
	protected WebEventHandler newDefaultEventHandler() {
		return new ColorPickerBeanEventHandler();
	}
}
