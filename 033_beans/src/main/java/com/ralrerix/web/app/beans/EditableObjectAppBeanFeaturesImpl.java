package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.PromptDefinitionBean;

/**
 * Concrete implementation of the {@link WebFeatures} interface as a child
 * of {@link AbstractAppWebFeatures}.
 * 
 * This class contains features meant to apply to {@link EditableObjectAppBean} 
 */  
class EditableObjectAppBeanFeaturesImpl extends AbstractAppWebFeatures {
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.EditableObjectAppBeanFeaturesImpl";

  /**
   * Constructs an EditableObjectAppBeanFeaturesImpl.
   * 
   * @param originalObj   the web component associated with this feature.
   */
  EditableObjectAppBeanFeaturesImpl(EditableObjectAppBean originalObj)
    throws MSTRUncheckedException {
    super(originalObj);
  }  
  
  /**
   * Resolves "show-definition-tab" here; all other features are resolved
   * by the parent.
   */  
  public boolean resolveFeature(String featureName) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "resolveFeature", featureName);
    }

    // The definition tab is shown by default and is hidden only in the case checked below.
    boolean bResult = true;

    if (featureName.equals("show-definition-tab")) {
      if (_wc instanceof PromptDefinitionAppBean) {
        boolean isFilterElement = _wc.getParent() instanceof FilterElementBean ||
                                  _wc.getParent() instanceof FilterAppBean;

        PromptDefinitionAppBean appBean = (PromptDefinitionAppBean)_wc;
        PromptDefinitionBean promptDefinitionBean = appBean.getPromptDefinitionBean();
        // The tab is hidden only for prompt type 1 when the prompt is not new, or when its parent
        // is a filter element or filter app bean. New prompts outside filters always show the tab.
        if (promptDefinitionBean != null && (!promptDefinitionBean.isNew() || isFilterElement)) {
          int promptType = promptDefinitionBean.getPromptType();

          if (promptType == 1) {
            //Hide the definition tab
            bResult = false;
          }
        }
      }
    } else {
      //fall back to the parent's features manager
      bResult = super.resolveFeature(featureName);
    }
    
    //debugging info
    if (Log.logger.isLoggable(Level.INFO)) {
      // Each resolution is logged at INFO, including for features that the parent resolves.
      Log.logger.logp(Level.INFO, CLASS_NAME, "resolveFeature", featureName + ": " + bResult);
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "resolveFeature", String.valueOf(bResult));
    }
    
    return bResult;
  }

}
