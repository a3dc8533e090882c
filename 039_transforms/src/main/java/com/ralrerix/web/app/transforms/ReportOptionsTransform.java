package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebEvent;

public class ReportOptionsTransform extends AbstractReportTransform 
{
	private static final String CLASS_NAME =  //$NON-NLS-1$
		"com.ralrerix.web.app.transforms.ReportOptionsTransform";

	/**
	 * Provides a description of what this transform accomplishes
	 */
	public String getDescription()
	{
		final String METHOD_NAME = "getDescription"; //$NON-NLS-1$
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		String desc = "This transform displays the report bean associated with the Options page.";  //$NON-NLS-1$
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, desc);
		}
		return desc;
	} // end method getDescription()

	/**
	 * Renders nothing; only logs a warning about the bean's status.
	 * @param output
	 * 			the markup output
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {
		 // This status is treated as unexpected for this transform; it writes no markup.
		 Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", //$NON-NLS-1$
				 "Invalid status for bean " + this._bean.getName());  //$NON-NLS-1$
	}
	
    /**
     * Obtains the "source" server event that contains the appropriate information
     * to be able to re-execute the bean (e.g. for cloning).
     * 
     * @return the "source" server event
     */
    @Override
	public WebEvent getWebReexecuteEvent() {
    	ReportBean reportBean = (ReportBean)getReportBean();
        // The event is taken from the root bean rather than this bean, so re-execution uses the
        // root's source event 4001.
        return reportBean.getRoot().getWebEvent(4001);
    } // end method getWebReexecuteEvent()
    
} // end class ReportOptionsTransform
