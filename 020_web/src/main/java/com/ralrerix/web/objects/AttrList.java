/*
 * Copies a SAX attribute list into a map from local name to value, dropping "rfd", "id", "mnri"
 * and "mxri". Afterwards only getValue(String) and getLength answer from the map; each
 * index-based, URI-based or qualified-name lookup throws UnsupportedOperationException.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * An <code>HashMap</code> that stores and presents a list of DOM element
 * attributes as name-value pairs, keyed by local name. The attributes
 * "rfd", "id", "mnri" and "mxri" are left out.
 * 
 */
class AttrList extends HashMap implements Attributes {

	AttrList(Attributes other) {
		int n = other.getLength();

		for (int i = 0; i < n; i++) {
			String name = other.getLocalName(i);

			// If two attributes share a local name, the later value overwrites the earlier one. In
			// that case getLength can be smaller than the source's count minus the excluded names.
			if (!name.equals("rfd") && !name.equals("id")
					&& !name.equals("mnri") && !name.equals("mxri"))
				put(other.getLocalName(i), other.getValue(i));
		}
	}

	/**
	 * Returns null for an absent or excluded name, since HashMap.get finds no key.
	 */
	public String getValue(String localName) {
		return (String) get(localName);
	}

	public int getLength() {
		return size();
	}

	/**
	 * Map iteration has no stable order, so no positional lookups are answered.
	 */
	public String getURI(int index) {
		throw new UnsupportedOperationException(
				"Method getURI() not yet implemented.");
	}

	public String getLocalName(int index) {
		throw new UnsupportedOperationException(
				"Method getLocalName() not yet implemented.");
	}

	public String getQName(int index) {
		throw new UnsupportedOperationException(
				"Method getQName() not yet implemented.");
	}

	public String getType(int index) {
		throw new UnsupportedOperationException(
				"Method getType() not yet implemented.");
	}

	public String getValue(int index) {
		throw new UnsupportedOperationException(
				"Method getValue() not yet implemented.");
	}

	public int getIndex(String uri, String localName) {
		throw new UnsupportedOperationException(
				"Method getIndex() not yet implemented.");
	}

	public int getIndex(String qName) {
		throw new UnsupportedOperationException(
				"Method getIndex() not yet implemented.");
	}

	public String getType(String uri, String localName) {
		throw new UnsupportedOperationException(
				"Method getType() not yet implemented.");
	}

	public String getType(String qName) {
		throw new UnsupportedOperationException(
				"Method getType() not yet implemented.");
	}

	public String getValue(String uri, String localName) {
		throw new UnsupportedOperationException(
				"Method getValue() not yet implemented.");
	}

}
