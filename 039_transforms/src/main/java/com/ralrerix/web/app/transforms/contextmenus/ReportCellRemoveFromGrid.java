/*
 * Context-menu item offered when the cell can be removed from the grid and the showRemoveRMC
 * setting is true; it is drawn with image type 2, and its script has the active menu's bone
 * process action 'x'.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellRemoveFromGrid extends AbstractReportCellContextMenuItemBuilder {
    
    public ReportCellRemoveFromGrid(Shortcut shortcut) {
        super(shortcut);
    }
    
    protected boolean isActionEnabled(TransformContext context) {
        return getCell(context).canRemoveFromGrid() && isTrue(context, "showRemoveRMC");
    }
    
    public ContextMenuItem createItem(TransformContext context) {
        ContextMenuItem cmi = super.createItem(context);
        cmi.setImageType(2);
        return cmi;
    }
    
    protected String getJSCode(TransformContext context) {
        return "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('x');";
    }
}
