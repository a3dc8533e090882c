package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebSubTitles {

    /**
     * Get the size of the titles collection
     * 
     * @return int size
     */
    public int size();

    /**
     * Get the n'th WebSubTitle object
     * 
     * @param index
     *            the n'th WebSubTitle object
     * 
     * @return WebSubTitle
     */
    public WebSubTitle get(int index);

    /**
     * Get a list of the WebSubTitle objects
     * 
     * @return Enumeration
     */
    public Enumeration elements();

    public boolean isEmpty();
}
