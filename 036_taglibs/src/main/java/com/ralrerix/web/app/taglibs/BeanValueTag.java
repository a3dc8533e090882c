package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * This class wraps a BeanValueTagHelper, allowing it to contain attributes extending the
 * functions of the tag.
 * 
 */
public class BeanValueTag extends AbstractNoBodyTag {
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.BeanValueTag";

    private static final long serialVersionUID = -27596434004236102L;
    
	/**
	 * The helper is transient, so after deserialisation it is null; getHelper recreates it, but
	 * the setters below use the field directly.
	 */
	private transient BeanValueTagHelper _helper = new BeanValueTagHelper();
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.taglibs.AbstractNoBodyTag#getHelper()
	 */
	public AbstractNoBodyTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		
		// Rebuilds the helper lost on deserialisation before it is handed out.
		if(_helper == null) {
			_helper = new BeanValueTagHelper();
		}
		
		return _helper;
	}

	// property setters
	// these set the properties on the helper, not directly on this tag.
	/**
	 * Name sets the name of the class/property combination to be shown
	 * @param className
	 */
	public void setName(String className) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setName", className);
		
		// Properties are passed to the helper, which does the rendering; the tag keeps no state of
		// its own.
		_helper.setName(className);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setName");
	}

	/**
	 * Bean sets the name of the class/property combination to be shown
	 * @param className
	 */
	public void setBean(String className) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setBean", className);
		
		// This is an alias of setName: the bean and name attributes set the same helper value, so
		// whichever setter runs last wins.
		_helper.setName(className);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setBean");
	}
	
	/**
	 * Property sets the property name of the class/property combination to be shown
	 * @param propertyName
	 */
	public void setProperty(String propertyName) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setProperty", propertyName);
		
		_helper.setProperty(propertyName);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setProperty");
	}

	/**
	 * Whether or not to HTML encode the value.
	 */
	public void setEncode(boolean encodeFlag) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setEncode", String.valueOf(encodeFlag));
		
		_helper.setEncode(encodeFlag);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setEncode");
	}
	
	/**
	 * Whether or not to JavaScript encode the value.
	 */
	public void setJsEncode(boolean jsEncodeFlag) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setJsEncode", String.valueOf(jsEncodeFlag));
		
		_helper.setJsEncode(jsEncodeFlag);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setJsEncode");
	}
}
