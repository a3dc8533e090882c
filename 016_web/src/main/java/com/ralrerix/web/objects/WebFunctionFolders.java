package com.ralrerix.web.objects;

import java.util.Iterator;

public interface WebFunctionFolders {

    /**
     * Returns an Iterator of FunctionFolder objects.
     */
    public Iterator getFolders() throws WebObjectsException;
}
