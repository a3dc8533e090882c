/*
 * Checks whether a report template can be shown as an iPhone map. isValidTemplate resolves the
 * AppContext, or null when the bean context is of another type, and calls the static two-argument
 * validateTemplate. Unlike the grid variant, it only applies the inherited rows check and never
 * looks at the view mode.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.objects.WebTemplate;

public class IPhoneReportMapXMLTransform extends IPhoneReportDataXMLTransform
{
   /**
    * Returns the validation message.
    */
    @Override
    protected String getValidationMessage() {
        return _errorMessage;        
    }

    /**
     * Validates the template through <code>validateTemplate()</code>,
     * which throws if the template is not valid.
     */
    @Override
    protected boolean isValidTemplate() throws MSTRCheckedException {
        AppContext appContext = (AppContext)((_bean.getBeanContext() instanceof AppContext) ? _bean.getBeanContext() : null);
        return validateTemplate(getWebTemplate(), (ViewBean)getViewBean(), appContext);
    }     

    /**
     * Helper method to provide public access to the template validation
     * functionality
     */
    @Deprecated
    public static boolean validateTemplate(WebTemplate template, ViewBean viewBean, AppContext appContext) throws MSTRCheckedException 
    {
        // The ViewBean argument is ignored here.
        return validateTemplate(template, appContext);
    }
    
    
    /**
     * Returns true or throws: on failure the message is localized when appContext is non-null,
     * else it is the English fallback.
     */
    public static boolean validateTemplate(WebTemplate template, AppContext appContext) throws MSTRCheckedException {
    	if(!hasAtLeastOneAttributeOnRows(template)) {
    		throw new MSTRCheckedException(appContext != null ? appContext.getMessages().getString("mstrWeb.7737") : "The grid needs all attributes in the rows and metrics in the columns. Please update the grid.");
    	}
      
        return true;
    }

}
