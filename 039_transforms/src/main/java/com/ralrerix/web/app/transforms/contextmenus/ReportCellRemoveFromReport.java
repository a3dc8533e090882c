/*
 * Context-menu item offered for removing a cell's object from the report; it is drawn with image
 * type 2, and its script has the active menu's bone process action 'xx'.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.AbstractReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellRemoveFromReport extends AbstractReportCellContextMenuItemBuilder {

    public ReportCellRemoveFromReport(Shortcut shortcut) {
        super(shortcut);
    }  
    
    protected boolean isActionEnabled(TransformContext context) {
        boolean enabled = true;
        ReportGridDisplayCell cell = getCell(context);
        boolean derivedMetric = false;
        if (cell instanceof AbstractReportGridCellHeader) {
            derivedMetric = ((AbstractReportGridCellHeader)cell).isDerivedMetric();
            derivedMetric &= !isRW(context);
        }
        // Requires showRemoveRMC and report removal, plus one of three things: showExtraRemoveRMC,
        // a cell that cannot be removed from the grid, or a derived metric header while isRW is
        // false. For example, a non-header cell that can be removed from the grid, with
        // showExtraRemoveRMC off, is disabled and leaves only the grid removal item.
        enabled = isTrue(context, "showRemoveRMC") &&
            cell.canRemoveFromReport() &&
            (isTrue(context, "showExtraRemoveRMC") ||
                    !cell.canRemoveFromGrid() || derivedMetric);
        
        return enabled; 
    }
    
    public ContextMenuItem createItem(TransformContext context) {
        ContextMenuItem cmi = super.createItem(context);
        cmi.setImageType(2);
        return cmi;
    }
    
    protected String getJSCode(TransformContext context) {
        return "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('xx');";
    }
}
