package com.ralrerix.web.objects;

/**
 * Decides which objects a folder keeps: a folder with a filter adds only the objects the filter
 * accepts.
 */
public interface WebObjectFilter {

    /**
     * Returns true when the object may be added.
     */
    public boolean accept(WebObjectInfo object);
}
