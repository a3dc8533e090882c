package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * One set of grid headers: the headers of one data row, of one column header row, or of one
 * page-by level.
 */
public interface WebHeaders {

    /**
     * Returns the position of this set within the collection that holds it.
     */
    public int getPositionInContainer();

    public int size();

    public WebHeader get(int index);

    public Enumeration elements();

    public boolean isEmpty();

    /**
     * Returns the data row these headers belong to; null for column and page headers.
     */
    public WebRow getGridRow();

    /**
     * Returns the current (selected) header of a page-by level.
     */
    public WebHeader getCurrentElement();
}
