package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellSortColDescending extends AbstractReportCellSort {
    public ReportCellSortColDescending(Shortcut shortcut) {
        super(shortcut);
        // Uses sort type 2, the same as ReportCellSortColAscending.
        setSortType(2);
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
        // Passes 2 to getSortEvent, matching the constructor's sort type.
        return getJSCode(context, getSortEvent(context, 2));
    }
}
