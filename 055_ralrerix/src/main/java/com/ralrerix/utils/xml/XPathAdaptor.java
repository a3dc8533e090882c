package com.ralrerix.utils.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath lookup used by DOMSupportImpl; the engine behind it is chosen by the subclass.
 */
abstract class XPathAdaptor {

	abstract NodeList selectNodes(Node contextNode, String expr) throws XMLSupportRuntimeException;

	abstract Node selectSingleNode(Node contextNode, String expr) throws XMLSupportRuntimeException;
}
