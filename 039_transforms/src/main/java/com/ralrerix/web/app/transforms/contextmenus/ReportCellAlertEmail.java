/*
 * Alert item variant for subscribing by email. It inherits the canOpenAlerts enabling rule and
 * changes only the command sent by the click code.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * The ReportCellAlertEmail class provides "Subscribe by email" context menu modifier.
 */
public class ReportCellAlertEmail extends ReportCellAlert {

    public ReportCellAlertEmail(Shortcut itemDefinition) {
        super(itemDefinition);
    }

    @Override
    protected String getJSCode(TransformContext context) {
        String jsc = null;
        // Uses the same branching as the parent. Header cells send 'alertEmail' with their
        // template metric key appended as is, and other cells fall back to the definition's
        // onclick.
        if (getCell(context) instanceof ReportGridCellHeader) {
            ReportGridCellHeader cell =
                    (ReportGridCellHeader) getCell(context);

            jsc =
                "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('alertEmail', "
                        + cell.getWebTemplateMetric(true).getKey() + ");";

        } else {
            return getDefinition().getOnclick();
        }
        return jsc;
    }

}
