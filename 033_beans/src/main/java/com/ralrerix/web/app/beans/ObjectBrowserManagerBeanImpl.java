/*
 * Wraps the tabbed object browser, choosing its opening tab and exposing the parent report frame's
 * mode. The constructor marks the tab as unassigned, and the first doCollectData with a report
 * target replaces that marker with tab 2 or tab 1 before the superclass collects data. The mode
 * queries read the parent report frame bean and fall back to execute mode when the parent is
 * something else. Feature checks go through a lazily built ObjectBrowserManagerBeanFeaturesImpl.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFeatures;

/**
 * Tabbed Object Browser wrapper
 * 
 */

class ObjectBrowserManagerBeanImpl extends TabManagerBeanImpl
    implements ObjectBrowserManagerBean, FrameElement
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ObjectBrowserManagerBeanImpl";
    
    /**
     * Marks a tab that has not been chosen yet, so doCollectData can tell a first pass from a
     * later one.
     */
    private static final int CURRENT_TAB_NOT_ASSIGNED = -1;

    /**
     * Create an empty ObjectBrowserManagerBeanImpl object
     * <p> 
     */
    ObjectBrowserManagerBeanImpl()
    {
        super();
        setCurrentTab(CURRENT_TAB_NOT_ASSIGNED);
    }

    @Override
    public void doCollectData()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "doCollectData");

        WebComponent targetBean = getTargetBean();

        if (targetBean instanceof ReportBean)
        {
            try
            {
                ReportBean rb = (ReportBean)targetBean;
                // Tab 2 is chosen only in design mode and only when the report's ID matches either
                // configured blank report ID, ignoring case; any other report, or execute mode,
                // gets tab 1.
                if (getCurrentTab() == CURRENT_TAB_NOT_ASSIGNED)
                {
                    String blankRtMojoReportID = getAppContext().getConfigParameter("blankReportId");
                    String blankXdaMojoReportID = getAppContext().getConfigParameter("blankXdaReportId");
                    boolean useSelector = isDesignMode() && rb.getObjectID() != null &&
                        (rb.getObjectID().equalsIgnoreCase(blankRtMojoReportID) ||
                         rb.getObjectID().equalsIgnoreCase(blankXdaMojoReportID));
                    
                    if (useSelector)
                    {
                        setCurrentTab(2);
                    }else                        	
                    {
                        setCurrentTab(1);
                    }
                }
            }
            catch (WebBeanException e)
            {
                // If the report ID cannot be read, the tab stays unassigned and the choice is
                // tried again on the next doCollectData.
                Log.logger.logp(
                    Level.WARNING,
                    CLASS_NAME,
                    "doCollectData",
                    "Cannot get the report ID");
            }
        }

        super.doCollectData();

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "doCollectData");
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.beans.WebComponent#isEnabled()
     */
    @Override
    public boolean isEnabled()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "isEnabled");

        boolean canAccess = isFeatureAvailable("report-objects-window");
        boolean bModifyListAvailable = isFeatureAvailable("modify-report-list");
        // When a view bean is present, each feature must also be available on the target bean; the
        // browser is enabled if either the objects window or list modification survives.
        if (getViewBean() != null)
        {
            WebComponent targetBean = getTargetBean();
            canAccess = canAccess && targetBean.isFeatureAvailable("report-objects-window");
            bModifyListAvailable =
                bModifyListAvailable && targetBean.isFeatureAvailable("modify-report-list");
        }

        boolean result = canAccess || bModifyListAvailable;

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(result));

        return result;
    }

    @Override
    public boolean isDesignMode()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "isDesignMode");

        boolean result = false;

        if (getReportFrameBean() != null)
        {
            // Design mode values 1 and 4 both count as design; without a report frame the answer
            // is false.
            result = getReportFrameBean().getDesignMode() == 1
            		|| getReportFrameBean().getDesignMode() == 4;
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "isDesignMode", String.valueOf(result));

        return result;
    }
    
    @Override
    public boolean isTargetingFilter()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "isTargetingFilter");

        boolean result = true;

        if (getReportFrameBean() != null)
        {
            // Only design-mode stage 3 targets a filter, and without a report frame the answer
            // defaults to true.
            result = getReportFrameBean().getDesignModeStage() == 3;
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "isTargetingFilter", String.valueOf(result));

        return result;
    }    
    
    @Override
    public boolean isExecuteMode()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "isExecuteMode");

        boolean result = true;

        if (getReportFrameBean() != null)
        {
            result = getReportFrameBean().getDesignMode() == 0;
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "isExecuteMode", String.valueOf(result));

        return result;
    }
    
    @Override
    public ReportFrameBean getReportFrameBean()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getReportFrameBean");

        ReportFrameBean result = null;

        // Any parent that is not a ReportFrameBean yields null, which the mode queries above treat
        // as execute mode.
        if (getParent() instanceof ReportFrameBean)
        {
            result = (ReportFrameBean)getParent();
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getReportFrameBean", result);

        return result;
    }
    
    
    @Override
    public WebFeatures getFeaturesManager()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getFeaturesManager");


        // The features object is built once and cached in the inherited _features field, so later
        // calls return the same instance.
        if (_features == null)
            _features = new ObjectBrowserManagerBeanFeaturesImpl(this);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getFeaturesManager", _features);

        return _features;
    }
    
}
