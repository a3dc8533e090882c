package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebException;

/*
 * This Add On works on the ReportBean of the export pages. It clears the
 * execution flag 0x10000 (reapplying the changes on the bean when it was set)
 * and adjusts the result flags requested for the report.
 */
@Deprecated
public class ExportReportAddOn extends AbstractAppAddOn {
    /**
     * Name of the ReportBean looked up under the page root; null until a setter runs, and then no
     * bean is found and preCollectData changes nothing.
     */
    private String beanName;

    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.ExportReportAddOn";

    /**
     * This method is called before the collectData() method is called on the
     * PageComponent. This Add On will do the following: <br>
     * - Clear the execution flag 0x10000 and call processApplyChanges on the
     * ReportBean if it was set <br>
     * - Add the result flags 0x800000, 0x1000, 0x80 and 0x100 and remove the
     * result flags 0x100000 and 0x80000 <br>
     */
    @Override
    public void preCollectData(PageComponent pgComponent) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "preCollectData", new Object[] {pgComponent});
        }

        ReportBean bReportBean = (ReportBean) pgComponent.getRoot().searchChild(beanName);
        if (bReportBean != null) {
            ReportBean rpt = bReportBean;
            // Changes are applied only when the flag was set, so a bean without it costs no extra
            // round trip.
            if ((rpt.getExecutionFlags() & 0x10000) != 0) {
                rpt.setExecutionFlags(rpt.getExecutionFlags() & ~0x10000);
                try {
                    // A failure here is only logged as a warning; the result flags below are still
                    // adjusted.
                    HTTPHelper.processApplyChanges(bReportBean);
                } catch (WebException we) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "preCollectData", "The report flag change to include the grid was not successful: " +  we.getMessage());
                }
            }
            // The bits are OR-ed into the existing result flags, so flags set elsewhere are kept;
            // calling this twice gives the same result.
            rpt.setResultFlags(rpt.getResultFlags()
                    | 0x800000
                    | 0x1000
                    | 0x80
                    | 0x100
                    );
            // Both bits are cleared after the additions, so if a bit were in both sets it would
            // end up cleared.
            rpt.setResultFlags(rpt.getResultFlags() &
                    ~0x100000
                    );
            rpt.setResultFlags(rpt.getResultFlags() &
                    ~0x80000
                    );
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "preCollectData");
        }
    }

    /**
     * @deprecated Use setReportBean() instead 
     */
    @Deprecated
    public void setBeanName(String beanName){
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setBeanName", new Object[] {beanName});
        }

        this.beanName = beanName;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setBeanName");
        }
    }

    /**
     * Set the bean name for the report bean
     * 
     * @param beanName
     */
    public void setReportBean(String beanName){
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setReportBean", new Object[] {beanName});
        }

        this.beanName = beanName;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setReportBean");
        }
    }

    @Override
    public String getAddOnDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAddOnDescription");
        }

        String description = "Add on to set the Execution and Result flags on the ReportBean";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAddOnDescription", description);
        }

        return description;
    }


}
