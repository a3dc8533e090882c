package com.ralrerix.web.objects;

import java.util.List;

/**
 * Tree of expression nodes. The create methods that take a parent attach the new node under that
 * parent; the others return a node with no parent.
 */
public interface WebExpression {

	/**
	 * Get expression root node
	 * 
	 * @return <code>WebExpressNode</code> if find root else null
	 */
	WebNode getRootNode();

	/**
	 * Get expression sub node count
	 * 
	 * @return int node count, if no sub node or root is null, return zero
	 */
	int getSubExpressionCount();

	/**
	 * Find an expression node under the root node given the node Id
	 * 
	 * @param a_nodeId
	 *            int id of the expression node.
	 * @return <code>WebExpressNode</code> if find the node else null.
	 * 
	 * @exception IllegalArgumentException
	 *                if <code>a_nodeId</code> is illegal.
	 */
	WebNode findNode(int a_nodeId) throws IllegalArgumentException;

	/**
	 * Import an expression node from another expression.
	 * 
	 * @param a_expressionNode
	 *            the <code>WebExpressNode</code> to import.
	 * @return <code>WebExpressNode</code> the imported node
	 * 
	 * @exception IllegalArgumentException
	 *                if <code>a_expressionNode</code> is <code>null</code>.
	 */
	WebNode importNode(WebNode a_expressionNode) throws IllegalArgumentException;

	/**
	 * <p>
	 * Clear the node tree of the expression.
	 * </p>
	 */
	void clear() throws UnsupportedOperationException;

	/**
	 * Create an operator node with the function.
	 * 
	 * @param a_type
	 *            int same as DSSExpressNode.
	 * @param a_function
	 *            int the operator function.
	 * 
	 * @return <code>WebOperatorNode</code>
	 */
	WebOperatorNode createOperatorNode(int a_type, int a_function);

	/**
	 * Create an operator node with a function and a parent node.
	 * 
	 * @param a_type
	 *            int same as DSSExpressNode.
	 * @param a_function
	 *            int the operator function.
	 * @param a_parent
	 *            <code>WebExpressNode</code> the parent node.
	 * @return <code>WebOperatorNode</code>
	 */
	WebOperatorNode createOperatorNode(int a_type, int a_function,
			WebNode a_parent);

	/**
	 * Create an operator node with function, parent node and an new index.
	 * 
	 * @param a_type
	 *            int same as DSSExpressNode.
	 * @param a_function
	 *            int the operator function.
	 * @param a_parent
	 *            <code>WebExpressNode</code> the parent node.
	 * @param a_newIndex
	 *            int new index.
	 * 
	 * @return <code>WebOperatorNode</code>
	 */
	WebOperatorNode createOperatorNode(int a_type, int a_function,
			WebNode a_parent, int a_newIndex);

	/**
	 * Create a simple constant node with a value of the specified data type.
	 * 
	 * @param a_value
	 *            String
	 * @param a_type
	 *            int
	 * @return WebConstantNode
	 */
	WebConstantNode createConstantNode(String a_value, int a_type);

	/**
	 * Create a simple constant node with value and a parent node.
	 * 
	 * @param a_value
	 *            String
	 * @param a_type
	 *            int
	 * @param a_parent
	 *            WebNode
	 * @return WebConstantNode
	 */
	WebConstantNode createConstantNode(String a_value, int a_type,
			WebNode a_parent);

	/**
	 * Create a time constant node
	 * 
	 * @param a_value
	 *            String the time constant node value.
	 * 
	 * @return <code>WebTimeNode</code>
	 */
	WebTimeNode createTimeNode(String a_value);

	/**
	 * Create a time constant node with a parent node.
	 * 
	 * @param a_value
	 *            String the time constant node value.
	 * @param a_parent
	 *            <code>WebExpressNode</code> the parent node
	 * 
	 * @return <code>WebTimeNode</code>
	 */
	WebTimeNode createTimeNode(String a_value, WebNode a_parent);

	/**
	 * Create a big decimal constant node.
	 * 
	 * @param a_value
	 *            String the big decimal constant node value.
	 * 
	 * @return <code>WebBigDecimalNode</code>
	 */
	WebBigDecimalNode createBigDecimalNode(String a_value);

	/**
	 * Create a big decimal constant node with a parent node.
	 *
	 * @param a_value
	 *            String the big decimal constant node value.
	 * @param a_parent
	 *            <code>WebExpressNode</code> the parent node
	 *
	 * @return <code>WebBigDecimalNode</code>
	 */
	WebBigDecimalNode createBigDecimalNode(String a_value, WebNode a_parent);

	/**
	 * Create a short cut node for an object.
	 * 
	 * @param a_object
	 *            <code>WebObjectInfo</code> the object.
	 * @return <code>WebShortcutNode</code>
	 * @exception IllegalArgumentException
	 */
	WebShortcutNode createShortcutNode(WebObjectInfo a_object)
			throws IllegalArgumentException;

	/**
	 * Create a short cut node with a parent node on an object. 
	 * 
	 * @param a_object
	 *            <code>WebObjectInfo</code> the object.
	 * @param a_parent
	 *            <code>WebExpressNode</code> the parent node.
	 * 
	 * @return <code>WebShortcutNode</code>
	 */
	WebShortcutNode createShortcutNode(WebObjectInfo a_object, WebNode a_parent)
			throws IllegalArgumentException;

	/**
	 * Create a "me" node with a parent node. The "me" object stands for the
	 * user to whom the expression is applied.
	 * 
	 * @return <code>WebExpressNode</code> the "me" node
	 */
	WebNode createMeNode(WebNode a_parent) throws IllegalArgumentException;

	/**
	 * Create a Form shortcut node for an attribute form.
	 * 
	 * @param a_attribute
	 *            <code>WebAttribute</code> corresponding attribute object
	 * @param a_form
	 *            <code>WebAttributeForm</code> the attribute form
	 * @return <code>WebFormShortcutNode</code>
	 * @exception IllegalArgumentException
	 */
	WebFormShortcutNode createFormShortcutNode(WebAttribute a_attribute,
			WebAttributeForm a_form) throws IllegalArgumentException;

	/**
	 * Create a Form shortcut node for an attribute form with a parent node.
	 * 
	 * @param a_attribute
	 *            <code>WebAttribute</code> corresponding attribute object
	 * @param a_form
	 *            <code>WebAttributeForm</code> the attribute form
	 * @param a_parent
	 *            <code>WebExpressNode</code> the parent node
	 * @return <code>WebFormShortcutNode</code>
	 * @exception IllegalArgumentException
	 */
	WebFormShortcutNode createFormShortcutNode(WebAttribute a_attribute,
			WebAttributeForm a_form, WebNode a_parent)
			throws IllegalArgumentException;

	/**
	 * Create a relationship node
	 * 
	 * @return <code>WebRelationshipNode</code>
	 */
	WebRelationshipNode createRelationshipNode();

	/**
	 * Create a relationship node with a parent node
	 * 
	 * @param a_parent
	 *            <code>WebExpressNode</code> the parent node
	 * @return <code>WebRelationshipNode</code>
	 */
	WebRelationshipNode createRelationshipNode(WebNode a_parent);

	/**
	 * Create an elements object node
	 * 
	 * @return <code>WebElementsObjectNode</code>
	 */
	WebElementsObjectNode createElementsObjectNode();

	/**
	 * Create an elements object node with a WebObjectInfo
	 * 
	 * @param a_object
	 *            WebObjectInfo
	 * @return <code>WebElementsObjectNode</code>
	 */
	WebElementsObjectNode createElementsObjectNode(WebObjectInfo a_object);

	/**
	 * Create an elements object node with a parent node
	 * 
	 * @param a_parent
	 *            <code>WebExpressNode</code> the parent node
	 * @return <code>WebElementsObjectNode</code>
	 */
	WebElementsObjectNode createElementsObjectNode(WebNode a_parent);

	/**
	 * Create an elements object node with a WebObjectInfo and a parent node.
	 * 
	 * @param a_object
	 *            WebObjectInfo
	 * @param a_parent
	 *            <code>WebExpressNode</code> the parent node
	 * @return <code>WebElementsObjectNode</code>
	 */
	WebElementsObjectNode createElementsObjectNode(WebObjectInfo a_object,
			WebNode a_parent);

	/**
	 * Create a MetricRank operation node.
	 * 
	 * @param a_metric
	 *            the metric which is used to create the rank node.
	 * @param a_nSlices
	 *            int how many blocks we use in order to determine the metric
	 *            value belongs to which block.
	 * 
	 * @return the created WebOperatorNode node.
	 */
	WebOperatorNode createMetricRankOperatorNode(WebObjectInfo a_metric,
			int a_nSlices) throws IllegalArgumentException;

	/**
	 * Create a MetricRank operation node with a parent node.
	 * 
	 * @param a_metric
	 *            the metric which is used to create the rank node.
	 * @param a_nSlices
	 *            int how many blocks we use in order to determine the metric
	 *            value belongs to which block.
	 * @param a_parent
	 *            <code>WebExpressNode</code> the parent node.
	 * 
	 * @return the created WebOperatorNode node.
	 */
	WebOperatorNode createMetricRankOperatorNode(WebObjectInfo a_metric,
			int a_nSlices, WebNode a_parent) throws IllegalArgumentException;

	/**
	 * Create a MetricRank operation node with/without transpose. 
	 * 
	 * @param a_metric
	 *            the metric which is used to create the rank node.
	 * @param a_nSlices
	 *            int how many blocks we use in order to determine the metric
	 *            value belongs to which block.
	 * @param a_isTranspose
	 *            boolean whether use transpose.
	 * 
	 * @return the created WebOperatorNode node.
	 */
	WebOperatorNode createMetricRankOperatorNode(WebObjectInfo a_metric,
			int a_nSlices, boolean a_isTranspose)
			throws IllegalArgumentException;

	/**
	 * Create a MetricPercent operation node. 
	 * 
	 * @param a_metric
	 *            the metric which is used to create the percent node.
	 * @param a_nSlices
	 *            int how many blocks we use in order to determine the metric
	 *            value percent.
	 * 
	 * @return the created WebOperatorNode node.
	 */
	WebOperatorNode createMetricPercentOperatorNode(WebObjectInfo a_metric,
			int a_nSlices) throws IllegalArgumentException;

	/**
	 * Create a MetricPercent operation node with a parent node. 
	 * 
	 * @param a_metric
	 *            the metric which is used to create the percent node.
	 * @param a_nSlices
	 *            int how many blocks we use in order to determine the metric
	 *            value percent.
	 * @param a_parent
	 *            <code>WebExpressNode</code> the parent node.
	 * 
	 * @return the created WebOperatorNode node.
	 */
	WebOperatorNode createMetricPercentOperatorNode(WebObjectInfo a_metric,
			int a_nSlices, WebNode a_parent) throws IllegalArgumentException;

	/**
	 * Create a MetricPercent operation node with/without transpose.
	 * 
	 * @param a_metric
	 *            the metric which is used to create the percent node.
	 * @param a_nSlices
	 *            int how many blocks we use in order to determine the metric
	 *            value percent.
	 * @param a_isTranspose
	 *            boolean whether use transpose.
	 * 
	 * @return the created WebOperatorNode node.
	 */
	WebOperatorNode createMetricPercentOperatorNode(WebObjectInfo a_metric,
			int a_nSlices, boolean a_isTranspose)
			throws IllegalArgumentException;

	// set the expression helper
	void setExpressionHelper(WebExpressionHelper helper);

	// get the expression helper
	WebExpressionHelper getExpressionHelper();

	// find the node according to its tag string
	WebNode findTaggedNode(String a_keyStr);

	// populate this expression from another expression
	void populate(WebExpression a_expressionSource);

	/**
	 * Change flag for this expression; setModified sets it directly.
	 */
	boolean isModified();

	// set the modified flag
	void setModified(boolean a_modified);

	// change the function type of a metric node
	WebOperatorNode changeMetricFunctionType(WebOperatorNode a_metricNode,
			int a_oldType, int a_newType);

	/**
	 * Get the XML of the expression object with default values.
	 * 
	 * @see #getXML(boolean)
	 * 
	 * @return The expression object in XML format string with default values
	 *         specified
	 */
	String getXML();

	/**
	 * Get the XML of the expression object.
	 * 
	 * @param a_useDefaultValue
	 *            whether default values are used
	 * 
	 * @return The XML format string
	 */
	String getXML(boolean a_useDefaultValue);

	/**
	 * Creates a reference node that points at a derived element and attaches it under a_parent.
	 */
	WebRefNode createRefNode(WebDerivedElement a_referedNode,
			WebNode a_parent) throws IllegalArgumentException;

	/**
	 * Create a group node holding the given child node.
	 * 
	 * @deprecated
	 */
	@Deprecated
	WebGroupNode createGroupNode(WebNode a_child) throws IllegalArgumentException;

	/**
	 * Create a Residue node for an attribute.
	 * 
	 * @param a_attr
	 * @param a_parent
	 * @return ResidueNode
	 * @exception IllegalArgumentException
	 */
	WebResidueNode createResidueNode(WebAttribute a_attr, WebNode a_parent)
			throws IllegalArgumentException;

	/**
	 * Parse the expression with XML format.
	 * 
	 * @param a_xml
	 *            String expression represented with XML format
	 * 
	 * @exception WebObjectsException
	 *                if the input string is not a valid expression xml.
	 */
	void populate(String a_xml) throws WebObjectsException;

	/**
	 * Create expression node from XML.
	 * 
	 * @param a_xml
	 *            String input xml string
	 * 
	 * @return WebNode Converted expressionNode
	 * 
	 * @exception WebObjectsException
	 *                where the input string is not a valid expression node.
	 */
	WebNode createNode(String a_xml) throws WebObjectsException;

	/**
	 * Create expression node from XML with a parent node.
	 * 
	 * @param a_exprString
	 *            String input xml string
	 * @param a_parent
	 *            WebNode the parent node
	 * 
	 * @return WebNode
	 * 
	 * @exception WebObjectsException
	 *                .
	 */
	WebNode createNode(String a_exprString, WebNode a_parent)
			throws WebObjectsException;

	/**
	 * Creates an "elements in list" node for a_object with no parent; a_type uses the same values
	 * as WebNode.
	 */
	WebElementsObjectNode createElementsInListNode(WebObjectInfo a_object,
			int a_type);

	/**
	 * Create an "elements in list" node with a parent node.
	 * 
	 * @param a_object
	 *            WebObjectInfo.
	 * @param a_type
	 *            int same as WebNode.
	 * @param a_parent
	 *            <code>WebExpressNode</code> the parent node.
	 * 
	 * @return <code>WebElementsObjectNode</code>
	 */
	WebElementsObjectNode createElementsInListNode(WebObjectInfo a_object,
			int a_type, WebNode a_parent);

	/**
	 * Find an expression node under the root node given the node Id.
	 * 
	 * @param a_nodeId
	 *            int id of the expression node.
	 * 
	 * @return <code>WebExpressNode</code> if find the node else null.
	 */
	WebNode findNodeOrNull(int a_nodeId);

	/**
	 * Return the PlaceHolders defined in the expression
	 * 
	 * @return List(WebNodePlaceHolder) place holders defined in expression
	 */
	List<WebNodePlaceHolder> getPlaceHolders();

}
