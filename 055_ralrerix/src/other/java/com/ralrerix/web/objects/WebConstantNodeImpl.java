/*
 * Holds a constant node's data type code and string value. It reads them from the first "cst"
 * child element of the node's XML and writes them back as a "cst" element with a "ddt" attribute
 * and a text child. The value is never null, because reset and setValue turn null into an empty
 * string. Both setters mark the node modified before storing.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebConstantNodeImpl extends WebNodeImpl implements WebConstantNode {

	private int constantDataType;

	private String constantValue;

	WebConstantNodeImpl(WebObjectsFactory fact, int nDxLevel) {
		this(fact, nDxLevel, -1);
	}

	WebConstantNodeImpl(WebObjectsFactory fact, int nDxLevel, int branchID) {
		super(fact, nDxLevel, 3, branchID);
		reset();
	}

	private void reset() {
		constantDataType = -1;
		constantValue = "";
	}

	public int getType() {
		return constantDataType;
	}

	public void setType(int newVal) {
		setModified(true);
		constantDataType = newVal;
	}

	public String getValue() {
		return constantValue;
	}

	public void setValue(String newVal) {
		setModified(true);
		if (newVal == null) {
			newVal = "";
		}
		constantValue = newVal;
	}

	void processTypeSpecificInfo(Node xnDssXmlBaseNode, WebObjectInfoMap map)
			throws WebObjectsException {
		// get the cst properties
		NodeList children = xnDssXmlBaseNode.getChildNodes();
		Element prop = null;
		// Only the first "cst" child counts; any later ones are ignored.
		for (int i = 0; i < children.getLength(); i++) {
			Node xn = children.item(i);
			if ("cst".equals(xn.getNodeName())) {
				prop = (Element) xn;
				break;
			}
		}
		// Without a "cst" child, this throws a WebObjectsException whose localized message names
		// the missing tag.
		if (prop == null) {
			String xmlTagName = ErrorMsgLib.getAndFormatString(
					factory.getIServerSession().getLocale(), -2147481588)
					+ " DssXmlNodeConstant";

			String args[] = { "cst", xmlTagName };
			String msgStr = ErrorMsgLib.getAndFormatString(
					factory.getIServerSession().getLocale(), -2147205115, args);
			throw new WebObjectsException(msgStr, -2147205115);
		}
		String buf = prop.getAttribute("ddt");
		// A non-numeric ddt attribute makes parseInt throw an unchecked NumberFormatException, not
		// a WebObjectsException.
		constantDataType = Integer.parseInt(buf);
		// merge adjacent text nodes so the whole value is in the first child
		prop.normalize();
		Node text = prop.getFirstChild();
		// An empty cst element has no child, so the value becomes "" rather than null.
		constantValue = text != null ? text.getNodeValue() : "";
	}

	void populateTypeSpecificInfo(Node xnNode, Node xnDocument) {
		Document xd = xnNode.getOwnerDocument();
		Element xe = xd.createElement("cst");
		xe.setAttribute("ddt", String.valueOf(constantDataType));
		xe.appendChild(xd.createTextNode(constantValue));
		xnNode.appendChild(xe);
	}

	/**
	 * Builds the same cst element as populateTypeSpecificInfo, but in the given document and
	 * parent element.
	 */
	void generateTypedDisplayXMLInfo(Document xd, Element xe) {
		Element xeCst = xd.createElement("cst");
		xeCst.setAttribute("ddt", String.valueOf(constantDataType));
		xeCst.appendChild(xd.createTextNode(constantValue));
		xe.appendChild(xeCst);
	}

}
