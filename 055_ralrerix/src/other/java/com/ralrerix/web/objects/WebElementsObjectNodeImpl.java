/*
 * Filter node that qualifies on a set of attribute elements, keeping them in one WebElementsImpl
 * that is created on first use and rebuilt on load. Loading reads the "mi" children of the filter
 * XML; saving passes the node's RFD counter to the collection so the runtime IDs it writes fit
 * with the rest of the document.
 */
package com.ralrerix.web.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Element node objects interface (WebElementsObjectNode) implementation
 */
class WebElementsObjectNodeImpl extends WebNodeImpl implements WebElementsObjectNode {
	private WebElementsImpl elementsCollection = null;

	WebElementsObjectNodeImpl(WebObjectsFactory factory,int type) {
		this(factory, type, -1);
	}
	
	WebElementsObjectNodeImpl(WebObjectsFactory factory,int type, int rootID) {
		super(factory, type, 2, rootID);
	}

	void setSource(WebObjectInfo attribute)
	{
		// Created lazily so a source can be set before any element is added.
		if(this.elementsCollection==null)
			this.elementsCollection = new WebElementsImpl(this.factory);
		this.elementsCollection.setSource(attribute);
	}

	public WebElements getElements()
	{
		if (this.elementsCollection ==null)
			this.elementsCollection = new WebElementsImpl(this.factory);

		// The node is marked modified on every call because the caller may change the returned
		// collection directly.
		this.setModified(true);

		return this.elementsCollection;
	}

	void processTypeSpecificInfo(Node filterNode, WebObjectInfoMap infoMap) throws WebObjectsException
	{
		NodeList children = filterNode.getChildNodes();
				
		// Each load starts a fresh collection; since loadFromXMLNode clears first, only the last
		// "mi" child's elements remain.
		this.elementsCollection = new WebElementsImpl(this.factory);

		// Load the elements from each MI child
		for (int i=0; i<children.getLength(); i++)
		{
			Node child = children.item(i);
			if ("mi".equals(child.getNodeName()))
			{
				// Get ObjectInfo list and all elements in it
				this.elementsCollection.loadFromXMLNode((Element) child);
			}
		}

		if (displayName == null || displayName.length() == 0) {
			// With no name of its own, the node takes the display name of the source attribute
			// loaded from the XML.
			displayName = elementsCollection.getSource().getDisplayName();
		}
	}
	
	void populateTypeSpecificInfo(Node rootNode, Node resultNode)
	{
		if (this.elementsCollection != null)
		{
			// The node's counter is shared so the "at"/"oi" IDs written here do not clash with
			// other IDs in the same document.
			this.elementsCollection.setRFDCounter(this.rfdCounter);
			Node e = rootNode.getOwnerDocument();
			elementsCollection.generateXMLDoc(rootNode);
		}
	}
	
	void generateTypedDisplayXMLInfo(Document doc, Element nodeElement)
	{

		Element oiElement = doc.createElement ("oi");
			
		WebObjectInfo objAtt = this.elementsCollection.getSource();
		if (objAtt != null)
		{
			oiElement.setAttribute("did", objAtt.getID());
			oiElement.setAttribute("tp", String.valueOf(objAtt.getType()));
			oiElement.setAttribute("disp_n", objAtt.getDisplayName());
		}
		
		nodeElement.appendChild(oiElement);				

		Node esElement = doc.createElement("es");
		oiElement.appendChild(esElement);
		
		for (int i=0; i<elementsCollection.size(); i++)
		{
			WebElement e = elementsCollection.get(i);
			
			Element ele = doc.createElement("e");
			ele.setAttribute("ei", e.getElementID());
			// Unlike generateXMLDoc, this writes each element's stored key as "disp_id" rather
			// than renumbering from 1.
			ele.setAttribute("disp_id", String.valueOf(e.getKey()));
			ele.setAttribute("disp_n", e.getDisplayName());
			esElement.appendChild(ele);					
		}
	}

}
