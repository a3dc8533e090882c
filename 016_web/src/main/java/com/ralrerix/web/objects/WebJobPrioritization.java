/*
 * Declares a configurable job prioritization unit: a name, priority bounds, several thread counts,
 * priority and service scheme codes, a list of priority weights, a priority map and a list of
 * child prioritizations of the same type, so units nest into a tree. Children are found by name
 * through the item lookups. The whole tree is read from and written to a compact XML element by
 * populateFromLeanXML and saveToLeanXML.
 */
package com.ralrerix.web.objects;

import java.util.List;

import org.w3c.dom.Node;

public interface WebJobPrioritization  {
	public String getName();

	public void setName(String name);

	public int getPriorityLowerBound();

	public void setPriorityLowerBound(int plB);

	public int getPriorityUpperBound();

	public void setPriorityUpperBound(int puB);

	public int getPriorityLowBound();

	public void setPriorityLowBound(int priorityLowBound);

	public int getThreadCount();

	public void setThreadCount(int threadCount);

	public int getInitialThreadCount();

	public void setInitialThreadCount(int threadCount);

	public int getMaxThreadCount();

	public void setMaxThreadCount(int threadCount);

	public int getMinThreadCount();

	public void setMinThreadCount(int threadCount);

	public int getPriorityScheme();

	public void setPriorityScheme(int priorityScheme);

	public int getServiceScheme();

	public void setServiceScheme(int serviceScheme);

	/**
	 * returns top-level queues.
	 */
	public java.util.List<WebJobPrioritization> getWebJobPrioritizations();

	public JobPriorityMap getPriorityMap();

	public void setPriorityMap(JobPriorityMap jpmap);

	public List<Integer> getPriorityWeights();

	public WebJobPrioritization getItemByName(String name);
	
	public boolean hasNamedItem(String name);

	public int getItemIndexByName(String name);

	public void populateFromLeanXML(Node webJobPrioritizationsNode) throws WebObjectsException;

	public void saveToLeanXML(Node wJPrioritizationNode) throws WebObjectsException;

}
