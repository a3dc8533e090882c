package com.ralrerix.web.app.beans;

/**
 * This interface provides event identifiers for WizardStepBean
 *
 */
public interface EnumWizardStepBeanEvents
{

	// wizard step bean event
	/**
	    * When the Wizard jumps to a specific step or period to an adjacent step, this event will trigger the
	    * processing of that step.  Due to the change of the order, this event may occur twice.  One is to process
	    * request from the previous step, the other is to prepare the UI of the new step
	    */

	public final int WebEventProcessStep = 54001;

}
