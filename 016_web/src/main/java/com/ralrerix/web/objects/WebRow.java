package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebRow {

    public WebHeaders getHeaderElements();

    public int size();

    public WebRowValue get(int ordinal);

    public int getOrdinal();

    public Enumeration elements();

    public boolean isEmpty();

    public boolean isMarkedForTransaction();

    /**
     * Compares the last two headers of the row. When both refer to the same element ID and the
     * same attribute ID, they are two forms of one element. Both are flagged multi-form, and the
     * one before last is also flagged before-last.
     */
    public void processIds();
}
