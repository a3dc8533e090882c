package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellSortDescending extends AbstractReportCellSort {
    public ReportCellSortDescending(Shortcut shortcut) {
        super(shortcut);
        // Uses sort type 1, the same as ReportCellSortAscending.
        setSortType(1);
    }
    
    /*
     * Create context menu item, and add check sign if sorting is descending 
     * if there is any sorting already set on this cell
     */
    public ContextMenuItem createItem(TransformContext context) {
        ContextMenuItem item = super.createItem(context);
        
        // The check mark appears only for an existing sort that is not ascending.
        if (isSorted(context)) {
            if (!isSortAscending(context)) {
                item.setImageType(1);
            }
        }
        return item;
    }

    protected String getJSCode(TransformContext context) {
        // Passes 2 to getSortEvent although the sort type set in the constructor is 1.
        return getJSCode(context, getSortEvent(context, 2));
    }
}
