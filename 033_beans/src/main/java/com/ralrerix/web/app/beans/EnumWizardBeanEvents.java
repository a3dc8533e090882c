package com.ralrerix.web.app.beans;

/**
 * This interface provides event identifiers for WizardBean
 *
 */
public interface EnumWizardBeanEvents
{

	// wizard bean events
    /**
     * This event will instruct the wizard to jump to the next step.
     */
	public final int WebEventGoToNextStep   = 53001;

	/**
	 * This event will instruct the wizard to jump to the previous step.
	 */
	public final int WebEventGoToPreviousStep   = 53002;

	/**
	 * This event will instruct the Wizard to cancel the whole step and return to the previous frame.
	 */
	public final int WebEventCancelWizardBean   = 53003;

	/**
	 * This event will instruct the Wizard to finish.  The Wizard will return to the previous
	 * frame with the result.
	 */
	public final int WebEventFinishWizardBean   = 53004;

	// wizard bean argument set for the above events

	/**
	 * This argument is integer type.  It's value indicates the position of step it will jump to.
	 * Start position is zero.
	 */
	public final int WebEventArgumentGoToPosition = 53001;

	/**
	 * This argument is string type.  It's value indicates the name of the step it will jump to.
	 * This name is different to step's position.  The position is dynamically assigned and may change after
	 * next refresh.
	 */
	public final int WebEventArgumentGoToPositionName = 53002;


}
