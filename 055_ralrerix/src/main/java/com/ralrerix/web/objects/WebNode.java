package com.ralrerix.web.objects;

/*
  A node in a tree of nodes. A node can have child nodes, a parent
  and siblings.
*/ 
public interface WebNode  {

		/* Returns a key for the node */
	public abstract int getKey();
	
	/* The expression type of the node */
	public abstract int getExpressionType();
	/**
	 * The setters below change the node's own properties; the tree-editing methods further down
	 * change its children.
	 */
	public abstract void setExpressionType(int type);

	/* The type of the node */
	public abstract int getNodeType();

	/* The data type of the node */
	public abstract int getDataType();
	public abstract void setDataType(int type);

	/* Describes the dimensionality of the node */
	public abstract int getDimensionalityType() ;
	public abstract void setDimensionalityType(int dimty);
	/**
	 * Returns the dimensionality object that the dimensionality type describes.
	 */
	public abstract WebDimty getDimensionality();
	
	
	/* Returns the display name. */
	public abstract String getDisplayName();
	
	/* Sets the display name */
	public abstract void setDisplayName(String name);
	
	// Support for children/parents for Trees
	/**
	 * Returns whether the node has child nodes
	 * @return boolean
	 */
	public abstract boolean hasChildNodes();
	
	/**
	 * Returns number of child nodes
	 * @return int
	 */
	public abstract int getChildCount();

	/**
	 * Returns the first child node.
	 *
	 * @return WebNode object
	 */
	public abstract WebNode getFirstChild();
	
	/**
	 * Returns the last child node.
	 *
	 * @return WebNode object
	 */
	public abstract WebNode getLastChild();
	
	/**
	 * Returns the child node at the given index.
	 *
	 * @param index the index of the child
	 * @return WebNode object
	 * @throws IndexOutOfBoundsException if the index is out of range
	 */
	public abstract 	WebNode getChild(int index)
           throws IndexOutOfBoundsException;
    	

	/**
	 * Returns the parent of this node.
	 * @return WebNode
	 */
	public abstract WebNode getParent();
	
	/**
	 * Returns the previous sibling of this node.
	 * @return WebNode
	 */
	public abstract WebNode getPreviousSibling();
	
	/**
	 * Returns the next sibling of this node.
	 * @return WebNode
	 */
	public abstract WebNode getNextSibling();
	
	// Interfaces to support building your own Templates/Tree
	/**
	 * Appends newChild as a child of this node.
	 * 
	 * @param newChild the node to append
	 * @throws IllegalArgumentException if the node can not be appended
	 */
	public abstract void appendChild(WebNode newChild) throws IllegalArgumentException;
	
	
	/**
	 * Inserts the node newChild in front of the existing child node refChild.
	 * @param newChild the node to insert
	 * @param refChild the node to insert before
	 * @throws IllegalArgumentException if the node can not be inserted
	 */
	public abstract void insertBefore(WebNode newChild, WebNode refChild)
			throws IllegalArgumentException;
	
	
	/**
	 * Inserts the node newChild after the existing child node refChild.
     *
     * @param	newChild	The node to insert.
     * @param	refChild 	The node to insert after.
	 * @throws IllegalArgumentException if the node can not be inserted
     */
    public abstract void insertAfter(WebNode newChild, WebNode refChild)
		   throws IllegalArgumentException;		
	
	/**
	 * Replaces the child oldChild of this node with newChild.
	 * @param newChild the node to put in place
	 * @param oldChild the node to replace
	 * @throws IllegalArgumentException if the node can not be replaced
	 */
	public abstract void replaceChild(WebNode newChild, WebNode oldChild)
			throws IllegalArgumentException;
	
	
	/**
	 * Removes the node childNode from this node.
	 * @param childNode the node to remove
	 * @throws IllegalArgumentException if the node can not be removed
	 */
	public abstract void removeChild(WebNode childNode)
			throws IllegalArgumentException;

	/**
	 * Removes all child nodes from this node.
	 */
	public abstract void clear() ;

	/**
	 * Returns the number of sub-expressions under this node: an operator node of a
	 * multi-expression type counts those of its children, any other node counts one.
	 */
	public abstract int getSubExpressionCount();

	/**
	 * Whether the children of the elements of this node are shown.
	 */
	public abstract boolean getShowChildren();

	public abstract void setShowChildren(boolean showChildren);

	/**
	 * Whether the parents of the elements of this node are shown.
	 */
	public abstract boolean getShowParent();

	public abstract void setShowParent(boolean showParent);

	/**
	 * Returns the tag the caller attached to this node, or null.
	 */
	public abstract String getTag();

	public abstract void setTag(String tag);

	/**
	 * Whether this node stands for a prompt whose answer was cancelled.
	 */
	public abstract boolean isCancelledPrompt();

	/**
	 * Whether this node holds prompt instances.
	 */
	public abstract boolean containsPrompts();

	/**
	 * Makes a place holder for this node, replacing the one it had.
	 */
	public abstract WebNodePlaceHolder createPlaceHolder();

	/**
	 * Returns the place holder of this node, or null.
	 */
	public abstract WebNodePlaceHolder getPlaceHolder();

	public abstract boolean hasPlaceHolder();

	public abstract int getUCFlag();

	public abstract boolean getIsIndependentCSI();

	public abstract void setIsIndependentCSI(boolean isIndependentCSI);

    /**
     * Whether the node's children may be shown (the node can be expanded).
     */
    public boolean getCanExpand();

    /**
     * Whether the node is spliced into its parent, that is, its parent is not shown.
     */
    public boolean getIsSpliced();

    /**
     * Returns the node's XML without the tag, limit and cancelled-prompt information.
     */
    public String getShortXML();
}
