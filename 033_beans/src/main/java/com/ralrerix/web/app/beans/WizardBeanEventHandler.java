package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.platform.ParameterBuilder;

/**
 * Wizard Bean Event Handler
 * <p>Represents the Wizard Bean Event Handler</p>
 *
 */
class WizardBeanEventHandler extends AbstractAppComponentEventHandler {
    private WizardBean _wizardBean;
    
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.WizardBeanEventHandler";

    WizardBeanEventHandler() 
    {        
    	super();
        setHandlerType(53);
    }    

    public boolean processRequest(RequestKeys requestKeys)
            throws WebException
    {
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.entering(CLASS_NAME, "processRequest", new Object[]{requestKeys});
        }

        boolean result = false;
        		
        WebEvent apple = new GenericWebEvent();

        int eventID = getEventID(requestKeys);

        if (eventID != -1) 
        {
            switch (eventID)
            {
                 case 53001: 
                 {
                     result = processNextStep(apple, requestKeys);
                     break;
                 }
                 case 53002: 
                 {
                     result = processPreviousStep(apple, requestKeys);
                     break;
                 }
                 case 53003: 
                 {
                     result = processCancelWizard(apple, requestKeys);
                     break;
                 }
                 case 53004:
                 {
                     result = processFinishWizard(apple, requestKeys);
                     break;
                 }

                default:
                {
                    result = super.processRequest(requestKeys);
                    break;
                }
            }
        }
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(result));
        }
        return result;
    }
    

    /**
     *  Set the "Web Component" that this IO Object affiliates with.
     *
     * @param webComponent The Web Component
     */
    public void setWebComponent(WebComponent webComponent)
    {
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.entering(CLASS_NAME, 
    			"setWebComponent",
    			new Object[]{webComponent});
        }
        super.setWebComponent(webComponent);

        // The cast fails if this handler is attached to anything but a WizardBean.
        _wizardBean = (WizardBean) webComponent;
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }
    }

    /**
     *  Process the stock user action of displaying the next step in the Wizard,
     *  if valid.
     *
     * @param   apple       the reference to the Wizard event
     * @param   requestKeys the request keys of the Wizard event 
     * @return true if a request needs to be handled. false otherwise.
     */
    private boolean processNextStep(WebEvent apple, RequestKeys requestKeys)
    {
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.entering(CLASS_NAME, 
    			"processNextStep",
    			new Object[]{apple, requestKeys});
        }
         boolean result = false;

        if (_wizardBean != null) 
        {
            // A position carried on the event wins over the relative move; -1 means the event
            // named neither a valid position nor a known step.
            int nextPosition = getPositionFromEvent(apple);
            //nextPosition wasn't on the event, so just advance to the next step
            if (nextPosition < 0) 
            {
               // if errors, do not go to next step. just redraw
                nextPosition = _wizardBean.getCurrentPosition();
                if (_wizardBean.getRoot() instanceof ServletWebComponent 
                    && ((ServletWebComponent)_wizardBean.getRoot()).getPage() != null)
                {
                    if (((ServletWebComponent)_wizardBean.getRoot()).getPage().getErrorInfo() == null)
                    {
                        nextPosition = nextPosition + 1;  
                    }
                }
                else
                {
                   nextPosition = nextPosition + 1; 
                }
            }

            _wizardBean.setCurrentPosition(nextPosition);
            result = true;
         }
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "processNextStep", String.valueOf(result));
        }
         return result;
    }

    /**
     *  Process the stock user action of displaying the previous step in the Wizard,
     *  if valid.
     *
     * @param   apple       the reference to the Wizard event
     * @param   requestKeys the request keys of the Wizard event 
     * @return true if a request needs to be handled. false otherwise.
     */
    private boolean processPreviousStep(WebEvent apple, RequestKeys requestKeys)
    {
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.entering(CLASS_NAME, 
    			"processPreviousStep",
    			new Object[]{apple, requestKeys});
        }
        boolean result = false;
        if (_wizardBean != null){

            // Going back never checks page errors, so a step can be left even when it has errors.
            int prevPosition = getPositionFromEvent(apple);

            //prevPosition wasn't on the event, so just go back to the previous step
            if (prevPosition < 0) 
            {
               // No lower bound is enforced here: from position 0 this sets -1, and getChild(-1)
               // is then asked for the current step.
               prevPosition = _wizardBean.getCurrentPosition() - 1;
            }

            _wizardBean.setCurrentPosition(prevPosition);
            result = true;
         }
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "processPreviousStep", String.valueOf(result));
        }
         return result;
    }

    /**
     *  Process the stock user action of canceling Wizard. This action is valid
     *  at any state.
     *
     * @param   apple       the reference to the Wizard event
     * @param   requestKeys the request keys of the Wizard event 
     * @return true if a request needs to be handled. false otherwise.     
     */
    private boolean processCancelWizard(WebEvent apple, RequestKeys requestKeys)
    {
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.entering(CLASS_NAME, 
    			"processCancelWizard",
    			new Object[]{apple, requestKeys});
        }
        boolean result = false;
        // Unlike next and previous, there is no null check on _wizardBean here, so cancel before
        // setWebComponent throws.
        if (_wizardBean.isModal()) 
        {
            // getTargetState never returns null; an empty string means there is no saved state to
            // roll back to.
            String targetState = _wizardBean.getTargetState();
            if (targetState != null && targetState.length() > 0) 
            {
                WebComponent bean = _wizardBean.getTargetBean();

                // The target bean is rolled back to its state from before the wizard only when it
                // can restore state; other beans keep their changes.
                if (bean instanceof Persistable)
                {
                    ((Persistable)bean).restoreState(targetState);
                }
            }
            _wizardBean.setIsOpen(false);
        }
        else
        {
            // A non-modal wizard is not closed in place; cancel is turned into a new request sent
            // through the root.
            WebEvent newApple = _wizardBean.getWebEvent(3026);
            
            ParameterBuilder paramBuilder =
                _wizardBean.getAppContext().getContainerServices().newURIParameterBuilder();
            paramBuilder.addEventInfo(newApple, 880, 0);
            String strKeys = paramBuilder.toString();
    
            StringRequestKeys eventKeys = new StringRequestKeys(strKeys);
            try {
				// A failed cancel request is only logged, result stays false and the position
				// below is still reset.
				result = _wizardBean.getRoot().handleRequest(eventKeys);
			} catch (WebException e) {
				Log.logger.log(Level.WARNING, e.getMessage());
			}
        }
        // Every cancel, modal or not, leaves the wizard on its first step.
        _wizardBean.setCurrentPosition(0);
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "processCancelWizard", String.valueOf(result));
        }
        return result;
    }

    /**
     *  Process the stock user action of finishing the Wizard. Unless the page
     *  has errors, it closes the Wizard and goes to the finish page, if any.
     *
     * @param   apple       the reference to the Wizard event
     * @param   requestKeys the request keys of the Wizard event
     * @return true if a request needs to be handled. false otherwise.     
     */
    private boolean processFinishWizard(WebEvent apple, RequestKeys requestKeys)
    {
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.entering(CLASS_NAME, 
    			"processFinishWizard",
    			new Object[]{apple, requestKeys});
        }
        boolean process = false;
        boolean result = false;
        // This is the same error gate as in processNextStep: finish is refused while the page
        // reports errors.
        if (_wizardBean.getRoot() instanceof ServletWebComponent 
            && ((ServletWebComponent)_wizardBean.getRoot()).getPage() != null)
        {
            if (((ServletWebComponent)_wizardBean.getRoot()).getPage().getErrorInfo() == null)
            {
                process = true;
            }
        }
        else
        {
            process = true;
        }

        
        if (process) 
        {
            if (_wizardBean.isModal())
            {
                _wizardBean.setIsOpen(false);
            }

            // The position is reset before the finish request is sent, so handlers of that request
            // see the wizard at step 0.
            _wizardBean.setCurrentPosition(0);
            // With no finish page the wizard is only closed and reset, and the method returns
            // false.
            if (_wizardBean.getFinishPage() != null && _wizardBean.getFinishPage().length() > 0) {
                WebEvent newApple = _wizardBean.getWebEvent(3004);
                newApple.setArgumentValue(3004,
                                          _wizardBean.getFinishPage());
                
                ParameterBuilder paramBuilder =
                (_wizardBean.getAppContext().getContainerServices()).newURIParameterBuilder();

                paramBuilder.addEventInfo(newApple, 880, 0);

                // Extra finish arguments are appended as a raw fragment after the event info, and
                // go out unchanged.
                if (_wizardBean.getFinishEventArgs() != null && _wizardBean.getFinishEventArgs().length() > 0) 
                {
                   paramBuilder.addFragment(_wizardBean.getFinishEventArgs());
                }

                String strKeys = paramBuilder.toString();

                StringRequestKeys eventKeys = new StringRequestKeys(strKeys);
                try {
					result = _wizardBean.getRoot().handleRequest(eventKeys);
				} catch (WebException e) {
					// A failure here is logged as severe with its stack trace, while a failed
					// cancel is only a warning.
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "processFinishWizard", e.getMessage(), e);
				}  
            }
        }

    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "processFinishWizard", String.valueOf(result));
        }
        return result;
    }

    private int getPositionFromEvent(WebEvent apple) 
    {
    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.entering(CLASS_NAME, "getPositionFromEvent", new Object[]{apple});
        }

        int result = -1;

        // When both arguments are present the numeric position wins and the target name is
        // ignored.
        String position = apple.getArgumentValue(53001);
        String target = apple.getArgumentValue(53002);

        if (position != null) 
        {
            try 
            {
                // A value that is not a number leaves the result at -1, which callers treat as a
                // relative move.
                result = Integer.parseInt(position);
            }
            catch (NumberFormatException e) {}
        }
        else if (target != null) 
        {        
            WebComponent targetStep = _wizardBean.getChild(target);
            // A named child that is not a step bean also gives -1.
            if (targetStep != null && targetStep instanceof WizardStepBean) 
            {
                result = ((WizardStepBean)targetStep).getPosition();
            }
        }

    	if(Log.logger.isLoggable(Level.FINE)) 
    	{
    		Log.logger.exiting(CLASS_NAME, "getPositionFromEvent", String.valueOf(result));
        }
        return result;
    }
    
}
