package com.ralrerix.utils.xml;

import java.util.ArrayList;

/**
 * Writes XML text element by element into a StringBuffer, without indentation.
 * <p>
 * addChild opens an element inside the current one and makes it current; its start tag stays open
 * for addAttribute until content is added. closeElement ends the current element, as
 * {@code <name/>} when it got no content. Text and attribute values are escaped unless a raw
 * method is used.
 * <p>
 * With exception checking on, a call that cannot give well-formed XML throws XMLBuilderException:
 * an attribute with no open start tag, closing an element that is not open, or an empty element
 * name. With checking off such calls are ignored, except the empty name, which is written as
 * asked.
 */
public class XMLBuilder {
	private static final int DEFAULT_LENGTH = 256;

	private StringBuffer buffer;

	private final boolean checkExceptions;

	// names of the open elements, outermost first
	private final ArrayList<String> openElements = new ArrayList<String>();

	// the start tag of the current element still takes attributes
	private boolean startTagOpen;

	public XMLBuilder() {
		this(DEFAULT_LENGTH, false);
	}

	public XMLBuilder(int nCharLength) {
		this(nCharLength, false);
	}

	/**
	 * 'nCharLength' is the initial capacity; a length below 1 (no estimate) takes the default.
	 */
	public XMLBuilder(int nCharLength, boolean bCheckExceptions) {
		this(new StringBuffer(nCharLength > 0 ? nCharLength : DEFAULT_LENGTH), bCheckExceptions);
	}

	/**
	 * Appends to 'xmlBuffer', after whatever it already holds.
	 */
	public XMLBuilder(StringBuffer xmlBuffer) {
		this(xmlBuffer, false);
	}

	public XMLBuilder(StringBuffer xmlBuffer, boolean bCheckExceptions) {
		this.buffer = xmlBuffer;
		this.checkExceptions = bCheckExceptions;
	}

	/**
	 * Opens element 'name' inside the current element.
	 */
	public XMLBuilder addChild(String name) {
		if (checkExceptions && (name == null || name.length() == 0)) {
			throw new XMLBuilderException("Empty element name");
		}
		endStartTag();
		buffer.append('<').append(name);
		openElements.add(name);
		startTagOpen = true;
		return this;
	}

	/**
	 * Opens element 'name' inside an element holding mixed content (text and elements); written
	 * as addChild writes it.
	 */
	public XMLBuilder addChildMixed(String name) {
		return addChild(name);
	}

	/**
	 * Closes elements until 'parentName' is the current element, then opens 'childName' in it.
	 */
	public XMLBuilder addChildTo(String parentName, String childName) {
		closeElements(parentName, false);
		return addChild(childName);
	}

	/**
	 * Closes the current element and opens 'name' after it.
	 */
	public XMLBuilder addSibling(String name) {
		closeElement();
		return addChild(name);
	}

	public XMLBuilder addAttribute(String name, String value) {
		return addAttribute(name, value, true);
	}

	/**
	 * Adds an attribute to the start tag of the current element. With 'escape' false the value is
	 * written as given. A null value is written as an empty one.
	 */
	public XMLBuilder addAttribute(String name, String value, boolean escape) {
		if (!startTagOpen) {
			if (checkExceptions) {
				throw new XMLBuilderException("Attribute '" + name + "' added with no open start tag");
			}
			return this;
		}
		buffer.append(' ').append(name).append("=\"");
		if (value != null) {
			if (escape) {
				escape(value, true);
			} else {
				buffer.append(value);
			}
		}
		buffer.append('"');
		return this;
	}

	/**
	 * Adds an attribute whose value is written as given, without escaping.
	 */
	public XMLBuilder addRawAttribute(String name, String value) {
		return addAttribute(name, value, false);
	}

	public XMLBuilder addAttribute(String name, int value) {
		return addAttribute(name, String.valueOf(value), false);
	}

	public XMLBuilder addAttribute(String name, long value) {
		return addAttribute(name, String.valueOf(value), false);
	}

	public XMLBuilder addAttribute(String name, double value) {
		return addAttribute(name, String.valueOf(value), false);
	}

	public XMLBuilder addAttribute(String name, boolean value) {
		return addAttribute(name, String.valueOf(value), false);
	}

	/**
	 * Adds the attribute unless 'value' is -1, which stands for "not set".
	 */
	public XMLBuilder addAttributeCond(String name, int value) {
		if (value != -1) {
			addAttribute(name, value);
		}
		return this;
	}

	/**
	 * Adds 'name' with the value 1.
	 */
	public XMLBuilder addBoolAttribute(String name) {
		return addBoolAttribute(name, true);
	}

	/**
	 * Writes the flag as 1 or 0.
	 */
	public XMLBuilder addBoolAttribute(String name, boolean value) {
		return addAttribute(name, value ? "1" : "0", false);
	}

	/**
	 * Writes the flag as 1 or 0, for an attribute the reader requires.
	 */
	public XMLBuilder addRequiredBoolAttribute(String name, boolean value) {
		return addAttribute(name, value ? "1" : "0", false);
	}

	/**
	 * Adds escaped text to the current element. Null adds nothing.
	 */
	public XMLBuilder addText(String text) {
		if (text != null) {
			endStartTag();
			escape(text, false);
		}
		return this;
	}

	/**
	 * Adds escaped text to an element holding mixed content; written as addText writes it.
	 */
	public XMLBuilder addTextMixed(String text) {
		return addText(text);
	}

	/**
	 * Adds text to the current element as given, so it may hold markup.
	 */
	public XMLBuilder addRawText(String text) {
		if (text != null) {
			endStartTag();
			buffer.append(text);
		}
		return this;
	}

	/**
	 * Adds text as given to an element holding mixed content; written as addRawText writes it.
	 */
	public XMLBuilder addRawTextMixed(String text) {
		return addRawText(text);
	}

	/**
	 * Adds an XML fragment to the current element as given.
	 */
	public XMLBuilder addRawXML(String xml) {
		if (xml != null) {
			endStartTag();
			buffer.append(xml);
		}
		return this;
	}

	/**
	 * Adds {@code <name>value</name>} with the value escaped.
	 */
	public XMLBuilder addValueTag(String name, String value) {
		return addChild(name).addText(value).closeElement();
	}

	public XMLBuilder addValueTag(String name, int value) {
		return addValueTag(name, String.valueOf(value));
	}

	public XMLBuilder addValueTag(String name, long value) {
		return addValueTag(name, String.valueOf(value));
	}

	public XMLBuilder addValueTag(String name, double value) {
		return addValueTag(name, String.valueOf(value));
	}

	/**
	 * Writes the flag as 1 or 0.
	 */
	public XMLBuilder addValueTag(String name, boolean value) {
		return addValueTag(name, value ? "1" : "0");
	}

	/**
	 * Closes the current element.
	 */
	public XMLBuilder closeElement() {
		int last = openElements.size() - 1;
		if (last < 0) {
			if (checkExceptions) {
				throw new XMLBuilderException("No open element to close");
			}
			return this;
		}
		String name = openElements.remove(last);
		if (startTagOpen) {
			buffer.append("/>");
			startTagOpen = false;
		} else {
			buffer.append("</").append(name).append('>');
		}
		return this;
	}

	/**
	 * Closes the open elements inside the innermost open 'name', and 'name' too when 'inclusive'.
	 * When 'name' is not open nothing is closed.
	 */
	public XMLBuilder closeElements(String name, boolean inclusive) {
		int index = openElements.lastIndexOf(name);
		if (index < 0) {
			if (checkExceptions) {
				throw new XMLBuilderException("Element '" + name + "' is not open");
			}
			return this;
		}
		int keep = inclusive ? index : index + 1;
		while (openElements.size() > keep) {
			closeElement();
		}
		return this;
	}

	/**
	 * Closes every open element.
	 */
	public XMLBuilder closeAll() {
		while (!openElements.isEmpty()) {
			closeElement();
		}
		return this;
	}

	/**
	 * The buffer written to; elements still open are not closed in it.
	 */
	public StringBuffer getBuffer() {
		endStartTag();
		return buffer;
	}

	public int length() {
		return buffer.length();
	}

	/**
	 * Empties the buffer and forgets every open element.
	 */
	public void reset() {
		buffer.setLength(0);
		openElements.clear();
		startTagOpen = false;
	}

	/**
	 * The XML written so far; open elements are left open, and a start tag still taking
	 * attributes is shown ended.
	 */
	public String toString() {
		return startTagOpen ? buffer.toString() + ">" : buffer.toString();
	}

	private void endStartTag() {
		if (startTagOpen) {
			buffer.append('>');
			startTagOpen = false;
		}
	}

	private void escape(String s, boolean attribute) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				buffer.append("&amp;");
				break;
			case '<':
				buffer.append("&lt;");
				break;
			case '>':
				buffer.append("&gt;");
				break;
			case '"':
				buffer.append(attribute ? "&quot;" : "\"");
				break;
			case '\n':
				buffer.append(attribute ? "&#10;" : "\n");
				break;
			case '\r':
				buffer.append(attribute ? "&#13;" : "\r");
				break;
			case '\t':
				buffer.append(attribute ? "&#9;" : "\t");
				break;
			default:
				buffer.append(c);
			}
		}
	}
}
