/*
 * Picks the type-restriction string for a folder browser from the design state of the closest
 * ReportFrameBean above the folder bean. The two setters hold a report restriction and a filter
 * restriction. getTypeRestriction finds the frame through getFrameBean and tests
 * isTargetingFilterAndTemplate before isTargetingFilter. When neither test holds, or no frame is
 * found, it falls back to the report restriction.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.beans.WebComponent;

public class FolderReportProjectBrowserAddOn extends FolderProjectBrowserAddOnBase
{
    /**
     * Both restrictions start empty, so an unset one adds nothing when they are joined; the
     * setters also accept null, which the join treats like empty.
     */
    private String _reportTypeRestriction="";;
    private String _filterTypeRestriction="";;

    public String getAddOnDescription()
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,"getAddOnDescription");

        String temp = "Sets proper type restriccions for a Report Project Browser";

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,"getAddOnDescription",temp);

        return temp;
    }

    public void setReportTypeRestriction(String reportTypeRestriction)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,"setReportTypeRestriction",reportTypeRestriction);

        this._reportTypeRestriction = reportTypeRestriction;

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,"setReportTypeRestriction");
    }

    public void setFilterTypeRestriction(String filterTypeRestriction)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,"setFilterTypeRestriction",filterTypeRestriction);

        this._filterTypeRestriction = filterTypeRestriction;

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,"setFilterTypeRestriction");
    }

    protected String getTypeRestriction()
    {
        // The combined case is tested first; the two checks need different stages (-1 versus 3) of
        // the same mode, so at most one of them holds for a given frame.
        if(isTargetingFilterAndTemplate())
        {
            String result = _filterTypeRestriction;
            if(_reportTypeRestriction!=null && _reportTypeRestriction.length()>0)
            {
            	// Worked cases: filter "1,2" and report "3" give "1,2,3"; an empty or null filter
            	// with report "3" gives "3"; an empty or null report returns the filter
            	// restriction unchanged, even if it is null.
            	result=(result==null || result.length()<=0)
            			?_reportTypeRestriction
            			:(result+","+_reportTypeRestriction);
            }
            return result;
        }

        if(isTargetingFilter())
        {
            return _filterTypeRestriction;
        }

        // otherwise use the report restriction
        return _reportTypeRestriction;
    }

    protected boolean isTargetingFilter()
    {
        boolean result = false;
        ReportFrameBean frame = getFrameBean();
        // Without a frame the browser is treated as not targeting a filter, so getTypeRestriction
        // falls through to the report restriction.
        if(frame!=null)
        {
            // design mode 1, design stage 3
            result = ((frame.getDesignMode()==1) &&
                     (frame.getDesignModeStage()==3));
        }
        return result;
    }

    protected boolean isTargetingFilterAndTemplate()
    {
        boolean result = false;
        ReportFrameBean frame = getFrameBean();
        if(frame!=null)
        {
            // design mode 1, no design stage (-1)
            result = ((frame.getDesignMode()==1) &&
                     (frame.getDesignModeStage()==-1));
        }
        return result;
    }

    /**
     * Climbs parent links starting at the folder bean itself and returns the first ReportFrameBean
     * it meets; it returns null when the folder bean is null or no ancestor is a frame.
     */
    protected ReportFrameBean getFrameBean()
    {
        WebComponent parent = getFolderBean();
        while(parent!=null)
        {
            if(parent instanceof ReportFrameBean)
                return (ReportFrameBean)parent;
            parent = parent.getParent();
        }
        return null;
    }

    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.FolderReportProjectBrowserAddOn";
}
