/*
 * Declares a collection of RWUserDEObject items, read by position, by string key or by
 * enumeration, with removal by id.
 */
package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectsException;
import java.util.Enumeration;

public interface RWUserDEObjects {

    public int size();

    public RWUserDEObject get(int i);

    public RWUserDEObject get(String key);

    public Enumeration elements();

    public RWUserDEObject remove(String id) throws WebObjectsException;
}
