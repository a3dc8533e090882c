package com.ralrerix.web.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A <code>WebTimeNode</code> object that represents document nodes whose text is a time.
 *
 * @see WebNode
 */
class WebTimeNodeImpl extends WebNodeImpl implements WebTimeNode {
    private String time;

    /**
     * Creates a <code>WebTimeNodeImpl</code> object that is not in the super WebNode list.
     *
     * @param id The id of this node.
     */
    WebTimeNodeImpl(WebObjectsFactory factory, int id) {
	// A key of -1 marks a node that is not in the super WebNode list.
	this(factory, id, -1);
    }

    /**
     * Creates a <code>WebTimeNodeImpl</code> object.
     *
     * @param id The id of this node.
     * @param key The index of this node in the super WebNode list.
     *             A negative value means this node is not in the list.
     * @see WebNode
     */
    WebTimeNodeImpl(WebObjectsFactory factory, int id, int key) {
	// Node type 6 identifies a time node to WebNodeImpl.
	super(factory, id, 6, key);
	time = "";
    }

    /*
     * Sets the time of this <code>WebTimeNodeImpl</code>.
     *
     * @param theTime The time to set to.
     */
    public void setTime(String theTime) {
	// The node is marked modified even when the same time is set again.
	this.setModified(true);
	time = theTime;
    }

    /*
     * Returns the time of this <code>WebTimeNodeImpl</code>.
     *
     * @return The time of this <code>WebTimeNodeImpl</code>.
     */
    public String getTime() {
    	return time;
    }

    /*
     * This routine is called when processing the XML representation of a node of a report.
     * It extracts the time value from the first text child of the given node.
     *
     *  @param xObjs : Is current set of objects OI & OM detected during processing.
     */
    void processTypeSpecificInfo(Node node, WebObjectInfoMap xObjs) {
	// Normalizing merges adjacent text nodes first, so the whole time is read from one text child
	// rather than only a fragment of it.
	node.normalize();
	Node dchild = null;
	NodeList children = node.getChildNodes();
	for (int i=0;i<children.getLength();i++) {
	    Node child = children.item(i);
	    if (child.getNodeType() == Node.TEXT_NODE) {
		// Any node will do
		dchild = child;
		break;
	    }
	}
	// A node with no text child gives an empty time, never null.
	if (null != dchild) {
	    time = dchild.getNodeValue();
	} else {
	    // empty string
	    time = "";
	}
    }

    /*
     * Appends the time as a text child of the first given node.
     */
    void populateTypeSpecificInfo(Node preview, Node thisnode) {
	Document destDoc = preview.getOwnerDocument();
	// The second node is not used; the text is always appended to preview.
	Node timeNode = destDoc.createTextNode(time);
	preview.appendChild(timeNode);
    }

    /*
     * Generate display XML info.
     *
     * @param destDoc  The DOM document in which the elements representing this node
     *                              will be created.
     * @param parent       The parent element of this <code>WebTimeNodeImpl</code>.
     */
    void generateTypedDisplayXMLInfo(Document destDoc, Element parent) {
	Node timeNode = destDoc.createTextNode(time);
	parent.appendChild(timeNode);
    }
}
