/*
 * Thresholds menu item that names edtSimpleThresholds as its editor and is enabled only when the
 * selected cell is a metric.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.AbstractReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * 
 * Visual Thresholds context menu item
 *
 */
public class ReportCellVisualThresholds extends AbstractReportCellThresholds {

    public ReportCellVisualThresholds(Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    protected String getThresholdsEditor() {
        return "edtSimpleThresholds";
    }
    
    @Override
    protected boolean isActionEnabled(TransformContext context) {
        // The cast requires the selected cell to be an AbstractReportGridDisplayCell.
        return ((AbstractReportGridDisplayCell) getCell(context)).isMetric();
    }

}
