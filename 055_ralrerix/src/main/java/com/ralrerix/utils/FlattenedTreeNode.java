package com.ralrerix.utils;

/**
 * One node of a tree as met in a walk that flattens it: the node itself, its depth below the
 * root (0 for the root) and its location, the path of child positions from the root joined with
 * LOCATION_SEPARATOR. The root is at "0", its second child at "0_1", that child's first child at
 * "0_1_0".
 */
public class FlattenedTreeNode
{
	public static final String LOCATION_SEPARATOR = "_";

	private final GenericTreeNode node;
	private final int depth;
	private final String location;

	public FlattenedTreeNode(GenericTreeNode node, int depth, String location)
	{
		this.node = node;
		this.depth = depth;
		this.location = location;
	}

	public GenericTreeNode getNode()
	{
		return node;
	}

	public Object getValue()
	{
		return node.getValue();
	}

	public String getName()
	{
		return node.getName();
	}

	public int getDepth()
	{
		return depth;
	}

	public String getLocation()
	{
		return location;
	}

	public boolean isLeaf()
	{
		return node.isLeaf();
	}
}
