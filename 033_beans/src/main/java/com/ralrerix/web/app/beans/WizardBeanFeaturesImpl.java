package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;

/**
 * 
 * <p>Title: WizardBeanFeaturesImpl</p>
 * <p>Description: The WizardBeanFeaturesImpl class resolves the feature keys for WizardBean.</p>
 */
class WizardBeanFeaturesImpl extends AbstractAppWebFeatures
{
    WizardBean wb = null;
    
/**
 * CLASS_NAME: "com.ralrerix.web.app.beans.WizardBeanFeaturesImpl"
 */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.WizardBeanFeaturesImpl";
    WizardBeanFeaturesImpl (WizardBean wizard)
        throws MSTRUncheckedException
    {
        super(wizard);
        wb = wizard;
    }
 /**
    * Resolves the feature key combinations for the feature key provided.
    * Unknown feature keys pass validation.
    * 
    * @param featureKeys The feature key or key combination to be validated.
    * @return : The validation status of the feature keys. Returns true for features that pass validation else false.
    */

         
    protected boolean resolveFeature(String featureKeys)
    {
    	// Any key not matched below, and any key whose check throws, resolves to true, so the
    	// feature is shown.
    	boolean result = true;
        try 
        {
            if (featureKeys.equals("previous-step")) 
            {
                result = (wb.getPreviousStep() != null);
            }
            else if (featureKeys.equals("next-step")) 
            {
                result = (wb.getNextStep() != null);
            }
            else if (featureKeys.equals("required-completed"))
            {
               // With _requiredStep left at -1, this is always true from position 0 on. Example:
               // required 2, position 2 gives 2 < 3, which is true.
               result = wb.getRequiredStep() < (wb.getCurrentPosition() + 1);
            }
        }
        catch (Exception e) 
        {
            // Any exception getting / casting WebComponent means 
            // requested object (i.e wizard bean features) has to be displayed.
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveFeature", "Unable to validate feature \"" + featureKeys + "\" (" + e.getLocalizedMessage() + ")");
        }
        return result;
    }
    }
