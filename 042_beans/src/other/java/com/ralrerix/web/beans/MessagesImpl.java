/*
 * Wraps a single ResourceBundle, taken from ResourceBundleCache for a bundle name and locale, as a
 * Messages object. Both getString overloads re-decode the looked-up text and never throw: each
 * returns a placeholder on any failure. MessagesManager builds these objects and then sets itself
 * as the owning manager through the package-private setter.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.log.Level;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class MessagesImpl implements Messages
{
    private ResourceBundle _messagesBundle;
    private Locale _locale;
    private String _localeId;
	private MessagesManager _messagesManager;
	
	private final static String CLASSNAME = MessagesImpl.class.getName();

    public MessagesImpl( String bundleName, String localeId, Locale locale )
    {
        this._locale = locale;
        this._localeId = localeId;
        // The bundle is fetched once here, and every later lookup uses this instance.
        _messagesBundle = ResourceBundleCache.getBundle(bundleName, locale);
    }

    /**
     * Get message specified by key.  Bundle is assumed to be in ISO 8859-1 
     * charset. It is converted to UTF-8 charset.
     */
    public String getString(String key)
    {
		String msg = null;
		try {
			if (Log.logger.isLoggable(Level.FINEST)) Log.logger.entering(CLASSNAME, "getString", new Object[]{key});
	        try {
	            // Encodes the text to ISO 8859-1 bytes and decodes those bytes as UTF-8, which
	            // repairs UTF-8 files read as Latin-1. For example, "é" stored as bytes C3 A9
	            // arrives as the two characters "Ã©", goes back to bytes C3 A9 and becomes "é".
	            msg = new String(_messagesBundle.getString(key).getBytes("8859_1"), "UTF8"); 
	        } catch(Exception e) {
		        // Any exception, not only a missing key, produces this bracketed text naming the
		        // key.
		        msg = "[String with key '"+key+"' was not found]";
	        }
			return msg;
		} finally {
			// Runs in the finally block, so the exit is logged with the final message on every
			// path.
			if (Log.logger.isLoggable(Level.FINEST)) Log.logger.exiting(CLASSNAME, "getString", msg);
		}
    }
	
    /**
     * Get message specified by key.  Bundle is assumed to be in ISO 8859-1
     * charset. It is converted to UTF-8 charset.
     */
    public String getString(String key, String defaultEnglishMsg)
	{
		String msg = null;
		try {
			if (Log.logger.isLoggable(Level.FINEST)) Log.logger.entering(CLASSNAME, "getString", new Object[]{key});
	        try {
	            msg = new String(_messagesBundle.getString(key).getBytes("8859_1"), "UTF8");
	        } catch(Exception e) {
		        // The fallback is wrapped in asterisks: "Save" gives "*Save*", and a null default
		        // gives "*null*".
		        msg = '*'+defaultEnglishMsg+'*';
	        }
			return msg;
		} finally {
			if (Log.logger.isLoggable(Level.FINEST)) Log.logger.exiting(CLASSNAME, "getString", msg);
		}
    }
	
    /*
    * Retrieve messages in the array format
    */
    public String[] getStringArray(String key)
    {
        // Nothing is caught and nothing is re-decoded here, so a missing key surfaces as
        // ResourceBundle's MissingResourceException.
        return _messagesBundle.getStringArray(key);
    }

    public Locale getLocale()
    {
        return _locale;
    }

    /**
     * Return locale ID like 1033
     */
    public String getLocaleId()
    {
        return _localeId;
    }
	
    public MessagesManager getMessagesManager(){
		return _messagesManager;
	}
	
	/**
	 * Until this is called, getMessagesManager returns null.
	 */
	void setMessagesManager(MessagesManager messagesManager){
		this._messagesManager = messagesManager;
	}
	
    
    public boolean hasString( String key ){
        boolean hasString = false;
        try{
            // The value is looked up only to test for the key; it is neither decoded nor returned.
            _messagesBundle.getString( key );
            hasString = true;
        }catch(MissingResourceException e){
            hasString = false;
        }
        return hasString;
    }
	
}
