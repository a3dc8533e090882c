/*
 * Keeps highlighted objects in insertion order in a list, creating each entry itself in add and
 * handing it back so callers can set its block range or filter. Removal and lookup work by index
 * or by the object; an index outside the list makes the ArrayList throw IndexOutOfBoundsException.
 */
package com.ralrerix.web.beans;

import java.util.ArrayList;

class HighlightedObjectsImpl implements HighlightedObjects {
    private ArrayList _hoList;

    HighlightedObjectsImpl() {
        _hoList = new ArrayList(16);
    }

    public HighlightedObject add(final String objectId, final int objectType) {
        HighlightedObjectImpl ho = new HighlightedObjectImpl(objectId, objectType);
        _hoList.add(ho);
        return ho;
    }

    public boolean remove(HighlightedObject ho) {
        // Removes only the first matching entry and reports whether one was found.
        return _hoList.remove(ho);
    }

    public void remove(int i) {
        _hoList.remove(i);
    }

    public HighlightedObject get(int i) {
        return (HighlightedObject)_hoList.get(i);
    }

    public boolean contains(HighlightedObject ho) {
        return _hoList.contains(ho);
    }

    public void clear() {
        _hoList.clear();
    }

    public int size() {
        return _hoList.size();
    }

    public boolean isEmpty() {
        return _hoList.isEmpty();
    }
}
