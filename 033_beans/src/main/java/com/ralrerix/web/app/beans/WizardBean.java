package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestPersistable;

import java.util.Enumeration;

/**
 * <code>WizardBean</code> provides methods that aid in displaying information for a wizard component.
 * 
 */
public interface WizardBean extends AppComponent, RequestPersistable 
{	
	/**
	 * Gets an <code>Enumeration</code> of all the <code>WizardStepBeans</code> that
	 * are in the current wizard.
	 */
	public Enumeration getAllWizardSteps ();

	/**
	 * Gets the <code>WizardStepBean</code> type for which information is displayed.
	 */
	public WizardStepBean getCurrentStep ();

	/**
	 * Gets the position of the current step in the <code>WizardBean</code> collection.
	 */
	public int getCurrentPosition ();
	
	/**
	 * Sets the position of the current step in the <code>WizardBean</code> collection.
	 */
	public void setCurrentPosition (int position);
	
	/**
	 * Gets the <code>WizardStepBean</code> that is next to the current position.
	 */
	public WizardStepBean getNextStep ();
	
	/**
	 * Gets the <code>WizardStepBean</code> that is previous to the current position.
	 */
	public WizardStepBean getPreviousStep ();
	
	/**
	 * Gets the number of steps available in the <code>WizardBean</code>.
	 */
	public int getTotalSteps ();
	
	/**
	 * Gets the URL for the wizard control.
	 */
	public String getFinishPage ();
	
	/**
	 * @param eventID	ID of the event
	 * Sets the event to be performed after finishing all steps.
	 */
	public void setFinishEventID (int eventID);
	
	/**
	 * Gets the event to be performed after finishing all steps.
	 */
	public int getFinishEventID ();
	
	/**
	 * @param args		event arguments
	 * Sets the event arguments for an event.
	 */
	public void setFinishEventArgs (String args);
	
	/**
	 * Gets the finish event arguments for an event.
	 */
	public String getFinishEventArgs ();
	
	/**
	 * @param nextpage		URL of the next page
	 * Sets the finish page to be displayed after finishing all the wizard steps.
	 */
	public void setFinishPage (String nextpage);
	
	/**
	 * @param state	target state 
	 * Sets the target state to be displayed after finishing all wizard steps.
	 */
	public void setTargetState (String state);
	
	/**
	 * Gets the target state to be displayed after finishing all wizard steps.
	 */
	public String getTargetState ();
	
	/** 
	 * @param step step required when continuing the wizard without finishing it.
	 * <code>setRequiredStep()</code> sets the required step.
	 */
	public void setRequiredStep (int step);

    /**
     * <code>getRequiredStep()</code> retrieves the custom step set to be required when
     * continuing the wizard without finishing it. 
     */
	public int getRequiredStep ();
}
