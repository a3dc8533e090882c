package com.ralrerix.web.app.beans;

import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.web.beans.WebComponent;

/** <p>The WizardStepBean is both a decorator for objects which are associated with a step
 *  in a wizard and also a model class for holding state information associated with each
 *  step in the wizard.
 * 
 */
public interface WizardStepBean extends AppComponent, Persistable
{
    /**
     * Gets the position of this WizardStepBean in the wizard steplist.
     * 
     * @return the position
     */
    public int getPosition();
    
    /**
     * Sets the position of this WizardStepBean in the wizard steplist.
     * 
     * @param p the position
     */
    public void setPosition( int p );
    
    /**
     * Gets the validation error message for this step.
     * 
     * @return the validation error message.
     */
    public String getValidationErrorMessage();
    
    /**
     * Returns whether or not this step is required for wizard completion. 
     * 
     * @return boolean true if required; false otherwise.
     */
    public boolean isRequired();
    
    /**
     * Sets whether this step is required for wizard completion. 
     * 
     * @param required true if required; false otherwise.
     */
    public void setIsRequired( boolean required );
    
    /**
     * Returns whether or not this step is completed. 
     * 
     * @return boolean true  if completed; false otherwise.
     */
    public boolean isCompleted();
    
    /**
     * Sets whether or not this step is completed. 
     * 
     * @param completed true  if completed; false otherwise.
     */
    public void setCompleted( boolean completed );
    
    /**
     * Returns whether or not this step is should be visible on any status (locked, unlocked, current, etc). 
     * 
     * @return boolean true  if visible on any status; false otherwise.
     */
    public boolean renderOnAnyStatus();
    
    /**
     * Sets the render status of this step.
     * 
     * @param isOpen true if any status will cause this button to be shown.
     *                false if only the current step will cause this button to be shown. 
     */
    public void setRenderOnAnyStatus( boolean isOpen );
    
    /**
     * Gets whether or not this is the final step in the wizard.
     * 
     * @return boolean true  if this is the final step; false otherwise.
     */
    public boolean isFinal();
    
    /**
     * Sets the final status of this step.
     * 
     * @param isFinal   true if this is the final step; false otherwise
     */
    public void setFinal( boolean isFinal );
    
    /**
     * Gets the webcomponent associated with this step.
     * 
     * @return WebComponent
     */
    public WebComponent getTargetBean();
    
    /**
     * Sets the webcomponent associated with this step.
     * 
     * @param c the web component to associate with this step.
     */
    public void setTargetBean( WebComponent c );

    /**
     * Sets the execution event ID for this step. WizardStepBeanImpl starts it at -1 and stores any
     * int given without range checks.
     */
    public void setExecutionEventID(int exEventID);

    /**
     * Returns the prompt event. WizardStepBeanImpl starts it as an empty string and returns the
     * last value set, null included.
     */
    public String getPromptEvent();

    public void setPromptEvent(String promptEventID);

    /**
     * Returns the previous event ID. WizardStepBeanImpl starts it at -1 and returns whatever
     * setPreviousEventID last stored.
     */
    public int getPreviousEventID();

    public void setPreviousEventID(int previousExecutionID);

    /**
     * Returns the value last passed to setExecutionEventID, or -1 in WizardStepBeanImpl if it was
     * never set.
     */
    public int getExecutionEventID();

    /**
     * Sets the body message. WizardStepBeanImpl keeps the value as given, with no null check, and
     * starts it as an empty string.
     */
    void setBodyMessage(String bodyMessage);

    public String getBodyMessage();
    
    /**
     * Gets the current status of this WizardStepBean
     * 
     * @return the status.
     */
    public int getXMLStatus();
    
    /**
     * Sets the current status of this WizardStepBean
     * 
     * @param s the status.
     */
    public void setXMLStatus( int s );
    
}
