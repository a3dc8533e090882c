/*
 * Makes request-parameter lookup ignore letter case by keeping a table from each registered key's
 * lowercase form to the spelling first registered through updateKeyMapping. The indexed and plain
 * getValue and getValueCount pass the caller's key through getKeyToSearch before delegating to
 * GenericRequestKeys, so the superclass only ever sees the stored spelling. getKeyListByPrefix
 * answers non-empty prefixes from the same table. Subclasses must call updateKeyMapping for each
 * key they add, or lookups for that key stay case-sensitive.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.GenericRequestKeys;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Request keys whose lookup ignores the case of the key name. Each registered key is
 * mapped from its lowercase form to its original form.
 * 
 */
public abstract class CaseInsensitiveRequestKeys extends GenericRequestKeys {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.CaseInsensitiveRequestKeys";
	/**
	 * Maps a lowercase key to its stored spelling; keys that differ only in case share one entry,
	 * held by whichever was registered first.
	 */
	private Hashtable keyMapping;
	
	public CaseInsensitiveRequestKeys() {
		keyMapping = new Hashtable();
	}

	public String getValue(String key) {
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "getValue", key);
		}
		
		// With "UserName" registered, getValue("USERNAME") looks up "username", finds "UserName"
		// and asks the superclass for that key.
		String value = super.getValue(getKeyToSearch(key));
		
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, "getValue", value);
		}
		
		return value;
	}

	public String getValue(String key, int index) {
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "getValue", new Object[]{key, String.valueOf(index)});
		}
		
		String value = super.getValue(getKeyToSearch(key), index);
		
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, "getValue", value);
		}
		
		return value;
	}

	public int getValueCount(String key) {
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "getValueCount", key);
		}
		
		int valueCount = super.getValueCount(getKeyToSearch(key));
		
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, "getValueCount", String.valueOf (valueCount));
		}
		
		return valueCount;
	}
	
	public Enumeration getKeyListByPrefix(String keyPrefix) {
		
		Enumeration keyEnum = null;
		
		try {
			
			if (Log.logger.isLoggable(Level.FINEST)) {
				Log.logger.entering(CLASS_NAME, "getKeyListByPrefix", new Object[]{ keyPrefix});
			}
		
			// A null or empty prefix is left to the superclass; otherwise only keys registered in
			// keyMapping can match, and they come back in their stored spelling, with duplicates
			// removed by the Hashtable.
			if (keyPrefix != null && keyPrefix.length() != 0) {
			
				// match the prefix case-insensitively against the lowercase key mapping
				Hashtable keys = new Hashtable();
				String empty = ""; 
                String lowerKeyPrefix = keyPrefix;                      
                String unicodeString = null;  
                Enumeration allkeys = keyMapping.keys();
				while(allkeys.hasMoreElements())
				{
                    String key = (String)allkeys.nextElement();
					// The prefix is lowercased the same way the stored keys were, so "USER" and
					// "user" both match the entry for "username".
					if (key.startsWith(lowerKeyPrefix.toLowerCase(Locale.ENGLISH)))
						keys.put((String)keyMapping.get(key), empty);
				}
				
				keyEnum = keys.keys();
			}
			else
				keyEnum = super.getKeyListByPrefix(keyPrefix);
				
			return keyEnum;
				
		} finally {
			if (Log.logger.isLoggable(Level.FINEST)) {
				Log.logger.exiting(CLASS_NAME, "getKeyListByPrefix", keyEnum);
			}
		}
	}
	
	protected String getKeyToSearch(String key) {
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "getKeyToSearch", key);
		}
		
		String keyToSearch = key;
		
		// A null key or one with no mapping is returned unchanged, so lookups for unregistered
		// keys fall back to exact-case matching in the superclass.
		if (keyToSearch != null && keyMapping != null) {
			String searchKey = (String) keyMapping.get(keyToSearch.toLowerCase(Locale.ENGLISH));
			if (searchKey != null) {
				keyToSearch = searchKey;
			}
		}
	
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, "getKeyToSearch", keyToSearch);
		}

		return keyToSearch;
	}
	
	protected void updateKeyMapping(String keyName) {
		
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "updateKeyMapping", keyName);
		}
		// set up the key mapping only if the key is not already in it
		if (keyName != null) {
            String keyMapKey = keyName;
			// Locale.ENGLISH keeps lowercasing independent of the default locale, so "ID" always
			// maps to "id"; a later key that differs only in case does not replace the earlier
			// mapping.
			if (!keyMapping.containsKey(keyMapKey.toLowerCase(Locale.ENGLISH))) {
				keyMapping.put(keyMapKey.toLowerCase(Locale.ENGLISH), keyName);
			}
		}
	
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, "updateKeyMapping");
		}
	}
}
