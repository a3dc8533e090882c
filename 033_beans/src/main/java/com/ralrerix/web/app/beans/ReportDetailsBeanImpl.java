/*
 * Reads the details and the description text from the report data of the targeted report bean.
 * Each getter returns an empty string when the target is not a ReportBean or when fetching its
 * report data throws.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebReportData;

public class ReportDetailsBeanImpl extends AbstractPersistableAppComponent implements ReportDetailsBean {
    @Override
    public String getReportDetails() {
        String detail = "";
        if (getTargetBean() instanceof ReportBean) {
            WebReportData data = null;
            try {
                data = ((ReportBean)getTargetBean()).getReportData();
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, "ReportDetailsBeanImpl",
                                "getReportDetails", e.getMessage());
            }
            if (data != null) {
                detail = data.getReportDetails();
            }
        }
        return detail;
    }

    @Override
    public String getReportDescription() {
        // Repeats the lookup from getReportDetails, so each call fetches the report data again.
        String description = "";
        if (getTargetBean() instanceof ReportBean) {
            WebReportData data = null;
            try {
                data = ((ReportBean)getTargetBean()).getReportData();
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, "ReportDetailsBeanImpl",
                                "getReportDescription", e.getMessage());
            }
            if (data != null) {
                description = data.getReportDescription();
            }
        }
        return description;
    }
}
