package com.ralrerix.web.transform;

import com.ralrerix.web.tags.LayoutTag;

public interface Layouts {

    /**
     * @return the number of items in the collection
     */
    public int getCount();

    public void remove(int index) throws IndexOutOfBoundsException, UnsupportedOperationException;

    public void remove(String name) throws IllegalArgumentException, UnsupportedOperationException;

    public Layout getLayout(int index) throws IndexOutOfBoundsException;

    public Layout getLayout();

    /**
     * Adds a new Layout element if the collection is empty and returns
     * the first Layout.
     * @return the Layout object
     * @exception UnsupportedOperationException If attempting to put an invalid
     *            element to this collection.
     */
    public Layout newLayout() throws UnsupportedOperationException;

    public LayoutTag getLayoutDefinition(LayoutParser parser) throws WebTransformException;
}
