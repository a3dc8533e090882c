/*
 * Threshold context menu item that names the advanced thresholds editor and is shown only on cells
 * that accept thresholds.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * The ReportCellAdvancedThresholds class is for "Advanced Thresholds" context menu modifier.
 */
public class ReportCellAdvancedThresholds extends AbstractReportCellThresholds {

    public ReportCellAdvancedThresholds(Shortcut itemDefinition) {
	super(itemDefinition);
    }

    @Override
    protected String getThresholdsEditor() {
	return "edtAdvancedThresholds";
    }

    @Override
    protected boolean isActionEnabled(TransformContext context) {
	// No feature checks apply here; the cell's canAddThresholds answer alone decides.
	return getCell(context).canAddThresholds();
    }

}
