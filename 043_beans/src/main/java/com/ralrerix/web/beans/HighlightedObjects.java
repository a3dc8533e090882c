package com.ralrerix.web.beans;

public interface HighlightedObjects {

    public HighlightedObject add(final String objectId, final int objectType);

    /**
     * Removes the first entry equal to ho and reports whether one was found. Equality is whatever
     * HighlightedObjectImpl inherits.
     */
    public boolean remove(HighlightedObject ho);

    /**
     * Throws for an index outside 0 to size minus 1.
     */
    public void remove(int i);

    public HighlightedObject get(int i);

    public boolean contains(HighlightedObject ho);

    public void clear();

    public int size();

    public boolean isEmpty();
}
