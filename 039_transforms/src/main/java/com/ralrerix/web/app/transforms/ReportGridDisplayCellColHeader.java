/*
 * Wraps a ReportGridCellColHeaderImpl and forwards its calls to it, so the
 * ReportGridDisplayCellImpl base gets its column-header behaviour from the wrapped cell. Each
 * constructor first loads the wrapped cell through one of the cell's own init overloads. It then
 * hands the cell to the inherited init(...), so the base class and this class share one instance.
 * reset() swaps in a fresh, empty wrapped cell, so data loaded before a reset has to be loaded
 * again through a public init overload. Rendering, drag-and-drop setup, sort, drill and event
 * lookups are all answered by the wrapped cell.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.gui.DragAndDropItem;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.transform.FormalParameters;

import java.util.HashMap;

/**
 * This class defines the report grid to display context menus for column headers in JavaScript mode.
 */
@Deprecated
public class ReportGridDisplayCellColHeader extends ReportGridDisplayCellImpl implements ReportGridCellColHeader
{
        // Keep this beans minimum and remove the implement as soon as possible
        private ReportGridCellColHeaderImpl _newCell = new ReportGridCellColHeaderImpl();

        /**
         * The field initializer has already created the wrapped cell before this body runs, so it
         * is attached empty, with no header or metric data.
         */
        public ReportGridDisplayCellColHeader()
        {
                init(_newCell);
        }

        /**
         * Loads the wrapped cell from the formal parameters before attaching it, so the base class
         * receives a cell that already holds that data.
         */
        public ReportGridDisplayCellColHeader(FormalParameters formalParameters)
        {
                _newCell.init(formalParameters);
                init(_newCell);
        }


        /**
         * Builds a cell for a column-header metric; the bean, metric and map go into the wrapped
         * cell first, and only then is the cell attached.
         */
        public ReportGridDisplayCellColHeader(ReportBean bean, WebTemplateMetric element, HashMap hashMap)
        {
                _newCell.init(bean, element, hashMap);
                init(_newCell);
        }

        /**
         * Same order as the metric constructor above, but the wrapped cell is loaded from a
         * WebHeader.
         */
        public ReportGridDisplayCellColHeader(ReportBean bean, WebHeader element, HashMap hashMap)
        {
                _newCell.init(bean, element, hashMap);
                init(_newCell);
        }


        /**
         * Reloads the wrapped cell in place without calling init(_newCell) again, because the base
         * class already holds this same instance, including after reset(), which attaches its
         * replacement.
         */
        public void init(WebComponent bean, WebHeader webHeader, HashMap hashMap)
        {
                _newCell.init(bean, webHeader, hashMap);
        }

        public void init(WebComponent bean, WebTemplateMetric metric, HashMap hashMap)
        {
                _newCell.init(bean, metric, hashMap);
        }


        /**
         * Clears the inherited state first, then replaces the wrapped cell with a new empty one
         * and attaches it, so everything the old cell held, including data from earlier init
         * calls, is dropped.
         */
        public void reset()
        {
                super.reset();

                _newCell = new ReportGridCellColHeaderImpl();
                init(_newCell);

        }

        /**
         * Context-based counterpart of the bean and map overloads; like them, it loads only the
         * wrapped cell and does not attach it again.
         */
        public void init(TransformContext context, WebTemplateMetric metric)
        {
                _newCell.init(context, metric);
        }

        public void init(TransformContext context, WebHeader header)
        {
                _newCell.init(context, header);
        }

        /**
         * Writes nothing to output; header markup is produced through generateContent, which
         * forwards to the wrapped cell.
         */
        public void generateColHeaderContent(MarkupOutput output)
        {


        }

        protected void generateContent(MarkupOutput output)
        {
                _newCell.generateContent(output);
        }

        protected void generateSortButton(MarkupOutput output)
        {
                _newCell.generateSortButton(output);
        }

        protected void generatePivotButtons(MarkupOutput output)
        {
                _newCell.generatePivotButtons(output);
        }

        protected void generateContextMenu(MarkupOutput output)
        {
                _newCell.generateContextMenu(output);
        }

        protected void generateDrillCheckBox(MarkupOutput output)
        {
                _newCell.generateDrillCheckBox(output);
        }

        protected void generateFilterOnSelectionCheckBox(MarkupOutput output)
        {
                _newCell.generateFilterOnSelectionCheckBox(output);
        }

        public boolean isMetric()
        {
                return _newCell.isMetric();

        }

        public boolean isMetricDrillable(WebHeader webHeader, WebDrillPath drillPath)
        {
                return _newCell.isMetricDrillable(webHeader, drillPath);

        }

        protected void generateTooltip(MarkupOutput output)
        {
                _newCell.generateTooltip(output);
        }


        /*******************************************************************************
         * Phase 2. Draw and Drop
         ******************************************************************************/

        protected void initDNDForDesignMode(DragAndDropItem item)
        {
                _newCell.initDNDForDesignMode(item);
        }

        protected void initDNDForExecuteMode(DragAndDropItem item)
        {
                _newCell.initDNDForExecuteMode(item);
        }

        protected boolean isTotal()
        {
                return _newCell.isTotal();
        }

        public int getCellType()
        {
                return _newCell.getCellType();
        }

        public boolean isSorted()
        {
                return _newCell.isSorted();
        }

        public boolean isSortAscending()
        {
                return _newCell.isSortAscending();
        }

        /**
         * The sortDirection value is passed through unchanged, and its meaning is decided by the
         * wrapped cell.
         */
        public WebEvent getSortEvent(int sortDirection)
        {
                return _newCell.getSortEvent(sortDirection);
        }

        public WebHeader getWebHeader()
        {
                return _newCell.getWebHeader();
        }

        public WebTemplateMetric getWebTemplateMetric()
        {
                return _newCell.getWebTemplateMetric();
        }

        /**
         * Both overloads pass the metric index, and the second one also a key ID, to the wrapped
         * cell unchanged.
         */
        public WebEvent getInsertMetricPercentToTotalEvent(int metricIndex)
        {
                return _newCell.getInsertMetricPercentToTotalEvent(metricIndex);
        }

        public WebEvent getInsertMetricPercentToTotalEvent(int metricIndex, String nullFullKeyID)
        {
                return _newCell.getInsertMetricPercentToTotalEvent(metricIndex, nullFullKeyID);
        }

        /**
         * Here and in getInsertMetricRankEvent the key ID comes first and the index second, the
         * reverse of the getInsertMetricPercentToTotalEvent overloads.
         */
        public WebEvent getInsertMetricTransformationEvent(String nullFullKeyID, int metricIndex)
        {
                return _newCell.getInsertMetricTransformationEvent(nullFullKeyID, metricIndex);
        }

        public WebEvent getInsertMetricRankEvent(String nullFullKeyID, int metricIndex)
        {
                return _newCell.getInsertMetricRankEvent(nullFullKeyID, metricIndex);
        }

        public WebEvent getFilterOnEvent()
        {
                return _newCell.getFilterOnEvent();
        }

        public WebEvent getOpenFormatEditorEvent()
        {
                return _newCell.getOpenFormatEditorEvent();
        }

        public WebEvent getSetFormatEditorTargetEvent()
        {
                return _newCell.getSetFormatEditorTargetEvent();
        }

        public WebEvent getRenameEvent()
        {
                return _newCell.getRenameEvent();
        }

        public WebEvent getDerivedElementsEvent()
        {
                return _newCell.getDerivedElementsEvent();
        }

        public int getKey()
        {
                return _newCell.getKey();
        }

        /**
         * Forwards the ignoreData flag unchanged; the no-argument getWebTemplateMetric is a
         * separate call on the wrapped cell.
         */
        public WebTemplateMetric getWebTemplateMetric(boolean ignoreData)
        {
                return _newCell.getWebTemplateMetric(ignoreData);
        }

}
