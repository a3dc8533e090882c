package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.Transformable;

/**
 *	Transform for the Add Data Set Wizard
 */
@Deprecated
public class AddDataSetWizardTransform extends WizardTransform 
{
	/**
	 * Adds nothing to the WizardTransform initialisation.
	 */
	public void initializeTransform(Transformable tb)
	{
		super.initializeTransform(tb);
	}
}
