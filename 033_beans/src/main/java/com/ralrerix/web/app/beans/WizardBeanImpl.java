package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebFeatures;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Wizard Bean
 * <p>Represents the Wizard Web component</p>
 *
 */
class WizardBeanImpl extends AbstractPersistableAppComponent 
							implements WizardBean
{   
    private int _requiredStep  = -1;
    private WebComponent _targetBean;
    private String _baseBean;
    private String _finishPageName;
    private Enumeration<WizardStepBean> _stepsEnum;    
    private int _status = 3;    
    private int _currentPosition = 0;    
    private int _totalSteps = -1;
    private String _targetState;
    private int _finishEventId;
    private String _finishEventArgs;   
    

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.WizardBeanImpl";
    
	public WizardBeanImpl() 
	{
		super();
		_targetBean = null;
		_stepsEnum = null;
	}    	
		
    /**
     * Get the features manager for this App Component.
     * This used to resolve feature keys on components.
     * @return WebFeatures The features manager for the WizardBeanImpl component.
     */
    public WebFeatures getFeaturesManager()
    {
        if (null == _features)
        {
            // The features object is created lazily and then reused for every call.
            _features = new WizardBeanFeaturesImpl(this);
        }
        return _features;
    }
		
    /**
	 * Set the path of the target bean, relative to the root component.
	 * 
	 * @param name
	 *            The path of the bean
	 */
	public void setTargetBeanPath(String name) 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, 
				"setTargetBeanPath",
				new Object[]{name});
		}
        _baseBean = name;
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "setTargetBeanPath");
    	}
	}

	/**
	 * Get the path of the target bean, relative to the root component.
	 * 
	 * @return String
	 */
	public String getTargetBeanPath() 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getTargetBeanPath");
		}
        String result = _baseBean;
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "getTargetBeanPath", result);
    	}
        return result;
	}
    
    /**
     * Set the bean for targetting the wizard.
     *
     * @param   bean The target bean 
     */
	public void setTargetBean(WebComponent bean) 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, 
				"setTargetBean",
				new Object[]{bean});
		}
		_targetBean = bean;
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "setTargetBean");
		}
	}
	
    /**
     * Get the bean targetted by the wizard. If none was set, it is looked up
     * from the root by the target bean path.
     *
     * @return  WebComponent The target bean
     */
	public WebComponent getTargetBean() 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getTargetBean");
		}
		WebComponent result = _targetBean;
		if (result == null && getTargetBeanPath() != null) 
		{
			// An explicit target bean wins over the path; the path lookup runs on every call and
			// its result is never cached.
			result = getRoot().searchChild(getTargetBeanPath());
		}
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "getTargetBean", result);
		}
		return result;
	}
	
    /**
     * Save away the states of the targetBean before the user excuted the
     * targetBean. This is used to contructed a wizard that cancels both the wizard
     * and the targetBean actions when the user hits cancel
     *
     * @param  targetState state of the targetBean.
     */
    public void setTargetState(String targetState) 
    {
		_targetState = targetState;
		invalidateChildrenState();
	}
	
    /**
     * Get the states of the targetBean before the user excuted the
     * targetBean. If the wizard is a closed dialog and the target bean is
     * persistable, return the current state of the target bean.
     *
     * @return  state of the targetBean.
     */
    public String getTargetState() 
    {
    	String result = null;
        // For a closed dialog the state is read live from the target bean, not from _targetState.
        // The caller uses this to roll the bean back.
        if (isDialog() && !isOpen() && getTargetBean() instanceof Persistable) 
        {   
            result = ((Persistable)getTargetBean()).saveState(0);
        }
        else
        {
        	result = _targetState;
        }
        // Null becomes "" so that callers and the serializer always receive a string.
        if (result == null) 
        {
            result = "";
        }
        return result;
    }
    
    /**
     * Get the current step of the Wizard.
     *
     * @return  WizWizardStepBean This is the child this is evoked and displayed
     */
	public WizardStepBean getCurrentStep() 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getCurrentStep");
		}
        WizardStepBean result = null;
       	// The cast assumes every child is a WizardStepBean; any other kind of child throws
       	// ClassCastException.
       	result = (WizardStepBean)getChild(_currentPosition);
        if (result != null) 
        {
           // A step only learns its position when it is looked up, so these getters keep it in
           // step with its index.
           result.setPosition(_currentPosition);
        }
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "getCurrentStep", result);
    	}
        return result;
	}
	
    /**
     * Get the next step of the Wizard.
     *
     * @return  WizWizardStepBean This is the child this is evoked and displayed
     */
	public WizardStepBean getNextStep() 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getNextStep");
		}
        WizardStepBean result = null;
       	int position = _currentPosition + 1;
		result = (WizardStepBean)getChild(position);
        if (result != null) 
        {
           result.setPosition(position);
        }
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "getNextStep", result);
		}
        return result;
	}
	    
    /**
     * Get the previous step of the Wizard.
     *
     * @return  WizWizardStepBean This is the child this is evoked and displayed
     */
	public WizardStepBean getPreviousStep() 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getPreviousStep");
		}
        WizardStepBean result = null;
       	int position = _currentPosition - 1;
		result = (WizardStepBean)getChild(position);
        if (result != null) 
        {
           result.setPosition(position);
        }
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "getPreviousStep", result);
		}
        return result;
	}

	
    /**
     * an enumeration of wizard steps on display.
     *
     */
	public Enumeration getAllWizardSteps() 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getAllWizardSteps");
		}
        // The enumeration is built once and cached, so later calls return the same enumeration,
        // already used up. Steps added later are missed.
        if (_stepsEnum == null) 
        {
            Vector<WizardStepBean> v = new Vector<WizardStepBean>();
            WizardStepBean step;
            // Children are visited from the last index down, so the steps are listed in reverse
            // order.
            for (int i = getTotalSteps() - 1; i > -1; i--) 
            {
                step = (WizardStepBean)getChild(i);
                if (step != null) 
                {   
                    step.setPosition(i);                    
                    v.add(step);
                }
            }
            _stepsEnum = v.elements();
        }
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "getAllWizardSteps", _stepsEnum);
		}
        return _stepsEnum;
	}

    /**
     * Get the current step position. Default is 0.
     *
     * @return _currentPosition 
     */
	public int getCurrentPosition() 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getCurrentPosition");
		}
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, 
				"getCurrentPosition",
				Integer.valueOf(_currentPosition));
		}
		return _currentPosition;
	}
	
    /**
     * Set current position.
     * This also invalidates the states of the children.
     *
     * @param  pos current setp
     */
	public void setCurrentPosition(int pos) 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, 
				"setCurrentPosition",
				Integer.valueOf(pos));
		}
		_currentPosition = pos;
		// Changing the step changes what the children show, so their cached states must be
		// rebuilt.
		invalidateChildrenState();
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "setCurrentPosition");
		}
	}

    /**
     * get the total number of steps.
     *
     * @return int 
     */
	public int getTotalSteps() 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getTotalSteps");
		}
		// The count is recomputed from the children on every call; the stored field is never read
		// anywhere else.
		_totalSteps = getChildCount();
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, 
				"getTotalSteps",
				String.valueOf(_totalSteps));
		}
		return _totalSteps;   
	}
	    
    /**
     * Get the page to go to when wizard is finished.
     *
     * @return  String - objectID of the page to goTo.
     */
	public String getFinishPage() 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getFinishPage");
		}
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "getFinishPage", _finishPageName);
    	}
        return _finishPageName;
	}

    /**
     * Set the page that targetBean goes to the finishes the Wizard.
     * 
     * @param pageName is the name of the page to go to.
     */
	public void setFinishPage(String pageName) 
	{
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.entering(CLASS_NAME, 
    			"setFinishPage",
    			new Object[]{pageName});
    	}
		_finishPageName = pageName;
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "setFinishPage");
		}
	}

    /**
     *	Do flat state serialization.
     *
     * @param  serializer The serialization unit.
     * @param  flags The serialization flags.
     * @param  tokenizer The tokenized flat state.
     */
    protected void doFlatState(FlatStateSerializer serializer, 
							   int flags, 
							   FlatStateTokenizer tokenizer) 
    {
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.entering(CLASS_NAME, 
           		"doFlatState",
           		new Object[]{serializer, String.valueOf(flags), tokenizer});
        }
        super.doFlatState(serializer, flags, tokenizer);

        // A non-null serializer means the state is being saved; otherwise it is being restored
        // from the tokenizer.
        boolean goingOut = serializer != null;
        if (goingOut) 
        {
            // Position is written first and target state second. The restore below must read them
            // in the same order.
            serializer.addInt(getCurrentPosition());
            serializer.addStr(getTargetState());
        }
        else 
        {
            setCurrentPosition(tokenizer.nextInt());
            // Restoring calls setters that invalidate the children's state, which matches what
            // happens at run time.
            setTargetState(tokenizer.nextStr());
        }
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "doFlatState");
    	}
    }
    
    /**
     *  Get the XML status.
     * @return The XML status of the property.
     */
	public int getXMLStatus() 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getXMLStatus");
		}
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "getXMLStatus", String.valueOf(_status));
		}
		return _status;
	}
		
    /**
     *  Set the XML status.
     *
     * @param  status - The XML status of this property.
     */
	public void setXMLStatus(int status) 
	{
		_status = status;
	}


    /**
     *  Set the event ID for finishing the wizard.
     * @param  id The event id
     */
	public void setFinishEventID(int id) 
	{
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.entering(CLASS_NAME, 
    			"setFinishEventID",
    			String.valueOf(id));
    	}
        _finishEventId = id;
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "setFinishEventID");
    	}
	}

    /**
     *  Get the event ID for finishing the wizard.
     * @return  int - The event id
     */    
	public int getFinishEventID() 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getFinishEventID");
		}
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "getFinishEventID", String.valueOf(_finishEventId));
    	}
        return _finishEventId ;
	}

    /**
     *  Set the additional arguments used when finishing the wizard.
     * @param  args The additional arguments for the eventID.
     */
	public void setFinishEventArgs(String args) 
	{
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.entering(CLASS_NAME, "setFinishEventArgs", args);
    	}
				
        _finishEventArgs = args;
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "setFinishEventArgs");
    	}
	}

    /**
     *  Get the additional arguments used when finishing the wizard.
     * @return String The _finishEventArgs
     */
	public String getFinishEventArgs() 
	{
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.entering(CLASS_NAME, "getFinishEventArgs");
        }

        String result = _finishEventArgs;
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "getFinishEventArgs", result);
    	}
        return result;
	}


    /**
     * Set the minimum steps of the Wizard that needs to be completed.
     *
     * @param  step the minimum step that needs to be completed.
     */
	public void setRequiredStep(int step) 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, 
				"setRequiredStep",
				new Object[]{String.valueOf(step)});
		}
		_requiredStep = step;
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "setRequiredStep");
		}
	}

    /**
     * Get the minimum steps of the Wizard that needs to be completed.
     *
     * @return  int The minimum step to completed
     */
	public int getRequiredStep() 
	{
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getRequiredStep");
		}
		if(Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, 
				"getRequiredStep",
				String.valueOf(_requiredStep));
		}
		return _requiredStep;
	}

    /**
     * Creates the default event handler for the wizard.
     */
    protected WebEventHandler newDefaultEventHandler() {
        return new WizardBeanEventHandler();
    }
}
