/*
 * Edits limit expressions for a view instance and keeps each unit limit attached to the template
 * metric its nodes refer to. A node's target metric is the first shortcut or form shortcut found
 * depth-first below it. Adding or replacing a limit imports nodes into that metric's unit limit
 * expression, which is then consolidated through a new helper for the same view instance. Nodes
 * carry a limit group, unit id and type. Grouping, ungrouping, swapping and upward consolidation
 * additionally require matching unit ids on top of the WebExpressionHelperImpl rules.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;

import java.util.Iterator;

public class RWViewLimitHelper extends WebExpressionHelperImpl implements
		WebLimitExpressionHelper {
	/**
	 * The view instance whose template supplies the metrics. It is also passed to every helper
	 * built by newHelper.
	 */
	WebViewInstanceImpl _ri;

	private static final String CLASSNAME = "com.ralrerix.web.objects.RWViewLimitHelper";

	public RWViewLimitHelper(WebViewInstance ri, WebExpression e) {
		super(((WebViewInstanceImpl) ri).getWebObjectsFactory(), e);
		_ri = ((WebViewInstanceImpl) ri);
	}

	/**
	 * Marks the node as belonging to unit id, with group "0" and limit type 2.
	 */
	public void setNodeLimitInfo(WebNode node, String id) {
		((WebNodeImpl) node).setLimitInfo("0", id, 2);
	}

	/**
	 * Appends the imported node to the metric's existing unit limit, or to a new one, so earlier
	 * limit conditions are kept. The combined expression is consolidated and stored back on the
	 * metric.
	 */
	public void addUnitLimit(WebNode node) throws WebObjectsException {
		WebObjectInfoImpl targetMetric = getTarget(node);
		WebTemplateMetricImpl templateMetric = getTemplateMetric(targetMetric.getID());

		WebExpressionImpl unitLimit = (WebExpressionImpl) templateMetric.getOrCreateUnitLimit();
		WebNode subTree = unitLimit.importNode(node);

		unitLimit.getRootNode().appendChild(subTree);
		consolidateUnitLimit(unitLimit);

		templateMetric.setUnitLimit(unitLimit);
	}

	/**
	 * Consolidation runs through a new helper installed on e, so the unit-aware rules of this
	 * class apply to the unit limit expression itself.
	 */
	protected void consolidateUnitLimit(WebExpressionImpl e) {
		WebExpressionHelperImpl helper = (WebExpressionHelperImpl) newHelper(e);
		e.setExpressionHelper(helper);
		helper.consolidateTree();
	}

	RWViewLimitHelper newHelper(WebExpressionImpl e) {
		return new RWViewLimitHelper(_ri, e);
	}

	public void replaceUnitLimit(WebNode expression) {
		replaceUnitLimit(expression, false);
	}

	/**
	 * replaces the UnitLimit for the desired template metric with the
	 * specified WebNode expression; bRefresh is passed on to the template
	 * metric.
	 */
	public void replaceUnitLimit(WebNode otherNode, boolean bRefresh) {
		WebObjectInfoImpl targetMetric = getTarget(otherNode);
		WebTemplateMetricImpl templateMetric = getTemplateMetric(targetMetric.getID());

		WebExpressionImpl unitLimit = new WebExpressionImpl(
				_ri.getWebObjectsFactory());

		boolean consolidate = true;

		// If every child of the node's parent targets the same metric, the whole parent is
		// imported. For example, with two children both on metric M the parent is taken, but if
		// one targets N only otherNode is. A child with no target makes getTarget throw.
		WebNode n = otherNode.getParent();
		for (int i = 0; i < n.getChildCount(); i++) {
			if (!getTarget(n.getChild(i)).getID().equals(targetMetric.getID())) {
				consolidate = false;
				break;
			}
		}
		WebNode subTree = unitLimit.importNode(consolidate ? n : otherNode);

		unitLimit.getRootNode().appendChild(subTree);

		consolidateUnitLimit(unitLimit);

		templateMetric.setUnitLimit(unitLimit, bRefresh);
	}

	/** This removes the unit limit on the desired template metric */
	public void removeUnitLimit(String metricID) {
		WebTemplateMetricImpl templateMetric = getTemplateMetric(metricID);
		templateMetric.removeUnitLimit();
	}

	/**
	 * Clears unit limits on the template's enabled metrics, then on its disabled ones. A
	 * WebObjectsException is rethrown unchecked.
	 */
	public void removeLimits() {
		try {
			WebTemplateMetrics mets = _ri.getTemplate().getTemplateMetrics();
			int n = mets.size();
			for (int i = 0; i < n; i++) {
				WebTemplateMetric tmet = mets.get(i);
				tmet.removeUnitLimit();
			}

			// remove from disabled TemplateMetrics
			Iterator iter = ((WebTemplateImpl) _ri.getTemplate())
					.getDisabledMetrics();
			while (iter.hasNext()) {
				WebTemplateMetric tmet = (WebTemplateMetric) iter
						.next();
				tmet.removeUnitLimit();
			}
		} catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}
	}

	/**
	 * Climbs from n while the parent has the same unit id and returns the highest such node. For a
	 * leaf in unit u1 under an operator in u1 under a root in another unit, the operator is
	 * returned. A node with no unit id gives null.
	 */
	public WebNode getUnitNode(WebNode n) {
		WebNode unitNode = null;

		if (getNodeUnitId(n) != null) {
			WebNode oldNode = n;
			WebNode newNode = oldNode.getParent();

			while ((newNode != null) && (sameUnit(oldNode, newNode))) {
				oldNode = newNode;
				newNode = oldNode.getParent();
			}
			unitNode = oldNode;
		}

		return unitNode;
	}

	public WebNode findUnitNode(String unitId) {
		return this.findUnitNode(getExpression().getRootNode(), unitId);
	}

	public String getNodeUnitId(WebNode n) {
		return ((WebNodeImpl) n).getLimitUnitId();
	}

	public String getNodeGroupId(WebNode n) {
		return ((WebNodeImpl) n).getLimitGroupId();
	}

	public int getNodeLimitType(WebNode n) {
		return ((WebNodeImpl) n).getLimitType();
	}

	public boolean canUngroup(WebNode n1, WebNode n2)
			throws IllegalArgumentException {
		// Both nodes must share a unit, and so must the parent of their shared parent. If that
		// lookup throws WebObjectsException, it is logged and the earlier true result is returned.
		boolean ungroup = super.canUngroup(n1, n2) && sameUnit(n1, n2);

		if (ungroup) {
			try {
				WebNode parent = sharedParent(new WebNode[] { n1, n2 })
						.getParent();
				ungroup = sameUnit(n1, parent);
			} catch (WebObjectsException ignored) {
				Log.logger.throwing(CLASSNAME, "canUngroup", ignored);
			}
		}

		return ungroup;
	}

	public boolean canGroup(WebNode n1, WebNode n2)
			throws IllegalArgumentException {
		boolean group = super.canGroup(n1, n2) && sameUnit(n1, n2);

		return group;
	}

	/**
	 * Adds a same-unit check against the node it would swap with. A WebObjectsException while
	 * finding that node is logged and the base result is kept.
	 */
	public boolean canSwapWithNext(WebNode n) throws IllegalArgumentException {
		boolean swap = super.canSwapWithNext(n);

		try {
			if (swap) {
				WebNode sibling = findSecondSwapNode(n);
				swap = sameUnit(n, sibling);
			}
		} catch (WebObjectsException ignored) {
			Log.logger.throwing(CLASSNAME, "canSwapWithNext", ignored);
		}

		return swap;
	}

	public boolean canSwapWithPrevious(WebNode n)
			throws IllegalArgumentException {
		boolean swap = super.canSwapWithPrevious(n);

		try {
			if (swap) {
				WebNode sibling = findFirstSwapNode(n);
				swap = sameUnit(n, sibling);
			}
		} catch (WebObjectsException ignored) {
			Log.logger.throwing(CLASSNAME, "canSwapWithPrevious", ignored);
		}

		return swap;
	}

	/**
	 * A node whose unit id differs from its parent's marks a unit boundary and is not merged
	 * upward.
	 */
	void consolidate(WebOperatorNode n, boolean root) {
		WebNodeImpl nImpl = (WebNodeImpl) n;
		WebNodeImpl parentImpl = (WebNodeImpl) n.getParent();

		if (StringUtils.isNotEmpty(nImpl.getLimitUnitId())
				&& (parentImpl != null) && (!nImpl.getLimitUnitId().equals(
						parentImpl.getLimitUnitId()))) {
			return;
		}

		// At the root nothing is merged, and base consolidation is skipped in every root case. A
		// lone operator child with function 19 or 20 is detached and becomes the expression's new
		// root.
		if (parentImpl == null) {
			// only do this if the new root node is an operator
			if (n.getChildCount() == 1) {
				WebNodeImpl childImpl = (WebNodeImpl) n.getFirstChild();
				if (childImpl instanceof WebOperatorNode) {
					int childFcn = ((WebOperatorNode) childImpl)
							.getFunction();
					if ((childFcn == 19) || (childFcn == 20)) {
						childImpl.setParentNode(null);
						((WebExpressionImpl) getOwnerExpression())
								.setRootImpl(childImpl);
					}
				}
			}

			return;
		}

		super.consolidate(n, root);
	}

	WebOperatorNode createOperatorNode(int nodeType, int fcn, WebNode resultOf) {
		WebOperatorNodeImpl newNode = (WebOperatorNodeImpl) super
				.createOperatorNode(nodeType, fcn, resultOf);

		WebNodeImpl resultOfNode = (WebNodeImpl) resultOf;

		// The new operator copies the group, unit id and type of the node it wraps, so it stays in
		// that unit and passes the sameUnit checks.
		if (StringUtils.isNotEmpty(resultOfNode.getLimitUnitId())) {
			newNode.setLimitInfo(resultOfNode.getLimitGroupId(), resultOfNode
					.getLimitUnitId(), resultOfNode.getLimitType());
		}

		return newNode;
	}

	protected WebObjectInfoImpl findTarget(WebNode n) {
		WebObjectInfo targetObject = null;

		// The search is depth-first over the children. The first WebShortcutNode supplies its
		// target and the first WebFormShortcutNode its attribute info, and a result from a deeper
		// call ends the loop through its condition. The result is null when the subtree holds
		// neither.
		for (int i = 0, count = n.getChildCount(); (i < count)
				&& (targetObject == null); i++) {
			WebNode child = n.getChild(i);
			if ((child instanceof WebShortcutNode)) {
				targetObject = ((WebShortcutNode) child).getTarget();
				break;
			}
			if ((child instanceof WebFormShortcutNode)) {
				targetObject = ((WebFormShortcutNode) child).getAttributeInfo();
				break;
			}
			targetObject = findTarget(child);
		}

		return (WebObjectInfoImpl) targetObject;
	}

	/**
	 * Same search as findTarget, but a missing target is logged and thrown as
	 * MSTRUncheckedException instead of being returned as null.
	 */
	protected WebObjectInfoImpl getTarget(WebNode node) {
		WebObjectInfoImpl oi = findTarget(node);
		if (oi == null) {
			MSTRUncheckedException mue = new MSTRUncheckedException(
					"No target object for operator node");
			Log.logger.throwing(CLASSNAME, "getTarget", mue);
			throw mue;
		}
		return oi;
	}

	/**
	 * Looks the metric up by ID in the view instance's template. A WebObjectsException from
	 * getTemplate is rethrown unchecked.
	 */
	private WebTemplateMetricImpl getTemplateMetric(String metricID) {
		WebTemplateImpl wt;
		try {
			wt = (WebTemplateImpl) _ri.getTemplate();
		} catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}

		WebTemplateMetricImpl tmet = wt.findMetricImpl(metricID);
		return tmet;
	}

	/**
	 * Pre-order search that returns the first node whose unit id equals unitId, or null. unitId
	 * must not be null because equals is called on it.
	 */
	private WebNode findUnitNode(WebNode expression, String unitId) {
		WebNode n = null;

		if (!unitId.equals(getNodeUnitId(expression))) {
			int count = expression.getChildCount();

			for (int i = 0; i < count; i++) {
				WebNode child = expression.getChild(i);

				n = findUnitNode(child, unitId);
				if (n != null) {
					break;
				}
			}
		} else {
			n = expression;
		}

		return n;
	}

	private boolean sameUnit(WebNode n1, WebNode n2) {
		return StringUtils.isEqual(getNodeUnitId(n1), getNodeUnitId(n2));
	}

	/**
	 * True only when the node's unit id equals the fixed marker string.
	 */
	public boolean hasUnussignedPrompts(WebNode node) {
		return "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX"
				.equals(((WebNodeImpl) node).getLimitUnitId());
	}
}
