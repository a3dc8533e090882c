package com.ralrerix.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * An ordered list of KeyedObjects that can also be reached by key. Adding an object whose key is
 * already present replaces the earlier one. With a comparator the list is kept sorted by it;
 * without one the order is the order of insertion.
 */
public class KeyedList<T> {
	private ArrayList<T> list = new ArrayList<T>();
	private HashMap<Object, T> map = new HashMap<Object, T>();
	private Comparator comparator;

	public KeyedList() {
	}

	public KeyedList(Comparator comparator) {
		this.comparator = comparator;
	}

	/**
	 * Appends the object, or puts it in comparator order when the list is sorted.
	 */
	public void add(T obj) {
		removeByKey(keyOf(obj));
		if (comparator != null) {
			int pos = Collections.binarySearch(list, obj, comparator);
			list.add(pos < 0 ? -pos - 1 : pos, obj);
		} else {
			list.add(obj);
		}
		map.put(keyOf(obj), obj);
	}

	/**
	 * Inserts the object at the given position.
	 */
	public void add(int index, T obj) {
		T old = removeByKey(keyOf(obj));
		if (old != null && index > list.size()) {
			index = list.size();
		}
		list.add(index, obj);
		map.put(keyOf(obj), obj);
	}

	/**
	 * Inserts the object right after the object with the sibling key; with a null or unknown
	 * sibling key it is appended.
	 */
	public void add(T obj, String siblingKey) {
		removeByKey(keyOf(obj));
		int pos = siblingKey == null ? -1 : indexOfKey(siblingKey);
		if (pos < 0) {
			list.add(obj);
		} else {
			list.add(pos + 1, obj);
		}
		map.put(keyOf(obj), obj);
	}

	public T get(int index) {
		return list.get(index);
	}

	public T get(Object key) {
		return map.get(key);
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public int indexOf(Object obj) {
		return list.indexOf(obj);
	}

	public int indexOfKey(Object key) {
		T obj = map.get(key);
		return obj == null ? -1 : list.indexOf(obj);
	}

	public T remove(int index) {
		T obj = list.remove(index);
		map.remove(keyOf(obj));
		return obj;
	}

	/**
	 * Removes and returns the object with the key, or returns null when there is none.
	 */
	public T removeByKey(Object key) {
		T obj = map.remove(key);
		if (obj != null) {
			list.remove(obj);
		}
		return obj;
	}

	/**
	 * Moves the object with the key toMove to the place right after the object with the key
	 * afterKey. Nothing moves when either key is unknown.
	 */
	public void moveByKey(String afterKey, String toMove) {
		if (!map.containsKey(afterKey) || !map.containsKey(toMove) || afterKey.equals(toMove)) {
			return;
		}
		T obj = map.get(toMove);
		list.remove(obj);
		list.add(indexOfKey(afterKey) + 1, obj);
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public void clear() {
		list.clear();
		map.clear();
	}

	public Enumeration<T> elements() {
		return Collections.enumeration(new ArrayList<T>(list));
	}

	/**
	 * @return the objects in list order, as a copy
	 */
	public List<T> getList() {
		return new ArrayList<T>(list);
	}

	private static Object keyOf(Object obj) {
		return ((KeyedObject) obj)._getObKey();
	}
}
