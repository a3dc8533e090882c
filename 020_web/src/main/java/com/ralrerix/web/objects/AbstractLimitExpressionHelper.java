package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;

abstract class AbstractLimitExpressionHelper extends WebExpressionHelperImpl
        implements WebLimitExpressionHelper {


    WebReportInstanceImpl _ri;
    private static final String CLASSNAME = "com.ralrerix.web.objects.AbstractLimitExpressionHelper";

    public AbstractLimitExpressionHelper(WebReportInstance ri,
            WebExpression expr) {
        // ri must be a WebReportInstanceImpl, or this cast throws ClassCastException before any
        // field is set.
        super(((WebReportInstanceImpl) ri).getWebObjectsFactory(), expr);

        _ri = (WebReportInstanceImpl) ri;
    }

    /**
     * Performs the logic associated with a user adding a unit limit.
     *
     * @param unit The unit node for which to add a unit limit
     */
    abstract public void addUnitLimit(WebNode unit) throws WebObjectsException;


    /**
     * Performs consolidation logic associated with adding a unit limit
     *
     * @param expr The expression to consolidate
     */
    protected void consolidateUnitLimit(WebExpressionImpl expr) {
        // Consolidation runs through a helper bound to expr rather than this helper, so the tree
        // that gets consolidated is expr's own.
        AbstractLimitExpressionHelper helper = newHelper(expr);
        expr.setExpressionHelper(helper);
        helper.consolidateTree();
    }

    /**
     * Returns a new helper instance for the supplied expression.
     *
     * @param expr The expression the helper works on
     * @return The new helper
     */
    abstract AbstractLimitExpressionHelper newHelper(WebExpressionImpl expr);


    /**
     * Replaces the specified unit's qualification
     *
     * @param node The new qualification node
     */
    public abstract void replaceUnitLimit(WebNode node);


    /**
     * Removes a unit limit
     *
     * @param unitId The id of the unit for which to change qualification
     */
    public abstract void removeUnitLimit(String unitId);


    /**
     * Removes all unit limit qualifications
     */
    public abstract void removeLimits();


    /**
     * Finds a unit's node
     *
     * @param target A node belonging to the unit
     * @return The topmost node of the same unit or null if the node has no unit
     */
    public WebNode getUnitNode(WebNode target) {
        WebNode node = null;

        // A node without a limit unit id belongs to no unit, and null is returned for it.
        if (getNodeUnitId(target) != null) {
            WebNode cur = target;
            WebNode par = cur.getParent();

            // Climbs while the parent has the same unit id. It stops at the root or at the first
            // parent of another unit, so cur ends as the unit's topmost node.
            while (par != null && sameUnit(cur, par)) {
                cur = par;
                par = cur.getParent();
            }

            node = cur;
        }

        return node;
    }

    /**
     * Finds a limit qualification node for a particular unit
     *
     * @param unitId The node's unit
     * @return The unit's node if any
     */
    public WebNode findUnitNode(String unitId) {
        // Depth-first search from the root that returns the first node carrying unitId.
        return findUnitNode(getExpression().getRootNode(), unitId);
    }

    /**
     * Returns a node's unit id
     *
     * @param node The node
     * @return The node's unit id
     */
    public String getNodeUnitId(WebNode node) {
        // The node must be a WebNodeImpl, since the limit info is only read through that class.
        return ((WebNodeImpl) node).getLimitUnitId();
    }

    public String getNodeGroupId(WebNode node) {
        return ((WebNodeImpl) node).getLimitGroupId();
    }

    public int getNodeLimitType(WebNode node) {
        return ((WebNodeImpl) node).getLimitType();
    }



    public boolean canUngroup(WebNode first, WebNode last)
            throws IllegalArgumentException {

        // Grouping and ungrouping never cross a unit: both end nodes must share a unit id.
        boolean yes = super.canUngroup(first, last) && sameUnit(first, last);

        if (yes) {
            try {
                WebNode nodes[] = { first, last };

                // The parent of the shared parent must also be in the same unit. If sharedParent
                // throws, the exception is only logged and the earlier result stands.
                yes = sameUnit(first, sharedParent(nodes).getParent());
            }
            catch (WebObjectsException e) {
                Log.logger.throwing(CLASSNAME, "canUngroup", e);
            }
        }

        return yes;
    }

    public boolean canGroup(WebNode first, WebNode last)
            throws IllegalArgumentException {

        return super.canGroup(first, last) && sameUnit(first, last);
    }

    public boolean canSwapWithNext(WebNode node)
            throws IllegalArgumentException {

        boolean yes = super.canSwapWithNext(node);

        try {
            if (yes) {
                // A swap is allowed only when the node it would swap with belongs to the same
                // unit.
                yes = sameUnit(node, findSecondSwapNode(node));
            }
        }
        catch (WebObjectsException e) {
            Log.logger.throwing(CLASSNAME, "canSwapWithNext", e);
        }

        return yes;
    }


    public boolean canSwapWithPrevious(WebNode node)
            throws IllegalArgumentException {

        boolean yes = super.canSwapWithPrevious(node);

        try {
            if (yes) {
                yes = sameUnit(node, findFirstSwapNode(node));
            }
        }
        catch (WebObjectsException e) {
            Log.logger.throwing(CLASSNAME, "canSwapWithPrevious", e);
        }

        return yes;
    }

    /**
     * Consolidates the supplied node
     *
     * @param node The node to consolidate
     * @param released If true, then the node's children have already
     * 			been released, and must be deleted
     */
    void consolidate(WebOperatorNode node, boolean released) {
        WebNodeImpl curNode = (WebNodeImpl) node;
        WebNodeImpl parent = (WebNodeImpl) node.getParent();

        // a node whose unit differs from its parent's unit is left untouched
        if (!StringUtils.isNotEmpty(curNode.getLimitUnitId())
                || parent == null
                || curNode.getLimitUnitId().equals(parent.getLimitUnitId())
        ) {
            // At the root, super.consolidate is never called. Only the single-child case is
            // handled, and it does so by promoting an And/Or child to root.
            if (parent == null) {
                if (node.getChildCount() == 1) {
                    WebNodeImpl child = (WebNodeImpl) node.getFirstChild();

                    if (child instanceof WebOperatorNode) {
                        int f = ((WebOperatorNode) child).getFunction();

                        // And / Or operators
                        if (f == 19 || f == 20) {
                            // The child is detached first so that the promoted root no longer
                            // points at the operator it replaces.
                            child.setParentNode(null);
                            ((WebExpressionImpl) getOwnerExpression())
                            .setRootImpl(child);
                        }
                    }
                }
            }
            else {
                super.consolidate(node, released);
            }
        }
    }

    /**
     * Creates an operator of this node's type
     *
     * @param function The operator function
     * @param nodeType The operator node type
     * @param existing An existing node (for auto-grouping)
     * @return The new operator
     */
    WebOperatorNode createOperatorNode(int function, int nodeType,
            WebNode existing) {

        WebOperatorNodeImpl node = (WebOperatorNodeImpl) super
                .createOperatorNode(function, nodeType, existing);
        // existing must be a non-null WebNodeImpl. When it has a unit id, the new operator copies
        // its group, unit and limit type, so auto-grouping stays inside that unit.
        WebNodeImpl limitInfo = (WebNodeImpl) existing;

        if (StringUtils.isNotEmpty(limitInfo.getLimitUnitId())) {
            node.setLimitInfo(limitInfo.getLimitGroupId(), limitInfo
                    .getLimitUnitId(), limitInfo.getLimitType());
        }

        return node;
    }

    /**
     * Returns the target object for this limit
     */
    protected WebObjectInfoImpl findTarget(WebNode limit) {
        WebObjectInfo info = null;

        // Depth-first search. A direct shortcut or form-shortcut child ends the search; otherwise
        // the loop recurses into the child and stops once a descendant yields a target.
        for (int i = 0, n = limit.getChildCount(); i < n && info == null; i++) {
            WebNode node = limit.getChild(i);

            if (node instanceof WebShortcutNode) {
                info = ((WebShortcutNode) node).getTarget();
                break;
            }
            else if (node instanceof WebFormShortcutNode) {
                info = ((WebFormShortcutNode) node).getAttributeInfo();
                break;
            }

            info = findTarget(node);
        }

        // Returns null when no shortcut exists anywhere below limit.
        return (WebObjectInfoImpl) info;

    }

    /**
     * Returns the target object for this limit
     */
    protected WebObjectInfoImpl getTarget(WebNode limit) {
        WebObjectInfoImpl target = findTarget(limit);

        // Unlike findTarget, a missing target here is an error: it is logged and then thrown
        // unchecked.
        if (target == null)
        {
            MSTRUncheckedException e = new MSTRUncheckedException(
            "No target object for operator node");

            Log.logger.throwing(CLASSNAME, "getTarget", e);

            throw e;
        }

        return target;
    }

    private WebNode findUnitNode(WebNode node, String unitId) {
        WebNode result = null;

        // unitId must be non-null. A node that matches is returned before its children are
        // searched.
        if (!unitId.equals(getNodeUnitId(node))) {
            for (int i = 0, n = node.getChildCount(); i < n; i++) {
                result = findUnitNode(node.getChild(i), unitId);

                if (result != null) {
                    break;
                }
            }
        }
        else {
            result = node;
        }

        return result;
    }

    private boolean sameUnit(WebNode first, WebNode last) {
        return StringUtils.isEqual(getNodeUnitId(first),
                getNodeUnitId(last));
    }

    /**
     * Returns whether the node's unit id marks unassigned prompts.
     *
     * @param node The node to check
     */
    public boolean hasUnussignedPrompts(WebNode node) {
        // Only this exact marker unit id matches, and a null unit id gives false.
        return "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX".equals(((WebNodeImpl)node).getLimitUnitId());
    }
}
