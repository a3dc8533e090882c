/*
 * Serializes a WebExpression tree into nested Block objects, starting at the root node.
 * buildSubExpression picks a per-kind builder from each node's expression type. The branch and
 * relationship builders recurse through addChildNodes back into buildSubExpression for their
 * children. Each builder gets a named block from BlockFactory, writes the shared node properties
 * through buildExpNodeProperties, and then adds object, attribute form, constant, dimensionality,
 * prompt, placeholder or relationship sub-blocks under short property keys. A "not" operator gets
 * no block of its own: its first child is built in its place and marked with the "not" property.
 * The expression, app context and locale given to the constructor are shared by build(), the
 * generic-qualification string builder and the localized prompt names.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebDimty;
import com.ralrerix.web.objects.WebDimtyUnit;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebNodePlaceHolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptInstance;
import com.ralrerix.web.objects.WebPromptableNode;
import com.ralrerix.web.objects.WebRelationship;
import com.ralrerix.web.objects.WebRelationshipNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebValueNode;
import com.ralrerix.web.transform.ExpressionStrings;
import com.ralrerix.web.transform.ExpressionStringsImpl;

import java.util.Locale;

/**
 * Helper class that serializes a webexpression into a block
 */
public class ExpressionBlockBuilder {

    /**
     * The BLP_ constants are the property keys written into blocks, and the BLK_ constants are the
     * block type names passed to BlockFactory. Changing a value changes the key or block name
     * under which that data is written everywhere in this class.
     */
    public static final String BLP_CUSTOMGROUP_PROPERTIES_FILTERING = "flt";
    public static final String BLP_CUSTOMGROUP_PROPERTIES_AGGREGATION = "agg";
    public static final String BLK_EXPNODE_EXPRESSION_TYPE = "et";
    final static String BLK_FILTER_BRANCH_QUAL = "FilterBranchQual";
    final static String BLK_ATTRIBUTE_FORM = "AttributeForm";
    final static String BLP_REPORT_FILTER_INTERACTION = "rfi";
    final static String BLP_DIMTY = "dmy";
    final static String BLP_RELATIVE_POSITION = "rps";
    final static String BLP_GROUP_BY = "gb";
    final static String BLP_UNIT_TARGET = "utgt";
    final static String BLP_UNIT_TYPE = "utp";
    final static String BLP_UNITS = "uts";
    final static String BLP_FILTER_RESTRICTION = "fres";
    final static String BLP_CAN_CONTINUE = "cc";
    final static String BLP_PROMPTS = "prms";
    final static String BLP_PROMPT = "p";
    final static String BLP_HAS_PROMPTS = "hp";
    final static String BLP_HAS_NOT_PARENT = "not";
    final static String BLP_XML = "xml";
    final static String BLK_GENERIC_QUAL = "GenericQual";
    final static String BLK_REPORT_QUAL = "ReportQual";
    final static String BLK_EMBEDDED_FILTER_QUAL = "EmbeddedFilterQual";
    final static String BLK_METRIC_EXPRESSION_QUAL = "MetricExpressionQual";

    final static String BLK_ATTRIBUTE_FORM_EXPRESSION_QUAL = "AttributeFormExpressionQual";
    final static String BLP_REPORT = "r";
    final static String BLP_METRIC2 = "m2";
    final static String BLP_METRIC3 = "m3";
    final static String BLP_CONSTANT2 = "c2";
    final static String BLP_CONSTANT3 = "c3";
    final static String BLP_ATTRIBUTE_FORM2 = "fm2";
    final static String BLP_ATTRIBUTE2 = "a2";
    final static String BLP_ATTRIBUTE_FORM3 = "fm3";
    final static String BLP_ATTRIBUTE3 = "a3";

    final static String BLK_SINGLE_METRIC_QUAL = "SingleMetricQual";
    final static String BLK_CONSTANT_NODE = "ConstantNode";
    final static String BLK_ATTRIBUTE_FORM_QUAL = "AttributeFormQual";

    final static String BLP_FUNCTION = "fn";

    final static String BLK_ATTRIBUTE_ELEMENTS_QUAL = "AttributeElementsQual";
    final static String BLK_DIMTY_OBJECT = "DimtyObject";
    final static String BLK_DIMTY_UNIT = "DimtyUnitObject";
    final static String BLP_FILTER = "f";
    final static String BLP_FUNCTION_TYPE = "fnt";
    final static String BLP_METRIC = "m";
    final static String BLP_VALUE = "v";
    final static String BLP_CONSTANTS = "cs";
    final static String BLP_DATATYPE = "dtp";
    final static String BLP_ATTRIBUTE_FORM = "fm";
    final static String BLP_ELEMENTS = "es";
    final static String BLP_ATTRIBUTE = "a";
    final static String BLP_DIMTY_TYPE = "dmt";
    final static String BLP_NODES = "nds";

    final static String BLK_RELATIONSHIP_NODE = "RelationshipNode";
    final static String BLP_RELATION = "relation";
    final static String BLP_APPLY_SUB_EXPR = "applySubExpr";
    final static String BLP_USE_SCHEMA = "useSchema";
    final static String BLK_RELATIONSHIP = "Relationship";
    final static String BLP_GUIDE = "guide";
    final static String BLP_RELATIONSHIP_TYPE = "rsTp";
    final static String BLP_JOIN_TYPE = "joTp";
    final static String BLP_PARTIAL_TYPE = "paTp";
    final static String BLP_ER_TYPE = "erTp";

    final static String BLP_EXPRESSION = "exp";
    final static String BLP_JOIN_ATTRS = "joAttrs";
    final static String BLP_IS_DYNAMIC_CONDITION = "idc";
    final static String BLP_PLACE_HOLDER = "ph";
    final static String BLK_PLACE_HOLDER = "PlaceHolder";
    final static String BLP_INDEX = "idx";
    final static String BLP_NAME = "n";
    final static String BLP_IS_INDEPENDENT_CSI = "idcsi";
    final static String BLP_UCFLAG = "ucfg";

    /**
     * Expression whose root node build() serializes; buildGenericQual also hands it, with
     * _appContext, to the expression-string helper so each generic node's name is built against
     * the whole expression.
     */
    protected WebExpression exp;
    protected AppContext _appContext;
    private Locale _locale; // the current locale, used to get prompt name information.

    public ExpressionBlockBuilder(WebExpression exp, AppContext context, Locale locale) {
        this.exp = exp;
        _appContext = context;
        _locale = locale;
    }

    /**
     * Writes the object's ID under "did" and its name under "n". It is static so it can fill
     * blocks without a builder instance; buildAttributeFormBlock later overwrites the name with
     * the form's display name.
     */
    public static void buildBasicProperties(Block block, WebObjectInfo info) {
        block.getProperty("did").setValue(info.getID());
        block.getProperty(BLP_NAME).setValue(info.getName());
    }

    /**
     * Serializes the whole expression from its root, with no inherited "not" flag.
     */
    public Block build() throws Exception {
        return buildSubExpression(exp.getRootNode());
    }

    /**
     * To build any sub expression regardless of it is an qualification or not. Child nodes are built recursively
     * through addChildNodes().
     */
    public Block buildSubExpression(WebNode node) throws Exception {
        return buildSubExpression(node, false);
    }

    /**
     * To build any sub expression regardless of it is an qualification or not. Child nodes are built recursively
     * through addChildNodes().
     */
    protected Block buildSubExpression(WebNode node, boolean has_not_parent) throws Exception {
        // Every switch branch, including default, assigns a newly built block, so the flag step
        // below always has a block to write to.
        Block qualBlock = null;

        // Routes on the node's expression type. Types 2 and 6 share the attribute form builder,
        // and every type without a case of its own falls back to buildGenericQual.
        switch (node.getExpressionType()) {

        case 10:
            qualBlock = buildSingleMetricQual(node);
            break;
        case 2:
            qualBlock = buildSingleBaseFormQual(node);
            break;
        case 6:
            qualBlock = buildSingleBaseFormQual(node);
            break;
        case 5:
            qualBlock = buildFilterListQual(node);
            break;
        case 12:
            qualBlock = buildFilterMetricExpression(node);
            break;
        case 9:
            qualBlock = buildSingleBaseFormExpression(node);
            break;
        case 21:
            qualBlock = buildReportQual(node);
            break;
        case 13:
            qualBlock = buildFilterEmbedQual(node);
            break;
        case 14:
            qualBlock = buildFilterBranchQual(node);
            break;
        case 15:
            qualBlock = buildRelationshipQual(node);
            break;
        default:
            qualBlock = buildGenericQual(node);
        }

        // The flag is set when a caller removed a "not" operator above this node. A not(X) pair
        // therefore serializes as one block for X with "not" = true, rather than as two blocks.
        if (has_not_parent) {
            qualBlock.getProperty("not").setValue(true);
        }

        return qualBlock;
    }

    /**
     * Always writes the expression type and the independent-CSI flag. The dimensionality type is
     * written only when it is not 1, placeholder data only when the node has a placeholder, and
     * the UC flag only when it is positive. A block without "dmt" therefore came from a node whose
     * dimensionality type was 1.
     */
    protected void buildExpNodeProperties(Block block, WebNode node) throws Exception {
        block.setOrCreateProperty(BLK_EXPNODE_EXPRESSION_TYPE, "Integer", node.getExpressionType());

        if (node.getDimensionalityType() != 1) {
            block.setOrCreateProperty(BLP_DIMTY_TYPE, "Integer", node.getDimensionalityType());
        }

        block.setOrCreateProperty(BLP_IS_INDEPENDENT_CSI, "Boolean", node.getIsIndependentCSI());

        if (node.hasPlaceHolder()) {
            buildPlaceHolderBlock(block, node);
        }
        if (node.getUCFlag() > 0) {
            block.setOrCreateProperty(BLP_UCFLAG, "Integer", node.getUCFlag());
        }
    }

    /**
     * The node must be a WebOperatorNode, because its function properties are read through a cast.
     * Its children are serialized in order into the list stored under "nds".
     */
    protected Block buildFilterBranchQual(WebNode node) throws Exception {
        Block qualBlock = BlockFactory.getInstance().newBlock(BLK_FILTER_BRANCH_QUAL);

        buildExpNodeProperties(qualBlock, node);
        buildFunctionProps(qualBlock, (WebOperatorNode) node);

        BlockList qualSubblocks = BlockFactory.getInstance().newBlockList();
        qualBlock.getProperty(BLP_NODES).setValue(qualSubblocks);

        // If this branch node is itself a "not" operator, passing isNotNode(node) puts the "not"
        // flag on every child block.
        addChildNodes(node, qualSubblocks, isNotNode(node));

        return qualBlock;
    }

    /**
     * Walks the children by index, so the list order matches the child order. The inherited flag
     * is combined with each child's own "not" status, which means this loop can set the flag but
     * never clears it.
     */
    protected void addChildNodes(WebNode node, BlockList qualSubblocks, boolean has_not_parent) throws Exception {
        for (int j = 0; j < node.getChildCount(); j++) {
            WebNode subNode = node.getChild(j);
            boolean child_has_not_parent = has_not_parent;
            if (isNotNode(subNode)) {
                child_has_not_parent = true;
                // Only the first child of the "not" operator is serialized; any further children
                // of that operator get no block.
                subNode = subNode.getFirstChild();
            }

            Block subBlock = buildSubExpression(subNode, child_has_not_parent);

            qualSubblocks.add(subBlock);
        }
    }

    /**
     * @param subNode
     * @return whether the node is an operator node with the "not" function
     */
    protected boolean isNotNode(WebNode subNode) {
        // The && short-circuits, so the cast to WebOperatorNode is only tried once the node type
        // is 4.
        return subNode.getNodeType() == 4
                && ((WebOperatorNode) subNode).getFunction() == 21;
    }

    /**
     * A WebShortcutNode's target is cast to WebAttribute. Every other node is cast to
     * WebFormShortcutNode and its attribute info is used, so any other node kind fails with
     * ClassCastException.
     */
    protected WebAttribute getWebAttribute(WebNode subNode) {
        return subNode instanceof WebShortcutNode ? (WebAttribute) ((WebShortcutNode) subNode).getTarget()
                : ((WebFormShortcutNode) subNode).getAttributeInfo();
    }

    /**
     * Only works for form shortcut nodes; any other node kind fails the cast.
     */
    protected WebAttributeForm getWebAttributeForm(WebNode subNode) {
        return ((WebFormShortcutNode) subNode).getFormInfo();
    }

    /**
     * Expects an operator whose first child is a shortcut to the attribute and whose last child is
     * an elements-object node. It writes the attribute block under "a", the function properties,
     * and the element list under "es".
     */
    protected Block buildFilterListQual(WebNode node) throws Exception {
        Block qualBlock = BlockFactory.getInstance().newBlock(BLK_ATTRIBUTE_ELEMENTS_QUAL);

        WebOperatorNode opNode = (WebOperatorNode) node;

        buildExpNodeProperties(qualBlock, node);
        WebObjectInfo attribute = ((WebShortcutNode) opNode.getFirstChild()).getTarget();
        buildObjectBlock(qualBlock, attribute, BLP_ATTRIBUTE);
        buildFunctionProps(qualBlock, opNode);

        BlockList qualSubblocks = BlockFactory.getInstance().newBlockList();

        qualBlock.getProperty(BLP_ELEMENTS).setValue(qualSubblocks);

        WebElements elements = ((WebElementsObjectNode) opNode.getLastChild()).getElements();
        // Each element gets its ID under "v" and its display name under "n", plus its element type
        // under "t" only when that type is not 1. For example, three elements give three "Element"
        // blocks in the same order; an empty set leaves an empty list under "es".
        for (int j = 0; j < elements.size(); j++) {
            WebElement ele = elements.get(j);
            Block elementBlock = BlockFactory.getInstance().newBlock("Element");

            elementBlock.getProperty(BLP_VALUE).setValue(ele.getID());

            elementBlock.getProperty("n").setValue(ele.getDisplayName());

            if (ele.getElementType() != 1) {
                elementBlock.getProperty("t").setValue(ele.getElementType());
            }

            qualSubblocks.add(elementBlock);
        }

        return qualBlock;
    }

    /**
     * Protected hook around the static buildBasicProperties. Every object and form block built
     * here goes through it, so an override changes what they all carry.
     */
    protected void createBasicProperties(Block block, WebObjectInfo object) {
        buildBasicProperties(block, object);
    }

    /**
     * Builds a "WebObjectInfo" block with the object's ID and name, adds extra flags for two
     * specific type and subtype cases, and stores the block on the parent under the given property
     * name via setOrCreateProperty.
     */
    protected void buildObjectBlock(Block parentBlock, WebObjectInfo object, String propertyName) throws Exception {
        Block objectBlock = BlockFactory.getInstance().newBlock("WebObjectInfo");
        createBasicProperties(objectBlock, object);

        // For type 12 the object is cast to WebAttribute. "ilk" is written only when the dimension
        // attribute's lock type is 2, and "da" only when the subtype is 3077, so neither flag is
        // ever written as false.
        if (object.getType() == 12) {

            // If the dimension-attribute lookup throws WebObjectsException, the exception is
            // swallowed and the "da" check is skipped too, because it comes after. The block is
            // still attached to the parent.
            try {
                boolean isIlk = ((WebAttribute) object).getDimensionAttribute().getLockType() == 2;
                if (isIlk) {
                    objectBlock.getOrCreateProperty("ilk", "Boolean").setValue(isIlk);
                }
                boolean isDa = object.getSubType() == 3077;
                if (isDa) {
                    objectBlock.getOrCreateProperty("da", "Boolean").setValue(isDa);
                }
            } catch (WebObjectsException e) {
            }

        } else if (object.getType() == 47 && object.getSubType() == 12033) {
            // Only this type 47 / subtype 12033 combination writes "t" and "st" here; other
            // objects get no type fields from this method.
            objectBlock.getOrCreateProperty("t", "Integer").setValue(47);

            objectBlock.getOrCreateProperty("st", "Integer").setValue(12033);
        }

        parentBlock.setOrCreateProperty(propertyName, "Block", objectBlock);
    }

    /**
     * Basic properties are written first, and then the name is replaced by the form's display
     * name. The data type comes from the form's base form data type.
     */
    protected void buildAttributeFormBlock(Block block, WebAttributeForm form, String formPropertyName)
            throws Exception {
        Block formBlock = BlockFactory.getInstance().newBlock(BLK_ATTRIBUTE_FORM);
        createBasicProperties(formBlock, form);
        formBlock.getProperty(BLP_NAME).setValue(form.getDisplayName());
        formBlock.getProperty(BLP_DATATYPE).setValue(form.getBaseAttributeFormDataType());

        block.setOrCreateProperty(formPropertyName, "Block", formBlock);
    }

    /**
     * The function code is always written under "fn"; the caller must supply the operator node
     * that owns the function.
     */
    protected void buildFunctionProps(Block block, WebOperatorNode opNode) throws Exception {
        block.setOrCreateProperty(BLP_FUNCTION, "Integer", opNode.getFunction());
        // the default function type is not written.
        if (opNode.getFunctionType() != 1) {
            block.setOrCreateProperty(BLP_FUNCTION_TYPE, "Integer", opNode.getFunctionType());
        }
    }

    /**
     * The first child supplies both the attribute and its form. The children after it become
     * constants through buildConstantsBlock, and the function properties are written between these
     * steps.
     */
    protected Block buildSingleBaseFormQual(WebNode node) throws Exception {
        Block qualBlock = BlockFactory.getInstance().newBlock(BLK_ATTRIBUTE_FORM_QUAL);
        WebOperatorNode opNode = (WebOperatorNode) node;
        buildExpNodeProperties(qualBlock, node);
        buildObjectBlock(qualBlock, getWebAttribute(opNode.getFirstChild()), BLP_ATTRIBUTE);
        if (opNode.getFirstChild() != null) {
            buildAttributeFormBlock(qualBlock, getWebAttributeForm(opNode.getFirstChild()), BLP_ATTRIBUTE_FORM);
        }
        buildFunctionProps(qualBlock, opNode);
        buildConstantsBlock(qualBlock, opNode);
        return qualBlock;
    }

    /**
     * Starts at index 1 because child 0 is the operand, and casts every remaining child to
     * WebValueNode. For example, an operator with 3 children yields 2 constant blocks; with one
     * child, an empty list is still written under "cs".
     */
    protected void buildConstantsBlock(Block block, WebOperatorNode opNode) throws Exception {
        BlockList constantBlocks = BlockFactory.getInstance().newBlockList();
        block.setOrCreateProperty(BLP_CONSTANTS, "List", constantBlocks);
        int nc = opNode.getChildCount();
        for (int i = 1; i < nc; i++) {
            WebValueNode child = (WebValueNode) opNode.getChild(i);
            Block constantBlock = buildConstantBlock(child);
            constantBlocks.add(constantBlock);
        }
    }

    /**
     * The data type is passed through mapVTToDD before it is stored. A constant that contains
     * prompts gets prompt information in place of a "v" value.
     */
    protected Block buildConstantBlock(WebValueNode child) throws Exception {
        Block constantBlock = BlockFactory.getInstance().newBlock(BLK_CONSTANT_NODE);

        // for a constant node, the type is taken from the constant itself.
        int type = child.getDataType();
        if (child.getNodeType() == 3) {
            type = ((WebConstantNode) child).getType();
        }
        constantBlock.getProperty(BLP_DATATYPE).setValue(mapVTToDD(type));

        if (child.containsPrompts()) {
            buildPromptInformation(constantBlock, child);
        } else {
            constantBlock.getProperty(BLP_VALUE).setValue(child.getValue());
        }
        return constantBlock;
    }

    /**
     * For function types 2 and 3 the metric shortcut sits one level deeper, under the first
     * child's first child; otherwise it is the first child itself. Constants come from children 1
     * onwards, and the dimensionality comes from the operator or its first child.
     */
    protected Block buildSingleMetricQual(WebNode node) throws Exception {
        Block qualBlock = BlockFactory.getInstance().newBlock(BLK_SINGLE_METRIC_QUAL);
        WebOperatorNode opNode = (WebOperatorNode) node;
        buildExpNodeProperties(qualBlock, node);

        WebNode firstChild = null;
        int functionType = opNode.getFunctionType();
        // Example: with function type 3 and the tree op → wrapper → shortcut, the shortcut under
        // the wrapper is used; with any other type, op → shortcut is used directly.
        if (functionType == 2
                || functionType == 3) {
            firstChild = opNode.getFirstChild().getFirstChild();
        } else {
            firstChild = opNode.getFirstChild();
        }
        WebObjectInfo objectInfo = ((WebShortcutNode) firstChild).getTarget();
        buildObjectBlock(qualBlock, objectInfo, BLP_METRIC);
        buildFunctionProps(qualBlock, opNode);
        buildConstantsBlock(qualBlock, opNode);

        buildDimtyBlock(qualBlock, opNode);
        return qualBlock;
    }

    /**
     * build filter qualification for attribute Form Expression
     * 
     * @param node
     * @return
     */
    protected Block buildSingleBaseFormExpression(WebNode node) throws Exception {

        Block qualBlock = BlockFactory.getInstance().newBlock(BLK_ATTRIBUTE_FORM_EXPRESSION_QUAL);
        WebOperatorNode webOpNode = (WebOperatorNode) node;
        buildExpNodeProperties(qualBlock, node);

        WebNode subNode = webOpNode.getFirstChild();

        buildObjectBlock(qualBlock, getWebAttribute(subNode), BLP_ATTRIBUTE);
        buildAttributeFormBlock(qualBlock, getWebAttributeForm(subNode), BLP_ATTRIBUTE_FORM);
        buildFunctionProps(qualBlock, webOpNode);
        subNode = subNode.getNextSibling();
        buildObjectBlock(qualBlock, getWebAttribute(subNode), BLP_ATTRIBUTE2);
        buildAttributeFormBlock(qualBlock, getWebAttributeForm(subNode), BLP_ATTRIBUTE_FORM2);
        if (webOpNode.getFunction() == 17
                || webOpNode.getFunction() == 44) {
            subNode = subNode.getNextSibling();
            buildObjectBlock(qualBlock, getWebAttribute(subNode), BLP_ATTRIBUTE3);
            buildAttributeFormBlock(qualBlock, getWebAttributeForm(subNode), BLP_ATTRIBUTE_FORM3);
        }
        return qualBlock;
    }

    /**
     * Finds the first operand the same way buildSingleMetricQual does. If it is missing or is not
     * node type 5, a generic block is built instead; otherwise a metric-expression block is built,
     * with up to two more operands and the dimensionality.
     */
    protected Block buildFilterMetricExpression(WebNode node) throws Exception {
        WebOperatorNode opNode = (WebOperatorNode) node;

        WebNode firstChild = null;
        int functionType = opNode.getFunctionType();
        if (functionType == 2
                || functionType == 3) {
            firstChild = opNode.getFirstChild().getFirstChild();
        } else {
            firstChild = opNode.getFirstChild();
        }

        Block qualBlock = null;
        if (firstChild == null || firstChild.getNodeType() != 5) {
            qualBlock = buildGenericQual(node);

            // buildGenericQual already wrote this node's own expression type under "et"; this
            // overwrites it with 1 on the fallback block.
            qualBlock.getProperty(BLK_EXPNODE_EXPRESSION_TYPE).setValue(1);
        } else {
            qualBlock = BlockFactory.getInstance().newBlock(BLK_METRIC_EXPRESSION_QUAL);

            WebShortcutNode shortcutNode = (WebShortcutNode) firstChild;

            WebObjectInfo obj = shortcutNode.getTarget();
            buildObjectBlock(qualBlock, obj, BLP_METRIC);

            WebNode nextSibling = shortcutNode.getNextSibling();
            // The second operand goes under "m2" when it has node type 5, or under "c2" as a
            // constant block when it has node type 3. Any other node type writes neither key.
            if (nextSibling.getNodeType() == 5) {
                WebObjectInfo obj2 = ((WebShortcutNode) nextSibling).getTarget();
                buildObjectBlock(qualBlock, obj2, BLP_METRIC2);
            } else if (nextSibling.getNodeType() == 3) {
                WebConstantNode child = (WebConstantNode) nextSibling;
                Block constantBlock = buildConstantBlock(child);
                qualBlock.setOrCreateProperty(BLP_CONSTANT2, "Block", constantBlock);
            }

            // Functions 17 and 44 have a third operand, serialized the same way under "m3" or
            // "c3".
            if (opNode.getFunction() == 17
                    || opNode.getFunction() == 44) {
                nextSibling = nextSibling.getNextSibling();
                if (nextSibling.getNodeType() == 5) {
                    WebObjectInfo obj2 = ((WebShortcutNode) nextSibling).getTarget();
                    buildObjectBlock(qualBlock, obj2, BLP_METRIC3);
                } else if (nextSibling.getNodeType() == 3) {
                    WebConstantNode child = (WebConstantNode) nextSibling;
                    Block constantBlock = buildConstantBlock(child);
                    qualBlock.setOrCreateProperty(BLP_CONSTANT3, "Block", constantBlock);
                }
            }

            // In this branch the node properties are written after the operand blocks. Their keys
            // differ from the operand keys, so this order does not change the block's content.
            buildFunctionProps(qualBlock, opNode);
            buildExpNodeProperties(qualBlock, node);

            buildDimtyBlock(qualBlock, opNode);
        }
        return qualBlock;
    }

    /**
     * Here the node itself is the shortcut; its target is written as an object block under "f".
     */
    protected Block buildFilterEmbedQual(WebNode node) throws Exception {
        Block qualBlock = BlockFactory.getInstance().newBlock(BLK_EMBEDDED_FILTER_QUAL);

        buildExpNodeProperties(qualBlock, node);

        WebShortcutNode shortcutNode = (WebShortcutNode) node;
        WebObjectInfo filter = shortcutNode.getTarget();
        buildObjectBlock(qualBlock, filter, BLP_FILTER);

        return qualBlock;
    }

    /**
     * The node itself is the shortcut; its target is written as an object block under "r".
     */
    protected Block buildReportQual(WebNode node) throws Exception {
        Block qualBlock = BlockFactory.getInstance().newBlock(BLK_REPORT_QUAL);

        buildExpNodeProperties(qualBlock, node);

        WebShortcutNode shortcutNode = (WebShortcutNode) node;

        WebObjectInfo report = shortcutNode.getTarget();

        buildObjectBlock(qualBlock, report, BLP_REPORT);

        return qualBlock;
    }

    /**
     * Fallback for any expression type without a builder of its own. The block's name is the
     * readable expression text for this node. The node's short XML is stored only when no prompt
     * or placeholder data was written.
     */
    protected Block buildGenericQual(WebNode node) throws Exception {
        Block qualBlock = BlockFactory.getInstance().newBlock(BLK_GENERIC_QUAL);

        buildExpNodeProperties(qualBlock, node);

        // A new ExpressionObject and string builder are created for each generic node;
        // buildExpressionParts limits the produced text to the given node.
        ExpressionObject object = WebBeanFactory.getInstance().newExpressionObject(exp, _appContext);
        ExpressionStrings builder = new ExpressionStringsImpl(object);
        builder.buildExpressionParts(node);
        String name = builder.getExpressionStr();

        qualBlock.getProperty(BLP_NAME).setValue(name);

        boolean writeXMLInBlock = true;
        // Only nodes that are WebPromptableNode and have at least one prompt instance get prompt
        // information, and those skip the XML.
        if (node instanceof WebPromptableNode) {
            WebPromptableNode promptNode = (WebPromptableNode) node;
            if (hasPrompts(promptNode)) {
                buildPromptInformation(qualBlock, promptNode);
                writeXMLInBlock = false;
            }
        }

        // A placeholder on a shortcut node adds the target attribute under "a" when the target is
        // non-null. The XML is suppressed even when the target is null.
        if (node.hasPlaceHolder() && node instanceof WebShortcutNode) {
            WebObjectInfo attr = ((WebShortcutNode) node).getTarget();
            if (attr != null) {
                qualBlock.getOrCreateProperty(ExpressionBlockBuilder.BLP_ATTRIBUTE, "Block");
                buildObjectBlock(qualBlock, attr, BLP_ATTRIBUTE);
            }
            writeXMLInBlock = false;
        }

        // the xml is only written when no prompt or placeholder information was written.
        if (writeXMLInBlock) {
            qualBlock.getProperty(BLP_XML).setValue(node.getShortXML());
        }

        return qualBlock;
    }

    /**
     * create relationship qualification block.
     * 
     * @param node
     * @throws Exception
     */
    protected Block buildRelationshipQual(WebNode node) throws Exception {
        // Writes the apply-sub-expression and use-schema flags, the shared node properties, the
        // dimensionality and the relation block, and then the children under "nds". Children start
        // with no inherited "not" flag, but a child that is itself a "not" operator is still
        // flagged by addChildNodes.
        Block relationshipNodeBlock = BlockFactory.getInstance().newBlock(BLK_RELATIONSHIP_NODE);
        WebRelationshipNode relationshipNode = (WebRelationshipNode) node;
        relationshipNodeBlock.getProperty(BLP_APPLY_SUB_EXPR).setValue(relationshipNode.getApplySubExpression());

        relationshipNodeBlock.getProperty(BLP_USE_SCHEMA).setValue(relationshipNode.getUseSchema());

        buildExpNodeProperties(relationshipNodeBlock, node);
        buildDimtyBlock(relationshipNodeBlock, relationshipNode);
        buildRelationBlock(relationshipNodeBlock, relationshipNode);

        BlockList sub1Blocks = BlockFactory.getInstance().newBlockList();
        relationshipNodeBlock.getProperty(BLP_NODES).setValue(sub1Blocks);

        addChildNodes(node, sub1Blocks, false);

        return relationshipNodeBlock;
    }

    /**
     * Writes nothing when the node has no prompt instances. Otherwise only the first instance is
     * used: its name, prompt definition ID and subtype go into a "WebObjectInfo" block stored
     * under "p".
     */
    protected void buildPromptInformation(Block qualBlock, WebPromptableNode promptNode) throws Exception {
        if (!hasPrompts(promptNode)) {
            return;
        }

        WebPromptInstance promptInstance = promptNode.getPromptInstances().get(0); // only the first prompt
        // instance is used.
        String promptName = getPromptName(promptInstance);

        Block promptInstanceBlock = BlockFactory.getInstance().newBlock("WebObjectInfo"); // the "WebObjectInfo" block
                                                                                         // will have ID and prompt
                                                                                         // name for prompted constants.
        promptInstanceBlock.getProperty(BLP_NAME).setValue(promptName);

        promptInstanceBlock.getProperty("did").setValue(promptInstance.getPromptDef().getID());

        promptInstanceBlock.getProperty("st").setValue(promptInstance.getPromptDef().getSubType());

        qualBlock.getProperty(BLP_PROMPT).setValue(promptInstanceBlock);
    }

    /**
     * True once at least one prompt instance is present.
     */
    protected boolean hasPrompts(WebPromptableNode promptNode) {
        return promptNode.getPromptInstances().size() > 0;
    }

    /**
     * Gets the prompt name.
     * 
     * @param promptInstance the prompt instance
     * 
     * @return the prompt name
     */
    private String getPromptName(WebPromptInstance promptInstance) {
        // New prompts, and prompts with the 0x8000 state bit set, use their raw display name, or
        // their title when that name is empty. All other prompts are populated if needed, and
        // their display name is formatted into a localized message for the builder's locale.
        WebPrompt prompt = promptInstance.getPromptDef();
        String promptName = null;

        if (prompt.isNew() || (prompt.getState() & 0x8000) != 0) {
            // a deleted or new prompt: use its display name, or its title if that is empty.
            promptName = prompt.getDisplayName();
            if (StringUtils.isEmpty(promptName)) {
                promptName = prompt.getTitle();
            }
        } else {
            // a normal prompt is populated first if needed.
            if (!prompt.isPopulated()) {
                // Flags are set to 2 before populate(). A failed population is swallowed, so the
                // message then uses whatever display name the prompt already holds.
                prompt.setFlags(2);
                try {
                    prompt.populate();
                } catch (WebObjectsException e) {
                }
            }

            // return the localized prompt name.
            promptName = ErrorMsgLib.getAndFormatString(_locale, -2147481007,
                    new String[] { prompt.getDisplayName() });
        }

        return promptName;
    }

    /**
     * 
     * @param relationshipNode
     * @throws Exception
     */
    private void buildRelationBlock(Block relationshipNodeBlock, WebRelationshipNode relationshipNode)
            throws Exception {
        // A null relationship leaves "relation" unset. Otherwise each of the four type codes is
        // written only when it is nonzero, and a non-null guide gets an object block with its type
        // and subtype.
        WebRelationship relation = relationshipNode.getRelationship();
        if (relation == null) {
            return;
        }

        Block relationExpressionBlock = BlockFactory.getInstance().newBlock(BLK_RELATIONSHIP);
        relationshipNodeBlock.getProperty(BLP_RELATION).setValue(relationExpressionBlock);

        if (relation.getRelationshipType() != 0) {
            relationExpressionBlock.getProperty(BLP_RELATIONSHIP_TYPE).setValue(relation.getRelationshipType());
        }

        if (relation.getJoinType() != 0) {
            relationExpressionBlock.getProperty(BLP_JOIN_TYPE).setValue(relation.getJoinType());
        }

        if (relation.getPartialType() != 0) {
            relationExpressionBlock.getProperty(BLP_PARTIAL_TYPE).setValue(relation.getPartialType());
        }

        if (relation.getERType() != 0) {
            relationExpressionBlock.getProperty(BLP_ER_TYPE).setValue(relation.getERType());
        }

        if (relation.getGuide() != null) {
            buildObjectBlock(relationExpressionBlock, relation.getGuide(), BLP_GUIDE);
            // Reads back the block that buildObjectBlock just stored under "guide" in order to add
            // "t" and "st". This relies on buildObjectBlock storing it under that same key.
            Block attributeBlock = (Block) relationExpressionBlock.getProperty(BLP_GUIDE).getValue();

            attributeBlock.getProperty("t").setValue(relation.getGuide().getType());

            attributeBlock.getProperty("st").setValue(relation.getGuide().getSubType());

        }

    }

    /**
     * When the node's own dimensionality type is 1, or is 7 with an empty dimensionality, the
     * first child is used instead, but only if the child's type is not 1; otherwise nothing is
     * written. Example: an operator of type 1 whose first child has type 7 with two units
     * serializes the child's two units under "dmy".
     */
    protected void buildDimtyBlock(Block block, WebNode opNode) throws Exception {
        WebNode firstChild = null;
        if (opNode.getDimensionalityType() == 1
                || (opNode.getDimensionalityType() == 7 && opNode.getDimensionality()
                        .isEmpty())) {
            firstChild = opNode.getFirstChild();
            if (firstChild != null && firstChild.getDimensionalityType() != 1) {
                opNode = firstChild;
            } else {
                return;
            }
        }
        WebDimty dimty = opNode.getDimensionality();

        // A node chosen this way can still be type 7 with an empty dimensionality, and then no
        // "dmy" block is written.
        if (opNode.getDimensionalityType() == 7 && dimty.isEmpty()) {
            return;
        }

        Block dimtyBlock = BlockFactory.getInstance().newBlock(BLK_DIMTY_OBJECT);

        // Both flags are written only when false, so a missing "cc" or "fres" key means the value
        // was true.
        if (!dimty.getCanContinue()) {
            dimtyBlock.getProperty(BLP_CAN_CONTINUE).setValue(false);
        }

        if (!dimty.getFilterRest()) {
            dimtyBlock.getProperty(BLP_FILTER_RESTRICTION).setValue(false);
        }

        // The "dmy" block is attached before any units are added. An empty dimensionality of any
        // other type gets a block with no "uts" list.
        block.getProperty(BLP_DIMTY).setValue(dimtyBlock);

        if (!dimty.isEmpty()) {
            BlockList unitBlocks = BlockFactory.getInstance().newBlockList();
            dimtyBlock.getProperty(BLP_UNITS).setValue(unitBlocks);
            int count = dimty.size();

            // Each unit, in order, gets its name, unit type, optional target object, aggregation,
            // filtering, group-by and relative position.
            for (int i = 0; i < count; i++) {
                WebDimtyUnit dimtyUnit = dimty.get(i);
                Block dimtyUnitBlock = BlockFactory.getInstance().newBlock(BLK_DIMTY_UNIT);

                dimtyUnitBlock.getProperty("n").setValue(dimtyUnit.getDisplayName());

                dimtyUnitBlock.getProperty(BLP_UNIT_TYPE).setValue(dimtyUnit.getUnitType());

                WebObjectInfo objectInfo = dimtyUnit.getTarget();
                if (objectInfo != null) {
                    buildObjectBlock(dimtyUnitBlock, objectInfo, BLP_UNIT_TARGET);
                }

                dimtyUnitBlock.getProperty(BLP_CUSTOMGROUP_PROPERTIES_AGGREGATION).setValue(dimtyUnit.getAggregation());

                dimtyUnitBlock.getProperty(BLP_CUSTOMGROUP_PROPERTIES_FILTERING).setValue(dimtyUnit.getFiltering());

                dimtyUnitBlock.getProperty(BLP_GROUP_BY).setValue(dimtyUnit.getGroupBy());

                dimtyUnitBlock.getProperty(BLP_RELATIVE_POSITION).setValue(dimtyUnit.getRelativePosition());

                unitBlocks.add(dimtyUnitBlock);
            }
        }
    }

    /**
     * The guard means callers need not check for a placeholder first. A placeholder marks the
     * block with "idc" = true and adds a block holding its index, plus its name only when that
     * name is non-empty.
     */
    private void buildPlaceHolderBlock(Block qualBlock, WebNode node) throws Exception {
        if (!node.hasPlaceHolder()) {
            return;
        }

        qualBlock.setOrCreateProperty(BLP_IS_DYNAMIC_CONDITION, "Boolean", true);

        WebNodePlaceHolder webPlaceHolder = node.getPlaceHolder();

        Block placeHolderBlock = BlockFactory.getInstance().newBlock(BLK_PLACE_HOLDER);
        placeHolderBlock.getProperty(BLP_INDEX).setValue(webPlaceHolder.getIndex());

        String phName = webPlaceHolder.getName();
        if (StringUtils.isNotEmpty(phName)) {
            placeHolderBlock.getProperty(BLP_NAME).setValue(phName);
        }

        qualBlock.setOrCreateProperty(BLP_PLACE_HOLDER, "Block", placeHolderBlock);
    }

    /**
     * Method map "VisualType" value to "DssTypes" define.
     * 
     * @param visualType
     * @return
     */
    private int mapVTToDD(int visualType) {
        int retVal = visualType;

        switch (visualType) {
        case 3:
            retVal = 1;
            break;
        case 5:
            retVal = 5;
            break;
        case 8:
            retVal = 8;
            break;
        case 20:
            retVal = 34;
            break;
        case 22:
            retVal = 22;
            break;
        default:
        }

        return retVal;
    }

}
