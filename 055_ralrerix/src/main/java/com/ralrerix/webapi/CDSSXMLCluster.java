/*
 * Holds cluster nodes in a Vector sorted by adjusted load as each node is added, and serves them
 * by enumeration, by count or by 1-based index. A separate list of node infos is set and read
 * apart from the nodes. Both lists are handed out as new lists.
 */
package com.ralrerix.webapi;

import java.util.Enumeration;
import java.util.Vector;

class CDSSXMLCluster
	implements IDSSXMLCluster
{

	// keeps the nodes ordered by ascending adjusted load
	public void Add(IDSSXMLClusterNode node)
	{
		boolean found = false;

		int idx=0;

		for (Enumeration e = nodeCollection.elements() ;
			 e.hasMoreElements() ;)
		{
			IDSSXMLClusterNode n = (IDSSXMLClusterNode) e.nextElement();
			// Strictly greater, so a node goes after any nodes of equal load: with loads 1, 3, 3,
			// 5, a new node of load 3 lands at index 3, before the 5.
			if (((CDSSXMLClusterNode)n).mAdjustedLoad >
			((CDSSXMLClusterNode)node).mAdjustedLoad) {
				nodeCollection.insertElementAt(node,idx);
				found = true;
				break;
			} else
				idx++;
		}

		if(found == false)
			nodeCollection.addElement(node);
		return;
	}

	public Enumeration get_Enum()
	{
		return nodeCollection.elements();
	}

	public int getCount()
	{
		return nodeCollection.size();
	}

	public IDSSXMLClusterNode getItem(int nodeIndex)
	throws MSTRWebAPIException
	{
		// The index is 1-based: 0 or a negative index throws, and 1 maps to the first element.
		if(nodeIndex <= 0)
			throw new MSTRWebAPIException("Indexing for the getItem function begins at 1.  Please check your code.");
		else nodeIndex--;

		// An index past the end gives null rather than an error.
		if(nodeCollection.size() > nodeIndex)
		{
			return (IDSSXMLClusterNode) nodeCollection.elementAt(nodeIndex);
		}else return null;
	}

	public void Remove(IDSSXMLClusterNode node)
	{
		nodeCollection.removeElement(node);
		return;
	}

	protected Vector nodeCollection = new Vector();

	/**
	 * The nodes, ordered by ascending adjusted load, in a list of their own.
	 */
	public java.util.List getClusterNodes()
	{
		return new java.util.ArrayList(nodeCollection);
	}

	private java.util.List nodeInfos = new java.util.ArrayList();

	public java.util.List getClusterNodeInfos()
	{
		return new java.util.ArrayList(nodeInfos);
	}

	void setClusterNodeInfos(java.util.List infos)
	{
		// Null becomes an empty list, and the list is copied, so later changes to the caller's
		// list do not show here.
		nodeInfos = infos == null ? new java.util.ArrayList() : new java.util.ArrayList(infos);
	}
}
