package com.ralrerix.utils;

/**
 * An object that can be held in a KeyedList: it names the key it is found under.
 */
public interface KeyedObject
{
	public Object _getObKey();
}
