package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * The headers of one grid axis (rows, columns or pages), as a list of WebHeaders, together with
 * the block (window) of the axis the server sent.
 */
public interface WebGridHeaders extends WebCssFormatContainer {

    /**
     * Returns the starting index of the block supplied.
     */
    public int getBlockBegin();

    /**
     * Returns the number of entries in the block supplied.
     */
    public int getBlockCount();

    public WebHeaders get(int index);

    public int size();

    public Enumeration elements();

    public boolean isEmpty();
}
