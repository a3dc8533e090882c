/*
 * Holds a named job priority map: a description, a default priority, integer lists of report cost
 * thresholds and weights, and a list of JobPriorityDefn entries, with case-insensitive lookup of
 * entries by name. populateFromLeanXML reads the map's attributes and its jpmes, rcws and rcth
 * child sections, creating each entry with the same factory so that entry can resolve its own
 * names. saveToLeanXML replaces those sections on an element and delegates each entry to
 * JobPriorityDefn.saveToLeanXML. The getters create the three lists lazily and return the live
 * lists, so callers edit the map by changing them directly.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JobPriorityMap {

	String name;
	String description;
	int defaultPriority;
	List<Integer> reportCostThresholds;
	List<Integer> reportCostWeights;
	List<JobPriorityDefn> jobPriorityDefinitions;
	/**
	 * Passed to every JobPriorityDefn created while reading XML, so those entries can look up
	 * project and user names.
	 */
	WebObjectsFactory objectsFactory = null;
	
	public JobPriorityMap(WebObjectsFactory objectsFactory){		
		this.objectsFactory = objectsFactory;		
	}
	
	public String getName(){
    	return name;    
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription(){
    	return description;    
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getDefaultPriority(){
    	return defaultPriority;
	}
	public void setDefaultPriority(int priority) {
		this.defaultPriority = priority;
	}
	
	/**
	 * Goes through the getter so that an unset list counts as 0 instead of failing.
	 */
	public int getReportCostThresholdsCount(){
    	return getReportCostThresholds().size();    
	}
	
	/**
	 * Returns the live list, creating it empty on first call; whatever the caller adds here is
	 * what saveToLeanXML writes.
	 */
	public List<Integer> getReportCostThresholds(){
		if (reportCostThresholds == null)
			reportCostThresholds = new ArrayList<Integer> ();
		return reportCostThresholds;
	}	
	
	public List<Integer> getReportCostWeights(){
		if (reportCostWeights == null)
			reportCostWeights = new ArrayList<Integer> ();
		return reportCostWeights;
	}
	
	public List<JobPriorityDefn> getPriorityDefinitions(){
		if (jobPriorityDefinitions == null)
			jobPriorityDefinitions = new ArrayList<JobPriorityDefn> ();
		return jobPriorityDefinitions;
	}
	
	/**
	 * Compares names case-insensitively and returns the first match, so when names are duplicated
	 * the later entries are never returned; returns null when nothing matches. The getter call
	 * first ensures the field is not null, because the loop then reads it directly.
	 */
	public JobPriorityDefn getItemByName( String name )
	{
		getPriorityDefinitions();
		for (int i =0; i< jobPriorityDefinitions.size();i++)
		{
			if (StringUtils.isEqualIgnoreCase(name, jobPriorityDefinitions.get(i).getName()))
				return jobPriorityDefinitions.get(i);
		}
		return null;
	}
	
	/**
	 * Uses the same case-insensitive scan as getItemByName but reports only whether a match
	 * exists.
	 */
	public boolean hasNamedItem( String name )
	{
		getPriorityDefinitions();
		for (int i =0; i< jobPriorityDefinitions.size();i++)
		{
			if (StringUtils.isEqualIgnoreCase(name, jobPriorityDefinitions.get(i).getName()))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the position of the first case-insensitive match, or -1 when nothing matches.
	 */
	public int getItemIndexByName( String name )
	{		
		getPriorityDefinitions();
		for (int i =0; i< jobPriorityDefinitions.size();i++)
		{
			if (StringUtils.isEqualIgnoreCase(name, jobPriorityDefinitions.get(i).getName()))
				return i;			
		}		
		return -1;
	}
	
	public void removeItem(int index)
	{
		if (index>=0 && index >= this.getPriorityDefinitions().size())
			;
		jobPriorityDefinitions.remove(index);
	}
	
	/**
	 * Reads n, des and dprt, which must all be present, then walks the direct children. Entries,
	 * weights and thresholds are appended to the existing lists rather than replacing them, so
	 * populating the same object twice doubles them.
	 */
	protected void populateFromLeanXML(Node rootNode) throws WebObjectsException
	{
		if (rootNode == null) throw new WebObjectsException(StringUtils.getCurrentClassName() + " is populating from null DOM node");
		Node node;
		String text;
		NamedNodeMap attrs = rootNode.getAttributes();
		this.name = attrs.getNamedItem("n").getNodeValue();		 
        this.description = attrs.getNamedItem("des").getNodeValue();       
        this.defaultPriority = Integer.valueOf(attrs.getNamedItem("dprt").getNodeValue());
		for (Node child = rootNode.getFirstChild(); child != null ; child = child.getNextSibling())
	    {	    	
			// Entries sit one level deeper: jpmes holds a single container element (written as
			// it_c by saveToLeanXML) whose children are the entry elements. A jpmes with no
			// children is skipped.
			if ("jpmes".equals(child.getNodeName())) {
				node = child.getFirstChild();
		    	if (node == null)
		    		continue;
				for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) {					
					JobPriorityDefn defn = new JobPriorityDefn(this.objectsFactory);
					defn.populateFromLeanXML(node);
					this.getPriorityDefinitions().add(defn);
				}
			}else if ("rcws".equals(child.getNodeName())) {
				// Every child node here must be an element carrying an integer v attribute, for
				// example an e element with v="100" adds 100. A non-element child such as
				// whitespace text has no attribute map, so the lookup fails.
				for (node = child.getFirstChild(); node != null ; node = node.getNextSibling()) {
					attrs = node.getAttributes();
					text = attrs.getNamedItem("v").getNodeValue();
					this.getReportCostWeights().add(Integer.valueOf(text));					
				    }
			}else if ("rcth".equals(child.getNodeName())) {
					for (node = child.getFirstChild(); node != null ; node = node.getNextSibling()) {
						attrs = node.getAttributes();
						text = attrs.getNamedItem("v").getNodeValue();
						this.getReportCostThresholds().add(Integer.valueOf(text));					
					}
			  }
	    }
		
	}

	/**
	 * rootNode must be an Element. Each section is rebuilt: the first existing element with that
	 * tag anywhere under rootNode is removed, and a fresh one is appended as the last child, since
	 * insertBefore with a null reference appends.
	 */
	protected void saveToLeanXML(Node rootNode) throws WebObjectsException
	{
		Element el = (Element) rootNode;
		el.setAttribute("n", this.name);
		el.setAttribute("des", this.description);
		// Records the threshold count. A list of [100, 500] gives rcths="2" and an rcth section
		// holding two e elements with v="100" and v="500".
		el.setAttribute("rcths", String.valueOf(this.getReportCostThresholdsCount()));
		NodeList nl = ((Element) rootNode).getElementsByTagName("rcth");
		if (nl.getLength()>0) rootNode.removeChild(nl.item(0));
		// A null or empty list writes no rcth section, which populateFromLeanXML reads back as an
		// empty list; weights follow the same rule below.
		if ((this.reportCostThresholds != null) && (this.reportCostThresholds.size() > 0)){
			Node fnNode = rootNode.getOwnerDocument().createElement("rcth");
			rootNode.insertBefore(fnNode,null);
			for (int i = 0; i< this.getReportCostThresholdsCount(); i++)
			{
				Element fnValueNode = fnNode.getOwnerDocument().createElement("e");
				fnNode.insertBefore(fnValueNode,null);				
	        	fnValueNode.setAttribute("v",String.valueOf(this.reportCostThresholds.get(i)));
			}
		}	
		
		nl = ((Element) rootNode).getElementsByTagName("rcws");
		if (nl.getLength()>0) rootNode.removeChild(nl.item(0));
		if ((this.reportCostWeights != null) && (this.reportCostWeights.size() > 0)){
			Node fnNode = rootNode.getOwnerDocument().createElement("rcws");
			rootNode.insertBefore(fnNode,null);
			for (int i = 0; i< this.reportCostWeights.size(); i++)
			{
				Element fnValueNode = fnNode.getOwnerDocument().createElement("e");
				fnNode.insertBefore(fnValueNode,null);				
	        	fnValueNode.setAttribute("v",String.valueOf(this.reportCostWeights.get(i)));
			}
		}	
		
		nl = ((Element) rootNode).getElementsByTagName("jpmes");
		if (nl.getLength()>0) rootNode.removeChild(nl.item(0));

		// Unlike the two cost lists, the jpmes section and its it_c container are always written,
		// even with no entries, keeping the nesting that populateFromLeanXML expects.
		Node fnNode = rootNode.getOwnerDocument().createElement("jpmes");
		rootNode.insertBefore(fnNode,null);
		Node fnitemNode = fnNode.getOwnerDocument().createElement("it_c");
		fnNode.insertBefore(fnitemNode,null);
		
	    
	    if ((this.jobPriorityDefinitions != null) && (!this.jobPriorityDefinitions.isEmpty()) )
	    {
			for (int i = 0; i< this.jobPriorityDefinitions.size(); i++)
			{
				// Each entry gets its own e element filled by JobPriorityDefn.saveToLeanXML. If
				// that entry's project or user lookup throws, the exception stops the loop and
				// leaves the entries written so far in place.
				Element mdItemNode = fnitemNode.getOwnerDocument().createElement("e");
				fnitemNode.insertBefore(mdItemNode, null);
				((JobPriorityDefn)this.jobPriorityDefinitions.get(i)).saveToLeanXML(mdItemNode);
				
			}
	    }
	}
}
