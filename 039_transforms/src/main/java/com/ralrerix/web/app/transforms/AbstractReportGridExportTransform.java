/*
 * Turns the inherited report grid transform into a base with its interactive features switched
 * off, for subclasses to extend. The constructor tags 22 interactive flags as ignored and 25 other
 * parameters, such as images, drill options and context-menu settings, as not used. Each
 * initialization first runs the superclass setup and then forces every ignored flag to false, so
 * pivot, sort, drill, remove, formatting, iframe and context-menu controls stay off. Several
 * rendering hooks are overridden to do nothing, return no tag or return an empty map.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Map;

/*
 * Base class for report grid export transforms
 */
public abstract class AbstractReportGridExportTransform extends ReportGridTransformImpl
{
    /**
     * Only the annotations are set here; the flag values themselves are not touched until
     * initializeTransform, so a new instance still holds whatever defaults the superclass gives
     * these parameters.
     */
    public AbstractReportGridExportTransform() {
        // These 22 flags are exactly the ones adjustIgnoredFormalParameterValues sets to false, in
        // the same order; adding a flag to this group means adding it there too, or it will be
        // tagged ignored but keep its value.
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
        setAnnotation(iframeEnabled, FormalParameterAnnotation.IGNORED);
        setAnnotation(isContextMenuEnabled, FormalParameterAnnotation.IGNORED);

        // These 25 parameters are only tagged and are never reset, so they keep whatever value
        // they hold after the superclass initialization.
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

    @Override
    public void initializeTransform(Transformable grid)
    {
        // The superclass setup runs first, so the forced values below are written last and replace
        // anything that setup put into these flags; calling the two steps in the other order would
        // let it set them again.
        super.initializeTransform(grid);
        adjustIgnoredFormalParameterValues();
    }

    /**
     * Sets the flags to false on every call rather than once in the constructor, so each
     * initialization of a reused instance starts from the same disabled state.
     */
    private void adjustIgnoredFormalParameterValues()
    {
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
     * Overridden to do nothing, so no dynamic script file information is updated for this grid.
     */
    protected void updateDynamicScriptFileInformation() {}    
    /**
     * Returns null in place of a lock-header tag.
     */
    protected Tag getLockHeaderTag() {return null;}
    /**
     * Writes nothing to the output, so no lock-header information is rendered.
     */
    protected void renderLockHeadersInfo(MarkupOutput out) {}
    
    /**
     * Returns a new empty map on each call, so a caller that adds entries to it changes no state
     * shared with other calls or with this object.
     */
    protected Map getAttributesBoneDiv() {
        return new java.util.HashMap();
    }    
}
