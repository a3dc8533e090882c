package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;

/**
 * <pre>
 *            This interface represents a derived element, a calculated
 *            element that has a custom definition.
 * </pre>
 */
public interface WebDerivedElement extends WebObjectInfo, Persistable {
  /**
   * Gets the expression of the calculated element.
   * 
   * @return WebExpression The expression object of the calculated element.
   */
  public WebExpression getExpression();

  /**
   * getAttribute returns the attribute of the calculated element.
   * 
   * @return WebAttribute The attribute of the calculated element.
   */
  public WebAttribute getAttribute();

  /**
   * setAttribute sets the attribute of the calculated element.
   * 
   * @param attribute
   *          The attribute of the calculated element.
   */
  public void setAttribute ( WebAttribute attribute );

  /**
   * getListNode returns the list node object of the element.
   * 
   * @return the list node object of the element.
   */
  public WebElementsObjectNode getListNode();

  /**
   * getCalculationNode returns the calculation node of the element definition.
   * 
   * @return the calculation node of the element definition.
   */
  public WebOperatorNode getCalculationNode();

  /**
   * getElementType returns the list type of the element.
   * 
   * @return the list type of the element.
   */
  public int getElementType();

  /**
   * returns the list type of the element from an expression.
   * 
   * @param expr
   *          is the expression we are giving.
   * @return the list type of the element.
   */
  public int getElementType ( WebExpression expr );
  
  /**
   * getShowChildren returns whether the element's child elements should be shown.
   * 
   * @return whether the element's child elements should be shown.
   */
  public boolean getShowChildren ();

  /**
   * setShowChildren sets whether the element's child elements should be shown.
   * 
   * @param showAll
   *          to the new value.
   */
  public void setShowChildren ( boolean showAll );

  /**
   * getShowParent returns whether parent elements should be shown.
   * 
   * @return whether the elements list should be shown including parent
   *         elements.
   */
  public boolean getShowParent ();

  /**
   * setShowParent sets whether the elements list should be shown including
   * parent elements.
   * 
   * @param showAll
   *          to the new value.
   */
  public void setShowParent ( boolean showAll );
  
  /**
   * getFormats returns the format instances.
   * 
   * @return the format instances.
   */
  public WebFormat[] getFormats();

  /**
   * isVisible returns whether the derived element is visible or not.
   * 
   * @return true if the element is visible else false.
   */
  public boolean isVisible ();

  /**
   * setVisible sets whether the derived element is visible or not.
   * 
   * @param flag
   *          false to hide the element else true.
   */
  public void setVisible ( boolean flag );

  /**
   * isSmart returns if this is a smart derived element.
   * 
   * @return true if this is a smart derived element.
   */
  public boolean isSmart ();
  
  /**
   * setIsSmart sets if this is a smart derived element or not.
   * 
   * @param asmart
   *          is smart or not.
   */
  public void setIsSmart ( boolean asmart );

  /**
   * getAggregationMode returns the aggregation mode.
   * 
   * @return the aggregation mode.
   */
  public int getAggregationMode ();
      
  /**
   * setAggregationMode sets the aggregation mode.
   * 
   * @param amode
   *          is the new selection.
   */
  public void setAggregationMode ( int amode );
      
  /**
   * getApplyToAllOthers
   * 
   * @return whether to apply to all others.
   */
  public boolean getApplyToAllOthers ();

  /**
   * setApplyToAllOthers apply to all others.
   * 
   * @param othrs
   *          is the param.
   */
  public void setApplyToAllOthers ( boolean othrs );
}
