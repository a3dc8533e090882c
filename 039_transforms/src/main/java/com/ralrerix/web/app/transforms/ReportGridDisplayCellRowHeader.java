/*
 * Wraps a ReportGridCellRowHeaderImpl and forwards its calls to it, so the
 * ReportGridDisplayCellImpl base gets row-header behaviour, including outline mode, from the
 * wrapped cell. The constructors load the wrapped cell from a WebHeader, a WebTemplateUnit, a
 * WebTemplateMetric or formal parameters, and only then attach it through the inherited init(...).
 * The six public init overloads reload that same attached instance, while reset() swaps in an
 * empty one. The outline-mode setters store their values in the wrapped cell, and the protected
 * getters read them back from there, so those settings are lost on reset().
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
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.transform.FormalParameters;

import java.util.HashMap;

/**
 * This class defines the report grid to display context menus for row headers in JavaScript mode.
 */
@Deprecated
public class ReportGridDisplayCellRowHeader extends ReportGridDisplayCellImpl implements ReportGridCellRowHeader
{
        // Keep this beans minimum and remove the implement as soon as possible
        private ReportGridCellRowHeaderImpl _newCell = new ReportGridCellRowHeaderImpl();

        /**
         * Attaches the wrapped cell before any header data is loaded into it.
         */
        public ReportGridDisplayCellRowHeader()
        {
                init(_newCell);
        }

        public ReportGridDisplayCellRowHeader(FormalParameters formalParameters)
        {
                _newCell.init(formalParameters);
                init(_newCell);
        }

        /**
         * Loads the metric and formal parameters into the wrapped cell first, then attaches it;
         * the other loading constructors follow the same order.
         */
        public ReportGridDisplayCellRowHeader(ReportBean bean, WebTemplateMetric webTemplateMetric, FormalParameters formalParameters)
        {
                _newCell.init(bean, webTemplateMetric, formalParameters);
                init(_newCell);
        }

        public ReportGridDisplayCellRowHeader(ReportBean bean, WebTemplateUnit templateUnit, FormalParameters formalParameters)
        {
                _newCell.init(bean, templateUnit, formalParameters);
                init(_newCell);
        }


        public ReportGridDisplayCellRowHeader(ReportBean bean, WebHeader webHeader, HashMap hashMap)
        {
                _newCell.init(bean, webHeader, hashMap);
                init(_newCell);
        }

        /**
         * Each init overload from here on updates the attached wrapped cell in place and never
         * calls init(_newCell) again.
         */
        public void init(WebComponent bean, WebHeader webHeader, HashMap hashMap)
        {
                _newCell.init(bean, webHeader, hashMap);
        }

        public void init(WebComponent bean, WebTemplateUnit templateUnit, FormalParameters formalParameters)
        {
                _newCell.init(bean, templateUnit, formalParameters);
        }

        public void init(WebComponent bean, WebTemplateMetric webTemplateMetric, FormalParameters formalParameters)
        {
                _newCell.init(bean, webTemplateMetric, formalParameters);
        }

        /**
         * HashMap variant of the WebTemplateMetric overload above; both pass their arguments to
         * the wrapped cell unchanged.
         */
        public void init(WebComponent bean, WebTemplateMetric webTemplateMetric, HashMap hashMap)
        {
                _newCell.init(bean, webTemplateMetric, hashMap);
        }

        public void init(TransformContext transformContext, WebTemplateMetric webTemplateMetric)
        {
                _newCell.init(transformContext, webTemplateMetric);
        }

        public void init(TransformContext transformContext, WebHeader webHeader)
        {
                _newCell.init(transformContext, webHeader);
        }

        /**
         * Clears the inherited state first, then attaches a new empty wrapped cell, which drops
         * the headers, metrics and outline-mode settings held by the old one.
         */
        public void reset()
        {
                super.reset();

                _newCell = new ReportGridCellRowHeaderImpl();
                init(_newCell);
        }


        /**
         * Writes nothing to output; row-header markup goes through generateContent, which forwards
         * to the wrapped cell.
         */
        public void generateRowHeaderContent(MarkupOutput output)
        {


        }

        protected void generateContent(MarkupOutput output)
        {
                _newCell.generateContent(output);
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

        /**
         * Both arguments go to the wrapped cell, and this class adds no drill logic of its own.
         */
        public boolean isMetricDrillable(WebHeader webHeader, WebDrillPath drillPath)
        {
                return _newCell.isMetricDrillable(webHeader, drillPath);

        }

        protected void generateTooltip(MarkupOutput output)
        {
                _newCell.generateTooltip(output);
        }

        protected void generateOutlineModeImage(MarkupOutput output)
        {
                _newCell.generateOutlineModeImage(output);
        }

        protected void generateOutlineSubTotalName(MarkupOutput output)
        {
                _newCell.generateOutlineSubTotalName(output);
        }


        /**
         * The count is stored in the wrapped cell and read back by getOutlinemodeRowCount, so set
         * it again after any reset(), since a reset starts from a fresh cell.
         */
        public void setOutlinemodeRowCount(int count)
        {
                _newCell.setOutlinemodeRowCount(count);
        }

        protected int getOutlinemodeRowCount()
        {
                return _newCell.getOutlinemodeRowCount();
        }

        public void setOutlinemodeSubTotalName(String name)
        {
                _newCell.setOutlinemodeSubTotalName(name);
        }

        protected String getOutlinemodeSubTotalName()
        {
                return _newCell.getOutlinemodeSubTotalName();
        }

        /**
         * The flag is passed as is to the wrapped cell, where getShowOutlinemodeImage reads it
         * back.
         */
        public void setShowOutlinemodeImage(boolean flatWrap)
        {
                _newCell.setShowOutlinemodeImage(flatWrap);
        }

        protected boolean getShowOutlinemodeImage()
        {
                return _newCell.getShowOutlinemodeImage();
        }

        /**
         * The wrap flag has no getter in this class and is held only by the wrapped cell.
         */
        public void setOutlinemodeWrapHeaderText(boolean wrap)
        {
                _newCell.setOutlinemodeWrapHeaderText(wrap);
        }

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


        /**
         * For row headers the index is an attribute index rather than the column header's metric
         * index, and it is forwarded unchanged.
         */
        public WebEvent getInsertMetricPercentToTotalEvent(int attributeIndex)
        {
                return _newCell.getInsertMetricPercentToTotalEvent(attributeIndex);
        }

        public WebEvent getInsertMetricPercentToTotalEvent(int attributeIndex, String nullFullKeyID)
        {
                return _newCell.getInsertMetricPercentToTotalEvent(attributeIndex, nullFullKeyID);
        }

        /**
         * Takes the key ID before the index, unlike the percent-to-total overloads;
         * getInsertMetricRankEvent uses the same order.
         */
        public WebEvent getInsertMetricTransformationEvent(String nullFullKeyID, int attributeIndex)
        {
                return _newCell.getInsertMetricTransformationEvent(nullFullKeyID, attributeIndex);
        }

        public WebEvent getInsertMetricRankEvent(String nullFullKeyID, int attributeIndex)
        {
                return _newCell.getInsertMetricRankEvent(nullFullKeyID, attributeIndex);
        }

        public WebHeader getWebHeader()
        {
                return _newCell.getWebHeader();
        }

        public WebTemplateMetric getWebTemplateMetric()
        {
                return _newCell.getWebTemplateMetric();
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
         * Forwards ignoreData unchanged; the no-argument getWebTemplateMetric above is a separate
         * call on the wrapped cell.
         */
        public WebTemplateMetric getWebTemplateMetric(boolean ignoreData)
        {
                return _newCell.getWebTemplateMetric(ignoreData);
        }

}
