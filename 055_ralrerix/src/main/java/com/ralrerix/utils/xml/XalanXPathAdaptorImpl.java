/*
 * Answers XPath queries for DOMSupportImpl through Xalan's static XPathAPI, turning a
 * TransformerException from a bad expression or a failed evaluation into the unchecked
 * XMLSupportRuntimeException.
 */
package com.ralrerix.utils.xml;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XalanXPathAdaptorImpl extends XPathAdaptor {

	XalanXPathAdaptorImpl() {
	}

	NodeList selectNodes(Node contextNode, String expr) throws XMLSupportRuntimeException {
		NodeList result = null;
		try {
			result = XPathAPI.selectNodeList(contextNode, expr);
		} catch (TransformerException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
		return result;
	}

	Node selectSingleNode(Node contextNode, String expr) throws XMLSupportRuntimeException {
		Node result = null;
		try {
			// Yields the first matching node in document order, or null when nothing matches.
			result = XPathAPI.selectSingleNode(contextNode, expr);
		} catch (TransformerException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
		return result;
	}

}
