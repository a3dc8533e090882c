package com.ralrerix.web.beans;

import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.platform.Source;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Holds request keys as names mapped to lists of values, with key order kept by a HashList so keys
 * can be read by position. Values given through "encNameVal." keys and "defArg." keys are merged
 * in when values are read.
 */
public class GenericRequestKeys implements RequestKeys 
{

	/*
	 * Request keys table: each key maps to a LinkedList of its values.
	 */
	    
	HashList _requestKeysTable ;

    
	/*
	 * Resolves values passed through encoded name/value keys.
	 */
	private RequestKeyDecoder _requestKeyDecoder; 

	
	/**
     * True if RequestKeys has been initialized
     *
     */
    private  boolean _initialized = false;

  	private static final String CLASSNAME="com.ralrerix.web.beans.GenericRequestKeys";
  	    
  	
    public GenericRequestKeys()
    {
		_requestKeysTable = new HashList();
		_requestKeyDecoder = new RequestKeyDecoder() ;
    }
	
	
    /**
     * Marks the request keys as initialized
     *
     */
    protected void initializeRequestKeys()
    {
    	setInitialized(true);
    }
    
    /**
     * Add an object to request keys
     *
     */
    public String add(String key, String value)
    { 
    	return add(key, value, null); 
    }
    /**
     * Add an value to request keys
     *
     */
    public Object addObject(String key, Object value)
    {
    	addKeyValue(key, value) ;
        return value;
    }
    
    /**
     * Add a key to the Request keys table if it is not present
     * If present add the value to the value list.
     *
     */
    protected LinkedList addKeyValue(String key, Object value)
    {
    	LinkedList valueList;
    	// A key's list is created on its first value. A later add for the same key appends to that
    	// list, so duplicate values are kept and counted.
    	valueList = (LinkedList) _requestKeysTable.get(key);
		if (valueList == null)
			{
				valueList = new LinkedList();
				_requestKeysTable.add(key, valueList);
				// Adding a first key also marks the table initialized, so the lazy initialize
				// checks in the readers are skipped from then on.
				_initialized = true;		
			}
		
		valueList.add(value);
		return valueList;
    	
    }

    /**
     * Add a string based object to Request keys
     *
     */
    protected String add(String key, String value, String delim)
    {
        // The whole delimited string is stored first, and each token is appended after it. For
        // example, "a,b" with delimiter "," stores three values: "a,b", "a" and "b". A null value
        // is stored as a null entry and is not split.
        LinkedList valueListObject =  addKeyValue(key, value);
        
        if (value != null && delim != null)
        {    
            // Break back into strings and store.
            StringTokenizer strtok = new StringTokenizer(value, delim);

            while(strtok.hasMoreTokens())
            {
                String token = strtok.nextToken();
                valueListObject.add(token);
            }        
        }
        
        return value;
    }
    
    
    
    /**
     * Sets the value on the index provided
     *
     */
    public void setValue(String key, String value, int index)
    {
        setObjectAtIndex(key, value, index);
    }

    /**
     * Sets the value
     *
     */
    public void setValueObject(String key, Object object, int index)
    {
        setObjectAtIndex(key, object, index);
    }

    /**
     * 
     * @param key
     * @param value
     * @param index
     */
    protected void setObjectAtIndex(String key, Object value, int index)
    {
    	LinkedList tempValueHolder;
    	// The lazy initialize only sets the flag here. A subclass can override
    	// initializeRequestKeys to fill the table before the first access.
    	if (!_initialized)
    		initializeRequestKeys();
        try 
        {
        		tempValueHolder = (LinkedList)_requestKeysTable.get(key);
				// An unknown key is ignored. This method never creates a key.
				if (tempValueHolder != null)
				{
					// Inserting at index shifts the old element to index+1, and removing it there
					// replaces the value in place. For example, list [x,y] with index 0 and value
					// z becomes [z,x,y] and then [z,y]. When index equals the list size, the
					// insert succeeds and the remove throws, so the new value stays appended.
					int oldReference = index +1;
					tempValueHolder.add(index,  value);
					tempValueHolder.remove(oldReference);
				}
            
        } 
        catch (IllegalArgumentException e) 
        {
            if(Log.logger.isLoggable(Level.FINEST))
            {
				Log.logger.logp(Level.FINEST, "com.ralrerix.web.beans.GenericRequestKeys", "setObjectAtIndex", "Property value");
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            if(Log.logger.isLoggable(Level.FINEST))
            {
				Log.logger.logp(Level.FINEST, "com.ralrerix.web.beans.GenericRequestKeys", "setObjectAtIndex", "Property value");
            }
        }
    }
    
    /**
     * Remove a key from request keys
     * 
     */
    public void remove(String key)
    {
        try 
        {
            if(Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.entering(CLASSNAME, "remove", new Object[]{key});
            }
        	if (!_initialized)
        		initializeRequestKeys();
            
			// Removes every value of the key at once. Values that come from encoded keys are still
			// found by getAllValues afterwards.
			_requestKeysTable.remove(key);
        } 
        catch (IllegalArgumentException e) 
        {
            if(Log.logger.isLoggable(Level.FINEST))
            {
				Log.logger.logp(Level.FINEST, "com.ralrerix.web.beans.GenericRequestKeys", "remove", "Property value");
            }
        } finally {
            if(Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.exiting(CLASSNAME, "remove");
            }
        }

    }
    
    /**
     * @param intialized
     */
    protected void setInitialized(boolean intialized) {
        _initialized = intialized;
    }

    
    /**
     * Is request keys empty
     * @return The boolean to indicate if RequestKeys is empty
     */
    public boolean isEmpty() {
        boolean isEmpty = false;
        
        try {
            if(Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.entering(CLASSNAME, "isEmpty");
            }
            if (!_initialized)
                initializeRequestKeys();
			
            isEmpty = _requestKeysTable.isEmpty();
    
            return isEmpty;
        } finally {
            if(Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.exiting(CLASSNAME, "isEmpty", String.valueOf(isEmpty));
            }
        }
    }
    
    /**
     * How many keys exist in request keys
     * 
     */
    public int getNameCount()
    {
        int nameCount = 0;
        
        try {
            if(Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.entering(CLASSNAME, "getNameCount");
            }
        	if (!_initialized)
        		initializeRequestKeys();
    
			nameCount = _requestKeysTable.size();
            
            return nameCount;
        } finally {
            if(Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.exiting(CLASSNAME, "getNameCount", String.valueOf(nameCount));
            }
        }
    }
    
    
    /**
     * Get the name at index
     * @return The String name for the index
     */
    public String getName(int index) {
        String returnName = null;
    
        try {
            if(Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.entering(CLASSNAME, "getName", new Object[]{String.valueOf(index)});
            }
        	if (!_initialized)
        		initializeRequestKeys();
    
            try {
				// Indexes follow insertion order of the keys. An index out of range yields null
				// and does not throw.
				returnName = (String)this._requestKeysTable.getKey(index);
            } catch (IndexOutOfBoundsException e) {
                returnName = null;
            }
            return returnName;
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASSNAME, "getName", returnName);
            }
        }
    }  
    
 
    /**
     * Lookup order: exact key, then the key lowercased in the default locale, then encoded values.
     * The lowercase fallback only finds entries that were stored in lowercase.
     */
    protected LinkedList getAllValues(String key)  
    {

		if (!_initialized)
			initializeRequestKeys();

		LinkedList resultList;

		resultList = (LinkedList) _requestKeysTable.get(key);
		
		if (resultList == null)
		{
			if (key != null)
				resultList = (LinkedList) _requestKeysTable.get(key.toLowerCase(Locale.getDefault()));
		}

		if(resultList == null)
		{
			// This is the decoder's own list for the key, or the stored list under the "defArg."
			// key. Callers get that shared list, not a copy.
			resultList = _requestKeyDecoder.decodeValues(key);
		}
		else
		{
			LinkedList decodedList ;
			decodedList = _requestKeyDecoder.decodeValues(key);
			
			
			// Decoded values are appended to the stored list itself, so the merge persists in the
			// table. The containsAll check stops the same decoded values from being appended again
			// on every read.
			if (decodedList != null 
				&& !resultList.containsAll(decodedList))
		    {
				resultList.addAll(decodedList);
			}
		}

		return resultList;

    }
    
    
    /**
     * How many values exist for the key 
     * @param key
     * @return the number of values
     */
    public int getValueCount(String key) {

        int valueCount = 0;
        
		try {
		    if(Log.logger.isLoggable(Level.FINEST))
		    {
		        Log.logger.entering(CLASSNAME, "getValueCount", new Object[]{key});
		    }
        
            LinkedList valueList = getAllValues(key);
        	
			if(valueList != null)
			{
				valueCount =valueList.size();
			}
			else
			{
				valueCount = 0;
		        if(Log.logger.isLoggable(Level.FINEST))
		        {
					Log.logger.logp(Level.FINEST, "com.ralrerix.web.beans.GenericRequestKeys", "getValueCount", "Property value", String.valueOf(valueCount));
		        }

			}
        

  
			return valueCount;
		} finally {
		    if(Log.logger.isLoggable(Level.FINEST))
		    {
		        Log.logger.exiting(CLASSNAME, "getValueCount", String.valueOf(valueCount));
		    }
		}
    }
    
    
    /**
     * Gets value of a key. If there are multiple values for key, concatenate
     * them with a comma in the string
     * @param key
     * 
     * @return The string representation of the key value.
     */
    public String getValue(String key) {

	    String valueString = null;
        
        try {
            if(Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.entering(CLASSNAME, "getValue", new Object[]{key});
            }

    		LinkedList valueList = getAllValues(key);
        	
            if(valueList != null && !valueList.isEmpty())
            {
                StringBuilder valueStringBuffer = new StringBuilder();
                // size is the index of the last element. Every element before it gets a trailing
                // comma, so ["a","b","c"] becomes "a,b,c". Each element must be a String or the
                // cast throws ClassCastException.
                int size = valueList.size()-1;
                
                for (int i = 0; i < size; i++)
                {
                    valueStringBuffer.append((String)valueList.get(i)) ;
                    valueStringBuffer.append(",") ;
                }
                
                if (size >= 0)
                {
                    valueStringBuffer.append((String)valueList.get(size)) ;
                }

                valueString = valueStringBuffer.toString();
            }
            else
            {
                // Both a missing key and a key with no values give null, never an empty string.
                valueString = null;
            }
    
            return valueString;
        } finally {
            if(Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.exiting(CLASSNAME, "getValue", valueString);
            }
        }
    }    

    /**
     * Presume that the value is a string and make a casting cast
     *
     */
    public String getValue(String key, int index)
    {
	    String str = null;

        try {
            if(Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.entering(CLASSNAME, "getValue", new Object[]{key, String.valueOf(index)});
            }
        
            // A non-String value at that index makes this cast throw ClassCastException. It does
            // not return null.
            str = (String) getObjectAtIndex(key, index);
            return str;
        } finally {
	        if(Log.logger.isLoggable(Level.FINEST))
	        {
	            Log.logger.exiting(CLASSNAME, "getValue", str);
	        }
	    }
	    
        
    }

    
    
    /**
     * Returns int representation of string
     * 
     * 
     */
    public int getIntValue(String key, int index)
    {
        // A missing value reaches parseInt as null and throws NumberFormatException.
        return Integer.parseInt(getValue(key, index));
    }
    
    /**
     * Returns int representation of string
     * 
     * @param key		The key to look for in the RequestKeys table
     * @param index		The index of the key to retrieve
     * @param defaultVal	If the key is not found in the RequestKeys table or it does not contain a valid int value the method will return the default value instead of throwing an exception.
     * @return int
     * 
     * @see java.lang.Integer#parseInt
     */
    public int getIntValue(String key, int index, int defaultVal)
	{
		String value = getValue(key, index);
		try {
			// A null value from a missing key or index also lands in the catch, so defaultVal
			// covers absent keys as well as bad numbers.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			if (Log.logger.isLoggable(Level.WARNING)) 
			{
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.beans.GenericRequestKeys", "getIntValue", e.getMessage(), e);
			}

			return defaultVal;
		}
	}
    
    /**
     * Returns the value object at the index for the key
     * 
     * @return Object
     * 
     * 
     */
    protected Object getObjectAtIndex(String key, int index)
    {
    	Object returnObject = null;
        try 
        {
			LinkedList valueList = this.getAllValues(key);
			if (valueList == null)
				returnObject = null;
			else
				returnObject = valueList.get(index);
        } 
        catch (IllegalArgumentException e)
        {
            return null;
        }
        catch (java.lang.IndexOutOfBoundsException e)
        {
            return null;
        }
        
        return returnObject;
    }
    
 
    /**
     * Get a keys associated Object
     * @return The Object value
     */
    public Enumeration getValueObject(String key) {

		Enumeration returnEnum = null;

        
		LinkedList valueList = this.getAllValues(key);
		if (valueList == null)
			returnEnum = null;
		else
			returnEnum = Collections.enumeration(valueList);

        
        return returnEnum;
    }
    
    /**
     * Get Object value for key at given index
     * @return The Object value for key at that index
     */
    public Object getValueObject(String key, int index) {
		Object resultObject = getObjectAtIndex(key, index);

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, "com.ralrerix.web.beans.GenericRequestKeys", "getValueObject", "Property value",
            		new String[]{key, String.valueOf(index), String.valueOf(resultObject)});
        }

        return resultObject;
    }


    /**
     * Gets the request keys starting with the given prefix
     * @return Enumeration with all the keys matching prefix
     * @param prefix
     *
     */ 
    public Enumeration getKeyListByPrefix(String prefix)
    {
        Enumeration returnedEnumeration = null;
        
        try {
            if(Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.entering(CLASSNAME, "getKeyListByPrefix", new Object[]{prefix});
            }
            SimpleListObj keyList = new SimpleListObj();
    		
    		String currentKeyElement;
    		for (int i=0 ; i < _requestKeysTable.size(); i++ )
    		{
                //build key list
    		    if(prefix==null || prefix.length()==0)
    		    {
    				keyList.add(_requestKeysTable.getKey(i)); 
                }
                else
                {  
                    currentKeyElement= _requestKeysTable.getKey(i).toString();
                    
                    if (currentKeyElement.startsWith(prefix))
                    {
    					keyList.add(currentKeyElement); 
                    }  
    			}	
    		}
    		returnedEnumeration = keyList.elements();
        
            return returnedEnumeration;
        } finally {
	        if(Log.logger.isLoggable(Level.FINEST))
	        {
	            Log.logger.exiting(CLASSNAME, "getKeyListByPrefix", returnedEnumeration);
	        }
	    }
    }




	/**
	 * Debug function: Returns the entire RequestKeys Table as a string
	 * The contents of this string can be logged or displayed for debugging.
	 * 
	 * @return	String
	 */
	public String toString()
	{
		StringBuilder debugString = new StringBuilder();
		for (int i= 0; i< _requestKeysTable.size(); i++ )
		{
			String key = (String) _requestKeysTable.getKey(i);
			debugString.append(key).append(":\n");
			// Values are read by position, which matches getKey(i) in the HashList.
			LinkedList valueList = (LinkedList) _requestKeysTable.get(i);
			for ( int iv = 0; iv < valueList.size(); iv++)
			{
				debugString.append("\t").append(valueList.get(iv)).append("\n");
			}
			debugString.append("\n");
		}
		
		debugString.append("=========================================================");
		return debugString.toString();
	}


    /*
     * Where each key came from, for keys read from a request.
     */
    private HashMap<String, Source> _sources = new HashMap<String, Source>();

    /**
     * @return where the key came from (parameter, cookie, ...), null if unknown
     */
    public Source getSource(String name)
    {
        return _sources.get(name);
    }

    protected void setSource(String name, Source source)
    {
        _sources.put(name, source);
    }

    /**
     * Lists every key with its values, as XML, for the debug output of a page.
     */
    public MarkupOutput getDebugOut()
    {
        BasicHTMLEncoder encoder = new BasicHTMLEncoder();
        MarkupOutput result = WebBeanFactory.getInstance().newMarkupOutput();
        result.append("<request-keys class=\"" + getClass().getName() + "\">\n");
        for (int i = 0; i < getNameCount(); i++)
        {
            String name = getName(i);
            for (int j = 0; j < getValueCount(name); j++)
            {
                String value = getValue(name, j);
                result.append("<key name=\"" + encoder.encode(name) + "\">");
                result.append(value == null ? "" : encoder.encode(value).toString());
                result.append("</key>\n");
            }
        }
        result.append("</request-keys>\n");
        return result;
    }

	/**
	 * Nested class to seperate out the functionality needed to extract encoded information from the Requests keys table/ 
	 * 
	 * 
	 */
	private class RequestKeyDecoder
	{
		/**
		 * Built once on the first decode and never rebuilt. Encoded keys added to the table
		 * afterwards are not seen.
		 */
		private HashMap encodedKeyValueMap = null;

		private void populateEncodedKeyValueMap() {
			encodedKeyValueMap = new HashMap();

			Enumeration encKeysEnum = getKeyListByPrefix("encNameVal.");
			while (encKeysEnum.hasMoreElements()) {
				String encKey = (String) encKeysEnum.nextElement();
				String[] nameValuePair;
				nameValuePair = decodeNameValuePair(encKey);

				// Duplicate encoded name/value pairs keep only the first copy of each value for a
				// name.
				if (nameValuePair != null && nameValuePair.length == 2) {
					LinkedList valueList = (LinkedList) encodedKeyValueMap.get(nameValuePair[0]);
					if (valueList == null) {
						valueList = new LinkedList();
						valueList.add(nameValuePair[1]);
						encodedKeyValueMap.put(nameValuePair[0], valueList);
					} else if (!valueList.contains(nameValuePair[1]))
						valueList.add(nameValuePair[1]);
				}
			}
		}

		LinkedList decodeValues(String key) {
			// Values from encoded name/value keys first, then the encoded default tag name.
			if (encodedKeyValueMap == null)
				populateEncodedKeyValueMap();

			LinkedList resultList = null;
			resultList = (LinkedList) encodedKeyValueMap.get(key);

			if (resultList == null) {
				// Falls back to the list stored under "defArg." followed by the serialized key
				// name.
				String encString = encodeDefaultTagName(key);
				resultList = (LinkedList) _requestKeysTable.get(encString);
			}
			return resultList;
		}

		/**
		 * Encodes the default tag name.
		 */
		private String encodeDefaultTagName(String targetName) {
			
			FlatStateSerializer serializer = new FlatStateSerializer();
			serializer.addStr(targetName);
			return ("defArg." + serializer.getState());
		}
		
		private String[]
		decodeNameValuePair(String encodedName)
		{
			String encPrefix = "encNameVal.";
			int prefixIndex = encodedName.indexOf(encPrefix);
			
			if (prefixIndex >= 0) {
				String encNameVal = encodedName.substring(prefixIndex + encPrefix.length());
				FlatStateTokenizer nvTokenizer = new FlatStateTokenizer(encNameVal);
				if (nvTokenizer.hasMoreTokens())
				{
					String name = nvTokenizer.nextStr();
					// An encoded name without a value yields an empty string value.
					String value = "";
					if (nvTokenizer.hasMoreTokens())
						value = nvTokenizer.nextStr();
					String[] nameValuePair = new String[2];
					nameValuePair[0] = name;
					nameValuePair[1] = value;
					return (nameValuePair);
				}
			}
			return(null);
		}
	}
	
}
