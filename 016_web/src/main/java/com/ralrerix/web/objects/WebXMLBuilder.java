package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.XMLBuilderException;

import java.util.Map;
import java.util.Set;

/**
 * XML builder that extends the state serializer and adds the ability to add an AttrList as attributes, plus helpers for common elements.
 */

public class WebXMLBuilder extends XMLStateSerializer {
	/**
	 * Each builder has its own counter. IDs are unique only within one builder, and only until
	 * reset.
	 */
	private WebRFDCounter rfdCounter = new WebRFDCounter();

	/**
	 * Creates a builder with the default buffer capacity.
	 */
	public WebXMLBuilder() {
		super();
	}

	/**
	 * Allocates the buffer to the specified number of characters.
	 * 
	 * @param nCharLength The default requested length for the String builder.
	 */
	public WebXMLBuilder(int nCharLength) {
		super(nCharLength);
	}

	/**
	 * Allocates the buffer to the specified number of characters.
	 * 
	 * @param nCharLength The default requested length for the String builder.
	 * @param bCheckExceptions Indicates whether an exception will be thrown when invalid elements are inserted into the XML.
	 */
	public WebXMLBuilder(int nCharLength, boolean bCheckExceptions) {
		super(nCharLength, bCheckExceptions);
	}

	/**
	 * Uses the given StringBuffer to construct XML.
	 * 
	 * @param xmlBuffer StringBuffer used to construct XML.
	 */
	public WebXMLBuilder(StringBuffer xmlBuffer) {
		this(xmlBuffer, false);
	}

	/**
	 * Uses the given StringBuffer to construct XML.
	 * 
	 * @param xmlBuffer StringBuffer used to construct XML.
	 * @param bCheckExceptions Indicates whether an exception will be thrown when invalid elements are inserted into the XML.
	 */
	public WebXMLBuilder(StringBuffer xmlBuffer, boolean bCheckExceptions) {
		super(xmlBuffer, bCheckExceptions);
	}

	/**
	 * Deletes the contents of the buffer and resets the rfdCounter back to 0.
	 */
	@Override
	public void reset() {
		super.reset();
		// After a reset, IDs restart from the counter's beginning, so a reused builder hands out
		// the same IDs again.
		this.rfdCounter.setUniqueID(0);
	}

	/**
	 * Uses the internal rfdCounter to get the next rendezvous ID, and converts it to a String.
	 */
	public final String getId() {
		// Each call advances the counter. Calling it twice for one element gives that element two
		// different IDs.
		return String.valueOf(this.rfdCounter.getNextUniqueID());
	}

	/**
	 * Uses the internal rfdCounter to get the next rendezvous ID, and converts it to an int.
	 */
	final int getIdInt() {
		return this.rfdCounter.getNextUniqueID();
	}

	final WebRFDCounter getRfdCounter() {
		return this.rfdCounter;
	}

	/**
	 * Takes a list of name/value pairs and adds each of them as an attribute to the current element.
	 */
	public WebXMLBuilder addAttributes(AttrList aList) throws XMLBuilderException {
		// for each entry in the list
		for (Map.Entry entry : (Set<Map.Entry>) aList.entrySet()) {
			// Keys and values must be Strings. A non-String entry fails the cast here with
			// ClassCastException.
			addAttribute((String) entry.getKey(), (String) entry.getValue());
		}
		return this;
	}

	/**
	 * Creates oi element with the AttrList
	 * 
	 * @param id the id to be added to oi.
	 * @param aList the AttrList to be added to oi. All the values in AttrList will be added as XML attributes.
	 */
	public WebXMLBuilder addOi(String id, AttrList aList) {
		addChild("oi").addAttribute("id", id);
		addAttributes(aList);
		return this;
	}

	/**
	 * Creates oi sibling element with the AttrList
	 * 
	 * @param id the id to be added to oi.
	 * @param aList the AttrList to be added to oi. All the values in AttrList will be added as XML attributes.
	 */
	public WebXMLBuilder addOiSibling(String id, AttrList aList) {
		addSibling("oi").addAttribute("id", id);
		addAttributes(aList);
		return this;
	}

	/**
	 * Creates mi element containing oi and in elements.
	 * 
	 * @param id the id to be added to oi.
	 * @param aList the AttrList to be added to oi. All the values in AttrList will be added as XML attributes.
	 */
	public WebXMLBuilder addMiInOi(String id, AttrList aList) {
		// The rfd of mi and the id of the nested oi are the same value.
		addChild("mi").addAttribute("rfd", id);
		addChild("in");
		addOi(id, aList);

		// The mf attribute is added only when the list lacks it, so it is never written twice.
		if (aList.getValue("mf") == null) {
			addBoolAttribute("mf");
		}
		closeElement();
		return this;
	}

	/**
	 * Creates an XML element in the format "<elementName>elementText</elementName>
	 * 
	 * @param elementName the name of the XML element containing the text node.
	 * @param elementText the text node enclosed by the XML element
	 */
	public void addTextOptionToNode(String elementName, String elementText) {
		// The element is closed right away, so the builder's current position is the same after
		// the call as before.
		addChild(elementName);
		addText(elementText);
		closeElement();
	}

	/**
	 * Adds the XML written by another builder into the current element, as it stands in that
	 * builder's buffer.
	 * 
	 * @param other the builder whose XML is added
	 */
	public WebXMLBuilder append(WebXMLBuilder other) {
		addRawXML(other.getBuffer().toString());
		return this;
	}
}
