/*
 * Decides whether the sort item shows on a grid cell's context menu and builds the JavaScript it
 * runs. isActionEnabled first needs four features and a DHTML grid transform. It then narrows the
 * result by cell kind: titles by unit type, column headers by header position and template
 * metrics, and row headers never. getJSCode turns the cell kind into a sort type and subtype pair
 * and sends it to the document viewer or to the bone of the active context menu.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.AbstractReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridCellColHeader;
import com.ralrerix.web.app.transforms.ReportGridCellColHeaderImpl;
import com.ralrerix.web.app.transforms.ReportGridCellColTitle;
import com.ralrerix.web.app.transforms.ReportGridCellRowHeaderImpl;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.ReportGridTransformImpl;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;

/**
 * The ReportCellAdvancedSort class provides the sort context menu item for grid titles and column headers.
 * It is only enabled when the grid is rendered in DHTML mode.
 */
public class ReportCellAdvancedSort extends AbstractReportCellContextMenuItemBuilder {
    private static final String CLASS_NAME = " com.ralrerix.web.app.transforms.contextmenus.ReportCellAdvancedSort";

    public ReportCellAdvancedSort(Shortcut itemDefinition) {
        super(itemDefinition);
    }

    @Override
    protected boolean isActionEnabled(TransformContext context) {
        // check for minimum requirements
        boolean enabled = isFeatureAvailable(context, "web-sort")
                && isFeatureAvailable(context, "embedded-template-node")
                && isFeatureAvailable(context, "frame-element-enabled")
                && isFeatureAvailable(context, "dhtml")
                && ((ReportGridTransformImpl) getTransform(context)).isDhtml();

        if (enabled) {
            ReportGridDisplayCell cell = getCell(context);
            if (cell instanceof AbstractReportGridCellTitle) {
                AbstractReportGridCellTitle t = (AbstractReportGridCellTitle) cell;
                int type = t.getUnitType();
                // && binds tighter than ||, so unit types 1 and 2 always qualify, but unit type 5
                // qualifies only when isNewDerivedElements holds for the title's web title.
                if (type == 1
                        || type == 2
                        || type == 5
                        && ReportTransformHelper.isNewDerivedElements(t.getWebTitle())) {
                    enabled = true;
                } else {
                    // disabled for other unit types
                    enabled = false;
                }
            } else if (cell instanceof ReportGridCellColHeaderImpl) {
                ReportGridCellColHeaderImpl h = ((ReportGridCellColHeaderImpl) cell);
                // "Sort" appears in all column header cells with no subcolumns
                int maxDepth = h.getMaxColHeaderDepth();
                WebHeader webHeader = h.getWebHeader();
                // This reads as (header present and on the last row) or depth 0, and metrics must
                // be sortable in either case. A header that is not on the last row of a grid
                // deeper than 0 stays disabled.
                enabled = (webHeader != null && webHeader.isLastRow() || maxDepth == 0)
                        && allowMetricsSorting(context);
            } else if (cell instanceof ReportGridCellRowHeaderImpl) {
                enabled = false;
            }
        }
        // Cells that are not titles or column or row headers keep the value from the feature
        // checks.
        return enabled;
    }

    /**
     * Returns true only when the view's template has metrics on axis 2 or axis 3. A null template
     * leaves it false. A failure reading the view or template also leaves it false and is logged
     * as a warning.
     */
    private boolean allowMetricsSorting(TransformContext context) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "allowMetricsSorting");
        }

        boolean isMetricSortAllowed = false;
        try {
            ViewBean viewBean = ((ViewBean) context.getWebComponent());
            WebTemplate t = viewBean.getViewInstance().getTemplate();
            if (t != null) {
                isMetricSortAllowed =
                        t.getAxis(2).containsMetrics()
                                || t.getAxis(3).containsMetrics();
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "allowMetricsSorting", "EXCEPTION", e);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "allowMetricsSorting", "EXCEPTION", e);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "allowMetricsSorting", String.valueOf(isMetricSortAllowed));
        }

        return isMetricSortAllowed;
    }

    @Override
    protected String getJSCode(TransformContext context) {
        // -1 is sent when no subtype applies; only metric column headers change it to 4.
        int sortSubType = -1;
        ReportGridDisplayCell cell = getCell(context);

        if (cell instanceof ReportGridCellColHeader) {
            ReportGridCellColHeader colHeader = (ReportGridCellColHeader) cell;
            boolean isMetric = colHeader.isMetric();
            // A header that does not report itself as metric still counts as one when its web
            // header type is 4.
            if (!isMetric && colHeader.getWebHeader() != null) {
                if (colHeader.getWebHeader().getHeaderType() == 4) {
                    isMetric = true;
                }
            }
            if (isMetric) {
                sortSubType = 4;
            }
        }
        int sortType = 1;
        // Example: a metric column header yields [2, 4], while a cell that is neither a column
        // title nor a column header yields [1, -1].
        if (cell instanceof ReportGridCellColTitle || cell instanceof ReportGridCellColHeader) {
            sortType = 2;
        }
        // documents use the document viewer's sort editor
        if (cell.isRW()) {
            return "ralrerix.bone('rwb_viewer').commands.exec('edtSortGrid', ["
                    + sortType + ", " + sortSubType + "]);";
        }
        // Otherwise the bone is found from the active context menu at click time, and its 'sort'
        // command gets the same pair.
        return "var bone = ralrerix.findBone(ralrerix.activeCXMenu); "
                + "bone.commands.exec('sort', [" + sortType + ", " + sortSubType + "]);";
    }

}
