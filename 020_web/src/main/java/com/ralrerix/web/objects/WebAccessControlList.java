/*
 * Declares an editable, position-indexed list of access control entries.
 */
package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebAccessControlList {

    public Enumeration elements();

    public WebAccessControlEntry get(int index);

    public int size();

    public boolean isEmpty();

    public void clear();

    /**
     * The entry type is passed here because an entry has no setter for it.
     */
    public WebAccessControlEntry add(int aceType);

    public WebAccessControlEntry remove(int index);

    public boolean remove(WebAccessControlEntry ace);
}
