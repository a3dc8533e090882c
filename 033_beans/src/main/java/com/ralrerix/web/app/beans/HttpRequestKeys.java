package com.ralrerix.web.app.beans;

import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.GenericRequestKeys;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ContainerStringCollection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Derived from the GenericRequestKeys class, this class provides access to the
 * keys/values  the application is capable of accessing. It differs  from the
 * GenericRequestKeys in that it  provides access to all the places the  webpages are capable of
 * retrieving information (form post, query string, cookies, session).  The webpage can set which
 * of these sources are searched  for keys and values by using the setKeySpace
 * method.
 */
public class HttpRequestKeys extends GenericRequestKeys {
	// Constants for the different types of keys the application is capable of searching. They work
	// together as a bit mask.
	public static final int COOKIE_SPACE = 1;
	/**
	 * These are bit flags, so they can be ORed together. For example, COOKIE_SPACE | SESSION_SPACE
	 * = 5.
	 */
	public static final int FORM_AND_QUERY_DATA_SPACE = 2;
	public static final int SESSION_SPACE = 4;
	
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.HttpRequestKeys";
    
    /**
     * The hashtable used to store a one to one mapping of the lower case Keys to their natural
     * case forms. When retrieving keys the search is conducted in a 
     * case-insensitive manner, but the keys are returned in their natural form when obtainable.
     */
    private Hashtable keyMapping;
    
    /**
     * This variable controls the space(s) the application is capable of searching for keys and 
     * values. It is meant to work like a bit mask. 
     */
    private int keySpace = 0;
    
    /**
     * Used for accessing the various key value stores (cookies, session, form and query data)
     */
    private ContainerServices _containerServices;
    
    /**
     * Constructor for HttpRequestKeys class which accepts ContainerService as parameter
     */
    public HttpRequestKeys (ContainerServices containerServices) {
    	_containerServices = containerServices;
    }
    
    /**
     * Derived from the GenericRequestKeys class, this function provides access to the  form, query string,
     * cookies and session data all at once.
     */
    public String getValue(String attribute) {
        
    	if (Log.logger.isLoggable(Level.FINEST)) {
    		Log.logger.entering(CLASS_NAME, "getValue", attribute);
        }
        
        // The Hashtable has a lower case only mapping of all the keys, so use the resulting string
        // to make a case insensitive search.
        String mappedString = getKeyToSearch(attribute);
    
        String value = super.getValue(mappedString);
        
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "getValue", value);
	    }
        
        return value;
    }
    
    /**
     * Derived from the GenericRequestKeys class, this function provides access to the  form, query string,
     * cookies and session data all at once.
     */
    public String getValue(String attribute, int valueNum) {
        
    	if (Log.logger.isLoggable(Level.FINEST)) {
    		Log.logger.entering(CLASS_NAME, "getValue", new Object[] {attribute, String.valueOf(valueNum)});
        }
        
        // The Hashtable has a lower case only mapping of all the keys, so use the resulting string
        // to make a case insensitive search.
        String mappedString = getKeyToSearch(attribute);
        
        String value = super.getValue(mappedString, valueNum);
        
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "getValue", value);
	    }
        
        return value;
    }
    
    
    /**
     * Derived from the GenericRequestKeys class, this function provides access to the  form, query string,
     * cookies and session data all at once.
     */
    public int getValueCount(String attribute) {
        
    	if (Log.logger.isLoggable(Level.FINEST)) {
    		Log.logger.entering(CLASS_NAME, "getValueCount", attribute);
        }
            
        // The Hashtable has a lower case only mapping of all the keys, so use the resulting string
        // to make a case insensitive search.
        String mappedString = getKeyToSearch(attribute);
	
	    int count = super.getValueCount(mappedString);
        
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "getValueCount", String.valueOf(count));
	    }

        return count;
	}
	
	/**
	 * Derived from the GenericRequestKeys class, this function provides access to the  form, query string,
     * cookies and session data all at once.
	 *
	 */
	public Enumeration getKeyListByPrefix(String prefix) {
    	Enumeration keyList = null;
    	try {
    		if (Log.logger.isLoggable(Level.FINEST)) {
    			Log.logger.entering(CLASS_NAME, "getKeyListByPrefix",  new Object[] {prefix});
	        }
    		// A null or empty prefix is delegated to the superclass, which is also why keyMapping
    		// is not touched on that path.
    		if (prefix == null || prefix.length() == 0) {
    			keyList = super.getKeyListByPrefix(prefix);
		    } else {
    			Hashtable retList = new Hashtable();
				String dummy = "";
    			
    			// keyMapping is null until the first add, so a non-empty prefix before then throws
    			// a NullPointerException.
    			Enumeration enum1 = keyMapping.keys();
    			String currKey = null;
    			
                while(enum1.hasMoreElements()) {
					currKey = (String)enum1.nextElement();
    				    				
					// Matching is done against lower-cased keys, so the prefix is lower-cased too.
					// The returned keys are in their natural case, and duplicates collapse because
					// of the Hashtable.
					if (currKey.startsWith(prefix.toLowerCase(Locale.ENGLISH))) {
						// If a key with this prefix was found, then use the mapping of the key to the natural
						// case key as the actual key to return in the returned table.
						retList.put((String)keyMapping.get(currKey), dummy);
    				}
    			}
				
				keyList = retList.keys();
    		}
    		
    		
    	} finally {
    		if (Log.logger.isLoggable(Level.FINEST)) {
    			Log.logger.exiting(CLASS_NAME, "getKeyListByPrefix", keyList);
	        }
    	}
    	
    	return keyList;
	}
	
	/**
	 * A mask that indicates where the class looks for keys and their values.
	 */
	public int getKeySpace() {
        Log.logger.logp(Level.FINE, CLASS_NAME, "getKeySpace", "Property value", String.valueOf(keySpace));
    	return keySpace;
	}
	/**
	 * This function allows you to set the type of space where the application looks
	 * for a key and its value. The argument passed in to this call should be made of
	 * one of the valid constants provided in this class, or a bitwise mask of
	 * any combination thereof. For example to indicate that the application should look 
	 * for a key in both the form fields and the cookies, the following call should be
	 * made. setKeySpace(COOKIE_SPACE | FORM_AND_QUERY_DATA_SPACE);
	 * @param keyType The space of one or more valid key types.
	 */
	public void setKeySpace(int keyType) {
        Log.logger.logp(Level.FINE, CLASS_NAME, "setKeySpace", 
                  "Property value", new Object[] {String.valueOf(keyType)});
    	keySpace = keyType;
	}
	
	/**
	 * This method allows you to add a key and a value at runtime. The keys are
	 * initialized first if that has not happened yet.
	 */
	public String add(String key, String value) {
		if (keyMapping == null) {
			initializeRequestKeys();
	    }
		
		// If the key is null, map it to an empty string
		String mappedKey = key != null ? getKeyToSearch(key) : new String("");
		
		String lowerMappedKey = mappedKey.toLowerCase(Locale.ENGLISH);
		
		// The first natural-case spelling wins, and later spellings that differ only in case
		// resolve to it.
		if (!keyMapping.containsKey(lowerMappedKey)) {
			// Add a mapping from the lower case version of this key, to the key.
			keyMapping.put(lowerMappedKey, mappedKey);
	    }
		
		return super.add(key, value);
	}
	
	/*----------INTERNAL METHODS----------*/
	/**
	 * This method initializes the keys from the spaces selected by the key space mask.
	 * It is called on the first add.
	 */
	protected void initializeRequestKeys() {    	
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeRequestKeys");
	    }
  	   
	    // keyMapping is created before any strings are added, since addStrings and add both write
	    // to it. It is also created when container services are null, so add does not
	    // re-initialize on every call.
	    keyMapping = new Hashtable();
	    
	    if (null != _containerServices) {
		    if ((keySpace & FORM_AND_QUERY_DATA_SPACE) > 0) {
		    	// Retrieve the form and query fields.
		        addStrings(_containerServices.getFormAndQueryStrings());
		    }
		    
		    if ((keySpace & COOKIE_SPACE) > 0) {
		    	// Retrieve the Cookies
		        addStrings(_containerServices.getCookieStrings(), true);
		    }
		    
		    if ((keySpace & SESSION_SPACE) > 0) {
		        // Retrieve all of the session attributes
		    	addStrings(_containerServices.getSessionStrings());
		    }
	        
	        // Special check for forwarded request is loaded
	        if (_containerServices.getRequestAttribute("ForwardedRequest") != null) {
	            // keyMapping is non-null here, so this add does not recurse into initialization.
	            add("ForwardedRequest", "");
	            keyMapping.put("ForwardedRequest", "");
	        }
	        
	    } else {
	        Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeRequestKeys", "Instance could not be initialized: Container Services not available.");
	    }
	    
	    if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.exiting(CLASS_NAME, "initializeRequestKeys");
	    }
	    return;
	}
	
	/**
	 * This method uses the keyMapping Hashtable which contains a mapping of lower-cased key to its 
	 * natural case, which was used to store it in the table. The purpose is to allow a case insensitive
	 * look up to occur.
	 * @param key The key supplied by the calling code.
	 * @return The key to look for.
	 */
	private String getKeyToSearch(String key) {
        	if (Log.logger.isLoggable(Level.FINEST)) {
            	Log.logger.entering(CLASS_NAME, "getKeyToSearch", key);
	    }
        
		String currKeyToSearch = key;
    
		if (currKeyToSearch != null && keyMapping != null) {
			// Keys that have not been seen map to themselves, so lookups for unknown keys fall
			// through unchanged.
			Object ret = keyMapping.get(currKeyToSearch.toLowerCase(Locale.ENGLISH));
	
			// If a key is not in the mapping just use the key to look
			// up in the Hashtable
			if (ret != null) {
				currKeyToSearch = (String)ret;
	        }
		}
        
        if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "getKeyToSearch", currKeyToSearch);
	    }
        
		return currKeyToSearch;
	}
	
	/**
	 * This method enumerates through a ContainerStringCollection and retrieves all the keys and their 
     * values. It then stores this list of keys and their values in the Hashtable.
     * @param strings The ContainerStringCollection containing a list of key-value pairs.
	 */
	private void addStrings (ContainerStringCollection strings) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, 
            			  "addStrings",
            			  new Object[] {strings});
	    }
		addStrings(strings, false);
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "addStrings");
	    }
	}
    
    /**
     * This method enumerates through a ContainerStringCollection and retrieves all the keys and their 
     * values. It then stores this list of keys and their values in the Hashtable.
     * The url decoding is optional.
     * 
     * @param strings The ContainerStringCollection containing a list of key-value pairs.
     * @param decode decode for url decoding
     */
    private void addStrings (ContainerStringCollection strings, boolean decode) {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering (CLASS_NAME, 
    				"addStrings",
    				new Object[] {strings, String.valueOf(decode)});
	    }
        
        int numKeys = strings.getNameCount();
        for (int i = 0; i < numKeys; ++i) {
        	String currKey = strings.getName(i);
            int keyCount = strings.getStringValueCount(currKey);
                        
            String currValue = null;
            
            // Every value of a multi-valued name is added under the same mapped key.
            for (int j = 0; j < keyCount; j++) {
                currValue = strings.getStringValue(currKey, j);

                try {
                    if (null != currValue && decode) {
                        currValue = WebURLDecoder.decode( currValue, "UTF-8" );
                        // currKey is reassigned, so for a key with several values, later
                        // iterations decode an already-decoded key.
                        currKey = WebURLDecoder.decode( currKey, "UTF-8" );
                    }
                    
                    String currMappedKey = getKeyToSearch(currKey);
                    super.add(currMappedKey, currValue);
                    setSource(currMappedKey, strings.getSource());
                    
                    String currLowerMappedKey = currMappedKey != null ? currMappedKey.toLowerCase(Locale.ENGLISH) : new String("");
                    
                    if (!keyMapping.containsKey(currLowerMappedKey)) {
                        // Add a mapping from the lower case version of this key, to the key.
                        keyMapping.put(currLowerMappedKey, currMappedKey);
                    }
                } catch (Exception e) {
                    // Ignore;
                }
            }
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "addStrings");
        }
    }
}
