package com.ralrerix.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class HashList<K, V> implements Cloneable {
	private ArrayList<K> keyList;
	private HashMap<K, V> itemSet;

	public HashList() {
		keyList = new ArrayList<K>();
		itemSet = new HashMap<K, V>();
	}

	/**
	 * An empty list with room for the given number of entries.
	 */
	public HashList(int initialCapacity) {
		keyList = new ArrayList<K>(initialCapacity);
		itemSet = new HashMap<K, V>(initialCapacity);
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
	public V get(int index) throws IndexOutOfBoundsException {
		return get(keyList.get(index));
	}

	/**
	 * Gets the item corresponding to the specified key, or null if the key does
	 * not exist (callers test for null to add a key on its first use).
	 * 
	 * @param key
	 * @return
	 */
	public V get(Object key) {
		return itemSet.get(key);
	}

	public K getKey(int index) throws IndexOutOfBoundsException {
		return keyList.get(index);
	}

	/**
	 * The keys in insertion order, as a copy, so the list may be changed while iterating.
	 */
	public List<K> keys() {
		return new ArrayList<K>(keyList);
	}

	/**
	 * Remove the item specified by the numbered index.
	 * 
	 * @param index
	 * @return
	 */
	public V remove(int index) throws IndexOutOfBoundsException {
		K key;

		key = keyList.remove(index);
		return itemSet.remove(key);
	}

	/**
	 * Remove the item specified by the key
	 * 
	 * @param key
	 * @return
	 */
	public V remove(Object key) throws IllegalArgumentException {
		V tempObj;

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
	public void add(K key, V item) throws IllegalArgumentException {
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
	public Enumeration<V> elements() {
		return Collections.enumeration(itemSet.values());
	}

	/**
	 * Puts the item under a key already in the collection, keeping the key's position.
	 */
	public void replace(K key, V item) throws IllegalArgumentException {
		if (!itemSet.containsKey(key))
			throw new IllegalArgumentException("Key not found in collection");
		itemSet.put(key, item);
	}

	/**
	 * Returns the items in the order of their keys.
	 */
	public Collection<V> values() {
		ArrayList<V> values = new ArrayList<V>(keyList.size());
		for (K key : keyList) {
			values.add(itemSet.get(key));
		}
		return values;
	}

	/**
	 * Returns a copy holding the same keys and items.
	 */
	public HashList<K, V> clone() {
		HashList<K, V> copy = new HashList<K, V>();
		copy.keyList.addAll(keyList);
		copy.itemSet.putAll(itemSet);
		return copy;
	}

	/**
	 * Adds the item under the key, or replaces the item of a key already in the
	 * collection, keeping its position.
	 */
	public void put(K key, V item) throws IllegalArgumentException {
		if (itemSet.containsKey(key))
			itemSet.put(key, item);
		else
			add(key, item);
	}

	/**
	 * Puts every entry of the other collection, in its order, as put does.
	 */
	public void putAll(HashList<? extends K, ? extends V> other) {
		for (int i = 0; i < other.size(); i++) {
			put(other.getKey(i), other.get(i));
		}
	}

	/**
	 * Returns a copy of the keys in their order.
	 */
	/**
	 * Orders the entries by their keys with the comparator.
	 */
	public void sort(java.util.Comparator<? super K> comparator) {
		Collections.sort(keyList, comparator);
	}

	public ArrayList<K> getKeyList() {
		return new ArrayList<K>(keyList);
	}

	/**
	 * Returns the key at the given position of a map that keeps its keys in
	 * order, such as a LinkedHashMap.
	 */
	public static <T> T getKey(java.util.Map<T, ?> map, int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= map.size())
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + map.size());
		java.util.Iterator<T> keys = map.keySet().iterator();
		for (int i = 0; i < index; i++)
			keys.next();
		return keys.next();
	}
}
