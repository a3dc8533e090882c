/*
 * Renders a filter bean by handing its expression to an expression-editor transform. Each
 * successful request adds a transform of the FilterExpressionStyle style to the filter's
 * expression bean, gives it a key, and appends the expression bean's output for that key. Any
 * failure is logged as severe and rethrown unchecked, so nothing is written partway. The supported
 * bean type is FilterBean.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.FilterBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TransformInstance;

public class FilterTransform extends AbstractAppTransform {    
 
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FilterTransform";

    public String getDescription() {
        return "Filter transform";
    }
        
    public void transformForRequestSuccessful(MarkupOutput paramMarkupOutput) {     
    	
		try {
	        // The bound bean must be a FilterBean; any other bean type fails here and goes to the
	        // catch block below.
	        FilterBean filterBean = (FilterBean)_bean;
	        ExpressionBean expressionBean = filterBean.getExpressionBean();

	        TransformInstance ti = expressionBean.addTransformByStyle("FilterExpressionStyle"); 
	        // The key set here is the one passed to transform next, so output is produced by this
	        // newly added transform instance.
	        ti.setKey("ExpressionEditorStyle");

	        paramMarkupOutput.append(expressionBean.transform(ti.getKey()));
	    } catch (Exception e) {	    	
	    	Log.logger.logp(Level.SEVERE, CLASS_NAME, "transformForRequestSuccessful", e.getMessage());
	        throw new MSTRUncheckedException(e);
	    } 
	}

    /*Method returns the supported bean class*/
    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", FilterBean.class);
		}
        return FilterBean.class;
    }

}
