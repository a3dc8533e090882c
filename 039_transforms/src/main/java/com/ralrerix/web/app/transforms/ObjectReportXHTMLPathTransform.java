package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.tags.Tag;

/**
 * Transform for displaying a Report's path.  Where relevant, information 
 * about archived and design modes will be displayed in addition to what
 * object path is normally shown.  
 * 
 */
@Deprecated
public class ObjectReportXHTMLPathTransform extends ObjectPathXHTMLTransform {
    /**
     * Name of this class for debugging
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectReportXHTMLPathTransform"; //$NON-NLS-1$
    
    /**
     * Renders a for an ReportBean.  If this ReportBean is in design mode, it will 
     * show "design mode: current item" or if it is a historical report "archived: current item" 
     * for archived reports. 
     * @param output the output of the render command
     */
    public void renderCurrentItem(MarkupOutput output) {
        // Never used.
        Object linkDiv = null;
        try {
            // Each branch wraps the link in a span with the mstrPathLast class, which the
            // inherited rendering does not do.
            if (getObjectBean().getParent() instanceof ReportFrameBean 
                    && ((ReportFrameBean)getObjectBean().getParent()).getDesignMode() == 1)  {
                Tag displayNameDiv = getTagsFactory().newSpanTag();
                displayNameDiv.setCssClass("mstrPathLast"); //$NON-NLS-1$
                renderSimpleLink(displayNameDiv.getContent(), _event, getDescriptor(2527) + " " + getObjectBean().getDisplayName(), cssItemNameCache, _showLink);  //$NON-NLS-1$
                displayNameDiv.render(output);
            } else if (getObjectBean() instanceof ReportBean) {
                try {
                     // Archived messages get the descriptor 2657 prefix; any exception in this
                     // chain falls back to the inherited rendering.
                     if (((ReportBean)getObjectBean()).getReportInstance().getMessage().isArchivedMessage()) {
                        Tag displayNameDiv = getTagsFactory().newSpanTag();
                        displayNameDiv.setCssClass("mstrPathLast"); //$NON-NLS-1$
                        renderSimpleLink(displayNameDiv.getContent(), _event, getDescriptor(2657) + " " + getObjectBean().getDisplayName(), cssItemNameCache, _showLink); //$NON-NLS-1$
                        displayNameDiv.render(output);
                     } else {
                        // An empty or null display name renders nothing, not even the span.
                        if (getObjectBean().getDisplayName() != null && getObjectBean().getDisplayName().length() > 0) {
                            Tag displayNameDiv = getTagsFactory().newSpanTag();
                            displayNameDiv.setCssClass("mstrPathLast"); //$NON-NLS-1$
                            renderSimpleLink(displayNameDiv.getContent(), _event, getObjectBean().getDisplayName(), cssItemNameCache, _showLink);
                            displayNameDiv.render(output);
                        }
                     }
                } catch (Exception e) {
                    super.renderCurrentItem(output);
                }
            } else {
                super.renderCurrentItem(output);
            }
        } catch (WebBeanException e) {
            // Only a WebBeanException from the outer checks is logged; exceptions in the inner
            // report branch go to the inherited rendering instead.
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
         String description = "This is the Transform that makes a path view for archived reports or in design mode."; //$NON-NLS-1$
         if(Log.logger.isLoggable(Level.FINE))
             Log.logger.exiting(CLASS_NAME, "getDescription", description); //$NON-NLS-1$
         return description;
     }
     
}// end ObjectReportXHTMLPathTransform
