package com.ralrerix.web.beans;

import java.util.Locale;

/**
* This class represents the object which loads the properties for a set of
* internationalized messages.
*
* @see MessagesManager
* @see MessageInfo
*/
public interface Messages
{
    /**
    * Gets the internationalized string corresponding to the given key 'key'.
    *
    * @param key The property key to look for
    * @return The internationalized message specified by 'key'
    */
    String getString( String key );

    /**
     * When the key is missing, the implementation returns the default text wrapped in asterisks,
     * not the bare default.
     */
    String getString( String key, String defaultEnglishMsg);
    
    String[] getStringArray( String key );

    /**
    * Gets the Java locale corresponding to the Messages.
    *
    * @return The corresponding Java locale
    */
    /**
     * @return The keys of the messages
     */
    java.util.Enumeration<String> getKeys();

    Locale getLocale();

    /**
    * Gets the locale ID corresponding to the Messages.
    *
    * @return The corresponding locale ID
    */
    String getLocaleId();
    
    MessagesManager getMessagesManager();
    
    /**
     * Lets callers test for a key without running into the fallback text that getString returns.
     */
    boolean hasString( String key );
}
