package com.ralrerix.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import com.ralrerix.web.objects.SimpleList;

/**
 * SimpleListObj is like a VBCollection, in that it is similar to a list of items.
 * But unlike VBCollection, it does not have to have a key. You just add items to the list,
 * and access them by index number. It is based on ArrayList.
 */
public class SimpleListObj implements SimpleList {
	private ArrayList collection;
	private boolean readOnly;
	private Class typeAllowed=null;
	
	public SimpleListObj() {
		collection=new ArrayList();
		this.readOnly=false;
	}
	
	public SimpleListObj(Class objectTypesAllowed) {
		this();
		this.typeAllowed=objectTypesAllowed;
	}
	public void add(Object pObj) throws UnsupportedOperationException, ClassCastException {
		if (this.readOnly) {
			throw new UnsupportedOperationException("Cannot add to a read-only object");
		}else if (this.typeAllowed!=null && !typeAllowed.isAssignableFrom(pObj.getClass())) {
			throw new ClassCastException("Incorrect type of object added to collection");
		}else{
			this.collection.add(pObj);
		}
	}
	
	public void clear() throws UnsupportedOperationException {
		if (this.readOnly) {
			throw new UnsupportedOperationException("Cannot clear a read-only object");
		}else{
			this.collection.clear();
		}
	}
	public int size() {
		return this.collection.size();
	}
	public Object item(int index) throws IndexOutOfBoundsException {
		return this.collection.get(index);
	}
	
	public void remove (int index) throws UnsupportedOperationException,IndexOutOfBoundsException {
		if (this.readOnly) {
			throw new UnsupportedOperationException("Cannot remove from a read-only object");
		}else {
			collection.remove(index);
		}
	}

	public boolean remove(Object pObj) throws UnsupportedOperationException {
		if (this.readOnly) {
			throw new UnsupportedOperationException("Cannot remove from a read-only object");
		}
		return collection.remove(pObj);
	}
	public Enumeration elements() {
		return Collections.enumeration(this.collection);
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly=readOnly;
	}
	public boolean isReadOnly() {
		return this.readOnly;
	}
	public boolean isEmpty(){
		return collection.isEmpty();
	}
	/**
	 * Sets the type of object that this ListObj will allow to be added
	 * @param objectType
	 */
	public void setObjectTypeAllowed(Class objectType) {
		this.typeAllowed=objectType;
	}
	/**
	 * Returns the type of object the add method will accept
	 * @return
	 */
	public Class getObjectTypeAllowed() {
		return this.typeAllowed;
	}
	
	/**
	 * Returns true if pObj is already found in this collection.
	 * @param pObj
	 * @return
	 */
	public boolean contains(Object pObj) {
		if (collection.contains(pObj)) {
			return true;
		}else{
			return false;
		}
	}
	

	/**
	 * Adds every item of the given list to the end of this collection.
	 * @param list
	 */
	public void addAll(SimpleList list) throws UnsupportedOperationException, ClassCastException {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			add(list.item(i));
		}
	}

	/**
	 * Sorts this collection with the given comparator.
	 * @param comparator
	 */
	public void sort(java.util.Comparator comparator) throws UnsupportedOperationException {
		if (this.readOnly) {
			throw new UnsupportedOperationException("Cannot sort a read-only object");
		}
		Collections.sort(collection, comparator);
	}
	

	/**
	 * @return the list holding the items; items added to it are added to this list
	 */
	public ArrayList toArrayList() {
		return collection;
	}
}
