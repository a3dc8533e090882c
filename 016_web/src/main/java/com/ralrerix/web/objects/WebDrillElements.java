/*
 * Declares how a drill's selected elements are added one by one from strings, or all cleared; add
 * may throw IllegalArgumentException.
 */
package com.ralrerix.web.objects;

public interface WebDrillElements {

    /**
     * @see com.ralrerix.web.objects.WebDrillElements#add(String)
     */
    public void add(String drillElementString) throws IllegalArgumentException;

    /**
     * @see com.ralrerix.web.objects.WebDrillElements#clear()
     */
    public void clear();
}
