package com.ralrerix.web.beans;

import java.util.Enumeration;

/**
 * RequestKeys is a class which encapsulates the keys and values
 * that RalreRix stores in its requests. With the exception
 * of a few methods, this is only intended for use by RalreRix
 * classes.
 */
public interface RequestKeys {
 
    /**
     * Whether any keys
     * @return true if there no any keys exist
     */
    boolean isEmpty();

    /**
     * Gets the number of unique keys.
     * @return int number of unique keys
     */
    int getNameCount();

    /**
     * Gets the name of the key at the specified index.
     * @param i index
     * @return key name
     */
    String getName(int i);

    /**
     * Gets the total number of keys by name. Some keys can contain multiple
     * values.
     * @param name name of the key to count
     * @return total number of keys
     */
    int getValueCount(String name);

    /**
     * Gets the first instance of a value for the specified key.
     * @param name name of the key to get the value for
     * @return value for the key.
     */
    String getValue(String name);

    /**
     * Gets the value at the given index for the specified key.
     * @param name name of the key to get
     * @param index index of the value for the given key
     * @return value
     */
    String getValue(String name, int index);

    /**
     * Returns an enumeration of keys whos name matches a certain
     * pattern. Call nextElement on the enumeration to get the name
     * of a key that matches the format.  
     * @param prefix prefix to use when reading keys
     * @return Enumeration 
     */
    Enumeration getKeyListByPrefix(String prefix);

    //////////////////////////////////////////////////
    // Methods modifying name-value pairs
    //////////////////////////////////////////////////

    /**
     * Adds a String  key  to the list.
     * @param name key name
     * @param value value to put into the key
     * @return value
     */
    String add(String name, String value);

    /**
     * Removes a key from this list
     * @param name name of key to remove
     */
    void remove(String name);

    /**
     * Sets the value of a key.
     * @param key name of key
     * @param value value to put
     * @param index index in list to put the value
     */
     void setValue(String key, String value, int index);

    /**
     * Utility method for extending WebMstrResponse. Do not use this!
     * @param name name of the key to read
     * @return value objects held in the key
     */
    Enumeration getValueObject(String name);

    /**
     * Utility method for extending WebMstrResponse. Do not use this!
     * @param name name of the key to read
     * @param index index in the key to read.
     * @return object
     */
    Object getValueObject(String name, int index);

    /**
     * Utility method for extending WebMstrResponse. Do not use this!
     * @param name name of the key
     * @param object value object to add.
     * @return value object
     */
    Object addObject(String name, Object object);

    /**
     * Utility method for extending WebMstrResponse. Do not use this!
     * Sets the value of a value object at a given index.
     * @param name name to set a value object for
     * @param value object value
     * @param index index to set
     */
    void setValueObject(String name, Object value, int index);

    //////////////////////////////////////////////////
    // Convenience methods 
    //////////////////////////////////////////////////

    /**
     * Gets the value for the specified key as a number instead of an object.
     * @param name name of the key
     * @param defaultValue default value for the key to return if the key doesnt exist
     * @return value as an int
     */
    int getIntValue(String name, int defaultValue);

    /**
     * Gets the value for the specified key at the specified index. If it doesnt exist
     * then defaultValue will be returned.
     * @param name name of the key
     * @param index index in the key
     * @param defaultValue default value to return if the value is non-numeric
     * @return value as an int
     */
    int getIntValue(String name, int index, int defaultValue);
}
