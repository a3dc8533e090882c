package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.beans.ReportBean;

/**
 * This Add On works on the Export page to apply the user's style to the report.
 *
 */
public class FastExportAddOn extends AbstractAppAddOn {

    /**
     * Defaults to the empty string, so without setReportBean the lookup is done with "" under the
     * page root.
     */
    private String beanName = "";
    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.FastExportAddOn";

    /**
     * This method gets called before the pagecomponent gets collectData called on it.
     * It applies the user style from the preferences to the ReportBean.
     *
     */
    @Override
    public void preCollectData(PageComponent pageComponent) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "preCollectData", pageComponent);
        }

        // Cast is unchecked: a child of another type with this name throws ClassCastException
        // here.
        ReportBean rptBean = (ReportBean) pageComponent.getRoot().searchChild(beanName);
        AppContext appContext = pageComponent.getAppContext();
        
        //apply the user style
        if (rptBean != null && appContext != null) {
            ReportTransformHelper.applyUserStyleToReport(rptBean, appContext.getPreferences());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "preCollectData");
        }
    }

    @Override
    public String getAddOnDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAddOnDescription");
        }

        String description = "This add on will apply the user's defined style " +
                "if the Grid style preference is 'use my selected default grid style'";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAddOnDescription", description);
        }

        return description;
    }

    /**
     * Sets the name of the ReportBean.
     *
     * @param beanName
     */
    public void setReportBean(String beanName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setReportBean", beanName);
        }

        this.beanName = beanName;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setReportBean");
        }
    }
}
