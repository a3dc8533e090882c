/*
 * Wraps one resource bundle for a locale and answers message lookups from it. The constructor
 * picks either the plain or the custom bundle cache, and the locale, its id and the owning
 * MessagesManager are kept alongside for callers. String lookups re-decode text as UTF-8 when the
 * class-wide encoding flag is on. Failed string lookups return a marked placeholder instead of
 * throwing.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.cache.CustomResourceBundleCache;
import com.ralrerix.utils.cache.ResourceBundleCache;
import com.ralrerix.utils.log.Level;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class MessagesImpl implements Messages
{
    /**
     * May be null when the cache finds no bundle; hasMessageBundle reports this, and
     * MessagesManager.getCustomMessages uses that to return null.
     */
    private ResourceBundle _messagesBundle;
    private Locale _locale;
    private String _localeId;
    /**
     * Null until MessagesManager calls setMessagesManager right after construction.
     */
    private MessagesManager _messagesManager;
    
    /** Class name for logging */
    private static final String CLASSNAME = "com.ralrerix.web.beans.MessagesImpl";

    /** Encoding names. */
    private static final String ENCODING_8859_FULL = "ISO-8859-1";
    private static final String ENCODING_8859 = "8859_1";
    private static final String ENCODING_UTF8 = "UTF8";
    
    /**
     * Evaluated once at class load from the java.version system property.
     */
    private static final boolean isJDK8 = System.getProperty("java.version").startsWith("1.8");
    /**
     * Re-decoding is on for a java.version starting with 1.8, or when
     * java.util.PropertyResourceBundle.encoding names ISO-8859-1 in any letter case. For example,
     * the UTF-8 bytes C3 A9 read as Latin-1 become two characters; getBytes in 8859_1 restores C3
     * A9, and decoding them as UTF8 yields the single character é.
     */
    private static final boolean uses8859Encoding = isJDK8 ||
        ENCODING_8859_FULL.equalsIgnoreCase(System.getProperty("java.util.PropertyResourceBundle.encoding"));

    /**
     * Creates an instance of <code>MessagesImpl</code> for the given bundle, locale id and locale.
     */
    public MessagesImpl(String resourceFileName, String id,
                        Locale locale)
    {
        // Setup local variables
        _locale = locale;
        _localeId = id;

        // Load Resource File
        _messagesBundle = ResourceBundleCache.getBundle(resourceFileName, locale);
    }
    
    public MessagesImpl(String resourceFileName, String id,
                        Locale locale, Boolean loadCustomBundle)
    {
        // Setup local variables
        _locale = locale;
        _localeId = id;

        // Load Resource File
        if(Boolean.TRUE.equals(loadCustomBundle)){
            // Only Boolean.TRUE selects the custom cache; false or null falls back to the regular
            // bundle cache.
            _messagesBundle = CustomResourceBundleCache.getBundle(resourceFileName, locale);
        }else
            _messagesBundle = ResourceBundleCache.getBundle(resourceFileName, locale);
    }

    public Boolean hasMessageBundle()
    {
        return null!=_messagesBundle;
    }
    
    /**
     * Returns the message string
     *
     * @return String  The message string for the specified key.
     */
    public String getString(String key)
    {
        String s = null;
        try
        {
            if(Log.logger.isLoggable(Level.FINEST))
                Log.logger.entering(CLASSNAME, "getString", new Object[] {key});
            try
            {
                // Bundle text read as ISO-8859-1 is re-decoded as UTF-8
                if(uses8859Encoding)
                    s = new String(_messagesBundle.getString(key).getBytes(ENCODING_8859), ENCODING_UTF8);
                else
                    s = _messagesBundle.getString(key);
            }
            catch (Exception e)
            {
                // Any exception, whether from a missing key, a missing bundle or the re-decode,
                // yields a bracketed not-found text that names the key, so callers get text
                // instead of an exception.
                s= "[String with key '" + key + "' was not found]";
            }
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASSNAME, "getString", s);
        }

        return s;
    }

    public String getString(String key, String defaultString)
    {
        String s = null;
        try
        {
            if(Log.logger.isLoggable(Level.FINEST))
                Log.logger.entering(CLASSNAME, "getString", new Object[]{key});
            try
            {
                // Bundle text read as ISO-8859-1 is re-decoded as UTF-8
                if(uses8859Encoding)
                    s = new String(_messagesBundle.getString(key).getBytes(ENCODING_8859), ENCODING_UTF8);
                else
                    s = _messagesBundle.getString(key);
            }
            catch (Exception e)
            {
                // The fallback wraps the caller's default in asterisks: defaultString "Save"
                // returns "*Save*", and a null default gives "*null*".
                s = "*" + defaultString + "*";
            }
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASSNAME, "getString", s);
        }
        return s;
    }

    public String[] getStringArray(String key)
    {
        // The call goes straight to the bundle with no re-decoding and no fallback, so a missing
        // key raises MissingResourceException.
        return _messagesBundle.getStringArray(key);
    }

    /**
     * Returns the list of messages keys
     *
     * @return Enumeration	The messages keys list.
     */
    public Enumeration<String> getKeys()
    {
        return _messagesBundle.getKeys();
    }

    public Locale getLocale()
    {
        return _locale;
    }

    public String getLocaleId()
    {
        return _localeId;
    }

    public MessagesManager getMessagesManager()
    {
        return _messagesManager;
    }

    void setMessagesManager(MessagesManager mManager)
    {
        _messagesManager = mManager;
    }

    /**
     * @see com.ralrerix.web.beans.Messages#hasString(String)
     */
    public boolean hasString(String key)
    {
        try
        {
            // Only checks whether the key is present: the value is discarded, no re-decoding is
            // done, and only MissingResourceException maps to false.
            _messagesBundle.getString(key);
            return true;
        }
        catch (MissingResourceException e)
        {
            return false;
        }
    }
}
