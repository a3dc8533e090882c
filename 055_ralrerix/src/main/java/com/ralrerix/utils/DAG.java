package com.ralrerix.utils;

import com.ralrerix.utils.xml.MessageRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A directed acyclic graph of vertices named by string keys. An edge from A to B means A comes
 * before B. Vertices keep the order in which they were created, and the topological sort keeps
 * that order among vertices that are free to go first. Errors, such as a cycle, are reported to
 * the message router.
 */
public class DAG
{
	private final LinkedHashMap<String, Vertex> vertices = new LinkedHashMap<String, Vertex>();
	private MessageRouter messageRouter;

	public void setMessageRouter(MessageRouter messageRouter)
	{
		this.messageRouter = messageRouter;
	}

	/**
	 * The vertex with the key; when there is none, a new one if create is true, else null.
	 */
	public Vertex getVertex(String key, boolean create)
	{
		Vertex vertex = vertices.get(key);
		if (vertex == null && create) {
			vertex = new Vertex(key);
			vertices.put(key, vertex);
		}
		return vertex;
	}

	/**
	 * Adds the edge from one vertex to another; a repeated edge is added once.
	 */
	public void addEdge(Vertex from, Vertex to)
	{
		if (!from.successors.contains(to)) {
			from.successors.add(to);
			to.predecessorCount++;
		}
	}

	public Iterator<Vertex> getVertices()
	{
		return new ArrayList<Vertex>(vertices.values()).iterator();
	}

	/**
	 * The vertices with no outgoing edge.
	 */
	public Iterator<Vertex> sinkVertices()
	{
		List<Vertex> sinks = new ArrayList<Vertex>();
		for (Iterator<Vertex> it = vertices.values().iterator(); it.hasNext();) {
			Vertex vertex = it.next();
			if (vertex.successors.isEmpty()) {
				sinks.add(vertex);
			}
		}
		return sinks.iterator();
	}

	/**
	 * The vertices ordered so that every edge goes from an earlier to a later one. When the graph
	 * has a cycle, the error is reported to the message router and null is returned.
	 */
	public Iterator<Vertex> topoSort()
	{
		HashMap<Vertex, Integer> remaining = new HashMap<Vertex, Integer>();
		List<Vertex> sorted = new ArrayList<Vertex>();
		for (Iterator<Vertex> it = vertices.values().iterator(); it.hasNext();) {
			Vertex vertex = it.next();
			remaining.put(vertex, Integer.valueOf(vertex.predecessorCount));
		}
		boolean progress = true;
		while (sorted.size() < vertices.size() && progress) {
			progress = false;
			// the first ready vertex in creation order goes next
			for (Iterator<Vertex> it = vertices.values().iterator(); it.hasNext();) {
				Vertex vertex = it.next();
				if (remaining.get(vertex).intValue() == 0) {
					remaining.put(vertex, Integer.valueOf(-1));
					sorted.add(vertex);
					for (int i = 0; i < vertex.successors.size(); i++) {
						Vertex successor = vertex.successors.get(i);
						remaining.put(successor, Integer.valueOf(remaining.get(successor).intValue() - 1));
					}
					progress = true;
					break;
				}
			}
		}
		if (sorted.size() < vertices.size()) {
			StringBuilder cycle = new StringBuilder("Circular dependency among:");
			for (Iterator<Vertex> it = vertices.values().iterator(); it.hasNext();) {
				Vertex vertex = it.next();
				if (remaining.get(vertex).intValue() > 0) {
					cycle.append(' ').append(vertex.getKey());
				}
			}
			if (messageRouter != null) {
				messageRouter.error(cycle.toString());
			}
			return null;
		}
		return sorted.iterator();
	}

	/**
	 * A vertex: its key, its outgoing edges and named properties that users of the graph may
	 * attach.
	 */
	public static class Vertex
	{
		private final String key;
		private final List<Vertex> successors = new ArrayList<Vertex>();
		private int predecessorCount;
		private HashMap<String, Object> properties;

		Vertex(String key)
		{
			this.key = key;
		}

		public String getKey()
		{
			return key;
		}

		public Object getProperty(String name)
		{
			return properties == null ? null : properties.get(name);
		}

		public void setProperty(String name, Object value)
		{
			if (properties == null) {
				properties = new HashMap<String, Object>();
			}
			properties.put(name, value);
		}

		public String toString()
		{
			return key;
		}
	}
}
