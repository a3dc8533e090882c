/*
 * Declares a collection of mapper definitions, counted and read by index or by name, to which new
 * named definitions can be added.
 */
package com.ralrerix.web.transform;

public interface MapperDefns {

    /**
     * @return the number of items in the collection
     */
    public int getCount();

    public MapperDefn getMapperDefn(int index) throws IndexOutOfBoundsException;

    public MapperDefn getMapperDefn(String name) throws IllegalArgumentException;

    public MapperDefn newMapperDefn(String name) throws IllegalArgumentException, UnsupportedOperationException;
}
