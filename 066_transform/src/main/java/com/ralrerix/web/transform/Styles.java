package com.ralrerix.web.transform;

public interface Styles {

    /**
     * @return the number of items in the collection
     */
    public int getCount();

    public void remove(int index) throws IndexOutOfBoundsException, UnsupportedOperationException;

    public void remove(String name) throws IllegalArgumentException, UnsupportedOperationException;

    /** 
     * Get the Style at the specified index. 
     * 
     * @param index The index of the Style. 
     * @return The style at the specified index. 
     * @throws IndexOutOfBoundsException 
     * 
     **/
    public Style getStyle(int index) throws IndexOutOfBoundsException;

    /** 
     * Get the Style matching the specified name. 
     * 
     * @param name the name of the style
     * @return the matching Style 
     * 
     **/
    public Style getStyle(String name);

    /** 
     * Creates a new Style item with the given name.
     * 
     * @param name
     * @return a Style instance
     */
    public Style newStyle(String name) throws IllegalArgumentException, UnsupportedOperationException;

    /** 
     * Add the given Style to the collection using its name. 
     * 
     * @param style The Style to add. 
     * 
     **/
    public void addStyle(Style style);

    /**
     * This is a convenient method for copying contents from 'source' style to 'target' style.
     */
    public void copyContents(Style source, Style target);
}
