package com.ralrerix.utils.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds a DOM document from the content of the element it is pushed for, and calls domIsReady()
 * when that element ends. Pushed without a name, the content's single element becomes the
 * document element (none when the element is empty); pushed with the element's name and
 * attributes, the document element is a copy of that element holding its content.
 */
public abstract class SaxToDomHandler extends AbstractHandler {
	private final Document document;

	// the node new content is added to
	private Node current;

	protected SaxToDomHandler(SAXSupport parser) throws SAXException {
		super(parser);
		document = DOMSupport.newInstance().newDocument();
		current = document;
	}

	protected SaxToDomHandler(SAXSupport parser, String name, Attributes attributes) throws SAXException {
		this(parser);
		current = document.appendChild(newElement(name, attributes));
	}

	/**
	 * Called once the document is complete.
	 */
	protected abstract void domIsReady() throws SAXException;

	public Document getDocument() {
		return document;
	}

	protected void doStartElement(String uri, String localName, String qName, Attributes attrs) throws Exception {
		current = current.appendChild(newElement(localName, attrs));
	}

	protected void doEndElement(String uri, String localName, String qName) throws Exception {
		if (depth == 0) {
			domIsReady();
		} else {
			current = current.getParentNode();
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		// text directly under the document has no place in the tree
		if (current != document) {
			current.appendChild(document.createTextNode(new String(ch, start, length)));
		}
	}

	private Element newElement(String name, Attributes attributes) {
		Element element = document.createElement(name);
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				if (attrName == null || attrName.length() == 0) {
					attrName = attributes.getQName(i);
				}
				element.setAttribute(attrName, attributes.getValue(i));
			}
		}
		return element;
	}
}
