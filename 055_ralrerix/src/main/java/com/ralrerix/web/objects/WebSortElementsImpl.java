/*
 * Holds the ordered elements of one sort and keeps the owning sorts collection's modified flag in
 * step with user edits. Public add, remove and clear call the inherited list methods and then flag
 * the owner as modified. Loads from a DOM node or a SAX stream call the inherited methods directly
 * and leave the flag alone. Ids starting with CD are metric elements, checked against the metric
 * of the owning sort, which must then be a WebMetricSort. The list is written either as a full
 * sort_elements block, through DOM or a WebXMLBuilder, or as a delta of element ids only.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class WebSortElementsImpl extends WebElementsImpl implements WebElements {

	/**
	 * Cast to WebSortImpl to reach the modified flag and to WebMetricSort for metric ids, so it
	 * must be an instance of whichever class the called method casts to.
	 */
	WebSort ownerSort;

	WebSortElementsImpl(WebObjectsFactory factory, WebSort ownerSort) {
		super(factory);
		this.ownerSort = ownerSort;
	}

	/**
	 * Only the first two characters are compared; an id shorter than two characters makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	private boolean isMetricElement(String p_elementID) {
		String type = p_elementID.substring(0, 2);
		if ("CD".equals(type)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The first metric element seen fixes the sort's metric: when the sort has none, the metric is
	 * fetched from the object source by the embedded id and stored on the sort, and later metric
	 * elements must carry that same id. Characters 3 to 34 are taken, so an id shorter than 35
	 * characters throws StringIndexOutOfBoundsException.
	 */
	private void validateWithMetric(String p_elementID)
		throws IllegalArgumentException {
		WebObjectInfo metric = ((WebMetricSort) ownerSort).getMetric();
		String metricID = p_elementID.substring(3, 35); // assumes the element id embeds the metric GUID
		if (metric == null) {
			WebObjectSource source = factory.getObjectSource();
			WebMetric m;
			try {
				m = (WebMetric) source.getObject(metricID, 4);
			} catch (WebObjectsException e) {
				// Only the message is carried over; the WebObjectsException is not attached as a
				// cause.
				throw new IllegalArgumentException(e.getMessage());
			}
			((WebMetricSort) ownerSort).setMetric(m);
		} else {
			if (!(metricID.equals(metric.getID()))) {
				throw new IllegalArgumentException(
					"A metric type element id (" + p_elementID + ") does not reference to the metric in the sort object."
				);
			}
		}
	}

	public WebElement add(String p_id)
		throws IllegalArgumentException, UnsupportedOperationException {
		WebElement element;
		// Metric ids are validated and returned as a new element of type 2 built here, without the
		// inherited add and without flagging the sorts as modified; other ids take the inherited
		// path.
		if (isMetricElement(p_id)) {
			validateWithMetric(p_id);
			element = new WebElementImpl(factory, p_id, 2);
		} else {
			element = super.add(p_id);
			((WebSortImpl) ownerSort).setSortsModified(true);
		}
		return element;
	}

	public WebElement add(String p_id, String p_name)
		throws IllegalArgumentException, UnsupportedOperationException {
		WebElement element;
		if (isMetricElement(p_id)) {
			validateWithMetric(p_id);
			element = new WebElementImpl(factory, p_id, 2);
		} else {
			element = super.add(p_id, p_name);
			((WebSortImpl) ownerSort).setSortsModified(true);
		}
		return element;
	}

	public void clear() throws UnsupportedOperationException {
		super.clear();
		((WebSortImpl) ownerSort).setSortsModified(true);
	}

	public void remove(int index)
		throws UnsupportedOperationException, IndexOutOfBoundsException {
		super.remove(index);
		((WebSortImpl) ownerSort).setSortsModified(true);
	}

	public void remove(WebElement element)
		throws UnsupportedOperationException, IllegalArgumentException {
		super.remove(element);
		((WebSortImpl) ownerSort).setSortsModified(true);
	}

	public void removeItemByKey(int key) throws UnsupportedOperationException, IllegalArgumentException {
		super.removeItemByKey(key);
		((WebSortImpl) ownerSort).setSortsModified(true);
	}

	/**
	 * Replaces the contents from a node whose sort_element children each hold element_id and
	 * display_text text. super.clear and super.add are used, so loading neither flags the sorts as
	 * modified nor runs the metric check. A sort_element lacking either text node makes
	 * getNodeValue throw NullPointerException.
	 */
	void loadFromXMLNode(Node xmlNode) throws WebObjectsException {
		super.clear();
		// Checked after the clear, so a null node leaves the list empty when the error is thrown.
		if (xmlNode == null) {
			String errorMessage =
				ErrorMsgLib.getAndFormatString(
					factory.getIServerSession().getLocale(),
					-2147205118);
			throw new WebObjectsException(
				errorMessage,
				-2147205118
			);
		}
		NodeList elementsList =
			getDomSupport().selectNodes(xmlNode, "./sort_element");

		int length = elementsList.getLength();
		for (int i = 0; i < length; i++) {
			Element sortElementNode = (Element) elementsList.item(i);
			Node nEI =
				getDomSupport().selectSingleNode(
					sortElementNode,
					"./element_id/text()"
				);
			Node display_textnode =
				getDomSupport().selectSingleNode(
					sortElementNode,
					"./display_text/text()"
				);
			super.add(nEI.getNodeValue(), display_textnode.getNodeValue());
		}

	}

	/**
	 * Writes nothing for an empty list; otherwise one sort_element per element, in list order,
	 * carrying type, id and display name, with the id under the tag ei.
	 */
	void appendSortElements(Document document, Node parent) {
		if (isEmpty()) {
			return;
		}
		Node sortElements = document.createElement("sort_elements");
		parent.appendChild(sortElements);
		Enumeration e = this.elements();
		while (e.hasMoreElements()) {
			WebElementImpl el = (WebElementImpl) e.nextElement();
			Element sort_element =
				document.createElement("sort_element");
			sortElements.appendChild(sort_element);

			//<element_type>, <ei> and <display_text> elements
			WebUtils.addTextOptionToNode(
				document,
				sort_element,
				"element_type",
				String.valueOf(el.getElementType()));
			WebUtils.addTextOptionToNode(
				document,
				sort_element,
				"ei",
				el.getElementID());
			WebUtils.addTextOptionToNode(
				document,
				sort_element,
				"display_text",
				el.getDisplayName());
		}
	}

	/**
	 * Writes only the element ids, in list order, and returns the collection element so the caller
	 * can append more under it.
	 */
	Node appendDelta(Document doc, Node parent) {
		Element elementsCollection =
			doc.createElement("element_ids_collection");
		parent.appendChild(elementsCollection);
		Enumeration e = this.elements();
		while (e.hasMoreElements()) {
			WebElementImpl el = (WebElementImpl) e.nextElement();
			WebUtils.addTextOptionToNode(
				doc,
				elementsCollection,
				"element_id",
				el.getElementID());
		}
		return elementsCollection;
	}

	/**
	 * Sort elements are written by ID in the body; they register no object infos.
	 */
	void buildOis(WebXMLBuilder builder) {
	}

	/**
	 * Writes the sort_elements block handleSortElements reads; an empty list writes nothing.
	 */
	void buildBody(WebXMLBuilder builder) {
		if (isEmpty()) {
			return;
		}
		builder.addChild("sort_elements");
		Enumeration e = this.elements();
		while (e.hasMoreElements()) {
			WebElementImpl el = (WebElementImpl) e.nextElement();
			// Each addChild is paired with a closeElement, so after the loop the builder is back
			// at sort_elements and the final closeElement returns it to the caller's element.
			builder.addChild("sort_element");
			WebUtils.addTextOptionToBuilder(builder, "element_type", String.valueOf(el.getElementType()));
			WebUtils.addTextOptionToBuilder(builder, "element_id", el.getElementID());
			WebUtils.addTextOptionToBuilder(builder, "display_text", el.getDisplayName());
			builder.closeElement();
		}
		builder.closeElement();
	}

	/**
	 * As appendDelta(Document, Node): the collection element is always written, even when empty.
	 */
	void appendDelta(WebXMLBuilder builder) {
		builder.addChild("element_ids_collection");
		Enumeration e = this.elements();
		while (e.hasMoreElements()) {
			WebElementImpl el = (WebElementImpl) e.nextElement();
			WebUtils.addTextOptionToBuilder(builder, "element_id", el.getElementID());
		}
		builder.closeElement();
	}

	/**
	 * Reads the sort_element children of the element being parsed, as loadFromXMLNode does, so
	 * the sort is not marked modified.
	 */
	void handleSortElements(SAXSupport parser) {
		super.clear();
		// The handler is built with the parser and not kept; its callbacks refill this list as the
		// sort_element children are read.
		new SortElementsHandler(parser);
	}

	private class SortElementsHandler extends AbstractHandler {
		private String elementID;
		private String displayText;

		SortElementsHandler(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
			// Depth counts from the element being parsed, so sort_element sits at 1 and its
			// children at 2. Both fields are reset per sort_element, so a missing child yields
			// null rather than the previous element's value.
			if (depth == 1 && "sort_element".equals(localName)) {
				elementID = null;
				displayText = null;
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
			// element_type children are not stored; only the id and display text reach the list.
			if (depth == 2) {
				if ("element_id".equals(localName)) {
					elementID = getText();
				} else if ("display_text".equals(localName)) {
					displayText = getText();
				}
			} else if (depth == 1 && "sort_element".equals(localName)) {
				// The qualified super call reaches the inherited add and skips this class's
				// override, so no metric check runs and the sorts are not flagged as modified.
				WebSortElementsImpl.super.add(elementID, displayText);
			}
		}
	}
}
