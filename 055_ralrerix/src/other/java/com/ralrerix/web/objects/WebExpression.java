package com.ralrerix.web.objects;

/**
 * WebExpression represents a filter expression as a tree of WebNode objects.
 * It provides methods to inspect the tree and to create nodes in it.
 * 
 * Relevant classes for this interface are:<ul>
 *  <li> {@link WebNode} </li>
 *  <li> {@link WebElementsObjectNode} </li>
 *  <li> {@link WebExpressionHelper} </li>
 *  </ul>
 */
public interface WebExpression
{
	/**
	 * Returns the root node of this expression
	 * 
	 * @return the root node of this WebExpression 
	 */
	public abstract WebNode getRootNode();

	/**
	 * Gets number of subexpressions of this expression
	 * 
	 * @return the number of sub-expressions of this expression 
	 */
	public abstract int getSubExpressionCount();

	/**
	 * Searches this expression for a given node ID and returns the WebNode found
	 * 
	 * @param nodeID is the ID of the WebNode to be found
	 * 
	 * @return the node found. An exception is thrown if the node is not found. 
	 * @throws IllegalArgumentException is thrown when the node is not found
	 */
    public abstract WebNode findNode(int nodeID)
    throws IllegalArgumentException;
	/**
	 * Clears this expression
	 */
	public abstract void clear() throws UnsupportedOperationException;

	/**
	 * Creates an operator node for this expression
	 * 
	 * @param operatorType is the type of operator node to be created
	 * @param functionType is the function type of the node
	 * 
	 * @return the operator node created
	 */
	public abstract WebOperatorNode createOperatorNode(int operatorType,int functionType);
	
	
	/**
	 * Creates an operator node for this expression and links it to the parent WebNode given
	 * 
	 * @param operatorType
	 * @param functionType
	 * @param parentNode
	 * @return the operator node created
	 */
	public abstract WebOperatorNode createOperatorNode(int operatorType, int functionType, WebNode parentNode);

	/**
	 * Creates a constant node for this expression with the value specified by strVal of the data type given
	 * 
	 * @param strVal is the string for the constant value
	 * @param dataType is the data type of the constant value
	 * 
	 * @return the constant node as a WebConstantNode 
	 */
	public abstract WebConstantNode createConstantNode(String strVal, int dataType);

	/**
	 * Creates a constant node for this expression with the value specified by strVal of the data type given
	 * and assigns to the parent node specified
	 * 
	 * @param strVal
	 * @param dataType
	 * @param rhsNode
	 * 
	 * @return the constant node as a WebConstantNode
	 */
	public abstract WebConstantNode createConstantNode(String strVal, int dataType, WebNode rhsNode);

	/**
	 * Creates a time node for this expression of the type specified by timeMarker
	 * 
	 * @param timeMarker is the time type for the filter node that uses time
	 * 
	 * @return the time node created 
	 */
	public abstract WebTimeNode createTimeNode(String timeMarker);

	/**
	 * Creates Time node for this expression using strVal, and assigns to the node specified
	 * 
	 * @param strVal
	 * @param rhsNode
	 * 
	 * @return the WebTimeNode created
	 */
	public abstract WebTimeNode createTimeNode(String strVal, WebNode rhsNode);

	/**
	 * Creates a shortcut node for this expression that references an object through its ObjectInfo interface
	 * 
	 * @param objInfo is the object info pointed to by this shortcut object in the filter
	 * 
	 * @return the shortcut node created
	 * 
	 * @throws IllegalArgumentException when there isn't a valid object reference in the ObjectInfo
	 */
	public abstract WebShortcutNode createShortcutNode(WebObjectInfo objInfo)
				throws IllegalArgumentException;

	/**
	 * Creates a shortcut node for this expression that references an object through its ObjectInfo interface
	 *  and assigns it to the parent node given
	 * 
	 * @param objInfo is the object info pointed to by this shortcut object in the filter
	 * @param rhsNode is the parent node
	 * 
	 * @return the shortcut node created
	 * @throws IllegalArgumentException when there isn't a valid object reference in the ObjectInfo
	 */
	public abstract WebShortcutNode createShortcutNode(WebObjectInfo objInfo, WebNode rhsNode)
				throws IllegalArgumentException;

	/**
	 * Creates a form shortcut node for this expression that references a form of an object through its
	 * Attribute and Form interfaces.
	 * @param attribute is the attribute pointed to by this shortcut object
	 * @param form is the form within the attribute
	 * 
	 * @return the form shortcut node created
	 * @throws IllegalArgumentException when there isn't a valid object references 
	 */
	public abstract WebFormShortcutNode createFormShortcutNode(WebAttribute attribute, WebAttributeForm form)
				throws IllegalArgumentException;

	/**
	 * Creates a form shortcut node for this expression that references a form of an object through its
	 * Attribute and Form interfaces.
	 * @param attribute is the attribute pointed to by this shortcut object
	 * @param form is the form within the attribute
	 * @param rhsNode is the parent node
	 * 
	 * @return the form shortcut node created
	 * @throws IllegalArgumentException when there isn't a valid object references 
	 */
	public abstract WebFormShortcutNode createFormShortcutNode(WebAttribute attribute, WebAttributeForm form, WebNode rhsNode)
				throws IllegalArgumentException;

	/**
	 * Creates a relationship node for this expression
	 */
	public abstract WebRelationshipNode createRelationshipNode();

	/**
	 * Creates a relationship node for this expression and assigns it to the node given.
	 * 
	 * @param rhsNode is the parent node
	 */
	public abstract WebRelationshipNode createRelationshipNode(WebNode rhsNode);


	/**
	 * Creates an elements object node for this expression
	 */
	public abstract WebElementsObjectNode createElementsObjectNode();

	/**
	 * Creates an elements object node for this expression for the attribute given
	 */
	public abstract WebElementsObjectNode createElementsObjectNode(WebAttribute attribute);

	/**
	 * Creates an elements object node for this expression and assigns it to the parent node given
	 *  
	 * @param prootNode is the parent of the node to create
	 * @return the elements object node created
	 * 
	 */
	public abstract WebElementsObjectNode createElementsObjectNode(WebNode prootNode);

	/**
	 * Creates an elements object node for this expression for the attribute given,
	 * and assigns it to the parent node given 
	 * @param prootNode is the parent of the node to create
	 * 
	 */
	public abstract WebElementsObjectNode createElementsObjectNode(WebAttribute attribute, WebNode prootNode);

	/**
	 * Creates a metric rank operator node given the metric referenced by objInfo
	 * and the operator type given by operatorType
	 * 
	 * @param objInfo is the object info for the metric to be used for ranking
	 * @param operatorType will the operator type (ascending or descending)
	 * 
	 * @throws IllegalArgumentException is thrown if the objInfo type is not a metric
	 */
	public abstract WebOperatorNode createMetricRankOperatorNode(WebObjectInfo objInfo, int operatorType) throws IllegalArgumentException;

	/**
	 * Creates a metric rank operator node given the metric referenced by objInfo
	 * and the operator type given by operatorType and assigns it to the parent node given
	 * 
	 * @param objInfo is the object info for the metric to be used for ranking
	 * @param operatorType will the operator type (ascending or descending)
	 * @param prootNode is the parent node
	 * 
	 * @throws IllegalArgumentException is thrown if the objInfo type is not a metric
	 */
	public abstract WebOperatorNode createMetricRankOperatorNode(WebObjectInfo objInfo, int operatorType, WebNode prootNode) throws IllegalArgumentException;


	/**
	 * Creates a metric percent operator node given the metric referenced by objInfo
	 * and the operator type given by rankType
	 * 
	 * @param objInfo is the object info for the metric to be used for ranking
	 * @param rankType is the operator type (ascending or descending)
	 * 
	 * @throws IllegalArgumentException is thrown if the objInfo type is not a metric
	 */
	public abstract WebOperatorNode createMetricPercentOperatorNode(WebObjectInfo objInfo, int rankType) throws IllegalArgumentException;
	

	/**
	 * Creates a metric percent operator node given the metric referenced by objInfo
	 * and the operator type given by rankType and assigns it to the parent node given
	 * 
	 * @param objInfo is the object info for the metric to be used for ranking
	 * @param rankType is the operator type (ascending or descending)
	 * 
	 * @throws IllegalArgumentException is thrown if the objInfo type is not a metric
	 */
	public abstract WebOperatorNode createMetricPercentOperatorNode(WebObjectInfo objInfo,int rankType, WebNode prootNode) throws IllegalArgumentException;

	/**
	 * Gets a helper object instance to help manipulate the filter
	 * @return the WebExpressionHelper object
	 */
	public abstract WebExpressionHelper getExpressionHelper();
}
