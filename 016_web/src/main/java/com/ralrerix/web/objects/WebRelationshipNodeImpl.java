package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Represents a relationship node in a prompt tree.
 */
class WebRelationshipNodeImpl extends WebPromptableNodeImpl implements
        WebRelationshipNode {
    /**
     * A boolean that shows that the following sub expression needs to be
     * evaluated.
     */
    private boolean applySubExpression;

    /**
     * A boolean that shows that schema relationship is to be used.
     */
    private boolean useSchema;

    /**
     * Contains all the information thats defines this prompt path.
     */
    private WebRelationshipImpl relationship;

    /**
     * The name of this object used in logging.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebRelationshipNodeImpl";

    /**
     * A constructor.
     * 
     * @param factory
     *            The object factory that knows about this node.
     * @param id
     *            The ID of the node.
     * @param parentID
     *            The ID of the node's parent.
     * @param containingExpression
     *            The container of all node objects.
     */
    WebRelationshipNodeImpl(WebObjectsFactory factory, int id, int parentID,
            WebExpressionImpl containingExpression) {
        // The literal 7 is passed to the superclass as this node's type; reset runs after super so
        // the fields hold their defaults before any caller sees the node.
        super(factory, id, 7, parentID, containingExpression);
        reset();
    }

    /**
     * Initializes all fields of this node to their default values.
     */
    private void reset() {
        applySubExpression = false;
        useSchema = false;
        // A fresh relationship object is created here, so getRelationship never returns null
        // unless setRelationship is given null.
        relationship = new WebRelationshipImpl(factory);
    }

    /*
     * ***********************************************************************
     * ****** Implementation of WebRelationshipNode. ******
     * ***********************************************************************
     */
    /**
     * Returns the value of the applySubExpression property, which indicates
     * whether the following sub expression needs to be evaluated.
     * 
     * @return A boolean that shows if the following sub expression is to be
     *         applied.
     */
    @Override
    public boolean getApplySubExpression() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getApplySubExpression",
                    "Property value", String
                            .valueOf(applySubExpression));
        }
        return (applySubExpression);
    }

    /**
     * Sets the value of the applySubExpression property, which indicates
     * whether the following sub expression needs to be evaluated.
     * 
     * @param newApplySubExpression
     *            A boolean that shows if the following sub expression is to be
     *            applied.
     */
    @Override
    public void setApplySubExpression(boolean newApplySubExpression) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setApplySubExpression",
                    "Property value", String
                            .valueOf(newApplySubExpression));
        }
        applySubExpression = newApplySubExpression;
        // Set this property dirty.
        setModified(true);
    }

    /**
     * Returns the value of the useSchema property, which indicates whether
     * schema relationship is to be used.
     * 
     * @return A boolean that shows if schema relationship is to be used.
     */
    @Override
    public boolean getUseSchema() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUseSchema",
                    "Property value", String
                            .valueOf(useSchema));
        }
        return (useSchema);
    }

    /**
     * Sets the value of the useSchema property, which indicates whether schema
     * relationship is to be used.
     * 
     * @param newUseSchema
     *            A boolean that shows if schema relationship is to be used.
     */
    @Override
    public void setUseSchema(boolean newUseSchema) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setUseSchema",
                    "Property value", String
                            .valueOf(newUseSchema));
        }
        useSchema = newUseSchema;
        // Set this property dirty.
        setModified(true);
    }

    /**
     * Returns the inner relationship definition for this node. Please note that
     * this method returns the actual relationship object, not a copy.
     * 
     * @return WebRelationshipImpl
     */
    @Override
    public WebRelationship getRelationship() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getRelationship",
                    "Property value", relationship);
        }
        // The live object is returned, so changes made through it affect this node directly
        // without calling setModified.
        return (relationship);
    }

    /**
     * Sets the relationship object that contains all the information that
     * defines this prompt path. The given object is used directly, not copied.
     * 
     * @param newRelationship
     *            new relationship for this node
     */
    @Override
    public void setRelationship(WebRelationship newRelationship) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setRelationship",
                    "Property value", String
                            .valueOf(newRelationship));
        }
        // The cast means any WebRelationship that is not a WebRelationshipImpl fails here with a
        // ClassCastException. Unlike the other setters, this one does not mark the node modified.
        relationship = (WebRelationshipImpl) newRelationship;
    }

    /**
     * Returns the name of the following expression. This method looks for the
     * first child of this node that is an expression: if it's a simple column,
     * then return the name of the column; if it's an expression defined
     * inline, then build the name from its operators and operands.
     * 
     * @return The name of the wrapped expression.
     */
    @Override
    String getSubExpDisplayName() {
        // Stays empty when no child qualifies, so the dimensionality and guide text are still
        // appended to an empty name.
        String expressionName = "";

        for (int index = 0; index < getChildCount(); index++) {
            WebNode tempNode = getChild(index);
            // The first expression child decides the name and stops the scan; a filter shortcut
            // only sets the name and the scan continues, so a later expression child or shortcut
            // overrides it.
            if (tempNode.getNodeType() == 4) {
                if (tempNode.getExpressionType() == 14) {
                    expressionName = buildExprName(tempNode, false);
                } else {
                    expressionName = tempNode.getDisplayName();
                }
                break;
            } else if ((tempNode.getNodeType() == 5)
                    && (((WebShortcutNode) tempNode).getTarget() != null)
                    && (((WebShortcutNode) tempNode).getTarget().getType() == 1)) {
                // The cast to WebFilter relies on target type 1 having been checked just above.
                expressionName = ((WebFilter) ((WebShortcutNode) tempNode)
                        .getTarget()).getName();
            }
        }

        // If there is dimensionality set, add it to the name of the node:
        // * all the contiguous dimensions should be on the same string;
        // * if there is only one dimension, show its name;
        // * if there are more than one dimensions, they should be separated
        // by a comma;
        // * if there is more than one dimension, they all should be
        // surrounded by parentheses;
        // * Don't show dimensionality if it is set to none.
        if (super.getDimensionalityType() != 1) {
            StringBuffer sb = new StringBuffer();
            WebDimty nodeDimty = super.getDimensionality();
            // With more than one unit, the unit texts are joined by ", " inside "( ... )", then
            // the connector text and "( name )" follow, and the whole string goes into message
            // -2147481522 as its single argument. For units A and B and name N this gives "( A, B
            // ) <text> ( N )" wrapped by that message.
            if (nodeDimty.size() > 1) {
                sb.append("( ");
                for (int dim = 0; dim < nodeDimty.size(); dim++) {
                    WebDimtyUnit nodeDimtyUnit = nodeDimty.get(dim);
                    switch (nodeDimtyUnit.getUnitType()) {
                        case -2:
                        case -1:
                            // Unit types -2 and -1 use the display name of their target, so the
                            // target must be non-null for those types.
                            sb.append(nodeDimtyUnit.getTarget().getDisplayName());
                            break;
                        case -4:
                            sb.append(ErrorMsgLib
                                    .getAndFormatString(factory
                                            .getIServerSession()
                                            .getDisplayLocale(),
                                            -2147481544));
                            break;
                        case -3:
                            sb
                                    .append(ErrorMsgLib
                                            .getAndFormatString(
                                                    factory
                                                            .getIServerSession()
                                                            .getDisplayLocale(),
                                                    -2147481543));
                            break;
                        case 1:
                            sb
                                    .append(ErrorMsgLib
                                            .getAndFormatString(
                                                    factory
                                                            .getIServerSession()
                                                            .getDisplayLocale(),
                                                    -2147481542));
                            break;
                        default:
                            sb
                                    .append(ErrorMsgLib
                                            .getAndFormatString(
                                                    factory
                                                            .getIServerSession()
                                                            .getDisplayLocale(),
                                                    -2147481541));
                            break;
                    }
                    // Skipping the separator after the last unit keeps trailing commas out of the
                    // name.
                    if (dim < (nodeDimty.size() - 1)) {
                        sb.append(", ");
                    }
                }
                sb
                        .append(" ) ")
                        .append(
                                ErrorMsgLib
                                        .getAndFormatString(
                                                factory.getIServerSession()
                                                        .getDisplayLocale(),
                                                -2147481521))
                        .append(" ( ").append(expressionName).append(" )");
                String[] args = new String[1];
                args[0] = sb.toString();
                expressionName = ErrorMsgLib
                        .getAndFormatString(
                                factory.getIServerSession().getDisplayLocale(),
                                -2147481522,
                                args);
            } else if (nodeDimty.size() == 1) {
                WebDimtyUnit nodeDimtyUnit = nodeDimty.get(0);
                switch (nodeDimtyUnit.getUnitType()) {
                    case -2:
                    case -1:
                        String[] args1 = new String[1];
                        args1[0] = nodeDimtyUnit.getTarget().getDisplayName();
                        sb
                                .append(ErrorMsgLib
                                        .getAndFormatString(
                                                factory.getIServerSession()
                                                        .getDisplayLocale(),
                                                -2147481522,
                                                args1));
                        break;
                    case -4:
                        String[] args2 = new String[1];
                        args2[0] = ErrorMsgLib
                                .getAndFormatString(
                                        factory.getIServerSession()
                                                .getDisplayLocale(),
                                        -2147481544);
                        sb.append(ErrorMsgLib.getAndFormatString(factory
                                .getIServerSession().getDisplayLocale(),
                                -2147481520,
                                args2));
                        break;
                    case -3:
                        String[] args3 = new String[1];
                        args3[0] = ErrorMsgLib
                                .getAndFormatString(
                                        factory.getIServerSession()
                                                .getDisplayLocale(),
                                        -2147481543);
                        sb.append(ErrorMsgLib.getAndFormatString(factory
                                .getIServerSession().getDisplayLocale(),
                                -2147481520,
                                args3));
                        break;
                    case 1:
                        String[] args4 = new String[1];
                        args4[0] = ErrorMsgLib
                                .getAndFormatString(
                                        factory.getIServerSession()
                                                .getDisplayLocale(),
                                        -2147481542);
                        sb.append(ErrorMsgLib.getAndFormatString(factory
                                .getIServerSession().getDisplayLocale(),
                                -2147481520,
                                args4));
                        break;
                    default:
                        String[] args5 = new String[1];
                        args5[0] = ErrorMsgLib
                                .getAndFormatString(
                                        factory.getIServerSession()
                                                .getDisplayLocale(),
                                        -2147481541);
                        sb.append(ErrorMsgLib.getAndFormatString(factory
                                .getIServerSession().getDisplayLocale(),
                                -2147481520,
                                args5));
                        break;
                }
                sb
                        .append(" ")
                        .append(
                                ErrorMsgLib
                                        .getAndFormatString(
                                                factory.getIServerSession()
                                                        .getDisplayLocale(),
                                                -2147481521))
                        .append(" ( ").append(expressionName).append(" )");
                // Here the result is the built string itself, not passed through a further
                // wrapping message as in the multi-unit branch.
                expressionName = sb.toString();
            }
        }

        String nodeFullName;
        // Append the schema or guide description to the expression name.
        if (useSchema) {
            String[] args = new String[1];
            args[0] = ErrorMsgLib.getAndFormatString(factory
                    .getIServerSession().getDisplayLocale(),
                    -2147481516);
            nodeFullName = expressionName
                    + " "
                    + ErrorMsgLib.getAndFormatString(factory
                            .getIServerSession().getDisplayLocale(),
                            -2147481519,
                            args);
        } else {
            // Goes through getRelationship, which logs at FINE level and returns the field; a null
            // relationship would throw here.
            WebObjectInfo guideInfo = getRelationship().getGuide();

            String guideName = "";
            int errMsgID = 0;
            // Guide type 13 and type 15 each pick their own message; any other type, or no guide
            // at all, falls back to -2147481519. With no guide, the same fallback text that the
            // schema branch uses becomes the argument.
            if (guideInfo != null) {
                guideName = guideInfo.getDisplayName();
                if (guideInfo.getType() == 13) {
                    errMsgID = -2147481518;
                } else if (guideInfo.getType() == 15) {
                    errMsgID = -2147481517;
                } else {
                    errMsgID = -2147481519;
                }
            } else {
                guideName = ErrorMsgLib.getAndFormatString(factory
                        .getIServerSession().getDisplayLocale(),
                        -2147481516);
                errMsgID = -2147481519;
            }
            String[] args = new String[1];
            args[0] = guideName;
            nodeFullName = expressionName
                    + " "
                    + ErrorMsgLib.getAndFormatString(factory
                            .getIServerSession().getDisplayLocale(), errMsgID,
                            args);
        }

        return (nodeFullName);
    }

    /**
     * Recursively builds an expression's name by building a string that
     * uniquely identifies an expression. When building the name for the
     * expression, There is a case where we do not need parentheses around the
     * expression. This is denoted by the fromSubExpression parameter. See the
     * recursive method call.
     * 
     * @param node
     *            The node to be represented as a string.
     * @param fromSubExpression
     *            Boolean to decide if sub-expression parentheses should be
     *            used.
     * 
     * @return a string representation of the input node.
     */
    private String buildExprName(WebNode node, boolean fromSubExpression) {
        // Stays empty for a not operator that does not have exactly one child.
        String exprName = "";

        /* Operator nodes are named from their operands; other nodes use their display name. */
        if ((node.getNodeType() == 4) && (node.getExpressionType() == 14)) {
            WebOperatorNode exprNode = (WebOperatorNode) node;

            /* A not operator prefixes the name of its single operand. */
            if (exprNode.getFunction() == 21) {
                if (exprNode.getChildCount() == 1) {
                    exprName = exprNode.getDisplayName() + " "
                            + buildExprName(node.getChild(0), true);
                }
            } else /* All other operators. */
            {
                StringBuffer sb = new StringBuffer();
                // The child count here is this node's, not exprNode's, so the choice to add
                // parentheses depends on how many children the relationship node has.
                if (fromSubExpression && (getChildCount() > 1)) {
                    sb.append("(");
                }
                for (int i = 0; i < exprNode.getChildCount(); i++) {
                    // The operator's display name goes between operands, so for operands a, b and
                    // c with operator X this gives "a X b X c".
                    if (i != 0) {
                        sb.append(" ").append(exprNode.getDisplayName())
                                .append(" ");
                    }
                    // Each operand is named with fromSubExpression set to true, so nested
                    // operators can be wrapped in parentheses.
                    sb.append(buildExprName(exprNode.getChild(i), true));
                }
                if (fromSubExpression && (getChildCount() > 1)) {
                    sb.append(")");
                }
                exprName = sb.toString();
            }
        } else {
            exprName = node.getDisplayName();
        }

        return exprName;
    }

    /**
     * Generates the display XML for this object using the provided builder.
     * 
     * @param builder
     *            The builder used to generate the XML.
     */
    @Override
    void generateTypedDisplayXMLInfo(WebXMLBuilder builder)
            throws WebObjectsException {
        // Add the root element of the object.
        builder.addChild("relationship_node");

        // Add relationship node properties.
        builder.addChild("apply_sub_expression");
        // Booleans are written as "1" and "0"; the XML handlers read them back with
        // WebUtils.convertStringToBoolean.
        builder.addText(applySubExpression ? "1" : "0");
        builder.closeElement();
        builder.addChild("use_schema");
        builder.addText(useSchema ? "1" : "0");
        builder.closeElement();

        // Add the relationship property object if useSchema is false.
        if (!useSchema && (relationship != null)) {
            relationship.generateDisplayXML(builder);
        }
        // Closes relationship_node; the inner elements were closed one by one above, so the
        // nesting stays balanced.
        builder.closeElement();
    }

    /**
     * Generates the display XML for this object using the provided builder.
     * 
     * @param doc
     *            The Document to use in the creation of the XML.
     * @param parent
     *            The parent DOM Element which should be updated with the
     *            display XML.
     */
    @Override
    void generateTypedDisplayXMLInfo(Document doc, Element parent) {

        // Add the root element of the object.
        Element relNodeElement = doc.createElement("relationship_node");
        parent.appendChild(relNodeElement);

        // Add relationship node properties.
        Element e = doc.createElement("apply_sub_expression");
        Text t;
        if (applySubExpression) {
            t = doc.createTextNode("1");
        } else {
            t = doc.createTextNode("0");
        }
        e.appendChild(t);
        relNodeElement.appendChild(e);

        e = doc.createElement("use_schema");
        if (useSchema) {
            t = doc.createTextNode("1");
        } else {
            t = doc.createTextNode("0");
        }
        e.appendChild(t);
        relNodeElement.appendChild(e);

        // Add the relationship property object if schema relationship
        // is not used.
        if (!useSchema && (relationship != null)) {
            // Nothing is appended after this, so the relationship is the last child of
            // relationship_node.
            relationship.generateDisplayXML(doc, relNodeElement);
        }

    }

    /**
     * Builds the long xml string for the body of this object.
     * 
     * @param builder
     *            The XMLBuilder to insert the body's xml into.
     */
    @Override
    void buildTypeSpecificLongBody(WebXMLBuilder builder) {
        // Add the root element of the object.
        builder.addChild("relationship_node");

        // Add relationship node properties.
        builder.addChild("apply_sub_expression");
        builder.addText(applySubExpression ? "1" : "0");
        builder.closeElement();
        builder.addChild("use_schema");
        builder.addText(useSchema ? "1" : "0");
        builder.closeElement();

        // Add the relationship object if schema relationship is not used.
        if (!useSchema && (relationship != null)) {
            relationship.buildXMLBody(builder);
        }

        // closeElements is called by name so it unwinds up to relationship_node, whatever the
        // relationship body left open.
        builder.closeElements("relationship_node", true);
    }

    /**
     * Build the OIs for the properties of this object.
     * 
     * @param builder
     *            The builder into which the OIs should be inserted.
     * @param dependentObject
     *            The object that depends on this object for update.
     */
    @Override
    void buildTypeSpecificOis(WebXMLBuilder builder,
            WebObjectInfoImpl dependentObject) {

        // The parent's OIs are built first, and the relationship's are added only when it exists.
        super.buildTypeSpecificOis(builder, dependentObject);

        if (relationship != null) {
            relationship.buildOis(builder, dependentObject);
        }
    }

    /**
     * Handles the long xml for all properties of this object except for those
     * defined in the parent classes.
     * 
     * @param sax
     *            The SAXSupport object used to manage sub handlers.
     * @param qName
     *            The local (non-namespace prefixed) name of the element.
     * @param attributes
     *            The attributes associated with this element.
     */
    @Override
    void handleTypeSpecificLong(SAXSupport sax, String qName,
            AttributesXt attributes) throws SAXException {
        if ("relationship_node".equals(qName)) {
            // The handler is created only for the relationship_node element and registers itself
            // with sax; the created object is not kept.
            new LongXMLHandler(sax);
        }
    }

    /**
     * Handles the short xml for all properties of this object except for those
     * defined in the parent classes.
     * 
     * @param sax
     *            The SAXSupport object used to manage sub handlers.
     * @param qName
     *            The local (non-namespace prefixed) name of the element.
     * @param attributes
     *            The attributes associated with this element.
     */
    @Override
    void handleTypeSpecificShort(SAXSupport sax, String qName,
            AttributesXt attributes) throws SAXException {
        if ("relationship_node".equals(qName)) {
            new ShortXMLHandler(sax);
        }
    }

    /**
     * Build the short xml for the properties of this object.
     * 
     * @param builder
     *            The builder into which the short xml should be inserted.
     */
    @Override
    void buildTypeSpecificShortXML(WebXMLBuilder builder) {

        builder.addChild("relationship_node");

        // Add relationship node properties.
        builder.addChild("apply_sub_expression");
        // addRawText is used for the short XML, where the long and display XML use addText.
        builder.addRawText(applySubExpression ? "1" : "0");
        builder.closeElement();
        builder.addChild("use_schema");
        builder.addRawText(useSchema ? "1" : "0");
        builder.closeElement();

        if (!useSchema && (relationship != null)) {
            relationship.buildShortXML(builder);
        }

        builder.closeElement();
    }

    class LongXMLHandler extends AbstractHandler {

        LongXMLHandler(SAXSupport sax) {
            super(sax);
        }

        @Override
        protected void doStartElement(String propertyID,
                String propertyLocalName, String qName, AttributesXt attributes)
                throws SAXException {
            // The relationship element is parsed only if use_schema has not yet been read as true,
            // so element order in the input matters. If use_schema comes after relationship, the
            // relationship is still replaced.
            if ((depth == 1) && ("relationship".equals(propertyLocalName))
                    && !useSchema) {
                // A new object replaces the old relationship instead of merging into it.
                relationship = new WebRelationshipImpl(factory);
                relationship.handleLongXML(parser, attributes,
                        dependentContainer);
            }
        }

        protected void doEndElement(String propertyID,
                String propertyLocalName, String qName) throws SAXException {
            // Only direct children of relationship_node are read, so same-named elements nested
            // deeper are ignored.
            if (depth == 1) {
                if ("use_schema".equals(propertyLocalName)) {
                    useSchema = WebUtils.convertStringToBoolean(getText());
                } else if ("apply_sub_expression".equals(propertyLocalName)) {
                    applySubExpression = WebUtils.convertStringToBoolean(getText());
                }
            }
        }
    }

    class ShortXMLHandler extends AbstractHandler {

        ShortXMLHandler(SAXSupport sax) {
            super(sax);
        }

        @Override
        protected void doStartElement(String propertyID,
                String propertyLocalName, String qName, AttributesXt attributes)
                throws SAXException {
            // Same order dependence as the long handler: the relationship is only parsed while
            // useSchema is still false.
            if ((depth == 1) && ("relationship".equals(propertyLocalName))
                    && !useSchema) {
                relationship = new WebRelationshipImpl(factory);
                relationship.handleShortXML(parser, attributes);
            }
        }

        protected void doEndElement(String propertyID,
                String propertyLocalName, String qName) throws SAXException {
            if (depth == 1) {
                if ("use_schema".equals(propertyLocalName)) {
                    useSchema = WebUtils.convertStringToBoolean(getText());
                } else if ("apply_sub_expression".equals(propertyLocalName)) {
                    applySubExpression = WebUtils.convertStringToBoolean(getText());
                }
            }
        }
    }
}
