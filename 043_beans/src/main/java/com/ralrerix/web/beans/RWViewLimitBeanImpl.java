package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.RWViewLimitHelper;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebLimitExpressionHelper;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.rw.RWGridGraphDef;

/**
 * View limit bean for grid/graph units in RW documents.
 */
class RWViewLimitBeanImpl extends RWViewExpressionBeanBase implements LimitExpressionBean
  {
    private static final String CLASSNAME = RWViewLimitBeanImpl.class.getName();
    
    
    static final String BEAN_NAME = "rwvlmb";

    /**
     * Constructor
     * @param sessionInfo
     * @param rwb parent RWBean
     * @param unitKey unit for which we are getting view limits
     * @throws WebObjectsException
     * @throws WebBeanException
     */
    RWViewLimitBeanImpl(WebSessionInfo sessionInfo, RWBean rwb, String unitKey) throws WebObjectsException, WebBeanException
    {
        super(sessionInfo, rwb, unitKey) ;
        
        // The unit key is appended to the bean name, so each unit of the document gets its own
        // view limit bean.
        setName(BEAN_NAME + unitKey);

        // get grid def - it will be reused during the bean's lifetime
        unitDef = (RWGridGraphDef) rwb.getRWInstance().getDefinition().findUnit(unitKey);
        // only grid/graph units are supported
        if (unitDef.getType() != 52)
        {
            throw new UnsupportedOperationException("View filters only supported for grid/graph in RW documents.");
        }
    }

    /**
     * @return the limit expression bean type
     */
    public int getExpressionBeanType()
    {
        return 12;
    }

    protected WebEventHandler newDefaultEventHandler()
    {
        return new RWViewLimitEventHandler();
    }
   
    
    /**
     * @return RW grid view limits
     */
    WebExpression getOriginalExpression() throws WebObjectsException, WebBeanException
    {
        return unitDef.getViewLimits();
    }
    
    
    /**
     * Convenience method for setting the expression helper
     */
    void setExpressionHelper(WebExpression expr) throws WebBeanException
    {
        expr.setExpressionHelper(new RWViewLimitHelper(unitDef.getViewInstance(), expr));
    }
 
 
    /**
     * Accepts the change made to the active operator node.
     */
    public void acceptChange()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASSNAME, "acceptChange");
        }
        
        try
        {
            WebNode activeNode = getActiveOperatorNode();
            // Applies whatever operator node is active at the moment of the call. The entering and
            // exiting log pair is written even if this throws.
            acceptChange(activeNode);
            
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "acceptChange");
            }
        }

    }

    public void acceptChange(WebNode node)
    {
        try
        {
            // add the node back to the tree
            if (shallAddNode(node))
            {
                getLimitHelper().addUnitLimit(node);
            }
            else
            {
                getLimitHelper().replaceUnitLimit(node);
            }
                
            // Runs only after the helper call succeeded. On a WebObjectsException the expression
            // is neither reinitialised nor marked modified.
            init();
            
            getExpression().setModified(true);
        }
        catch(WebObjectsException e)
        {
            // Errors are not rethrown. They are stored on the bean, so callers must check the
            // error info after the call.
            setErrorInfo(new WebBeanErrorImpl(e));
        }

    }
    
    /**
     * Indicates whether we need to add or replace a node.
     */
    protected boolean shallAddNode(WebNode node)
    {
        return getLimitHelper().getNodeUnitId(node) == null;        
    }

    WebLimitExpressionHelper getLimitHelper()
    {
        // Casts without a check, so a helper of any other type raises ClassCastException.
        return (WebLimitExpressionHelper)getExpression().getExpressionHelper();
    }
    

    /**
     * Add a limit.
     */
    public void addToLimit(WebNode limit)
    {
        try
        {
            getLimitHelper().addUnitLimit(limit);
            init();
            getExpression().setModified(true);
        }
        catch(WebObjectsException e)
        {
            setErrorInfo(new WebBeanErrorImpl(e));
        }
    }
    
    
    /**
     * Remove a limit node.
     */
    void removeLimit(String limitUnitKey)
    {
        getLimitHelper().removeUnitLimit(limitUnitKey);
        init();
        getExpression();
        // Removals are tracked in this bean's own flag rather than on the expression.
        isModified = true;
    }
    
    
    

    
    /**
     * Remove all limits.
     */
    void removeLimits()
    {
        getLimitHelper().removeLimits();
        init();
        getExpression();
        isModified = true;
    }
    
    
	public boolean isModified()
	{
		// True after any removeLimit or removeLimits call, or when the base class reports a
		// change. Nothing in this class clears the flag.
		return isModified || super.isModified();
	}
    
    
    private boolean isModified;
    
    /**
     * Not supported: only metric limits are supported for RW grids.
     */
    void initElementSource(WebAttribute attr, WebElementSource elemSource)
    throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Only metric limits are supported for RW grids");
    }
    
    /**
     * May be used by clients to tie the bean to some underlying object.
     * 
     * @return underlying unit key with a limit suffix
     */
    String getBeanKey()
    {
        // Appends a fixed suffix to the unit key, so unit key "K1" gives "K1_l".
        return getUnitKey() + "_l";
    }

    
    
    /**
     * Set once in the constructor and reused for view limits and the expression helper.
     */
    private final RWGridGraphDef unitDef;

}
