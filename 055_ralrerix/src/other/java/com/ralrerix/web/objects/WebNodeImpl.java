package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;

import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class implementing WebNode.
 * @see WebNode
 * @see WebObjectsFactory
 */
class WebNodeImpl implements WebNode {
    /**
     * Serialized as the "et" attribute; nodeType goes to "nt", nodeDimtyType to "dmt" and dataType
     * to "ddt", both in generateXMLDoc and in the display XML.
     */
    private int expressionType;
    private int nodeType;
    private int nodeDimtyType;
    private int dataType;
    /**
     * Written as "disp_id". It stays -1 until a key is set or assigned during load. findNodeByKey
     * compares against it, so a search for -1 can match any unassigned node.
     */
    private int key;
    String displayName;

    /**
     * Every child and parent is cast to WebNodeImpl by the tree and XML methods, so any other
     * WebNode implementation fails with ClassCastException.
     */
    private WebNode parentNode;
    private LinkedList childNodes;

    /**
     * A change propagates to ancestors through setModified, so a root reports edits made anywhere
     * below it.
     */
    private boolean isModified;

    /**
     * Created lazily by getDimensionality. Once it exists, createGenericDisplayInfo writes a "dmy"
     * element even if it has no units.
     */
    private WebDimtyImpl dimtyObject;
    /**
     * Holds the "prompt_instances" element from the loaded XML. It is copied into output by
     * appendCurrentWebNode.
     */
    private Node promptInstancesNode;

    // Access to webObjectsFactory instance.
    WebObjectsFactory factory;
    /**
     * The root creates rfdCounter when writing and passes it down, so the whole tree shares one
     * counter. keyCounter is shared the same way during load.
     */
    WebRFDCounter rfdCounter;
    WebRFDCounter keyCounter;
    DOMSupport domSupport = DOMSupport.newInstance();

    /**
     * Default constructor for subclasses.
     *
     * @param factory instance of WebObjectsFactory object.
     * @param expressionType int constant value of WebNodeConsts type.
     * @param nodeType int constant value WebNodeConsts type.
     * @see WebNodeConsts
     * @see WebObjectsFactory
     */

    WebNodeImpl(WebObjectsFactory factory, int expressionType, int nodeType) {
        // A key of -1 means no key has been assigned yet.
        this(factory, expressionType, nodeType, -1);
    }

    WebNodeImpl(WebObjectsFactory factory, int expressionType, int nodeType, int key) {
        this.factory = factory;
        // reset() sets key to -1, so it must run before the key argument is stored below.
        reset();
        // Counters stay null until generation or load creates one or receives a shared one from
        // the parent.
        this.rfdCounter = null;
        this.keyCounter = null;
        this.expressionType = expressionType;
        this.nodeType = nodeType;
        this.key = key;
    }

    /**
     * Method to set the lookup structure that will be
     * used to generate unique ID's for this node.
     *
     * @param keyCounter counter object to use for generating keys.
     */

    void setKeyCounter(WebRFDCounter keyCounter) {
        this.keyCounter = keyCounter;
    }

    /**
	 * Method to initialize this node to a null state.
	 */
    private void reset() {
        // A value of 1 means no dimensionality is written; appendCurrentWebNode skips the dmy
        // output only for 1.
        nodeDimtyType = 1;
        dataType = -1;
        displayName = "";
        parentNode = null;
        key = -1;
        // A fresh empty list, so hasChildNodes is false after reset.
        childNodes = new LinkedList();
        isModified = false;

        dimtyObject = null;
        promptInstancesNode = null;
    }


    /**
	 * Method to set the primary expression type.
	 * @param expressionType int value of WebNodeConsts type (See WebNodeConsts)
     * @see WebNodeConsts
	 */
    public void setExpressionType(int expressionType) {
        this.expressionType = expressionType;
    }

    /**
	 * Method to set parent of this node.
	 * @param parentNode Reference to the new parent node.
	 */
    void setParentNode(WebNode parentNode) {
        this.parentNode = parentNode;
    }

    /**
	 * Method to return expression type of this node.
	 * @return int value of primary expression type.
	 * @see WebNodeConsts
	 */
    public int getExpressionType() {
        return expressionType;
    }

    /**
	 * Method to determine the sub-type of the expression. (Minor)
	 * @return int value of subtype code
	 */
    public int getNodeType() {
        return nodeType;
    }

    /**
	 * Method to retrieve the data type of this expression.
	 * @return int value of data type (such as WebConsts.kTpText, etc..)
	 */
    public int getDataType() {
        return dataType;
    }

    /**
	 * Method to set data type of this node.
	 * @param dataType int value of data type (WebConsts.kTp...)
     * @see WebConsts
	 */
    public void setDataType(int dataType) {
        this.dataType = dataType;
        // Also marks every ancestor modified.
        this.setModified(true);
    }

    /**
	 * Method to retrieve the dimensional interpretation of this expression.
	 * @return int value of dimensional interpretation (values for nodeDimTyType)
     * @see WebNodeConsts
	 */
    public int getDimensionalityType() {
        return nodeDimtyType;
    }

    /**
	 * Method to set the dimensional interpretation of this expression
	 * @param nodeDimtyType int value of dimensional interpretation (See WebNodeConsts)
     * @see WebNodeConsts
	 */
    public void setDimensionalityType(int nodeDimtyType) {
        this.nodeDimtyType = nodeDimtyType;
        this.setModified(true);
    }

    /**
	 * Method to retrieve dimensional objects associated with an
	 * expression.
	 * @return WebDimty object of dimensional units.
	 * @see WebDimty
	 */
    public WebDimty getDimensionality() {
        // Never returns null. Calling this creates an empty WebDimtyImpl, which later causes a
        // "dmy" element to be written.
        if (dimtyObject == null) {
            dimtyObject = new WebDimtyImpl(factory);
        }
        return dimtyObject;
    }

    /**
	 * Method to get the display name of this expression.
	 * @return String value of object name.
	 */
    public String getDisplayName() {
        return displayName;
    }

    /**
	 * Method to set the display name of this expression.
	 * @param displayName display name
	 */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        this.setModified(true);
    }

    /**
	 * Method to determine if an expression has any child terms.
	 * @return boolean true if more child expressions exist.
	 */
    public boolean hasChildNodes() {
        if (childNodes.size() == 0) {
            return false;
        }
        return true;
    }

    /**
	 * Method to determine number of child nodes.
	 * @return int number of child expressions.
	 */
    public int getChildCount() {
        return childNodes.size();
    }

    /**
	 * Method to retrieve the first child expression.
	 * @return WebNode first child expression.
	 */
    public WebNode getFirstChild() {
        // LinkedList.getFirst throws NoSuchElementException when there are no children.
        return (WebNode) childNodes.getFirst();
    }

    /**
	 * Method to retrieve the last child expression.
	 * @return WebNode last child expression.
	 */
    public WebNode getLastChild() {
        // Throws NoSuchElementException when there are no children.
        return (WebNode) childNodes.getLast();
    }

    /**
	 * Method to retrieve a child node at a specific offset.
	 * @param index int index of node to retrieve (0 to count-1)
	 * @return WebNode expression node object.
     * @throws IndexOutOfBoundsException
	 */
    public WebNode getChild(int index) throws IndexOutOfBoundsException {
        // Valid indexes are 0 to getChildCount()-1; anything else throws
        // IndexOutOfBoundsException.
        return (WebNode) childNodes.get(index);
    }

    /**
	 * Method to retrieve a parent node.
	 * @return WebNode parent expression node.
	 */
    public WebNode getParent() {
        return this.parentNode;
    }

    /**
	 * Method to retrieve preceding sibling expression.
	 * @return WebNode expression preceding expression (same
	 * level of hierarchy).
	 */
    public WebNode getPreviousSibling() {
        // A root node has no siblings.
        if (parentNode == null) {
            return null;
        }
        // The lookup uses List.indexOf, which compares with equals().
        int childIndex = ((WebNodeImpl) parentNode).getChildIndex(this);
        if (childIndex == 0) {
            return null;
        }
        return parentNode.getChild(childIndex - 1);
    }

    /**
	 * Method to retrieve next sibling expression.
	 * @return WebNode following expression (same level
	 * of expression hierarchy).
	 */
    public WebNode getNextSibling() {
        if (parentNode == null) {
            return null;
        }
        int childIndex = ((WebNodeImpl) parentNode).getChildIndex(this);
        // The last child has no next sibling.
        if (childIndex == parentNode.getChildCount() - 1) {
            return null;
        }
        return parentNode.getChild(childIndex + 1);
    }

    /**
	 * Method to append a child expression to this node.
	 * @param node WebNode containing source instance.
	 * @throws IllegalArgumentException
	 */
    public void appendChild(WebNode node) throws IllegalArgumentException {
        if (node == null) {
            throw new IllegalArgumentException("null child passed to appendChild method.");
        }
        // Detaching from the old parent first keeps a node in only one child list. Appending a
        // node that is already a child of this node moves it to the end.
        if (node.getParent() != null) {
            node.getParent().removeChild(node);
        }
        childNodes.add(node);
        ((WebNodeImpl) node).setParentNode(this);
        // Marks this node and its ancestors modified.
        setModified(true);
    }

    /**
	 * Method to insert a child node before a specific reference node.
	 * @param node WebNode new node to insert.
	 * @param refNode WebNode reference node
	 * @throws IllegalArgumentException
	 */
    public void insertBefore(WebNode node, WebNode refNode) throws IllegalArgumentException {
        if (node == null || refNode == null) {
            throw new IllegalArgumentException("null node passed to insertBefore method.");
        }

        // refNode must already be a child of this node, otherwise IllegalArgumentException.
        int indexOf = childNodes.indexOf(refNode);
        if (indexOf < 0) {
            throw new IllegalArgumentException("Reference node not found in child node list.");
        }
        if (node.getParent() != null) {
            node.getParent().removeChild(node);
        }
        // Takes refNode's position and shifts it and later children right. Example: [A,B,C] with
        // insertBefore(X,B) gives [A,X,B,C].
        childNodes.add(indexOf, node);
        ((WebNodeImpl) node).setParentNode(this);
        setModified(true);
    }

    /**
	 * Method to insert a node afterwards (following) a reference node.
	 * @param node WebNode new node to be inserted.
	 * @param refNode WebNode reference node.
	 * @throws IllegalArgumentException
	 */
    public void insertAfter(WebNode node, WebNode refNode) throws IllegalArgumentException {
        // refNode must be a child of this node. Example: [A,B,C] with insertAfter(X,B) gives
        // [A,B,X,C].
        int indexOf = childNodes.indexOf(refNode);
        if (indexOf < 0) {
            throw new IllegalArgumentException("Reference node not found in child node list.");
        }
        if (node.getParent() != null) {
            node.getParent().removeChild(node);
        }
        childNodes.add(indexOf + 1, node);
        ((WebNodeImpl) node).setParentNode(this);
        setModified(true);
    }

    /**
	 * Method to replace a child node.
	 * @param node WebNode new expression node.
	 * @param oldNode WebNode target node to be replaced.
     * @throws IllegalArgumentException
	 */
    public void replaceChild(WebNode node, WebNode oldNode) throws IllegalArgumentException {
        if (node == null || oldNode == null) {
            throw new IllegalArgumentException("null node passed to replaceChild method.");
        }
        int indexOf = childNodes.indexOf(oldNode);
        if (indexOf < 0) {
            throw new IllegalArgumentException("Node to replace not found in child node list.");
        }
        if (node.getParent() != null) {
            node.getParent().removeChild(node);
        }
        ((WebNodeImpl) oldNode).setParentNode(null);
        childNodes.set(indexOf, node);
        ((WebNodeImpl) node).setParentNode(this);
        this.setModified(true);

    }

    /**
	 * Method to remove a child expression node.
	 * @param node WebNode node to remove
	 */
    public void removeChild(WebNode node) throws IllegalArgumentException {
        if (node == null) {
            throw new IllegalArgumentException("Child node passed to removeChild method is null.");
        }
        // Removes the first child equal to node.
        childNodes.remove(node);
        ((WebNodeImpl) node).setParentNode(null);
        this.setModified(true);
    }

    /**
	 * Method to clear this expression, clearing all child sub nodes.
	 */
    public void clear() {
        childNodes.clear();
        this.setModified(true);
    }

    /**
	 * Method to set a persistent key value for this node.
	 * @param key int value of persistent key.
	 */
    void setKey(int key) {
        this.key = key;
    }

    /**
	 * Method to get persistent key value of this node.
	 * @return int key value.
	 */
    public int getKey() {
        return key;
    }

    /**
	 * Method to get the index of a child node.
	 * @param node WebNode child node.
	 * @return int index value.
	 */
    int getChildIndex(WebNode node) {
        return childNodes.indexOf(node);
    }

    // Given a parent XML node, generate a new XML node based on 
    // this node and its children. The RFD counter of this node is
    // shared with all child nodes.

    void generateXMLDoc(Node parent, Node infoNode) {
        // Only the node that starts generation creates a counter. Children receive this one before
        // their own generation.
        if (rfdCounter == null) {
            rfdCounter = new WebRFDCounter();
        }
        // This node's element is complete, including type-specific info, before children are
        // nested inside it.
        Element element = appendCurrentWebNode(parent, infoNode);

        if (childNodes != null) {
            for (int i = 0; i < childNodes.size(); i++) {
                WebNodeImpl impl = (WebNodeImpl) childNodes.get(i);
                impl.setRFDCounter(rfdCounter);
                impl.generateXMLDoc(element, infoNode);
            }
        }
        // Key and name are added after the child elements have been written.
        element.setAttribute("disp_id", String.valueOf(key));
        element.setAttribute("disp_n", displayName);
    }

    // Subclasses write their own node specific information; the base class rejects the node type.

    void populateTypeSpecificInfo(Node node, Node infoNode) {
    	// Subclasses must override this. The base version always throws, with the node type in the
    	// message.
    	String [] str = {ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
    			     -2147481561), 
    			     String.valueOf(getNodeType())};
		String fmtStr = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
				                                       -2147205103,
				                                       str);
		throw new WebObjectsRuntimeException(fmtStr, -2147205103);
    }

    private Element appendCurrentWebNode(Node parent, Node infoNode) {
        // The element is created in the parent's owner document, so parent must be a node inside a
        // document. A Document node itself has no owner document.
        Element element = parent.getOwnerDocument().createElement("nd");
        element.setAttribute("et", String.valueOf(expressionType));
        element.setAttribute("nt", String.valueOf(nodeType));
        element.setAttribute("dmt", String.valueOf(nodeDimtyType));
        element.setAttribute("ddt", String.valueOf(dataType));

        // Attached before dimensionality and type-specific content so that they nest under it.
        parent.appendChild(element);

        if (rfdCounter == null) {
            rfdCounter = new WebRFDCounter();
        }

        // Dimensionality is written only when the type is not 1. getDimensionality creates an
        // empty one if none exists.
        if (nodeDimtyType != 1) {
            WebDimtyImpl dimensionality = (WebDimtyImpl) getDimensionality();
            dimensionality.setRFDObject(rfdCounter);
            dimensionality.generateXMLDoc(element, infoNode);
        }

        populateTypeSpecificInfo(element, infoNode);

        if (this.promptInstancesNode != null) {
            // importNode makes a deep copy in the target document. The stored node belongs to the
            // document it was loaded from and cannot be appended directly.
            element.appendChild(element.getOwnerDocument().importNode(promptInstancesNode, true));
        }
        return element;
    }

    /**
     * Loads this node and, recursively, its children from an "nd" element. The loaded state ends
     * up marked unmodified.
     */
    private void processXMLNodes(WebObjectInfoMap map, Element element) throws WebObjectsException {
        // The node that starts the load creates the counter. Children receive it through
        // setKeyCounter before they are processed.
        if (this.keyCounter == null) {
            this.keyCounter = new WebRFDCounter();
        }

        if (element == null) {
            String fmt = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
                    -2147205118);
            throw new WebObjectsException(fmt, -2147205118);
        }

        // DOM getAttribute returns "" for a missing attribute, so a missing "dmt" or "ddt" throws
        // NumberFormatException.
        nodeDimtyType = Integer.parseInt(element.getAttribute("dmt"));
        this.dataType = Integer.parseInt(element.getAttribute("ddt"));
        this.displayName = element.getAttribute("disp_n");
        String nodeKey = element.getAttribute("disp_id");
        // A positive disp_id is kept and passed to setMinUniqueID. A zero, negative or missing one
        // is replaced with the counter's next id.
        if (nodeKey != null && nodeKey.length() > 0) {
            this.key = Integer.parseInt(nodeKey);
            if (this.key > 0) {
                keyCounter.setMinUniqueID(this.key);
            } else {
                this.key = keyCounter.getNextUniqueID();
            }
        } else {
            this.key = keyCounter.getNextUniqueID();
        }

        // Type-specific data is read before the children. The base version throws, so only
        // subclasses can load.
        processTypeSpecificInfo(element, map);
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node localNode = nodeList.item(i);
            String nodeName = localNode.getNodeName();
            // A "dmy" child replaces any existing dimensionality object.
            if ("dmy".equals(nodeName)) {
                dimtyObject = new WebDimtyImpl(factory);
                dimtyObject.loadFromXMLNodes((Element) localNode, map);
            } else if ("nd".equals(nodeName)) {
                Element workElement = (Element) localNode;

                int expressionType = Integer.parseInt(workElement.getAttribute("et"));
                int nodeType = Integer.parseInt(workElement.getAttribute("nt"));
                WebNodeImpl nodeImpl = null;
                // "nt" selects the subclass; values outside 1 to 7 throw
                // WebObjectsRuntimeException.
                switch (nodeType) {
                    case 1:
                        nodeImpl = new WebFormShortcutNodeImpl(factory, expressionType);
                        break;
                    case 2:
                        nodeImpl = new WebElementsObjectNodeImpl(factory, expressionType);
                        break;
                    case 3:
                        nodeImpl = new WebConstantNodeImpl(factory, expressionType);
                        break;
                    case 4:
                        nodeImpl = new WebOperatorNodeImpl(factory, expressionType);
                        break;
                    case 5:
                        nodeImpl = new WebShortcutNodeImpl(factory, expressionType);
                        break;
                    case 6:
                        nodeImpl = new WebTimeNodeImpl(factory, expressionType);
                        break;
                    case 7:
                        nodeImpl = new WebRelationshipNodeImpl(factory, expressionType);
                        break;
                    default:
                    	String [] str = {ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
                    			         -2147481561), 
                    			         String.valueOf(nodeType)};
                		String fmtStr = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
                				                           		       -2147205103,
                				                                           str);
                		throw new WebObjectsRuntimeException(fmtStr, -2147205103);
                }
                // Sharing the counter before processing keeps keys unique across the whole tree.
                nodeImpl.setKeyCounter(this.keyCounter);
                // Appended before processing, so the child already has its parent when it loads.
                this.appendChild(nodeImpl);
                nodeImpl.processXMLNodes(map, workElement);
            } else if ("prompt_instances".equals(nodeName)) {
                promptInstancesNode = localNode;
            }
        }

        // Operator (4) and relationship (7) nodes with no name get getSubExpDisplayName(). This
        // runs after all children are loaded.
        if ((this.nodeType == 4 || this.nodeType == 7)
                && (displayName == null || displayName.length() == 0)) {
            this.setDisplayName(getSubExpDisplayName());
        }

        // Cleared last so that appendChild and setDisplayName calls made while loading do not
        // count as edits. The cleared state propagates to ancestors.
        this.setModified(false);
    }

    void processTypeSpecificInfo(Node node, WebObjectInfoMap map) throws WebObjectsException {
    	String [] str = {ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
			             -2147481561), 
		                 String.valueOf(getNodeType())};
        String fmtStr = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
        		                                       -2147205103,
                                                       str);
        throw new WebObjectsRuntimeException(fmtStr, -2147205103);
    }

    /**
     * Depth-first, this node before its children. Returns the first match, or null if none
     * matches.
     */
    WebNode findNodeByKey(int key) {
        if (this.key == key) {
            return this;
        }

        Iterator nodeIter = childNodes.iterator();
        WebNode nodeImpl = null;
        while (nodeIter.hasNext()) {
            WebNodeImpl child = (WebNodeImpl) nodeIter.next();
            nodeImpl = child.findNodeByKey(key);
            if (nodeImpl != null) {
                break;
            }
        }
        return nodeImpl;
    }

    void setRFDCounter(WebRFDCounter counter) {
        this.rfdCounter = counter;
    }

    boolean isModified() {
        return isModified;
    }

    /**
     * Propagates only when the flag actually changes. It stops at the first ancestor already in
     * that state.
     */
    void setModified(boolean isModified) {
        if (this.isModified != isModified) {
            this.isModified = isModified;
            if (parentNode != null) {
                ((WebNodeImpl) parentNode).setModified(isModified);
            }
        }
    }

    /**
     * Any earlier state is discarded first. A null node leaves this node in its reset state.
     */
    void loadFromNDNode(WebObjectInfoMap map, Node node) throws WebObjectsException {
        reset();

        if (node == null) {
            return;
        }
        // node must be an Element.
        processXMLNodes(map, (Element) node);
    }

    /**
     * The base returns "". Operator and relationship nodes keep an empty name unless a subclass
     * overrides this.
     */
    String getSubExpDisplayName() {
        return "";
    }

    // Hook for subclasses to write node specific display information.

    void generateTypedDisplayXMLInfo(Document doc, Element parent) {
    }

    // Create Document Generic info. Each node has the hierarchy info and also
    // writes information that is node specific.

    void createGenericDisplayInfo(Document doc, Element parent) {
        // Uses the same attribute names as generateXMLDoc.
        parent.setAttribute("et", String.valueOf(expressionType));
        parent.setAttribute("nt", String.valueOf(nodeType));
        parent.setAttribute("dmt", String.valueOf(nodeDimtyType));
        parent.setAttribute("ddt", String.valueOf(dataType));
        parent.setAttribute("disp_n", this.displayName);
        parent.setAttribute("disp_id", String.valueOf(key));

        // "dmy" is written only if dimensionality was ever created or loaded.
        if (dimtyObject != null) {
            Element dimty = doc.createElement("dmy");
            parent.appendChild(dimty);
            dimty.setAttribute("cct", String.valueOf(WebUtils
                    .convertBooleanToInt(dimtyObject.getCanContinue())));
            dimty.setAttribute("fr", String.valueOf(WebUtils
                    .convertBooleanToInt(dimtyObject.getFilterRest())));

            for (int i = 0; i < dimtyObject.size(); i++) {
                WebDimtyUnit unit = dimtyObject.get(i);
                Element dimtyUnit = doc.createElement("du");
                dimty.appendChild(dimtyUnit);

                dimtyUnit.setAttribute("agg", String.valueOf(unit.getAggregation()));
                dimtyUnit.setAttribute("flt", String.valueOf(unit.getFiltering()));
                dimtyUnit.setAttribute("gb", String.valueOf(WebUtils
                        .convertBooleanToInt(unit.getGroupBy())));
                dimtyUnit.setAttribute("ut", String.valueOf(unit.getUnitType()));
                dimtyUnit.setAttribute("disp_id", String.valueOf(unit.getKey()));
                dimtyUnit.setAttribute("rps", String.valueOf(unit.getRelativePosition()));
                // Types -2 and -1 write an "oi" child with the target's id, type and name. Every
                // other type gets a localized name string.
                switch (unit.getUnitType()) {
                    case -4:
                        dimtyUnit.setAttribute("disp_n", ErrorMsgLib.getAndFormatString(factory
                                .getIServerSession().getLocale(), -2147481544));
                        break;
                    case -3:
                        dimtyUnit.setAttribute("disp_n", ErrorMsgLib.getAndFormatString(factory
                                .getIServerSession().getLocale(), -2147481543));
                        break;
                    case -2:
                    case -1:
                        Element objectInfo = doc.createElement("oi");
                        // For these unit types getTarget() must return an object.
                        objectInfo.setAttribute("did", unit.getTarget().getID());
                        objectInfo.setAttribute("tp", String.valueOf(unit.getTarget().getType()));
                        String tmpDisplayName = unit.getTarget().getDisplayName();
                        objectInfo.setAttribute("disp_n", tmpDisplayName);
                        dimtyUnit.setAttribute("disp_n", tmpDisplayName);
                        dimtyUnit.appendChild(objectInfo);
                        break;
                    case 1:
                        dimtyUnit.setAttribute("disp_n", ErrorMsgLib.getAndFormatString(factory
                                .getIServerSession().getLocale(), -2147481542));
                        break;
                    default:
                        dimtyUnit.setAttribute("disp_n", ErrorMsgLib.getAndFormatString(factory
                                .getIServerSession().getLocale(), -2147481541));
                        break;
                }
            }
        }
        // Subclass hook; the base does nothing.
        generateTypedDisplayXMLInfo(doc, parent);
    }

    // Creates the display XML node for this node and all of its children.

    Node generateDisplayXMLNode(Document doc) {
        // Recursive. Children are appended in child-list order.
        Element element = doc.createElement("nd");
        createGenericDisplayInfo(doc, element);
        for (int i = 0; i < getChildCount(); i++) {
            WebNodeImpl node = (WebNodeImpl) getChild(i);
            element.appendChild(node.generateDisplayXMLNode(doc));
        }
        return element;
    }
}
