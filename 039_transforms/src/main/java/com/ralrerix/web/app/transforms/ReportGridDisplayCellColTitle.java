/*
 * Wraps a ReportGridCellColTitleImpl and forwards its calls to it, so the
 * ReportGridDisplayCellImpl base gets its column-title behaviour from the wrapped cell. The
 * constructors load the wrapped cell from a WebTitle, a WebTemplateUnit or formal parameters, and
 * then attach it through the inherited init(...). The public init overloads reload that same
 * instance in place, while reset() replaces it with an empty one. Sorting, the shortcut-metric
 * check and event lookups are answered by the wrapped cell, the shortcut-metric ones keyed by a
 * subtitle index.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.gui.DragAndDropItem;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.transform.FormalParameters;

import java.util.HashMap;

/**
 * This class defines the report grid to display context menus for column titles in JavaScript mode.
 */
@Deprecated
public class ReportGridDisplayCellColTitle extends ReportGridDisplayCellImpl implements ReportGridCellColTitle
{
        private ReportGridCellColTitleImpl _newCell = new ReportGridCellColTitleImpl();


        /**
         * Attaches the wrapped cell created by the field initializer, with no title or unit data
         * loaded yet.
         */
        public ReportGridDisplayCellColTitle()
        {
                init(_newCell);
        }

        public ReportGridDisplayCellColTitle(FormalParameters formalParameters)
        {
                _newCell.init(formalParameters);
                init(_newCell);
        }

        /**
         * Loads the wrapped cell from the template unit before attaching it; the WebTitle
         * constructor below follows the same order.
         */
        public ReportGridDisplayCellColTitle(ReportBean bean, WebTemplateUnit templateUnit, HashMap hashMap)
        {
                _newCell.init(bean, templateUnit, hashMap);
                init(_newCell);
        }


        public ReportGridDisplayCellColTitle(ReportBean bean, WebTitle webTitle, HashMap hashMap)
        {
                _newCell.init(bean, webTitle, hashMap);
                init(_newCell);
        }

        /**
         * Updates the wrapped cell only and does not attach it again, because the base class holds
         * this same instance, including after reset(), which attaches its replacement.
         */
        public void init(WebComponent bean, WebTitle webTitle, HashMap hashMap)
        {
                _newCell.init(bean, webTitle, hashMap);
        }

        public void init(WebComponent bean, WebTemplateUnit templateUnit, HashMap hashMap)
        {
                _newCell.init(bean, templateUnit, hashMap);
        }

        /**
         * super.reset() runs before the swap, and the new empty cell is attached afterwards, so
         * any title or unit loaded earlier is lost and must be reloaded through an init overload.
         */
        public void reset()
        {
                super.reset();

                _newCell = new ReportGridCellColTitleImpl();
                init(_newCell);

        }

        public void init(TransformContext context, WebTitle title)
        {
                _newCell.init(context, title);
        }

        public void init(TransformContext context, WebTemplateUnit unit)
        {
                _newCell.init(context, unit);
        }

        /**
         * Writes nothing to output; title markup is produced through generateContent, which
         * forwards to the wrapped cell.
         */
        public void generateColTitleContent(MarkupOutput output)
        {


        }

        protected void generateContent(MarkupOutput output)
        {
                _newCell.generateContent(output);
        }

        protected void generatePivotButtons(MarkupOutput output)
        {
                _newCell.generatePivotButtons(output);
        }

        protected void generateContextMenu(MarkupOutput output)
        {
                _newCell.generateContextMenu(output);
        }

        protected void initDNDForDesignMode(DragAndDropItem item)
        {
                _newCell.initDNDForDesignMode(item);
        }

        protected void initDNDForExecuteMode(DragAndDropItem item)
        {
                _newCell.initDNDForExecuteMode(item);
        }


        protected void generateTooltip(MarkupOutput output)
        {
                _newCell.generateTooltip(output);
        }


        public int getCellType()
        {
                return _newCell.getCellType();
        }

        public WebTitle getWebTitle()
        {
                return _newCell.getWebTitle();
        }

        public WebTemplateUnit getWebTemplateUnit()
        {
                return _newCell.getWebTemplateUnit();
        }

        public int getSubtitleIndex()
        {
                return _newCell.getSubtitleIndex();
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

        public boolean isSorted()
        {
                return _newCell.isSorted();
        }

        public boolean isSortAscending()
        {
                return _newCell.isSortAscending();
        }

        /**
         * sortDirection is forwarded as is; isSorted and isSortAscending report the sort state
         * held by the wrapped cell.
         */
        public WebEvent getSortEvent(int sortDirection)
        {
                return _newCell.getSortEvent(sortDirection);
        }

        /**
         * The subtitle index is passed unchanged, and canAddShortcutMetric takes the same index,
         * so a caller can check it before asking for the event.
         */
        public WebEvent getAddShortcutMetricEvent(int subtitleIndex)
        {
                return _newCell.getAddShortcutMetricEvent(subtitleIndex);
        }

        public boolean canAddShortcutMetric(int subtitleIndex)
        {
                return _newCell.canAddShortcutMetric(subtitleIndex);
        }

}
