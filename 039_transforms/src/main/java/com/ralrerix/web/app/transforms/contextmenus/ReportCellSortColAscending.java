package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellSortColAscending extends AbstractReportCellSort {
    public ReportCellSortColAscending(Shortcut shortcut) {
        super(shortcut);
        // Uses sort type 2, the same as ReportCellSortColDescending.
        setSortType(2);
    }
    
    /*
     * Create context menu item, and add check sign if sorting is ascending 
     * if there is any sorting already set on this cell
     */
    public ContextMenuItem createItem(TransformContext context) {
        ContextMenuItem item = super.createItem(context);
        
        // The check mark appears only for an existing ascending sort on the cell.
        if (isSorted(context)) {
            if (isSortAscending(context)) {
                item.setImageType(1);
            }
        }
        return item;
    }

    protected String getJSCode(TransformContext context) {
        // Passes 1 to getSortEvent although the sort type set in the constructor is 2.
        return getJSCode(context, getSortEvent(context, 1));
    }
}
