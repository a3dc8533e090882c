package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebWorkingSet;

/**
 * Expression object used by ExpressionBean
 * it includes an expression and a context, if needed promotion list, and so on.
 * 
 */
class ExpressionObjectImpl extends AbstractTransformable implements ExpressionObject {
    
	/**
     * for promotion list
     */
    private WebWorkingSet workingSet;
    
    /**
     * the expression for populating the bean
     */
    private WebExpression expression;
    
    /**
     * AbstractTransformable knows nothing about the start node for expression model 
     * which will reside in this bean
     */
    private int startNodeID = -1;
    
    /**
     * AbstractTransformable knows nothing about the active expression id
     * for expression model which will reside in this bean later.
     */
    private int activeExpID = -1;
    
    /**
     * When startNodeID is this value, it means it is
     * the root of the expression.
     */
    public static final int START_FROM_ROOT = -1;

    /**
     * The ExpressionObject's main constructor
     * @param expression
     * @param context
     */
    public ExpressionObjectImpl(WebExpression expression, BeanContext context)
    {
    	// No promotion list; getWorkingSet will return null.
    	this(expression, context, null);
    }
    
    /**
     * With promotion list
     * @param expression
     * @param context
     * @param workingSet
     */
    public ExpressionObjectImpl(WebExpression expression, BeanContext context, WebWorkingSet workingSet)
    {
        // The bean context is stored through the superclass, while expression and working set stay
        // local to this object.
        super();
        this.expression = expression;
        super.setBeanContext(context);
        this.workingSet = workingSet;
    }
    
    public WebWorkingSet getWorkingSet()
    {
    	return this.workingSet;
    }
     /* (non-Javadoc)
     * @see com.ralrerix.web.beans.Transformable#getType()
     */
    public int getType() {
        return 513;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.beans.ExpressionObject#getExpression()
     */
    public WebExpression getExpression()
    {
        return this.expression;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.beans.ExpressionObject#getStartNodeID()
     */
    public int getStartNodeID()
    {
        return this.startNodeID;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.beans.ExpressionObject#setStartNodeID(int)
     */
    public void setStartNodeID(int startNodeID)
    {
        this.startNodeID = startNodeID;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.beans.ExpressionObject#getActiveExpID()
     */
    public int getActiveExpID()
    {
        return activeExpID;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.beans.ExpressionObject#setActiveExpID(int)
     */
    public void setActiveExpID(int activeExpID)
    {
        this.activeExpID = activeExpID;
    }

}
