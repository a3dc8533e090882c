package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWDataSet;

/**
 * WebExpressionHelper contains auxiliary methods for manipulating expressions and WebNodes.
 */

// Interface returned by WebExpression.getExpressionHelper()
public interface WebExpressionHelper
{
	/**
	 * Auto-consolidate expression nodes. When true, the consolidation will be
	 * done automatically as nodes are added to the filter.
	 * 
	 * @return true if the consolidation will be done automatically.
	 * 
	 * @see setAutoConsolidation
	 * @see consolidateTree
	 */
	public abstract boolean getAutoConsolidation();

	/**
	 * Set the turning on/off flag of auto-consolidate function expression nodes.
	 * @param consolidate
	 * 
	 * @see getAutoConsolidation
	 * @see consolidateTree
	 */
	public abstract void setAutoConsolidation(boolean consolidate);

	/**
	 * Consolidate this expression.
	 * 
	 * @see getAutoConsolidation
	 * @see setAutoConsolidation
	 */
	public abstract void consolidateTree();

	/**
	 * Groups the two nodes given
	 * 
	 * @param rootNode1
	 * @param rootNode2
	 *
	 * @throws IllegalArgumentException
	 * @throws WebObjectsException
	 */
    	public abstract WebNode group(WebNode rootNode1, WebNode rootNode2)
    				throws IllegalArgumentException, WebObjectsException;

	/**
	 * Groups the two nodes contained in index1 and index2
	 * @param index1 is the index of the node to the left
	 * @param index2 is the index of the node to the right
	 *
	 * @throws IllegalArgumentException when an index is not a valid child of this node and
	 * WebObjectsException if the grouped node cannot be added to this node
	 * @throws WebObjectsException
	 */
    	public abstract WebNode group(int index1, int index2)
    				throws IllegalArgumentException, WebObjectsException;
	/**
	 * Ungroups a node, removing the group node and adding the children in its place
	 * 
	 * @param rootNode1 is the node that is one of the nodes to ungroup
	 * @param rootNode2 is the node that is the other node to ungroup
	 * 
	 * @return none
	 * 
	 * @throws IllegalArgumentException when children are not valid children of this node,
	 * and WebObjectsException if any of the ungrouped nodes cannot be added to this node
	 */
	public abstract void ungroup(WebNode rootNode1, WebNode rootNode2)
				throws IllegalArgumentException, WebObjectsException;
	/**
	 * Ungroups a node, removing the group node and adding the children in its place
	 * @param index1 is the node index that is one of the nodes to ungroup
	 * @param index2 is the node index that is the other node to ungroup
	 * @return none
	 * @throws IllegalArgumentException when children are not valid children of this node,
	 * and WebObjectsException if any of the ungrouped nodes cannot be added to this node
	 */
	public abstract void ungroup(int index1, int index2)
				throws IllegalArgumentException, WebObjectsException;

	/**
	 * Swaps two child nodes in this node
	 * 
	 * @param rootNode1 is the node that is one of the nodes to swap
	 * @param rootNode2 is the node that is the other node to swap
	 * 
	 * @return none
	 * 
	 * @throws IllegalArgumentException when children are not valid children of this node
	 */
	public abstract void swap(WebNode rootNode1, WebNode rootNode2)
				throws IllegalArgumentException;
	/**
	 * Swaps two child nodes in this node
	 * @param index1 is the node that is one of the nodes to swap
	 * @param index2 is the node that is the other node to swap
	 * @return none
	 * @throws IllegalArgumentException when children are not valid children of this node
	 */
	public abstract void swap(int index1, int index2)
				throws IllegalArgumentException;

	/**
	 * Swaps a child node with the child that comes before it (has a lower index) in this node
	 * 
	 * @param rootNode1 is the node that is to be swapped
	 * 
	 * @returns none
	 * 
	 * @throws IllegalArgumentException when object is not in this node and WebObjectsException when
	 * the rule for node swapping fails. Note: The node to be swapped with the previous node
	 * cannot be at the beginning of the list.
	 */
	public abstract void swapWithPrevious(WebNode rootNode1)
				throws IllegalArgumentException, WebObjectsException;
	/**
	 * Swaps a child node with the child that comes before it (has a lower index) in this node
	 * @param index1 is the index of the node that is to be swapped
	 * The node to be swapped with the previous node cannot be at the beginning of the list.
	 * @throws IllegalArgumentException when object is not in this node and WebObjectsException when
	 * the rule for node swapping fails. 
	 */
	public abstract void swapWithPrevious(int index1)
				throws IllegalArgumentException, WebObjectsException;

	/**
	 * Swaps a child node with the child that comes after it (has a higher index) in this node
	 * 
	 * @param rootNode1 is the node that is to be swapped with the next node
	 * 
	 * @return none
	 * 
	 * @throws IllegalArgumentException when the object is not in this node and WebObjectsException when the rule
	 * for node swapping fails. Note: The node to be swapped with the next node cannot be
	 * at the end of the list.
	 */
	public abstract void swapWithNext(WebNode rootNode1)
				throws IllegalArgumentException, WebObjectsException;
	/**
	 * Swaps a child node with the child that comes after it (has a higher index) in this node
	 * @param index1 is the index of the node that is to be swapped with the next node
	 * The Node to be swapped with the next node cannot be at the end of the list.
	 * @throws IllegalArgumentException when the object is not in this node and WebObjectsException when the rule
	 * for node swapping fails. 
	 */
	public abstract void swapWithNext(int index1)
				throws IllegalArgumentException, WebObjectsException;

	/**
	 * Puts or removes the specified function on the given node under the given parent node.
	 * If the node is surrounded by the function, it will be removed. If the node is not 
	 * surrounded by the function, it will be surrounded by the function. This function can 
	 * only be called if the parent's signature allows the given function.
	 * 
	 * @param previousNode is the node to be toggled
	 * @param parentNode is the parent node of the node to be toggled
	 * @param function is a valid function from the list of functions
	 * 
	 * @return none
	 * 
	 * @throws IllegalArgumentException when previousNode is not a child of the parent node and
	 * WebObjectsException when the function is not allowed for this node
	 */
	public abstract void toggleFunction(WebNode previousNode, WebNode parentNode, int function)
				throws IllegalArgumentException, WebObjectsException;
	  
	/**
	 * Puts or removes the specified function on the given node under the given parent node.
	 * If the node is surrounded by the function, it will be removed. If the node is not 
	 * surrounded by the function, it will be surrounded by the function. This function can 
	 * only be called if the parent's signature allows the given function.
	 * 
	 * @param previousIndex is the index of the node to be toggled
	 * @param parentIndex is the index of the parent node of this node
	 * @param function is a valid function from the list of functions
	 * 
	 * @return none
	 * 
	 * @throws IllegalArgumentException when an index is not valid and WebObjectsException when the
	 * function is not allowed for this node
	 */
	public abstract void toggleFunction(int previousIndex, int parentIndex, int function)
				throws IllegalArgumentException, WebObjectsException;
	/**
	 * Deletes the specified node if possible
	 * 
	 * @param rootNode is the node to be deleted
	 * 
	 * @return none
	 * 
	 * @throws IllegalArgumentException when the node is not a child of this node
	 */
	public abstract void delete(WebNode rootNode)
				throws IllegalArgumentException;
	/**
	 * Deletes the specified node if possible
	 * @param index
	 * @throws IllegalArgumentException when the node is not a child of this node
	 */
	public abstract void delete(int index)
				throws IllegalArgumentException;

	/**
	 * Determines if the nodes given can be grouped
	 * @param rootNode1 is the node that is one of the nodes to group
	 * @param rootNode2 is the node that is the other node to group
	 * 
	 * @return true if the nodes given can be grouped and false if they cannot
	 * 
	 * @throws IllegalArgumentException when children are not valid children of this node
	 */
    	public abstract boolean canGroup(WebNode rootNode1, WebNode rootNode2)
    				throws IllegalArgumentException;

	/**
	 * Determines if the nodes given can be grouped
	 * @param index1 is the node to the left
	 * @param index2 is the node to the right
	 * @return true if the node given can be grouped
	 * 
	 * @throws IllegalArgumentException when index1 and index2 are not allowed
	 */
    	public abstract boolean canGroup(int index1, int index2)
    				throws IllegalArgumentException;
	/**
	 * Test is the nodes given can be ungrouped
	 * @param rootNode1 is the node that is one of the nodes to ungroup
	 * @param rootNode2 is the node that is the other node to ungroup
	 * @return true if the nodes given can be ungrouped
	 * @throws IllegalArgumentException when rootNode1 and rootNode2 are not allowed
	 */
	public abstract boolean canUngroup(WebNode rootNode1, WebNode rootNode2)
				throws IllegalArgumentException;
	/**
	 * Test is the nodes given can be ungrouped
	 * @param index1 is the node index that is one of the nodes to ungroup
	 * @param index2 is the node index that is the other node to ungroup
	 * @return true if the nodes given can be ungrouped
	 * @throws IllegalArgumentException when index1 and index2 are not allowed
	 */
	public abstract boolean canUngroup(int index1, int index2)
				throws IllegalArgumentException;

	/**
	 * Test if a child node can be swapped with the one before it in this node
	 * @param rootNode1 is the node that is the node to be swapped
	 * @return true if the node can be swapped
	 * @throws IllegalArgumentException when rootNode1 is not a valid node
	 */
	public abstract boolean canSwapWithPrevious(WebNode rootNode1)
				throws IllegalArgumentException;
	/**
	 * Test if a child node can be swapped with the one before it in this node
	 * @param index1 is the node that is the node to be swapped
	 * @return true if the node can be swapped
	 * @throws IllegalArgumentException when index1 is not a valid node
	 */
	public abstract boolean canSwapWithPrevious(int index1)
				throws IllegalArgumentException;

	/**
	 * Test if a child node can be swapped with the one after it in this node
	 * @param rootNode1 is the node that is the node to be swapped
	 * @return true if the node can be swapped
	 * @throws IllegalArgumentException when rootNode1 is not a valid node
	 */
	public abstract boolean canSwapWithNext(WebNode rootNode1)
				throws IllegalArgumentException;
	/**
	 * Test if a child node can be swapped with the one after it in this node
	 * @param index1 is the node that is the node to be swapped
	 * @return true if the node can be swapped
	 * @throws IllegalArgumentException when index1 is not a valid node
	 */
	public abstract boolean canSwapWithNext(int index1)
				throws IllegalArgumentException;

	/**
	 * Test if the expression qualifies on the given object: a shortcut to it, or a form of it,
	 * stands somewhere in the expression.
	 * @param obj the object looked for, matched by ID
	 * @return true if the expression holds a qualification on the object
	 */
	public abstract boolean hasFilterOn(WebObjectInfo obj);

	/**
	 * Test if another expression is the same as this helper's expression.
	 * @param other the expression to compare with
	 * @return true if both expressions have the same definition (the same XML)
	 */
	public abstract boolean compareTo(WebExpression other);

	/**
	 * Gets a copy of this helper's expression without its empty filters: AND, OR and NOT
	 * qualifications left with nothing under them. The expression itself is not changed.
	 * @return the copy of the expression without empty filters
	 */
	public abstract WebExpression removeEmptyFilters();

	/**
	 * Returns the AND node at the root of the expression, to which new qualifications are appended
	 * so that they are ANDed with the ones already there. An OR root first has its children moved
	 * under a new OR node and becomes an AND.
	 *
	 * @return the AND root node of the expression
	 */
	public abstract WebOperatorNode getNewRootNode();


	/**
	 * Checks whether the expression can be edited: no condition in it is a cancelled prompt, and
	 * no object comparison (expression type 12) compares a hidden object.
	 */
	public abstract boolean canEditExpression();

	/**
	 * Checks that the objects of the conditions under the given node (the root node when null)
	 * are in the data set: the attributes and forms in its working set, the metrics in its
	 * working set or among its user metrics.
	 */
	public abstract boolean validateOperands(WebNode node, RWDataSet dataSet);
}
