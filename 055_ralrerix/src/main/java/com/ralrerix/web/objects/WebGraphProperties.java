package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * Represents the properties for a WebGraph - in fact also the properties for
 * all graphs in a report instance. This is a collection of all properties
 * (graph-level and object-level) that are used in creating a graph.
 *
 * @see WebGraphProperty
 * @see WebGraph
 */
public interface WebGraphProperties
{
    /**
     * Get the property which matches the given object and attribute identifiers
     *
     * @param iObj object Id
     * @param iAttr attribute Id
     */
    public WebGraphProperty findGraphProperty(int iObj, int iAttr);

    /**
     * Get the property which matches the given object, attribute and series identifiers
     *
     * @param iObj object Id
     * @param iAttr attribute Id
     * @param seriesID series Id, -1 for the property that is not series specific
     */
    public WebGraphProperty findGraphProperty(int iObj, int iAttr, int seriesID);

    /**
     * Add a new graph-level or object property to the collection
     *
     * @param iObj object Id
     * @param iAttr attribute Id
     * @param sValue value of the property
     * @throws java.lang.UnsupportedOperationException if
     *           changes are not allowed to the property for the given type of
     *           graph
     */
    public WebGraphProperty add(int iObj, int iAttr, String sValue) throws UnsupportedOperationException;

    /**
     * Get the property at the given index. Although there is no guaranteed ordering, numeric
     * ordering is both convenient and expected. The index can be any value between 0 and the
     * count of items in the property collection.
     *
     * @param iIndex the subscript (index) of the property
     * @throws java.lang.IndexOutOfBoundsException if the index
     *           is outside the permissible range.
     */
    public WebGraphProperty get(int iIndex) throws IndexOutOfBoundsException;

    /**
     * Remove the item at the given index.
     *
     * @throws java.lang.UnsupportedOperationException if
     *           changes are not allowed to the property for the given type of
     *           graph
     */
    public void remove(int iIndex) throws UnsupportedOperationException, IndexOutOfBoundsException;

    /**
     * Clear all of the items in the collection. Items may be re-added later, despite
     * the incongruous name.
     *
     * @throws java.lang.UnsupportedOperationException if
     *           changes are not allowed to the property for the given type of
     *           graph
     */
    public void clear() throws UnsupportedOperationException;

    /**
     * Number of items in the collection
     */
    public int size();

    /**
     * Is the list of items empty?
     */
    public boolean isEmpty();

    /**
     * Get an enumeration of the graph properties
     */
    public Enumeration elements();

    /**
     * Get an enumeration of the graph properties with the given object id and attribute id
     */
    public Enumeration elements(int objectID, int attributeID);

    /**
     * Are the graph series taken from the columns?
     */
    public boolean isSeriesByColumns();

    /**
     * Sets whether the graph series are taken from the columns.
     */
    public void setSeriesByColumns(boolean seriesByColumns);

    /**
     * Are totals shown on the graph?
     */
    public boolean isTotalsEnabled();
    
    
    // -----------------------------------------------------
    // Serialization, necessary for passing this object across layers

    /**
     * Serialize the properties into XML, to be consumed at a later time
     */
    public String getXML();

    // ----------------------------------------------------
    // Properties on the graph object itself
    //
    // This list is not complete. See documentation for the 'gpp' and 'gp' nodes
    // in the running view schema
    
    /**
     * Gets graph height.
     */
    public abstract int getHeight();

    /**
     * Gets graph width.
     */
    public abstract int getWidth();

    /**
     * Gets graph major type.
     */
    public abstract int getMajorType();

    /**
     * Gets graph minor type.
     */
    public abstract int getMinorType();

    /**
     * Sets graph height.
     *
     * @param i graph height
     * @throws java.lang.UnsupportedOperationException if
     *           changes are not allowed to the property for the given type of
     *           graph
     */
    public abstract void setHeight(int i) throws UnsupportedOperationException, IllegalArgumentException;

    /**
     * Sets whether the graph width follows the size of its window.
     */
    public abstract void setAutosizeHorizontal(boolean autosize);

    /**
     * Sets whether the graph height follows the size of its window.
     */
    public abstract void setAutosizeVertical(boolean autosize);

    /**
     * Sets graph width.
     *
     * @param i graph width
     * @throws java.lang.UnsupportedOperationException if
     *           changes are not allowed to the property for the given type of
     *           graph
     */
    public abstract void setWidth(int i) throws UnsupportedOperationException, IllegalArgumentException;

    /**
     * Sets graph major type.
     *
     * @param i graph major type from
     *          <code>EnumDSSXMLChartType</code>
     * @throws java.lang.UnsupportedOperationException if
     *           changes are not allowed to the property for the given type of
     *           graph
     */
    public abstract void setMajorType(int i) throws UnsupportedOperationException, IllegalArgumentException;

    /**
     * Sets graph minor type.
     *
     * @param i graph minor type from
     *          <code>EnumDSSXMLChartType</code>
     * @throws java.lang.UnsupportedOperationException if
     *           changes are not allowed to the property for the given type of
     *           graph
     */
    public abstract void setMinorType(int i) throws UnsupportedOperationException, IllegalArgumentException;
}
