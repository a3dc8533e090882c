/*
 * Offers editing of a derived metric from a grid header cell. getMetric takes the template metric
 * from a metric header, and isActionEnabled accepts only derived metrics. When isRW holds, it
 * further requires that the metric not be defined on the document. getJSCode applies the same isRW
 * test to pick one of two client scripts: the 'editDerived' context-menu process for RW, otherwise
 * the 'editDM' command.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebTemplateMetric;

public class ReportCellEditDerived extends AbstractReportCellContextMenuItemBuilder {

    private static final String CLASS_NAME =
        "com.ralrerix.web.app.transforms.contextmenus."
            + "ReportCellDerived";
    public ReportCellEditDerived(Shortcut shortcut) {
        super(shortcut);
    }

    /**
     * Returns null unless the context is a display-cell context whose cell is a metric header;
     * that null makes isActionEnabled return false.
     */
    private WebTemplateMetric getMetric(TransformContext context) {
        WebTemplateMetric metric = null;
        if (context instanceof ReportGridDisplayCell.Context) {
            ReportGridDisplayCell cell =
                ((ReportGridDisplayCell.Context) context).getDisplayCell();
            if (cell instanceof ReportGridCellHeader) {
                ReportGridCellHeader headerCell = (ReportGridCellHeader) cell;
                if (headerCell.isMetric()) {
                    metric = headerCell.getWebTemplateMetric(true);
                }
            }
        }

        return metric;
    }

    @Override
    protected boolean isActionEnabled(TransformContext context) {
        boolean isActionEnabled = false;
        WebTemplateMetric metric = getMetric(context);

        if (metric != null && metric.isDerived()) {
            // in a document, only metrics defined on the dataset can be edited
            isActionEnabled  = (!isRW(context) || isMetricDefinedOnDataset(metric));
        }

        return isActionEnabled;
    }

    /**
     * Defaults to true when the template metric has no underlying metric object, so such metrics
     * stay editable. The container type is read with Integer.parseInt, so it must be a numeric
     * string.
     */
    private boolean isMetricDefinedOnDataset(WebTemplateMetric metric) {
        boolean isDatasetMetric = true;

        if (metric.getMetric() != null) {
            int containerType = Integer.parseInt(metric.getMetric().getContainerType());
            // container type 3 marks a metric defined on the document
            isDatasetMetric = (containerType != 3);
        }
        return isDatasetMetric;
    }

    private String getJSCodeForRW(TransformContext context) {
        String jsCode =
            "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('editDerived');";
        return jsCode;
    }

    private String getJSCodeForReport(TransformContext context) {
        String jsCode =
            "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.commands.exec('editDM');";
        return jsCode;
    }

    /**
     * Uses the same isRW test as isActionEnabled, so the script chosen always matches the rule
     * that enabled the item.
     */
    @Override
    protected String getJSCode(TransformContext context) {
        String jsCode = null;
        if (isRW(context)) {
            jsCode = getJSCodeForRW(context);
        } else {
            jsCode = getJSCodeForReport(context);
        }
        return jsCode;
    }
}
