package com.ralrerix.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class HashList {
	private ArrayList keyList;
	private HashMap itemSet;

	public HashList() {
		keyList = new ArrayList();
		itemSet = new HashMap();
	}

	public int size() {
		return keyList.size();
	}

	/**
	 * Retrieves the item corresponding to the key at the specified index. The
	 * index is zero-based
	 * 
	 * @param index
	 * @return
	 */
	public Object get(int index) throws IndexOutOfBoundsException {
		return get(keyList.get(index));
	}

	/**
	 * Gets the item corresponding to the specified key. Throws an exception if
	 * the key does not exist.
	 * 
	 * @param key
	 * @return
	 */
	public Object get(Object key) throws IllegalArgumentException {
		Object tempObj;

		tempObj = itemSet.get(key);
		if (tempObj == null) {
			throw new IllegalArgumentException("Key not found in collection");
		}
		return tempObj;
	}

	public Object getKey(int index) throws IndexOutOfBoundsException {
		return keyList.get(index);
	}

	/**
	 * The keys in insertion order, as a copy, so the list may be changed while iterating.
	 */
	public List keys() {
		return new ArrayList(keyList);
	}

	/**
	 * Remove the item specified by the numbered index.
	 * 
	 * @param index
	 * @return
	 */
	public Object remove(int index) throws IndexOutOfBoundsException {
		Object key;

		key = keyList.remove(index);
		return itemSet.remove(key);
	}

	/**
	 * Remove the item specified by the key
	 * 
	 * @param key
	 * @return
	 */
	public Object remove(Object key) throws IllegalArgumentException {
		Object tempObj;

		tempObj = itemSet.remove(key);
		if (tempObj == null)
			throw new IllegalArgumentException("Key not found in collection.");
		int index = keyList.indexOf(key);
		keyList.remove(index);
		return tempObj;
	}

	/**
	 * Adds the specified item to the collection. The key must not already
	 * exist, or an exception will be thrown.
	 * 
	 * @param key
	 * @param item
	 */
	public void add(Object key, Object item) throws IllegalArgumentException {
		if (itemSet.containsKey(key))
			throw new IllegalArgumentException("Key already in collection.");
		if (key == null)
			throw new IllegalArgumentException("Key cannot be null.");

		itemSet.put(key, item);
		keyList.add(key);
	}

	/**
	 * Removes all the items from the collection.
	 */
	public void clear() {
		itemSet.clear();
		keyList.clear();
	}

	/**
	 * Returns true if the collection contains no elements.
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		return keyList.isEmpty();
	}

	/**
	 * Returns true if the collection contains the specified key
	 * 
	 * @param key
	 * @return
	 */
	public boolean containsKey(Object key) {
		return itemSet.containsKey(key);
	}

	/**
	 * Returns true if the specified value exists in the collection.
	 * 
	 * @param value
	 * @return
	 */
	public boolean containsValue(Object value) {
		return itemSet.containsValue(value);
	}

	/**
	 * Returns the index of the specified key. If the key is not found, -1 is
	 * returned.
	 * 
	 * @param key
	 * @return
	 */
	public int indexOf(Object key) {
		return keyList.indexOf(key);
	}

	/**
	 * Returns the enumerated items in an Enumeration.
	 * 
	 * @return
	 */
	public Enumeration elements() {
		return Collections.enumeration(itemSet.values());
	}

}
