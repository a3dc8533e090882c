/*
 * Supplies this shortcut's event: the header cell's percent-to-total insertion event built with
 * argument 0, or null when getDisplayCell returns null, so no method is called on a missing cell.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;

public class ReportCellPercentGrandTotalMetric extends AbstractReportCellInsertMetric {

    public ReportCellPercentGrandTotalMetric(Shortcut shortcut) {
        super(shortcut);
    }
    
    protected WebEvent getEvent(TransformContext context) {
        ReportGridCellHeader cell = getDisplayCell(context);
        
        return cell != null ? cell.getInsertMetricPercentToTotalEvent(0) : null;
    }
}
