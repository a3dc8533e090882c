package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

/**
 * 
 * Implementation of a very basic collection object that can be used to
 * implement simple aggregate collection classes. Items are kept in insertion
 * order and can also be looked up by an integer key.
 * */
class HashVector {
	/**
	 * 
	 * The default constructor.
	 */
	HashVector() {
		// Items are held twice: orderedList keeps position and dispLookup keeps key lookup. Every
		// add and remove has to update both.
		this.orderedList = new ArrayList();
		this.dispLookup = new HashMap();
		this.locale = Locale.getDefault();
	}

	/**
	 * 
	 * Adds the specified object to the end of the collection.
	 * 
	 * <br>
	 * 
	 * @param itemObject
	 * Item to be added to the collection.
	 * 
	 * @param key
	 * The key by which to identify the object. Must be at least 1.
	 */
	int add(Object itemObject, int key) {
		try {
			// A beforeKey of -1 means append, so the "before key not found"
			// IllegalArgumentException cannot occur on this path and is ignored.
			add(itemObject, key, -1);
		} catch (IllegalArgumentException iae) {
			// shouldn't happen since we're saying don't insert
		}
		return key;
	}

	/**
	 * Adds the object at the end under a new key (one more than the largest key held) and returns
	 * that key.
	 */
	int add(Object itemObject) {
		return add(itemObject, nextKey());
	}

	/**
	 * Adds the object under a new key before the object held under beforeKey and returns the new
	 * key.
	 */
	int addBefore(Object itemObject, int beforeKey) throws IllegalArgumentException {
		return addBefore(itemObject, nextKey(), beforeKey);
	}

	/**
	 * Adds the object under the given key before the object held under beforeKey and returns the
	 * key.
	 */
	int addBefore(Object itemObject, int key, int beforeKey) throws IllegalArgumentException {
		add(itemObject, key, beforeKey);
		return key;
	}

	/**
	 * Adds the object under the given key before the object held by 'before' and returns the key.
	 */
	int addBefore(Object itemObject, Object before) throws IllegalArgumentException {
		int beforeKey = keyOf(before);
		if (beforeKey < 0) {
			throw new IllegalArgumentException("Before object not found in collection.");
		}
		return addBefore(itemObject, beforeKey);
	}

	/**
	 * Adds the object under a new key at the given position and returns the key.
	 */
	int addAtIndex(Object itemObject, int index) throws IndexOutOfBoundsException {
		int key = nextKey();
		this.orderedList.add(index, itemObject);
		this.dispLookup.put(new Integer(key), itemObject);
		return key;
	}

	private int nextKey() {
		int max = 0;
		for (Object key : this.dispLookup.keySet()) {
			max = Math.max(max, ((Integer) key).intValue());
		}
		return max + 1;
	}

	/**
	 * 
	 * Adds the specified object to the collection.
	 * 
	 * <br>
	 * 
	 * @param itemObject
	 * Item to be added to the collection.
	 * 
	 * @param key
	 * The key to identify the object. Must be at least 1.
	 * 
	 * @param beforeKey
	 * Optionally provides a key object to create an insert position.
	 * 
	 */
	void add(Object itemObject, int key, int beforeKey) throws IllegalArgumentException {

		// Keys must be 1 or more. This lets keyOf use -1 for "not found" and lets a beforeKey of 0
		// or less mean append. Note that a bad key raises WebObjectsRuntimeException, not
		// IllegalArgumentException.
		if (key < 1) {
			throw new WebObjectsRuntimeException( "Internal error: cannot add an item with key < 1");
		}

		// A missing beforeKey throws before either structure is changed, so the collection stays
		// consistent.
		if (beforeKey > 0) {
			// is it actually in the collection?
			//
			try {
				Object beforeObject = this.dispLookup.get(new Integer(beforeKey));
				if (beforeObject == null) {
					throw new IllegalArgumentException("Before key not found in collection.");
				}

				// indexOf matches by equals, so when items are equal the new item goes before the
				// first equal one.
				int beforeIndex = this.orderedList.indexOf(beforeObject);
				this.orderedList.add(beforeIndex, itemObject);
			} catch (IndexOutOfBoundsException ioobe) {
				throw new IllegalArgumentException("Internal Error: Cannot find given key within collection.");
			}
		}
		else
			orderedList.add(itemObject);

		// Reusing an existing key replaces the map entry, while the list keeps both the old and
		// the new item.
		this.dispLookup.put(new Integer(key), itemObject);
	}

	/**
	 * 
	 * Returns an enumeration of all Object instances in the collection.
	 * 
	 * 
	 * 
	 * @return Returns an enumeration of all Object instances in the collection.
	 */
	Enumeration elements() {
		return Collections.enumeration(orderedList);
	}

	/**
	 * Locale value that will determine the locale for a given object's display
	 * attribute.
	 * 
	 * @return Returns the locale.
	 */
	Locale getLocale() {
		return locale;
	}

	/**
	 * 
	 * Returns an Object instance from the collection, based on its key.
	 * 
	 * <br>
	 * 
	 * @param key
	 * Unique object identifier
	 * 
	 * @return An Object instance from the collection, based on its key.
	 */
	Object item(int key) throws IllegalArgumentException {
		Object searchObj = this.dispLookup.get(new Integer(key));
		if (searchObj == null) {
			throw new IllegalArgumentException("Key not found in collection.");
		}
		return searchObj;
	}

	/**
	 * 
	 * Returns an Object instance from the collection, based on its index position.
	 * 
	 * <br>
	 * 
	 * @param idx
	 * 
	 * @return Returns an Object instance from the collection, based on its index position.
	 */
	Object itemByIndex(int idx) throws IndexOutOfBoundsException {
		Object searchObj = this.orderedList.get(idx);
		return searchObj;
	}

	/**
	 * 
	 * Removes an Object instance from the collection.
	 * 
	 * <br>
	 * 
	 * @param key
	 * 
	 * @return Returns an Object instance from the collection.
	 */
	Object remove(int key) throws IllegalArgumentException {
		Object searchObj = this.dispLookup.remove(new Integer(key));
		if (searchObj == null) {
			throw new IllegalArgumentException("Key not found in collection.");
		}

		// The list removal matches by equals and drops the first equal item.
		this.orderedList.remove(searchObj);
		return searchObj;
	}

	/**
	 * 
	 * Removes an Object from the collection.
	 * 
	 * <br>
	 * 
	 * @param key
	 * @param idx
	 * 
	 * @return Returns an Object instance removed from the collection.
	 */
	Object remove(int key, int idx) throws IllegalArgumentException, IndexOutOfBoundsException {
		Object searchObj = this.dispLookup.remove(new Integer(key));
		if (searchObj == null) {
			throw new IllegalArgumentException("Key not found in collection.");
		}
		// The item is removed from the list by position idx. The caller must pass the index of the
		// same item, because the list entry is not checked against the key.
		orderedList.remove(idx);
		return searchObj;
	}

	/**
	 * 
	 * Removes a given Object instance from the collection.
	 * 
	 * <br>
	 * 
	 * @param obj
	 * 
	 * @return Returns true if the removal was located and removed, false otherwise
	 */
	boolean remove(Object obj) {
		// keyOf scans every key, so this removal costs time proportional to the collection size.
		int key = keyOf(obj);
		if (key < 0)
			return false;
		try {
			remove(key);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Sets the locale.
	 * 
	 * @param locale
	 * The locale to set.
	 */
	void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * 
	 * Returns the key for a given object, if it is in the collection.
	 * 
	 * <br>
	 * 
	 * @param obj
	 * 
	 * @return Returns the key for a given object, if it is in the collection, -1 otherwise.
	 */
	int keyOf(Object obj) {
		Enumeration enumKeys = Collections.enumeration(this.dispLookup.keySet());

		Integer key;
		while (enumKeys.hasMoreElements()) {
			key = (Integer) enumKeys.nextElement();
			Object obj2 = this.dispLookup.get(key);
			if (obj2.equals(obj))
				return key.intValue();
		}
		return -1;
	}

	/**
	 * 
	 * Determines if the collection is empty.
	 * 
	 * 
	 * 
	 * @return Determines if the collection is empty.
	 */
	/**
	 * Returns the object held under the key; a key not held raises IllegalArgumentException.
	 */
	Object itemByKey(int key) throws IllegalArgumentException {
		return item(key);
	}

	/**
	 * Returns the position of the object, or -1.
	 */
	int indexOf(Object obj) {
		return this.orderedList.indexOf(obj);
	}

	/**
	 * Removes the object at the given position and returns it.
	 */
	Object removeByIndex(int idx) throws IndexOutOfBoundsException {
		Object obj = this.orderedList.get(idx);
		int key = keyOf(obj);
		if (key >= 0) {
			return remove(key, idx);
		}
		return this.orderedList.remove(idx);
	}

	/**
	 * Removes the object held under the key and returns it.
	 */
	Object removeByKey(int key) throws IllegalArgumentException {
		return remove(key);
	}

	void clear() {
		this.orderedList.clear();
		this.dispLookup.clear();
	}

	/**
	 * Orders the objects by the comparator, which is handed WebDisplayUnitEntry objects (as
	 * entries() returns them); their keys stay.
	 */
	void sort(Comparator c) {
		ArrayList sorted = Collections.list(entries());
		Collections.sort(sorted, c);
		for (int i = 0; i < sorted.size(); i++) {
			this.orderedList.set(i, ((WebDisplayUnitEntry) sorted.get(i)).getValue());
		}
	}

	/**
	 * Returns the objects in order, each with its key, as WebDisplayUnitEntry objects.
	 */
	Enumeration entries() {
		ArrayList entries = new ArrayList(this.orderedList.size());
		for (int i = 0; i < this.orderedList.size(); i++) {
			final Object value = this.orderedList.get(i);
			final int key = keyOf(value);
			entries.add(new WebDisplayUnitEntry() {
				public int getKey() {
					return key;
				}

				public WebDisplayUnit getValue() {
					return (WebDisplayUnit) value;
				}
			});
		}
		return Collections.enumeration(entries);
	}

	boolean isEmpty() {
		// Size and emptiness come from the ordered list, not from the key map.
		return this.orderedList.isEmpty();
	}

	/**
	 * 
	 * Determines size of the collection.
	 * 
	 * 
	 * 
	 * @return Returns the size of a collection.
	 */
	int size() {
		return this.orderedList.size();
	}

	/**
	 * 
	 * Describes if a given key is in the object.
	 * 
	 * <br>
	 * 
	 * @param key
	 * 
	 * @return A Boolean describing if a given key is in the object.
	 */
	boolean containsKey(int key) {
		return this.dispLookup.containsKey(new Integer(key));
	}

	/**
	 * 
	 * Describes if a given object is in the map.
	 * 
	 * <br>
	 * 
	 * @param obj
	 * 
	 * @return A Boolean describing if a given object is in the map.
	 * 
	 */
	boolean containsValue(Object obj) {
		return this.dispLookup.containsValue(obj);
	}

	/** The locale used for display name / descriptions */
	private Locale locale;

	/** The HashMap of object key, objects */
	private HashMap dispLookup;

	/** Collection of ordered items relative to the HashMap, above */
	private ArrayList orderedList;

}
