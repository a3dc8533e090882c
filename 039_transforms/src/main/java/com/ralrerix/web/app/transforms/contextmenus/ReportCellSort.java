package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * Parent menu for all 'Sort...' context submenus
 *
 */

public class ReportCellSort extends AbstractReportCellParentMenu {

    /**
     * Create the instance of the report cell sort menu.
     * @param shortcut
     */
    public ReportCellSort(Shortcut shortcut) {
        super(shortcut);
    }
    
    /*
     * Enable context menu item only if the selected cell can be sorted
     */
    protected boolean isActionEnabled(TransformContext context) {
        // The cast assumes the menu is only built for report grid display cells; any other context
        // throws ClassCastException.
        return ((ReportGridDisplayCell.Context) context).getDisplayCell().canSort();
    }
}
