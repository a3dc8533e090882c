package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Writes the string value of a property of the page or of a named child component, optionally HTML
 * or JavaScript encoded.
 */
public class BeanValueTagHelper extends AbstractNoBodyTagHelper
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.BeanValueTagHelper";

	/** Name of the "master" of this bean property, may be null if the "master" is the page instance */
	private java.lang.String _name = null;

	/** The specific property of the master that will be displayed */
	private java.lang.String _property = null;

	/** Whether the String value should be encoded for html markup characters */
	private boolean _encode = false;

	private boolean _jsEncode = false;

	/**
	 * Resets every attribute to its default so a pooled helper does not carry values into the next
	 * tag use.
	 */
	@Override
	public void cleanState()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState");
		}
		super.cleanState();
		_name = null;
		_property = null;
		_encode = false;
		_jsEncode = false;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}

	@Override
	public MarkupOutput getContent() throws IOException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContent");
		}
		// Stays null if the factory call is never reached, so callers can receive null from this
		// method.
		MarkupOutput output = null;
		String value;
		try {
			value = getValue();
			output = WebBeanFactory.getInstance().newMarkupOutput();
			// Encoding is chosen only for a non-empty value, and HTML encoding wins when both
			// flags are set; a null or empty value goes to plain append.
			if (value != null && value.length() > 0 && _encode) {
				output.appendHtml(value);
			}
			else if (value != null && value.length() > 0 && _jsEncode) {
				output.appendJS(value);
			}
			else {
				output.append(value);
			}
		}
		catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", "Exception.", e);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getContent", output);
		}
		return output;
	}

	/**
	 * Resolves the master component and reads the named property from it by reflection, returning
	 * its string form.
	 */
	private String getValue() 
		throws InvocationTargetException, IllegalArgumentException, IllegalAccessException, SecurityException, NoSuchMethodException
	{
		WebComponent master = null;
		if (_name == null) // if no name is specified it's the page
		{
			master = _mstrPage; 
		}
		else if (_mstrPage != null && _mstrPage.getRoot() != null)
		{
			master = _mstrPage.getRoot().searchChild(_name);
		}
		// When a name is given but the page or its root is null, master stays null and the
		// reflective lookup runs against null.
		Object value = ReflectionHelper.get(master, _property);
		// A null property value throws here; getContent catches it and logs a warning.
		String result = value.toString();
		return result;
	}

	/**
	 * Sets the name of the property to be displayed.
	 * 
	 * @param property - The name of the property to be displayed
	 */
	public void setProperty(String property)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setProperty", "Property value", property);
		}
		_property = property;
	}

	/** 
	 * Sets the name of the component in Web objects that starts the searching for the property specified in setProperty().
	 * 
	 * @param	name - The name of the component.
	 *			If no name is specified, the page instance will be used for searching the property.
	 */
	public void setName(String name)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setName", "Property value", name);
		}
		_name = name;
	}

	/** 
	 * Sets whether the String value should be encoded for html markup characters.
	 * 
	 * @param	encode - Whether the String value should be encoded for html markup characters
	 */
	public void setEncode(boolean encode)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setEncode", "Property value", String.valueOf(encode));
		}
		_encode = encode;
	}

	public void setJsEncode(boolean jsEncode)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setJsEncode", "Property value", String.valueOf(jsEncode));
		}
		_jsEncode = jsEncode;
	}
}
