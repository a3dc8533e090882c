/*
 * Context menu item enabled when the cell allows filtering on its selection; it runs the
 * shortcut's onclick script and is keyed by the shortcut name alone.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportCellFilterOnSelections extends AbstractReportCellContextMenuItemBuilder {

    public ReportCellFilterOnSelections(Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    protected boolean isActionEnabled(TransformContext context) {
        return getCell(context).canFilterOnSelection();
    }

    @Override
    protected String getJSCode(TransformContext context) {
        return getDefinition().getOnclick();
    }

    /**
     * Unlike the quick-group items, the key leaves out the transform ID, so it is the same across
     * grids.
     */
    public String getItemKey(TransformContext context) {
        return getDefinition().getName();
    }
}
