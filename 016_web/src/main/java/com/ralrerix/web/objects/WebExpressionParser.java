/*
 * Parses an expression XML string into a WebExpressionImpl, either a new one or, when the owner
 * has type 1, the owner filter's existing expression, which is then marked modified. parse()
 * checks the input and runs a SAX pass with a RootExpressionHandler, and handleExpressionXML picks
 * short, long or simplified handling from the expression type on the "exp" element. Simplified XML
 * is read by a tree of inner handlers. Each handler is built with the shared SAXSupport parser, is
 * not stored by its caller, and writes nodes straight into the shared exp field. Object references
 * in the XML are resolved through the factory's object source by getObjectInfo.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.beans.WebException;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Holds the state for one parse: the target expression, its owner, the factory and the XML format.
 * The inner handlers read and change all of it.
 */
public class WebExpressionParser {
    /**
     * Passed as the source class name when getObjectInfo logs a failed object lookup.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebExpressionParser"; //$NON-NLS-1$

    /**
     * Owner of the expression, cast from the constructor's WebObjectInfo, so it must be a
     * WebObjectInfoImpl or null. It is handed to new expressions and to WebNodeImpl.createNode.
     */
    private WebObjectInfoImpl _dependentObject;

    /**
     * Supplies the object source for lookups, the descriptor text for dimensionality errors and
     * the factory for new relationships.
     */
    private WebObjectsFactory _factory;

    /**
     * Raw XML text. parse() rejects it when it is empty.
     */
    private String expXML;

    /**
     * Expression that every handler writes into. parse() returns this same instance.
     */
    protected WebExpressionImpl exp;

    /**
     * XML format given to the constructor. When it is null, handleExpressionXML falls back to the
     * "tp" attribute, but parse() itself refuses to start without it.
     */
    private ExpressionXMLTypes currentType;

    /**
     * For an owner of type 1, the owner must be a WebFilter whose expression is a
     * WebExpressionImpl; parsing then rewrites that expression in place. Any other owner, or null,
     * gets a fresh expression bound to the factory and owner.
     */
    public WebExpressionParser(WebObjectsFactory factory, ExpressionXMLTypes xmlType, String xml, WebObjectInfo owner) {
        this.currentType = xmlType;
        this._dependentObject = (WebObjectInfoImpl) owner;
        this._factory = factory;
        // The null check comes first so that a null owner skips getType and takes the
        // fresh-expression branch.
        if (owner != null && owner.getType() == 1) {
            this.exp = (WebExpressionImpl) ((WebFilter) _dependentObject).getExpression();
            // Marks the reused filter expression as modified before any node is parsed into it.
            this.exp.setModified(true);
        } else {
            this.exp = new WebExpressionImpl(_factory, _dependentObject);
        }
        this.expXML = xml;
    }

    /**
     * Must be called before parse() to have any effect on type 1 nodes, because
     * handleSimplifiedExpressionType only builds a TransactionSQLExpressionHandler when this flag
     * is set on exp.
     */
    public void setIsDossierTransaction(boolean flag) throws WebObjectsException {
        if (this.exp != null) {
            exp.setIsDossierTransaction(flag);
        } else {
            throw new WebObjectsException("'setIsDossierTransaction()' Expression does not exist."); //$NON-NLS-1$	
        }
    }

    /**
     * Accepted only after the expression has been flagged as a dossier transaction. Otherwise it
     * throws, so setIsDossierTransaction(true) has to come first.
     */
    public void setActionType(int actionType) throws WebObjectsException {
        if (this.exp != null && this.exp.isDossierTransaction()) {
            this.exp.setActionType(actionType);
        } else {
            throw new WebObjectsException("'setActionType()' Expression does not exist."); //$NON-NLS-1$
        }
    }

    /**
     * Returns the exp field itself, so a filter owner's expression is the object returned. Every
     * SAXException, including the validation one below, reaches the caller wrapped in
     * WebObjectsException.
     */
    public WebExpression parse() throws WebObjectsException {
        try {
            // Both checks are needed: an empty string has nothing to parse, and the type is
            // required here even though handleExpressionXML could read it from "tp".
            if (StringUtils.isEmpty(expXML) || currentType == null) {
                throw new SAXException("'parse()' needs an non-empty xml string and an expression type specified in the WebExpressionParser constructor."); //$NON-NLS-1$
            }
            // Drives the SAX pass. The root handler receives the start events and routes them on.
            WebUtils.parseXML(expXML, new RootExpressionHandler());
        } catch (SAXException e) {
            throw new WebObjectsException(e);
        }
        return exp;
    }

    // Hands every element of the expression XML to handleExpressionXML
    private class RootExpressionHandler extends AbstractHandler {
        /**
         * Takes an explicit parser. parse() uses the no-argument form.
         */
        RootExpressionHandler(SAXSupport parser) {
            super(parser);
        }

        RootExpressionHandler() {
            super();
        }

        /**
         * Passes the handler's own parser along, so the handlers created further down attach to
         * the same SAXSupport.
         */
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            handleExpressionXML(this.parser, localName, attrs);
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {

        }
    }

    /**
     * Acts only on an element named "exp". Any other name leaves exp untouched and returns it. A
     * type already set wins over the "tp" attribute. For example, tp=2 gives SIMPLIFIED, while
     * tp=7 maps to null and raises an exception. Every failure, including those from the chosen
     * handler, is wrapped in WebObjectsException.
     */
    WebExpression handleExpressionXML(SAXSupport parser, String localName, AttributesXt attrs)
            throws WebObjectsException {
        try {
            if ("exp".equals(localName)) //$NON-NLS-1$
            {
                if (this.currentType == null) {
                    this.currentType = ExpressionXMLTypes.getExpressionType(attrs.getIntValue("tp")); //$NON-NLS-1$
                }

                if (this.currentType == null) {
                    throw new Exception("Expression type doesn't exist or is invalid."); //$NON-NLS-1$
                }
                // SHORT and LONG delegate to the expression itself with the same parser and
                // attributes. SIMPLIFIED builds the tree with the inner handlers.
                switch (this.currentType) {
                    case SHORT:
                        exp.handleShortXML(parser, attrs);
                        break;
                    case LONG:
                        exp.handleRoot(parser, exp.getOwner(), attrs);
                        break;
                    case SIMPLIFIED:
                        // Starts with no node. The handler sets the expression root when the "exp"
                        // element ends.
                        new SimplifiedExpressionHandler(parser, null);
                        break;
                }
            }
        } catch (Exception exc) {
            throw new WebObjectsException(exc);
        }
        return exp;
    }

    /**
     * Fills up to three attribute/form operands of one node. "a"/"fm" fill the first, "a2"/"fm2"
     * the second and "a3"/"fm3" the third, in whatever order the elements appear.
     */
    protected class AttributeFormExpressionHandler extends AbstractHandler {
        WebNode _parent;
        WebFormShortcutNode formShortCutNode1;
        WebFormShortcutNode formShortCutNode2;
        WebFormShortcutNode formShortCutNode3;

        public AttributeFormExpressionHandler(SAXSupport parser, WebNode node) {
            this(parser, node, false);
        }

        public AttributeFormExpressionHandler(SAXSupport parser, WebNode node, boolean isUnitObject) {
            super(parser);
            _parent = node;
            // Both operand nodes are created under the parent before any child element is read, so
            // their order under the parent is fixed at construction and not by XML order.
            formShortCutNode1 = exp.createFormShortcutNode(null, null, _parent, isUnitObject);
            formShortCutNode2 = exp.createFormShortcutNode(null, null, _parent, isUnitObject);
            // Only an operator node (type 4) can get the third operand. "a3" and "fm3" elements
            // therefore apply only where formShortCutNode3 was created.
            if (node.getNodeType() == 4) {
                WebOperatorNode opNode = (WebOperatorNode) node;
                // a third operand is needed only for these two functions
                if (opNode.getFunction() == 17
                        || opNode.getFunction() == 44) {
                    formShortCutNode3 = exp.createFormShortcutNode(null, null, _parent, isUnitObject);
                }
            }
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {

            // The attribute is always looked up as object type 12, whatever "t" says.
            if ("a".equals(localName)) //$NON-NLS-1$
            {
                WebAttribute attribute = (WebAttribute) getObjectInfo(12,
                        attrs);
                formShortCutNode1.setAttributeInfo(attribute);
                // Node type 17 is the grid-unit variant of the form shortcut. Only it takes the
                // "nk" node key, which defaults to empty.
                if (formShortCutNode1.getNodeType() == 17) {
                    ((WebFormShortcutNodeOnGridUnitImpl) formShortCutNode1).setNodeKey(attrs.getStrValue("nk", "")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } else if ("fm".equals(localName)) //$NON-NLS-1$
            {
                // Forms are looked up as object type 21.
                WebAttributeForm form = (WebAttributeForm) getObjectInfo(
                        21, attrs);
                formShortCutNode1.setFormInfo(form);
            } else if ("a2".equals(localName)) //$NON-NLS-1$
            {
                WebAttribute attribute = (WebAttribute) getObjectInfo(12,
                        attrs);
                formShortCutNode2.setAttributeInfo(attribute);
                if (formShortCutNode2.getNodeType() == 17) {
                    ((WebFormShortcutNodeOnGridUnitImpl) formShortCutNode2).setNodeKey(attrs.getStrValue("nk", "")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } else if ("fm2".equals(localName)) //$NON-NLS-1$
            {
                WebAttributeForm form = (WebAttributeForm) getObjectInfo(
                        21, attrs);
                formShortCutNode2.setFormInfo(form);
            } else if ("a3".equals(localName)) //$NON-NLS-1$
            {
                WebAttribute attribute = (WebAttribute) getObjectInfo(12,
                        attrs);
                formShortCutNode3.setAttributeInfo(attribute);
                if (formShortCutNode3.getNodeType() == 17) {
                    ((WebFormShortcutNodeOnGridUnitImpl) formShortCutNode3).setNodeKey(attrs.getStrValue("nk", "")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } else if ("fm3".equals(localName)) //$NON-NLS-1$
            {
                WebAttributeForm form = (WebAttributeForm) getObjectInfo(
                        21, attrs);
                formShortCutNode3.setFormInfo(form);
            } else if ("grid_format".equals(localName) || "header_format".equals(localName)
                    || "child_grid_format".equals(localName) || "child_header_format".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            {
                // Format elements apply to the parent node, not to any of the operand nodes.
                handleFormat(this.parser, (WebNodeImpl) _parent, localName, attrs);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {

        }
    }

    /**
     * Builds an element-list qualification: a shortcut node pointing at the attribute plus an
     * elements object node listing the elements. "e" elements that arrive before the attribute is
     * known are kept in the elements buffer and added once "a" resolves it.
     */
    protected class AttributeElementListHandler extends AbstractHandler {
        WebNode _parent;
        WebShortcutNode shortCutNode;
        WebElementsObjectNode elementsObjectNode;
        WebObjectInfo attribute;
        List<WebElement> elements;

        public AttributeElementListHandler(SAXSupport parser, WebNode node) {
            this(parser, node, false);
        }

        public AttributeElementListHandler(SAXSupport parser, WebNode node, boolean isUnitObject) {
            super(parser);
            _parent = node;
            // The shortcut is created at once with no target. Its target is set when "a" arrives.
            shortCutNode = exp.createShortcutNode(null, node, isUnitObject);
            elements = new ArrayList<WebElement>();
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if ("a".equals(localName)) //$NON-NLS-1$
            {
                // The object type comes from "t" and defaults to 12, so the target need not be an
                // attribute.
                int type = attrs.getIntValue("t", 12); //$NON-NLS-1$
                attribute = getObjectInfo(type, attrs);
                shortCutNode.setTarget(attribute);
                if (shortCutNode.getNodeType() == 17)
                {
                    ((WebShortcutNodeOnGridUnitImpl) shortCutNode).setNodeKey(attrs.getStrValue("nk", "")); //$NON-NLS-1$ //$NON-NLS-2$ 
                }
                // elements read before the attribute are added now
                if (!elements.isEmpty()) {
                    // Creates the elements node from the now-known attribute, copies each buffered
                    // element into it through addAttributeElement and clears the buffer so the
                    // same element is not added twice.
                    elementsObjectNode = exp.createElementsObjectNode(attribute, _parent);
                    for (int k = 0; k < elements.size(); k++) {
                        WebElement e = elements.get(k);
                        addAttributeElement(e.getElementID(), e.getDisplayName(), e.getConsolidationID());
                    }
                    elements.clear();
                }
            } else if ("es".equals(localName)) //$NON-NLS-1$
            {
                // With the attribute known, "es" creates the elements node that later "e" elements
                // go into. Without it, "es" discards anything buffered so far.
                if (attribute != null) {
                    elementsObjectNode = exp.createElementsObjectNode(attribute, _parent);
                } else {
                    elements.clear();
                }
            } else if ("e".equals(localName)) //$NON-NLS-1$
            {
                // Uses "did" as the element id and falls back to "v" when "did" is missing or
                // empty.
                String did = attrs.getStrValue("did", ""); //$NON-NLS-1$ //$NON-NLS-2$
                if (StringUtils.isEmpty(did)) {
                    did = attrs.getStrValue("v", ""); //$NON-NLS-1$ //$NON-NLS-2$
                }
                String n = attrs.getStrValue("n", ""); //$NON-NLS-1$ //$NON-NLS-2$
                String consName = attrs.getStrValue("conid", ""); //$NON-NLS-1$ //$NON-NLS-2$

                // The direct path needs elementsObjectNode to exist already, created by "es" or by
                // "a" with buffered elements.
                if (attribute != null) {
                    addAttributeElement(did, n, consName);
                } else {
                    // Buffered elements keep id, display name and consolidation id until the
                    // attribute is known. The consolidation id is filtered again when they are
                    // re-added.
                    WebElement elem = new WebElementImpl(null, did);
                    elem.setDisplayName(n);
                    elem.setConsolidationID(consName);
                    elements.add(elem);
                }
            } else if ("c".equals(localName)) //$NON-NLS-1$
            {
                // Constants inside the list become value nodes under the parent node.
                new ConstantHandler(this.parser, _parent, attrs);
            } else if ("grid_format".equals(localName) || "header_format".equals(localName) //$NON-NLS-1$ //$NON-NLS-2$
                    || "child_grid_format".equals(localName) || "child_header_format".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
            {
                handleFormat(this.parser, (WebNodeImpl) _parent, localName, attrs);
            }
        }

        /**
         * The consolidation id is kept only when the shortcut's target has type 47 and subtype
         * 12033. For example, a plain type 12 attribute target drops consName and keeps only id
         * and display name.
         */
        protected void addAttributeElement(String did, String v, String consName) {
            WebElement elem = elementsObjectNode.getElements().add(did, v);
            WebObjectInfo attribute = shortCutNode.getTarget();
            if ((attribute.getType() == 47)
                    && (attribute.getSubType() == 12033)) {
                elem.setConsolidationID(consName);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {

        }
    }

    /**
     * Turns nested "nd"/"nds" elements into a node tree. currentNode is the node most recently
     * built, or its negating wrapper. A "nds" start makes it the parent of the following nodes,
     * and the "exp" end installs it as the expression root.
     */
    private class SimplifiedExpressionHandler extends AbstractHandler {
        /**
         * Node the following "nds", format, prompt and root steps apply to. It starts as the node
         * passed in, which is null for a top-level expression.
         */
        private WebNodeImpl currentNode;
        /**
         * Parent for nodes built inside a "nds". It is null outside one and cleared when "nds"
         * ends.
         */
        private WebNodeImpl parentNode;
        /**
         * Prompt read from a "p" element, held until its "nd" ends.
         */
        private WebPrompt prompt;

        public SimplifiedExpressionHandler(SAXSupport parser, WebNodeImpl node) {
            super(parser);
            currentNode = node;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if ("nd".equals(localName)) //$NON-NLS-1$
            {
                WebNodeImpl tempNode = null;
                WebNodeImpl newNode = null;

                // Cleared first so that a prompt from an earlier node never attaches to this one.
                this.prompt = null;

                // A node flagged hasXML is skipped completely, and currentNode stays as it was.
                if (attrs.getBoolValue("hasXML", false)) //$NON-NLS-1$
                {
                    return;
                }

                // A positive "nt" builds the node generically from its attributes and appends it
                // to parentNode, so such nodes must sit inside a "nds". Otherwise the node kind is
                // picked from "et", "fnt" and "fn".
                boolean useOperator = attrs.getIntValue("nt", 0) > 0; //$NON-NLS-1$

                if (useOperator) {
                    newNode = WebNodeImpl.createNode(parser, attrs, _factory, _dependentObject, exp, true);
                    parentNode.appendChild(newNode);
                } else {
                    // "et" has no default here, unlike the other attributes read in this branch.
                    int expressionType = attrs.getIntValue("et"); //$NON-NLS-1$
                    // "fnt" defaults to 1, which gives an ordinary operator node. Any other value
                    // gives an MRP node with isSpecial true only for 2. For example, fnt=3, fn=5
                    // leads to createMRPNode(false, 3, 5, parent).
                    int metricFunctionType = attrs.getIntValue("fnt", 1); //$NON-NLS-1$
                    int function = attrs.getIntValue("fn", 0);//$NON-NLS-1$
                    int node = attrs.getIntValue("node", -1); //$NON-NLS-1$

                    // A current-selector node becomes a shortcut whose placeholders and attribute
                    // are read by a ShortcutNodeHandler after the type dispatch.
                    boolean isCurSelector = attrs.getBoolValue("idc", false); //$NON-NLS-1$ 
                    if (isCurSelector) {
                        newNode = (WebNodeImpl) exp.createShortcutNode(null, parentNode);
                    }

                    else if (expressionType == 13 || expressionType == 21) {
                        newNode = (WebNodeImpl) exp.createShortcutNode(null, parentNode);
                    } else if (expressionType == 15) {
                        WebRelationshipNode relNode = exp.createRelationshipNode(parentNode);
                        newNode = (WebNodeImpl) relNode;
                        if (attrs.getValue("useSchema") != null) //$NON-NLS-1$
                        {
                            relNode.setUseSchema(attrs.getBoolValue("useSchema", false)); //$NON-NLS-1$
                        }
                        if (attrs.getValue("applySubExpr") != null) //$NON-NLS-1$
                        {
                            relNode.setApplySubExpression(attrs.getBoolValue("applySubExpr", false)); //$NON-NLS-1$
                        }
                    } else if (metricFunctionType == 1) {
                        // "node" defaults to -1 when absent.
                        newNode = (WebNodeImpl) exp.createOperatorNode(expressionType, function, parentNode, node);
                    } else {
                        newNode = createMRPNode(metricFunctionType == 2,
                                metricFunctionType, function, parentNode);
                    }

                    // Only positive flag values are applied, so 0 or a missing "ucfg" leaves the
                    // node's flags unchanged.
                    int ucFlags = attrs.getIntValue("ucfg", 0);//$NON-NLS-1$

                    if (ucFlags > 0) {
                        newNode.setUCFlag(ucFlags);
                    }

                    String name = attrs.getStrValue("n", ""); //$NON-NLS-1$ //$NON-NLS-2$

                    // An empty or missing "n" keeps whatever display name the node already has.
                    if (StringUtils.isNotEmpty(name)) {
                        newNode.setDisplayName(name);
                    }

                    // Presence is tested first so that a missing attribute does not overwrite the
                    // node's own value with false.
                    if (attrs.getValue("ce") != null) //$NON-NLS-1$
                    {
                        newNode.setCanExpand(attrs.getBoolValue("ce", false)); //$NON-NLS-1$
                    }

                    if (attrs.getValue("isp") != null) //$NON-NLS-1$
                    {
                        newNode.setIsSpliced(attrs.getBoolValue("isp", false)); //$NON-NLS-1$
                    }

                    boolean isNot = attrs.getBoolValue("not", false);//$NON-NLS-1$

                    // wrap the new node in a negating operator node
                    if (isNot) {
                        // The wrapper is created under parentNode, and newNode is then moved
                        // beneath it. From here on the wrapper, not newNode, takes formats, the
                        // prompt and the root role.
                        tempNode = (WebNodeImpl) exp.createOperatorNode(14,
                                21, parentNode);
                        tempNode.appendChild(newNode);
                    }
                    // Reads the node's child content with a handler chosen by "et". It runs before
                    // the ShortcutNodeHandler, so for a current selector both handlers are created
                    // in that order.
                    handleSimplifiedExpressionType(this.parser, newNode, attrs);
                    if (isCurSelector) {
                        new ShortcutNodeHandler(this.parser, (WebShortcutNode) newNode);
                    }
                }

                // Chooses the negating wrapper when there is one, so that the node's "nds"
                // children and the root step refer to the outer node.
                currentNode = tempNode != null ? tempNode : newNode;
            } else if ("nds".equals(localName)) //$NON-NLS-1$
            {
                // store the current node as the parent of its children
                parentNode = currentNode;
            } else if ("grid_format".equals(localName) || "header_format".equals(localName) //$NON-NLS-1$ //$NON-NLS-2$
                    || "child_grid_format".equals(localName) || "child_header_format".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
            {
                // Formats apply to the current node. Inside a negated node that is the wrapper.
                handleFormat(this.parser, currentNode, localName, attrs);
            } else if ("p".equals(localName)) //$NON-NLS-1$
            {
                // Prompts are looked up as object type 10 and attached only when the enclosing
                // "nd" ends.
                this.prompt = (WebPrompt) getObjectInfo(10, attrs);
            }
        }

        /**
         * Ending "nd" attaches a held prompt as a non-system prompt, so currentNode must be a
         * WebPromptableNode. Ending "nds" drops the parent, and ending "exp" sets the root.
         */
        protected void doEndElement(String uri, String localName, String qName) throws Exception {
            if ("nd".equals(localName)) //$NON-NLS-1$
            {
                if (this.prompt != null) {
                    addPromptInstance(this.prompt, currentNode, false);
                    this.prompt = null;
                }
            } else if ("nds".equals(localName)) //$NON-NLS-1$
            {
                parentNode = null;
            } else if ("exp".equals(localName)) //$NON-NLS-1$
            {
                // Whatever node was current when "exp" closes becomes the expression root. That is
                // the last top-level node built, or its wrapper.
                exp.setRootImpl(currentNode);
            }
        }
    }

    /**
     * Builds a transaction SQL subtree under the given node. parentNode marks where new nodes go.
     * It moves down into operator nodes with function 146 or 129 and back up when a "nds" ends.
     */
    private class TransactionSQLExpressionHandler extends AbstractHandler {
        private WebNodeImpl currentNode;
        private WebNodeImpl parentNode;
        private WebConstantNode constantNode;

        public TransactionSQLExpressionHandler(SAXSupport parser, WebNodeImpl node) {
            super(parser);
            parentNode = node;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if ("nd".equals(localName)) //$NON-NLS-1$
            {
                int expressionType = attrs.getIntValue("et"); //$NON-NLS-1$
                int function = attrs.getIntValue("fn", 0); //$NON-NLS-1$
                // Operator nodes built here always use node index -1.
                int node = -1;

                // A positive "fn" makes an operator node. With "fn" 0 the node kind comes from
                // "et" and is read by a nested handler.
                if (function > 0) {
                    currentNode = (WebNodeImpl) exp.createOperatorNode(expressionType, function, parentNode, node);
                    // For functions 146 and 129, the new node also becomes the parent, so later
                    // "nd" elements land beneath it until the matching "nds" ends.
                    if (function == 146
                            || function == 129) {
                        parentNode.appendChild(currentNode);
                        parentNode = currentNode;
                    }
                } else {
                    // Only types 1, 2 and 10 are read here. Any other "et" with "fn" 0 builds
                    // nothing.
                    switch (expressionType) {
                        case 1:
                            // Type 1 nests another transaction SQL handler with the same parent,
                            // so nested groups are read the same way.
                            new TransactionSQLExpressionHandler(this.parser, parentNode);
                            break;
                        case 2:
                            new AttributeFormQualHandler(parser, parentNode);
                            break;
                        case 10:
                            new MetricQualHandler(parser, parentNode, attrs);
                            break;
                    }
                }

            } else if ("c".equals(localName)) //$NON-NLS-1$
            {
                // Constants attach to the node currently acting as parent.
                new ConstantHandler(this.parser, parentNode, attrs);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {

            if ("nds".equals(localName)) //$NON-NLS-1$
            {
                // Steps back up one level, undoing the descent made for function 146 or 129.
                parentNode = (WebNodeImpl) parentNode.getParent();
            }

        }

    }

    /**
     * Chooses the handler for a simplified node's children from "et". For example, et=5 reads an
     * element list, et=2 or 6 an attribute form qualification, and et=14 a nested simplified
     * expression. Types 10, 13, 21 and 15 need an operator, shortcut and relationship node
     * respectively, because those handlers cast the node. Unknown types get no handler.
     */
    protected void handleSimplifiedExpressionType(SAXSupport parser, WebNodeImpl newNode, AttributesXt attrs)
            throws Exception {
        int expressionType = attrs.getIntValue("et");

        switch (expressionType) {
            case 1:
                // Type 1 is read only for dossier transactions. Otherwise no handler is created
                // for its content.
                if (this.exp.isDossierTransaction()) {
                    new TransactionSQLExpressionHandler(parser, newNode);
                }
                break;

            case 5:
                new AttributeElementListHandler(parser, newNode);
                break;

            case 9:
                new AttributeFormExpressionHandler(parser, newNode);
                break;

            case 12:
                new MetricExpressionHandler(parser, newNode, attrs);
                break;

            case 10:
                new MetricQualHandler(parser, newNode, attrs);
                break;

            case 13:
            case 21:
                new EmbeddedObjectHandler(parser, newNode, expressionType);

                break;

            case 14:
                // A nested simplified expression starts with newNode as its current node, not with
                // null.
                new SimplifiedExpressionHandler(parser, newNode);
                break;

            case 15:
                new RelationshipQualHandler(parser, newNode);
                break;

            case 2:
            case 6:
                new AttributeFormQualHandler(parser, newNode);
                break;
            default:
                break;
        }
    }

    /**
     * Points an embedded-object shortcut at a filter ("f", looked up as type 1) or a report ("r",
     * looked up as type 3). If both appear, the later one is the target.
     */
    private class EmbeddedObjectHandler extends AbstractHandler {
        WebShortcutNode shortCutNode;

        public EmbeddedObjectHandler(SAXSupport parser, WebNode node, int type) {
            super(parser);
            shortCutNode = (WebShortcutNode) node;
            // The expression type is stored on the node at construction, before any child element
            // is read.
            node.setExpressionType(type);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {

            if ("f".equals(localName)) //$NON-NLS-1$
            {
                WebObjectInfoImpl filter = getObjectInfo(1, attrs);
                shortCutNode.setTarget(filter);

            } else if ("r".equals(localName)) //$NON-NLS-1$
            {
                WebObjectInfoImpl report = getObjectInfo(3, attrs);
                shortCutNode.setTarget(report);

            } else if ("grid_format".equals(localName) || "header_format".equals(localName) //$NON-NLS-1$ //$NON-NLS-2$
                    || "child_grid_format".equals(localName) || "child_header_format".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
            {
                handleFormat(this.parser, (WebNodeImpl) shortCutNode, localName, attrs);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {

        }

    }

    /**
     * Reads a relationship qualification with the full simplified-node logic, plus "relation" and
     * "dmy" elements handled at depth 1.
     */
    private class RelationshipQualHandler extends SimplifiedExpressionHandler {
        WebRelationshipNode rsNode;

        public RelationshipQualHandler(SAXSupport parser, WebNodeImpl node) {
            super(parser, node);
            // The node must be a WebRelationshipNode, which the et=15 path in
            // SimplifiedExpressionHandler creates.
            rsNode = (WebRelationshipNode) node;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            // The base processing runs first, so "nd", "nds", formats and prompts are still
            // handled for every element.
            super.doStartElement(uri, localName, qName, attrs);
            // Only elements at depth 1, as counted by AbstractHandler, become a relationship or a
            // dimensionality.
            if (this.depth == 1) {
                if ("relation".equals(localName)) //$NON-NLS-1$
                {
                    new RelationshipHandler(this.parser, rsNode, attrs);
                } else if ("dmy".equals(localName)) //$NON-NLS-1$
                {
                    new DimtyHandler(this.parser, rsNode, attrs);
                }
            }
        }
    }

    /**
     * Adds metric operands as shortcut nodes under the parent and keeps "m" first and "m2" right
     * after it. Reordering relies on each new shortcut being the parent's last child. For example,
     * with c2, m2, m in that order the children go [C], [M2, C], then [M1, M2, C]. With m, c2, m2
     * they go [M1], [M1, C], then [M1, M2, C].
     */
    protected class MetricExpressionHandler extends AbstractHandler {
        WebNode _parent;
        WebNode firstMetric;
        boolean _isUnitObject;

        public MetricExpressionHandler(SAXSupport parser, WebNode node) {
            this(parser, node, false, null);
        }

        public MetricExpressionHandler(SAXSupport parser, WebNode node, boolean isUnitObject) {
            this(parser, node, isUnitObject, null);
        }

        public MetricExpressionHandler(SAXSupport parser, WebNode node, AttributesXt attrs) {
            this(parser, node, false, attrs);
        }

        /**
         * "idcsi" is read only when attributes are passed. A failure reading it is ignored,
         * leaving the parent's flag as it was.
         */
        public MetricExpressionHandler(SAXSupport parser, WebNode node, boolean isUnitObject, AttributesXt attrs) {
            super(parser);
            _parent = node;
            _isUnitObject = isUnitObject;
            firstMetric = null;
            if (attrs != null) {
                try {
                    _parent.setIsIndependentCSI(attrs.getBoolValue("idcsi", false));
                } catch (SAXSupportException e) {
                }
            }
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if ("m".equals(localName)) //$NON-NLS-1$
            {
                handleMetricShortcutNode(attrs);

                // the first metric always becomes the first child
                firstMetric = _parent.getLastChild();
                // With a single child the metric is already first, so nothing moves.
                if (_parent.getChildCount() > 1) {
                    WebNode firsthChild = _parent.getFirstChild();
                    _parent.insertBefore(firstMetric, firsthChild);
                }
            } else if ("m2".equals(localName)) //$NON-NLS-1$
            {
                handleMetricShortcutNode(attrs);

                WebNode lastChild = _parent.getLastChild();
                // A null previous sibling means the new node is the only child. If the previous
                // sibling is the first metric, m2 is already in second place.
                WebNode secondToLastChild = lastChild.getPreviousSibling();
                if (secondToLastChild != null && secondToLastChild != firstMetric) {
                    _parent.insertBefore(lastChild, secondToLastChild);
                }
            } else if ("m3".equals(localName)) //$NON-NLS-1$
            {
                // "m3" is appended with no reordering, so it follows whatever is already there.
                handleMetricShortcutNode(attrs);

            } else if ("c2".equals(localName) || "c3".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
            {
                // "c2" and "c3" constants are appended in document order alongside the metrics.
                new ConstantHandler(this.parser, _parent, attrs);
            } else if ("dmy".equals(localName)) //$NON-NLS-1$
            {
                new DimtyHandler(this.parser, _parent, attrs);
            } else if ("grid_format".equals(localName) || "header_format".equals(localName) //$NON-NLS-1$ //$NON-NLS-2$
                    || "child_grid_format".equals(localName) || "child_header_format".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
            {
                handleFormat(this.parser, (WebNodeImpl) _parent, localName, attrs);
            }
        }

        /**
         * Looks the metric up as object type 4, creates its shortcut under the parent and sets the
         * target explicitly. The node key is read only for the grid-unit variant (type 17).
         */
        private void handleMetricShortcutNode(AttributesXt attrs) throws Exception {
            WebMetric metric = (WebMetric) getObjectInfo(
                    4, attrs);
            WebShortcutNode shortCutNode = exp.createShortcutNode(metric, _parent, _isUnitObject);
            shortCutNode.setTarget(metric);
            if (shortCutNode.getNodeType() == 17) {
                ((WebShortcutNodeOnGridUnitImpl) shortCutNode).setNodeKey(attrs.getStrValue("nk", "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {

        }
    }

    /**
     * Fills one attribute/form shortcut node under the parent from "a" and "fm". Constants and
     * formats in the same block attach to the parent.
     */
    protected class AttributeFormQualHandler extends AbstractHandler {
        WebNode _parent;
        WebFormShortcutNode formShortCutNode;

        public AttributeFormQualHandler(SAXSupport parser, WebNode node) {
            this(parser, node, false);
        }

        public AttributeFormQualHandler(SAXSupport parser, WebNode node, boolean isUnitObject) {
            super(parser);
            _parent = node;
            // The shortcut exists before any child element, so it precedes constants read later
            // under the same parent.
            formShortCutNode = exp.createFormShortcutNode(null, null, _parent, isUnitObject);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if ("a".equals(localName)) //$NON-NLS-1$
            {
                int type = attrs.getIntValue("t", 12); //$NON-NLS-1$
                // The lookup always uses type 12. The "t" value only overwrites the type stored on
                // the result afterwards, which defaults to 12 again.
                WebObjectInfoImpl attribute = getObjectInfo(12, attrs);
                attribute.setTypeInternally(type);
                formShortCutNode.setAttributeInfo((WebAttribute) attribute);
                if (formShortCutNode.getNodeType() == 17) {
                    ((WebFormShortcutNodeOnGridUnitImpl) formShortCutNode).setNodeKey(attrs.getStrValue("nk", "")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } else if ("fm".equals(localName)) //$NON-NLS-1$
            {
                WebAttributeForm form = (WebAttributeForm) getObjectInfo(
                        21, attrs);
                formShortCutNode.setFormInfo(form);
            } else if ("c".equals(localName)) //$NON-NLS-1$
            {
                new ConstantHandler(this.parser, _parent, attrs);
            } else if ("grid_format".equals(localName) || "header_format".equals(localName) //$NON-NLS-1$ //$NON-NLS-2$
                    || "child_grid_format".equals(localName) || "child_header_format".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
            {
                handleFormat(this.parser, (WebNodeImpl) _parent, localName, attrs);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {

        }
    }

    /**
     * Delegates to the expression with a null fourth argument and true as the last, and casts the
     * result to the implementation type that the simplified handler needs.
     */
    protected WebNodeImpl createMRPNode(boolean isSpecial, int mrpType, int function, WebNode parentNode) {
        return (WebNodeImpl) exp.createMRPNode(isSpecial, mrpType, function, null, parentNode, true);
    }

    /**
     * Creates a value node under the given node as soon as it is constructed. A "p" child then
     * attaches a prompt to that value node.
     */
    protected class ConstantHandler extends AbstractHandler {
        WebValueNode valueNode;

        WebPrompt prompt;
        boolean isSystemPrompt;

        public ConstantHandler(SAXSupport parser, WebNode node, AttributesXt attrs) throws Exception {
            super(parser);
            // "dtp" defaults to 8 and is remapped from 3 to 5 before the switch. For example,
            // dtp=3 with nt=23 builds a transaction constant of type 5. 14 to 16 give time nodes,
            // 30 a big-decimal node, and anything else a constant node.
            int dataType = attrs.getIntValue("dtp", 8); //$NON-NLS-1$
            String value = attrs.getStrValue("v", ""); //$NON-NLS-1$ //$NON-NLS-2$
            int expType = attrs.getIntValue("nt", 3); //$NON-NLS-1$
            if (dataType == 3) {
                dataType = 5;
            }
            switch (dataType) {
                case 14:
                case 15:
                case 16:
                    this.valueNode = exp.createTimeNode(value, node);
                    // Time and big-decimal nodes get their data type after creation, while the
                    // constant factories receive it directly.
                    this.valueNode.setDataType(dataType);
                    break;
                case 30:
                    this.valueNode = exp.createBigDecimalNode(value, node);
                    this.valueNode.setDataType(dataType);
                    break;
                default:
                    if (expType == 23) {
                        this.valueNode = exp.createTransactionConstantNode(value, dataType, node);
                    } else {
                        this.valueNode = exp.createConstantNode(value, dataType, node);
                    }
                    break;
            }
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if ("p".equals(localName)) { //$NON-NLS-1$
                this.prompt = (WebPrompt) getObjectInfo(10, attrs);

                // Subtypes 2562 to 2565 and 2567 mark a system prompt. A missing "st" gives -1 and
                // a normal prompt.
                int subType = attrs.getIntValue("st", -1);
                switch (subType) {
                    case 2562:
                    case 2563:
                    case 2564:
                    case 2565:
                    case 2567:
                        isSystemPrompt = true;
                        break;
                    default:
                        isSystemPrompt = false;
                        break;
                }

                // Unlike SimplifiedExpressionHandler, this attaches the prompt at once, so the
                // value node must be a WebPromptableNode.
                addPromptInstance(this.prompt, valueNode, isSystemPrompt);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String qName) throws Exception {
        }
    }

    /**
     * Only a positive "idx" creates a placeholder, so 0 or a missing index adds nothing. The
     * placeholder is made by the node and also registered on the expression.
     */
    private void handlePlaceHolder(SAXSupport parser, WebNode node, AttributesXt attrs) throws SAXSupportException {

        int index = attrs.getIntValue("idx", 0); //$NON-NLS-1$
        if (index > 0) {
            WebNodePlaceHolder placeHolder = node.createPlaceHolder();
            placeHolder.setIndex(index);
            placeHolder.setName(attrs.getStrValue("n", "")); //$NON-NLS-1$ //$NON-NLS-2$
            exp.addPlaceHolder(placeHolder);
        }
    }

    /**
     * The element name selects which of the node's formats ("grid_format", "header_format" and the
     * two child variants) reads the attributes.
     */
    private static void handleFormat(SAXSupport parser, WebNodeImpl node, String localName, AttributesXt attrs)
            throws SAXException {
        node.getFormatImpl(localName).handleFmt(parser, attrs);
    }

    /**
     * Reads a node's dimensionality. Each "ut" element gathers unit settings, a nested "utgt" adds
     * the unit for a resolved target, and the end of "ut" copies the settings onto that unit. A
     * "ut" without a "utgt" fails with a WebException.
     */
    private class DimtyHandler extends AbstractHandler {
        WebDimty dimty;
        int unitType;
        WebDimtyUnit dimtyUnit;
        int aggregation;
        int filtering;
        boolean groupBy;
        int relativePosition;
        WebNode _parentNode;

        /**
         * Defaults for the next unit. "agg", "flt", "gb" and "rps" fall back to these held values,
         * so each "ut" starts from them rather than from the previous unit's settings.
         */
        private void reset() {
            dimtyUnit = null;
            aggregation = 1;
            filtering = 2;
            groupBy = true;
            relativePosition = -1;
            unitType = -4;
        }

        public DimtyHandler(SAXSupport parser, WebNode node, AttributesXt attrs) throws SAXException {
            super(parser);
            _parentNode = node;
            dimty = node.getDimensionality();
            // "cc" and "fres" default to true, and the dimensionality type defaults to 4.
            dimty.setCanContinue(attrs.getBoolValue("cc", true)); //$NON-NLS-1$
            dimty.setFilterRest(attrs.getBoolValue("fres", true)); //$NON-NLS-1$
            node.setDimensionalityType(attrs.getIntValue("dmt", 4));
            // Called before the first "ut" so that it also starts from the defaults.
            reset();
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if ("ut".equals(localName)) //$NON-NLS-1$
            {
                // "utp" falls back to a fixed -4, not to the held value.
                unitType = attrs.getIntValue("utp", -4); //$NON-NLS-1$
                aggregation = attrs.getIntValue("agg", aggregation); //$NON-NLS-1$
                filtering = attrs.getIntValue("flt", filtering); //$NON-NLS-1$
                groupBy = attrs.getBoolValue("gb", groupBy); //$NON-NLS-1$
                relativePosition = attrs.getIntValue("rps", relativePosition); //$NON-NLS-1$

                if (unitType != -1) {
                    if (unitType == -1) {
                        dimtyUnit = dimty.add(unitType);
                    }
                }
            } else if ("utgt".equals(localName)) //$NON-NLS-1$
            {
                // The target's object type follows the unit type: -1 gives 12, -2 gives 14, and
                // any other unit type looks up type 0. For example, utp=-2 resolves the "utgt"
                // object as type 14.
                int type = 0;
                WebObjectInfoImpl attr = null;
                if (unitType == -1) {
                    type = 12;
                }

                else if (unitType == -2) {
                    type = 14;
                }
                attr = getObjectInfo(type, attrs);
                // Adding the unit sets dimtyUnit, which the end of "ut" requires.
                dimtyUnit = dimty.add(attr);

                // Any explicit unit target sets the parent's dimensionality type to 4, replacing
                // the "dmt" value read in the constructor.
                _parentNode.setDimensionalityType(4);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {
            if ("ut".equals(localName)) //$NON-NLS-1$
            {
                // Without a unit from "utgt", the settings have nowhere to go, so the descriptor
                // text is thrown instead.
                if (dimtyUnit == null) {
                    throw new WebException(_factory.getDescriptor("mstrWeb.8022")); //$NON-NLS-1$
                }

                dimtyUnit.setAggregation(aggregation);
                dimtyUnit.setFiltering(filtering);
                dimtyUnit.setGroupBy(groupBy);
                dimtyUnit.setRelativePosition(relativePosition);

                // Resets after applying, so the next "ut" does not inherit this unit's target or
                // settings.
                reset();
            }
        }
    }

    /**
     * Creates a new relationship, attaches it to the node at once and fills its types. A "guide"
     * child at depth 1 sets the guide object.
     */
    private class RelationshipHandler extends AbstractHandler {
        WebRelationshipNode _parentNode;
        WebRelationship relationship;

        public RelationshipHandler(SAXSupport parser, WebRelationshipNode node, AttributesXt attrs) throws SAXException {
            super(parser);
            _parentNode = node;
            relationship = new WebRelationshipImpl(_factory);
            _parentNode.setRelationship(relationship);

            // "rsTp" defaults to 0. A value the relationship rejects with IllegalArgumentException
            // is ignored, leaving the type as it was.
            try {
                relationship.setRelationshipType(attrs.getIntValue("rsTp", 0)); //$NON-NLS-1$
            } catch (IllegalArgumentException e) {
            }
            // Join and partial types default to 1, and the ER type defaults to 2.
            relationship
                    .setJoinType(attrs.getIntValue("joTp", 1));
            relationship
                    .setPartialType(attrs.getIntValue("paTp", 1));
            relationship.setERType(attrs.getIntValue("erTp", 2));
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if (this.depth == 1) {
                if ("guide".equals(localName)) //$NON-NLS-1$
                {
                    // The guide's object type comes from "t" and defaults to 4.
                    int type = attrs.getIntValue("t", 4); //$NON-NLS-1$
                    relationship.setGuide(getObjectInfo(type, attrs));
                } else if ("exp".equals(localName)) //$NON-NLS-1$
                {
                } else if ("joAttrs".equals(localName)) //$NON-NLS-1$
                {

                }
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {

        }
    }

    /**
     * Adds a new prompt instance to the node. A node that is not a WebPromptableNode causes a
     * ClassCastException.
     */
    private static void addPromptInstance(WebPrompt prompt, WebNode node, boolean isSystemPrompt) throws WebObjectsException {
        ((WebPromptableNode) node).getPromptInstances().newPromptInstance(prompt, isSystemPrompt);
    }

    /**
     * Reads a metric qualification under an operator node. "m" sets the metric shortcut's target,
     * while constants, dimensionality and formats attach to the operator itself.
     */
    protected class MetricQualHandler extends AbstractHandler {
        WebNode _parent;
        WebShortcutNode shortCutNode;
        WebMetric metric;
        boolean isMrpNode = false;

        public MetricQualHandler(SAXSupport parser, WebNode node) {
            this(parser, node, false);
        }

        public MetricQualHandler(SAXSupport parser, WebNode node, AttributesXt attrs) {
            this(parser, node, false, attrs);
        }

        public MetricQualHandler(SAXSupport parser, WebNode node, boolean isUnitObject) {
            this(parser, node, isUnitObject, null);
        }

        public MetricQualHandler(SAXSupport parser, WebNode node, boolean isUnitObject, AttributesXt attrs) {
            super(parser);
            _parent = node;
            // The parent must be a WebOperatorNode. Function type 1 means a plain operator, and
            // any other value is handled as an MRP node.
            isMrpNode = ((WebOperatorNode) _parent).getFunctionType() != 1;
            if (!isMrpNode) {
                shortCutNode = exp.createShortcutNode(null, node, isUnitObject);
            } else {
                // an MRP node already holds the shortcut node below its first child
                shortCutNode = (WebShortcutNode) _parent.getFirstChild()
                        .getFirstChild();
            }
            if (attrs != null) {
                try {
                    _parent.setIsIndependentCSI(attrs.getBoolValue("idcsi", false));
                } catch (SAXSupportException e) {
                }
            }
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if ("m".equals(localName)) //$NON-NLS-1$
            {
                metric = (WebMetric) getObjectInfo(4,
                        attrs);
                // With no shortcut, the metric is still stored in the field but no node target is
                // set.
                if (shortCutNode != null) {
                    shortCutNode.setTarget(metric);
                    if (shortCutNode.getNodeType() == 17) {
                        ((WebShortcutNodeOnGridUnitImpl) shortCutNode).setNodeKey(attrs.getStrValue("nk", ""));
                    }
                }
            } else if ("c".equals(localName)) //$NON-NLS-1$
            {
                new ConstantHandler(this.parser, _parent, attrs);
            } else if ("dmy".equals(localName)) //$NON-NLS-1$
            {
                new DimtyHandler(this.parser, _parent, attrs);
            } else if ("grid_format".equals(localName) || "header_format".equals(localName) //$NON-NLS-1$ //$NON-NLS-2$
                    || "child_grid_format".equals(localName) || "child_header_format".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
            {
                handleFormat(this.parser, (WebNodeImpl) _parent, localName, attrs);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {

        }
    }

    /**
     * Completes a current-selector shortcut: "ph" elements add placeholders and "a" sets the
     * attribute target, looked up as type 12.
     */
    private class ShortcutNodeHandler extends AbstractHandler {
        WebShortcutNode node;

        public ShortcutNodeHandler(SAXSupport parser, WebShortcutNode node) {
            super(parser);
            this.node = node;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if ("ph".equals(localName)) //$NON-NLS-1$
            {
                handlePlaceHolder(this.parser, node, attrs);
            } else if ("a".equals(localName)) //$NON-NLS-1$
            {
                WebAttribute attribute = (WebAttribute) getObjectInfo(
                        12, attrs);
                node.setTarget(attribute);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {

        }
    }

    /**
     * "did" is read without a default, so it must be present. "st" defaults to -1, and the name
     * from "n" is set on the returned object, or empty when "n" is absent.
     */
    protected WebObjectInfoImpl getObjectInfo(int objectType, AttributesXt attrs) throws SAXSupportException {
        WebObjectInfoImpl obj = getObjectInfo(attrs.getStrValue("did"), objectType, attrs.getIntValue("st", -1)); //$NON-NLS-1$ //$NON-NLS-2$
        obj.setNameImpl(attrs.getStrValue("n", "")); //$NON-NLS-1$ //$NON-NLS-2$
        return obj;
    }

    /**
     * Asks the factory's object source for the object by id, type and subtype, with false as the
     * last argument. A lookup failure is logged at SEVERE and rethrown as a SAXSupportException so
     * that it can pass out of the SAX callbacks.
     */
    private WebObjectInfoImpl getObjectInfo(String id, int objectType, int subtype) throws SAXSupportException {
        try {
            return (WebObjectInfoImpl) _factory.getObjectSource()
                    .getObject(id, objectType, subtype, false);
        } catch (WebObjectsException e) {
            SAXSupportException sax = new SAXSupportException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "handleTypeSpecificSimplified", "EXCEPTION", sax); //$NON-NLS-1$ //$NON-NLS-2$
            throw sax;
        }
    }

    /**
     * Formats in which an expression XML can be written.
     */
    public enum ExpressionXMLTypes {
        /**
         * These ids are the values the "tp" attribute uses: 1 short, 2 simplified, 3 long.
         */
        SHORT(1),
        SIMPLIFIED(2),
        LONG(3);

        private int _id;

        private ExpressionXMLTypes(int id) {
            this._id = id;
        }

        /**
         * Returns null for an unknown id such as 0 or 4. handleExpressionXML turns that into an
         * exception.
         */
        public static ExpressionXMLTypes getExpressionType(int id) {
            for (ExpressionXMLTypes type : ExpressionXMLTypes.values()) {
                if (type._id == id) {
                    return type;
                }
            }
            return null;
        }
    }
}
