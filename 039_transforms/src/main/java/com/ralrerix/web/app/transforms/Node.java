/*
 * A small tree of named elements with string attributes that writes itself out as XML through
 * XMLBuilder. A node's value is stored as its "v" attribute. Children are kept in an ordered list,
 * and both the list and the attribute map are created only on first use, so a fresh node has
 * neither. dumpXML builds the whole subtree starting at this node and appends the builder's
 * buffer.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.xml.XMLBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Node {

	private String key; // name of tag

	private List<Node> leafs;
	private Map<String, String> attributes;

	/**
	 * Adds a child node with the given key and value.
	 * 
	 * @param key
	 * @param value
	 * @return new node
	 */
	public Node add(String key, String value) {
		Node newLeaf = new Node(key, value);
		this.add(newLeaf);
		return newLeaf;
	}

	public Node add(String key, int value) {
		return add(key, "" + value);
	}

	public Node add(String key) {
		Node newleaf = new Node(key);
		this.add(newleaf);
		return newleaf;
	}

	/**
	 * There is no null or duplicate check, so the same node can be added more than once and would
	 * then be written more than once.
	 */
	public void add(Node leaf) {
		if (this.leafs == null) {
			this.leafs = new ArrayList<Node>();
		}
		this.leafs.add(leaf);
	}

	public void addAttribute(String key, String value) {
		if (this.attributes == null) {
			this.attributes = new HashMap<String, String>();
		}
		// put replaces any existing entry, so calling setValue again overwrites the earlier "v".
		this.attributes.put(key, value);
	}

	Node(String key, String value) {
		this.key = key;
		this.addAttribute("v", value);
	}

	Node(String key, Node leaf) {
		this.key = key;
		this.leafs = new ArrayList<Node>();
		this.leafs.add(leaf);
	}

	/*
	 * Constructor.
	 */
	public Node(String key, int value) {
		this(key, "" + value);
	}

	/*
	 * Constructor.
	 */
	public Node(String key) {
		this.key = key;
	}


	public void setValue(int value) {
		this.addAttribute("v", "" + value);
	}

	public void setValue(String value) {
		this.addAttribute("v", value);
	}

	public void dumpXML(StringBuilder builder) {
		builder.append(getXMLBuilder().getBuffer());
	}

	private XMLBuilder getXMLBuilder() {
		XMLBuilder builder = new XMLBuilder();
		fillXMLBuilder(builder, false);
		// Closes any elements the recursive fill left open, so the buffer holds a complete
		// subtree.
		builder.closeAll();
		return builder;
	}

	/*
	 * Method recursively fills XMLBuilder with this node and its leafs
	 */
	private void fillXMLBuilder(XMLBuilder builder, boolean isSibling) {

		// Which call opens this node is chosen by the caller: the parent's first leaf uses
		// addChild and each later leaf uses addSibling.
		if (isSibling) {
			builder.addSibling(key);
		} else {
			builder.addChild(key);
		}
		// write attributes
		dumpAttributes(builder);

		// write leafs if any
		if (this.leafs != null && this.leafs.size() > 0) {

			// The flag starts true and is passed negated, so only the first leaf gets false. After
			// all leaves, closeElement is issued; a node with no leaves gets no closeElement here.
			boolean _isSibling = true;
			for (int i = 0; i < this.leafs.size(); ++i) {
				this.leafs.get(i).fillXMLBuilder(builder, (_isSibling ? false : true));
				_isSibling = false;
			}
			builder.closeElement();
		}
	}

	private void dumpAttributes(XMLBuilder builder) {
		if (attributes != null) {
			// Attributes come from a HashMap, so their order in the XML is not defined.
			Iterator<String> iterator = attributes.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				builder.addAttribute(key, attributes.get(key));
			}
		}
	}
}
