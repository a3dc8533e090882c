/*
 * Declares a collection of WebElement objects that can be reached by position or by key. It grows
 * through add from one or two strings and shrinks by position, by key or by element, and keyOf
 * maps an element back to its key. The key- and element-based methods declare
 * IllegalArgumentException, and the changing methods declare UnsupportedOperationException.
 */
package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebElements
{

    public abstract WebElement add(String s)
        throws IllegalArgumentException, UnsupportedOperationException;

    public abstract WebElement add(String s, String s1)
        throws IllegalArgumentException, UnsupportedOperationException;

    public abstract WebElement get(int i)
        throws IndexOutOfBoundsException;

    public abstract WebElement getItemByKey(int i)
        throws IllegalArgumentException;

    public abstract void remove(int i)
        throws UnsupportedOperationException, IndexOutOfBoundsException;

    public abstract void removeItemByKey(int i)
        throws UnsupportedOperationException, IllegalArgumentException;

    public abstract void remove(WebElement webelement)
        throws UnsupportedOperationException, IllegalArgumentException;

    public abstract void clear()
        throws UnsupportedOperationException;

    public abstract boolean isEmpty();

    public abstract int size();

    public abstract boolean containsKey(int i);

    public abstract int keyOf(WebElement webelement)
        throws IllegalArgumentException;

    public abstract Enumeration elements();
}
