package com.ralrerix.utils;

/**
 * A tree node that children can be added to and removed from.
 */
public interface MutableTreeNode extends GenericTreeNode
{
	/**
	 * Appends the child as the last child of this node, taking it from its former parent.
	 */
	public void add(MutableTreeNode child);

	public void remove(MutableTreeNode child);

	public void setParent(MutableTreeNode parent);
}
