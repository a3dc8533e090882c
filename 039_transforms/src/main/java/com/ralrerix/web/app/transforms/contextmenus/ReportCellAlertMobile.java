/*
 * Alert item variant for subscribing by mobile. It inherits the canOpenAlerts enabling rule and
 * changes only the command sent by the click code.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * The ReportCellAlertMobile class provides "Subscribe by mobile" context menu modifier.
 */
public class ReportCellAlertMobile extends ReportCellAlert {

    public ReportCellAlertMobile(Shortcut itemDefinition) {
        super(itemDefinition);
    }

    @Override
    protected String getJSCode(TransformContext context) {
        String jsc = null;
        // Uses the same branching as the parent. Header cells send 'alertMobile' with their
        // template metric key appended as is, and other cells fall back to the definition's
        // onclick.
        if (getCell(context) instanceof ReportGridCellHeader) {
            ReportGridCellHeader cell =
                    (ReportGridCellHeader) getCell(context);

            jsc =
                "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('alertMobile', "
                        + cell.getWebTemplateMetric(true).getKey() + ");";
        } else {
            return getDefinition().getOnclick();
        }
        return jsc;
    }

}
