/*
 * Holds one job prioritization as plain fields and moves it to and from a compact XML element. The
 * element's attributes carry the scalar values, and its child elements carry the weights, the
 * nested queues and the priority map. populateFromLeanXML reads every attribute and then walks the
 * children, building a new instance for each nested queue and recursing into it. saveToLeanXML
 * writes the same shape back, recursing into each queue's own element. The queue and weight lists
 * are created on first access, and the name lookups scan the queue list in order with
 * case-insensitive matching.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebJobPrioritizatoinImpl implements WebJobPrioritization {
	private String name = null;
	private int priorityLowerBound;
	private int priorityUpperBound;
	private int priorityLowBound;
	private int threadCount;
	private int initThreadCount;
	private int maxThreadCount;
	private int minThreadCount;

	private int priorityScheme;
	private int serviceScheme;

	// QuesedJobPrioritization
	private List<WebJobPrioritization> queues;
	/**
	 * Null until set or until a "jpm" child is parsed; saving writes a "jpm" element only when
	 * this is non-null.
	 */
	private JobPriorityMap jobPriorityMap;
	/**
	 * Created on the first call to getPriorityWeights; saving writes a "pw" element only when this
	 * list has entries.
	 */
	private List<Integer> priorityWeights;
	/**
	 * Handed to every nested queue and every JobPriorityMap built while parsing, so the whole tree
	 * shares one factory.
	 */
	private WebObjectsFactory objectsFactory;

	public WebJobPrioritizatoinImpl(WebObjectsFactory factory) {
		objectsFactory = factory;

	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getPriorityLowerBound() {
		return this.priorityLowerBound;
	}

	@Override
	public void setPriorityLowerBound(int lB) {
		this.priorityLowerBound = lB;
	}

	@Override
	public int getPriorityUpperBound() {
		return this.priorityUpperBound;
	}

	@Override
	public void setPriorityUpperBound(int up) {
		this.priorityUpperBound = up;
	}

	@Override
	public int getPriorityLowBound() {
		return priorityLowBound;
	}

	@Override
	public void setPriorityLowBound(int threadCount) {
		this.priorityLowBound = threadCount;
	}

	@Override
	public int getThreadCount() {
		return this.threadCount;
	}

	@Override
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	@Override
	public int getInitialThreadCount() {
		return this.initThreadCount;
	}

	@Override
	public void setInitialThreadCount(int threadCount) {
		this.initThreadCount = threadCount;
	}

	@Override
	public int getMaxThreadCount() {
		return this.maxThreadCount;
	}

	@Override
	public void setMaxThreadCount(int threadCount) {
		this.maxThreadCount = threadCount;
	}

	@Override
	public int getMinThreadCount() {
		return this.minThreadCount;
	}

	@Override
	public void setMinThreadCount(int threadCount) {
		this.minThreadCount = threadCount;
	}

	@Override
	public java.util.List<WebJobPrioritization> getWebJobPrioritizations() {
		// The live list is returned, so callers that add to it change this object. The lookup
		// methods call this first so the queues field is non-null before they read it directly.
		if (this.queues == null) {
			this.queues = new ArrayList<WebJobPrioritization>();
		}
		return this.queues;
	}

	@Override
	public WebJobPrioritization getItemByName(String name) {
		WebJobPrioritization jobPrioritization = null;
		getWebJobPrioritizations();

		for (int i = 0; i < queues.size(); i++) {
			// Returns the first queue whose name matches ignoring case, or null when none does; a
			// later queue with the same name is never returned.
			if (StringUtils.isEqualIgnoreCase(name, queues.get(i).getName())) {
				jobPrioritization = queues.get(i);
				break;
			}
		}

		return jobPrioritization;
	}

	@Override
	public boolean hasNamedItem(String name) {
		boolean has = false;
		getWebJobPrioritizations();

		// Uses the same match as getItemByName, so this is true exactly when that method finds an
		// item.
		for (int i = 0; i < this.getWebJobPrioritizations().size(); i++) {
			if (StringUtils.isEqualIgnoreCase(name,

					this.getWebJobPrioritizations().get(i).getName())) {
				has = true;
				break;
			}
		}

		return has;
	}

	@Override
	 public int getItemIndexByName(String name) {
		 // Example: with queues named "A" and "b", looking up "B" returns 1 and looking up "c"
		 // returns -1.
		 int index = -1;
		 getWebJobPrioritizations();
		
		 for (int i = 0; i < queues.size(); i++) {
		 if (StringUtils.isEqualIgnoreCase(name,

		 queues.get(i).getName()))
		 {
		 index = i;
		 break;
		 }
		 }
		
		 return index;
	 }

	@Override
	public JobPriorityMap getPriorityMap() {
		return this.jobPriorityMap;
	}

	@Override
	public void setPriorityMap(JobPriorityMap jpmap) {
		this.jobPriorityMap = jpmap;
	}

	@Override
	public int getPriorityScheme() {
		return this.priorityScheme;
	}

	@Override
	public void setPriorityScheme(int priorityScheme) {
		this.priorityScheme = priorityScheme;
	}

	@Override
	public int getServiceScheme() {
		return this.serviceScheme;
	}

	@Override
	public void setServiceScheme(int serviceScheme) {
		this.serviceScheme = serviceScheme;
	}

	@Override
	public List<Integer> getPriorityWeights() {

		if (this.priorityWeights == null)
			this.priorityWeights = new ArrayList<Integer>();

		return this.priorityWeights;

	}

	@Override
	public void populateFromLeanXML(Node webJobPrioritizationNode) throws WebObjectsException {
		if (webJobPrioritizationNode == null) {
			throw new WebObjectsException(getClass().getName()
					+ " is populating from null DOM node");
		}

		// Every attribute below is required. A missing one makes getNamedItem return null, so the
		// following getNodeValue call throws. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		NamedNodeMap attrMap = webJobPrioritizationNode.getAttributes();
		
		String value;
		value = attrMap.getNamedItem("n").getNodeValue();
		this.name = value;
		
		value = attrMap.getNamedItem("plb").getNodeValue();
		this.priorityLowerBound = Integer.parseInt(value);

		value = attrMap.getNamedItem("pub").getNodeValue();
		this.priorityUpperBound = Integer.parseInt(value);

		value = attrMap.getNamedItem("plowb").getNodeValue();
		this.priorityLowBound = Integer.parseInt(value);

		value = attrMap.getNamedItem("thc").getNodeValue();
		this.threadCount = Integer.parseInt(value);

		value = attrMap.getNamedItem("ithc").getNodeValue();
		this.initThreadCount = Integer.parseInt(value);

		value = attrMap.getNamedItem("xtc").getNodeValue();
		this.maxThreadCount = Integer.parseInt(value);

		value = attrMap.getNamedItem("mtc").getNodeValue();
		this.minThreadCount = Integer.parseInt(value);

		value = attrMap.getNamedItem("svsh").getNodeValue();
		this.serviceScheme = Integer.parseInt(value);

		value = attrMap.getNamedItem("prsh").getNodeValue();
		this.priorityScheme = Integer.parseInt(value);

		// Children are read in document order. Weights and queues are appended to whatever the
		// lists already hold, while a "jpm" child replaces the current map.
		for (Node node1 = webJobPrioritizationNode.getFirstChild(); node1 != null; 
				node1 = node1.getNextSibling()) {
			String nodeName = node1.getNodeName();
			if ("pw".equals(nodeName)) {
				// Each child of "pw" is read as an element with a "v" attribute, the shape
				// saveToLeanXML writes as "e" entries; entry order becomes weight order.
				for (Node node2 = node1.getFirstChild(); node2 != null; node2 = node2.getNextSibling()) {
					Integer intValue = Integer.valueOf(node2.getAttributes().getNamedItem("v").getNodeValue());
					getPriorityWeights().add(intValue);
				}

			} else if ("qs".equals(nodeName)) {
				if (node1.hasChildNodes()) {
					// Queue entries sit one level deeper, inside the first child of "qs" (written
					// as "it_c"). The loop walks that child's children and parses each as a full
					// prioritization.
					for (Node node2 = node1.getFirstChild().getFirstChild(); node2 != null;
							node2 = node2.getNextSibling()) {
						WebJobPrioritizatoinImpl jobPriority = new WebJobPrioritizatoinImpl(objectsFactory);
						jobPriority.populateFromLeanXML(node2);
						getWebJobPrioritizations().add(jobPriority);
					}
				}

			} else if ("jpm".equals(nodeName)) {
				this.jobPriorityMap = new JobPriorityMap(objectsFactory);
				jobPriorityMap.populateFromLeanXML(node1);
			}//end if "jpm"
		}
	}

	@Override
	public void saveToLeanXML(Node ancestralNode) throws WebObjectsException{
		String value = null;
		// The target must be an Element. Attributes already present are overwritten, so saving
		// twice into one element leaves one set of values.
		Element elem = (Element) ancestralNode;
		value = this.name;
		elem.setAttribute("n", value);

		value = String.valueOf(this.priorityLowerBound);
		elem.setAttribute("plb", value);

		value = String.valueOf(this.priorityUpperBound);
		elem.setAttribute("pub", value);

		value = String.valueOf(this.priorityLowBound);
		elem.setAttribute("plowb", value);

		value = String.valueOf(this.threadCount);
		elem.setAttribute("thc", value);

		value = String.valueOf(this.initThreadCount);
		elem.setAttribute("ithc", value);

		value = String.valueOf(this.maxThreadCount);
		elem.setAttribute("xtc", value);

		value = String.valueOf(this.minThreadCount);
		elem.setAttribute("mtc", value);

		value = String.valueOf(this.serviceScheme);
		elem.setAttribute("svsh", value);
		
		value = String.valueOf(this.priorityScheme);
		elem.setAttribute("prsh", value);

		Node pWeightsNode;
		Element elemW;
		// The old direct "pw" child is dropped before writing so repeated saves do not stack
		// copies. Example: weights [3, 1] give a "pw" element holding two "e" children with v="3"
		// and v="1".
		removeChildByTagName((Element) ancestralNode, "pw");
		if (this.priorityWeights != null && this.priorityWeights.size() > 0) {
			pWeightsNode = ancestralNode.getOwnerDocument().createElement("pw");
			// insertBefore with a null reference appends the node as the last child.
			ancestralNode.insertBefore(pWeightsNode, null);
			for (int i = 0; i < this.priorityWeights.size(); i++) {
				elemW = pWeightsNode.getOwnerDocument().createElement("e");
				pWeightsNode.insertBefore(elemW, null);
				elemW.setAttribute("v", String.valueOf(priorityWeights.get(i)));
			}
		} 

		Node queuesNode = null;
		// Insert queues
		// for queued job prioritization
		NodeList nl = ((Element) ancestralNode).getElementsByTagName("qs");
		queuesNode = null;
		if (nl.getLength() > 0) {
			int index = -1;
			for (int i = 0; i < nl.getLength(); i++) {
				if (nl.item(i).getParentNode() == ancestralNode) {
					index = i;
					break;
				}
			}
			queuesNode = nl.item(index);
		} else {
			queuesNode = ancestralNode.getOwnerDocument().createElement("qs");
			ancestralNode.insertBefore(queuesNode, null);		
		}

		{
			Node itemsNode = null;
			// Only the "it_c" container inside "qs" is rebuilt. Each queue then saves itself into
			// a fresh "e" entry, which populateFromLeanXML reads back through the first child of
			// "qs".
			removeChildByTagName((Element) queuesNode, "it_c");
			if(this.getWebJobPrioritizations().size() > 0){
				itemsNode = queuesNode.getOwnerDocument().createElement("it_c");
				queuesNode.insertBefore(itemsNode, null);
				
				for(int i = 0; i < queues.size(); i++){
					Element elemEntry = itemsNode.getOwnerDocument()
							.createElement("e");
					itemsNode.insertBefore(elemEntry, null);
					WebJobPrioritization  jp = queues.get(i);
					jp.saveToLeanXML(elemEntry);
				}//end-for
			}//end if
		}

		{
			Element elemM = null;
			// Any previous direct "jpm" child is removed, and one is written again only when a map
			// is set.
			removeChildByTagName((Element) ancestralNode, "jpm");
			if (this.jobPriorityMap != null) {
				elemM = ancestralNode.getOwnerDocument().createElement("jpm");
				ancestralNode.insertBefore(elemM, null);
				jobPriorityMap.saveToLeanXML(elemM);
			}
		}

		return;
	}

	/**
	 * Removes at most one element: the first direct child with the given tag, skipping deeper
	 * matches returned by getElementsByTagName. Nothing happens when there is no direct child. The
	 * range check covers the case where every match is nested deeper and index stays -1.
	 */
	private static void removeChildByTagName(Element anc, String childNodeTagName) {
		int index;
		NodeList nl = anc.getElementsByTagName(childNodeTagName);
		if (nl.getLength() > 0) {
			index = -1;
			for (int i = 0; i < nl.getLength(); i++) {
				if (nl.item(i).getParentNode() == anc) {
					index = i;
					break;
				}
			}
			if (index >= 0 && index < nl.getLength()) {
				anc.removeChild(nl.item(index));
			}
		}
		return;
	}

}
