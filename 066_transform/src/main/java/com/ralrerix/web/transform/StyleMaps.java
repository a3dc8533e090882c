package com.ralrerix.web.transform;

public interface StyleMaps {

    /**
     * @return the number of items in the collection
     */
    public int getCount();

    public StyleMap getStyleMap(int index) throws IndexOutOfBoundsException;

    public StyleMap getStyleMap(String styleName) throws IllegalArgumentException;

    public StyleMap newStyleMap(String styleName) throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Maps a style-name to another style-name given the specified context.
     * 
     * @param styleName - the style-name to be mapped
     * @param context
     * @return  the name of a style
     */
    public String mapStyle(String styleName, StyleRequestContext context);
}
