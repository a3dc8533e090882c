package com.ralrerix.web.objects;

/**
 * One column of a grid, as its widths are set: a row header column (type 1, for an attribute
 * form, or the whole attribute when its forms are merged), an extra column (type 2) or a metric
 * column (type 3).
 */
public interface WebColumn {

    /**
     * Returns the key of the column, which getWidth(String) of the grid widths accepts; a column
     * without an object has its type as key.
     */
    public String getKey();

    public int getType();

    public String getName();

    /**
     * Returns the object of the column (attribute or metric), or null.
     */
    public WebObjectInfo getTarget();

    /**
     * Returns the form index of a row header column.
     */
    public int getDepth();

    /**
     * Returns the width in pixels, or -1 when none is set.
     */
    public int getWidth();
}
