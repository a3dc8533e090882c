package com.ralrerix.web.objects;

/**
 * Represents an individual property for a graph - which is either a graph-level
 * property, or one of a set of data- and style-specific properties that
 * represent the graph's formatting. Each WebGraphProperty includes an object
 * identifier and an attribute identifier, as well as a value for the property.
 *
 *
 * @see WebGraph
 */
public interface WebGraphProperty
{
    /**
     * Get the value of the chart property. Each property has only a single value.
     */
    public String getValue();
   
   /**
    * Set the value of the chart property. Each property has only a single value.
    *
    * @throws UnsupportedOperationException if changes are not allowed to the property
    *   for the given type of graph
    */
    public void setValue(String value)
    	throws UnsupportedOperationException;
        
   /**
    * Get the objectID of the chart property. Graph formatting properties tend to be
    * either graph-level properties (graphType, as an example) or "per object"
    * properties which apply to a particular metric or element of a metric - as
    * background colors, for instance.
    */
    public int getObjectID();
   
   /**
    * Gets the attributeID of the chart property. Each property has only a single attribute.
    */
    public int getAttributeID();

   /**
    * Gets the series id of the chart property, or a negative value when the property is not
    * bound to a series.
    */
    public int getSeriesID();
   
}
