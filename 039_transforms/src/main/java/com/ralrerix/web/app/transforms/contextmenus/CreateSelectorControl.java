/*
 * Action-control item, registered with the key "csc", enabled for a title cell that allows control
 * editing or for a column header cell that is RW.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.AbstractReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridCellColHeader;
import com.ralrerix.web.app.transforms.TransformContext;

public class CreateSelectorControl extends AbstractActionControlBuilder {

    @Override
    protected boolean isActionEnabled(TransformContext context) {
        // getCell is called again in every operand, and a cell of neither type disables the
        // action.
        return (getCell(context) instanceof AbstractReportGridCellTitle && getCell(context).canEditControl())
                || (getCell(context) instanceof ReportGridCellColHeader && getCell(context).isRW());
    }

    public CreateSelectorControl(Shortcut shortcut) {
        super(shortcut, "csc");
    }

}
