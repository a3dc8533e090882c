/*
 * Keeps an insertion-ordered list of attribute-and-direction pairs and moves it to and from DOM
 * XML. populateFromXMLNodes replaces the list from "join_attribute" elements, resolving each "at"
 * rfd through an info map. generateXML writes one "join_attribute" per pair under parentNode, and
 * a matching "oi" under oiParent that shares the same number.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebDirectedAttributesImpl implements WebDirectedAttributes
{
	private ArrayList directedAttributes;
	private DOMSupport domSupport;
	/**
	 * Created lazily by generateXML unless setRFDCounter supplies a counter beforehand, for
	 * example one shared with the other writers of the same document.
	 */
	private WebRFDCounter      rfdCounter;
	private WebObjectsFactory  factory;
	
	WebDirectedAttributesImpl(WebObjectsFactory  f)
	{
		directedAttributes = new ArrayList();
		domSupport = DOMSupport.newInstance();
		rfdCounter = null;
		factory = f;
	}
	

	public WebDirectedAttribute add(WebAttribute a, int direction)
	{
		WebDirectedAttributeImpl directedAttribute = new WebDirectedAttributeImpl(factory,(WebAttributeImpl)a, direction);
		directedAttributes.add(directedAttribute);
		return directedAttribute;
	}

	public WebDirectedAttribute get(int index) throws IndexOutOfBoundsException
	{
		return (WebDirectedAttribute)(directedAttributes.get(index));
	}

	public void remove(int index) throws IndexOutOfBoundsException
	{
		directedAttributes.remove(index);
	}
	
	
	public int size()
	{
		return directedAttributes.size();
	}

	public boolean isEmpty()
	{
		return directedAttributes.isEmpty();
	}

	public void clear()
	{
		directedAttributes.clear();
	}
	
	public Enumeration elements()
	{
		return Collections.enumeration(directedAttributes);
	}

	
	/**
	 * Replaces the current list; only direct children named "join_attribute" are read.
	 */
	void populateFromXMLNodes(Node parentNode, WebObjectInfoMap infoMap) throws WebObjectsException
	{
		directedAttributes = new ArrayList();
		
		factory.getObjectSource();
		NodeList children = parentNode.getChildNodes();
		int length = children.getLength();
		for ( int i = 0; i < length; i++ )
		{
			Node node = children.item(i);
			String tag = node.getNodeName();
			if ( "join_attribute".equals(tag) )
			{
				NodeList knownChildren = node.getChildNodes();
				int knownChildrenLength = knownChildren.getLength();
				
				// A join_attribute without an "at" child keeps a null attribute, and one without
				// "direction" gets direction 0.
				WebObjectInfoImpl attributeInfo = null;
				int direction = 0;
				
				for ( int k = 0; k < knownChildrenLength; ++k )
				{
					node = knownChildren.item(k);
					tag = node.getNodeName();
					if ( "at".equals(tag) )
					{
						String rfd = ((Element)node).getAttribute("rfd");
						attributeInfo = (WebObjectInfoImpl)(infoMap.getObjectByRFD(rfd));
					}
					else if ( "direction".equals(tag) )
					{
						// The direction is the text of the element's first child; an empty element
						// or non-numeric text makes this throw.
						String directionAsString = node.getFirstChild().getNodeValue();
						direction = Integer.parseInt(directionAsString);
					}
				}
				WebDirectedAttributeImpl directedAttribute = new WebDirectedAttributeImpl(factory,(WebAttributeImpl)attributeInfo, direction);
				directedAttributes.add(directedAttribute);
			}
		}
	}
	
	void generateXML(Node parentNode, Node oiParent) 
	{
		Document xmlDoc = parentNode.getOwnerDocument();
		
		if(rfdCounter == null){
			rfdCounter = new WebRFDCounter();
		}
				
		int size = size();
		for ( int i = 0; i < size; i++ )
		{
			Node node = xmlDoc.createElement("join_attribute");
			Element at = xmlDoc.createElement("at");
			Element oi = xmlDoc.createElement("oi");

			WebDirectedAttributeImpl directedAttribute = (WebDirectedAttributeImpl)directedAttributes.get(i);
			WebObjectInfoImpl attributeInfo = (WebObjectInfoImpl)directedAttribute.getAttribute();
			
			attributeInfo.fillOIElement(oi);
			
            // One number per pair is written as the oi "id" and the at "rfd", which links the pair
            // to its object entry.
            int rfd_num  = rfdCounter.getNextUniqueID();
			oi.setAttribute("id", String.valueOf(rfd_num));
			at.setAttribute("rfd", String.valueOf(rfd_num));

			node.appendChild(at);
			oiParent.appendChild(oi);
			
			Element directionElement = xmlDoc.createElement("direction");
			directionElement.appendChild(xmlDoc.createTextNode(String.valueOf(directedAttribute.getDirection())));
			
			node.appendChild(directionElement);
			
			parentNode.appendChild(node);
		}
	}
	
	/**
	 * Must be called before generateXML for the given counter to take effect.
	 */
	void setRFDCounter(WebRFDCounter counter)
	{
		rfdCounter = counter;	
	}
	
}
