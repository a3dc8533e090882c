package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * A collection of metric objects for a <code>WebTemplateUnit</code>.  This
 * interface is the base handler of the metrics, and is used solely to
 * handle metrics.  For more specific operations on metrics, use the
 * related objects that this object contains.
 * 
 */
public interface WebTemplateMetrics {
  /**
   * @return WebTemplateUnit this object is contained.
   */
  public WebTemplateUnit getTemplateUnit();
  
  /**
   * Adds an object to the collection of template metrics.
   * @param rptObj The <code>WebObjectInfo</code> definition of the metric.
   * @return WebTemplateMetric
   * @exception java.lang.UnsupportedOperationException
   * @exception java.lang.IllegalArgumentException
   */
  public WebTemplateMetric add(WebObjectInfo rptObj) throws UnsupportedOperationException,
                                                  IllegalArgumentException;

  /**
   * Adds an object to the collection of template metrics.
   * @param rptObj The <code>WebObjectInfo</code> definition of the metric.
   * @param key The key of the placeholder starting location.
   * @return WebTemplateMetric
   * @exception java.lang.UnsupportedOperationException
   * @exception java.lang.IllegalArgumentException
   */
  public WebTemplateMetric add(WebObjectInfo rptObj, int key) throws UnsupportedOperationException,
                                                  IllegalArgumentException;

  /**
   * Retrieves an item from the collection by index position.
   * @param i The index position in the collection.
   * @return <code>WebTemplateMetric</code> object.
   * @exception java.lang.IndexOutOfBoundsException
   */
  public WebTemplateMetric get(int i) throws IndexOutOfBoundsException;

  /**
   * Retrieves an item from the collection by index key.
   * @param key The index key.
   * @return <code>WebTemplateMetric</code> object.
   * @exception java.lang.IllegalArgumentException
   */
  public WebTemplateMetric getItemByKey(int key) throws IllegalArgumentException;

  /**
   * Removes an object from the collection by index position.
   * @param i The index position in the collection.
   * @exception java.lang.UnsupportedOperationException
   * @exception java.lang.IndexOutOfBoundsException
   */
  public void remove(int i) throws UnsupportedOperationException,
                                   IndexOutOfBoundsException;
                                   
  /**
   * Removes an object from the collection using its key
   * @param key
   * @exception java.lang.UnsupportedOperationException
   * @exception java.lang.IllegalArgumentException
   */
  public void removeItemByKey(int key) throws UnsupportedOperationException,
                                        IllegalArgumentException;

  /**
   * Removes all objects from the collection.
   * @exception java.lang.UnsupportedOperationException
   */
  public void clear() throws UnsupportedOperationException;

  /**
   * Move an item within the collection from one position to another.
   * Any objects in between these two locations are shifted to meet
   * the new item.  For example, if you moved object 1 to position 3 
   * in a collection of five objects, then object 2 would take position 1,
   * object 3 would take position 2, object 1 would take position 3,
   * object 4 would still be in position 4, and object 5 would still
   * be in position 5.
   * @param fromIndex The index of the object we are wanting to move.
   * @param toIndex The desired destination index within the collection of the object.
   * @exception java.lang.UnsupportedOperationException
   * @exception java.lang.IllegalArgumentException
   */
  public void move(int fromIndex, int toIndex) throws UnsupportedOperationException,
                                                      IllegalArgumentException;

  /**
   * Gets the number of objects within the collection.
   * @return The size of the collection.
   */
  public int size();

  /**
   * Checks to see if the collection is empty.
   * @return <code>true</code> The collection is empty.
   */
  public boolean isEmpty();

  /**
   * Indicates whether the metric belongs to the collection.
   * @param rptObj The <code>WebObjectInfo</code> object.
   * @return <code>true</code> The collection contains the metric;
   * <code>false</code> The metric is not found for this collection.
   */
  public boolean contains(WebObjectInfo rptObj);

  /**
   * Indicates whether a metric belongs to the collection by its key.
   * @param key The key.
   * @return <code>true</code> The collection contains the object by the passed-in 
   * key; <code>false</code> no object can be found with a matching key for this collection.
   */
  public boolean containsKey(int key);

  /**
   * Gets the key of a contained <code>WebObjectInfo</code> metric.
   * @param rptObj The <code>WebObjectInfo</code> object.
   * @return The key.
   * @exception java.lang.IllegalArgumentException
   */
  public int keyOf(WebObjectInfo rptObj) throws IllegalArgumentException;

  /**
   * Returns an enumeration of this collection.
   * @return Enumeration of this object.
   */
  public Enumeration elements();

  /**
   * Assigns a metric a particular subtotal.
   * @param metKey The metric key.
   * @param subtotalType The subtotal type.
   * @param axisIndex The axis index.
   * @exception java.lang.IllegalArgumentException
   */
  public void addSubtotal(int metKey, int subtotalType, int axisIndex) 
                throws IllegalArgumentException;

  /**
   * Removes a subtotal from the collection.
   * @param subtotalType The subtotal type.
   * @exception java.lang.IllegalArgumentException
   */
  public void removeSubtotal(int subtotalType) 
              throws IllegalArgumentException;

  /**
   * Removes all subtotals from the collection.
   */
  public void removeAllSubtotals();

}
