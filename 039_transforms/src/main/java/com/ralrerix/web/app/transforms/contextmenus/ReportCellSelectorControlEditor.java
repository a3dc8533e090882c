/*
 * Context menu item that passes its shortcut and the fixed key "cgs" to the action-control base.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;

public class ReportCellSelectorControlEditor extends AbstractActionControlBuilder {
    
    public ReportCellSelectorControlEditor(Shortcut shortcut) {
        super(shortcut, "cgs");
    }
    
}
