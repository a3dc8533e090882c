/*
 * Serves localized strings from a resource bundle for one locale, fetched through a bundle cache
 * when built. getString re-reads each value's ISO-8859-1 bytes as UTF-8 and returns a placeholder
 * text naming the key on any failure, while hasString reports whether the key exists.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.log.Level;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Implementation of localizable strings.
 */
class MessagesImpl implements Messages {
	private ResourceBundle _messagesBundle;
	private Locale _locale;
	private String _localeId;
	private MessagesManager _messagesManager;
	
	private static final String CLASSNAME = MessagesImpl.class.getName();
	
	public MessagesImpl(String bundleName, String localeId, Locale locale) {
		_locale = locale;
		_localeId = localeId;
		// Bundle lookup happens once here; every later call reads this same bundle.
		_messagesBundle = ResourceBundleCache.getBundle(bundleName, locale);
	}

	
	public String getString(String key) {
		
		String result = null;
		
		String METHOD = "getString";
		try 
		{
			if (Log.logger.isLoggable(Level.FINEST)) Log.logger.entering(CLASSNAME, METHOD, new Object[]{key});
			try
			{
			    //correct the mis-interpretation when storing the UTF8 content into properies files
			    result=new String(_messagesBundle.getString(key).getBytes("8859_1"), "UTF8");
				return result;
			}
			catch(Exception e)
			{
				// Any exception, such as a missing key, ends here, so callers get this text and
				// never an exception.
				result = "[String with key '" + key + "' was not found]";
				return result;
			}
		}
		finally{
			if (Log.logger.isLoggable(Level.FINEST)) Log.logger.exiting(CLASSNAME, METHOD, result);
		}
	}
	
	public String[] getStringArray(String key) {
		// No decoding or placeholder here; a missing key raises MissingResourceException to the
		// caller.
		return _messagesBundle.getStringArray(key);
	}

	public Locale getLocale() {
		return _locale;
	}
	
	public String getLocaleId() {
		return _localeId;
	}

	public MessagesManager getMessagesManager() {
		return _messagesManager;
	}


	void setMessagesManager(MessagesManager messagesManager) {
		_messagesManager = messagesManager;
	}


	public boolean hasString(String key) {
		try {
			// Only the lookup matters; the value is discarded and no UTF-8 decoding is done.
			_messagesBundle.getString(key);
			return true;
		} catch (MissingResourceException e) {
			return false;
		}
	}
}
