package com.ralrerix.web.app.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects FileUtils writes to an object file, in the order they are added, with a cursor to
 * walk them: resetList moves the cursor before the first object, next returns the object after
 * it.
 */
public class FileContentsObjectList
{
    private final List<Object> objects = new ArrayList<Object>();

    private int position = 0;

    public void add(Object object)
    {
        objects.add(object);
    }

    public void resetList()
    {
        position = 0;
    }

    public boolean hasNext()
    {
        return position < objects.size();
    }

    /**
     * Throws IndexOutOfBoundsException when the cursor is past the last object.
     */
    public Object next()
    {
        return objects.get(position++);
    }
}
