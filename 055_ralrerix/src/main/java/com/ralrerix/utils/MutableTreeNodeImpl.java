/*
 * A tree node with a fixed name and value that keeps its children in an ordered list and a link
 * back to its parent. add keeps both sides of that link in step: it detaches the child from a
 * mutable former parent, appends it and then points it here. remove clears the parent link only of
 * a node this one actually held.
 */
package com.ralrerix.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class MutableTreeNodeImpl implements MutableTreeNode
{
	private final String name;
	private final Object value;
	private MutableTreeNode parent;
	private final List<MutableTreeNode> children = new ArrayList<MutableTreeNode>();

	public MutableTreeNodeImpl(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	public GenericTreeNode getParent()
	{
		return parent;
	}

	public void setParent(MutableTreeNode parent)
	{
		this.parent = parent;
	}

	public int getChildCount()
	{
		return children.size();
	}

	public GenericTreeNode getChildAt(int index)
	{
		return children.get(index);
	}

	public Enumeration children()
	{
		// Enumerates a copy, so adding or removing children during the enumeration does not change
		// what it yields.
		return Collections.enumeration(new ArrayList<MutableTreeNode>(children));
	}

	public boolean isLeaf()
	{
		return children.isEmpty();
	}

	public void add(MutableTreeNode child)
	{
		// a node cannot become its own descendant
		for (GenericTreeNode ancestor = this; ancestor != null; ancestor = ancestor.getParent()) {
			if (ancestor == child) {
				throw new IllegalArgumentException("A node cannot be added below itself");
			}
		}
		// A child already under this node is removed and appended again, so it moves to the end.
		GenericTreeNode oldParent = child.getParent();
		if (oldParent instanceof MutableTreeNode) {
			((MutableTreeNode) oldParent).remove(child);
		}
		children.add(child);
		child.setParent(this);
	}

	public void remove(MutableTreeNode child)
	{
		if (children.remove(child)) {
			child.setParent(null);
		}
	}

	public String toString()
	{
		return name;
	}
}
