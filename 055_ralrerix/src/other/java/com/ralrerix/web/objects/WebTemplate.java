package com.ralrerix.web.objects;

/**
 * The WebTemplate interface represents a template within a grid. Templates are used to define formatting and grouping of report data.
 * 
 */
public interface WebTemplate extends WebObjectInfo {
  
  /**
   * Returns the WebAxis object representing the Rows axis. Use this to add attributes, metrics and metric prompts to this axis.
   * 
   * @return the Rows axis or null if no such axis is defined
   * 
   * @see #getColumns()
   * @see #getPages()
   * 
   */
  public WebAxis getRows();
  
/**
 * Returns the WebAxis object representing the Columns axis. Use this to add attributes, metrics and metric prompts to this axis.
 * 
 * @return the Columns axis or null if no such axis is defined
 *  
 * @see #getRows()
 * @see #getPages() 
 * 
 */
  public WebAxis getColumns();

/**
 * Returns the WebAxis object representing the Pages axis. Use this to add attributes, metrics and metric prompts to this axis.
 * 
 * @return the Pages axis or null if no such axis is defined
 * 
 * @see #getRows()
 * @see #getColumns()
 * 
 */
  public WebAxis getPages();

  /**
   * Returns the WebAxis object representing the axis with the given index. Use this to add attributes, metrics and metric prompts to this axis.
   * 
   * @param axisIndex 1, 2 or 3 representing Rows, Columns or Pages respectively.
   * 
   * @return the Rows, Columns or Pages axis as indicated by axisIndex, or null if no such axis is defined in the template
   * 
   * @exception IllegalArgumentException if axisIndex is not an integer in the range 1 through 3
   * 
   * @see #getRows()
   * @see #getColumns()
   * @see #getPages()
   * 
   */
  public WebAxis getAxis(int axisIndex) throws IllegalArgumentException;

  /**
   * Indicates whether the template includes a set of metrics to be arranged along an axis
   * 
   * @return true if the template has metrics, false otherwise
   * 
   * @see #getTemplateMetrics()
   */
  public boolean hasMetrics();

  /**
   * Returns the template metrics associated with this template
   * 
   * @return the template metrics or null if none are defined
   * 
   * @see #hasMetrics()
   */
  public WebTemplateMetrics getTemplateMetrics();

  
  /**
   * Inserts a new WebObject (attribute, or metric prompt) into a given axis of this template. The existing template unit at
   * the given position within the given axis is replaced. If the existing template unit is an attribute, it is pushed down to be the 
   * first item in the list of children of the new WebTemplateUnit at the given position.
   * 
   * @param webObject The new attribute or metric prompt object. The status of this object must be set to 
   * ObjectInfo.STATUS_OBJECT_REFERENCED if this is an attribute.
   *  
   * @param axisIndex An integer 1, 2 or 3 specifying the axis to which the template unit is to be added
   * 
   * @param position An integer greater 0 specifying the the position in the axis where the new template unit
   * is to be added.
   * 
   * @return The newly created and added WebTemplateUnit object.
   * 
   * @exception UnsupportedOperationException if the object already in the template
   * @exception IllegalArgumentException if axisIndex is not an integer in the range 1 through 3, or if position is less than 1
   * 
   * @see #remove(WebObjectInfo)
   */
  public WebTemplateUnit add(WebObjectInfo webObject, int axisIndex, int position) throws UnsupportedOperationException, IllegalArgumentException;
  
  /**
   * Inserts a new template metrics object into a given axis of this template. If the template already contains a set of metrics,
   * this method throws an UnsupportedOperationException. To move the metrics unit from one axis to another use
   * {@link #add(WebTemplateUnit, int, int)}.
   * 
   * @param axisIndex An integer 1, 2 or 3 specifying the axis to which the template unit is to be added
   * 
   * @param position An integer greater 0 specifying the the position in the axis where the new template unit
   * is to be added.
   * 
   * @return The WebTemplateUnit object representing the template metrics.
   * 
   * @exception UnsupportedOperationException if the template already contains a metric unit
   * @exception IllegalArgumentException if axisIndex is not an integer in the range 1 through 3, or if position is less than 1, or if axisIndex corresponds to a pages axis
   * 
   * @see #removeMetrics()
   */
  public WebTemplateUnit addMetrics(int axisIndex, int position) throws UnsupportedOperationException, IllegalArgumentException;
  
  /**
   * Removes the template unit corresponding to webObject. If webObject corresponds to an attribute form child of a template
   * unit, the form is removed. If webObject corresponds to a derived metric in a template metrics unit, the matric
   * is removed. A derived metric is first found by using WebObjectsFactory.getObject()
   * 
   * @param webObject The WebObjectInfo object corresponding to the template unit to remove.
   * 
   * @exception UnsupportedOperationException if the object not in the template
   * 
   * @see #add(WebObjectInfo, int, int)
   * 
   * @see WebObjectsFactory#getObject(String, int)
   *  
   */
  public void remove(WebObjectInfo webObject) throws UnsupportedOperationException;
  
  /**
   * Removes the template metric unit from the template. If the template does not have a template metrics 
   * object, this method does nothing.
   * 
   * @exception UnsupportedOperationException if the object not in the template
   * 
   * @see #addMetrics(int, int)
   */
  public void removeMetrics() throws UnsupportedOperationException;
  
  /**
   * Moves a template unit (attribute, template metric or metric prompt) from another axis to this template. 
   * If the grid is in auto execution mode, the label for the template unit if present on its original axis is removed from there.
   * 
   * @param templateUnit The unit to move
   * 
   * @param axisIndex the axis of this template into which to move the unit. Must be 1, 2 or 3.
   * 
   * @param position the position within the destination axis. Must be >= 0
   * 
   * @return the same WebTemplateUnit when the opearation was successful, or null otherwise.
   * 
   * @exception UnsupportedOperationException if templateUnit is an attribute unit which is part of a hierarchy
   * @exception IllegalArgumentException if axisIndex is not in range 1 .. 3 or if position is less than 1
   * 
   * @see #getTemplateUnit(int, int)
   * @see #getTemplateUnit(WebObjectInfo)
   * @see #remove(WebTemplateUnit)
   * 
   */
  public WebTemplateUnit add(WebTemplateUnit templateUnit, int axisIndex, int position) throws UnsupportedOperationException, IllegalArgumentException;
  
  /**
   * Remove the given template unit from this template. If the template grid is in autoexecute mode, the label, if present,
   * for the unit is also removed. templateUnit must be a child of this template.
   * 
   * @param templateUnit The unit to remove
   * 
   * @exception UnsupportedOperationException if the template grid is in auto execute mode and the removal of 
   * templateUnit causes its template to become empty.
   * 
   * @exception IllegalArgumentException if templateUnit is null
   * 
   * @see #add(WebTemplateUnit, int, int)
   * 
   */
  public void remove(WebTemplateUnit templateUnit) throws UnsupportedOperationException, IllegalArgumentException;
  
  /**
   * Returns the WebTemplateUnit at a specified axis and positon within that axis
   * 
   * @param axisIndex  An integer 1, 2 or 3 specifying the axis to which the template unit is to be added
   * 
   * @param position An integer greater than or equal to 1, specifying the position of the object that we want to get.
   * 
   * @return the WebTemplateUnit at axisIndex and position
   * 
   * @exception UnsupportedOperationException if axisIndex does not exist, or if position does not exist on axis axisIndex
   * 
   * @exception IllegalArgumentException if position is less than 1 or if axisIndex is not an integer in the range 1 through 3
   * 
   * @see #getTemplateUnit(WebObjectInfo)
   * 
   */
  public WebTemplateUnit getTemplateUnit(int axisIndex, int position) throws UnsupportedOperationException, IllegalArgumentException;
  
  /**
   * Returns the WebTemplateUnit with the specified ID object. For templates with duplicate targets this method may not return the desired unit
   * since it has no way to distinuguish among equal targets
   * 
   * @param objectInfo the target object to search for
   * 
   * @return the WebTemplateUnit containing in its target the object objectInfo or null if the target is not present in the template.
   * 
   * @exception UnsupportedOperationException if the template doesn't have any units
   * @exception IllegalArgumentException if objectInfo is null or invalid
   * 
   * @see #getTemplateUnit(int, int)
   * @see #add(WebTemplateUnit, int, int)
   * @see #remove(WebTemplateUnit)
   * @see WebTemplateUnit#getOwnerTemplate()
   * 
   */
  public WebTemplateUnit getTemplateUnit(WebObjectInfo objectInfo) throws UnsupportedOperationException, IllegalArgumentException;
  
  /**
   * Finds and returns the template unit with the given key, the key is set for the template unit when the template is executed for the first time.
   * The search for the template unit is limited to the three axes and their children if any pertaining to this template. If a key is not found the method returns null.
   * 
   * @param key The key of the template unit to find
   * 
   * @return the WebTemplateUnit with the given key or null if no such key exists
   *  
   * @exception IllegalArgumentException if the key is less than 1
   * 
   * @see #getTemplateUnit(WebObjectInfo)
   * 
   */
  public WebTemplateUnit findTemplateUnit(int key) throws UnsupportedOperationException, IllegalArgumentException;
  
  
/**
 * Sets the current element of this template to the element identified by elementID.
 * 
 * @param elementID the identifier of the element to make current.
 * 
 * @exception IllegalArgumentException if the element identifier is invalid
 * @exception UnsupportedOperationException if the operation is not supported on this template
 * 
 */
public void setCurrentElement(String elementID) throws UnsupportedOperationException, IllegalArgumentException;

/**
 * Sets the current element of this template to the element identified by elementID, and sets the element's status.
 * 
 * @param elementID the identifier of the element to make current.
 * @param status the status of the current element
 * 
 * @exception IllegalArgumentException if the element identifier or status is invalid
 * @exception UnsupportedOperationException if the operation is not supported on this template
 * 
 */
public void setCurrentElement(String elementID, int status) throws UnsupportedOperationException, IllegalArgumentException;


/**
 * Returns the object representing the metric subtotals of the template metric metric.
 * 
 * @param metric The metric to specify subtotals for.
 * @return The subtotal definitions for the provided metric.
 * @throws IllegalArgumentException if metric is null, or if metric is a metric prompt or not in the current template metrics.
 * 
 */
public WebTemplateMetricSubtotals getSubtotals(WebMetric metric) throws IllegalArgumentException;


/**
 * Returns the simple list containing the attributes which are children of this template.
 * All attributes in this template's forest are traversed in a depth-first traversal, and the attributes are put into
 * the list in order of discovery.  Only attribute units are traversed.  Attributes which are not in the template tree,
 *  and therefore have not been assigned a key, will not be included in the list.  Attributes not included in the list can 
 *  be accessed by traversing the template units and their descendents.
 * 
 * @return The simple list contianing the attributes which are children of this template.
 */
public SimpleList getTemplateAttributes();

/**
 * Whether the attribute or metric prompt represented by the WebObjectInfo target is a target of one of the template units in the template.
 * 
 * @param target The target attribute or metric prompt.
 * @return A boolean indicating if the template contains the specified object.
 */
public boolean contains(WebObjectInfo target);

/**
 * Returns a simple list containing the units of this template, in left-to-right, front-to-bottom, top-to-depth order on the respective axes it is attached to.
 * 
 * @return the unit List.
 * 
 * @see #getTemplateUnit(WebObjectInfo)
 * @see #getTemplateUnit(int, int)
 * @see #findTemplateUnit(int)
 * @see #remove(WebTemplateUnit)
 * @see #add(WebTemplateUnit, int, int)
 * 
 */
public SimpleList getUnits();
   
/**
 * Returns the boolean flag for whether subtotals at the template level are on for units which are SQL generation. This flag
 * is the default value for the subtotals property for attributes in the template.
 * 
 * @return  true if subtotals are applied by default to attribute units which are SQL generation False otherwise.
 */
public boolean isShowSubtotals();

/**
 * Changes whether subtotals at the template level are on for units which are SQL generation. This flag is the default value for the subtotals property
 * for attributes in the template.
 * 
 * @param showSubtotals Indicates whether subtotals are shown.
 */
public void showSubtotals(boolean showSubtotals);
       
/**
 * Returns the boolean flag for whether banding at the template level are on for units which are SQL generation. This flag
 * is the value for the banding property for attributes in the template.
 * 
 * @return True if the banding for attribute units which are SQL generation is shown. False otherwise.
 */
public boolean isShowBanding();

/**
 * Changes whether banding at the template level are on for units which are SQL generation. This flag
 * is the value for the banding property for attributes in the template.
 * 
 * @param showBanding Indicates whether banding for attribute units with subtotals applied shall be shown.
 * 
 */
public void showBanding(boolean showBanding);

/**
 * 
 *Clears the current element of all template metrics objects.
 *
 */

public void clearCurrentElements();

}
