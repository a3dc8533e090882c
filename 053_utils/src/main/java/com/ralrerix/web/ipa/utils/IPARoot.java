/*
 * Top-level node named "root" that registers a "child" list of IPAChild; the XML constructor fills
 * it from a DOM node.
 */
package com.ralrerix.web.ipa.utils;

import org.w3c.dom.Node;

public class IPARoot extends IPANodeImpl {

	public static final String CLASS_NAME = "com.ralrerix.web.ipa.IPARoot";

	public static final String NODE_ROOT="root";
	public static final String DEAFAULT_ID="RN";
	public IPARoot(){
		setNodeName(NODE_ROOT);
		registerElementList("child", IPAChild.class);
	}
	public IPARoot(Node  nodeElement)
	{
		this();
		initFromXML(nodeElement);
	}

}
