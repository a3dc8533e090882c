/*
 * Holds one settings string of the form key=value&key=value and gives access to its single
 * entries. The entries are parsed lazily into a HashList on first keyed use. Each change through
 * setValue(key, value) rebuilds the whole string from that list and marks the element modified;
 * AbstractBrowserSettings.canStore checks this flag before storing. Keys and values are escaped on
 * write so that '&' and '=' inside them do not break the format, and unescaped on read. Replacing
 * the whole string discards the parsed entries, which are rebuilt from the new string on the next
 * keyed call.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.util.StringTokenizer;

class BrowserSettingElement
{
	private static final String CLASS_NAME = BrowserSettingElement.class.getName();

	/**
	 * This initial "" is overwritten by every constructor: the no-argument one sets null and the
	 * others set the given string.
	 */
	private String _value = "";
	private HashList _subKeys;
	private boolean _initialized, _persistable, _modified;

	/**
	 * Creates an element with no value.
	 */
	public BrowserSettingElement()
	{
		// With a null value and no entries, the first keyed read or write creates an empty list
		// through initializeSubKeys.
		_value = null;
		_subKeys = null;
		_initialized = false;
		_persistable = false;
		_modified = false;
	}

	public BrowserSettingElement(String value) 
	{
		this(value, true);
	}

	/**
	 * With initialize false, the string is only parsed on the first keyed read or write. _modified
	 * starts false, so a freshly loaded element is not treated as changed.
	 */
	public BrowserSettingElement(String value, boolean initialize) 
	{
		_value = value;
		if (initialize) {
			initializeSubKeys();
		}
		
		_persistable = false;
	}

	/**
	 * @param value
	 * @param initialize
	 * @param persistable
	 */
	public BrowserSettingElement(String value, boolean initialize, boolean persistable) 
	{
		this(value, initialize);
		_persistable = persistable;
	}
	
	public void setPersistable(boolean persistable) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setPersistable", "Property value", String.valueOf(persistable));
		}
		_persistable = persistable;
	}

	public boolean isPersistable() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isPersistable", "Property value", String.valueOf(_persistable));
		}
		return _persistable;
	}

	public void setModified(boolean modified) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setModified", "Property value", String.valueOf(modified));
		}
		_modified = modified;
	}

	public boolean isModified() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isModified", "Property value", String.valueOf(_modified));
		}
		return _modified;
	}
	
    /**
     * Get the entire value string.
     */
	public String getValue() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getValue", "Property value", _value);
		}
		
		return _value;
	}

	public String getValue(String key) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getValue", key);
		}
		
		String result = null;
        
		// The key is escaped exactly as setValue(key, value) escapes it, so a key containing '&'
		// or '=' still finds its stored entry.
		key = encodeSubValue(key);
		
		try 
		{
			if (!_initialized) {
				initializeSubKeys();
			}
			 
			if (_subKeys != null) 
			{
				try {
					result = (String)_subKeys.get(key);
				} catch (Exception e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "getValue", "Element " + key + " was not found, will return null.");
				}
			}
	        
			// A missing key stays null through decodeSubValue. AbstractBrowserSettings then falls
			// back to the definition default.
			result = decodeSubValue(result);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "getValue", result);
			}
		}
        
		return result;
	}

	/**
	 * Sets the entire value string for the bset element.
	 * @param value
	 */
	public void setValue(String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setValue", new Object[] { value });
		}
        
		// Clears _initialized so the next keyed call reparses the new string. The element is
		// marked modified even when the string is unchanged.
		_value = value;
		_subKeys = null;
		_initialized = false;
		_modified = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setValue");
		}
	}

	public void setValue(String key, String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setValue", new Object[] { key, value });
		}

		// encode the separator characters of the value string
		// &    -->    $%26$
		// =    -->    $%3D$
		key = encodeSubValue(key);
		value = encodeSubValue(value);

		if (!_initialized) {
			this.initializeSubKeys();
		}

		// When the key is null, or the new value equals the stored one, nothing changes and
		// _modified keeps its state. A null value only removes the entry.
		if (key != null && _subKeys != null && StringUtils.isNotEqual(value, (String)_subKeys.get(key))) {
			// Update the current value
			if (_subKeys.containsKey(key)) {
				// The old entry is removed before the new one is added, so the key is held only
				// once.
				_subKeys.remove(key);
			}
			
			if (value != null) {
				_subKeys.add(key, value);
			}

			// Now rebuild the original string from the sub keys
			_value = null;
			StringBuffer buffer = new StringBuffer();
			
			// Example: entries a="1" and b="x$%26$y" rebuild as "a=1&b=x$%26$y". There is no
			// trailing '&' because the separator goes only between entries.
			for (int i = 0; i < _subKeys.size(); i++) 
			{
				buffer.append(_subKeys.getKey(i));
				buffer.append("=");
				buffer.append(_subKeys.get(i));
				
				if (i < _subKeys.size() - 1) {
					buffer.append("&");
				}
			}
		
			_value = buffer.toString();
			
			// mark this bSet as dirty
			_modified = true;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setValue");
		}
	}

	private void initializeSubKeys() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeSubKeys");
		}
        
		if (_subKeys == null) {
			_subKeys = new HashList();
		}

		// A null or empty string leaves _initialized false, so the next keyed call runs this
		// method again. The list is kept, because it is only created when null.
		if (_value != null && _value.length() > 0) {
			StringTokenizer tkns = new StringTokenizer(_value, "&");

			while (tkns.hasMoreTokens()) {
				String token = tkns.nextToken();
				// The string is split at the first '='. Example: "a=1=2&b=&=z&c" gives a="1=2" and
				// b="". "=z" (empty key) and "c" (no '=') are dropped, and a repeated key keeps
				// its last value.
				int pos = token.indexOf("=");
				
				if (pos > 0) {
					String key = token.substring(0, pos);
					String value = token.substring(pos + 1);

					if (_subKeys.containsKey(key)) {
						_subKeys.remove(key);
					}
					
					if (key != null) {
						_subKeys.add(key, value);
					}
				}
			}

			_initialized = true;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeSubKeys");
		}
	}
    
    private String encodeSubValue(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "encodeSubValue", value);
		}
        
        String result = null;
        
        if (value != null) {
            // Example: "a&b=c" becomes "a$%26$b$%3D$c". A null input stays null.
            result = StringUtils.replaceString(value, "&", "$%26$");
            result = StringUtils.replaceString(result, "=", "$%3D$");
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "encodeSubValue", result);
        }
        
        return result;
    }
    
    private String decodeSubValue(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "decodeSubValue", value);
		}
        
        String result = null;
        
        if (value != null) {
            // Reverses encodeSubValue: "a$%26$b$%3D$c" reads back as "a&b=c". A null input stays
            // null.
            result = StringUtils.replaceString(value, "$%26$", "&");
            result = StringUtils.replaceString(result, "$%3D$", "=");
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "decodeSubValue", result);
        }
        
        return result;
    }
}
