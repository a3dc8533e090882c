/*
 * Holds elements of one source attribute, each under an integer display key, and reads and writes
 * them as an "mi" XML block. Keys come from a running counter that both add and loadFromXMLNode
 * move forward, and clear sets back to 1. In the XML, the "at" entry inside "es" names an "oi"
 * entry inside "in" by a runtime ID; generateXMLDoc draws that ID from a WebRFDCounter, and
 * loadFromXMLNode follows it to rebuild the source. Writing needs a source; reading sets the
 * source only when an "at" entry is present.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebElementsImpl implements WebElements{
	
	/**
	 * The attribute the elements must belong to; add checks type 1 IDs against it, and
	 * generateXMLDoc refuses to run while it is null.
	 */
	private WebObjectInfo source = null;
	/**
	 * Elements stored by display key and also reachable by position; enumeration order is the
	 * order written to XML.
	 */
	private HashVector elementCollection;
	/**
	 * Next key to hand out; add and loadFromXMLNode keep it above every key they store, so new
	 * keys do not reuse those.
	 */
	private int nextDisplayID;
	/**
	 * Supplies runtime IDs that link "at" to "oi"; generateXMLDoc creates its own on first use
	 * unless setRFDCounter has given a shared one.
	 */
	private WebRFDCounter rfdCounter;
	WebObjectsFactory factory;

	DOMSupport domSupport;

	WebElementsImpl(WebObjectsFactory factory)
	{
		elementCollection = new HashVector();
		nextDisplayID = 1;

		rfdCounter = null;
		this.factory = factory;
		this.domSupport = DOMSupport.newInstance();
	}

	WebElementsImpl(WebObjectsFactory factory, WebObjectInfo source) {
		this(factory);
		this.source = source;
	}
	
	WebObjectInfo getSource() {
		return this.source;
	}
	
	void setSource(WebObjectInfo source) {
		this.source = source;
	}
		
	public WebElement add(String elementID)
		throws IllegalArgumentException, UnsupportedOperationException{
			return add(elementID, "");
	}
	public WebElement add(String elementID, String displayName)
		throws IllegalArgumentException, UnsupportedOperationException {
		// The element type is worked out from the ID itself, so callers only pass the ID and name.
		return add(elementID, WebUtils.getElementType(elementID), displayName);
	}

	private WebElement add(String elementID, int elementType, String displayName)
		throws IllegalArgumentException, UnsupportedOperationException {
			
		// Make sure the element ID belongs to the source attribute
		WebElementImpl e = new WebElementImpl(this.factory, elementID, elementType);
		e.setDisplayName(displayName);

		// The key is taken before the source check below, so a rejected element still uses up a
		// key and later keys skip it.
		int key = nextDisplayID++;
		e.setKey(key);
		
		// Only type 1 IDs are checked, and only when a source is set: the ID must start with the
		// source ID (length at least 32) or hold the source ID at characters 3 to 34 (length at
		// least 35).
		if ((elementType == 1)
				&& (source != null && !(elementID.length() >= 32 && elementID
						.startsWith(source.getID()))
						&& !(elementID.length() >= 35 && source.getID().equals(
								elementID.substring(3, 35)))))
		throw new IllegalArgumentException("Cannot add an element to the collection which is not from the source attribute.");
		
		elementCollection.add(e, key);
		return e;
	}
	
	public WebElement get(int i)
		throws IndexOutOfBoundsException {
		return (WebElement) elementCollection.itemByIndex(i);
	}

	public WebElement getItemByKey(int key)
		throws IllegalArgumentException {
			return (WebElement) elementCollection.item(key);
		}
		
	public void remove(int i)
		throws UnsupportedOperationException, IndexOutOfBoundsException {
			WebElement e = (WebElement) elementCollection.itemByIndex(i);
			try {
				// Removes by both key and position so the keyed and positional views stay in step.
				elementCollection.remove(e.getKey(), i);
			}
			catch (IllegalArgumentException exc) {}
			
		}
	
	public void removeItemByKey(int key)
		throws UnsupportedOperationException, IllegalArgumentException{
		WebElement e = (WebElement) elementCollection.remove(key);			
	}		

	public void remove(WebElement element)
		throws UnsupportedOperationException, IllegalArgumentException
	{
		if (!elementCollection.remove(element))
			throw new IllegalArgumentException("Cannot remove element: not found in collection.");
	}

	public void clear()
		throws UnsupportedOperationException {
			// Keys start again at 1 after this; the source is kept.
			elementCollection = new HashVector();
			nextDisplayID = 1;
		}

	public boolean isEmpty()
	{
		return elementCollection.isEmpty();
	}

	public int size()
	{
		return elementCollection.size();
	}
	
	public boolean containsKey(int key)
	{
		return elementCollection.containsKey(key);
	}

	public int keyOf(WebElement element)
		throws IllegalArgumentException
	{
		if (element == null)
			throw new IllegalArgumentException("The element passed in was null.");
		
		// The element's own key is used for lookup, so an element is found only if an equal
		// element is stored under that same key.
		int key = element.getKey();
		Object o = elementCollection.item(key);
		
		if (o == null || !o.equals(element))
			throw new IllegalArgumentException("Element not found in collection.");
			
		return key;
	}
	public java.util.Enumeration elements()
	{
		return elementCollection.elements();
	}
	
	String getXML() {
		return domSupport.serialize(getXMLDoc());
	}
	
	void loadFromXML(String xmlStr) throws WebObjectsException {
		Document d;
		try {
			d = domSupport.parse(xmlStr);
		}catch (XMLSupportException e) {
			// Parse failures are rethrown as WebObjectsException so callers handle one exception
			// type.
			throw new WebObjectsException(e.getMessage(), -2147205070);
		}
		loadFromXMLNode(d.getDocumentElement());
	}
	
	void loadFromXMLNode(Node xmlNode) throws WebObjectsException
	{
		// Clearing comes first, so any load, even one that then throws, leaves the earlier
		// elements gone and the key counter at 1.
		clear();
		
		if (xmlNode == null) {
			String errorStr= ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getLocale(), -2147205118);
			throw new WebObjectsException(errorStr, -2147205118);
		}
		
		if(!xmlNode.getNodeName().equals("mi"))
		{
			String[] args = {"mi"};
			String errorStr= ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getLocale(), -2147205117,args);
			throw new WebObjectsException(errorStr, -2147205117);
		}
		NodeList l = xmlNode.getChildNodes();
		Node esNode = null;
		Node inNode = null;

		// When several "es" or "in" children exist, the last of each wins.
		for (int i=0; i<l.getLength(); i++)
		{
			Node miChild = l.item(i);
			String nodeName = miChild.getNodeName();

			if ("es".equals(nodeName))
				esNode = miChild;
			else if ("in".equals(nodeName))
				inNode = miChild;
		}
		
		if (esNode != null) {
			l = esNode.getChildNodes();
			
			for (int i=0; i < l.getLength(); i++)
			{
				Node n = l.item(i);
				String nodeName = n.getNodeName();
				if ("e".equals(nodeName))
				{
					Element xmlElement = (Element) n;
					String id = xmlElement.getAttribute("ei");
					
					// The type comes from "emt"; it is not derived from the ID as add does.
					WebElementImpl e = new WebElementImpl(this.factory, id, Integer.parseInt(xmlElement.getAttribute("emt")));
					
					String displayName = xmlElement.getAttribute("disp_n");
					if (displayName == null || displayName.length() == 0)
					{
						// We may be receiving the display name in a <FV> tag- attempt to obtain
						// the value there.

						NodeList children = xmlElement.getChildNodes();
						
						for (int j=0; j<children.getLength(); j++)
						{
							Node child = children.item(j);
							if ("fv".equals(child.getNodeName()))
							{
								// Falls back to the text of the first "fv" child when "disp_n" is
								// absent or empty.
								displayName = child.getFirstChild().getNodeValue();
								break;
							}
						}
					}
					
					if (displayName != null)
						e.setDisplayName(displayName);
					
					int key = -1;
					try {
						key = Integer.parseInt(xmlElement.getAttribute("disp_id"));
					}
					catch (Exception exc) { key = 0; }
										
					// Keys below 1 get the next counter value; other keys are kept and the counter
					// moves past them. Example with disp_id 5, none, 2 in turn: 5 is kept and the
					// counter becomes 6, the second gets 6 and the counter becomes 7, 2 is kept
					// and the counter stays 7.
					if (key < 1)
					{
						elementCollection.add(e, nextDisplayID);
						e.setKey(nextDisplayID);
						nextDisplayID++;
					}
					else
					{
						if (nextDisplayID <= key) nextDisplayID = key+1;
						e.setKey(key);

						elementCollection.add(e, key);
					}
				}
				else if("at".equals(nodeName))
				{
					String rfd = ((Element)n).getAttribute("rfd");
					if (rfd == null || rfd.equals(""))
					{
						String[] args = {"rfd", ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getLocale(), -2147483379)};
						String errorStr= ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getLocale(), -2147205115,args);
						throw new WebObjectsException(errorStr, -2147205115);
					}
					else
					{
						Element oiElement = null;
						// The "rfd" value is matched against the "id" of each "oi" under "in"; the
						// first match gives the source.
						NodeList inNodeChildren = inNode.getChildNodes();

						// Match the RFD from the AT with the OI with that ID. Get the OI element from the IN.

						for (int j=0; j<inNodeChildren.getLength(); j++)
						{
							Node child = inNodeChildren.item(j);
							if ("oi".equals(child.getNodeName()))
							{
								if (rfd.equals(((Element)child).getAttribute("id")))
								{
									oiElement = (Element) child;
									break;
								}
							}
						}
					
						if (oiElement == null) {
							String[] args = {rfd};
							String errorStr= ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getLocale(), -2147205116,args);
							throw new WebObjectsException(errorStr, -2147205116);
						}
						else
						{
							// OK, get attributes from OI, for ObjectInfo
							
							source = factory.getObjectSource().getObject(
									oiElement.getAttribute("did"), 
									Integer.parseInt(oiElement.getAttribute("tp")));
							((WebObjectInfoImpl) source).loadFromOI(oiElement);
						}
					}
				}
			} // Processing all children
		}
	}
	
	Node generateXMLDoc(Node parentNode)
	{
		Document d = null;
		// With no parent, a new document is made and "mi" becomes its root; otherwise "mi" is
		// appended under the parent in the parent's document.
		if (parentNode == null)
		d = domSupport.newDocument();
		else
		d = parentNode.getOwnerDocument();
		Element e;
		Node esNode;
		Node inNode;

		
		if (source == null)
		{
			throw new UnsupportedOperationException("Serialization of XML without a source attribute not supported in current version of the Web Objects API.");
		}
		
		if (rfdCounter == null)  
			rfdCounter = new WebRFDCounter();

		int x;
		
		Node miElement = d.createElement("mi");

		inNode = d.createElement("in");
		esNode = d.createElement("es");

		if (parentNode != null){
			parentNode.appendChild(miElement);
		}else{
		
			d.appendChild(miElement);
		}
		miElement.appendChild(inNode);
		miElement.appendChild(esNode);
		
		Element atElement;
		
		// Get a unique runtime ID for this source, add to IN/OI block and reference in AT element
		
		x = rfdCounter.getNextUniqueID();
		
		if (source != null){
			atElement = d.createElement("at");
			atElement.setAttribute("rfd", String.valueOf(x));
			
			Element oiElement = d.createElement("oi");
			oiElement.setAttribute("id", String.valueOf(x));
			oiElement.setAttribute("did", source.getID());
			oiElement.setAttribute("tp", String.valueOf(source.getType()));
			
			((WebObjectInfoImpl) source).fillOIElement(oiElement);
			
			esNode.appendChild(atElement);
			inNode.appendChild(oiElement);
		}
		
		
		// Output "disp_id" values are renumbered 1 to n in enumeration order, so stored keys are
		// not kept: keys 3 and 7 are written as 1 and 2.
		int i = 1;
		Enumeration e_en = elementCollection.elements();
		while (e_en.hasMoreElements())
		{
			WebElement we = (WebElement) e_en.nextElement();

			e = d.createElement("e");
			e.setAttribute("ei", we.getElementID());
			e.setAttribute("emt", String.valueOf(we.getElementType()));
			e.setAttribute("art", String.valueOf(WebUtils.getElementArity(we.getElementID())));

			String dispName = we.getDisplayName();
			// Empty names are left out, which on reload sends loadFromXMLNode to look for an "fv"
			// child.
			if (dispName != null && !dispName.equals(""))
				e.setAttribute("disp_n", dispName);

			e.setAttribute("disp_id", String.valueOf(i));
			i++;

			esNode.appendChild(e);
		}
		
		return miElement;
	}

	Document getXMLDoc() {
		// generateXMLDoc with no parent puts "mi" at the root of a new document, so its owner
		// document is the whole result.
		Node miNode = generateXMLDoc(null);
		return miNode.getOwnerDocument();
	}
	
	void setRFDCounter(WebRFDCounter counter)
	{
		// Sharing one counter among collections written into the same document keeps their runtime
		// IDs distinct.
		this.rfdCounter = counter;
	}
}
