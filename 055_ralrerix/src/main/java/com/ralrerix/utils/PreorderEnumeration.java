package com.ralrerix.utils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks a tree in preorder (a node, then each of its subtrees in order), giving each node as a
 * FlattenedTreeNode with its depth and location.
 */
public class PreorderEnumeration implements Enumeration
{
	private final List<FlattenedTreeNode> stack = new ArrayList<FlattenedTreeNode>();

	public PreorderEnumeration(GenericTreeNode root)
	{
		if (root != null) {
			stack.add(new FlattenedTreeNode(root, 0, "0"));
		}
	}

	public boolean hasMoreElements()
	{
		return !stack.isEmpty();
	}

	public Object nextElement()
	{
		if (stack.isEmpty()) {
			throw new NoSuchElementException();
		}
		FlattenedTreeNode current = stack.remove(stack.size() - 1);
		GenericTreeNode node = current.getNode();
		// children are pushed last first, so the first child comes out next
		for (int i = node.getChildCount() - 1; i >= 0; i--) {
			GenericTreeNode child = node.getChildAt(i);
			stack.add(new FlattenedTreeNode(child, current.getDepth() + 1,
					current.getLocation() + FlattenedTreeNode.LOCATION_SEPARATOR + i));
		}
		return current;
	}
}
