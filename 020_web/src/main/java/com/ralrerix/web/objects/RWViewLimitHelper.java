/*
 * Manages unit limits on the metrics of a view's template, working on WebNode trees whose nodes
 * carry a limit unit ID, group ID and type. The add and replace methods find the target metric
 * through the first shortcut in a node's subtree, import the node into a unit-limit expression,
 * consolidate that expression with a fresh helper bound to the same view instance, and store it
 * back on the metric. The consolidate and createOperatorNode overrides keep nodes of different
 * units from merging. The canGroup, canUngroup and swap checks add a same-unit test on top of the
 * superclass rules.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;

import java.util.Iterator;

public class RWViewLimitHelper
        extends WebExpressionHelperImpl
        implements WebLimitExpressionHelper {

    /**
     * View instance that supplies the objects factory and the template; newHelper passes it on, so
     * helpers built for unit-limit trees read the same template metrics.
     */
    WebViewInstanceImpl _ri;


    /**
     * Covenience method for determining whether the specified node has
     * any unassigned prompts that need to be assigned before this node
     * can be dropped in an expression which is oriented with respect to 
     * a target unit.
     */
    public boolean hasUnussignedPrompts(WebNode node) {
        // True only when the node's limit unit ID equals this fixed constant; a null unit ID gives
        // false because equals is called on the constant.
        return "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX".equals(((WebNodeImpl)node).getLimitUnitId());
    }

    
    /**
     * Same as findTarget but never returns null: when the subtree has no shortcut node, it logs
     * the exception through the logger's throwing call and then throws it unchecked.
     */
    protected WebObjectInfoImpl getTarget(WebNode node) {
        WebObjectInfoImpl target = findTarget(node);
        if (null == target) {
            MSTRUncheckedException ex = new MSTRUncheckedException("No target object for operator node");
            Log.logger.throwing(CLASSNAME, "getTarget", ex);            
            throw ex;
        }
        return target;
    }

    
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWViewLimitHelper";

    /**
     * The helper main constructor. it requires a report instance AND a WebExpression
     */
    public RWViewLimitHelper(WebViewInstance ri, WebExpression expr) {
        // The argument must be a WebViewInstanceImpl, or this cast and the one below throw
        // ClassCastException.
        super(((WebViewInstanceImpl) ri).getWebObjectsFactory(), expr);
        _ri = (WebViewInstanceImpl) ri;
    }


    /**
     * Tags the node with group "0", the given unit ID and limit type 2.
     */
    public void setNodeLimitInfo(WebNode node, String unitID) {
        ((WebNodeImpl)node).setLimitInfo("0", unitID, 2);
    }

    
    /**
     * Appends the node to the metric's unit limit, creating one if needed, rather than replacing
     * it; the metric is the one the node's first shortcut points to.
     */
    public void addUnitLimit(WebNode node) throws WebObjectsException {
        WebObjectInfoImpl target = getTarget(node);
        WebTemplateMetricImpl tmpl_metric = getTemplateMetric(target.getID());

        WebExpressionImpl ulTree = (WebExpressionImpl)tmpl_metric.getOrCreateUnitLimit();
        WebNode import_node = ulTree.importNode(node);
        ulTree.getRootNode().appendChild(import_node);

        // Consolidation runs before setUnitLimit, so the metric stores the tree in its
        // consolidated form.
        consolidateUnitLimit(ulTree);


        tmpl_metric.setUnitLimit(ulTree);

    }

    
    /**
     * Consolidating a tree is *mostly* the same as consolidating an expression but we need
     * to take into account that the nodes in the expression all have the same target (_ri)
     */
    protected void consolidateUnitLimit(WebExpressionImpl exp) {
        // The new helper is installed on exp before consolidateTree runs, so the consolidate and
        // createOperatorNode overrides of this class apply to that tree instead of a generic
        // helper.
        RWViewLimitHelper ulHelper = newHelper(exp);
        exp.setExpressionHelper(ulHelper);
        ulHelper.consolidateTree();   
    }


    /**
     * This method is a convenience for overloading the newHelper on subclasses
     */
    RWViewLimitHelper newHelper(WebExpressionImpl tree) {
        return new RWViewLimitHelper(_ri, tree);
    }

    /**
     * Builds a new unit limit that replaces the metric's old one. The node must have a parent,
     * since the parent's children are scanned. When every sibling targets the same metric as the
     * node, the whole parent is imported; otherwise only the node is. For example, a parent whose
     * two children both target metric M imports the parent, and a second child targeting M2
     * imports just the node.
     */
    public void replaceUnitLimit( WebNode node) {
        WebObjectInfoImpl target = getTarget(node);
        WebTemplateMetricImpl tmpl_metric = getTemplateMetric(target.getID());


        WebExpressionImpl exp = new WebExpressionImpl(_ri.getWebObjectsFactory());
        boolean replaceAll = true;
        WebNode trueParent = node.getParent();
        int x = 0;
        // replaceAll in the loop condition stops the scan at the first sibling with a different
        // target; getTarget throws if any scanned sibling has no shortcut.
        for (int nChildren = trueParent.getChildCount(); replaceAll && x < nChildren; x++) {

            WebNode firstChild = trueParent.getChild(x);
            replaceAll = getTarget(firstChild).getID().equals(target.getID());
        }

        WebNode import_node = exp.importNode(replaceAll ? trueParent : node);

        exp.getRootNode().appendChild(import_node);
        consolidateUnitLimit(exp);
        tmpl_metric.setUnitLimit(exp);
    }
    
    
    /**
     * As replaceUnitLimit(WebNode) when recordDelta is set; otherwise the new limit is set on the
     * metric without a delta entry recording it.
     */
    public void replaceUnitLimit(WebNode node, boolean recordDelta) {
        if (recordDelta) {
            replaceUnitLimit(node);
            return;
        }
        // Same sibling scan and import as the one-argument form; only the final setUnitLimit call
        // differs.
        WebObjectInfoImpl target = getTarget(node);
        WebTemplateMetricImpl tmpl_metric = getTemplateMetric(target.getID());

        WebExpressionImpl exp = new WebExpressionImpl(_ri.getWebObjectsFactory());
        boolean replaceAll = true;
        WebNode trueParent = node.getParent();
        for (int x = 0, nChildren = trueParent.getChildCount(); replaceAll && x < nChildren; x++) {
            replaceAll = getTarget(trueParent.getChild(x)).getID().equals(target.getID());
        }

        exp.getRootNode().appendChild(exp.importNode(replaceAll ? trueParent : node));
        consolidateUnitLimit(exp);
        tmpl_metric.setUnitLimit(exp, false);
    }

    /**
     * Removes a unit limit for the specified metric identified by unitID
     * @param unitID
     */
    public void removeUnitLimit(String unitID) {
        // The unit ID is used directly as the metric ID for the template lookup.
        WebTemplateMetricImpl tmpl_metric = getTemplateMetric(unitID);
        tmpl_metric.removeUnitLimit();
    }


    /**
     * Consolidation for unit-limit trees. A node that has a unit ID different from its parent's
     * returns at once, so nodes of separate units are never merged. At the root, when there is
     * exactly one child and it is an operator with function 19 or 20, that child is detached and
     * made the new root. Any other root case is left as is, and every node that has a parent goes
     * to the superclass rules.
     */
    void consolidate(WebOperatorNode whichNode, boolean ignorePrompts) {
        WebNodeImpl node = (WebNodeImpl) whichNode;
        WebNodeImpl parent = (WebNodeImpl) whichNode.getParent();

        // if the unit does not match the unit of the parent and the parent is
        // not a slack
        if (StringUtils.isNotEmpty(node.getLimitUnitId()) && null != parent
                && !node.getLimitUnitId().equals(parent.getLimitUnitId())) { return; }

        if (null == parent) { // also do not consolidate the operator to the top
                              // where at least an AND has to exist
            if (whichNode.getChildCount() == 1) { // actually could be between
                                                  // 1 and many

                WebNodeImpl first = (WebNodeImpl) whichNode.getFirstChild();
                if (first instanceof WebOperatorNode) {
                    switch (((WebOperatorNode) first).getFunction()) {
                        case 19:
                        case 20:

                            // These can and should be collapsed into their
                            // parent
                            first.setParentNode(null);
                            ((WebExpressionImpl) getOwnerExpression()).setRootImpl(first);
                            break;

                        default:
                            // do nothing;
                    }
                }
            }
        } else { // there is a parent
            super.consolidate(whichNode, ignorePrompts);
        }

    }

    /**
     * Copies the limit group, unit and type from oid onto the new operator when oid has a
     * non-empty unit ID, so the new operator counts as part of the same unit for sameUnit and
     * consolidate.
     */
    WebOperatorNode createOperatorNode(int nid, int functionID, WebNode oid) {
        WebOperatorNodeImpl newNode = (WebOperatorNodeImpl) super.createOperatorNode(nid, functionID, oid);

        WebNodeImpl whichNode = (WebNodeImpl) oid;
        if (StringUtils.isNotEmpty(whichNode.getLimitUnitId())) {
            newNode.setLimitInfo(whichNode.getLimitGroupId(), whichNode.getLimitUnitId(), whichNode.getLimitType());
        }

        return newNode;
    }


    /**
     * Depth-first, left-to-right search. The first child that is a shortcut supplies its target
     * and the first form shortcut supplies its attribute info; otherwise the child's subtree is
     * searched, and the loop continues only while nothing has been found. Returns null when the
     * subtree has no shortcut.
     */
    protected WebObjectInfoImpl findTarget(WebNode whichNode) {
        WebObjectInfo target = null;

        for (int x = 0, nChildren = whichNode.getChildCount(); null == target && x < nChildren; x++) {
            WebNode curChild = whichNode.getChild(x);

            if (curChild instanceof WebShortcutNode) {
                target = ((WebShortcutNode) curChild).getTarget();
                break;
            } else if (curChild instanceof WebFormShortcutNode) {
                target = ((WebFormShortcutNode) curChild).getAttributeInfo();
                break;
            }
            target = findTarget(curChild);
        }
        return (WebObjectInfoImpl) target;

    }

    /**
     * Climbs from the node while each parent has the same unit ID and returns the highest node of
     * that run. For example, with node and parent in unit U and grandparent in V, it returns the
     * parent. When the node has no unit ID, it returns null.
     */
    public WebNode getUnitNode(WebNode node) {
        WebNode ulNode = null;

        if (null != getNodeUnitId(node)) {
            WebNode curNode = node, parent = curNode.getParent();

            while (parent != null && sameUnit(curNode, parent)) {
                curNode = parent;
                parent = curNode.getParent();
            }

            ulNode = curNode;
        }
        return ulNode;
    }


    /**
     * Pre-order search from the expression root for the first node whose unit ID equals unitID;
     * unitID must be non-null, since equals is called on it.
     */
    public WebNode findUnitNode(String unitID) {
        WebNode root = getExpression().getRootNode();
        return findUnitNode(root, unitID);
    }


    public String getNodeUnitId(WebNode node) {
        return ((WebNodeImpl)node).getLimitUnitId();
    }


    public String getNodeGroupId(WebNode node) {
        return ((WebNodeImpl)node).getLimitGroupId();
    }


    public int getNodeLimitType(WebNode node) {
        return ((WebNodeImpl)node).getLimitType();
    }


    /**
     * Checks the node itself before its children; it stops at the first subtree that returns a
     * match.
     */
    private WebNode findUnitNode(WebNode node, String unitID) {
        WebNode ulNode = null;

        if (!unitID.equals(getNodeUnitId(node))) {
            for (int x = 0, nChildren = node.getChildCount(); ulNode == null && x < nChildren; x++) {
                ulNode = findUnitNode(node.getChild(x), unitID);
            }
        } else {
            ulNode = node;
        }

        return ulNode;
    }


    /**
     * Compares the two nodes' unit IDs with StringUtils.isEqual.
     */
    private boolean sameUnit(WebNode child, WebNode parent) {
        return StringUtils.isEqual(getNodeUnitId(child), getNodeUnitId(parent));
    }


    /**
     * Besides the superclass rule, both nodes must share a unit, and node1 must share a unit with
     * the parent of their shared parent. If sharedParent throws, the exception is logged and ok
     * keeps the value from the earlier checks.
     */
    public boolean canUngroup(WebNode node1, WebNode node2) throws IllegalArgumentException {
        boolean ok = super.canUngroup(node1, node2);

        if (ok) {
            ok = sameUnit(node1, node2);
        }
        if (ok) {

            try {
                WebNode parent = sharedParent(new WebNode[] { node1, node2 });
                ok = sameUnit(node1, parent.getParent());
            } catch (WebObjectsException e) {
                Log.logger.throwing(CLASSNAME, "canUngroup", e); //$NON-NLS-1$
            }
        }
        return ok;
    }


    /**
     * Grouping also requires both nodes to be in the same unit.
     */
    public boolean canGroup(WebNode node1, WebNode node2) throws IllegalArgumentException {
        boolean ok = super.canGroup(node1, node2);

        if (ok) {
            ok = sameUnit(node1, node2);
        }
        return ok;
    }


    /**
     * Also requires that the node and the node it would swap with share a unit; if finding that
     * node throws, the exception is logged and ok keeps the superclass result.
     */
    public boolean canSwapWithNext(WebNode node) throws IllegalArgumentException {
        boolean ok = super.canSwapWithNext(node);

        try {
            if (ok) {
                ok = sameUnit(node, findSecondSwapNode(node)); // findSecondSwapNode
                                                               // throws
            }
        } catch (WebObjectsException e) {
            Log.logger.throwing(CLASSNAME, "canSwapWithNext", e); //$NON-NLS-1$
        }

        return ok;
    }


    /**
     * Mirror of canSwapWithNext, using the previous swap node.
     */
    public boolean canSwapWithPrevious(WebNode node) throws IllegalArgumentException {
        boolean ok = super.canSwapWithPrevious(node);

        try {
            if (ok) {
                ok = sameUnit(node, findFirstSwapNode(node)); // findFirstSwapNode
                                                              // throws
            }
        } catch (WebObjectsException e) {
            Log.logger.throwing(CLASSNAME, "canSwapWithPrevious", e); //$NON-NLS-1$
        }

        return ok;
    }
    
    /**
     * Removes the unit limit from every template metric and then from every disabled metric. A
     * WebObjectsException is rethrown unchecked, and metrics already processed stay cleared.
     */
    public void removeLimits() {
        try {
            // clean template metric limits
            WebTemplateMetrics metrics = _ri.getTemplate().getTemplateMetrics();
            int metricCount = metrics.size();            
            for (int n = 0; n < metricCount; ++n) {
                metrics.get(n).removeUnitLimit();
            }
            // clean disabled metric limits
            Iterator iter = ((WebTemplateImpl) _ri.getTemplate()).getDisabledMetrics();
            while (iter.hasNext()) {
                WebTemplateMetric metric = (WebTemplateMetric) iter.next();
                metric.removeUnitLimit();
            }
        } catch (WebObjectsException e) {            
            throw new MSTRUncheckedException(e);
        }
    }


    /**
     * Looks the metric up by ID in the view's template and wraps the checked exception in an
     * unchecked one.
     */
    private WebTemplateMetricImpl getTemplateMetric(String metricID) {
        WebTemplateMetricImpl metric;
        try {
            metric = ((WebTemplateImpl)_ri.getTemplate()).findMetricImpl(metricID);
        } catch (WebObjectsException e) {
            throw new MSTRUncheckedException(e);
        }

        return metric;
    }

    
}
