package com.ralrerix.utils;

import java.util.Enumeration;

/**
 * A node of a tree: a name, the value it carries, its parent and its ordered children.
 */
public interface GenericTreeNode
{
	public String getName();

	public Object getValue();

	/**
	 * The parent node, or null for a root.
	 */
	public GenericTreeNode getParent();

	public int getChildCount();

	public GenericTreeNode getChildAt(int index);

	/**
	 * The children in order.
	 */
	public Enumeration children();

	public boolean isLeaf();
}
