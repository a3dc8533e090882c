/*
 * Represents one node of an expression tree. Each node holds typed properties, a linked list of
 * children and a parent link, and belongs to one owner expression that hands out unique keys. The
 * child-editing methods detach the incoming node from any old parent and mark the node modified, a
 * flag that rises through the ancestors. Most of them also move prompt instances into or out of
 * the owner object's list. Nodes are read from SAX attributes by the static createNode(parser,
 * ...), which picks the subclass by node type, reads the common attributes in handleXML and then
 * installs an inner long or short handler for nested elements. Writing runs the other way:
 * buildXMLBody, buildShortXML and both generateDisplayXMLNode variants emit this node's attributes
 * and dimensionality, then recurse into the children and leave type-specific parts to abstract
 * hooks.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Subclasses fill in the abstract hooks for type-specific parsing and building. getFormatImpl
 * passes this node to the format factory as the WebFormatHost of each format it creates.
 */
abstract class WebNodeImpl implements WebNode, WebFormatHost {

    /**
     * reset() runs first, so the child list and the dimensionality and data-type defaults exist
     * before the caller's values are stored. A key of zero or below draws a fresh ID from the
     * owner expression's key counter, so ownerExpression must then be non-null. A positive key is
     * kept as given; the XML createNode relies on this to pass a key it has already resolved.
     */
    WebNodeImpl(WebObjectsFactory factory, int et, int nt, int key, WebExpressionImpl ownerExpression) {
        this.reset();
        this.factory = factory;
        this.expressionType = et;
        this.nodeType = nt;
        this.ownerExpression = ownerExpression;
        this.isIndependent = false;
        this.dependentContainer = null;
        this.isCancelledPrompt = false;
        this.tag = null;
        // Zero and negative keys mean "assign one"; for example createNode(parser, ...) passes -1
        // only when disp_id is absent, and it resolves that to a real ID before calling here.
        if (key <= 0) {
            this.key = this.ownerExpression.getKeyCounter().getNextUniqueID();
        } else {
            this.key = key;
        }
    }

    /**
     * Called only from the XML createNode. It records the object info that LongHandler hands on to
     * child nodes and to dimensionality parsing.
     */
    private void setDependentContainer(WebObjectInfoImpl dependentContainer) {
        this.dependentContainer = dependentContainer;
    }

    WebExpressionImpl getOwnerExpression() {
        return this.ownerExpression;
    }

    WebObjectInfoImpl getDependentContainer() {
        return this.dependentContainer;
    }

    /**
     * Restores parse-time defaults: dimensionality type 1, data type -1, an empty child list, no
     * modification, and null for the lazily created dimty object and the two tri-state display
     * flags. handleXML calls it again, so a node being re-read starts with no children and no
     * dimensionality.
     */
    private void reset() {
        this.nodeDimtyType = 1;
        this.dataType = -1;
        this.parentNode = null;
        this.childNodes = new LinkedList();
        this.isModified = false;
        this.dimtyObject = null;
        this.showChildren = null;
        this.showParent = null;
    }

    /**
     * A flag that was never set, and was absent from the parsed XML, reads as false.
     */
    @Override
    public boolean getShowChildren() {
        boolean value;
        if (this.showChildren != null) {
            value = this.showChildren.booleanValue();
        } else {
            value = false;
        }

        return value;
    }

    /**
     * Compares against the effective value, so setting false on an unset flag does not mark the
     * node modified. It still stores an explicit FALSE, which makes buildXMLBody emit
     * can_expand="0" where before it wrote nothing.
     */
    @Override
    public void setShowChildren(boolean b) {
        if (this.getShowChildren() != b) {
            this.setModified(true);
        }
        this.showChildren = Boolean.valueOf(b);
    }

    /**
     * Same tri-state rule as getShowChildren: a null flag reads as false.
     */
    @Override
    public boolean getShowParent() {
        boolean value;
        if (this.showParent != null) {
            value = this.showParent.booleanValue();
        } else {
            value = false;
        }

        return value;
    }

    /**
     * The modified check uses the effective value; the stored Boolean later appears inverted in
     * XML as is_spliced.
     */
    @Override
    public void setShowParent(boolean b) {
        if (this.getShowParent() != b) {
            this.setModified(true);
        }
        this.showParent = Boolean.valueOf(b);
    }

    @Override
    public String getTag() {
        return this.tag;

    }

    @Override
    public boolean isCancelledPrompt() {
        return this.isCancelledPrompt;
    }

    /**
     * Marks the node modified on every call, even when the tag does not change.
     */
    @Override
    public void setTag(String tag) {
        this.tag = tag;
        this.setModified(true);
    }

    @Override
    public void setExpressionType(int expressionType) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setExpressionType", "Property value", String.valueOf(expressionType));
        }
        this.expressionType = expressionType;
        setModified(true);
    }

    /**
     * Only updates the back link. Callers must keep the parent's childNodes list in step, as the
     * child-editing methods do right after changing the list.
     */
    void setParentNode(WebNode node) {
        this.parentNode = node;
    }

    @Override
    public int getExpressionType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getExpressionType", "Property value",
                    String.valueOf(this.expressionType));
        }
        return this.expressionType;
    }

    @Override
    public int getNodeType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getNodeType", "Property value", String.valueOf(this.nodeType));
        }
        return this.nodeType;
    }

    /**
     * ucFlag and isIndependentCSI are plain accessors. reset() does not clear them, and none of
     * the XML writers in this class emits them.
     */
    public int getUCFlag() {
        return this.ucFlag;
    }

    void setUCFlag(int ucFlag) {
        this.ucFlag = ucFlag;
    }

    public boolean getIsIndependentCSI() {
        return this.isIndependentCSI;
    }

    public void setIsIndependentCSI(boolean isIndependentCSI) {
        this.isIndependentCSI = isIndependentCSI;
    }

    @Override
    public int getDataType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDataType", "Property value", String.valueOf(this.dataType));
        }
        return this.dataType;
    }

    @Override
    public void setDataType(int dataType) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setDataType", "Property value", String.valueOf(dataType));
        }
        this.dataType = dataType;
        this.setModified(true);
    }

    @Override
    public int getDimensionalityType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDimensionalityType", "Property value",
                    String.valueOf(this.nodeDimtyType));
        }
        return this.nodeDimtyType;
    }

    @Override
    public void setDimensionalityType(int nodeDimtyType) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setDimensionalityType", "Property value",
                    String.valueOf(nodeDimtyType));
        }
        this.nodeDimtyType = nodeDimtyType;
        this.setModified(true);
    }

    /**
     * Creates an empty WebDimtyImpl on first call and keeps it. From then on dimtyObject is
     * non-null, so every serializer here writes a dimensionality element for this node; merely
     * reading the dimensionality changes later output.
     */
    @Override
    public WebDimty getDimensionality() {
        if (this.dimtyObject == null) {
            this.dimtyObject = new WebDimtyImpl(this.factory);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDimensionality", "Property value", this.dimtyObject);
        }

        return this.dimtyObject;

    }

    @Override
    public String getDisplayName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDisplayName", "Property value", this.displayName);
        }
        return this.displayName;
    }

    @Override
    public void setDisplayName(String name) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setDisplayName", "Property value", name);
        }
        this.displayName = name;
        this.setModified(true);
    }

    @Override
    public boolean hasChildNodes() {
        // Nonzero list size means true.
        boolean retVal = this.childNodes.size() == 0 ? false : true;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "hasChildNodes", "Property value", String.valueOf(retVal));
        }
        return retVal;
    }

    @Override
    public int getChildCount() {
        int retVal = this.childNodes.size();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getChildCount", "Property value", String.valueOf(retVal));
        }

        return retVal;
    }

    /**
     * For example, an operator node (type 4) of expression type 14 with three leaf children
     * returns 1 + 1 + 1 = 3, because each leaf falls to the else branch. Such an operator with no
     * children returns 0. Any other node, including an operator of a different expression type,
     * counts as one no matter what it contains.
     */
    @Override
    public int getSubExpressionCount() {
        int count = 0;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSubExpressionCount", "ENTRY");
        }
        try {
            // operator nodes of these expression types count the sub-expressions of their children
            if (this.nodeType == 4
                    && (this.expressionType == 14 || this.expressionType == 22)) {
                for (int i = 0, childCount = getChildCount(); i < childCount; i++)
                    count += ((WebNodeImpl) getChild(i)).getSubExpressionCount();
            } else {
                count = 1;
            }
            return count;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getSubExpressionCount", "RETURN",
                        String.valueOf(count));
            }
        }
    }

    @Override
    public WebNode getFirstChild() {
        // The size check returns null for an empty list instead of letting LinkedList.getFirst
        // throw NoSuchElementException.
        WebNode retObj = this.childNodes.size() == 0 ? null : (WebNode) this.childNodes.getFirst();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getFirstChild", "Property value", retObj);
        }

        return retObj;

    }

    @Override
    public WebNode getLastChild() {
        // Same empty-list guard as getFirstChild, for the last element.
        WebNode retObj = this.childNodes.size() == 0 ? null : (WebNode) this.childNodes.getLast();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLastChild", "Property value", retObj);
        }

        return retObj;

    }

    /**
     * An out-of-range index throws IndexOutOfBoundsException from the list. The finally block
     * still logs the exit, with a null result.
     */
    @Override
    public WebNode getChild(int index) throws IndexOutOfBoundsException {
        WebNode retObj = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getChild", String.valueOf(index));
        }
        try {
            retObj = (WebNode) this.childNodes.get(index);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getChild", retObj);
            }
        }
        return retObj;
    }

    /**
     * Same lookup as getChild without logging, typed for internal callers that need the
     * implementation class.
     */
    WebNodeImpl getChildImpl(int index) throws IndexOutOfBoundsException {
        return (WebNodeImpl) this.childNodes.get(index);
    }

    @Override
    public WebNode getParent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getParent", "Property value", this.parentNode);
        }

        return this.parentNode;
    }

    /**
     * Depth-first, pre-order search that returns the first match. A null argument matches a node
     * whose tag is null. Nodes read by handleXML get "" when the tag attribute is absent, so only
     * constructor-built nodes still have a null tag. For example, findTaggedNode(null) on a
     * freshly constructed root returns the root itself.
     */
    WebNode findTaggedNode(String aTag) {
        if (this.tag == null && aTag == null || this.tag != null && aTag != null && aTag.equals(this.tag))
            return this;

        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            WebNode aChild = ((WebNodeImpl) getChild(i)).findTaggedNode(aTag);

            if (aChild != null)
                return aChild;
        }
        return null;
    }

    /**
     * Locates this node in the parent's list with indexOf, a linear scan. A root node (no parent)
     * and the first child (index 0) both get null.
     */
    @Override
    public WebNode getPreviousSibling() {
        WebNode retObj = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getPreviousSibling", "ENTRY");
        }
        try {
            if (this.parentNode == null) {
                retObj = null;
            } else {
                int idx = ((WebNodeImpl) this.parentNode).getChildIndex(this);
                if (idx == 0) {
                    retObj = null;
                } else {
                    retObj = this.parentNode.getChild(idx - 1);
                }
            }
            return retObj;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getPreviousSibling", "RETURN", retObj);
            }
        }
    }

    /**
     * Mirrors getPreviousSibling. A child at index childCount - 1 has no next sibling, so for
     * children [a, b] the call on b returns null.
     */
    @Override
    public WebNode getNextSibling() {
        WebNode retObj = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getNextSibling", "ENTRY");
        }
        try {
            if (this.parentNode == null) {
                retObj = null;
            } else {
                int idx = ((WebNodeImpl) this.parentNode).getChildIndex(this);
                if (idx == this.parentNode.getChildCount() - 1) {
                    retObj = null;
                } else {
                    retObj = this.parentNode.getChild(idx + 1);
                }
            }
            return retObj;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getNextSibling", "RETURN", retObj);
            }
        }
    }

    /**
     * Compares by reference, so two distinct expression objects never match, even if they are
     * equal in content.
     */
    private boolean hasSameOwnerExpression(WebNodeImpl newChild) {
        if (newChild.getOwnerExpression() != this.ownerExpression) {
            return false;
        }
        return true;
    }

    /**
     * Steps in order: reject null or a node from another expression, detach the node from its
     * previous parent (which marks that parent modified), append it, set its back link, mark this
     * node and its ancestors modified, then bring the subtree's withdrawn prompt instances back
     * into the owner's list. Appending a node that is already a child here moves it to the end:
     * with children [a, b], appendChild(a) gives [b] after the detach and [b, a] after the add.
     */
    @Override
    public void appendChild(WebNode newChild) throws IllegalArgumentException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "appendChild", newChild);
        }
        try {
            if (newChild == null) {
                IllegalArgumentException ex = new IllegalArgumentException(
                        "null child passed to appendChild method.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "appendChild", "EXCEPTION", ex);
                throw ex;
            }
            // Casting to WebNodeImpl means any other WebNode implementation fails here with
            // ClassCastException.
            if (!hasSameOwnerExpression((WebNodeImpl) newChild)) {
                IllegalArgumentException ex1 = new IllegalArgumentException(
                        "The two nodes come from different expressions.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "appendChild", "EXCEPTION", ex1);
                throw ex1;
            }
            // Make sure the newChild is not already in the tree.
            if (newChild.getParent() != null) {
                ((WebNodeImpl) newChild.getParent()).removeChildInternal(newChild);
            }
            // The back link is set only after the node is in the list, so getParent and the
            // sibling lookups agree once this method returns.
            this.childNodes.add(newChild);
            ((WebNodeImpl) newChild).setParentNode(this);
            setModified(true);
            // Runs after linking so the new child's subtree is collected from its final position
            // under this owner.
            addPromptInstancesToMain((WebNodeImpl) newChild);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "appendChild");
            }

        }
    }

    /**
     * Both arguments must be non-null, and refChild must already be a child of this node;
     * otherwise IllegalArgumentException is thrown and nothing changes. The slot index is found
     * before newChild is detached from its previous parent.
     */
    @Override
    public void insertBefore(WebNode newChild, WebNode refChild) throws IllegalArgumentException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "insertBefore", new Object[] { newChild, refChild });
        }
        try {
            if (newChild == null || refChild == null) {
                IllegalArgumentException ex = new IllegalArgumentException(
                        "null node passed to insertBefore method.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "insertBefore", "EXCEPTION", ex);
                throw ex;
            }
            if (!hasSameOwnerExpression((WebNodeImpl) newChild)) {
                IllegalArgumentException ex1 = new IllegalArgumentException(
                        "The two nodes come from different expressions.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "insertBefore", "EXCEPTION", ex1);
                throw ex1;
            }
            int idx = this.childNodes.indexOf(refChild);
            if (idx < 0) {
                IllegalArgumentException ex2 = new IllegalArgumentException(
                        "Reference node not found in child node list.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "insertBefore", "EXCEPTION", ex2);
                throw ex2;
            }
            // Make sure newChild is not already in the tree.
            if (newChild.getParent() != null) {
                ((WebNodeImpl) newChild.getParent()).removeChildInternal(newChild);
            }
            // Inserting at refChild's index shifts refChild and everything after it one place
            // right; with [r, x], inserting n before r gives [n, r, x].
            this.childNodes.add(idx, newChild);
            ((WebNodeImpl) newChild).setParentNode(this);
            setModified(true);
            addPromptInstancesToMain((WebNodeImpl) newChild);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "insertBefore");
            }

        }
    }

    /**
     * Both nodes must be non-null, and oldChild must be a child of this node. oldChild's prompt
     * instances are withdrawn and its parent link cleared before the slot is overwritten, so the
     * replaced subtree ends fully detached.
     */
    @Override
    public void replaceChild(WebNode newChild, WebNode oldChild) throws IllegalArgumentException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "replaceChild", new Object[] { newChild, oldChild });
        }
        try {
            if (newChild == null || oldChild == null) {
                IllegalArgumentException ex = new IllegalArgumentException(
                        "null node passed to replaceChild method.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "replaceChild", "EXCEPTION", ex);
                throw ex;
            }
            if (!hasSameOwnerExpression((WebNodeImpl) newChild)) {
                IllegalArgumentException ex1 = new IllegalArgumentException(
                        "The two nodes come from different expressions.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "replaceChild", "EXCEPTION", ex1);
                throw ex1;
            }
            int idx = this.childNodes.indexOf(oldChild);
            if (idx < 0) {
                IllegalArgumentException ex2 = new IllegalArgumentException(
                        "Node to replace not found in child node list.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "replaceChild", "EXCEPTION", ex2);
                throw ex2;
            }
            // Make sure newChild is not already in the tree.
            if (newChild.getParent() != null) {
                ((WebNodeImpl) newChild.getParent()).removeChildInternal(newChild);
            }
            // Withdrawal happens while oldChild is still linked, so its prompt instances are
            // collected from the tree they came from.
            removePromptInstancesFromMain((WebNodeImpl) oldChild);
            ((WebNodeImpl) oldChild).setParentNode(null);
            // set() overwrites in place, so no other child changes position; with [a, b, c],
            // replacing b by n gives [a, n, c].
            this.childNodes.set(idx, newChild);
            ((WebNodeImpl) newChild).setParentNode(this);
            setModified(true);
            addPromptInstancesToMain((WebNodeImpl) newChild);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "replaceChild");
            }

        }
    }

    /**
     * Prompt instances are withdrawn first, while oldChild is still in the tree, and only then is
     * it unlinked by removeChildInternal, which also marks this node modified.
     */
    @Override
    public void removeChild(WebNode oldChild) throws IllegalArgumentException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "removeChild", oldChild);
        }
        try {
            if (oldChild == null) {
                IllegalArgumentException ex = new IllegalArgumentException(
                        "Child node passed to removeChild method is null.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "removeChild", "EXCEPTION", ex);
                throw ex;
            }
            removePromptInstancesFromMain((WebNodeImpl) oldChild);
            removeChildInternal(oldChild);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "removeChild");
            }
        }
    }

    /**
     * The bare detach shared by removeChild and by the insert methods when they move a node away
     * from its old parent. It does no prompt-instance bookkeeping itself.
     */
    private void removeChildInternal(WebNode child) {
        this.childNodes.remove(child);
        ((WebNodeImpl) child).setParentNode(null);
        setModified(true);
    }

    /**
     * Withdraws the prompt instances collected from this node's subtree and then empties the child
     * list. The dimensionality and the node's own properties are left as they are.
     */
    @Override
    public void clear() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "clear");
        }
        removePromptInstancesFromMain(this);
        this.childNodes.clear();
        setModified(true);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "clear");
        }
    }

    @Override
    public int getKey() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getKey", "Property value", String.valueOf(this.key));
        }
        return this.key;

    }

    /**
     * indexOf matches by equals, and returns -1 when the node is not a child here.
     */
    int getChildIndex(WebNode child) {
        return this.childNodes.indexOf(child);
    }

    /**
     * Maps the numeric node type to a concrete subclass. Types 8, 9, 15 and 14 build classes whose
     * constructors take no expression type, so expType is dropped for them. Every node made here,
     * whatever its type, gets the given key and owner.
     */
    static WebNodeImpl createNode(int nodeType, int expType, int key, WebObjectsFactory factory,
            WebExpressionImpl ownerExpression) {
        WebNodeImpl retObj = null;
        switch (nodeType) {
        case 4:
            retObj = new WebOperatorNodeImpl(factory, expType, key, ownerExpression);
            break;

        case 3:
            retObj = new WebConstantNodeImpl(factory, expType, key, ownerExpression);
            break;

        case 6:
            retObj = new WebTimeNodeImpl(factory, expType, key, ownerExpression);
            break;

        case 2:
            retObj = new WebElementsObjectNodeImpl(factory, expType, key, ownerExpression);
            break;

        case 1:
            retObj = new WebFormShortcutNodeImpl(factory, expType, key, ownerExpression);
            break;

        case 5:
            retObj = new WebShortcutNodeImpl(factory, expType, key, ownerExpression);
            break;

        case 8:
            retObj = new WebResidueNodeImpl(factory, key, ownerExpression);
            break;

        case 9:
            retObj = new WebMeNodeImpl(factory, key, ownerExpression);
            break;

        case 15:
            retObj = new WebRefNodeImpl(factory, key, ownerExpression);
            break;

        case 7:
            retObj = new WebRelationshipNodeImpl(factory, expType, key, ownerExpression);
            break;

        case 14:
            retObj = new WebGroupNodeImpl(factory, key, ownerExpression);
            break;

        case 10:
            retObj = new WebBigDecimalNodeImpl(factory, expType, key, ownerExpression);
            break;

        case 17:
            retObj = new WebShortcutNodeOnGridUnitImpl(factory, expType, key, ownerExpression);
            break;
        // An unknown node type produces a localized message that embeds the type number. It is
        // logged at SEVERE and thrown as WebObjectsRuntimeException carrying the same error code,
        // so callers get no null result.
        default:
            String errMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                    -2147481561);
            String[] msgParams = new String[] {
                    errMsg,
                    String.valueOf(nodeType)
            };
            errMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                    -2147205103, msgParams);
            WebObjectsRuntimeException ex = new WebObjectsRuntimeException(errMsg,
                    -2147205103);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "createNode", "EXCEPTION", ex);
            throw ex;
        }

        return retObj;
    }

    /**
     * Depth-first, pre-order search by key that returns the first hit, or null when no node in the
     * subtree matches. The owner expression's key counter normally keeps keys unique, so the first
     * hit is the only one.
     */
    WebNode findNodeByKey(int targetKey) {
        if (this.key == targetKey)
            return this;

        int size = this.childNodes.size();
        for (int i = 0; i < size; i++) {
            WebNodeImpl child = (WebNodeImpl) this.childNodes.get(i);
            WebNode tmpNode = child.findNodeByKey(targetKey);
            if (tmpNode != null) {
                return tmpNode;
            }
        }
        return null;

    }

    boolean isModified() {
        return this.isModified;
    }

    void setModified(boolean aValue) {
        setModifiedImpl(aValue);
    }

    /**
     * The flag is stored and passed to the parent only when it changes. For example, a child going
     * from false to true calls parent.setModified(true); if the parent is already true it stops
     * there, so the walk up ends at the first ancestor already in that state. False also travels
     * upward, which is how the XML handlers return a freshly parsed tree to unmodified.
     */
    void setModifiedImpl(boolean aValue) {
        if (this.isModified != aValue) {
            this.isModified = aValue;
            // The parent is reached through setModified rather than setModifiedImpl, so an
            // override of setModified applies at every level.
            if (this.parentNode != null) {
                ((WebNodeImpl) this.parentNode).setModified(aValue);
            }
        }
    }

    /**
     * Same checks and moves as insertBefore, but the new node goes into the slot after refChild,
     * and refChild must be a child of this node.
     */
    @Override
    public void insertAfter(WebNode newChild, WebNode refChild) throws IllegalArgumentException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "insertAfter", new Object[] { newChild, refChild });
        }
        try {
            if (!hasSameOwnerExpression((WebNodeImpl) newChild)) {
                IllegalArgumentException ex = new IllegalArgumentException(
                        "The two nodes come from different expressions.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "insertAfter", "EXCEPTION", ex);
                throw ex;
            }
            int idx = this.childNodes.indexOf(refChild);
            if (idx < 0) {
                IllegalArgumentException ex = new IllegalArgumentException(
                        "Reference node not found in child node list.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "insertAfter", "EXCEPTION", ex);
                throw ex;
            }
            // Make sure newChild is not already in the tree.
            if (newChild.getParent() != null) {
                ((WebNodeImpl) newChild.getParent()).removeChildInternal(newChild);
            }
            // With [r, x], inserting n after r gives [r, n, x]. When refChild is last, idx + 1
            // equals the size and the node is appended.
            this.childNodes.add(idx + 1, newChild);
            ((WebNodeImpl) newChild).setParentNode(this);
            setModified(true);
            addPromptInstancesToMain((WebNodeImpl) newChild);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "insertAfter");
            }
        }
    }

    /**
     * Only this node is re-owned; its children keep their old owner. When refreshKey is false, a
     * new key is drawn from the new owner's counter; when it is true, the old key is kept.
     */
    void setOwnerExpression(WebExpressionImpl ownerExp, boolean refreshKey) {
        this.ownerExpression = ownerExp;
        if (!refreshKey)
            this.key = this.ownerExpression.getKeyCounter().getNextUniqueID();
    }

    /**
     * The default is empty. LongHandler calls this when a node finishes parsing with an empty
     * display name, so subclasses can supply a name derived from their content.
     */
    String getSubExpDisplayName() {
        return "";
    }

    /**
     * No-op hook for the DOM writer; generateGenericDisplayInfo calls it after the common
     * attributes and the dimensionality element.
     */
    void generateTypedDisplayXMLInfo(Document doc, Element nd) {

    }

    /**
     * DOM counterpart of addNodeAttributes, writing a null display name as "". The dmy element and
     * its du units appear only if getDimensionality has created the dimty object or a dmy element
     * was parsed.
     */
    void generateGenericDisplayInfo(Document doc, Element nd) {
        nd.setAttribute("et", String.valueOf(this.expressionType));
        nd.setAttribute("nt", String.valueOf(this.nodeType));
        nd.setAttribute("dmt", String.valueOf(this.nodeDimtyType));
        nd.setAttribute("ddt", String.valueOf(this.dataType));
        nd
                .setAttribute("disp_n", this.displayName == null ? ""
                        : this.displayName);
        nd.setAttribute("disp_id", String.valueOf(this.key));
        if (this.isIndependent) {
            nd.setAttribute("is_indp", "1");
        }
        if (this.dimtyObject != null) {
            Element dmy = doc.createElement("dmy");
            nd.appendChild(dmy);
            dmy.setAttribute("cct", String.valueOf(WebUtils
                    .convertBooleanToInt(this.dimtyObject.getCanContinue())));
            dmy.setAttribute("fr", String.valueOf(WebUtils
                    .convertBooleanToInt(this.dimtyObject.getFilterRest())));
            // One du element per dimensionality unit, carrying its aggregation, filtering,
            // group-by flag, unit type, key and relative position.
            for (int i = 0; i < this.dimtyObject.size(); i++) {
                WebDimtyUnit u = this.dimtyObject.get(i);
                Element du = doc.createElement("du");
                dmy.appendChild(du);
                du.setAttribute("agg", String.valueOf(u.getAggregation()));
                du.setAttribute("flt", String.valueOf(u.getFiltering()));
                du.setAttribute("gb", String.valueOf(WebUtils.convertBooleanToInt(u.getGroupBy())));
                du.setAttribute("ut", String.valueOf(u.getUnitType()));
                du.setAttribute("disp_id", String.valueOf(u.getKey()));
                du.setAttribute("rps", String.valueOf(u.getRelativePosition()));
                String name = null;
                // Unit types -1 and -2 take their name from the target object info and also get a
                // nested oi element with its ID and type. Each remaining type, with the default
                // covering all unlisted ones, gets a localized name from the error message library
                // in the session's display locale.
                switch (u.getUnitType()) {
                case -2:
                case -1:
                    WebObjectInfo oi = u.getTarget();
                    name = oi.getDisplayName();
                    Element oie = doc.createElement("oi");
                    oie.setAttribute("did", oi.getID());
                    oie.setAttribute("tp", String.valueOf(oi.getType()));
                    if (this.displayName == null)
                        this.displayName = "";
                    oie.setAttribute("disp_n", name);

                    du.setAttribute("disp_n", name);
                    du.appendChild(oie);
                    break;

                case -4:
                    name = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                            -2147481544);
                    du.setAttribute("disp_n", name);
                    break;

                case -3:
                    name = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                            -2147481543);
                    du.setAttribute("disp_n", name);
                    break;
                case 1:
                    name = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                            -2147481542);
                    du.setAttribute("disp_n", name);
                    break;

                default:
                    name = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                            -2147481541);
                    du.setAttribute("disp_n", name);
                    break;
                }
            }
        }
        // The type hook runs last, so any subclass content follows the dmy element.
        generateTypedDisplayXMLInfo(doc, nd);
    }

    /**
     * Builds the display tree recursively: this node's attributes and dimensionality first, then
     * one nested nd element per child, in child order.
     */
    Node generateDisplayXMLNode(Document doc) {
        Element nd = doc.createElement("nd");
        generateGenericDisplayInfo(doc, nd);
        for (int i = 0; i < getChildCount(); i++) {
            nd.appendChild(((WebNodeImpl) getChild(i)).generateDisplayXMLNode(doc));
        }
        return nd;
    }

    /**
     * The addChild call opens the element; the closeElement after the children closes it. Any
     * type-specific content must stay inside that pair for the nesting to balance.
     */
    void generateDisplayXMLNode(WebXMLBuilder builder) throws WebObjectsException {
        builder.addChild("nd");
        generateGenericDisplayInfo(builder);
        for (int i = 0; i < getChildCount(); i++) {
            ((WebNodeImpl) getChild(i)).generateDisplayXMLNode(builder);
        }
        builder.closeElement();
    }

    /**
     * Builder version of the common display block: attributes, then the dimensionality fragment
     * when present, then the type hook.
     */
    void generateGenericDisplayInfo(WebXMLBuilder builder) throws WebObjectsException {
        this.addNodeAttributes(builder);
        if (this.dimtyObject != null) {
            this.dimtyObject.generateDisplayXMLFragment(builder, true);
        }

        generateTypedDisplayXMLInfo(builder);
    }

    /**
     * Unlike the DOM version, this writes emet and passes the display name through as is, without
     * turning null into "".
     */
    void addNodeAttributes(WebXMLBuilder builder) {
        builder.addAttribute("et", this.expressionType);
        builder.addAttribute("nt", this.nodeType);
        builder.addAttribute("dmt", this.nodeDimtyType);
        builder.addAttribute("ddt", this.dataType);
        builder.addAttribute("disp_n", this.displayName);
        builder.addAttribute("disp_id", this.key);
        builder.addAttribute("emet", this.emet);
        if (this.isIndependent) {
            builder.addAttribute("is_indp", "1");
        }
    }

    void generateTypedDisplayXMLInfo(WebXMLBuilder builder) throws WebObjectsException {

    }

    /**
     * The base implementation adds nothing itself and only passes the set down to each child, in
     * order.
     */
    void fillSelectedUnits(Set units) {
        int nChild = this.getChildCount();
        for (int i = 0; i < nChild; i++) {
            ((WebNodeImpl) this.childNodes.get(i)).fillSelectedUnits(units);
        }
    }

    /**
     * reset() first clears children and the dimty object, so the nested elements that follow build
     * a fresh subtree. dmt and ddt are read with no default, while limitType falls back to 0, emet
     * to the display name, disp_n and tag to "", the two mdx IDs to null, and cp and is_indp to
     * false.
     */
    void handleXML(SAXSupport parser, AttributesXt atts, boolean isInShortFormat) throws SAXSupportException {
        this.reset();
        this.nodeDimtyType = SAXSupport.getIntAttribute("nd", atts, ("dmt"));
        this.dataType = SAXSupport.getIntAttribute("nd", atts, ("ddt"));
        this.displayName = SAXSupport.getStrAttribute(atts, "disp_n", "");
        this.emet = atts.getStrValue("emet", this.displayName);
        this.tag = SAXSupport.getStrAttribute(atts, "tag", "");
        this.limitUnitId = SAXSupport.getStrAttribute(atts, "mdxUnitId", null);
        this.limitGroupId = SAXSupport.getStrAttribute(atts, "mdxGroupId", null);
        this.limitType = SAXSupport.getIntAttribute("nd", atts, ("limitType"), 0);
        this.isCancelledPrompt = atts.getBoolValue("cp", false);
        this.isIndependent = atts.getBoolValue("is_indp", false);
        this.locale = atts.getValue("lcl");

        // can_expand is applied only when present and non-empty; otherwise showChildren stays
        // null, and buildXMLBody again writes no can_expand attribute.
        if (StringUtils.isNotEmpty(atts.getValue("can_expand"))) {
            this.showChildren = Boolean.valueOf(atts.getBoolValue("can_expand", false));
        }

        // is_spliced is stored inverted: is_spliced="1" sets showParent to false, and the writers
        // flip it back.
        if (StringUtils.isNotEmpty(atts.getValue("is_spliced"))) {
            this.showParent = Boolean.valueOf(!atts.getBoolValue("is_spliced", false));
        }

        // Runs after every attribute is read, so the handler's child and dimensionality processing
        // sees the node's final properties.
        doHandler(parser, isInShortFormat);
    }

    /**
     * Resolves the key before building the node. A positive disp_id, say 7, becomes the key, and
     * the counter is told through setMinUniqueID that the ID is taken. A missing or non-positive
     * disp_id draws the next ID. Passing the resolved key keeps the constructor from drawing a
     * second one. The container is attached before handleXML, so LongHandler can give it to the
     * children.
     */
    static WebNodeImpl createNode(SAXSupport parser, AttributesXt atts, WebObjectsFactory factory,
            WebObjectInfoImpl container, WebExpressionImpl owner, boolean isInShortFormat)
            throws SAXSupportException {
        int et = SAXSupport.getIntAttribute("nd", atts, ("et"));
        int nt = SAXSupport.getIntAttribute("nd", atts, ("nt"));
        int key = SAXSupport.getIntAttribute("nd", atts, ("disp_id"), -1);
        WebRFDCounter kCnt = owner.getKeyCounter();
        if (key > 0)
            kCnt.setMinUniqueID(key);
        else
            key = kCnt.getNextUniqueID();

        WebNodeImpl n = WebNodeImpl.createNode(nt, et, key, factory, owner);
        n.setDependentContainer(container);
        n.handleXML(parser, atts, isInShortFormat);
        return n;
    }

    /**
     * Always creates a new format and stores it under fmtName, replacing any format already stored
     * under that name. getFormat checks the map first and reuses an existing one.
     */
    WebFormatImpl getFormatImpl(String fmtName) {
        WebFormatImpl retObj = (WebFormatImpl) WebFormatFactory.createFormat(factory.getIServerSession(), fmtName,
                this);
        (this.getFormats()).put(fmtName, retObj);
        return retObj;
    }

    /**
     * Chooses the handler that matches the XML format being read. The handler object is not kept
     * here; both handlers act on this node through the enclosing instance.
     */
    void doHandler(SAXSupport parser, boolean isInShortFormat) {
        if (isInShortFormat)
            new ShortHandler(parser);
        else
            new LongHandler(parser);
    }

    abstract void handleTypeSpecificLong(SAXSupport parser, String qname, AttributesXt atts) throws SAXException;

    abstract void buildTypeSpecificLongBody(WebXMLBuilder builder);

    abstract void buildTypeSpecificOis(WebXMLBuilder builder, WebObjectInfoImpl container);

    /**
     * Order is type-specific entries, then the dimensionality's, then each child's subtree.
     */
    void buildOis(WebXMLBuilder builder, WebObjectInfoImpl container) {
        this.buildTypeSpecificOis(builder, container);
        if (this.dimtyObject != null)
            this.dimtyObject.buildOis(builder, container);
        if (this.childNodes != null) {
            for (int i = 0, n = this.childNodes.size(); i < n; i++)
                ((WebNodeImpl) this.childNodes.get(i)).buildOis(builder, container);
        }
    }

    /**
     * Writes this node's attributes, then nested content in a fixed order: dimensionality, child
     * nodes, formats, type-specific body, prompt instances, then the closing tag. The tag is
     * written only when includeTag is set and the tag is non-empty.
     */
    void buildXMLBody(WebXMLBuilder builder, boolean includeTag, boolean isIncludePromptXml) {
        builder.addChildMixed("nd").addAttribute("et", this.expressionType).addAttribute("nt", this.nodeType)
                .addAttribute("dmt", this.nodeDimtyType).addAttribute("ddt", this.dataType).addAttribute("disp_n",
                        this.displayName).addAttribute("disp_id", this.key);
        builder.addAttribute("emet", this.emet);
        if (this.isIndependent) {
            builder.addAttribute("is_indp", "1");
        }
        if (includeTag && StringUtils.isNotEmpty(this.tag)) {
            builder.addAttribute("tag", tag);
        }

        if (StringUtils.isNotEmpty(this.limitUnitId)) {
            builder.addAttribute("mdxUnitId", this.limitUnitId);
        }

        if (StringUtils.isNotEmpty(this.limitGroupId)) {
            builder.addAttribute("mdxGroupId", this.limitGroupId);
        }

        // limitType 0 is the parse default and is left out, so a read-then-write round trip keeps
        // it absent.
        if (this.limitType != 0) {
            builder.addAttribute("limitType", this.limitType);
        }

        if (this.showChildren != null) {
            // Written only when the flag was set explicitly or parsed; a null flag produces no
            // attribute.
            builder.addAttribute("can_expand", this.showChildren.booleanValue() ? "1" : "0");
        }

        if (this.showParent != null) {
            // Inverse of the parse: showParent true is written as is_spliced="0".
            builder.addAttribute("is_spliced", this.showParent.booleanValue() ? "0" : "1");
        }

        if (this.isCancelledPrompt) {
            builder.addAttribute("cp", "1");
        }
        if (this.locale != null) {
            builder.addAttribute("lcl", this.locale);
        }

        if (this.dimtyObject != null) {
            this.dimtyObject.buildXMLBody(builder);
        }

        if (this.childNodes != null) {
            for (int i = 0, n = this.childNodes.size(); i < n; i++)
                ((WebNodeImpl) this.childNodes.get(i)).buildXMLBody(builder, includeTag, isIncludePromptXml);
        }

        // formats is a HashMap, so the format elements come out in no guaranteed order.
        if (this.formats != null) {
            for (WebFormatImpl fmt : (Collection<WebFormatImpl>) this.formats.values()) {
                fmt.buildXMLBody(builder);
            }

        }

        this.buildTypeSpecificLongBody(builder);
        this.buildPromptInstancesXMLBody(builder, isIncludePromptXml);
        builder.closeElement();
    }

    /**
     * No-op hook; nodes that carry prompt instances write them here, last inside the element.
     */
    void buildPromptInstancesXMLBody(WebXMLBuilder builder, boolean isIncludePromptXml) {
    }

    abstract void handleTypeSpecificShort(SAXSupport parser, String qname, AttributesXt atts) throws SAXException;

    /**
     * No-op hook; ShortHandler calls it once this node's short-format element has ended.
     */
    void validateShortXML() throws SAXSupportException {

    }

    /**
     * The short form always writes the core attributes, emet and is_indp. fullInfo adds the tag,
     * limit information and cp. It never writes can_expand, is_spliced, lcl or formats. Children
     * are written with the same fullInfo value.
     */
    void buildShortXML(WebXMLBuilder builder, boolean fullInfo) {
        builder.addChild("nd").addAttribute("et", this.expressionType).addAttribute("nt", this.nodeType).addAttribute(
                "dmt", this.nodeDimtyType).addAttribute("ddt", this.dataType).addAttribute("disp_n", this.displayName)
                .addAttribute("disp_id", this.key);
        builder.addAttribute("emet", this.emet);
        if (this.isIndependent) {
            builder.addAttribute("is_indp", "1");
        }
        if (fullInfo) {
            if (StringUtils.isNotEmpty(this.tag)) {
                builder.addAttribute("tag", tag);
            }

            if (StringUtils.isNotEmpty(this.limitUnitId)) {
                builder.addAttribute("mdxUnitId", this.limitUnitId);
            }

            if (StringUtils.isNotEmpty(this.limitGroupId)) {
                builder.addAttribute("mdxGroupId", this.limitGroupId);
            }

            if (this.limitType != 0) {
                builder.addAttribute("limitType", this.limitType);
            }

            if (this.isCancelledPrompt) {
                builder.addAttribute("cp", "1");
            }
        }

        if (this.dimtyObject != null) {
            this.dimtyObject.buildShortXML(builder);
        }

        if (this.childNodes != null) {
            for (int i = 0, n = this.childNodes.size(); i < n; i++)
                ((WebNodeImpl) this.childNodes.get(i)).buildShortXML(builder, fullInfo);
        }
        this.buildTypeSpecificShortXML(builder);
        builder.closeElement();
    }

    abstract void buildTypeSpecificShortXML(WebXMLBuilder builder);

    /**
     * Acts only when depth is 1. An nd element becomes a child through handleDoc, a dmy element
     * gets a new dimty object before handleDimty, and any other name goes to handleTypeSpecific.
     */
    abstract class BodyHandlerBase extends AbstractHandler {
        BodyHandlerBase(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts)
                throws SAXException {

            if (this.depth == 1) {
                if ("nd".equals(localName)) {
                    handleDoc(atts);
                } else if ("dmy".equals(localName)) {
                    // The new dimty object replaces any earlier one, including one created by a
                    // prior getDimensionality call.
                    WebNodeImpl.this.dimtyObject = new WebDimtyImpl(WebNodeImpl.this.factory);
                    handleDimty(atts);
                } else {
                    handleTypeSpecific(localName, atts);
                }
            }
        }

        /**
         * The default ignores nested nodes; both concrete handlers override it to build and append
         * a child.
         */
        void handleDoc(AttributesXt atts) throws SAXSupportException {

        }

        /**
         * Reads the dimensionality element into the freshly created dimty object.
         */
        abstract void handleDimty(AttributesXt atts) throws SAXException;

        abstract void handleTypeSpecific(String name, AttributesXt atts) throws SAXException;

    }

    /**
     * Handles the long format, where child nodes inherit this node's dependent container and
     * format elements are read into the formats map.
     */
    class LongHandler extends BodyHandlerBase {
        LongHandler(SAXSupport parser) {
            super(parser);
        }

        /**
         * Parses the child with the long format and appends it. The append marks this node and its
         * ancestors modified, and the setModified(false) right after clears them again, so a
         * freshly parsed tree reports no changes.
         */
        void handleDoc(AttributesXt atts) throws SAXSupportException {
            WebNodeImpl n = WebNodeImpl.createNode(parser, atts, WebNodeImpl.this.factory,
                    WebNodeImpl.this.dependentContainer, WebNodeImpl.this.ownerExpression, false);
            WebNodeImpl.this.appendChild(n);
            WebNodeImpl.this.setModified(false);
        }

        void handleDimty(AttributesXt atts) throws SAXException {
            WebNodeImpl.this.dimtyObject.handleDmy(parser, atts, WebNodeImpl.this.dependentContainer);
        }

        /**
         * The four format element names all go through getFormatImpl under their own names, and
         * prompt_instances goes to the node's prompt hook. Every other name is left to the
         * subclass.
         */
        void handleTypeSpecific(String name, AttributesXt atts) throws SAXException {
            if ("prompt_instances".equals(name))
                handlePromptInstances(parser, name, atts);
            else if ("grid_format".equals(name))
                handleFmt("grid_format", atts);
            else if ("header_format".equals(name))
                handleFmt("header_format", atts);
            else if ("child_grid_format".equals(name))
                handleFmt("child_grid_format", atts);
            else if ("child_header_format".equals(name))
                handleFmt("child_header_format", atts);
            else
                handleTypeSpecificLong(parser, name, atts);
        }

        private void handleFmt(String name, AttributesXt atts) throws SAXSupportException {
            getFormatImpl(name).handleFmt(parser, atts);
        }

        /**
         * At depth 0, after the whole element, an empty or missing display name is filled from
         * getSubExpDisplayName.
         */
        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
            if (this.depth == 0
                    && (WebNodeImpl.this.displayName == null || WebNodeImpl.this.displayName.length() == 0))
                WebNodeImpl.this.displayName = WebNodeImpl.this.getSubExpDisplayName();
        }

    }

    /**
     * Handles the short format: children get no dependent container, dimensionality is read with
     * handleShortXML, and validation runs when the element ends.
     */
    class ShortHandler extends BodyHandlerBase {
        ShortHandler(SAXSupport parser) {
            super(parser);
        }

        /**
         * Same append-then-clear sequence as the long handler, so parsing does not leave the tree
         * modified.
         */
        void handleDoc(AttributesXt atts) throws SAXSupportException {
            WebNodeImpl n = WebNodeImpl.createNode(parser, atts, WebNodeImpl.this.factory, null,
                    WebNodeImpl.this.ownerExpression, true);
            WebNodeImpl.this.appendChild(n);
            WebNodeImpl.this.setModified(false);

        }

        void handleDimty(AttributesXt atts) throws SAXException {
            WebNodeImpl.this.dimtyObject.handleShortXML(parser, atts);
        }

        void handleTypeSpecific(String name, AttributesXt atts) throws SAXException {
            handleTypeSpecificShort(parser, name, atts);
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
            if (this.depth == 0) {
                WebNodeImpl.this.validateShortXML();
            }
        }

    }

    /**
     * Example: root "A" with children "B" (which has child "C") and "D" prints "A [B C], D". The
     * first child is bracketed because it has children, and D is joined with a comma.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        this.append(sb);
        return sb.toString();
    }

    private void append(StringBuffer sb) {
        sb.append(this.getDisplayName());
        this.appendChildren(sb);
    }

    /**
     * The first child is always printed, wrapped in brackets only when it has children of its own.
     * Later children are printed after ", " only when their display name is non-empty, and never
     * bracketed. A null display name appends the text "null".
     */
    private void appendChildren(StringBuffer sb) {

        if (this.getChildCount() > 0) {
            WebNodeImpl tmpNode = (WebNodeImpl) this.getChild(0);
            if (tmpNode.hasChildNodes()) {
                sb.append(" [");
                tmpNode.append(sb);
                sb.append("]");
            } else {
                sb.append(" ");
                tmpNode.append(sb);
            }

            for (int i = 1; i < this.getChildCount(); i++) {
                tmpNode = (WebNodeImpl) this.getChild(i);
                if (StringUtils.isNotEmpty(tmpNode.getDisplayName())) {
                    sb.append(", ");
                    tmpNode.append(sb);
                }
            }
        }
    }

    String getLimitUnitId() {
        return this.limitUnitId;
    }

    /**
     * Applies the three limit values to this node and its whole subtree. setLimitType, by
     * contrast, changes only this node, and neither marks anything modified.
     */
    void setLimitInfo(String limitGroupId, String limitUnitId, int limitType) {
        this.limitGroupId = limitGroupId;
        this.limitUnitId = limitUnitId;
        this.limitType = limitType;
        for (int i = 0, n = this.getChildCount(); i < n; i++) {
            this.getChildImpl(i).setLimitInfo(limitGroupId, limitUnitId, limitType);
        }
    }

    String getLimitGroupId() {
        return this.limitGroupId;
    }

    int getLimitType() {
        return this.limitType;
    }

    void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    /**
     * Returns the stored format for fmtName, or creates and stores one on first request, so
     * repeated calls return the same object.
     */
    WebFormatImpl getFormat(String fmtName) {
        WebFormatImpl retObj = null;
        if ((this.getFormats()).containsKey(fmtName)) {
            retObj = (WebFormatImpl) (this.getFormats()).get(fmtName);
        } else {
            retObj = this.getFormatImpl(fmtName);
        }
        return retObj;
    }

    /**
     * Created on first use, so buildXMLBody's null check skips nodes that never touched a format.
     */
    private HashMap getFormats() {
        if (this.formats == null)
            this.formats = new HashMap();
        return this.formats;
    }

    public void generateFormatDelta(WebFormat diffFmt, WebPropertyObj moreProperty) {
    }

    public WebObjectsFactory getFactory() {
        return this.factory;
    }

    /**
     * setCanExpand and getCanExpand are aliases for the showChildren flag.
     */
    public void setCanExpand(boolean canExpand) {
        this.setShowChildren(canExpand);

    }

    /**
     * isSpliced is the inverse of showParent. When the flag is unset, getIsSpliced returns true,
     * because showParent reads as false.
     */
    public void setIsSpliced(boolean isSpliced) {
        this.setShowParent(!isSpliced);
    }

    public boolean getCanExpand() {
        return this.getShowChildren();
    }

    public boolean getIsSpliced() {
        return !this.getShowParent();
    }

    void handlePromptInstances(SAXSupport parser, String name, AttributesXt atts) throws SAXException {
    }

    /**
     * Collects the subtree's prompt instances marked as added, removes them from the owner
     * object's prompt list and flags them as not added. If the expression has no owner object,
     * nothing changes and the flags stay as they were.
     */
    static void removePromptInstancesFromMain(WebNodeImpl parent) {
        List pisAdded = WebExpressionImpl.collectPromptInstances(parent, WebExpressionImpl.PI_ADDED);
        if (pisAdded.size() > 0) {
            WebObjectInfoImpl oi = parent.ownerExpression.getOwner();
            if (oi != null) {

                ((WebPromptInstancesImpl) oi.getPromptInstances()).piList.removeAll(pisAdded);
                WebExpressionImpl.setIsAddedToMain(pisAdded, false);
            }
        }
    }

    /**
     * Mirror of the removal: instances marked as removed go back into the owner's list and are
     * flagged as added. Nothing changes when there is no owner object.
     */
    static void addPromptInstancesToMain(WebNodeImpl parent) {
        List pisRemoved = WebExpressionImpl.collectPromptInstances(parent, WebExpressionImpl.PI_REMOVED);
        if (pisRemoved.size() > 0) {
            WebObjectInfoImpl oi = parent.ownerExpression.getOwner();
            if (oi != null) {
                ((WebPromptInstancesImpl) oi.getPromptInstances()).piList.addAll(pisRemoved);
                WebExpressionImpl.setIsAddedToMain(pisRemoved, true);
            }
        }
    }

    /**
     * Both overloads return false here, whatever checkChildren says.
     */
    public boolean containsPrompts() {
        return false;
    }

    boolean containsPrompts(boolean checkChildren) {
        return false;
    }

    /**
     * The base node holds no prompt instances: the getter returns null and the setter ignores its
     * argument.
     */
    WebPromptInstancesImpl getPromptInstancesImpl() {
        return null;
    }

    void setPromptInstancesImpl(WebPromptInstancesImpl promptInstances) {
    }

    /**
     * Pre-order walk that adds each node's own prompt instances, when it has any, to pis through
     * addToMain, then recurses into each child.
     */
    void collectPromptInstances(WebPromptInstancesImpl pis) {
        if (this.getPromptInstancesImpl() != null) {
            pis.addToMain(this.getPromptInstancesImpl());
        }
        for (int i = 0, n = this.getChildCount(); i < n; i++)
            this.getChildImpl(i).collectPromptInstances(pis);
    }

    /**
     * Each call builds a new placeholder for this node and replaces the one held before.
     */
    public WebNodePlaceHolder createPlaceHolder() {
        this.placeHolder = new WebNodePlaceHolderImpl(this);
        return this.placeHolder;
    }

    public WebNodePlaceHolder getPlaceHolder() {
        return this.placeHolder;
    }

    public boolean hasPlaceHolder() {
        return this.placeHolder != null;
    }

    /**
     * Writes the short form without the tag, limit and cp attributes, with children following the
     * same rule.
     */
    public String getShortXML() {
        WebXMLBuilder builder = new WebXMLBuilder();
        buildShortXML(builder, false);
        return builder.toString();
    }

    private static final String CLASSNAME = WebNodeImpl.class.getName();

    private int key; /* Unique key of this node within its owner expression. */

    private int expressionType;
    private int nodeType;
    private int ucFlag;
    private boolean isIndependentCSI;
    private int nodeDimtyType;
    private int dataType;

    /**
     * A raw list of WebNode values; the casts to WebNodeImpl throughout assume every element is an
     * implementation node.
     */
    private LinkedList childNodes;
    private WebNode parentNode;

    private WebDimtyImpl dimtyObject;

    private WebNodePlaceHolder placeHolder;

    /**
     * Package-visible so the handlers and subclasses can set it. LongHandler fills it from
     * getSubExpDisplayName when parsing leaves it empty.
     */
    String displayName;

    /**
     * Written as the emet attribute. When the attribute is absent on parse, it defaults to the
     * display name read just before it.
     */
    String emet;
    private String locale;
    WebObjectsFactory factory;
    private boolean isIndependent;
    WebObjectInfoImpl dependentContainer;
    private boolean isCancelledPrompt;
    private String tag;
    /**
     * Both flags are tri-state: null means never set, which reads as false and is left out of
     * buildXMLBody.
     */
    private Boolean showChildren;
    private Boolean showParent;

    /**
     * The expression this node belongs to.
     */
    private WebExpressionImpl ownerExpression;

    /**
     * Set by every edit and setter that calls setModified, passed up to ancestors, and cleared by
     * the XML handlers after each appended child.
     */
    private boolean isModified;

    /**
     * 0 means no limit type; the writers omit the attribute for it.
     */
    private int limitType = 0;

    private String limitUnitId;
    private String limitGroupId;
    /**
     * Keyed by format element name, such as grid_format or header_format; created lazily by
     * getFormats.
     */
    private HashMap formats;

}
