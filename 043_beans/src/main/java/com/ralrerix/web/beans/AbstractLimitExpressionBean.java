/*
 * Limit-expression bean that edits the unit limits of its expression through the
 * WebLimitExpressionHelper the expression supplies. After each change it re-runs init and records
 * a modification. Add and replace mark the expression modified and store any WebObjectsException
 * as error info instead of throwing it. The remove methods set a local flag, which isModified
 * combines with the superclass state.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebLimitExpressionHelper;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;

/**
 * Limit expression
 * 
 * <p>
 * <b>not thread safe</b>
 */
public abstract class AbstractLimitExpressionBean
	extends ReportFilterExpressionBeanImpl
	implements LimitExpressionBean {
	private static final String CLASSNAME =
		"com.ralrerix.web.beans.AbstractLimitExpressionBean";

	AbstractLimitExpressionBean(WebSessionInfo sessionInfo, ReportBean reportBean) {
		super(sessionInfo, reportBean);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.ReportFilterExpressionBeanImpl#init()
	 */
	void init() {
		super.init();
	}

	abstract WebExpression getOriginalExpression()
		throws WebObjectsException, WebBeanException;

	/**
	 * Returns the WebExpression object of this predicate's WebFilter.
	 * @see ExpressionBean#getExpression()
	 */
	public WebExpression getExpression() {
		return super.getExpression();
	}

	public void acceptChange() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, "acceptChange");
		}
		try {
			// The currently active operator node is the one added or replaced.
			acceptChange(getActiveOperatorNode()); // for limit operators
		} finally {
			if(Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "acceptChange");
			}
		}
	}

	public void acceptChange(WebNode activeOperatorNode) {
		try {
			// A node the helper has no unit ID for is added as a new unit limit, and one that
			// already has an ID replaces its existing unit.
			if (shallAddNode (activeOperatorNode))
				getLimitHelper().addUnitLimit(activeOperatorNode);
			else
				getLimitHelper().replaceUnitLimit(activeOperatorNode);
			// init runs after the helper change so the bean's state is rebuilt from the edited
			// expression.
			init();

			this.getExpression().setModified(true);
		} catch (WebObjectsException e) {
			setErrorInfo(new WebBeanErrorImpl(e));
		}
	}
	
	protected boolean shallAddNode (WebNode node)
	{
		return getLimitHelper().getNodeUnitId(node) == null;
	}

	public void addToLimit(WebNode node) {

		try {
			getLimitHelper().addUnitLimit(node);

			init();

			this.getExpression().setModified(true);
		} catch (WebObjectsException e) {
			setErrorInfo(new WebBeanErrorImpl(e));
		}

	}

	void removeLimit(String unitId) {
		getLimitHelper().removeUnitLimit(unitId);
		init();
		getExpression();
		// The local flag is set here and is never cleared anywhere in this class.
		isModified = true;
	}

	void removeLimits() {
		getLimitHelper().removeLimits();
		init();
		getExpression();
		isModified = true;
	}

	WebLimitExpressionHelper getLimitHelper() {
		// The cast needs the expression's helper to be a WebLimitExpressionHelper, or a
		// ClassCastException is thrown.
		return (WebLimitExpressionHelper) getExpression().getExpressionHelper();
	}
	public boolean isModified() {
		return isModified || super.isModified();
	}
	private boolean isModified = false;
}
