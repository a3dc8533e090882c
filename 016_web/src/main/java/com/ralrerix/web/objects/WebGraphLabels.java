package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebGraphLabels {

    /**
     * Gets the number of labels in the collection.
     */
    public int size();

    /**
     * Checks to see if the collection is empty or not.
     */
    public boolean isEmpty();

    /**
     * Gets a graph label by specifying the label's ordinal position.
     * 
     * @param index Ordinal position of the label to get.
     */
    public WebGraphLabel get(int index);

    /**
     * Returns an enumeration of the labels.
     */
    public Enumeration elements();
}
