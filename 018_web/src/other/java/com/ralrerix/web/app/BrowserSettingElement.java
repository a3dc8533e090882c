/*
 * Holds one settings string of the form key=value&key=value and reads and writes single entries by
 * parsing that string lazily into a HashList. Keys and values are escaped for '&' and '=' when an
 * entry is read or written. Writing an entry rebuilds the whole string and marks the element
 * modified, which AbstractBrowserSettings.canStore checks before saving. The persistable flag is
 * only stored and reported here.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

class BrowserSettingElement
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.BrowserSettingElement";
	/**
	 * Keys whose parsed values must be numeric; a value that Double.parseDouble rejects is stored
	 * as null, so reading it back yields null.
	 */
	private static final ArrayList<String> numberParams = new ArrayList<String>(
			Arrays.asList("obW", "obH", "ltW", "ltH", "obCH"));
	
	/**
	 * Leaves the string unparsed; the entry map is built on the first getValue or setValue of a
	 * key.
	 */
	public BrowserSettingElement()
	{
		_value = null;
		_subKeys = null;
		_initialized = false;
		_persistable = false;
		_modified = false;
	}
	
	public BrowserSettingElement(String value)
	{
		// Parses the string at once; the element starts out unmodified.
		this(value, true);
	}
	
	public BrowserSettingElement(String value, boolean loadSubKeys)
	{
		_value = value;
		
		if(loadSubKeys)
			initializeSubKeys();
		
		this._persistable = false;
	}
	
	public BrowserSettingElement(String value, boolean loadSubKeys, boolean isPersistable)
	{
		this(value, loadSubKeys);
		this._persistable = isPersistable;
	}
	
	public void setPersistable(boolean isPersistable)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setPersistable", "Property value", String.valueOf(isPersistable));
		
		this._persistable = isPersistable;
	}
	
	public boolean isPersistable()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "isPersistable", "Property value", String.valueOf(this._persistable));
		
		return this._persistable;
	}
	
	public void setModified(boolean modified)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setModified", "Property value", String.valueOf(modified));
		
		this._modified = modified;
	}
	
	public boolean isModified()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "isModified", "Property value", String.valueOf(this._modified));
		
		return this._modified;
	}
	
	public String getValue()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getValue", "Property value", this._value);
		
		return this._value;
	}
	
	public String getValue(String key)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getValue", key);
		
		String subValue = null;
		// The key is escaped the same way setValue(key, value) escapes it, so keys containing '&'
		// or '=' match what was written.
		String encodeKey = this.encodeSubValue(key);
		
		try
		{		
			if(!_initialized)
				initializeSubKeys();
			
			if(_subKeys != null)
			{
				try
				{
					subValue = (String)_subKeys.get(encodeKey);
				}
				catch(Exception e) 
				{
					Log.logger.logp(Level.WARNING, CLASS_NAME, "getValue", "Element "+encodeKey+" was not found, will return null.");
				}
			}
			
			// Turns "$%26$" back into '&' and "$%3D$" back into '='; a missing entry stays null.
			subValue = this.decodeSubValue(subValue);
			
			return subValue;
		}
		finally
		{
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "getValue", subValue);
		}
	}
	
	public void setValue(String value)
	{		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setValue", new Object[]{value});
		
		this._value = value;
		// Dropping the parsed map makes the next keyed access parse the new string again.
		this._subKeys = null;
		this._initialized = false;
		this._modified = true;
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setValue");
	}
	
	public void setValue(String key, String value)
	{		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setValue", new Object[]{key, value});
		
		key = this.encodeSubValue(key);
		value = this.encodeSubValue(value);

		if(!_initialized)
			initializeSubKeys();

		// A null key does nothing. initializeSubKeys always creates the map, so _subKeys is
		// non-null here.
		if(key != null && _subKeys != null)
		{
			// Setting an entry to its current value leaves both the string and the modified flag
			// unchanged.
			if(StringUtils.isNotEqual(value, (String)_subKeys.get(key)))
			{
				if(_subKeys.containsKey(key))
					_subKeys.remove(key);

				// A null value only removes the entry.
				if(value != null)
					_subKeys.add(key, value);

				this._value = null;
				StringBuffer buff = new StringBuffer();
				// Example: entries a→1 and b→x$%3D$y rebuild to "a=1&b=x$%3D$y", and an emptied
				// map gives "".
				for(int i = 0; i < _subKeys.size(); i++)
				{
					buff.append((String)_subKeys.getKey(i));
					buff.append("=");
					buff.append((String)_subKeys.get(i));
					if(i < _subKeys.size()-1)
						buff.append("&");
				}

				this._value = buff.toString();
				this._modified = true;
			}
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setValue");
	}

	private void initializeSubKeys()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeSubKeys");
		
		if(this._subKeys == null)
			this._subKeys = new HashList<String, String>();
		
		if(this._value != null && this._value.length() > 0)
		{
			StringTokenizer nvp = new StringTokenizer(this._value, "&");
			while(nvp.hasMoreTokens())
			{
				String token = nvp.nextToken();
				int equals = token.indexOf("=");
				// Tokens with no '=' or with an empty key (equals is 0) are skipped. Only the
				// first '=' splits a token, so "a=b=c" gives key "a" and value "b=c".
				if(equals > 0)
				{
					String key = token.substring(0, equals);
                    String value = token.substring(equals + 1);
					value = getValidatedValue(key, value);
					
					// A repeated key keeps its last value, so "a=1&a=2" reads back as 2.
					if(this._subKeys.containsKey(key))
						this._subKeys.remove(key);
					
					if(key != null)
						this._subKeys.add(key, value);
				}
			}
			
			// Only a non-empty string sets this. For a null or empty string every keyed access
			// parses again, which keeps the existing map because it is created only when null.
			this._initialized = true;
		}

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeSubKeys");			
	}

	private String getValidatedValue(String key, String value) {
		String validatedValue;
		if (numberParams.contains(key)) {
			try {
				Double.parseDouble(value);
				validatedValue = value;
			} catch (NumberFormatException e) {
				validatedValue = null;
			}
		} else {
			validatedValue = value;
		}
		return validatedValue;
	}
	
	private String encodeSubValue(String value)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "encodeSubValue", value);
		
		String tempS = null; 
		if(value != null)
		{
			// Example: "x&y=z" becomes "x$%26$y$%3D$z". The escapes contain no '&' or '=', so the
			// tokenizer never splits inside an escaped value.
			tempS = StringUtils.replaceString(value, "&", "$%26$");
			tempS = StringUtils.replaceString(tempS, "=", "$%3D$");
		}

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "encodeSubValue", tempS);			
		
		return tempS; 
	}
	
	private String decodeSubValue(String value)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "decodeSubValue", value);
		
		String tempS = null; 
		if(value != null)
		{
			tempS = StringUtils.replaceString(value, "$%26$", "&");   				
			tempS = StringUtils.replaceString(tempS,"$%3D$","=");
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "decodeSubValue", tempS);
		
		return tempS; 
	}

	private String 						_value;
	/**
	 * Entries in escaped form; null until the first parse and again after setValue(String).
	 */
	private HashList<String, String> 	_subKeys;
	private boolean 					_initialized;
	private boolean						_persistable;
	private boolean						_modified;
}
