/*
 * Keeps an editable expression tree for a filter and fills it in one of two ways: through the
 * create methods, or by loading an "exp" DOM element with loadFromEXPNode. getXMLDoc and getXML
 * write the tree back out as XML. The constructor, clear and every load start with reset, which
 * installs a new operator root of expression type 14, so rootNode is never null. Each create
 * method appends its new node under the given parent, or under the root when the parent is null.
 * All create methods except createRelationshipNode hand the new node the one shared keyCounter,
 * whose keys findNode later searches for.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Package-private; callers reach the tree through the WebExpression interface, and the
 * package-level methods (reset, getXML, loadFromEXPNode) are for code in the same package.
 */
class WebExpressionImpl implements WebExpression {
    /**
     * Replaced, not mutated, by reset and loadFromEXPNode, so a WebNode reference taken from
     * getRootNode before one of those calls no longer belongs to this expression afterwards.
     */
    private WebNodeImpl rootNode;
    private WebExpressionHelper helper;
    //instantiated lazily, please only call getter

    private WebObjectsFactory factory;
    /**
     * Supplied from outside through setRFDCounter and only pushed into the root just before
     * serialization; it is not given to nodes at creation.
     */
    private WebRFDCounter rfdCounter;
    /**
     * Created once in the constructor and kept across reset, so key numbering goes on rather than
     * restarting when a new tree is built.
     */
    private WebRFDCounter keyCounter;
    private DOMSupport domSupport;

    /**
     * keyCounter must exist before reset runs, because reset both attaches it to the new root and
     * reseeds it.
     */
    WebExpressionImpl(WebObjectsFactory factory) {
        this.factory = factory;
        domSupport = DOMSupport.newInstance();
        keyCounter = new WebRFDCounter();
        reset();
    }

    /**
     * Asks the root only; clear and the wrapping in loadFromEXPNode set the root's flag directly
     * to control what this reports.
     */
    boolean isModified() {
        return rootNode.isModified();
    }

    void setRFDCounter(WebRFDCounter rfdCounter) {
        this.rfdCounter = rfdCounter;
    }

    public WebNode getRootNode() {
        return rootNode;
    }

    public int getSubExpressionCount() {
        return rootNode.getChildCount();
    }

    /**
     * Searches the whole tree from the root by the keys handed out by keyCounter; an unknown key
     * raises IllegalArgumentException rather than returning null.
     */
    public WebNode findNode(int key) {
        WebNode n = rootNode.findNodeByKey(key);
        if (n == null) {
            throw new IllegalArgumentException("Key not found in collection.");
        }

        return n;
    }

    /**
     * The new root from reset is marked modified so that isModified reports the clearing as a
     * change that needs saving.
     */
    public void clear() throws UnsupportedOperationException {
        reset();
        rootNode.setModified(true);
    }

    /**
     * The root gets key 1 and the counter is then seeded at 2, above the root's key. The helper is
     * dropped so that the next getExpressionHelper builds one over the new tree and not the
     * discarded one.
     */
    void reset() {
        WebOperatorNodeImpl rootNode = new WebOperatorNodeImpl(factory, 14, 1);
        rootNode.setFunctionType(1);
        rootNode.setFunction(19);
        rootNode.setKeyCounter(keyCounter);
        keyCounter.setUniqueID(2);

        this.rootNode = rootNode;
        helper = null;
    }

    public WebTimeNode createTimeNode(String timeString) {
        return createTimeNode(timeString, getRootNode());
    }

    /**
     * A null parent falls back to the root, the same rule the other create methods follow; the key
     * is drawn before the node is appended.
     */
    public WebTimeNode createTimeNode(String timeString, WebNode parent) {
        if (parent == null) {
            parent = rootNode;
        }

        WebTimeNodeImpl node = new WebTimeNodeImpl(factory, 1, keyCounter.getNextUniqueID());
        node.setKeyCounter(keyCounter);
        node.setTime(timeString);

        parent.appendChild(node);
        return node;
    }

    public WebOperatorNode createOperatorNode(int operator, int function) {
        return createOperatorNode(operator, function, rootNode);
    }

    /**
     * The operator code becomes the node's expression type and function is stored separately.
     * createMRPNode builds its sub-tree with this method.
     */
    public WebOperatorNode createOperatorNode(int operator, int function, WebNode parent) throws IllegalArgumentException {
        if (parent == null) {
            parent = rootNode;
        }

        WebOperatorNodeImpl node = new WebOperatorNodeImpl(factory, operator, keyCounter.getNextUniqueID());
        node.setKeyCounter(keyCounter);
        node.setFunction(function);

        parent.appendChild(node);
        return node;
    }

    public WebConstantNode createConstantNode(String value, int dataType) {
        return createConstantNode(value, dataType, rootNode);
    }

    /**
     * dataType is passed to both setDataType and setType, so the node's type always equals its
     * data type when it is created here.
     */
    public WebConstantNode createConstantNode(String value, int dataType, WebNode parent) {
        if (parent == null) {
            parent = rootNode;
        }

        WebConstantNodeImpl node = new WebConstantNodeImpl(factory, 1, keyCounter.getNextUniqueID());
        node.setKeyCounter(keyCounter);
        node.setDataType(dataType);
        node.setValue(value);
        node.setType(dataType);

        parent.appendChild(node);
        return node;
    }

    public WebShortcutNode createShortcutNode(WebObjectInfo oi) throws IllegalArgumentException {
        return createShortcutNode(oi, rootNode);
    }

    /**
     * The null check on oi runs before the node is built, so a rejected call adds nothing to the
     * tree and takes no key.
     */
    public WebShortcutNode createShortcutNode(WebObjectInfo oi, WebNode parent) throws IllegalArgumentException {
        if (parent == null) {
            parent = rootNode;
        }

        if (oi == null) {
            throw new IllegalArgumentException("Cannot create a shortcut node to a null object.");
        }

        WebShortcutNodeImpl node = new WebShortcutNodeImpl(factory, 1, keyCounter.getNextUniqueID());
        node.setKeyCounter(keyCounter);
        node.setTarget(oi);

        parent.appendChild(node);
        return node;
    }

    public WebFormShortcutNode createFormShortcutNode(WebAttribute attribute, WebAttributeForm form) throws IllegalArgumentException {
            return createFormShortcutNode(attribute, form, rootNode);
    }

    /**
     * Both the attribute and its form are required; if either is null, nothing is created and no
     * key is consumed.
     */
    public WebFormShortcutNode createFormShortcutNode(WebAttribute attribute, WebAttributeForm form, WebNode parent) throws IllegalArgumentException {
        if (parent == null) {
            parent = rootNode;
        }

        if (attribute == null || form == null) {
            throw new IllegalArgumentException("Cannot create a shortcut node to a null object.");
        }

        WebFormShortcutNodeImpl node = new WebFormShortcutNodeImpl(factory, 1, keyCounter.getNextUniqueID());
        node.setKeyCounter(keyCounter);
        node.setAttributeInfo(attribute);
        node.setFormInfo(form);
        parent.appendChild(node);
        return node;
    }

    public WebElementsObjectNode createElementsObjectNode() {
        return createElementsObjectNode(rootNode);
    }

    public WebElementsObjectNode createElementsObjectNode(WebNode parent) {
        return createElementsObjectNode(null, parent);
    }

    public WebElementsObjectNode createElementsObjectNode(WebAttribute attribute) {
        return createElementsObjectNode(attribute, rootNode);
    }

    /**
     * attribute may be null, which is how the one-argument and parent-only overloads create a node
     * with no source.
     */
    public WebElementsObjectNode createElementsObjectNode(WebAttribute attribute, WebNode parent) {
        if (parent == null) {
            parent = rootNode;
        }

        WebElementsObjectNodeImpl node = new WebElementsObjectNodeImpl(factory, 1, keyCounter.getNextUniqueID());
        node.setKeyCounter(keyCounter);
        node.setSource(attribute);
        parent.appendChild(node);
        return node;
    }

    public WebOperatorNode createMetricRankOperatorNode(WebObjectInfo metricInfo, int function) throws IllegalArgumentException {
        return createMetricRankOperatorNode(metricInfo, function, rootNode);
    }

    /**
     * The null check and the type-4 check both run before any node is created, so bad input leaves
     * the tree unchanged.
     */
    public WebOperatorNode createMetricRankOperatorNode(WebObjectInfo metricInfo, int function, WebNode parent) throws IllegalArgumentException {
        if (metricInfo == null) {
            throw new IllegalArgumentException("Cannot create metric rank operator node using a null metric.");
        }

        if (metricInfo.getType() != 4) {
            throw new IllegalArgumentException("Invalid metricInfo type. Expected: 4" +
                                   ", found: " + metricInfo.getType() + ".");
        }

        if (parent == null) {
            parent = rootNode;
        }


        // createMRPNode returns the outer node of a three-level sub-tree. Function type 2 then
        // marks it as a rank node, and setFunction replaces the base function createMRPNode chose
        // with the caller's code; for example, function 2 builds the node with function 11, which
        // is then overwritten by 2.
        WebOperatorNodeImpl node = (WebOperatorNodeImpl) createMRPNode(true, function, metricInfo, parent);
            node.setFunctionType(2);
            node.setFunction(function);
        return node;
    }

    /**
     * The switch resolves the base function and property string before any node exists, so an
     * unsupported code throws a localized IllegalArgumentException and leaves the tree unchanged.
     * It then builds parent → subf (operator 10, base function) → rf (operator 10, function 23,
     * properties) → shortcut to the metric, and returns subf.
     */
    private WebOperatorNode createMRPNode(boolean isRank, int function, WebObjectInfo metricInfo, WebNode parent) throws IllegalArgumentException {
        int rfFunction = 23;
        int baseFunction;
        String rfProperties;
        switch (function) {
            case 1:
                baseFunction     = 11;
                rfProperties = "<pr ix=\"4\" v=\"0\"/>";
                break;
            case 2:
                baseFunction     = 11;
                rfProperties = "<pr ix=\"4\" v=\"-1\"/>";
                break;
            case 3:
                baseFunction     = 17;
                rfProperties = "";
                break;
            case 4:
                baseFunction     = 10;
                rfProperties = "<pr ix=\"4\" v=\"0\"/>";
                break;
            case 5:
                baseFunction     = 10;
                rfProperties = "<pr ix=\"4\" v=\"-1\"/>";
                break;
            case 6:
                baseFunction     = 44;
                rfProperties =
                    "";
                break;
            case 7:
                baseFunction     = 6;
                rfProperties =
                    "";
                break;
            case 8:
                baseFunction     = 7;
                rfProperties =
                    "";
                break;
            default:
                String[] objs = {"EnumWebMRPFunction"};
                throw new IllegalArgumentException(
                    ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
                        -2147205107, objs));
        }

        // Percent nodes get an extra property appended; for example, percent with function 5 gives
        // base function 10 and both the "ix=4 v=-1" and "ix=5 v=0" properties, while rank with
        // function 5 keeps only the first.
        if (!isRank) {
            rfProperties = rfProperties +
                    "<pr ix=\"5\" v=\"0\"/>";
        }

        WebOperatorNode subf = createOperatorNode(10,
                baseFunction, parent);
        WebOperatorNode rf   = createOperatorNode(10,
                rfFunction, subf);
        ((WebOperatorNodeImpl) rf).setPropertyStr(rfProperties);
        createShortcutNode(metricInfo, rf);
        return subf;
    }


    public WebOperatorNode createMetricPercentOperatorNode(WebObjectInfo metricInfo, int function) throws IllegalArgumentException {
        return createMetricPercentOperatorNode(metricInfo, function, rootNode);
    }

    public WebOperatorNode createMetricPercentOperatorNode(WebObjectInfo metricInfo, int function, WebNode parent) throws IllegalArgumentException {
        if (metricInfo == null) {
            throw new IllegalArgumentException("Cannot create metric percent operator node using a null metric.");
        }

        if (metricInfo.getType() != 4) {
            throw new IllegalArgumentException("Invalid metricInfo type. Expected: 4" +
                                   ", found: " + metricInfo.getType() + ".");
        }

        if (parent == null) {
            parent = rootNode;
        }

        // Same sub-tree as the rank variant; only isRank=false (the extra property) and function
        // type 3 differ.
        WebOperatorNodeImpl node = (WebOperatorNodeImpl) createMRPNode(false, function, metricInfo, parent);
        node.setFunctionType(3);
        node.setFunction(function);
        return node;
    }

    /**
     * Always passes clearTree=false, so the root operator is written even when it is empty or
     * wraps a single child.
     */
    String getXML() {
        rootNode.setRFDCounter(rfdCounter);
        return domSupport.serialize(getXMLDoc(false));
    }

    /**
     * Builds the fixed envelope f → mi → (in, exp); generateXMLDoc writes the nodes into exp and
     * any object info into in.
     */
    Document getXMLDoc(boolean clearTree) {
        Document doc = domSupport.newDocument();
        Node eleFexp = doc.createElement("f");
        doc.appendChild(eleFexp);
        Node eleMi = doc.createElement("mi");
        eleFexp.appendChild(eleMi);
        Element eleInfo = doc.createElement("in");
        eleMi.appendChild(eleInfo);
        Element eleExpNode = doc.createElement("exp");
        eleMi.appendChild(eleExpNode);
        generateXMLDoc(eleExpNode, eleInfo, clearTree);
        return doc;
    }

    /**
     * The counter is set here too because getXMLDoc can be called without getXML.
     */
    void generateXMLDoc(Node eleExpNode, Node eleInfo, boolean clearTree)  {
        rootNode.setRFDCounter(rfdCounter);
        // With clearTree set, an empty root of expression type 14 writes nothing, leaving exp
        // empty.
        if (clearTree && rootNode.getChildCount() == 0 && rootNode.getExpressionType() == 14)   {
            return;
        }
        else if(clearTree && rootNode.getChildCount() == 1 &&  rootNode.getNodeType() == 4
            && rootNode.getExpressionType() == 14) {
            // A root operator of expression type 14 with one child and function 19 or 20 is
            // skipped, and only its child is written, so the wrapper added by loadFromEXPNode does
            // not appear in the output.
            WebOperatorNode node = (WebOperatorNode)rootNode;
            if (node.getFunction() == 19 || node.getFunction() == 20) {

                 ( (WebNodeImpl)rootNode.getChild(0)).generateXMLDoc(eleExpNode, eleInfo);
                 return;
            }
        }
        rootNode.generateXMLDoc(eleExpNode, eleInfo);
    }

    /*
        Rebuilds the tree from the first nd child of the exp node. A loaded root that
        is not a logic expression gets wrapped in a new logic root node.
    */
    void loadFromEXPNode(Node expNode, WebObjectInfoMap oiMap) throws WebObjectsException {
        //Reset the current filter
        reset();
        // Only the first "nd" child is used; other children are skipped, and the break after
        // loading stops the scan. If there are children but none is "nd", the root from reset
        // stays in place.
        if (expNode.hasChildNodes()) {
            NodeList nodes = expNode.getChildNodes();
            String name;
            Element ndNode;
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                name = node.getNodeName();
                if ("nd".equals(name)) {
                    //We can start with the converting process of just the first node
                    ndNode = (Element) node;
                    //Get the expression type
                    int expressionType = Integer.parseInt(ndNode.getAttribute("et"));

                    //Get the node type
                int nodeType = Integer.parseInt(ndNode.getAttribute("nt"));

                // A missing or non-numeric et or nt attribute makes Integer.parseInt throw
                // NumberFormatException, because a DOM getAttribute returns an empty string for an
                // absent attribute. An unknown node type throws WebObjectsRuntimeException.
                switch (nodeType) {
                    case 3:
                        this.rootNode = new WebConstantNodeImpl(factory, expressionType);
                        break;

                    case 2:
                        this.rootNode = new WebElementsObjectNodeImpl(factory, expressionType);
                        break;

                    case 4:
                        this.rootNode = new WebOperatorNodeImpl(factory, expressionType);
                        break;

                    case 5:
                        this.rootNode = new WebShortcutNodeImpl(factory, expressionType);
                        break;

                    case 1:
                        this.rootNode = new WebFormShortcutNodeImpl(factory, expressionType);
                        break;

                    case 7:
                        this.rootNode = new WebRelationshipNodeImpl(factory, expressionType);
                        break;

                    case 6:
                        this.rootNode = new WebTimeNodeImpl(factory, expressionType);
                        break;

                    default:
                        String[] objs = {ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481561) , String.valueOf(nodeType)};
                        String s = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205103, objs);
                        throw new WebObjectsRuntimeException(s, -2147205103);

                }

                // The counter is attached before loadFromNDNode so that nodes built during the
                // load can draw keys from it.
                rootNode.setKeyCounter(keyCounter);
                rootNode.loadFromNDNode(oiMap, ndNode);
                break;
            }
        }

            // The reset root already has expression type 14, so wrapping only happens when a
            // loaded root of another type replaced it.
            if (rootNode.getExpressionType() != 14) {
                WebOperatorNodeImpl rootNode = new WebOperatorNodeImpl(
                    factory, 14, keyCounter.getNextUniqueID());
                rootNode.setKeyCounter(keyCounter);
                rootNode.setFunction(19);
                rootNode.appendChild(this.rootNode);
                rootNode.setDisplayName(ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481547));
                // Cleared so that loading, together with the wrapping it may need, does not by
                // itself count as an unsaved change.
                rootNode.setModified(false);
                this.rootNode = rootNode;
        }
    }
        else {//Create an empty root node
            // Here the root's key is drawn from the counter instead of being the fixed key 1 that
            // reset uses.
            WebOperatorNodeImpl rootNode = new WebOperatorNodeImpl(
                factory, 14, keyCounter.getNextUniqueID());
            rootNode.setKeyCounter(keyCounter);
            rootNode.setFunction(19);
            rootNode.setDisplayName(ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481547));
            rootNode.setModified(false);
            this.rootNode = rootNode;
    }
    }

    /**
     * Built on first use over this expression; reset sets it to null, so the helper always belongs
     * to the current tree.
     */
    public WebExpressionHelper getExpressionHelper() {
        if (helper == null) {
            helper = new WebExpressionHelperImpl(this);
        }
        return helper;
    }

    public WebRelationshipNode createRelationshipNode() {
        return createRelationshipNode(null);
    }

    /**
     * A null parent falls back to the root, like the other create methods. The node's expression
     * type is fixed at 15.
     */
    public WebRelationshipNode createRelationshipNode(WebNode parent) {
        WebRelationshipNodeImpl ret = new WebRelationshipNodeImpl(factory, 15, keyCounter.getNextUniqueID());
        if(parent == null)
            rootNode.appendChild(ret);
        else
            parent.appendChild(ret);
        return ret;
    }
}
