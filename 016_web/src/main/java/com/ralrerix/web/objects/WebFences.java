package com.ralrerix.web.objects;

public interface WebFences {

    public WebFence newFence(java.lang.String fenceName);

    /**
     * Adding a fence that was made by newFence marks the collection modified; adding one loaded
     * from the server does not.
     */
    public void add(WebFence newWebFence);

    public WebFence get(int index);

    public void remove(WebFence fenceToRemove);

    public int size();

    /**
     * True if a fence was added new or removed, or if any contained fence reports itself modified.
     */
    public boolean isFenceModified();
}
