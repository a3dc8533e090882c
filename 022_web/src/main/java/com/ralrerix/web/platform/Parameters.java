package com.ralrerix.web.platform;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Parameters holds the ordered list of Parameter pairs a ParameterBuilder accumulates. A name may
 * appear more than once.
 */
public class Parameters {

    private ArrayList<Parameter> _parameters = new ArrayList<Parameter>();

    /**
     * Counts the names that are neither null nor empty; pairs without a name are kept but are
     * rendered by no builder.
     */
    private int _nonEmptyKeys = 0;

    /**
     * Appends a name-value pair.
     */
    public void addParameter(String name, String value) {
        _parameters.add(new Parameter(name, value));
        if (name != null && name.length() > 0) {
            _nonEmptyKeys++;
        }
    }

    /**
     * Returns true when no pair has a name.
     */
    public boolean isEmpty() {
        return _nonEmptyKeys == 0;
    }

    /**
     * Returns an iterator over the Parameter pairs in the order they were added.
     */
    public Iterator getIterator() {
        return _parameters.iterator();
    }
}
