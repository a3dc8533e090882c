package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * Parent menu for all 'Thresholds' context submenus
 * 
 *
 */


public class ReportCellThresholds extends AbstractReportCellParentMenu {

    /**
     * Create the instance of the report cell thresholds menu.
     * @param shortcut
     */
    public ReportCellThresholds(Shortcut shortcut) {
        super(shortcut);
    }
    
    /**
     * This parent menu is always enabled; each threshold submenu decides for itself whether it
     * applies.
     */
    protected boolean isActionEnabled(TransformContext context) {
        return true;
    }
}
