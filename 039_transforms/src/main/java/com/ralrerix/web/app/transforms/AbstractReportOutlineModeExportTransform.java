/*
 * Adapts the outline-mode report transform for export by switching off its interactive features.
 * The constructor marks the interactive boolean formal parameters as IGNORED and other display
 * parameters as NOT_USED. Each call to initializeTransform first runs the superclass setup and
 * then forces the ignored parameters to false. Script-file information and lock headers are turned
 * into no-ops, the bone div gets no attributes, and the grid table gets extra attributes only in
 * DHTML mode.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractReportOutlineModeExportTransform extends ReportOutlineModeTransformImpl {
    public AbstractReportOutlineModeExportTransform() {
        // This IGNORED list matches the list that adjustIgnoredFormalParameterValues sets to
        // false, so keep the two in step. A parameter added here without a matching setValue call
        // is annotated but keeps whatever value it was given.
        setAnnotation(showPivotPara, FormalParameterAnnotation.IGNORED);
        setAnnotation(showPivotRMC, FormalParameterAnnotation.IGNORED);
        setAnnotation(showSortButtonsForAttributes, FormalParameterAnnotation.IGNORED);
        setAnnotation(showSortButtonsForMetrics, FormalParameterAnnotation.IGNORED);
        setAnnotation(showSortRMCForAttributes, FormalParameterAnnotation.IGNORED);        
        setAnnotation(showSortRMCForMetrics, FormalParameterAnnotation.IGNORED);
        setAnnotation(showDrillAdvanced, FormalParameterAnnotation.IGNORED);
        setAnnotation(showDrillCheckBox, FormalParameterAnnotation.IGNORED);
        setAnnotation(showDrillDownOnly, FormalParameterAnnotation.IGNORED);
        setAnnotation(showDrillHyperlink, FormalParameterAnnotation.IGNORED);
        setAnnotation(showDrillHyperlinkMetric, FormalParameterAnnotation.IGNORED);
        setAnnotation(showDrillPathSetNamesSubMenuAtTopLevel, FormalParameterAnnotation.IGNORED);
        setAnnotation(showDrillRMC, FormalParameterAnnotation.IGNORED);
        setAnnotation(showDrillRMCMetric, FormalParameterAnnotation.IGNORED);
        setAnnotation(showExtraRemoveRMC, FormalParameterAnnotation.IGNORED);
        setAnnotation(showFilterOnSelectionCheckBox, FormalParameterAnnotation.IGNORED);
        setAnnotation(showFormattingRMC, FormalParameterAnnotation.IGNORED);
        setAnnotation(showRemovePara, FormalParameterAnnotation.IGNORED);
        setAnnotation(showRemoveRMC, FormalParameterAnnotation.IGNORED);
        setAnnotation(generateJSForDrillCheckBoxesForIncFetch, FormalParameterAnnotation.IGNORED);
        setAnnotation(iframeEnabled,FormalParameterAnnotation.IGNORED );
        
        //no ContextMenu in export transform
        setAnnotation( isContextMenuEnabled, FormalParameterAnnotation.IGNORED );
        
        // NOT_USED parameters only get the annotation. Their values are never reset in this class.
        setAnnotation(advancedDrillingContextMenuDisplay, FormalParameterAnnotation.NOT_USED);
        setAnnotation(appliesTo, FormalParameterAnnotation.NOT_USED);
        setAnnotation(contextMenuName, FormalParameterAnnotation.NOT_USED);
        setAnnotation(contextMenus, FormalParameterAnnotation.NOT_USED);
        setAnnotation(dpiConversion, FormalParameterAnnotation.NOT_USED);
        setAnnotation(dragMode, FormalParameterAnnotation.NOT_USED);
        setAnnotation(drillLinkExtraURL, FormalParameterAnnotation.NOT_USED);
        setAnnotation(drillRetainParent, FormalParameterAnnotation.NOT_USED);
        setAnnotation(drillRetainThresholds, FormalParameterAnnotation.NOT_USED);
        setAnnotation(ifLeftArrowImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(ifRightArrowImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgActiveSortAsc, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgActiveSortDesc, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgInActiveSortAsc, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgInActiveSortDesc, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgRemove, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgShiftDown, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgShiftLeft, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgShiftLeftDown, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgShiftRight, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgShiftRightUp, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgShiftUp, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgToPageBy, FormalParameterAnnotation.NOT_USED);
        setAnnotation(incrementalFetchStyleForRow, FormalParameterAnnotation.NOT_USED);
        setAnnotation(showRenameRMC, FormalParameterAnnotation.NOT_USED);
    }

    /**
     * The order matters: super.initializeTransform runs first, then the values are overridden. If
     * the two steps were swapped, anything the superclass initialization assigns to these
     * parameters would replace the forced false values.
     */
    public void initializeTransform(Transformable transformable) {
        super.initializeTransform(transformable);
        adjustIgnoredFormalParameterValues();
    }

    /**
     * Sets every parameter annotated IGNORED in the constructor to Boolean.FALSE. It runs on each
     * initialization, so the false values are restored even if the parameters were changed since
     * the last call.
     */
    private void adjustIgnoredFormalParameterValues() {
        showPivotPara.setValue(Boolean.FALSE);
        showPivotRMC.setValue(Boolean.FALSE);
        showSortButtonsForAttributes.setValue(Boolean.FALSE);
        showSortButtonsForMetrics.setValue(Boolean.FALSE);
        showSortRMCForAttributes.setValue(Boolean.FALSE);
        showSortRMCForMetrics.setValue(Boolean.FALSE);
        showDrillAdvanced.setValue(Boolean.FALSE);
        showDrillCheckBox.setValue(Boolean.FALSE);
        showDrillDownOnly.setValue(Boolean.FALSE);
        showDrillHyperlink.setValue(Boolean.FALSE);
        showDrillHyperlinkMetric.setValue(Boolean.FALSE);
        showDrillPathSetNamesSubMenuAtTopLevel.setValue(Boolean.FALSE);
        showDrillRMC.setValue(Boolean.FALSE);
        showDrillRMCMetric.setValue(Boolean.FALSE);
        showExtraRemoveRMC.setValue(Boolean.FALSE);
        showFilterOnSelectionCheckBox.setValue(Boolean.FALSE);
        showFormattingRMC.setValue(Boolean.FALSE);
        showRemovePara.setValue(Boolean.FALSE);
        showRemoveRMC.setValue(Boolean.FALSE);
        generateJSForDrillCheckBoxesForIncFetch.setValue(Boolean.FALSE);
        iframeEnabled.setValue(Boolean.FALSE);
        isContextMenuEnabled.setValue(Boolean.FALSE);
    }

    /**
     * The override is empty, so this transform adds no dynamic script file information.
     */
    @Override
    protected void updateDynamicScriptFileInformation() {
    }

    /**
     * Returning null means there is no lock-header tag. The empty renderLockHeadersInfo below
     * writes nothing to pOut, so export output carries no lock-header markup.
     */
    protected Tag getLockHeaderTag() {
        return null;
    }

    protected void renderLockHeadersInfo( MarkupOutput pOut ) {
    }

    /**
     * Takes the map built by the superclass and, only when isDhtml() is true, adds entries to that
     * same map. Otherwise the superclass map is returned unchanged.
     */
    protected Map getAttributesGridTable() {
        Map attributesGridTable = super.getAttributesGridTable();

        // In the dynamic export to html, make the table styles match the autostyle
        if ( isDhtml() ) {
            // In DHTML mode, the grid gets the bone id and the grid script class. It also gets
            // "sty" set to "tabl" and "styleId" set to the report's "Template Formatting" /
            // "SelectedAutostyleID" setting. Any existing values under these keys are overwritten.
            attributesGridTable.put( "id", getBoneId() );
            attributesGridTable.put( "scriptClass", getGridScriptClass() );
            attributesGridTable.put( "sty", "tabl" );
            attributesGridTable.put( "styleId", getReportSetting("Template Formatting", "SelectedAutostyleID") );
        }

        return attributesGridTable;
    }

    /**
     * Returns a new empty HashMap on each call, so the bone div is rendered with no attributes.
     * Because each caller gets its own map, one caller adding entries does not affect the next
     * call.
     */
    protected Map getAttributesBoneDiv()
    {
        return new HashMap();
    }
}
