package com.ralrerix.utils.xml;

import java.util.OptionalInt;

import org.xml.sax.Attributes;

/**
 * The attributes of one element, with typed lookups. The element name is kept so that an error
 * about a missing or malformed attribute can say where it was.
 * <p>
 * The one-argument getters treat a missing attribute as an error and throw SAXSupportException,
 * except getBoolValue, for which a missing flag is false (writers leave out the flags that are not
 * set); the getters taking a default return that default instead. A value that does not convert to
 * the requested type throws in both forms.
 */
public class AttributesXt implements Attributes {
	private final String elementName;
	private final Attributes attrs;

	public AttributesXt(String elementName, Attributes attrs) {
		this.elementName = elementName;
		this.attrs = attrs;
	}

	/**
	 * The local name of the element holding these attributes.
	 */
	public String getTag() {
		return elementName;
	}

	/**
	 * Returns the wrapped SAX attributes.
	 */
	public Attributes getAttrs() {
		return attrs;
	}

	public String getStrValue(String name) throws SAXSupportException {
		return SAXSupport.getStrAttribute(elementName, attrs, name);
	}

	public String getStrValue(String name, String defaultValue) {
		return SAXSupport.getStrAttribute(attrs, name, defaultValue);
	}

	public int getIntValue(String name) throws SAXSupportException {
		return SAXSupport.getIntAttribute(elementName, attrs, name);
	}

	public int getIntValue(String name, int defaultValue) throws SAXSupportException {
		return SAXSupport.getIntAttribute(elementName, attrs, name, defaultValue);
	}

	/**
	 * Empty when the attribute is absent or empty.
	 */
	public OptionalInt getOptionalIntValue(String name) throws SAXSupportException {
		String value = attrs.getValue(name);
		if (value == null || value.length() == 0) {
			return OptionalInt.empty();
		}
		return OptionalInt.of(SAXSupport.toInt(elementName, name, value));
	}

	public boolean getBoolValue(String name) throws SAXSupportException {
		return getBoolValue(name, false);
	}

	public boolean getBoolValue(String name, boolean defaultValue) throws SAXSupportException {
		String value = attrs.getValue(name);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		return SAXSupport.toBool(elementName, name, value);
	}

	public int getLength() {
		return attrs.getLength();
	}

	public String getURI(int index) {
		return attrs.getURI(index);
	}

	public String getLocalName(int index) {
		return attrs.getLocalName(index);
	}

	public String getQName(int index) {
		return attrs.getQName(index);
	}

	public String getType(int index) {
		return attrs.getType(index);
	}

	public String getValue(int index) {
		return attrs.getValue(index);
	}

	public int getIndex(String uri, String localName) {
		return attrs.getIndex(uri, localName);
	}

	public int getIndex(String qName) {
		return attrs.getIndex(qName);
	}

	public String getType(String uri, String localName) {
		return attrs.getType(uri, localName);
	}

	public String getType(String qName) {
		return attrs.getType(qName);
	}

	public String getValue(String uri, String localName) {
		return attrs.getValue(uri, localName);
	}

	/**
	 * The raw value, or null when the attribute is absent.
	 */
	public String getValue(String qName) {
		return attrs.getValue(qName);
	}
}
