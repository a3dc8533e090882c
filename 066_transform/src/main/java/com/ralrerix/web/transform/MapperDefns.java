package com.ralrerix.web.transform;

public interface MapperDefns {

    public MapperDefn getMapperDefn(int index) throws IndexOutOfBoundsException;

    public MapperDefn getMapperDefn(String name) throws IllegalArgumentException;

    public MapperDefn newMapperDefn(String name) throws IllegalArgumentException, UnsupportedOperationException;
}
