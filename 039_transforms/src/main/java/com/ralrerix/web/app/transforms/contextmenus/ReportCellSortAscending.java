package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * Create a context menu item whose action is to do row sorting ascending on cell
 * and prepare to add the item to report cell CSM
 *
 */
public class ReportCellSortAscending extends AbstractReportCellSort {
    public ReportCellSortAscending(Shortcut shortcut) {
        super(shortcut);
        // Sort type 1 is shared with ReportCellSortDescending; type 2 is used by the column sort
        // items.
        setSortType(1);
    }
    
    /*
     * Create context menu item, and add check sign if sorting is ascending 
     * if there is any sorting already set on this cell
     */
    public ContextMenuItem createItem(TransformContext context) {
        ContextMenuItem item = super.createItem(context);
        
        // The check mark appears only when the cell already has a sort and that sort is ascending.
        if (isSorted(context)) {
            if (isSortAscending(context)) {
                item.setImageType(1);
            }
        }
        return item;
    }

    /*
     * Return script to be executed when selecting this menu item
     */
    protected String getJSCode(TransformContext context) {
        // The sort event is built with 1, the same value passed to setSortType.
        return getJSCode(context, getSortEvent(context, 1));
    }

}
