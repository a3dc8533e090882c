package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 *  This interface is a sub-interface of WebObjectInfo.
 *  It represents a Dimension as defined in the DSS Server.
 *  A dimension is a collection of attributes.
 *  These attributes have a hierarchical relationship among them.
 *  By default all the attributes of a particular dimension behave
 *  as children of the same parent. This interface provides methods
 *  for retrieving the WebDimensionAttribute objects.
 *
 */
public interface WebDimension extends WebObjectInfo {

    /**
     * Returns the object at the specified position in this Dimension.
     * The Dimension is a collection of WebDimensionAttribute objects.
     * @param index index of value to return.
     */
    public WebDimensionAttribute get(int index) throws IndexOutOfBoundsException;

    /**
     * Returns the DimensionAttribute object of the Dimension whose ID matches the ID passed in.
     * @param id id of the attribute that you want return.
     */
    public WebDimensionAttribute itemByID(String id) throws IllegalArgumentException;

    /**
     * Returns <code>true</code> if this Dimension contains no objects.
     *
     * @return <code>true</code> if this Dimension contains no objects.
     */
    public boolean isEmpty();

    /**
     * Returns the number of objects in this Dimension.
     *
     * @return the number of objects in this Dimension.
     */
    public int size();

    /**
     * Returns an enumeration of the objects in this Dimension.
     *
     * @return an enumeration of the objects in this Dimension.
     */
    public Enumeration elements();
    
    /**
     * Returns the style used to display the dimension.
     * @return the display style of the dimension.
     */
    public int getStyle();

    /**
     * Sets the style used to display the dimension.
     * @param style the display style of the dimension.
     */
    public void setStyle(int style);

    /**
     * Returns the entry point attributes of this Dimension, the ones browsing the hierarchy
     * starts from.
     */
    public SimpleList getTopLevelAttributes();

}
