package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

/**
 *  This simple report transform simply outputs the Report's last update time.
 */
public class ReportLastUpdateTransform extends AbstractAppTransform implements LayoutTransform {

    private static final String CLASS_NAME = 
        "com.ralrerix.web.app.transforms.ReportLastUpdateTransform"; //$NON-NLS-1$

    /**
     * gets the description for this transform
     */
    public String getDescription() {
        return "A very simple report transform which only outputs the report's last update time.";  //$NON-NLS-1$
    } // end method getDescription
    
	/**
	 * @see com.ralrerix.web.transform.LayoutTransform
	 * 
	 */
	@Override
	public void renderShell(MarkupOutput output) {
		checkStatus(output);
	}	

    /**
     * This transform performs all the GUI generation for the specified 
     * Report bean.
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput output) {
        final String METHOD_NAME = "transformForRequestSuccessful"; //$NON-NLS-1$

        if(Log.logger.isLoggable(Level.FINE)) {
			// The output is wrapped in an array to match the varargs form of entering.
			Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {output});
		}
        
        // The label and value are written only when no layout is rendered, so output never
        // contains both.
        if (!renderLayout(output)) {
        	renderLabel(output);
        	renderInfo(output);
        }
        
        if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
    } // end method transformForRequestSuccessful()
    
    /**
     * Renders output for a label
     * 
     * @param output The markup output
     */
	public void renderLabel(MarkupOutput output) {
		Tag spanTag = getTagsFactory().newTag("label"); //$NON-NLS-1$
		// The label text comes from descriptor 87 rather than from a literal string.
		spanTag.getContent().append(getDescriptor(87));
		spanTag.render(output);
	}
	
    /**
     * Renders output for content
     * 
     * @param output The markup output
     */
	public void renderInfo(MarkupOutput output) {
		ReportBean reportBean = (ReportBean)_bean;
		
		// Starts empty so that a failed data lookup still renders an empty span instead of
		// throwing.
		String lastUpdate = ""; //$NON-NLS-1$
		try {
			WebReportData reportData = reportBean.getReportData();
			lastUpdate = reportData.getLastUpdate();
		} catch (WebBeanException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderInfo", "Couldn't retrieve report data from bean", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
    	
		Tag spanTag = getTagsFactory().newSpanTag();
		
		// The value is appended as HTML, so it is not escaped.
		spanTag.getContent().appendHtml(lastUpdate);
		spanTag.render(output);
	}
	
	
	/**
	 * Report beans are the supported bean type.
	 */
	@Override
	public Class getSupportedBeanType() {
		return ReportBean.class;
	}
    
} // end class ReportLastUpdateTransform
