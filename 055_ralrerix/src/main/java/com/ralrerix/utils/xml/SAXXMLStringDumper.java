package com.ralrerix.utils.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Copies the SAX events it receives back into XML text, so that a part of a document can be kept
 * as a string. Pushed for an element, it copies that element's content but not the element itself;
 * addTopLevelNode and endTopLevelNode write an enclosing element around the copy when wanted. Given
 * to SAXSupport.parse, it copies the whole document.
 */
public class SAXXMLStringDumper extends AbstractHandler {
	/** receives the copy; subclasses may write to it directly */
	protected XMLBuilder xb = new XMLBuilder();

	public SAXXMLStringDumper() {
	}

	public SAXXMLStringDumper(SAXSupport parser) {
		super(parser);
	}

	/**
	 * Opens an element 'name' with the given attributes (which may be null) around the copy.
	 */
	public void addTopLevelNode(String name, Attributes attrs) {
		xb.addChildMixed(name);
		addAttributes(attrs);
	}

	/**
	 * Closes the element opened by addTopLevelNode.
	 */
	public void endTopLevelNode() {
		xb.closeElement();
	}

	/**
	 * Drops what was copied so far, so the dumper can capture another element.
	 */
	public void clearBuffer() {
		xb.reset();
	}

	/**
	 * The XML copied so far.
	 */
	public String getString() {
		return xb.toString();
	}

	protected void doStartElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		xb.addChildMixed(localName);
		addAttributes(attrs);
	}

	protected void doEndElement(String uri, String localName, String qName) throws SAXException {
		// depth 0 is the end of the element this dumper was pushed for, which is not copied
		if (depth > 0) {
			xb.closeElement();
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		xb.addText(new String(ch, start, length));
	}

	private void addAttributes(Attributes attrs) {
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				String name = attrs.getLocalName(i);
				if (name == null || name.length() == 0) {
					name = attrs.getQName(i);
				}
				xb.addAttribute(name, attrs.getValue(i));
			}
		}
	}
}
