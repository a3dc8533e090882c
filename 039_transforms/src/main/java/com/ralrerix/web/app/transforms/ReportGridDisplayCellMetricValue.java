/*
 * Wraps a ReportGridCellMetricValueImpl and forwards its calls to it, so the
 * ReportGridDisplayCellImpl base renders metric-value cells through the wrapped cell. The
 * constructors load the wrapped cell from a WebRowValue, from a WebTemplateMetric with formal
 * parameters, or from formal parameters alone, and then attach it with the inherited init(...).
 * The public init overloads reload that attached instance in place, and reset() replaces it with
 * an empty one.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.gui.DragAndDropItem;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.transform.FormalParameters;

import java.util.HashMap;

/**
 * This class defines the report grid to display context menus for metric values in JavaScript mode.
 */
@Deprecated
public class ReportGridDisplayCellMetricValue extends ReportGridDisplayCellImpl implements ReportGridCellMetricValue
{
        // Keep this beans minimum and remove the implement as soon as possible
        private ReportGridCellMetricValueImpl _newCell = new ReportGridCellMetricValueImpl();

        /**
         * Attaches the wrapped cell empty; a row value or metric can be supplied later through one
         * of the init overloads.
         */
        public ReportGridDisplayCellMetricValue()
        {
                init(_newCell);
        }

        public ReportGridDisplayCellMetricValue(FormalParameters formalParameters)
        {
                _newCell.init(formalParameters);
                init(_newCell);
        }

        /**
         * Data goes into the wrapped cell before it is attached, the same order every loading
         * constructor here uses.
         */
        public ReportGridDisplayCellMetricValue(ReportBean bean, WebTemplateMetric webTemplateMetric, FormalParameters formalParameters)
        {
                _newCell.init(bean, webTemplateMetric, formalParameters);
                init(_newCell);
        }


        public ReportGridDisplayCellMetricValue(ReportBean bean, WebRowValue webRowValue, HashMap hashMap)
        {
                _newCell.init(bean, webRowValue, hashMap);
                init(_newCell);
        }


        /**
         * Reloads the instance that is already attached, so no further init(_newCell) call is
         * needed.
         */
        public void init(WebComponent bean, WebRowValue webRowValue, HashMap hashMap)
        {
                _newCell.init(bean, webRowValue, hashMap);
        }

        public void init(TransformContext context, WebRowValue webRowValue)
        {
                _newCell.init(context, webRowValue);
        }

        public void init(WebComponent bean, WebTemplateMetric webTemplateMetric, FormalParameters formalParameters)
        {
                _newCell.init(bean, webTemplateMetric, formalParameters);
        }

        /**
         * Runs the inherited reset first, then attaches a new empty wrapped cell, so the earlier
         * row value and metric are dropped with the old instance.
         */
        public void reset()
        {
                super.reset();

                _newCell = new ReportGridCellMetricValueImpl();
                init(_newCell);

        }

        /**
         * Writes nothing and ignores rowValue; metric-value markup goes through generateContent
         * instead.
         */
        public void generateMetricValueContent(MarkupOutput output, WebRowValue rowValue)
        {


        }

        protected void generateContent(MarkupOutput output)
        {
                _newCell.generateContent(output);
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


        public int getCellType()
        {
                return _newCell.getCellType();
        }

        /**
         * Returns what the wrapped cell holds, which after reset() is the state of the fresh,
         * unloaded instance.
         */
        public WebRowValue getWebRowValue()
        {
                return _newCell.getWebRowValue();
        }

        public WebTemplateMetric getWebTemplateMetric()
        {
                return _newCell.getWebTemplateMetric();
        }

        protected void generateContextMenu(MarkupOutput output)
        {
                _newCell.generateContextMenu(output);
        }
}
