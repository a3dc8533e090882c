package com.ralrerix.utils.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers run by SAXSupport. Subclasses override doStartElement (in the form
 * taking AttributesXt or the one taking plain SAX attributes) and doEndElement, which see the
 * element depth and, at the end of an element, its text.
 * <p>
 * Depth counts from the point where the handler took over. For the handler given to
 * SAXSupport.parse, the root element is at depth 1. A handler constructed with a parser while its
 * parent handles the start of element E is pushed on that parser: E's children are at depth 1, and
 * the end of E arrives at depth 0, after which the handler is popped and the parent receives the
 * end of E as well. Both do-methods of one element see the same depth.
 * <p>
 * Checked exceptions other than SAXException thrown by the do-methods are wrapped in a
 * SAXSupportException.
 */
public abstract class AbstractHandler extends DefaultHandler {
	/** the parser running this handler; null until the handler is pushed or parsed with */
	protected SAXSupport parser;

	/** depth of the current element, relative to where this handler took over */
	protected int depth;

	private final StringBuffer text = new StringBuffer();

	protected AbstractHandler() {
	}

	/**
	 * Pushes this handler on 'parser', so it receives the content of the element being started.
	 */
	protected AbstractHandler(SAXSupport parser) {
		parser.pushContentHandler(this);
	}

	void attach(SAXSupport saxSupport) {
		this.parser = saxSupport;
		this.depth = 0;
		this.text.setLength(0);
	}

	/**
	 * Called at the start of each element, after depth has counted it. Unless overridden, passes
	 * the attributes on to the form taking plain SAX attributes.
	 */
	protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
		doStartElement(uri, localName, qName, (Attributes) attrs);
	}

	/**
	 * For subclasses that read the attributes as plain SAX attributes; 'attrs' is still an
	 * AttributesXt.
	 */
	protected void doStartElement(String uri, String localName, String qName, Attributes attrs) throws Exception {
	}

	/**
	 * Called at the end of each element, with the same depth its start had and the element's text.
	 */
	protected void doEndElement(String uri, String localName, String qName) throws Exception {
	}

	public int getDepth() {
		return depth;
	}

	/**
	 * The character data read since the last element start or end.
	 */
	protected String getText() {
		return text.toString();
	}

	/**
	 * The text of the current element as a number; text that is no number throws
	 * NumberFormatException.
	 */
	protected int getIntValue() {
		return Integer.parseInt(getText().trim());
	}

	/**
	 * The text of the current element as a decimal number; text that is no number throws
	 * NumberFormatException.
	 */
	protected float getFloatValue() {
		return Float.parseFloat(getText().trim());
	}

	protected void clearText() {
		text.setLength(0);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		depth++;
		text.setLength(0);
		try {
			doStartElement(uri, localName, qName, new AttributesXt(localName, attributes));
		} catch (SAXException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new SAXSupportException(e);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		try {
			doEndElement(uri, localName, qName);
		} catch (SAXException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new SAXSupportException(e);
		}
		text.setLength(0);
		if (depth == 0) {
			// the end of the element this handler was pushed for
			if (parser != null) {
				parser.endHandler(this, uri, localName, qName);
			}
		} else {
			depth--;
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}
}
