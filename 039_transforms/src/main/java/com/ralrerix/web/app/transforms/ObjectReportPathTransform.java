/*
 * Renders the current item of an object path for report beans. It prefixes the display name with a
 * localized descriptor when the report sits in a design-mode frame or carries an archived message.
 * Other beans, and any failure while inspecting the report, fall back to the superclass rendering.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;

@Deprecated
public class ObjectReportPathTransform extends ObjectPathTransform{

    /**
     * Name of this class for debugging
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectReportPathTransform"; //$NON-NLS-1$
	
	/**
	 * Delegates only to the superclass; this class keeps no state of its own to set up.
	 */
	public void initializeTransform(Transformable bean) {
        super.initializeTransform(bean);
    }
	
	public void renderCurrentItem(MarkupOutput out){
		try {
			// The design-mode test runs first, so a report in a frame with design mode 1 gets the
			// descriptor 2527 prefix even if its message is archived.
			if (getObjectBean().getParent() instanceof ReportFrameBean && ((ReportFrameBean)getObjectBean().getParent()).getDesignMode() == 1)  {
	            renderSimpleLink(out, _event, getDescriptor(2527) + " " + getObjectBean().getDisplayName(), cssItemNameCache, _showLink);  //$NON-NLS-1$
	        } else if (getObjectBean() instanceof ReportBean) {
	            // Any exception in this chain, such as a null report instance or message, is
	            // swallowed and the superclass renders the item instead.
	            try {
	                 if (((ReportBean)getObjectBean()).getReportInstance().getMessage().isArchivedMessage()) {
	                    renderSimpleLink(out, _event, getDescriptor(2657) + " " + getObjectBean().getDisplayName(), cssItemNameCache, _showLink); //$NON-NLS-1$
	                 } else {
	                	renderSimpleLink(out, _event, getObjectBean().getDisplayName(), cssItemNameCache, _showLink);
	                 }
	            } catch (Exception e) {
	            	super.renderCurrentItem(out);
	            }
	        } else {
	        	super.renderCurrentItem(out);
	        }
		} catch (WebBeanException e) {
            // Only a WebBeanException from the outer checks lands here; it is logged as a warning
            // instead of reaching the caller.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderCurrentItem", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	 /**
     * Returns the description of this Transform.
     * 
     * @return a String containing the description of this Transform
     */
    public String getDescription() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getDescription"); //$NON-NLS-1$
        String description = "This is the Transform that makes a yahoo path view of Report Bean in design mode."; //$NON-NLS-1$
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getDescription", description); //$NON-NLS-1$
        return description;
    }
}
