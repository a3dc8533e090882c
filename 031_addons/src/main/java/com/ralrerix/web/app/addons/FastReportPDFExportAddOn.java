package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.ReportBean;

/*
 * This Add On works on the ReportBean so it gets resolved before it is
 * exported, by setting the execution flag 0x10000 on it.
 */
@Deprecated
public class FastReportPDFExportAddOn extends AbstractAppAddOn {
    /**
     * Empty until set; the bean is searched from the page root, not from the page component
     * itself.
     */
    private String beanName="";

    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.FastReportPDFExportAddOn";

    /**
     *
     * This method is called before the collectData() method is called on the PageComponent.
     * This Add On sets the execution flag 0x10000 on the ReportBean.
     */
    @Override
    public void preCollectData(PageComponent pageComponent) {
        // The flag set below is the same one that ExportReportAddOn clears and reapplies before
        // export.
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "preCollectData", pageComponent);
        }
        ReportBean rptBean = (ReportBean) pageComponent.getRoot().searchChild(beanName);
        if (rptBean!=null){
            // Only the single bit is OR-ed in; other execution flags are kept, and a repeated call
            // has no further effect.
            rptBean.setExecutionFlags(rptBean.getExecutionFlags() | 0x10000);
        }
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "preCollectData");
        }
    }

    @Override
    public String getAddOnDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAddOnDescription");
        }

        String description = "This add on works on the ReportBean so it gets resolved before it is called to be exported. This will trigger the prompt and/or wait page if required";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAddOnDescription", description);
        }

        return description;
    }

    
    /**
     * @deprecated Use setReportBean instead
     */
    @Deprecated
    public void setBeanName(String beanName) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "setBeanName", beanName);
        }
        this.beanName=beanName;
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "setBeanName");
        }
    }

    /**
     * Same effect as the deprecated setBeanName; both write the same field.
     */
    public void setReportBean(String beanName) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "setReportBean", beanName);
        }
        this.beanName=beanName;
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "setReportBean");
        }
    }
}
