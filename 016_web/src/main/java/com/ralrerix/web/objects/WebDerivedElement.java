package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;

/**
 * A derived element is used to tap an advanced calculation capability and display
 * the result as an element of an attribute.  This is usually applied to an
 * attribute level of an object and allows the user to create attribute element
 * calculations.
 * A WebDerivedElement may be returned by a WebElementsDataModel, though WebIServerSession.getNewObject
 * must be called before it can be inserted into a WebElementsDataModel 
 * @see WebAttributeElement
 * @see WebElementsDataModel
 */

public interface WebDerivedElement extends WebObjectInfo, Persistable {

  /**
   * Gets the WebExpression which objectType is this element created by
   *
   * @return a WebExpression
   */
  public WebExpression getExpression();

  /**
   * Gets the expression string defined by a user in the expression editor
   *
   * @return a raw input expression string
   * @see #setPassThroughExpression(String)
   */
  public String getPassThroughExpression();

  /**
   * Sets the expression string defined by a user in the expression editor
   *
   * @see #getPassThroughExpression()
   * @see #getExpressionTokenStream()
   * @param expressionText
   *          the raw expression string
   */
  public void setPassThroughExpression(String expressionText);

  /**
   * Returns the WebAttribute applied on this object
   *
   * @return a WebAttribute
   */
  public WebAttribute getAttribute();

  /**
   * Sets the WebAttribute for us to extract the ID of the WebAttribute which
   * applied on this object
   *
   * @param attribute
   *          the WebAttribute the element created from
   */
  public void setAttribute(WebAttribute attribute);

  /**
   * Gets WebElementsObjectNode for this object
   *
   * @return the WebElementsObjectNode
   */
  public WebElementsObjectNode getListNode();

  /**
   * Get the calculation node for this Derived Element
   *
   * @return the calculation node
   */
  public WebOperatorNode getCalculationNode();

  /**
   * Returns the types of the DerivedElement
   *
   * @see EnumDSSXMLPattern#DssXmlPatternRelativeProperty
   * @see EnumDSSXMLPattern#DssXmlPatternAbsoluteProperty
   * @see EnumDSSXMLPattern#DssXmlPatternThresholdProperty
   * @see EnumTokenTypes#TOKEN_APPLYFILTER
   */
  public int getElementType();

  /**
   * Returns the types of the DerivedElement for the given expression
   *
   * @see EnumDSSXMLPattern#DssXmlPatternRelativeProperty
   * @see EnumDSSXMLPattern#DssXmlPatternAbsoluteProperty
   * @see EnumDSSXMLPattern#DssXmlPatternThresholdProperty
   * @see EnumTokenTypes#TOKEN_APPLYFILTER
   */
  public int getElementType(WebExpression expression);

  /**
   * Returns an indicator that notes if descendants of the elements get
   * displayed
   */
  public boolean getShowChildren();

  /**
   * Sets an indicator that notes if descendants of the elements get displayed
   *
   * @param showChildren
   */
  public void setShowChildren(boolean showChildren);

  /**
   * Returns an indicator that notes if predecessors of the elements get displayed
   *
   */
  public boolean getShowParent();

  /**
   * Sets an indicator that notes if predecessors of the elements get displayed.
   *
   * @param lookUp
   */
  public void setShowParent(boolean lookUp);

  /**
   * Gets the formats of this object
   *
   * @return an array of WebFormat
   * @see WebDataFormat WebDataFormat
   * @see WebTextFormat WebTextFormat
   */
  public WebFormat[] getFormats();

  /**
   * Returns an indicator that notes if this element will be selectable by
   * default (but individual users can override).
   */
  public boolean isVisible();

  /**
   * Sets an indicator that notes if this element will be selectable by default
   * (but individual users can override).
   *
   * @param visible
   */
  public void setVisible(boolean visible);

  /**
   * Returns whether this element is smart
   */
  public boolean isSmart();

  /**
   * Sets whether this element is smart
   *
   * @param arg
   */
  public void setIsSmart(boolean arg);

  /**
   * Returns the aggregation mode of this element.
   *
   * @return aggregation mode.
   * @see EnumDSSAggrMetricAggType
   */
  public int getAggregationMode();

  /**
   * Sets the aggregation mode of this element.
   *
   * @param inserts
   * @see EnumDSSAggrMetricAggType
   */

  public void setAggregationMode(int inserts);

  /**
   * Returns the apply-to-all-others flag of this object
   */
  public boolean getApplyToAllOthers();

  /**
   * Sets the apply-to-all-others flag of this object
   *
   * @param applyToAllOthers
   */
  public void setApplyToAllOthers(boolean applyToAllOthers);

  /**
   * Returns the delta XML of this object
   */
  public String getDeltaXml();

  /**
   * Returns the delta XML of this object
   *
   * @param recursive
   */
  public String getDeltaXml(boolean recursive);

  /**
   * Flag to determine if metric dormant style element
   */
  public boolean isDormant();

  /**
   * Sets the usage of the element on destination grid.
   *
   * @param usage
   */
  public void setUsage(int usage);

  /**
   * Returns the usage of the element on destination grid
   *
   * @return the value of the usage property
   * @see #USAGE_SORT
   */
  public int getUsage();

  /**
   * Gets the TokenStream of this object
   *
   * @return TokenStream
   * @see WebTokenStream WebTokenStream
   * @see #setExpressionTokenStream(WebTokenStream)
   */
  public WebTokenStream getExpressionTokenStream();

  /**
   * Sets the TokenStream of this object
   *
   * @param ts
   * @see WebTokenStream WebTokenStream
   */
  public void setExpressionTokenStream(WebTokenStream ts);

  /**
   * This is a plain boolean switch alongside setExpressionTokenStream, and it takes effect on
   * whatever object implements this interface.
   */
  public void setGenerateDeltaByTokenStream(boolean value);

  /**
   * Sets the parent element of this object
   *
   * @param pid
   * @param pname
   */
  public void setParentElement(String pid, String pname);
  
  /**
   * @return the parent element of this object
   */
  public WebElement getParentElement();
  
  /**
   * Clears the parent element of this object
   */
  public void clearParentElement();

  /**
   * Usage value for setUsage and getUsage. Interface fields are implicitly public static final, so
   * this is a compile-time constant.
   */
  public static final int USAGE_SORT = 1;
}
