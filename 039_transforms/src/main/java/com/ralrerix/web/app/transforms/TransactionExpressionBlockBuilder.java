/*
 * Extends the expression block builder so that transaction expressions produce blocks tagged with
 * the node key of the operand they came from. Operands here can include grid unit shortcuts (node
 * type 17) and field shortcuts (type 18). The _nodeKey field is shared state. Each overridden
 * build method saves it and sets it from the operand being built. In the meantime
 * createBasicProperties stamps it as "nk" on the blocks created. The method then restores the
 * saved value so a nested build does not leak its key to the caller. Generic qualifications are
 * expanded recursively through addTransactionChildNodes and buildTransactionExpression. These name
 * child properties by position (a, a2, a3…), gather constant children into a "cs" list and wrap
 * nested operators in TransactionGeneric blocks.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFieldShortcutNode;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebGridUnitShortcutNode;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebValueNode;

import java.util.Locale;

/**
 *  Blockbuilder for Transaction Expressions.
 *
 */
public class TransactionExpressionBlockBuilder extends ExpressionBlockBuilder {

    //Block Names
    static final String BLK_TRANSACTIONGENERIC = "TransactionGeneric";
    
    //Block Properties
    static final String BLP_NODE = "nd";
    /**
     * Property holding an operand's node key, written by createBasicProperties and by field
     * blocks.
     */
    static final String BLP_NODEKEY = "nk";
    /**
     * Prefix for the property holding a field shortcut's block, suffixed by position like the
     * other operand properties.
     */
    static final String BLP_TEXTFIELD = "tx";
    static final String BLP_FIELDKEY = "fk";
    
    //node key of the grid unit shortcut currently being built
    private String _nodeKey= "";
    
    /**
     * Adds no state beyond _nodeKey, which starts empty, meaning no key is stamped.
     */
    public TransactionExpressionBlockBuilder(WebExpression exp, AppContext context, Locale locale) {
        super(exp, context, locale);
    }
    
    @Override
    protected WebAttribute getWebAttribute(WebNode curNode) {
        // For grid unit shortcuts the attribute is the node's target. This cast fails if that
        // target is not a WebAttribute, so callers use it only for attribute operands.
        if (curNode.getNodeType() == 17) { // grid unit shortcut node
            return (WebAttribute) ((WebGridUnitShortcutNode)curNode).getTarget();
        }
        return super.getWebAttribute(curNode);
    }

    @Override
    protected WebAttributeForm getWebAttributeForm(WebNode curNode) {
        if (curNode.getNodeType() == 17) { // grid unit shortcut node
            return ((WebGridUnitShortcutNode)curNode).getFormInfo();
        }
        return super.getWebAttributeForm(curNode);
    }
    
    /**
     * The "nk" property is added after the base properties, and only while a non-empty key is
     * current.
     */
    @Override
    protected void createBasicProperties(Block currentBlock, WebObjectInfo node){
        super.createBasicProperties( currentBlock, node);
        if(!_nodeKey.isEmpty()) {
            currentBlock.setOrCreateProperty(BLP_NODEKEY, "String", _nodeKey); 
        }
    }

    /**
     * Non-grid-unit nodes yield an empty key, which clears any key left from a previous operand.
     */
    private void setCurrentNodeKey(WebNode node) {
        _nodeKey = getGridUnitShortCutNodeKey(node);
    }
    
    private String getGridUnitShortCutNodeKey(WebNode node) {
        if (node.getNodeType() == 17) { // grid unit shortcut node
            return ((WebGridUnitShortcutNode)node).getNodeKey();
        }
        return "";
    }
    
    private void resetCurrentNodeKey(String nKey) {
        _nodeKey = nKey;
    }
    
    /**
     * Sets the key from the first child, the operand being listed, for the duration of the
     * superclass build, then puts the caller's key back.
     */
    @Override
    protected Block buildFilterListQual(WebNode node) throws Exception{
        String oldNodeKey = _nodeKey;
        setCurrentNodeKey(((WebOperatorNode)node).getFirstChild());
        Block currentBlock = super.buildFilterListQual(node);
        resetCurrentNodeKey(oldNodeKey);
        return currentBlock;
    }

    /**
     * Operand keys are captured up front into locals because _nodeKey is overwritten before each
     * operand's object block is built.
     */
    @Override
    protected Block buildFilterMetricExpression(WebNode node) throws Exception{
        
        //Initialize variables
        WebObjectInfo base = null;
        WebObjectInfo base1 = null;
        WebObjectInfo base2 = null;
        String baseNdKey = "";
        String base1NdKey = "";
        String base2NdKey = "";
        String oldNodeKey = _nodeKey;
        
        //Function Information
        WebOperatorNode curNode = ((WebOperatorNode)node);
        WebShortcutNode arg1 = null, arg2 = null;
        
        //Switch between In/NotIn node
        int fnType = curNode.getFunctionType();  
        // Function types 2 and 3 (In/NotIn) hold their operands inside a set node. The first
        // operand is then the set's first child, and the following operands are its siblings
        // inside the set.
        if(fnType == 2 || fnType == 3){
            WebNode set = curNode.getFirstChild();
            arg1 = (WebShortcutNode)set.getFirstChild();
        } else{
            arg1 = (WebShortcutNode)curNode.getFirstChild();
        }
        baseNdKey = getGridUnitShortCutNodeKey(arg1);
        base = arg1.getTarget();

        arg2 = (WebShortcutNode)arg1.getNextSibling();
        base1NdKey = getGridUnitShortCutNodeKey(arg2);
        base1 = arg2.getTarget();

        //Between/NotBetween take a third argument
        if(curNode.getFunction() == 17 || curNode.getFunction() == 44) {
            WebShortcutNode arg3 = (WebShortcutNode)arg2.getNextSibling();
            base2NdKey = getGridUnitShortCutNodeKey(arg3);
            base2 = arg3.getTarget();
        }
        
        Block currentBlock;
        // If any operand is hidden, the node is built as a generic qualification using the
        // caller's key and marked with "et" = 1. This uses this class's buildGenericQual, so child
        // nodes are still expanded.
        if(base.isHidden() || base1.isHidden() || (base2 != null && base2.isHidden())){
            //degenerate to a qualification 
            currentBlock = buildGenericQual(node);
            currentBlock.getProperty("et").setValue(1);
        }else { //build normal metric expression
            currentBlock = BlockFactory.getInstance().newBlock("MetricExpressionQual");
            // Each operand's key is made current just before its own object block, so "m", "m2"
            // and "m3" each carry their own "nk".
            _nodeKey = baseNdKey;
            buildObjectBlock(currentBlock, base, "m");
            _nodeKey = base1NdKey;
            buildObjectBlock(currentBlock, base1, "m2");
            if(base2 != null) {
                _nodeKey = base2NdKey;
                buildObjectBlock(currentBlock, base2, "m3");
            }
            buildFunctionProps(currentBlock, curNode);
            buildExpNodeProperties(currentBlock, node);
            buildDimtyBlock(currentBlock, curNode);
        }
        // Restores the caller's key on both branches before returning.
        resetCurrentNodeKey(oldNodeKey);
        return currentBlock;
    }

    /**
     * Builds two attribute/form pairs under a/fm and a2/fm2, plus a3/fm3 for functions 17 and 44.
     * Each pair is built from consecutive sibling operands.
     */
    @Override
    protected Block buildSingleBaseFormExpression(WebNode node) throws Exception{
        String oldNodeKey = _nodeKey;
        Block currentBlock = BlockFactory.getInstance().newBlock("AttributeFormExpressionQual");
        WebOperatorNode curNode = (WebOperatorNode)node;
        
        // Node properties are built before any operand key is set, so they carry the caller's key.
        buildExpNodeProperties(currentBlock, node);
        
        //Build the first Attribute/Form
        WebNode curElement = curNode.getFirstChild();
        setCurrentNodeKey(curElement);
        buildObjectBlock(currentBlock, getWebAttribute(curElement), "a");
        WebAttributeForm form = getWebAttributeForm(curElement);
        // The key is set again before each form block, so the form carries its operand's key
        // whatever the preceding object build left in _nodeKey.
        setCurrentNodeKey(curElement);
        buildAttributeFormBlock(currentBlock, form, "fm");
        
        //Build the function info
        buildFunctionProps(currentBlock, curNode);
        
        //Build the second Attribute/Form
        curElement = curElement.getNextSibling();
        WebAttribute attr = getWebAttribute(curElement);
        setCurrentNodeKey(curElement);
        buildObjectBlock(currentBlock, attr, "a2");
        form = getWebAttributeForm(curElement);
        setCurrentNodeKey(curElement);
        buildAttributeFormBlock(currentBlock, form, "fm2");
        
        //Between/NotBetween take a third Attribute/Form
        if (curNode.getFunction() == 17 || curNode.getFunction() == 44) {
            curElement = curElement.getNextSibling();
            attr = getWebAttribute(curElement);
            setCurrentNodeKey(curElement);
            buildObjectBlock(currentBlock, attr, "a3");
            form = getWebAttributeForm(curElement);
            setCurrentNodeKey(curElement);
            buildAttributeFormBlock(currentBlock, form, "fm3");
        }
        resetCurrentNodeKey(oldNodeKey);
        return currentBlock;
    }
    
    @Override
    protected Block buildSingleBaseFormQual(WebNode node) throws Exception{
        // Uses the first child's key while the superclass builds the qualification, then restores
        // the caller's key.
        String oldNodeKey = _nodeKey;
        setCurrentNodeKey(((WebOperatorNode)node).getFirstChild());
        Block currentBlock = super.buildSingleBaseFormQual(node);
        resetCurrentNodeKey(oldNodeKey);
        return currentBlock;
    }
    
    @Override
    protected Block buildSingleMetricQual(WebNode node) throws Exception{
        String oldNodeKey = _nodeKey;
        Block currentBlock = BlockFactory.getInstance().newBlock("SingleMetricQual");
        WebOperatorNode curNode = (WebOperatorNode)node;
        WebObjectInfo metric = null;
        WebNode curElement = null;
        
        buildExpNodeProperties(currentBlock, node);
        
        //In/NotIn nodes hold the metric inside a set
        int fnType = curNode.getFunctionType();
        // For In/NotIn the metric is the first child of the set node. Otherwise it is the
        // operator's first child, and in both cases it must be a WebShortcutNode.
        if (fnType == 2 || fnType == 3) {
            curElement = curNode.getFirstChild().getFirstChild();
        } else {
            curElement = curNode.getFirstChild();
        }
        setCurrentNodeKey(curElement);
        metric = ((WebShortcutNode)curElement).getTarget();
        
        buildObjectBlock(currentBlock, metric, "m");
        buildFunctionProps(currentBlock, curNode);
        buildConstantsBlock(currentBlock, curNode);
        buildDimtyBlock(currentBlock, curNode);
        resetCurrentNodeKey(oldNodeKey);
        return currentBlock;
    }
    
    /**
     * A count of 1 or less gives the bare base name. For example ("a",1) yields "a" and ("fm",3)
     * yields "fm3".
     */
    private String createPropertyName(String propertybase, int count){
        return  propertybase  + (count > 1 ? Integer.toString(count) : "");
    }
    
    /**
     * Writes one operand into block under names suffixed by its position, choosing the layout by
     * node type. Types not handled add nothing apart from the "not" flag.
     */
    private Block buildTransactionExpression(Block block, WebNode curElem, int children, boolean not) throws Exception {
        WebObjectInfo base = null;
        switch (curElem.getNodeType()) {
        case 1: // attribute form shortcut
            WebFormShortcutNode af = (WebFormShortcutNode)curElem;
            // Attribute form shortcuts do not set a key, so their blocks use whatever key is
            // current.
            buildObjectBlock(block, af.getAttributeInfo(), createPropertyName("a",children));
            buildAttributeFormBlock(block, af.getFormInfo(), createPropertyName("fm",children));
            
            break;
        case 4: // operator
            WebOperatorNode root = (WebOperatorNode)curElem;
            
            // A nested operator becomes a TransactionGeneric block under exp<n>. Its "nd" holds an
            // unnamed block with the node and function properties, and the operator's children are
            // added to that block recursively.
            Block group = BlockFactory.getInstance().newBlock(BLK_TRANSACTIONGENERIC);
            block.setOrCreateProperty(createPropertyName("exp",children), "Block", group);
            Block nodeBlock = BlockFactory.getInstance().newBlock();
            group.setOrCreateProperty(BLP_NODE, "Block", nodeBlock);
            buildExpNodeProperties(nodeBlock, root);
            buildFunctionProps(nodeBlock, root);
            addTransactionChildNodes(root, nodeBlock, isNotNode(root));
            break;
        case 5: // shortcut
            base = ((WebShortcutNode)curElem).getTarget();
            // Shortcuts to anything other than a metric add no block.
            if (base instanceof WebMetric) {
                buildObjectBlock(block, base, createPropertyName("m",children));
            }
            break;
        case 17: // grid unit shortcut
            WebGridUnitShortcutNode gs = (WebGridUnitShortcutNode)curElem;
            base = gs.getTarget();
            // The key set here is not restored by this method. It stays current for later operands
            // until another node sets it or a caller restores it.
            setCurrentNodeKey(gs);
            if (base instanceof WebAttribute) {
                buildObjectBlock(block, (WebAttribute)base, createPropertyName("a",children));
                WebAttributeForm form = ((WebGridUnitShortcutNode)curElem).getFormInfo();
                setCurrentNodeKey(gs);
                buildAttributeFormBlock(block, form, createPropertyName("fm",children));
            } else {
                buildObjectBlock(block, base, createPropertyName("m",children));
            }
            break;
        case 18: // field shortcut
            // Field shortcuts get a standalone block under tx<n> that carries its own node key and
            // field key.
            Block definition = buildTransactionFieldSingle(curElem);
            block.setOrCreateProperty(createPropertyName(BLP_TEXTFIELD,children) , "Block", definition);
            break;
        default:
            break;
        }
        
        // The flag is set on the containing block, so one negated operand marks the whole block as
        // "not".
        if (not) {
            block.setOrCreateProperty("not", "Boolean", true);
        }
        return block;
    }
    
    /**
     * Node types 3, 6 and 10 count as constants, and their nodes are cast to WebValueNode by the
     * caller.
     */
    private boolean isConstantNodeType(int type){
        boolean field = false;
        switch (type) {
        case 3:
        case 6:
        case 10:
            field = true;
            break;
        default:
            break;
        }
        return field;
    }
    
    /**
     * Positions count every child, constants included. For example, children [constant, metric
     * shortcut] give "cs" one entry and name the metric "m2" rather than "m".
     */
    private void addTransactionChildNodes(WebNode root, Block currentBlock, boolean not) throws Exception {
        boolean notBlock = not;
        WebNode curElement = null;
        BlockList constantsList = BlockFactory.getInstance().newBlockList();
        Block expBlock = null;
        int count = root.getChildCount();
        
        for (int i=0;i<count;i++){
            curElement = root.getChild(i);
            if(isConstantNodeType(curElement.getNodeType())){//only if constants
                constantsList.add(super.buildConstantBlock((WebValueNode)curElement));
                continue;
            }
            // The flag is reset for each child so that a negation unwrapped for one child does not
            // carry over to the next.
            notBlock = not;
            // A NOT node is replaced by its first child, and that operand is built with the
            // negation flag set.
            if(isNotNode(curElement)){
                notBlock = true;
                curElement = curElement.getFirstChild();
            }
            // Non-list operators (expression type 4, not 1) are built by buildSubExpression and
            // wrapped under "nd" in an exp<n> block. Lists and all other nodes go through
            // buildTransactionExpression.
            if(curElement.getNodeType() == 4 &&
                    curElement.getExpressionType() != 1){// operator that is not a list
                expBlock = BlockFactory.getInstance().newBlock();
                expBlock.setOrCreateProperty(BLP_NODE, "Block", buildSubExpression(curElement, notBlock));
                currentBlock.setOrCreateProperty(createPropertyName("exp",i+1), "Block", expBlock);
            }else { // function/metSet/Sub Expression/BaseForm..
                buildTransactionExpression(currentBlock, curElement, i+1, notBlock);
            }
        }
        // The "cs" property is only created when at least one constant child exists.
        if (constantsList.size() > 0){
            currentBlock.setOrCreateProperty("cs", "List",constantsList);
        }
    }
  
    @Override
    protected Block buildGenericQual(WebNode node) throws Exception{
        // Non-operator nodes are returned as the superclass built them. Operators additionally get
        // function properties and their expanded children.
        Block block = super.buildGenericQual(node);
        if (node.getNodeType() == 4) { // operator
            WebOperatorNode curNode = (WebOperatorNode)node;
            buildFunctionProps(block, curNode);
            addTransactionChildNodes(curNode, block, isNotNode(curNode)); 
        }
        return block;
    }
    
    /**
     * Builds a flat block holding the field's node key, field key, name ("n") and data type
     * ("dtp").
     */
    private Block buildTransactionFieldSingle(WebNode node) throws Exception{
        WebFieldShortcutNode curNode = (WebFieldShortcutNode)node;
        
        Block currentBlock = BlockFactory.getInstance().newBlock();
        currentBlock.setOrCreateProperty(BLP_NODEKEY,"String",curNode.getNodeKey());
        currentBlock.setOrCreateProperty(BLP_FIELDKEY,"String",curNode.getFieldKey());
        currentBlock.setOrCreateProperty("n","String",curNode.getName());
        currentBlock.setOrCreateProperty("dtp","Integer",curNode.getDataType());
        return currentBlock;
    }
        
}
