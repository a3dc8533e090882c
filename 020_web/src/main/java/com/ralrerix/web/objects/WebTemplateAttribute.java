package com.ralrerix.web.objects;

/**
 * WebTemplateAttribute deals with the templateAttribute.  
 *
 */
    
public interface WebTemplateAttribute extends WebThresholdsContainer {
  /**
   * Gets the axis on which this template unit is placed.
   * @return the enumeration value for the axis on which this template unit appears 
   * (e.g., Row or Column)
   */
  public int getAxisIndex() ;
  
  /**
   * Gets the order of this template unit against other units on the same axis.
   * @return An integer value indicating the order number for this template unit
   */
  public int getPosition() ;
  
  /**
   * Gets the object info of this attribute.
   * @return the WebObjectInfo of this attribute
   */
  public WebObjectInfo getAttributeInfo() ;
  
  /**
   * Gets the WebAttributeForms object for this template unit, with which
   * an individual form can be accessed.
   * see {@link WebAttributeForms}
   * @return the WebAttributeForms for this template unit
   */
  public WebAttributeForms getForms() ;

  /**
   * Determines whether this attribute is a derived attribute (attribute subtype 3077).
   * @return whether this attribute is derived
   */
  public boolean isDerived() ;
  
  /**
   * Get the derived elements (e.g. Week) for this attributes. 
   * @return the derived elements of this attribute
   */
  public WebDerivedElements getDerivedElements() ;
  
  /**
   * determines the current attributes has or hasn't derived elements  (e.g. Week).
   * @return whether this attribute has derived elements
   */
  public boolean hasDerivedElements() ;

  /**
   * @param workingSet the working set to look in
   * @return whether the working set holds derived elements of this attribute; false without a
   *         working set
   */
  public boolean hasDerivedElements(WebWorkingSet workingSet);
  
  
  /**
   * Looks up the transactable unit by its ID string.
   */
  public WebTransactableUnit getTransactableUnit (String id);
  
  /**
   * A second lookup by ID that sits alongside getTransactableUnit; the declaration alone does not
   * show how the two behave differently.
   */
  public WebTransactableUnit findTransactableUnit (String id);

  /**
   * Returns the key of this attribute's unit in the template, unique among the template's units
   * (metrics included).
   */
  public int getKey();
}
