/*
 * Checks whether a report template can be shown as an interactive grid on the iPhone. The
 * overridden isValidTemplate resolves the bean's AppContext and passes it, with the template and
 * view bean, to the static validateTemplate. That method throws MSTRCheckedException when the
 * inherited hasAtLeastOneAttributeOnRows check fails or the view mode is not 1.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebTemplate;

public class IPhoneReportInteractiveGridXMLTransform extends IPhoneReportDataXMLTransform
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
        // The context is cast only when it really is an AppContext; otherwise null is passed,
        // which makes validateTemplate use its fixed English messages instead of looking up
        // localized ones.
        AppContext appContext = (AppContext)((_bean.getBeanContext() instanceof AppContext) ? _bean.getBeanContext() : null);
        return validateTemplate(getWebTemplate(), (ViewBean)getViewBean(), appContext);
    }

    /**
     * Helper method to provide public access to the template validation
     * functionality.
     */
    public static boolean validateTemplate(WebTemplate template, ViewBean viewBean, AppContext appContext) throws MSTRCheckedException {
    	// The rows check runs before the view mode check, so a template that fails both reports
    	// only the rows message.
    	if(!hasAtLeastOneAttributeOnRows(template)) {
    		throw new MSTRCheckedException(appContext != null ? appContext.getMessages().getString("mstrWeb.7737") : "The grid needs all attributes in the rows and metrics in the columns. Please update the grid.");
    	}
    	
    	// view mode 1 is grid view
    	if(viewBean.getViewMode() != 1)
            throw new MSTRCheckedException(appContext != null ? appContext.getMessages().getString("mstrWeb.7863") : "The template must be in grid view mode. Please update the template.");
                
        // Never returns false: an invalid template always surfaces as the thrown exception.
        return true;
    }
    
    private static boolean hasMoreThanTwoNonMetricsOnRows(WebTemplate template)
    {
        int cnt = 0;
        WebAxis rows = template.getRows();
        if(rows != null)
            for(int i = 0; i < rows.size(); i++)
                if(rows.get(i).getUnitType() != 3)
                    cnt++;

        return cnt > 2;
    }
}
