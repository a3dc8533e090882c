/*
 * Renders a report or document grid as an HTML table and sets up the client-side bone object that
 * scripts attach to it. The constructor declares the formal parameters, and initializeTransform
 * and initializeProperties then narrow the drill, sort and filter flags by feature availability.
 * renderCenter picks the non-viewable message, the empty grid or renderGrid; renderGrid builds the
 * shell div and table, writes col tags, then header rows through renderNormalHeaders and data rows
 * through renderFirstSingleRow and renderSingleRow, each cell made by a newXxx factory and written
 * by an onXxx hook. State set while headers render (lastRowTitle, _removeEmptyCol) and in the
 * first data row (extraRowInfo) is read by later rows, so headers must precede data and the first
 * row must precede the rest. setBoneProperties gathers the client JSON: element and link maps,
 * selector controls, incremental fetch totals and transaction objects.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.beans.FrameBean;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.tasks.GetRWTransactionsHelper;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.GenericMultipleEvents;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebCSSHelper;
import com.ralrerix.web.objects.WebColumn;
import com.ralrerix.web.objects.WebColumns;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebFormSort;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridRows;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebGridWidths;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricSort;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSort;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Cells come from the newXxx factories and reach the output only through the onXxx hooks. Both are
 * public or protected, so overriding a hook changes every cell of that kind, the empty and
 * drop-zone cells included.
 */
public class ReportGridTransformImpl extends AbstractReportGridTransform
{
    /**
     * Passed as the source class name to every logp call in this class, so log lines stay tied to
     * this class even when a subclass runs the code.
     */
    private static final String CLASS_NAME =
                                           "com.ralrerix.web.app.transforms.ReportGridTransformImpl";

    // Formal parameters
    // Report specific parameters
    protected FormalParameter useImageOnEmptyCells;

    // Other parameters
    protected FormalParameter mergeColHeaderPara;
    /**
     * Stays true only while check-show-banding is available; initializeProperties sets it false
     * otherwise. A false value is never turned on.
     */
    protected FormalParameter showBandingPara;

    // Drill parameters
    protected FormalParameter showDrillHyperlink;
    /**
     * The drill flags from here through showDrillMetric start as the caller's request.
     * adjustDrillProperties rewrites each one to that request combined with its feature checks, so
     * a read before initializeProperties sees the unadjusted value.
     */
    protected FormalParameter showDrillHyperlinkMetric;
    protected FormalParameter showDrillRMC;
    protected FormalParameter showDrillRMCMetric;
    protected FormalParameter showDrillAdvanced;
    protected FormalParameter showDrillDownOnly;
    protected FormalParameter showDrillMetric;
    /**
     * adjustDrillProperties forces this false when the drill-editor-open feature is off, and
     * forces it true for non-DHTML output when that feature is on.
     */
    protected FormalParameter showDrillCheckBox;
    /**
     * Handled like showDrillCheckBox, but in initializeProperties: false unless filtering is
     * allowed and filteronselection-editor-open is available, and forced true for non-DHTML output
     * when that editor is open.
     */
    protected FormalParameter showFilterOnSelectionCheckBox;
    protected FormalParameter wrapRowHeader;
    protected FormalParameter wrapMetricValue;
    protected FormalParameter headerMetricValueOptimized;
    /**
     * String valued. generateJavaScriptForDrill casts its value to String and sends it to the
     * client as drillRetainParentValue.
     */
    protected FormalParameter drillRetainParent;
    /**
     * Integer parameter with a default of 3, described as the number of nested sorts allowed.
     */
    protected FormalParameter maxSortAllowed;

    // Other Grid Parameters
    protected FormalParameter drillLinkExtraURL;
    /**
     * When true, renderRowHeader drops total headers and renderMetricValue drops values of type 2,
     * so whole subtotal cells vanish from the table.
     */
    protected FormalParameter ignoreSubtotal;
    protected FormalParameter hideMetricsLabel;

    // The images that are used in the actual transform
    protected FormalParameter imgActiveSortAsc;
    /**
     * Each sort image parameter holds a file name. The constructor defaults are sort_asc.gif,
     * sort_desc.gif, sort_row.gif and sort.gif for active ascending, active descending, inactive
     * ascending and inactive descending.
     */
    protected FormalParameter imgActiveSortDesc;
    protected FormalParameter imgInActiveSortAsc;
    protected FormalParameter imgInActiveSortDesc;
    /**
     * The four sort-UI flags are only narrowed by adjustSortProperties, never raised.
     * initializeProperties clears both button flags when rw-interactive-view-mode-eplus is
     * unavailable.
     */
    protected FormalParameter showSortButtonsForAttributes;
    protected FormalParameter showSortRMCForAttributes;
    protected FormalParameter showSortButtonsForMetrics;
    protected FormalParameter showSortRMCForMetrics;

    /**
     * Float parameter, default 10. renderCssLink hands it to WebCSSHelper as a double when it
     * writes inline CSS.
     */
    protected FormalParameter cssParentFontSize;
    protected FormalParameter cssUseRelativeFont;
    /**
     * Put in front of cssPrefix to form the WebCSSHelper prefix. With the default "mstrWeb ." and
     * a prefix "r-", the helper prefix becomes "mstrWeb .r-".
     */
    protected FormalParameter cssPathParameter;
    /**
     * Used only for documents. Widths are converted as width / 96 * dpi * zoom / 100; for reports
     * the code fixes dpi at 96 and zoom at 1.0, so widths pass through unchanged.
     */
    protected FormalParameter dpiConversion;
    /**
     * Percentage: 100 gives a ratio of 1.0 and 150 gives 1.5, multiplying every document column
     * width.
     */
    protected FormalParameter zoomFactor;
    /**
     * String such as "400", "50%" or "auto". containerWidth() and containerHeight() add "px" only
     * to values without a unit.
     */
    protected FormalParameter containerWidth;
    protected FormalParameter containerHeight;
    /**
     * Compared with FIT_TO_CONTENTS in getAttributesBoneDiv, getStyleGridTable and
     * getGridTableWidth. Any other value, including the default -1, is handled as not
     * fit-to-contents.
     */
    protected FormalParameter widthMode;
    protected FormalParameter heightMode;
    /**
     * Mode value 2, which the heightMode and widthMode descriptions give as expand to fit the grid
     * content; 0 is a fixed size.
     */
    static int FIT_TO_CONTENTS = 2;

    /**
     * Integer read by overflowMode(); the default 0 clips content, per its description.
     */
    protected FormalParameter overflowMode;
    /**
     * overflowMode value 1, scroll bars. Only this value turns on the scrolling styles in
     * getAttributesBoneDiv.
     */
    static int SCROLL = 1;

    protected FormalParameter showUniqueDrillPaths;
    /**
     * Boolean parameter registered under the name FP_IS_HTML_EXPORT; default false.
     */
    protected FormalParameter isHTMLExport;
    /**
     * Public so that other code can set this parameter by name.
     */
    public static final String FP_IS_HTML_EXPORT = "isHTMLExport";

    /*
     * the key seperator used for the sort buttons encode and decode
     */
    private static final String SORT_KEY_SEPERATOR = "!";

    /**
     * Written into the bone div's "sty" attribute, in place of "tabl", whenever
     * getAttributesBoneDiv gives the div its own scrolling area.
     */
    private static final String SUBTYPE_RW = "52|0";
    /**
     * Set by renderRowTitle when the last row title overlaps the column titles.
     * renderNormalHeaders then emits it in the header row of the last column title, not in the
     * row-title block. Only renderRowTitle assigns it, so the value stays until the next such
     * title.
     */
    protected ReportGridCellRowTitle lastRowTitle;

    /**
     * Returned by isSpecifyWidthForCell; the constructor sets it true and nothing else in this
     * class changes it.
     */
    private boolean _specifyWidthForCell;
    /**
     * Returned by isSpecifyIdForTitleCell; the constructor sets it true and nothing else here
     * changes it.
     */
    private boolean _specifyIdForTitleCell;
    /**
     * Set true in renderNormalHeaders when there is one header row, no row titles and a metrics
     * column title under title overlap. The column title cell is then skipped,
     * renderFirstSingleRow leaves out its row headers, and getExtraColumn computes false.
     */
    private boolean _removeEmptyCol;
    /**
     * Tri-state cache for getExtraColumn. MAYBE means not yet computed; after the first call the
     * value is fixed, so _removeEmptyCol must already be decided by then.
     */
    private EnumTriStateIndicator _extraColumn = EnumTriStateIndicator.MAYBE;
    /**
     * The same lazy tri-state caching is used for the drill menu on metric values, filtering and
     * formatting; each is computed on first use and reused afterwards.
     */
    private EnumTriStateIndicator _drillRMCAvailableForMetricValues = EnumTriStateIndicator.MAYBE;
    private EnumTriStateIndicator _canFilterOn = EnumTriStateIndicator.MAYBE;
    private EnumTriStateIndicator _canFormat = EnumTriStateIndicator.MAYBE;

    /**
     * Set from the drill-editor-open feature in adjustDrillProperties. generateJavaScriptForDrill
     * and generateJSForDrillCheckBoxesForIncFetch read it.
     */
    private boolean _isDrillEditorOpen = false;
    /**
     * Set in initializeProperties: true only when canFilterOn() holds and
     * filteronselection-editor-open is available.
     */
    private boolean _isFilterOnSelectionEditorOpen = false;

    /**
     * Event caches: each getter asks the view bean once, keeps a non-null result and returns it on
     * later calls. A null result is asked for again on the next call.
     */
    private WebEvent _drillEvent;
    private WebEvent _rwdDrillOutEvent;
    private WebEvent _renameEvent;
    private WebEvent _advDrillEvent;
    private WebEvent _drillEditorProcessEvent;
    private WebEvent _filterEvent;
    private WebEvent _advDrillProcessEvent;
    private WebEvent _sortEvent;
    private WebEvent _derivedElementsEvent;

    /**
     * Replaced on every initializeTransform with one built on the current view bean; null before
     * the first call.
     */
    private EventManager cellEvtMgr;
    /**
     * One anchor shared by all drill cells; getDrillBlankAnchor clears its children before handing
     * it out.
     */
    private AnchorTag blankDrillAnchor;

    /**
     * These helpers are reset to null in initializeTransform and built lazily. The hyperlink and
     * selector helpers both take the elements map helper, so all three share one element map.
     */
    private GridTransformJsonHelpers _hlHelper;
    private ElementsMapJsonHelper _elHelper;
    private SelectorControlJsonHelper _ctlHelper;
    /**
     * Cached by getHeaderMetricValueJsonMap outside design mode; in design mode it is replaced by
     * an all-zero map on each call.
     */
    private HeaderMetricValueJsonMap _headerMvJsonMap;

    /**
     * Computed once at construction from HTMLHelper.isDefaultPreferenceValue for
     * allowHTMLOnMetricValues and "1"; true when that call returns false.
     */
    boolean encodeMetricValue;
    /**
     * Null means not yet computed. isMetricsTemplateUnitOnPageBy fills it on first use and keeps
     * FALSE after a lookup failure.
     */
    private Boolean isMetricsTemplateUnitOnPageBy = null;

    /**
     * Avoids evaluating whether the cell is the top left metric value every
     * time in {@link #newMetricValue(WebRowValue)}. The top left metric value is
     * assumed to be the first metric value created by the transform.
     */
    private boolean topLeftMetricValue = true;

    // Cell Properties
    protected SharedCellProperties _sharedCellProperties = new SharedCellProperties(
            ReportGridTransformImpl.this);

    /**
     * -1 until renderRowHeaders finds the row that matches ViewBean.expandedRow; then it holds
     * that row's ordinal plus one.
     */
    private int expandedRowOrdinal = -1;

    /**
     * Cached sum of column title spans; 0 means not computed, so a sum of 0 is recomputed on every
     * call.
     */
    private int _colTitleSpan = 0;

    /**
     * Largest rowspan written while extraRowInfo tracking is on. A taller cell is written with
     * this span and emitted again further down by RowSpanInfo.calculateRowSpan.
     */
    private static final int MAX_ROW_SPAN = 8190;
    /**
     * Key for the empty metric cell in extraRowInfo. Row header spans are keyed by their template
     * unit index.
     */
    private static final int EMPTY_METRIC_INDEX = 0;
    /**
     * Non-null only when renderFirstSingleRow found browser type 4096; otherwise null, and tall
     * spans are written whole. Rebuilt on each first row, so spans from an earlier render never
     * carry over.
     */
    private Map<Integer, RowSpanInfo> extraRowInfo;
    /**
     * Remembers where a tall spanning cell began (row ordinal and header index within that row),
     * how many neighbouring headers of the same unit began with it, and its full span, so later
     * rows can emit the cell again.
     */
    private class RowSpanInfo
    {
        /**
         * Ordinal of the row where the cell began; renderRowHeaders also uses it as the index into
         * the grid rows.
         */
        private int cachedRowIndex;
        /**
         * Index of the first header of this unit in the starting row's header list; form headers
         * follow it at consecutive indexes.
         */
        private int cachedRowElementIndex;
        /**
         * Starts at 1 and rises by one for each extra header of the same unit found in the
         * starting row.
         */
        private int formsCount;
        /**
         * Full span before capping, for example 20000; the remaining span is worked out from it.
         */
        private int originalRowSpan;

        /**
         * formsCount starts at 1 because the header that creates the record is itself the first
         * form.
         */
        public RowSpanInfo(int newrowOrdinal, int newrowElementIndex, int newOriginalRowSpan)
        {
            formsCount = 1;
            cachedRowIndex = newrowOrdinal;
            cachedRowElementIndex = newrowElementIndex;
            originalRowSpan = newOriginalRowSpan;
        }
        public void setCachedRowIndex(int cachedRowIndex)
        {
            this.cachedRowIndex = cachedRowIndex;
        }
        public int getCachedRowIndex()
        {
            return cachedRowIndex;
        }
        public void setCachedRowElementIndex(int cachedRowElementIndex)
        {
            this.cachedRowElementIndex = cachedRowElementIndex;
        }
        public int getCachedRowElementIndex()
        {
            return cachedRowElementIndex;
        }
        public void setFormsCount(int formsCount)
        {
            this.formsCount = formsCount;
        }
        public int getFormsCount()
        {
            return formsCount;
        }
        public void setOriginalRowSpan(int originalRowSpan)
        {
            this.originalRowSpan = originalRowSpan;
        }
        public int getOriginalRowSpan()
        {
            return originalRowSpan;
        }
        /**
         * Returns the span to emit at row newCurrentRow, or 0 when nothing is emitted there. With
         * a cached row of 0 and an original span of 20000: row 8190 gives 11810, capped to 8190;
         * row 16380 gives 3620; row 100 gives 0.
         */
        public int calculateRowSpan(int newCurrentRow)
        {
            int delta = newCurrentRow - cachedRowIndex;
            // A new cell is due only on rows that are whole multiples of MAX_ROW_SPAN past the
            // start, because each emitted piece covers exactly MAX_ROW_SPAN rows.
            if((delta % MAX_ROW_SPAN) == 0)
            {
                int value = originalRowSpan - delta;
                // The remainder may still exceed the cap. Callers emit a cell only when the result
                // is above 0, so a zero or negative remainder emits nothing.
                return (value > MAX_ROW_SPAN) ? MAX_ROW_SPAN : value;
            }
            // Rows between restart points are still covered by the previous piece's rowspan.
            return 0;
        }
    }



    /**
     * The Context class for ReportGridTransformImpl.
     */
    public class Context extends AbstractAppTransform.Context
    {

    }

    /**
     * Declares every FormalParameter field of this class with its name, default, description and
     * annotation. It also resets the flags and event caches, so each new instance begins with no
     * cached events and the width and id flags turned on.
     */
    public ReportGridTransformImpl()
    {
        _drillRMCAvailableForMetricValues = EnumTriStateIndicator.MAYBE;
        _specifyWidthForCell = true;
        _specifyIdForTitleCell = true;
        _removeEmptyCol = false;

        // Event caches start null so that the getters fetch them from the view bean on first use.
        _drillEvent = null;
        _rwdDrillOutEvent = null;
        _advDrillEvent = null;
        _drillEditorProcessEvent = null;
        _filterEvent = null;
        _advDrillProcessEvent = null;
        _sortEvent = null;
        useImageOnEmptyCells = addFormalParameter("useImageOnEmptyCells", 4,
                Boolean.FALSE, "It is used in the transform to specify the use of transparent image "
                        + "on empty metric cells.");

        setAnnotation(useImageOnEmptyCells, FormalParameterAnnotation.USABLE);

        mergeColHeaderPara = addFormalParameter("mergeColHeader", 4,
                Boolean.TRUE, "It is used in the transform to specify "
                        + "merge or repeat column headers");

        // Marked IGNORED, but initializeProperties and mergeColHeader() still read it, so its TRUE
        // default still selects merged column headers in renderColumnHeader.
        setAnnotation(mergeColHeaderPara, FormalParameterAnnotation.IGNORED);

        showBandingPara = addFormalParameter("showBanding", 4,
                Boolean.FALSE, "It is used in the transform to specify whether to show banding. It only applies to reports that don't use built-in formattings (i.e. reports from old projects).");
        setAnnotation(showBandingPara, FormalParameterAnnotation.DEPRECATED);

        showDrillRMC = addFormalParameter("showDrillRMC", 4, Boolean.TRUE,
                "It is used in the transform to specify " + "whether to show Right Mouse Click menu for drill.");
        // The drill parameters marked IGNORED are still rewritten by adjustDrillProperties and
        // read when drill script properties are generated.
        setAnnotation(showDrillRMC, FormalParameterAnnotation.IGNORED);

        showDrillRMCMetric = addFormalParameter("showDrillRMCMetric", 4,
                Boolean.TRUE, "It is used in the transform to specify "
                        + "whether to show Right Mouse Click menu for drill for metrics.");
        setAnnotation(showDrillRMCMetric, FormalParameterAnnotation.IGNORED);

        showDrillHyperlink = addFormalParameter("showDrillHyperlink", 4,
                Boolean.TRUE, "It is used in the transform to specify " + "whether to allow hyperlink drilling.");
        setAnnotation(showDrillHyperlink, FormalParameterAnnotation.IGNORED);

        showDrillHyperlinkMetric = addFormalParameter("showDrillHyperlinkMetric",
                4, Boolean.TRUE,
                "It is used in the transform to specify " + "whether to allow hyperlink drilling for metrics.");
        setAnnotation(showDrillHyperlinkMetric, FormalParameterAnnotation.IGNORED);

        showDrillAdvanced = addFormalParameter("showDrillAdvanced", 4,
                Boolean.TRUE, "It is used in the transform to specify "
                        + "whether to allow advanced drilling.");
        setAnnotation(showDrillAdvanced, FormalParameterAnnotation.IGNORED);

        showDrillDownOnly = addFormalParameter("showDrillDownOnly", 4,
                Boolean.FALSE, "It is used in the transform to specify " + "whether to allow drilling to the child only.");
        setAnnotation(showDrillDownOnly, FormalParameterAnnotation.IGNORED);

        showDrillMetric = addFormalParameter("showDrillMetric", 4,
                Boolean.TRUE, "It is used in the transform to specify " + "whether to allow drilling on metrics.");
        setAnnotation(showDrillMetric, FormalParameterAnnotation.IGNORED);

        showDrillCheckBox = addFormalParameter("showDrillCheckBox", 4,
                Boolean.TRUE, "It is used in the transform to specify "
                        + "whether to allow select filter - check box " + "drilling.");
        // Usable by callers, but adjustDrillProperties can override the value they set.
        setAnnotation(showDrillCheckBox, FormalParameterAnnotation.USABLE);

        showFilterOnSelectionCheckBox = addFormalParameter("showFilterOnSelectionCheckBox",
                4, Boolean.TRUE, "It is used in the transform to specify "
                        + "whether to allow filter on selection.");
        setAnnotation(showFilterOnSelectionCheckBox, FormalParameterAnnotation.USABLE);

        // String default "3". generateJavaScriptForDrill forwards it as drillRetainParentValue
        // when the context menu is enabled.
        drillRetainParent = addFormalParameter("drillRetainParent",
                1,
                "3",
                "This is the FP which tells how to retain the parent while drilling.");
        setAnnotation(drillRetainParent, FormalParameterAnnotation.USABLE);

        wrapRowHeader = addFormalParameter(
                "wrapRowHeader",
                4,
                Boolean.TRUE,
                "This is the parameter which decides if we wrap the row header cells when displaying the report.");
        setAnnotation(wrapRowHeader, FormalParameterAnnotation.USABLE);

        wrapMetricValue = addFormalParameter(
                "wrapMetricValue",
                4,
                Boolean.FALSE,
                "This is the parameter which decides if we wrap the metric values cells when displaying the report.");
        setAnnotation(wrapMetricValue, FormalParameterAnnotation.USABLE);

        headerMetricValueOptimized = addFormalParameter(
                "headerMetricValueOptimized",
                4,
                Boolean.TRUE,
                "This is the parameter which decides if we move the common html attributes of non-metric headers and metric value cells to a map and is thus stored once.");
        setAnnotation(headerMetricValueOptimized, FormalParameterAnnotation.USABLE);

        // Integer default 3.
        maxSortAllowed = addFormalParameter("maxSortAllowed", 2, 3,
                "This is the value used in the transform to specify"
                        + " how many nested sorts will be allowed in the report.");
        setAnnotation(maxSortAllowed, FormalParameterAnnotation.USABLE);

        // Default is a single space, not an empty string.
        drillLinkExtraURL = addFormalParameter("drillLinkExtraURL", 1, " ",
                "This is the code which we will append " + "with the drill hyperlink tag for DHTML.");
        setAnnotation(drillLinkExtraURL, FormalParameterAnnotation.USABLE);

        ignoreSubtotal = addFormalParameter("ignoreSubtotal", 4,
                Boolean.FALSE, "It is used in the transform to specify "
                        + "whether to display subtotal cells.");
        setAnnotation(ignoreSubtotal, FormalParameterAnnotation.USABLE);

        hideMetricsLabel = addFormalParameter("hideMetricsLabel", 4,
                Boolean.FALSE, "Hides the 'Metrics' label on the grid's titles.");
        setAnnotation(hideMetricsLabel, FormalParameterAnnotation.USABLE);

        imgActiveSortAsc = addFormalParameter("imgActiveSortAsc", 1,
                "sort_asc.gif", "This is the file name for the " + "active (selected) ascending sort image.");
        setAnnotation(imgActiveSortAsc, FormalParameterAnnotation.USABLE);

        imgInActiveSortAsc = addFormalParameter("imgInActiveSortAsc", 1,
                "sort_row.gif", "This is the file name for the "
                        + "inactive (unselected) ascending sort image.");
        setAnnotation(imgInActiveSortAsc, FormalParameterAnnotation.USABLE);

        imgActiveSortDesc = addFormalParameter("imgActiveSortDesc", 1,
                "sort_desc.gif", "This is the file name for the "
                        + "active (selected) descending sort image.");
        setAnnotation(imgActiveSortDesc, FormalParameterAnnotation.USABLE);

        imgInActiveSortDesc = addFormalParameter("imgInActiveSortDesc", 1,
                "sort.gif", "This is the file name for the "
                        + "inactive (unselected) descending sort image.");
        setAnnotation(imgInActiveSortDesc, FormalParameterAnnotation.USABLE);

        showSortButtonsForAttributes = addFormalParameter("showSortButtonsForAttributes",
                4, Boolean.TRUE,
                "This is the flag used in the transform to specify "
                        + "whether to show sort buttons for attributes (row " + "titles).");
        setAnnotation(showSortButtonsForAttributes, FormalParameterAnnotation.USABLE);

        showSortRMCForAttributes = addFormalParameter("showSortRMCForAttributes",
                4, Boolean.TRUE,
                "This is the flag used in the transform to specify "
                        + "whether to show sort right mouse click menu for " + "attributes (row titles).");
        setAnnotation(showSortRMCForAttributes, FormalParameterAnnotation.USABLE);

        showSortButtonsForMetrics = addFormalParameter("showSortButtonsForMetrics",
                4, Boolean.TRUE,
                "This is the flag used in the transform to specify "
                        + "whether to show sort buttons for metrics (column " + "headers).");
        setAnnotation(showSortButtonsForMetrics, FormalParameterAnnotation.USABLE);

        showSortRMCForMetrics = addFormalParameter("showSortRMCForMetrics",
                4, Boolean.TRUE,
                "This is the flag used in the transform to specify "
                        + "whether to show sort right mouse click menu for " + "metrics (column headers).");
        setAnnotation(showSortRMCForMetrics, FormalParameterAnnotation.USABLE);

        // The default is cast to float so that the parameter holds a float value, which
        // getFloatValue reads in renderCssLink.
        cssParentFontSize = addFormalParameter("cssParentFontSize",
                3, (float) 10, "This is the report's base font size.");
        setAnnotation(cssParentFontSize, FormalParameterAnnotation.USABLE);

        cssUseRelativeFont = addFormalParameter("cssUseRelativeFont", 4,
                Boolean.FALSE, "Determines whether to use relative font for the CSS.");
        setAnnotation(cssUseRelativeFont, FormalParameterAnnotation.USABLE);

        cssPathParameter = addFormalParameter("cssPathParameter", 1,
                "mstrWeb .", "Determines the css Path to use for all the CSS classes in a grid.");
        setAnnotation(cssPathParameter, FormalParameterAnnotation.USABLE);

        // Default 96. The formula width / 96 * dpi then leaves widths unchanged; at 120 a 96-pixel
        // column becomes 120 pixels.
        dpiConversion = addFormalParameter("dpiConversion", 2, 96,
                "Indicates the dpi conversion factor to convert between inches and pixels (inches=pixels/dpiConversion).");

        setAnnotation(dpiConversion, FormalParameterAnnotation.USABLE);

        // Default 100, so widths are multiplied by 1.0. Marked IGNORED, but renderColTags and
        // getGridTableWidth still read it for documents.
        zoomFactor = addFormalParameter("zoomFactor", 2, 100,
                "Indicates the zoom factor to use for adjusting sizes. Fonts, column widths and other size related features will adjust their values by this percentage.");
        setAnnotation(zoomFactor, FormalParameterAnnotation.IGNORED);
        /*
         * add containerwidth and height heightMode and widthMode
         */
        heightMode = addFormalParameter(
                "heightMode",
                2,
                -1,
                "Determines whether the <div> tag enclosing the grid should " +
                        "have a fixed height (0), or should expand to fit the " +
                        "height of the grid's content (2).");
        setAnnotation(heightMode, FormalParameterAnnotation.USABLE);
        widthMode = addFormalParameter(
                "widthMode",
                2,
                -1,
                "Determines whether the <div> tag enclosing the grid should " +
                        "have a fixed width (0), or should expand to fit the " +
                        "width of the grid's content (2).");
        setAnnotation(widthMode, FormalParameterAnnotation.USABLE);
        // Default "-1". containerHeight() turns it into "-1px", which the view-mode-3 branch of
        // getAttributesBoneDiv skips because it begins with '-'.
        containerHeight = addFormalParameter(
                "containerHeight",
                1,
                "-1",
                "Specifies the height (in any measure accepted by the web-browser) of the <div> "
                        + "tag enclosing the grid's table. Only used when the heightMode is set to be fixed.");
        setAnnotation(containerHeight, FormalParameterAnnotation.USABLE);
        containerWidth = addFormalParameter(
                "containerWidth",
                1,
                "-1",
                "Specifies the width (in any measure accepted by the web-browser) of the <div> "
                        + "tag enclosing the grid's table. Only used when the widthMode is set to be fixed.");
        setAnnotation(containerWidth, FormalParameterAnnotation.USABLE);

        // Default 0, so the scrolling branch of getAttributesBoneDiv is off until the value is set
        // to SCROLL.
        overflowMode = addFormalParameter(
                "overflowMode",
                2,
                0,
                "If the widthMode or heightMode is set to be fixed, this parameter specifies what should happen with "
                        + "the <div>'s content if it overflows the space specified by the containerHeight or containerWidth "
                        + "parameters. 0 will just clip the values (don't show them); 1 will display scroll bars.");
        setAnnotation(overflowMode, FormalParameterAnnotation.USABLE);
        // Both drill-menu ordering parameters are assigned to fields that this class does not
        // declare.
        sortSetNamesAndDrillPaths = addFormalParameter(
                "sortSetNamesAndDrillPaths",
                4,
                Boolean.FALSE,
                "This is the FP which tells whether to show the set names and drill paths alphabetically sorted.");
        setAnnotation(sortSetNamesAndDrillPaths, FormalParameterAnnotation.USABLE);

        groupContextMenuDrillPathsByType = addFormalParameter(
                "groupContextMenuDrillPathsByType",
                4,
                Boolean.FALSE,
                "This is the FP which tells whether to group the drill paths by type in the drill context menu.");

        setAnnotation(groupContextMenuDrillPathsByType, FormalParameterAnnotation.USABLE);


        // Marks the built-in format flag and the CSS file name usable; renderCssLink reads both
        // and may overwrite them.
        setAnnotation(useBuiltInFormatPara, FormalParameterAnnotation.USABLE);
        setAnnotation(cssFile, FormalParameterAnnotation.USABLE);

        // Read once per instance, so a change to the preference reaches only transforms
        // constructed after it.
        encodeMetricValue = !HTMLHelper.isDefaultPreferenceValue("allowHTMLOnMetricValues", "1");
        showUniqueDrillPaths = addFormalParameter(
                "showUniqueDrillPaths",
                4,
                Boolean.FALSE,
                "This is the FP which tells whether to show unique names in the drill paths for the drill context menu.");
        setAnnotation(showUniqueDrillPaths, FormalParameterAnnotation.USABLE);

        // Given a primitive false where the other boolean parameters here use Boolean.FALSE;
        // autoboxing makes both the same value.
        isHTMLExport = addFormalParameter( 
                FP_IS_HTML_EXPORT, 
                4,
                false,
                "Indicate if the RW is transformed as HTML export.");
        setAnnotation(isHTMLExport, FormalParameterAnnotation.USABLE);
    }

    public String getDescription()
    {
        return "The ReportGridTransformImpl generates the grid visualization of the data returned by a Report.";
    }

    /**
     * Prepares per-bean state before rendering. The client JSON maps are built only when the
     * bean's XML status is 3, and a new cell event manager and blank drill anchor are made on
     * every call.
     */
    public void initializeTransform(Transformable transformable)
    {
        super.initializeTransform(transformable);
        // Clearing the helpers makes the lazy getters rebuild them for the bean now being
        // transformed; otherwise maps from an earlier bean would be reused.
        _hlHelper = null;
        _elHelper = null;
        _ctlHelper = null;
        if (_bean.getXMLStatus() == 3)
        {
            updateDynamicScriptFileInformation();
            if (isRWBean())
            {
                // Built before the link map; getSelectorControlHelper also creates the shared
                // elements map helper that getHyperLinkHelper later reuses.
                getSelectorControlHelper().buildControlLinksJson();
            }
            if (!isDesignMode() && !isNonViewableReport())
            {
                // Design mode and non-viewable reports have no data links, so the link map is not
                // built for them.
                getHyperLinkHelper().buildLinkMapJson();
            }
        }

        cellEvtMgr = new EventManager(getViewBean());
        // Generated with a null event, giving an anchor with no event attached that drill cells
        // can reuse.
        blankDrillAnchor = cellEvtMgr.generateAnchor(null);
    }

    /**
     * Null until initializeTransform has run.
     */
    EventManager getCellEventManager()
    {
        return cellEvtMgr;
    }

    /**
     * Returns the single shared anchor after removing its children. A caller must finish with it
     * before the next call, because that call empties the same object.
     */
    AnchorTag getDrillBlankAnchor()
    {
        blankDrillAnchor.removeChildren();
        return blankDrillAnchor;
    }

    /**
     * Adds script classes only for DHTML output. The pivot and object-browser features add the
     * mapper scripts, and grids outside documents also need the template script.
     */
    protected void updateDynamicScriptFileInformation()
    {
        if (isDhtml())
        {
            addDynamicScriptClass("mstrColResizeImpl");
            addDynamicScriptClass(getGridScriptClass());
            if ((isFeatureAvailable("web-pivot")) || (isFeatureAvailable("object-browser-editor")))
            {
                addDynamicScriptClass("mstrGridMapperImpl");
                addDynamicScriptClass("mstrMaskMappedImpl");
            }
            // Grids outside documents also need the template script class.
            if (!isRWBean())
            {
                addDynamicScriptClass("mstrTemplateImpl");
            }
        }
    }

    /**
     * Sets up the drill parameters' values based on the available features
     * and the current parameter values.
     */
    private void adjustDrillProperties()
    {
        // The drill editor state decides the check box. With the editor closed, a true
        // showDrillCheckBox is set to FALSE; with it open, non-DHTML output forces the box on
        // below.
        if (isFeatureAvailable("drill-editor-open"))
        {
            _isDrillEditorOpen = true;
        }
        else
        {
            _isDrillEditorOpen = false;

            if (isTrue(showDrillCheckBox))
            {
                showDrillCheckBox.setValue(Boolean.FALSE);
            }
        }

        // For HTML the drill editor needs the check boxes.
        if (!isDhtml())
        {
            if (_isDrillEditorOpen)
            {
                showDrillCheckBox.setValue(Boolean.TRUE);
            }
        }

        // Each flag becomes 1 only when its feature is available and the parameter is currently
        // true. For example, showDrillHyperlink true with grid-drill-hyperlink unavailable gives
        // 0, and the parameter is later set FALSE.
        int drillHL = (isFeatureAvailable("grid-drill-hyperlink") && isTrue(showDrillHyperlink)) ? 1 : 0;
        // The metric variants also require drill-metrics, so they can never be on while the
        // matching non-metric feature or drill-metrics is missing.
        int drillHLMetric = (isFeatureAvailable("grid-drill-hyperlink") && isFeatureAvailable("drill-metrics")
                && isTrue(showDrillHyperlinkMetric)) ? 1 : 0;
        int drillRMC = (isFeatureAvailable("drill-right-mouse-click") && isTrue(showDrillRMC)) ? 1 : 0;
        int drillRMCMetric = (isFeatureAvailable("drill-right-mouse-click") && isFeatureAvailable("drill-metrics")
                && isTrue(showDrillRMCMetric)) ? 1 : 0;
        int drillAdvanced = (isFeatureAvailable("grid-drill-advanced") && isTrue(showDrillAdvanced)) ? 1 : 0;

        // When showDrillDownOnly is false it takes the availability of grid-drill-down-only; when
        // it is true, drillDownOnly keeps its initial false.
        boolean drillDownOnly = false;
        if (!isTrue(showDrillDownOnly))
        {
            drillDownOnly = isFeatureAvailable("grid-drill-down-only");
        }

        int drillMetric = (isFeatureAvailable("drill-metrics") && isTrue(showDrillMetric)) ? 1 : 0;

        // The adjusted values are written back, so every later reader, including the drill script
        // generation, sees them.
        showDrillHyperlink.setValue(drillHL > 0 ? Boolean.TRUE : Boolean.FALSE);
        showDrillHyperlinkMetric.setValue(drillHLMetric > 0 ? Boolean.TRUE : Boolean.FALSE);
        showDrillRMC.setValue(drillRMC > 0 ? Boolean.TRUE : Boolean.FALSE);
        showDrillRMCMetric.setValue(drillRMCMetric > 0 ? Boolean.TRUE : Boolean.FALSE);
        showDrillAdvanced.setValue(drillAdvanced > 0 ? Boolean.TRUE : Boolean.FALSE);
        showDrillDownOnly.setValue(drillDownOnly ? Boolean.TRUE : Boolean.FALSE);
        showDrillMetric.setValue(drillMetric > 0 ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Only flags that are currently true are revisited, so a false request is never turned on.
     * Each true flag stays true only when its conditions hold.
     */
    private void adjustSortProperties()
    {
        if (isTrue(showSortButtonsForAttributes))
        {
            // Attribute sort buttons need canSort() and check-show-sort-buttons; canSort() is
            // false in design mode.
            if (canSort() && isFeatureAvailable("check-show-sort-buttons"))
            {
                showSortButtonsForAttributes.setValue(Boolean.TRUE);
            }
            else
            {
                showSortButtonsForAttributes.setValue(Boolean.FALSE);
            }
        }

        if (isTrue(showSortRMCForAttributes))
        {
            // Attribute sort menus need DHTML output and canSort(), but not
            // check-show-sort-buttons.
            if (isDhtml() && canSort())
            {
                showSortRMCForAttributes.setValue(Boolean.TRUE);
            }
            else
            {
                showSortRMCForAttributes.setValue(Boolean.FALSE);
            }
        }

        if (isTrue(showSortButtonsForMetrics))
        {
            // Metric sort buttons also need allowMetricsSorting(), that is, metrics on the column
            // or page axis.
            if (canSort() && isFeatureAvailable("check-show-sort-buttons") && allowMetricsSorting())
            {
                showSortButtonsForMetrics.setValue(Boolean.TRUE);
            }
            else
            {
                showSortButtonsForMetrics.setValue(Boolean.FALSE);
            }
        }

        if (isTrue(showSortRMCForMetrics))
        {
            // Metric sort menus need canSort(), DHTML output and metrics on the column or page
            // axis.
            if (canSort() && isDhtml() && allowMetricsSorting())
            {
                showSortRMCForMetrics.setValue(Boolean.TRUE);
            }
            else
            {
                showSortRMCForMetrics.setValue(Boolean.FALSE);
            }
        }
    }

    /**
     * Adjusts the transform parameters according to the available features.
     */
    public void initializeProperties()
    {
        // The superclass sets up its own parameters first; everything below can overwrite them.
        super.initializeProperties();


        // Non-viewable reports return before any adjustment, so their parameters keep the values
        // the caller gave.
        if (isNonViewableReport())
        {
            return;
        }

        // Merged column headers survive only with check-merge-col-header; without it
        // renderColumnHeader emits one cell per spanned column.
        if (isTrue(mergeColHeaderPara))
        {
            if (isFeatureAvailable("check-merge-col-header"))
            {
                mergeColHeaderPara.setValue(Boolean.TRUE);
            }
            else
            {
                mergeColHeaderPara.setValue(Boolean.FALSE);
            }
        }

        if (isTrue(showBandingPara))
        {
            if (isFeatureAvailable("check-show-banding"))
            {
                showBandingPara.setValue(Boolean.TRUE);
            }
            else
            {
                showBandingPara.setValue(Boolean.FALSE);
            }
        }

        // Drill adjustment runs before the filter block, but the two are independent: each handles
        // its own check box.
        adjustDrillProperties();

        // canFilterOn() is false in design mode, so the filter-on-selection editor counts as
        // closed there.
        if (canFilterOn() && isFeatureAvailable("filteronselection-editor-open"))
        {
            _isFilterOnSelectionEditorOpen = true;
        }
        else
        {
            _isFilterOnSelectionEditorOpen = false;

            if (isTrue(showFilterOnSelectionCheckBox))
            {
                showFilterOnSelectionCheckBox.setValue(Boolean.FALSE);
            }
        }

        if (!isDhtml())
        {
            if (_isFilterOnSelectionEditorOpen)
            {
                showFilterOnSelectionCheckBox.setValue(Boolean.TRUE);
            }
        }

        // Sort adjustment must run before the block below, which can override what it just
        // decided.
        adjustSortProperties();

        // Without rw-interactive-view-mode-eplus, pivoting, sort buttons, drag and drop and the
        // context menu are all turned off, whatever was decided above.
        if (!isFeatureAvailable("rw-interactive-view-mode-eplus"))
        {
            showPivotPara.setValue(Boolean.FALSE);
            showSortButtonsForAttributes.setValue(Boolean.FALSE);
            showSortButtonsForMetrics.setValue(Boolean.FALSE);

            // For interactive editor
            showPivotPara.setValue(Boolean.FALSE);
            isDragAndDropEnabled.setValue(Boolean.FALSE);
            isContextMenuEnabled.setValue(Boolean.FALSE);
        }
    }


    /**
     * Fills the transform context with the drill and sort information.
     */
    @Deprecated
    public void initializeTranformContext()
    {
        // Fills the shared transform context map with drill, sort and column-title data after the
        // superclass has added its entries.
        super.initializeTranformContext();


        // Non-viewable reports get only the superclass entries.
        if (isNonViewableReport())
        {
            return;
        }

        ViewBean bean = getViewBean();

        // Stays 0 in design mode, when there is no grid data, or when fetching the titles fails.
        int colTitleCount = 0;

        try
        {
            // In design mode no grid data is fetched at all.
            if (!isDesignMode() && (bean.getViewInstance().getGridData() != null))
            {
                colTitleCount = bean.getViewInstance().getGridData().getWebReportGrid().getColumnTitles().size();
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTranformContext", "EXCEPTION", e);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTranformContext", "EXCEPTION", e);
        }

        // The entries sit under numeric string keys that the context's readers look up. Filling
        // them calls the lazy event getters, so this also creates those events; the advanced
        // drill, drill editor and filter events stay null for documents.
        HashMap currentContext = getTransformContext();

        currentContext.put("18", getContext());

        currentContext.put("1", getDrillEvent());
        currentContext.put("3", getAdvancedDrillEvent());
        currentContext.put("4", getDrillEditorProcessEvent());
        currentContext.put("5", getAdvancedDrillProcessEvent());
        currentContext.put("6", getDrillFilterOnSelectionEvent());

        currentContext.put("7", getSortEvent());
        currentContext.put("8", getAppliedSorts());
        currentContext.put("9", getDrillEditorName());
        // Sort subtotal position is stored as a string, e.g. "1", not as an Integer.
        currentContext.put("10",
                String.valueOf(ViewBeanTransformHelper.getSortsubtotalPostion(bean)));
        currentContext.put("14", Boolean.TRUE);
        currentContext.put("15", Boolean.TRUE);
        currentContext.put("16", colTitleCount);
    }

    /**
     * Adds the drill and column resize script information and the context
     * menus.
     * 
     * @param output
     */
    protected void renderJavascript(MarkupOutput output)
    {
        // Drill and resize script data are skipped for non-viewable reports. Context menus and the
        // superclass script always run, in that order.
        if (!isNonViewableReport())
        {
            generateJavaScriptForDrill(output, this.getReportBean());
            generateJavaScriptForResizeColumns(output, this.getReportBean());
        }

        renderContextMenus(output);

        super.renderJavascript(output);
    }


    /**
     * This renders the ContextMenus for the grid after the grid definition is
     * created.
     * 
     * @param output
     */
    protected void renderContextMenus(MarkupOutput output)
    {

        // Menus are written only when the bean's XML status is 3, the output is DHTML and the
        // context menu is enabled; a missing manager writes nothing.
        if (_bean.getXMLStatus() == 3 && isDhtml()
                && isContextMenuEnabled())
        {
            ContextMenuManager menuManager = getContextMenuManager();

            if (menuManager != null)
            {
                output.append(menuManager.getScriptOutput());
            }
        }

    }

    /**
     * Renders the empty grid.
     */
    @Deprecated
    public void renderEmptyCase(MarkupOutput output, ReportBean bean)
    {
        // Ignores its bean argument and delegates to renderEmptyGrid.
        renderEmptyGrid(output);
    }

    protected void renderRegisterBone(MarkupOutput output)
    {
        // Skips bone registration when shouldRegisterBone() is false, which happens only for
        // documents in view media 1 without locked headers.
        if (shouldRegisterBone())
        {
            super.renderRegisterBone(output);
        }
    }


    /**
     * Collects the client bone properties. Properties set here come before the superclass's own,
     * and the incremental fetch and transaction properties are added after it.
     */
    protected void setBoneProperties(JsonGenerator bonePropertiesGenerator)
    {
        bonePropertiesGenerator.setProperty("isDndEnabled", isDragAndDropEnabled());
        bonePropertiesGenerator.setProperty("showEmptyAxis",
                isFeatureAvailable("check-show-empty-axis"));
        bonePropertiesGenerator.setProperty("emptyAxisVisible", isFeatureAvailable("check-empty-axis-displayed")
                && isFeatureAvailable("check-show-object-browser-data-tab"));
        bonePropertiesGenerator.setProperty("isResizable", canResize());
        // noData is left out in design mode, where no grid data is fetched.
        if (!isDesignMode())
        {
            bonePropertiesGenerator.setProperty("noData", isGridEmpty());
        }
        
        // Header visibility is sent only for documents outside design mode.
        if (!isDesignMode() && isRWBean())
        {
            bonePropertiesGenerator.setProperty("showColHeaders", showColHeaders());
            bonePropertiesGenerator.setProperty("showRowHeaders", showRowHeaders());
        }
        
        if (!isDesignMode())
        {
            if (!isRWBean())
            {
                try
                {
                    // rhc is the total column span of the first row-header set, e.g. spans 1 and 2
                    // give 3; chc is the number of column header rows. A lookup failure is logged
                    // and leaves both unset.
                    bonePropertiesGenerator.setProperty("rhc", getRowHeaderColumnsCount());
                    bonePropertiesGenerator.setProperty("chc", getGridData().getWebReportGrid().getColumnHeaders().size());
                }
                catch (WebObjectsException e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setBoneProperties", e.getMessage());
                }
                catch (WebBeanException e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setBoneProperties", e.getMessage());
                }
            }
        }

        // For documents, the selector control links and the block editor properties are added.
        if (isRWBean())
        {
            getSelectorControlHelper().addJson(bonePropertiesGenerator);
            createBlockEditorProperties(bonePropertiesGenerator);
        }

        // Both browsing properties come from the report's GeneralReportProperties; the folder ID
        // may be null.
        bonePropertiesGenerator.setProperty("AllowAllObjectsBrowsing", allowAllObjectBrowsing());
        bonePropertiesGenerator.setProperty("StartBrowsingFolderID", getStartingFolderID());

        // Design mode only registers the template script dependency. Non-viewable reports get none
        // of the data maps below.
        if (isDesignMode())
        {
            getClientSideHelper().addScriptDependency("mstrTemplateImpl");
        }
        else if (!isNonViewableReport())
        {
            // Add the element values
            getElemsMapHelper().addJson(bonePropertiesGenerator);

            // Add the HyperLink JSON (if present)
            getHyperLinkHelper().addHyperLinkJson(bonePropertiesGenerator);
            
            // The header and metric value map is created lazily here, after the element map, so
            // its counts come from the current grid.
            getHeaderMetricValueJsonMap().addToJsonGenerator(bonePropertiesGenerator);

            setMetricsPositionInGridAsBoneProperty(bonePropertiesGenerator);
        }
        
        // Called after this class's properties and before the incremental fetch and transaction
        // properties.
        super.setBoneProperties(bonePropertiesGenerator);
        setIncrementalFetchProperties(bonePropertiesGenerator);
        setBoneDDICProperties(bonePropertiesGenerator);
    }
    
    /**
     * True unless the property equals "0", ignoring case. A missing property, or one that failed
     * to load, gives null and therefore true.
     */
    private boolean allowAllObjectBrowsing()
    {
        String settingValue = getReportProperty("GeneralReportProperties", "AllowAllObjectsBrowsing");
        return !"0".equalsIgnoreCase(settingValue);
    }
    private String getStartingFolderID()
    {
        String settingValue = getReportProperty("GeneralReportProperties", "StartBrowsingFolderID");
        return settingValue;
    }
    /**
     * Any exception while reading the property set is swallowed, and null is returned, as for a
     * missing set or property. The property set type 2 is passed through as given.
     */
    private String getReportProperty(String category, String propName)
    {
        String value = null;
        try
        {
            WebPropertySet propertySet = getReportBean().getReportInstance().getPropertySet(2, category);
            if(propertySet != null)
            {
                WebProperty property = propertySet.getItemByName(propName);
                if(property != null)
                {
                    value = property.getValue();
                }
            }
        }
        catch(Exception e)
        {
        }
        return value;
    }
    /**
     * Sends total rows and total row blocks for incremental fetch. A failure leaves both
     * properties out without logging.
     */
    private void setIncrementalFetchProperties(JsonGenerator bonePropertiesGenerator)
    {
        if (!isDesignMode())
        {
            try
            {
                bonePropertiesGenerator.setProperty("ifTotalRows", getGridData().getGridTotalRows());
                bonePropertiesGenerator.setProperty("ifTotalBlocks", getGridData().getGridTotalRowBlocks());
            }
            catch (WebBeanException e)
            {
            }
            catch (WebObjectsException e)
            {
            }
        }
    }


    /**
     * Sends the transaction objects of a document grid as the tscObjs property. Each failure is
     * logged and leaves the property out.
     */
    private void setBoneDDICProperties(JsonGenerator bonePropertiesGenerator)
    {
        try
        {
            RWGridGraphDef iGridGraphDef = getRWGridGraphDef();
            // Requires a document grid definition that has a transaction element; reports and
            // plain grids skip this.
            if (iGridGraphDef != null && isRWBean() && iGridGraphDef.getTransactionElement() != null)
            {
                RWBean rwBean = (RWBean) getViewBean().getParent();
                // The transaction block is built from the document's session, data sets and
                // message ID, with the two boolean options passed as given.
                Block transactionInfo = GetRWTransactionsHelper.getTransactionInfo(iGridGraphDef,
                        rwBean.getSessionInfo(),
                        rwBean.getRWInstance().getDefinition().getDataSets(),
                        rwBean.getMessageID(), true, false);
                try
                {
                    // The block's text is parsed as JSON, its tscObjs array is taken out, and that
                    // array's JSON text is sent through setJSObjectProperty. A missing array or
                    // bad text raises JSONException, which is logged below.
                    bonePropertiesGenerator.setJSObjectProperty("tscObjs",
                            new JSONObject(transactionInfo.toString()).getJSONArray("tscObjs").toString());
                } catch (JSONException e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setBoneDDICProperties", "Error parseing transaction information '" + iGridGraphDef.getKey() + "'", e);
                }
            }
        }
        catch (TaskException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setBoneDDICProperties", "EXCEPTION", e);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setBoneDDICProperties", "EXCEPTION", e);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setBoneDDICProperties", "EXCEPTION", e);
        }

    }
    
    /**
     * Finds the document unit for this grid. It returns null when the parent is not an RWBean or
     * the unit key is empty.
     */
    protected RWGridGraphDef getRWGridGraphDef() throws WebBeanException, WebObjectsException
    {
        RWGridGraphDef iGridGraphDef = null;
        WebComponent parent = getViewBean().getParent();
        if (parent instanceof RWBean)
        {
            // Only the last segment of the key context names the unit.
            String unitKey = getKeyFromKeyContext(getStringValue(gridGraphUnitKeyContext));
            if (StringUtils.isNotEmpty(unitKey))
            {
                iGridGraphDef = (RWGridGraphDef) ((RWBean) parent).getRWInstance().getDefinition().findUnit(unitKey);
            }
        }
        return iGridGraphDef;
    }

    private String getKeyFromKeyContext(String keyCtx) {
        final String delimiter = "\u001e";
        String[] ctxs = keyCtx.split(delimiter);
        return ctxs[ctxs.length-1];
    }
    /**
     * Sends metricsPosInGrid, the first place a metrics title appears, searching rows, then
     * columns, then pages. Lookup failures are logged and the property is left out.
     */
    private void setMetricsPositionInGridAsBoneProperty(JsonGenerator json)
    {
        String methodName = "setMetricsPositionInGridAsBoneProperty";
        try
        {
            WebReportGrid reportGrid = getGridData().getWebReportGrid();
            WebGridTitles colTitles = reportGrid.getColumnTitles();
            WebGridTitles rowTitles = reportGrid.getRowTitles();
            WebGridTitles pageTitles = reportGrid.getPageTitles();

            // Starts null, so the row search always runs; each later axis is searched only when
            // the earlier ones found nothing.
            String metricsPosStrValue = null;
            if(StringUtils.isEmpty(metricsPosStrValue))
            {
                int rowAxisType = 1;
                metricsPosStrValue = getMetricsPositionStrValue(rowTitles, rowAxisType);
            }

            if(StringUtils.isEmpty(metricsPosStrValue))
            {
                int colAxisType = 2;
                metricsPosStrValue = getMetricsPositionStrValue(colTitles, colAxisType);
            }

            if(StringUtils.isEmpty(metricsPosStrValue))
            {
                int pageAxisType = 3;
                metricsPosStrValue = getMetricsPositionStrValue(pageTitles, pageAxisType);
            }

            // When no axis holds a metrics title, the property is not sent.
            if(StringUtils.isNotEmpty(metricsPosStrValue))
            {
                json.setProperty("metricsPosInGrid", metricsPosStrValue);
            }
        }
        catch(WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION", e);
        }
        catch(WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION", e);
        }
    }
    /**
     * Builds axis type, "A", and the 1-based title position. A metrics title third on the columns
     * (axis 2) gives "2A3"; no metrics title gives null.
     */
    private String getMetricsPositionStrValue(WebGridTitles gridTitles, int axisType)
    {
        String value = null;
        for(int i=0; i<gridTitles.size(); i++)
        {
            WebTitle title = gridTitles.get(i);
            int unitType = title.getType();
            // 3 is the metrics title
            if(3 == unitType)
            {
                value = axisType + "A" + (i+1);
                break;
            }
        }
        return value;
    }



    /**
     * True when any unit on the axis has the given unit type; a null axis gives false.
     */
    boolean isUnitTypeOnAxis(WebAxis axis, int unitType)
    {
        if (axis == null)
        {
            return false;
        }

        boolean result = false;
        for (int k = 0; k < axis.size(); k++)
        {
            int iUnitType = axis.get(k).getUnitType();

            if (unitType == iUnitType)
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Always true for reports. A document in view media 1 outside design mode registers only when
     * column headers are shown and locked, or row headers are shown and locked.
     */
    private boolean shouldRegisterBone()
    {
        boolean registerBone = true;
        if (isRWBean())
        {
            RWFrameBean frameBean = (RWFrameBean) getFrameBean(_bean.getParent());
            if (frameBean != null && !isDesignMode()
                    && (frameBean.getCurrentViewMedia() == 1))
            {
                registerBone = ((showColHeaders()) && isFeatureAvailable("check-lock-column-headers")) ||
                        ((showRowHeaders()) && isFeatureAvailable("check-lock-row-headers"));
            }
        }
        return registerBone;
    }

    /**
     * Draws the empty-grid message box, except for DHTML output whose view template is empty,
     * unless the output format is 4; that case gets the drop zones so objects can be dragged in.
     */
    public void renderEmptyGrid(MarkupOutput output)
    {
        if (!isDhtml() || _bean.getOutputFormat() == 4
                || !isViewTemplateEmpty())
        {
            // render grid shell
            Tag gridShell = getTagsFactory().newDivTag();
            // Uses the same bone div attributes as a normal grid, so client scripts find it under
            // the same id.
            gridShell.setAttributes(getAttributesBoneDiv());

            // Render Table heading - as empty
            TableTag grid = getTagsFactory().newTableTag();

            grid.setCssClass("empty-view-grid");

            CellTag cell = grid.addRow().addCell();

            // Add cell to table
            gridShell.setStyle("position: relative;");
            gridShell.addChild(grid);

            // getAttributesEmptyGridTable returns an empty map here; subclasses can add
            // attributes.
            grid.setAttributes(getAttributesEmptyGridTable());

            // append the empty grid message
            renderEmptyMessage(cell.getContent());

            // Ten line breaks pad the message cell to a visible height.
            cell.getContent()
                    .append("<br /><br /><br /><br /><br /><br /><br /><br /><br /><br />");

            // build the grid
            gridShell.render(output);
        }
        else
        {
            renderDropZones(output);
        }
    }

    /**
     * True only when row, column and page titles are all empty; failures are logged and count as
     * not empty.
     */
    private boolean isEmptyGrid()
    {
        boolean emptyGrid = false;
        try
        {
            WebReportGrid reportGrid = getGridData().getWebReportGrid();
            WebGridTitles colTitles = reportGrid.getColumnTitles();
            WebGridTitles rowTitles = reportGrid.getRowTitles();
            WebGridTitles pageTitles = reportGrid.getPageTitles();
            if (!rowTitles.isEmpty() || !colTitles.isEmpty() || !pageTitles.isEmpty())
            {
                emptyGrid = false;
            }
            else
            {
                emptyGrid = true;
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "isEmptyGrid", e.getLocalizedMessage());
            emptyGrid = false;
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "isEmptyGrid", e.getLocalizedMessage());
            emptyGrid = false;
        }
        return emptyGrid;
    }

    /**
     * Like isEmptyGrid but ignores page titles, so a template with only page units counts as empty
     * here.
     */
    private boolean isViewTemplateEmpty()
    {
        boolean emptyGrid = false;
        try
        {
            WebReportGrid reportGrid = getGridData().getWebReportGrid();
            WebGridTitles colTitles = reportGrid.getColumnTitles();
            WebGridTitles rowTitles = reportGrid.getRowTitles();
            if (!rowTitles.isEmpty() || !colTitles.isEmpty())
            {
                emptyGrid = false;
            }
            else
            {
                emptyGrid = true;
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "isViewTemplateEmpty", e.getLocalizedMessage());
            emptyGrid = false;
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "isViewTemplateEmpty", e.getLocalizedMessage());
            emptyGrid = false;
        }
        return emptyGrid;
    }


    /**
     * This renders the message about empty grid directly to the MarkupOutput
     * This does not enclose in a Div
     */
    public void renderEmptyMessage(MarkupOutput output)
    {
        // Writes exactly one message: the custom no-data text, or the text for missing grid data,
        // an empty template or a template with no rows.
        try
        {
            // The line break is rendered only after the custom message and the null grid data
            // checks, so those two messages have no leading break.
            Tag noData = getTagsFactory().newTag("br");

            // custom no data message
            String customMsg = ReportTransformHelper.getNoDataCustomMessage(
                    getAppContext().getAppSessionManager().getActiveSession());

            // A non-empty custom message wins and ends the method.
            if (customMsg != null && customMsg.length() > 0)
            {
                output.append(customMsg);
                return;
            }

            WebGridData gridData = getGridData();

            if (gridData == null)
            {
                output.append(getDescriptor(2388));
                return;
            }

            WebReportGrid reportGrid = gridData.getWebReportGrid();

            // isEmptyGrid() is true only when the row, column and page titles are all empty.
            noData.render(output);

            if (isEmptyGrid()) // empty report template
            {
                WebEvent openObjectBrowser = getOpenAccordionEvent();
                output.append(getDescriptor(3270));

                 // The object browser text becomes a clickable anchor only when design-mode is
                 // available; otherwise it is plain text after a space.
                 if (openObjectBrowser != null)
                 {
                     if (_bean.isFeatureAvailable("design-mode"))
                     {
                         Tag anchor = generateAnchor(openObjectBrowser);
                         anchor.addTextChild(" ");
                         anchor.addTextChild(getDescriptor(3271));
                         anchor.render(output);
                     }
                     else
                     {
                         output.append(" ");
                         output.append(getDescriptor(3271));
                     }
                 }

            }
            else
            {

                String emptyGridMessage = null;

                // A template that has page-by headers gets a different message from one without
                // them.
                if (reportGrid.getPageHeaders().size() > 0)
                {
                    emptyGridMessage = getDescriptor(2416);
                }
                else
                {
                    emptyGridMessage = getDescriptor(2388);
                }

                output.append(emptyGridMessage);
            }
        }
        catch (WebBeanException e)
        {
            displayError(output, CLASS_NAME, "renderEmptyMessage", e);
        }
        catch (WebObjectsException e)
        {
            displayError(output, CLASS_NAME, "renderEmptyMessage", e);
        }
    }
    
    /**
     * Returns the bean's multiple-events event, set up to open the accordion frame and the object
     * browser. The result is null when the bean has no such event.
     */
    public WebEvent getOpenAccordionEvent()
    {
        WebEvent openAccordion = null;

        WebEvent multipleEvents = _bean.getWebEvent(1024001);
        WebEvent openFrameEvent = _bean.getWebEvent(5010);

        if(openFrameEvent != null)
        {
            // The frame and object browser events are configured even when they will not be added
            // to a container below.
            openFrameEvent.setArgumentValue(5018, "accordion");
            openFrameEvent.setArgumentValue(5017, "true");
        }

        WebEvent objectBrowserEvent = _bean.getWebEvent(5008);

        if(objectBrowserEvent != null)
        {
            objectBrowserEvent.setArgumentValue(5005, "accordionReportView");
            objectBrowserEvent.setArgumentValue(5007, "1");
        }

        // Child events are added only when the container is a GenericMultipleEvents; any other
        // type is returned without them.
        if( (multipleEvents != null && (multipleEvents instanceof GenericMultipleEvents)))
        {
            if (openFrameEvent != null)
            {
                ((GenericMultipleEvents)multipleEvents).addEvent(openFrameEvent);
            }
            if (objectBrowserEvent != null)
            {
                ((GenericMultipleEvents)multipleEvents).addEvent(objectBrowserEvent);
            }
        }
        // The container is returned whatever its type, not the child events.
        openAccordion = multipleEvents;

        return openAccordion;
    }

    /**
     * Delegates to renderGridHeaders(output), which calls the five-argument renderLayout, which in
     * turn calls renderGridHeaders(output, renderColHeaders).
     */
    @Deprecated
    public void renderLayout(MarkupOutput output, ReportBean bean)
    {
        renderGridHeaders(output);
    }

    /**
     * Of the three flags, only renderColHeaders is used; renderRowTitles and onlySubTitle do
     * nothing.
     */
    @Deprecated
    public void renderLayout(MarkupOutput output, ReportBean bean, boolean renderRowTitles,
            boolean onlySubTitle, boolean renderColHeaders)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderLayout", new Object[] {output, bean});

        renderGridHeaders(output, renderColHeaders);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderLayout");
    }

    /**
     * Writes nothing; column titles are emitted inside renderNormalHeaders.
     */
    @Deprecated
    public void renderColumnTitles(MarkupOutput output, ReportBean bean, WebGridTitles columnTitles)
    {
    }

    /**
     * Builds the cell with newColTitle and passes it to onColumnTitle, so overriding either
     * changes the result.
     */
    public void renderColumnTitle(MarkupOutput output, ReportBean bean, WebTitle columnTitle)
    {
        ReportGridCellColTitle cell = newColTitle(columnTitle);
        onColumnTitle(cell, output);
    }

    /**
     * Same as the three-argument form but overrides the cell's column span, as renderNormalHeaders
     * does when a title must cover the row-title columns.
     */
    public void renderColumnTitle(MarkupOutput output, ReportBean bean, WebTitle columnTitle,
            int colSpan)
    {
        ReportGridCellColTitle cell = newColTitle(columnTitle);

        cell.setColSpan(colSpan);
        onColumnTitle(cell, output);
    }

    /**
     * Delegates to renderGridData(output), which comes back through the three-argument renderData.
     */
    @Deprecated
    public void renderData(MarkupOutput output, ReportBean bean)
    {
        renderGridData(output);
    }

    /**
     * Logs entry and exit at FINE around renderGridData(output, showMetricValues).
     */
    @Deprecated
    public void renderData(MarkupOutput output, ReportBean bean, boolean showMetricValues)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderData", new Object[] {output, bean});

        renderGridData(output, showMetricValues);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderData");
    }

    /**
     * Shortcut that always includes metric values.
     */
    public void renderSingleRow(MarkupOutput output, ReportBean bean, WebRow row)
    {
        renderSingleRow(output, bean, row, true);
    }

    /**
     * Writes one data row after the first. It relies on the extraRowInfo state that
     * renderFirstSingleRow set up, so that method must run first.
     */
    public void renderSingleRow(MarkupOutput output, ReportBean bean, WebRow row,
            boolean showMetricValues)
    {
        onRowStart(row, output);

        if (showRowHeaders())
        {
            renderRowHeaders(output, bean, row);
        }

        if (showMetricValues)
        {
            // With an empty metric axis, the first row's cell already spans all rows. Later rows
            // emit a cell only where a tracked span resumes, and without tracking they emit none.
            if (showEmptyMetricAxis())
            {
                int rowOrdinal = row.getOrdinal();
                if(null != extraRowInfo)
                {
                    RowSpanInfo rowSpanInfo = extraRowInfo.get(EMPTY_METRIC_INDEX);
                    if(null != rowSpanInfo)
                    {
                        // calculateRowSpan returns a positive span only on restart rows. For 10000
                        // rows starting at ordinal 0, row 8190 gets 1810.
                        int rowSpan = rowSpanInfo.calculateRowSpan(rowOrdinal);
                        if(rowSpan > 0)
                        {
                            ReportGridCellMetricValue cell = newEmptyMetricValue();
                            cell.setRowSpan(rowSpan);
                            // The empty cell spans as many columns as the row has values.
                            cell.setColSpan(row.size());
                            onMetricValue(cell, output);
                        }
                    }
                }
            }
            else
            {
                renderMetricValues(output, bean, row);
            }
        }

        onRowEnd(row, output);
    }

    /*
     * get the actual count of row header columns
     */
    private int getRowHeaderColumnsCount() throws WebObjectsException, WebBeanException
    {
        // Sum of column spans in the first row-header set, e.g. spans 1, 1 and 2 give 4; 0 when
        // there are no row headers.
        int rowHeaderColumnsCount = 0;
        WebGridHeaders rowHeaders = getGridData().getWebReportGrid().getRowHeaders();

        // get the first row headers set
        if (rowHeaders.size() > 0)
        {
            WebHeaders headers = rowHeaders.get(0);
            int headerLength = headers.size();

            for (int iHeaders = 0; iHeaders < headerLength; iHeaders++)
            {
                rowHeaderColumnsCount += headers.get(iHeaders).getColSpan();
            }
        }
        return rowHeaderColumnsCount;
    }

    /*
     * get the actual count of metric values columns
     */
    private int getMetricValueColumnsCount() throws WebObjectsException, WebBeanException
    {
        // Number of values in the first data row; 0 when the grid has no rows.
        int metricValueColumnsCount = 0;
        WebGridRows rows = getGridData().getWebReportGrid().getGridRows();

        // use the first row
        if (rows.size() > 0)
        {
            WebRow firstRow = rows.get(0);
            if (firstRow != null)
            {
                metricValueColumnsCount += firstRow.size();
            }
        }
        return metricValueColumnsCount;
    }

    /**
     * Writes a row of empty cells. For 3 it writes "<tr><td></td><td></td><td></td></tr>"; 0 or a
     * negative count writes "<tr></tr>".
     */
    private void renderEmptySingleRow(MarkupOutput output, int iEmptyMetricCells)
    {

        output.append("<tr>");
        if (iEmptyMetricCells > 0)
        {

            for (int i = 0; i < iEmptyMetricCells; i++)
            {
                output.append("<td></td>");
            }
        }

        output.append("</tr>");
    }

    /**
     * Renders the first row of the grid. Row spans above the maximum are
     * tracked so that the following rows can repeat the spanning cells.
     * 
     * @param output MarkupOutput object to output html to
     * @param bean ReportBean object to render the row for
     * @param rows the grid rows
     * @param showMetricValues flag if should show metrics
     */
    public void renderFirstSingleRow(MarkupOutput output, ReportBean bean, WebGridRows rows, boolean showMetricValues)
    {
        // No rows means no <tr> at all.
        if(rows.size() == 0)
        {
            return;
        }
        
        // Without an app context the browser type is 0, so tracking stays off.
        int browserType = getAppContext() == null ? 0 : getAppContext().getBrowserSettings().getBrowserTypeAndVersion();
        WebRow row = rows.get(0);
        onRowStart(row, output);
        
        // Tracking tall spans is turned on only for browser type 4096; any other type gets null
        // and writes full spans.
        if(browserType == 4096)
        {
            // A fresh map per render stops spans from an earlier render from leaking into this
            // one.
            extraRowInfo = new HashMap<Integer, RowSpanInfo>();
        }
        else
        {
            extraRowInfo = null;
        }
        
        if (showRowHeaders())
        {
            // The empty row axis cell spans all data rows, so it is written only in the first row.
            checkAndRenderEmptyRowHeader(output);
            // When renderNormalHeaders has set _removeEmptyCol, the first row leaves out its row
            // headers.
            if (!_removeEmptyCol)
            {
                renderRowHeaders(output, bean, row);
            }
        }

        if (showMetricValues)
        {
            if (showEmptyMetricAxis())
            {
                ReportGridCellMetricValue cell = newEmptyMetricValue();
                // With tracking, a span over MAX_ROW_SPAN is stored under EMPTY_METRIC_INDEX and
                // capped. For 10000 rows the cell gets 8190 here and the row at ordinal 8190 emits
                // the remaining 1810.
                int rowSpan = rows.size();
                if((rowSpan > MAX_ROW_SPAN) && (null != extraRowInfo))
                {
                    extraRowInfo.put(EMPTY_METRIC_INDEX, new RowSpanInfo(row.getOrdinal(), 0, rowSpan));
                    cell.setRowSpan(MAX_ROW_SPAN);
                }
                else
                {
                    cell.setRowSpan(rows.size());
                }
                cell.setColSpan(row.size());
                onMetricValue(cell, output);
            }
            else
            {
                renderMetricValues(output, bean, row);
            }
        }

        onRowEnd(row, output);
    }

    /**
     * Empty axes are shown only when both empty-axis features are available, drag and drop is
     * enabled, and, for documents, rw-interactive-view-mode-eplus is available too.
     */
    protected boolean showEmptyAxis()
    {
        boolean showEmptyAxis = isFeatureAvailable("check-show-empty-axis")
                && isFeatureAvailable("check-show-object-browser-data-tab");

        if (showEmptyAxis && isRWBean())
        {
            showEmptyAxis = isFeatureAvailable("rw-interactive-view-mode-eplus");
        }

        // Drag and drop is required because the empty cells serve as drop targets.
        return showEmptyAxis && isTrue(isDragAndDropEnabled);
    }

    /**
     * True when empty axes are allowed and the row axis (axis 1) has no units; failures and a null
     * template give false.
     */
    protected boolean showEmptyRowAxis()
    {
        if (!showEmptyAxis())
        {
            return false;
        }

        try
        {
            WebTemplate template = getViewBean().getViewInstance().getTemplate();

            if ((template != null) && (template.getAxis(1).size() == 0))
            {
                return true;
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "showEmptyRowAxis", e.getLocalizedMessage());
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "showEmptyRowAxis", e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * The column axis counts as empty only when it has no units and no metrics have to go there,
     * that is, the template has no metrics or they already sit on the rows.
     */
    protected boolean showEmptyColAxis()
    {
        if (!showEmptyAxis())
        {
            return false;
        }

        try
        {
            WebTemplate template = getViewBean().getViewInstance().getTemplate();
            // Columns are empty and no metrics need to be shown on them

            if (template.getAxis(2).size() == 0
                    && (!template.hasMetrics() || template.getRows().containsMetrics()))
            {
                return true;
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "showEmptyColAxis", e.getLocalizedMessage());
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "showEmptyColAxis", e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * True when empty axes are allowed and the template has no metrics at all; failures give
     * false.
     */
    protected boolean showEmptyMetricAxis()
    {
        if (!showEmptyAxis())
        {
            return false;
        }

        try
        {
            WebTemplate template = getViewBean().getViewInstance().getTemplate();

            if (!template.hasMetrics())
            {
                return true;
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "showEmptyMetricAxis", e.getLocalizedMessage());
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "showEmptyMetricAxis", e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * True when any of the three empty-axis cases applies.
     */
    protected boolean showEmptyAxisCssLink()
    {
        return showEmptyRowAxis() || showEmptyColAxis() || showEmptyMetricAxis();
    }

    /**
     * Writes the header cells of one row. It first re-emits tracked tall headers whose span
     * resumes on this row, then writes this row's own headers, splitting new tall spans, and
     * finally checks whether this row is the last expanded row.
     */
    public void renderRowHeaders(MarkupOutput output, ReportBean bean, WebRow row)
    {
        WebHeaders headers = row.getHeaderElements();
        int headerCount = headers.size();
        boolean rowExpanded = false;

        if (headerCount > 0)
        {
            WebHeader firstTitleHeader = headers.get(0);
            int rowOrdinal = firstTitleHeader.getOrdinal();
            int unitIndex = firstTitleHeader.getUnitIndex();
            
            // Units with an index below the first header's unit index have no header in this row
            // because earlier rows span over it; those are the only candidates to resume.
            if(null != extraRowInfo)
            {
                // Starts at 1; index 0 is also the key EMPTY_METRIC_INDEX used for the empty
                // metric cell.
                for(int i=1; i<unitIndex; i++)
                {
                    if(extraRowInfo.containsKey(i))
                    {
                        RowSpanInfo rowSpanInfo = extraRowInfo.get(i);
                        int rowSpan = rowSpanInfo.calculateRowSpan(rowOrdinal);
                        if(rowSpan > 0)
                        {
                            try
                            {
                                // Each form header is read back from the cached row, at
                                // consecutive indexes from the cached element index, and
                                // re-emitted with the new span.
                                int formsCount = rowSpanInfo.getFormsCount();
                                for(int formIdx=0; formIdx < formsCount; formIdx++)
                                {
                                    // A failure is logged and skips the remaining forms of that
                                    // unit for this row only.
                                    WebGridRows rows = getGridData().getWebReportGrid().getGridRows();
                                    WebRow webRow = rows.get(rowSpanInfo.getCachedRowIndex());
                                    WebHeaders webHeaders = webRow.getHeaderElements();
                                    WebHeader webHeader = webHeaders.get(rowSpanInfo.getCachedRowElementIndex() + formIdx);
                                    renderExtraRowHeader(output, webHeader, rowSpan);
                                }
                            }
                            catch (WebBeanException e)
                            {
                                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRowHeaders", "EXCEPTION", e);
                            }
                            catch (WebObjectsException e)
                            {
                                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRowHeaders", "EXCEPTION", e);
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < headerCount; i++)
            {
                WebHeader rowHeader = headers.get(i);
                int jsonProcessSpan = rowHeader.getRowSpan();
                int unitIndex2 = rowHeader.getUnitIndex();
                // With tracking on, a span above MAX_ROW_SPAN is recorded and written capped;
                // without tracking it goes to renderRowHeader unchanged.
                if((jsonProcessSpan > MAX_ROW_SPAN) && (null != extraRowInfo))
                {
                    // A second header of the same unit in the same row is another form of the
                    // record begun by the first, so only the form count grows.
                    if(extraRowInfo.containsKey(unitIndex2) && extraRowInfo.get(unitIndex2).getCachedRowIndex() == rowOrdinal)
                    {
                        RowSpanInfo rowSpanInfo = extraRowInfo.get(unitIndex2);
                        int formsCount = rowSpanInfo.getFormsCount();
                        rowSpanInfo.setFormsCount(formsCount + 1);
                    }
                    else
                    {
                        // The record keeps the row ordinal, this header's position i and the full
                        // span; i is later read back as the first form's index.
                        extraRowInfo.put(unitIndex2, new RowSpanInfo(rowOrdinal, i, jsonProcessSpan));
                    }
                    jsonProcessSpan = MAX_ROW_SPAN;
                    renderExtraRowHeader(output, rowHeader, jsonProcessSpan);
                }
                else
                {
                    // A total's text is shown only on the outermost total: not when it repeats its
                    // parent or when any ancestor is already a total.
                    boolean renderAggregatedTotals = renderTotal(rowHeader);
                    renderRowHeader(output, bean, rowHeader, renderAggregatedTotals);
                }
            }
        }
        else
        {
            // A row without headers still needs the empty cell under the column titles when
            // getExtraColumn() is true.
            checkAndRenderExtraColumn(output);
        }
        // Check whether this row matches the last expanded row
        WebHeaders expandedHeaders = (WebHeaders) ViewBean.expandedRow.get();
        // The row matches only when it has the same number of headers and each header's element ID
        // equals the one at the same position in the stored row.
        if ((expandedHeaders != null) && (headers.size() == expandedHeaders.size()))
        {
            rowExpanded = true;
            for (int i = 0, size = headers.size(); i < size; i++)
            {
                if (StringUtils.isNotEqual(headers.get(i).getWebElement().getID(), expandedHeaders.get(i).getWebElement().getID()))
                {
                    rowExpanded = false;
                    break;
                }
            }
            // On the first match, the 1-based ordinal is kept and the stored row is cleared, so
            // later rows cannot match again.
            if (rowExpanded)
            {
                // set the row ordinal of the last expanded row
                expandedRowOrdinal = row.getOrdinal() + 1;
                // reset the WebHeaders
                ViewBean.expandedRow.set(null);
            }
        }
    }

    /**
     * True for a total header whose parent is different and no ancestor is a total;
     * renderRowHeader blanks the text of other totals.
     */
    private static boolean renderTotal(WebHeader rowHeader)
    {
        return ReportTransformHelper.isTotal(rowHeader) && !rowHeader.isSameAsParent() && !ancestorContainsTotal(rowHeader);
    }

    /**
     * Walks parents up to the root and returns true at the first total; a header with no parent
     * gives false.
     */
    private static boolean ancestorContainsTotal(WebHeader rowHeader)
    {
        WebHeader parent = rowHeader.getParent();
        while (parent != null)
        {
            if (parent.isTotal())
            {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    /**
     * Shows total text unconditionally.
     */
    @Deprecated
    public void renderRowHeader(MarkupOutput output, ReportBean bean, WebHeader rowHeader)
    {
        renderRowHeader(output, bean, rowHeader, true);
    }

    /**
     * Writes one row header cell. Totals are dropped when ignoreSubtotal is on, and a total whose
     * text must not repeat shows a non-breaking space with no underline.
     */
    public void renderRowHeader(MarkupOutput output, ReportBean bean, WebHeader rowHeader, boolean isTotalTextRendered)
    {
        ReportGridCellRowHeader cell = newRowHeader(rowHeader);

        if (ReportTransformHelper.isTotal(rowHeader))
        {
            if (isTrue(ignoreSubtotal))
            {
                return;
            }

            if (!isTotalTextRendered)
            {
                cell.setText("&nbsp;");
                cell.setExtraStyle("text-decoration:none; ", true);
            }
        }

        onRowHeader(cell, output);
    }
    
    /**
     * Writes a header with an explicit row span, used for the capped first piece and for every
     * resumed piece of a tall header.
     */
    public void renderExtraRowHeader(MarkupOutput output, WebHeader rowHeader, int rowSpan)
    {
        ReportGridCellRowHeader cell = newRowHeader(rowHeader);
        cell.setRowSpan(rowSpan);
        onRowHeader(cell, output);
    }

    /**
     * Writes every value of the row in order through renderMetricValue.
     */
    public void renderMetricValues(MarkupOutput output, ReportBean bean, WebRow row)
    {
        for (int i = 0; i < row.size(); i++)
        {
            renderMetricValue(output, bean, row.get(i));
        }
    }

    /**
     * Each value cell comes from newMetricValue, so the first value rendered by this instance is
     * marked as the top-left value.
     */
    public void renderMetricValue(MarkupOutput output, ReportBean bean, WebRowValue rowValue)
    {
        // type 2 is a subtotal value
        if (rowValue.getType() == 2)
        {
            // If ignore subtotals, just return
            if (!isTrue(ignoreSubtotal))
            {
                onMetricValue(newMetricValue(rowValue), output);
            }
        }
        else
        {
            onMetricValue(newMetricValue(rowValue), output);
        }
    }

    /**
     * Renders empty row title cells for the accessible output.
     * 
     * @param output
     * @param bean
     * @param rowTitles
     */
    protected void renderRowTitlesAccessibility(MarkupOutput output, ReportBean bean,
            WebGridTitles rowTitles)
    {
        // Writes empty placeholder cells matching the row-title columns: one per subtitle when
        // subtitles are shown or the unit type is 2, otherwise one per column of the title's span.
        // A failing title is logged and gets no cells.
        for (int rt = 0; rt < rowTitles.size(); rt++)
        {
            try
            {
                WebTitle rowTitle = rowTitles.get(rt);

                int unitType = rowTitle.getWebTemplateUnit().getUnitType();

                if ((showSubtitle()) || (unitType == 2))
                {
                    for (int j = 0; j < rowTitle.getGridSubTitles().size(); j++)
                    {
                        ReportGridCellRowTitle cell = newRowTitle();
                        onRowTitle(cell, output);
                    }
                }
                else
                {
                    int span = rowTitle.getSpan();
                    for (int i = 0; i < span; i++)
                    {
                        ReportGridCellRowTitle cell = newRowTitle();
                        onRowTitle(cell, output);
                    }
                }
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRowTitlesAccessibility", "EXCEPTION", e);
            }
        }
    }

    /**
     * Writes each row title in order; renderRowTitle may hold the last one back under title
     * overlap.
     */
    public void renderRowTitles(MarkupOutput output, ReportBean bean, WebGridTitles rowTitles)
    {
        for (int i = 0; i < rowTitles.size(); i++)
        {
            renderRowTitle(output, bean, rowTitles.get(i));
        }
    }

    /**
     * Writes one row title, as one cell, one cell per subtitle, or a custom group block. Under
     * title overlap it holds the last title back for renderNormalHeaders instead.
     */
    public void renderRowTitle(MarkupOutput output, ReportBean bean, WebTitle rowTitle)
    {

        try
        {
            // With overlapping titles the last row title is kept and rendered
            // later together with the column titles.
            boolean overlapGridTitles = isFeatureAvailable("check-grid-titles-overlap")
                    && (rowTitle.isLast())
                    && (getGridData().getWebReportGrid().getColumnTitles().size() > 0);

            // Overlap requires the check-grid-titles-overlap feature, the last row title and at
            // least one column title.
            if(overlapGridTitles)
            {
                lastRowTitle = newRowTitle(rowTitle);
                // Tells the client that the grid's titles overlap, so it can lay out the combined
                // title cell.
                getClientSideHelper().getBonePropertiesGenerator().setProperty("overlapGridTitles", true);
            }
            else
            {
                int unitType = rowTitle.getWebTemplateUnit().getUnitType();
                int subTitleSize = rowTitle.getGridSubTitles().size();

                // Unit type 2 always gets one cell per subtitle, whatever showSubtitle returns.
                if ((showSubtitle(subTitleSize)) || (unitType == 2))
                {
                    for (int j = 0; j < subTitleSize; j++)
                    {
                        // Only types other than 2 can show the subtitle name alone; type 2 cells
                        // always show just the subtitle name in newRowTitle.
                        boolean subTitleOnly = (unitType != 2) && showSubTitleOnly(j);
                        ReportGridCellRowTitle cell = newRowTitle(rowTitle, j, subTitleOnly);
                        onRowTitle(cell, output);
                    }
                }
                else
                {
                    // Type 4 titles spanning several columns go to renderCustomGroups, with a row
                    // span equal to the summed column title spans so that they fill the title
                    // block.
                    if ((unitType == 4) && (rowTitle.getSpan() > 1))
                    {
                        ReportGridCellRowTitle title = newRowTitle(rowTitle);
                        int colTitleSpan = getColTitleSpan();

                        renderCustomGroups(output, title, colTitleSpan);
                    }
                    else
                    {
                        ReportGridCellRowTitle cell = newRowTitle(rowTitle);
                        onRowTitle(cell, output);
                    }
                }
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRowTitle", "EXCEPTION", e);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRowTitle", "EXCEPTION", e);
        }
    }

    /*
     * render a group of custom groups as one cell followed by empty cells.
     */
    protected void renderCustomGroups(MarkupOutput output, ReportGridCellRowTitle cell, int colTitleSpanCount) throws WebObjectsException, WebBeanException
    {
        // A row span of 0 becomes 1. With a title span of 3 and a column span sum of 2, the result
        // is one titled cell and two empty cells, each one column wide and two rows high.
        WebTitle rowTitle = cell.getWebTitle();
        int rowSpan = (colTitleSpanCount > 0) ? colTitleSpanCount : 1;
        
        cell.setRowSpan(rowSpan);
        cell.setColSpan(1);
        onRowTitle(cell, output);
        for (int j = 1; j < rowTitle.getSpan(); j++)
        {

            ReportGridCellRowTitle emptyCell = newRowTitle();
            // The empty cells take the title's CSS class so that they look like part of the same
            // block.
            emptyCell.setStyle(rowTitle.getCssClass());
            emptyCell.setText("");
            emptyCell.setColSpan(1);
            emptyCell.setRowSpan(rowSpan);
            onRowTitle(emptyCell, output);
        }
    }
    
    /**
     * Sums the spans of all column titles and caches the result. Spans 1 and 2 give 3; a null
     * title list or a sum of 0 gives 0, which is recomputed on each call.
     */
    protected int getColTitleSpan() throws WebObjectsException, WebBeanException
    {
        if(_colTitleSpan > 0)
        {
            return _colTitleSpan;
        }
        
        WebGridTitles colTitles = getGridData().getWebReportGrid().getColumnTitles();
        if(colTitles == null)
        {
            return _colTitleSpan;
        }
        
        for (int i = 0; i < colTitles.size(); i++)
        {
            _colTitleSpan += colTitles.get(i).getSpan();
        }
        
        return _colTitleSpan;
    }


    /**
     * Writes every header of one column-header row through renderColumnHeader.
     */
    public void renderColumnHeaders(MarkupOutput output, ReportBean bean, WebHeaders headers)
    {
        int headerCount = headers.size();
        for (int i = 0; i < headerCount; i++)
        {
            renderColumnHeader(output, bean, headers.get(i));
        }
    }

    /**
     * Merged mode writes one cell with the header's column span. Otherwise a header spanning 3
     * columns becomes three copies with span 1 each.
     */
    public void renderColumnHeader(MarkupOutput output, ReportBean bean, WebHeader colHeader)
    {
        if (mergeColHeader())
        {
            ReportGridCellColHeader header = newColHeader(colHeader);
            onColumnHeader(header, output);
        }
        else
        {
            // render the colspan amount of headers here with colspan of 1
            for (int i = 0; i < colHeader.getColSpan(); i++)
            {
                ReportGridCellColHeader header = newColHeader(colHeader);
                header.setColSpan(1);
                onColumnHeader(header, output);
            }
        }
    }

    /**
     * This generates the CSS Style link or the inline CSS definition.
     * 
     * @param output
     */
    public void renderCssLink(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderCssLink", output);
        }

        // Before XML status 3 the superclass handles the CSS link unchanged.
        if (_bean.getXMLStatus() != 3)
        {
            super.renderCssLink(output);
        }
        else if (!isNonViewableReport())
        {
            // Without built-in formatting the superclass link is used; non-viewable reports get no
            // CSS here at all.
            if (!useBuiltInFormat())
            {
                super.renderCssLink(output);
            }
            else
            {
                // See if CSS should be included inline
                if (ViewBeanTransformHelper.ignoreOldStyle(getViewBean()))
                {
                    // Inline CSS is produced only for reports; documents get nothing from this
                    // branch.
                    try
                    {
                        if (!isRWBean())
                        {
                            WebCSSHelper cssHelper = getGridData().getCSSHelper();
                            cssHelper.setParentFontSize(Float.valueOf(
                                    getFloatValue(cssParentFontSize)).doubleValue());
                            // The helper prefix is the CSS path followed by the CSS prefix, so
                            // generated selectors are scoped under both.
                            cssHelper.setPrefix(getStringValue(cssPathParameter)
                                    + getStringValue(cssPrefix));

                            // Use relative font?
                            if (isTrue(cssUseRelativeFont))
                                cssHelper.setUseRelativeFont(true);

                            // In an iframe request an empty table is written before the style
                            // block.
                            if (isIFrameRequest())
                                output.append("<table></table>");

                            // Datamart reports get no style tag ID; others get one chosen by
                            // whether the request comes through an iframe.
                            if (!isDatamart())
                            {
                                if (isIFrameRequest())
                                    cssHelper.setStyleTagId("gridStyleIFrame");
                                else
                                    cssHelper.setStyleTagId("gridStyle");
                            }

                            output.append(getCSSInformation(cssHelper));
                        }
                    }
                    catch (WebObjectsException e)
                    {
                        Log.logger.logp(
                                        Level.WARNING,
                                        CLASS_NAME,
                                        "renderCssLink",
                                        "Cannot render inline css definition. Could not retrieve gridData from view instance.",
                                        e);
                    }
                    catch (WebBeanException e)
                    {
                        Log.logger.logp(
                                        Level.WARNING,
                                        CLASS_NAME,
                                        "renderCssLink",
                                        "Cannot render inline css definition. Could not retrieve view instance from viewbean.",
                                        e);
                    }
                }
                else
                {
                    // Link the css file mapped from the report style name
                    if (!isRWBean())
                    {
                        // Maps the report's style name to a CSS file name with ".css" added.
                        String autoStyleName = ViewBeanTransformHelper.getReportStyleName(getViewBean());

                        String cssFileName = ReportTransformHelper.mapStyleNameToCssFileName(autoStyleName) + ".css";
                        cssFile.setValue(cssFileName);

                        // Turning built-in formatting off makes the superclass link the mapped
                        // file and changes what useBuiltInFormat() returns for later cells and
                        // getCssGrid.
                        useBuiltInFormatPara.setValue(Boolean.FALSE);

                        // An empty prefix defaults to "r-" so the linked style classes are found.
                        if (getStringValue(cssPrefix).length() == 0)
                        {
                            cssPrefix.setValue("r-");
                        }
                        super.renderCssLink(output);
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderCssLink");
        }
    }

    /**
     * Returns null when no helper is given.
     */
    protected String getCSSInformation(WebCSSHelper cssHelper)
    {
        String cssInfo = null;
        if (cssHelper != null)
            cssInfo = cssHelper.getCSS();

        return cssInfo;
    }



    /**
     * Writes nothing.
     */
    @Deprecated
    protected void buildDNDForEmptyGrid(MarkupOutput output)
    {
    }

    /**
     * Writes drill settings into the bone properties rather than into output; output and the
     * bean's use are limited to the result flags lookup. Design mode writes nothing.
     */
    @Deprecated
    protected void generateJavaScriptForDrill(MarkupOutput output, ReportBean bean)
    {
        // Do nothing in design mode.
        if (isDesignMode())
        {
            return;
        }

        JsonGenerator generator = getClientSideHelper().getBonePropertiesGenerator();

        if (isDhtml())
        {
            // drillOpenInNewWindow is the inverse of drill-open-in-same-window; drillIframeEnabled
            // needs both the iframe parameter and the i-frame feature.
            generator.setProperty("drillOpenInNewWindow", !isFeatureAvailable("drill-open-in-same-window"));
            generator.setProperty("drillIframeEnabled", isTrue(iframeEnabled) && isFeatureAvailable("i-frame"));

            // old format drill path importance information
            String oldFormatDrillPathImportance = null;
            if (ViewBeanTransformHelper.isDrillPathsInOldFormat(getViewBean()))
            {
                try
                {
                    // Result flag bit 0x10000 selects "3" and its absence "2"; when the flags
                    // cannot be read, "3" is used.
                    if ((bean.getReportInstance().getResultFlags() & 0x10000) != 0)
                    {
                        oldFormatDrillPathImportance = String.valueOf(3);
                    }
                    else
                    {
                        oldFormatDrillPathImportance = String.valueOf(2);
                    }
                }
                catch (WebBeanException we)
                {
                    // the result flags could not be retrieved
                    oldFormatDrillPathImportance = String.valueOf(3);
                }

                if (oldFormatDrillPathImportance != null)
                    generator.setProperty("oldFormatDrillPathImportance", oldFormatDrillPathImportance);
            }
        }

        // Script data for element lists is needed only in DHTML output when the context menu or
        // one of the two editors is active.
        if ((isTrue(isContextMenuEnabled) || _isDrillEditorOpen || _isFilterOnSelectionEditorOpen)
                && isDhtml())
        {
            WebEvent drillProcessEditorEvent = getDrillEditorProcessEvent();
            WebEvent filterEvent = getDrillFilterOnSelectionEvent();


            if (isTrue(isContextMenuEnabled))
            {

                generator.setProperty("drillRetainParentValue", (String) drillRetainParent.getValue());
                generator.setProperty("drillKeepThreshValue", (String) drillRetainThresholds.getValue());
            }

            // When the drill editor is open and its event exists, its argument name wins; the
            // filter event's name is used only otherwise.
            if (_isDrillEditorOpen || _isFilterOnSelectionEditorOpen)
            {
                if (_isDrillEditorOpen && drillProcessEditorEvent != null)
                {
                    generator.setProperty("drillElementListName",drillProcessEditorEvent.getArgumentName(23002));
                }
                else
                {
                    if (_isFilterOnSelectionEditorOpen && filterEvent != null)
                    {
                        generator.setProperty("drillElementListName",filterEvent.getArgumentName(30001));
                    }
                }
            }
        }

    }

    /**
     * This generates the data used in javascript for use in browse mode by the
     * column resize algorithm.
     * 
     * @param output
     * @param bean
     */
    @Deprecated
    protected void generateJavaScriptForResizeColumns(MarkupOutput output, ReportBean bean)
    {
        // grid will not be resized in design mode.
        if (isDesignMode())
        {
            // Resizing data is not generated in design mode.
            return;
        }

        if (isFeatureAvailable("rw-interactive-view-mode-eplus") && isDhtml())
        {
            Tag scriptTag = getTagsFactory().newScriptTag();
            MarkupOutput readyFunctionSection = scriptTag.getContent();
            try
            {
                // Sends the visible column range; for a start of 2 and 5 columns the script gets
                // iStartCol = 2 and iEndCol = 7, an exclusive end.
                WebGridWidths gridWidth = getGridWidths();
                int iStartCol = gridWidth.getColumns().getStartingColumn();
                int iEndCol = iStartCol + gridWidth.getColumns().size();

                readyFunctionSection.append("iStartCol = " + iStartCol + ";\n");
                readyFunctionSection.append("iEndCol = " + iEndCol + ";\n");
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "generateJavaScriptForResizeColumns", "EXCEPTION", e);
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "generateJavaScriptForResizeColumns", "EXCEPTION", e);
            }

            // The booleans are written as JavaScript assignments, e.g. "bAutoFit = true;", after
            // the column range.
            readyFunctionSection.append(
                    "bAutoFit = " + isFeatureAvailable("report-fixed-column-width") + ";\n");

            // Add the flag for outline mode
            readyFunctionSection.append(
                    "bOutlineMode = " + isFeatureAvailable("check-outline-mode") + ";\n");
            readyFunctionSection.append("bColHandlesInit = false;");

            // render the new script tag
            scriptTag.render(output);
        }
    }

    /**
     * Writes nothing.
     */
    @Deprecated
    protected void generatePreHTMLForResizeColumns(MarkupOutput output)
    {
    }

    /**
     * In DHTML with either editor open and the generateJSForDrillCheckBoxesForIncFetch parameter
     * true, writes a hidden input and an inline script that rebuild the drill check boxes from the
     * hiddenDrillValues request key.
     */
    @Deprecated
    protected void generateJSForDrillCheckBoxesForIncFetch(MarkupOutput output, ReportBean bean)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "generateJSForDrillCheckBoxesForIncFetch", output);
        }

        // Do nothing in design mode.
        if (isDesignMode())
        {
            return;
        }

        if (((_isDrillEditorOpen || _isFilterOnSelectionEditorOpen)
                && isTrue(generateJSForDrillCheckBoxesForIncFetch) && isDhtml()))
        {
            RequestKeys org_key = getRequestKeys();

            // Without request keys nothing is written.
            if (org_key != null)
            {
                // hiddenValues
                HTMLHelper.newInputHidden("hiddendrillvalues", "", newNamespaceEncoder()).render(output);

                StringBuilder buffer = new StringBuilder();

                buffer.append("url='");
                buffer.append(escapeJavaScriptString(org_key.getValue("hiddenDrillValues")));
                buffer.append("';");
                buffer.append("generateHiddenCheckBoxes();");

                ClientSideHelper.addInlineScript(output, getAppContext(), buffer);
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "generateJSForDrillCheckBoxesForIncFetch");
        }

    }

    /**
     * Escapes a value so that it can be placed inside a quoted JavaScript
     * string literal within an inline script.
     */
    private static String escapeJavaScriptString(String value)
    {
        // Null stays null; the caller then appends the text "null".
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Control characters, quotes, backslash, the characters < > & / and the two Unicode
            // line separators are escaped.
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '&' || c == '/' || c == '\u2028' || c == '\u2029')
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Deprecated
    public void renderBottom(MarkupOutput output, ReportBean bean)
    {
        // The truncation message comes before the incremental fetch controls.
        if (isReportTruncated())
        {
            renderMaxRowsLimitMessage(output);
        }

        if (isTrue(showIncreFetchForRowOnBottom))
        {
            renderIncreFetchOnRow(output, bean);
        }
    }

    /**
     * Always true, so the center section is always rendered.
     */
    public boolean hasCenter()
    {
        return true;
    }

    @Deprecated
    public void renderCenter(MarkupOutput output, ReportBean bean)
    {
        // Non-viewable reports get a message, grids with no data get the empty grid, and
        // everything else gets the full grid.
        if (isNonViewableReport())
        {
            renderNonViewableMessage(output);
        }
        else if (isGridEmpty())
        {
            renderEmptyGrid(output);
        }
        else
        {
            renderGrid(output);
        }
    }

    /**
     * This renders a message based on the type of non-viewable report.That is
     * if it is datamart, then it appropriately renders the message for
     * Datamarts.
     * 
     * @param output
     */
    public void renderNonViewableMessage(MarkupOutput output)
    {
        // The first matching case wins; a non-viewable report of none of the three kinds writes
        // nothing.
        if (isDatamart())
        {
            renderDatamartMessage(output);
        }
        else if (isCubeReport())
        {
            renderCubeReportMessage(output);
        }
        else if (isIncRefreshReport())
        {
            renderIncRefresReportMessage(output);
        }
    }

    /**
     * Renders the Datamart Message if the isDatamart condition returns true for
     * the report.
     * 
     * @param output
     */
    public void renderDatamartMessage(MarkupOutput output)
    {
        try
        {
            // Checks isDatamart again, so a direct call on another report type writes nothing.
            if (isDatamart())
            {
                String datamartTableName = getReportBean().getReportData().getDatamartTableName();

                Tag mSpan = getTagsFactory().newSpanTag();
                mSpan.setCssClass("mstrHighlighted");
                mSpan.getContent().append(getDescriptor(2839));
                mSpan.getContent().append(" ");
                // The table name is added through appendHtml, while the descriptor and the space
                // use append.
                mSpan.getContent().appendHtml(datamartTableName);
                renderMessageDiv(mSpan, output);
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDatamartMessage", "EXCEPTION", e);
            displayError(output, CLASS_NAME, "renderDatamartMessage", e);
        }

    }

    /**
     * Writes the server's message only when this is a cube report.
     */
    public void renderCubeReportMessage(MarkupOutput output)
    {
        if (isCubeReport())
        {
            renderNonViewableReportMessage(output);
        }
    }

    /**
     * Writes the server's message only when this is an incremental refresh report.
     */
    public void renderIncRefresReportMessage(MarkupOutput output)
    {
        if (isIncRefreshReport())
        {
            renderNonViewableReportMessage(output);
        }
    }

    /**
     * Renders the Message of the NonViewable Report.
     * 
     * @param output
     */
    private void renderNonViewableReportMessage(MarkupOutput output)
    {
        try
        {
            Tag messageSpan = getTagsFactory().newSpanTag();
            messageSpan.setCssClass("mstrHighlighted");
            // Any exception, including a missing message, is logged and displayed in place of the
            // message.
            String message = getReportBean().getReportInstance().getMessage(false).getMessageText();
            messageSpan.getContent().appendHtml(message);
            renderMessageDiv(messageSpan, output);
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderNonViewableReportMessage", "EXCEPTION",
                    e);
            displayError(output, CLASS_NAME, "renderNonViewableReportMessage",
                    e);
        }
    }

    /**
     * Renders the message inside the static grid div.
     * 
     * @param span
     * @param output
     */
    private void renderMessageDiv(Tag span, MarkupOutput output)
    {
        // The message div gets the bone ID as name and id and the mstrGridStatic script class, so
        // the client treats it as a static grid.
        Tag contentDiv = getTagsFactory().newDivTag();

        contentDiv.setAttribute("name", getBoneId());
        contentDiv.setAttribute("id", getBoneId());
        contentDiv.setAttribute("scriptClass", "mstrGridStatic");

        contentDiv.addChild(span);

        contentDiv.render(output);
    }


    /**
     * Writes two descriptors in a highlighted span between line breaks.
     */
    public void renderMaxRowsLimitMessage(MarkupOutput output)
    {
        output.append("<BR />\n");
        output.append("<SPAN CLASS=\"highlighted\">" + getDescriptor(1019) + " "
                + getDescriptor(1111) + "</SPAN>");
        output.append("<BR />\n");
    }

    /**
     * Builds the full grid: shell div, optional lock container, table with col tags, headers then
     * data, then lock data and an optional wait div. Headers must come before data because header
     * rendering sets state that the data rows read.
     */
    public void renderGrid(MarkupOutput output)
    {
        // dependency on Outline Mode
        addDynamicScriptFile("raOutlineModeImpl.js", "mstrRaOutlineModeImplScript");

        Tag gridShell = renderGridShell();
        MarkupOutput gridShellOutput = gridShell.getContent();

        // Render the lock headers container
        if (isEmptyGrid() == false)
        {
            // When the grid has titles, the table goes into the lock container instead of directly
            // into the shell.
            Tag lock4 = getLockHeaderTag();
            if (lock4 != null)
            {
                gridShell.addChild(lock4);
                gridShellOutput = lock4.getContent();
            }
        }

        Tag grid = generateGridTable();
        // Adds "view-grid" and, when the wrap preference applies, " charWrap" to the existing
        // table class.
        grid.setCssClass(grid.getCssClass() + " view-grid" + getCharacterWrapCssClass());

        renderColTags(grid.getContent());

        Date firstDate = new Date();

        // Headers are rendered before data, so _removeEmptyCol and lastRowTitle are already set
        // when rows are written.
        renderLayout(grid.getContent(), getReportBean());
        renderData(grid.getContent(), getReportBean());


        Date secondDate = new Date();

        // Only the time for headers and data is measured, not the shell or col tags.
        logTimeRequired(firstDate, secondDate);

        // Renders into the lock container's content when one was added, otherwise into the shell.
        grid.render(gridShellOutput);

        if (isEmptyGrid() == false)
        {
            // Only sets bone properties and a script dependency; nothing is written to the shell.
            renderLockHeadersInfo(gridShell.getContent());
        }

        // The wait div is added after the table, with the ID bone ID plus "_wait".
        if (isLockedHeaders())
        {
            Tag gridWait = getTagsFactory().newDivTag();
            gridWait.setCssClass("gridWait");
            gridWait.setId(getBoneId() + "_wait");
            gridShell.addChild(gridWait);
        }
        gridShell.render(output);
    }

    /**
     * Writes a two-by-two placeholder table: an empty row title and an empty column header on top,
     * an empty row header and an empty metric value below, for dropping objects into.
     */
    public void renderDropZones(MarkupOutput output)
    {

        // render grid shell
        Tag gridShell = renderGridShell();
        MarkupOutput gridTagOutput = gridShell.getContent();

        Tag grid = generateGridTable();
        grid.setCssClass(grid.getCssClass() + " view-grid");

        renderColTags(grid.getContent());

        onRowStart(grid.getContent());

        ReportGridCellRowTitle rowTitle = newEmptyRowTitle();

        onRowTitle(rowTitle, grid.getContent());

        ReportGridCellColHeader colHeader = newEmptyColHeader();

        onColumnHeader(colHeader, grid.getContent());

        onRowEnd(grid.getContent());

        onRowStart(grid.getContent());

        ReportGridCellRowHeader rowHeader = newEmptyRowHeader();
        onRowHeader(rowHeader, grid.getContent());

        ReportGridCellMetricValue metricValue = newEmptyMetricValue();

        onMetricValue(metricValue, grid.getContent());

        onRowEnd(grid.getContent());

        grid.render(gridTagOutput);

        gridShell.render(output);
    }


    /**
     * The shell div carries the bone attributes, including id, script class and overflow style.
     */
    private Tag renderGridShell()
    {
        Tag shell = getTagsFactory().newDivTag();
        shell.setAttributes(getAttributesBoneDiv());
        return shell;
    }

    /**
     * Generates the Div for the Lock Headers Grid Container
     * 
     * @return the container tag
     */
    protected Tag getLockHeaderTag()
    {
        // The container's ID is the bone ID plus "divLock4", and its class is divLock4.
        Tag lock4 = getTagsFactory().newDivTag();
        lock4.setId(getBoneId() + "divLock4");
        lock4.setCssClass("divLock4");
        lock4.setAttribute("height", "100%");
        lock4.setAttribute("width", "100%");

        // accessible output uses a scrolling container of the container size
        if (is508())
        {
            // For 508 output the container scrolls at the configured size; the default "-1" yields
            // "height: -1px; width:-1px;".
            lock4.setStyle("overflow: auto; height: " + containerHeight() + "; width:"
                    + containerWidth() + ";");
        }

        return lock4;
    }

    /**
     * Returns true if the current report requires headers to be locked.
     * 
     * @return
     */
    protected boolean isLockedHeaders()
    {
        // Only DHTML output locks headers: shown column headers with check-lock-column-headers, or
        // shown row headers with check-lock-row-headers.
        return ((isDhtml())
                && ((showColHeaders() && isFeatureAvailable("check-lock-column-headers")) || (showRowHeaders() && isFeatureAvailable("check-lock-row-headers"))));
    }

    /**
     * Logs the time required to construct the grid, its name and its numbers
     * of rows and columns.
     * 
     * @param startTime
     * @param endTime
     */
    private void logTimeRequired(Date startTime, Date endTime)
    {
        // Does nothing unless INFO is loggable, so the grid lookups cost nothing otherwise.
        if (Log.logger.isLoggable(Level.INFO))
        {
            long timeDiff = endTime.getTime() - startTime.getTime();
            String objName = "Unknown";
            int rows = -1;
            int columns = -1;
            int rowTitleCount = -1;
            int rowHeaderCount = -1;
            int colTitleCount = -1;
            int colHeaderCount = -1;

            try
            {
                if (getReportBean() != null)
                {
                    objName = getReportBean().getObjectName();
                    rows = getGridData().getWebReportGrid().getGridRows().size();
                    rowTitleCount = getGridData().getWebReportGrid().getRowTitles().size();
                    rowHeaderCount = getGridData().getWebReportGrid().getRowHeaders().size();
                    colTitleCount = getGridData().getWebReportGrid().getColumnTitles().size();
                    colHeaderCount = getGridData().getWebReportGrid().getColumnHeaders().size();
                    // Columns are the row title count plus the first row's value count. An empty
                    // grid throws here, and the values not yet set stay at -1.
                    columns = rowTitleCount + getGridData().getWebReportGrid().getGridRows().get(0).size();
                }
            }
            catch (Exception e)
            {
                // A lookup failure is logged, and the summary line is still written with whatever
                // counts were gathered.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "logTimeRequired", "EXCEPTION", e);
            }
            String titles = "CH: " + colHeaderCount + " || CT: " + colTitleCount
                    + " || RH: " + rowHeaderCount + " || RT: " + rowTitleCount;
            Log.logger.log(Level.INFO, "Report: " + objName + " || Rows: " + rows + " || Columns: "
                    + columns + " || " + titles + " || Time: " + timeDiff);
        }
    }

    protected boolean isSpecifyWidthForCell()
    {      
        return _specifyWidthForCell;
    }

    protected boolean isSpecifyIdForTitleCell()
    {
        return _specifyIdForTitleCell;
    }

    /**
     * Builds a hidden, absolutely placed scrolling div whose ID is the bone ID plus the class
     * name, at the given z-index. The output argument is not written to.
     */
    private Tag getLockHeaderDivInfo(MarkupOutput output, String className, int zIndex)
    {
        Tag lock = getTagsFactory().newDivTag();
        lock.setId(getBoneId() + className);
        lock.setCssClass(className);
        lock.setStyle("position: absolute; z-Index: " + zIndex + "; top: 0px; overflow: scroll; visibility: hidden;");
        lock.setAttribute("height", "100%");
        lock.setAttribute("width", "100%");
        return lock;
    }

    /**
     * Sends useLockset and adds the lock script; the output argument is not written to.
     */
    protected void renderLockHeadersInfo(MarkupOutput output)
    {
        getClientSideHelper().getBonePropertiesGenerator().setProperty("useLockset", isLockedHeaders());
        getClientSideHelper().addScriptDependency("mstrLockSet.js", "lockSetScript");
    }
    
    /**
     * Renders the headers with column headers shown as the report setting says, through the
     * five-argument renderLayout.
     */
    public void renderGridHeaders(MarkupOutput output)
    {
        renderLayout(output, this.getReportBean(), true, true, showColHeaders());
    }

    /**
     * Without column headers, only the row titles are written; otherwise the full header rows.
     * Failures are logged and shown in the output.
     */
    protected void renderGridHeaders(MarkupOutput output, boolean showColHeaders)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderGridHeaders", new Object[] {output, String.valueOf(showColHeaders)});
        
        try
        {
            WebReportGrid grid = getGridData().getWebReportGrid(); 

            if (grid.getColumnHeaders().isEmpty())
            {
                renderEmptyColumnHeaders(output);
            }
            else
            {
                renderNormalHeaders(output, showColHeaders);
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderGridHeaders", "EXCEPTION", e);
            displayError(output, CLASS_NAME, "renderLayout", e);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderGridHeaders", "EXCEPTION", e);
            displayError(output, CLASS_NAME, "renderLayout", e);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderGridHeaders");
    }

    /**
     * Writes one table row per column-header row. Row titles go in the first row; column titles
     * are placed into rows through three counters; the column headers follow in every row.
     */
    private void renderNormalHeaders(MarkupOutput output, boolean showColHeaders) throws WebObjectsException, WebBeanException
    {
        // One row is rendered for each set of column headers, together with
        // the row titles and the column titles.
        WebReportGrid grid = getGridData().getWebReportGrid();
        WebGridHeaders colHeaderRows = grid.getColumnHeaders();
        WebGridTitles columnTitles = grid.getColumnTitles();
        WebGridTitles rowTitles = grid.getRowTitles();
        // The last row title is needed for overlap and is null when there are no row titles.
        WebTitle lastWebRowTitle = (!rowTitles.isEmpty()) ? rowTitles.get(rowTitles.size() - 1) : null;
        
        // whether row titles overlap (force repetition)
        boolean bRowTitlesOverlap = (lastWebRowTitle != null && lastWebRowTitle.getSpan() > 1
                && isFeatureAvailable("check-grid-titles-overlap"));

        // Index of the header row being written.
        int colHeaderRow = 0;
        // Index of the next column title to place.
        int colTitlesIndex = 0;
        // Position inside that title's subtitles; above 0 means the title is still being written
        // one subtitle per row.
        int colTitlesSubTitleIndex = 0;
        // Rows left before the next title may start. It is set to the title's span when a title
        // starts and reduced by one per header row, so the next title is tried only when it
        // reaches 0.
        int colTitlesEndRow = 0;

        // iterate over each set of colHeaders
        while (colHeaderRow < colHeaderRows.size())
        {
            WebHeaders currentColHeaderRow = colHeaderRows.get(colHeaderRow);
            // Header rows use onRowStart(output), which writes the fixed header row class.
            onRowStart(output);

            if(showTitles())
            {
                // Row Titles Column
                if (rowTitles.isEmpty())
                {
                    // Without row titles, one empty row title cell spans all header rows, written
                    // in the first row only.
                    if (showEmptyAxis() && colHeaderRow == 0)
                    {                            
                        ReportGridCellRowTitle rowTitle = newEmptyRowTitle();
                        rowTitle.setRowSpan(colHeaderRows.size());
                        onRowTitle(rowTitle, output);
                    }
                }
                else
                {
                    // Real row titles cover all header rows from the first row; later rows repeat
                    // empty placeholders only for output format 4.
                    if (colHeaderRow == 0)
                    {
                        renderRowTitles(output, this.getReportBean(), rowTitles);
                    }
                    else if (_bean.getOutputFormat() == 4)
                    {
                        renderRowTitlesAccessibility(output, this.getReportBean(), rowTitles);
                    }
                }

                // Column Titles
                if (!columnTitles.isEmpty() && (colTitlesIndex < columnTitles.size()) && (colTitlesEndRow == 0 || colTitlesSubTitleIndex > 0))
                {
                    // A title is placed only on a header row whose first header belongs to it.
                    WebTitle columnTitle = columnTitles.get(colTitlesIndex);

                    if (currentColHeaderRow.get(0).getTitle().equals(columnTitle))
                    {
                        // The span is taken when a title begins, not for each of its subtitles.
                        if (colTitlesSubTitleIndex == 0)
                            colTitlesEndRow = columnTitle.getSpan();
                        
                        // Render the column title subtitles
                        if ((columnTitle.getType() == 2
                                && columnTitle.getGridSubTitles().size() > 0)
                                || (showSubtitle(columnTitle.getGridSubTitles().size())))
                        {

                            // A subtitle-only caption applies only to types other than 2.
                            boolean subTitleOnly = columnTitle.getType() != 2
                                    && showSubTitleOnly(colTitlesSubTitleIndex);

                            // When a last row title is being held and the last row title spans
                            // several columns, each subtitle cell widens to that span.
                            if (lastRowTitle != null && lastWebRowTitle != null && lastWebRowTitle.getSpan() > 1)
                            {
                                ReportGridCellColTitle colTitle = newColTitle(columnTitle,
                                        columnTitle.getGridSubTitles().get(colTitlesSubTitleIndex),
                                        colTitlesSubTitleIndex, subTitleOnly);
                                colTitle.setColSpan(lastWebRowTitle.getSpan());
                                onColumnTitle(colTitle, output);

                            }
                            else
                            {
                                onColumnTitle(
                                        newColTitle(columnTitle,
                                                columnTitle.getGridSubTitles().get(colTitlesSubTitleIndex),
                                                colTitlesSubTitleIndex, subTitleOnly), output);
                            }
                            // One subtitle goes in each header row; after the last one the next
                            // title becomes current.
                            colTitlesSubTitleIndex++;


                            // If we reached the last subtitle, we increment the next column title
                            if (colTitlesSubTitleIndex == columnTitle.getGridSubTitles().size())
                            {
                                colTitlesIndex++;
                                colTitlesSubTitleIndex = 0;
                            }

                        }
                        else
                        {
                            // In the header row of the last column title, the held row title is
                            // written here unless it is the metrics title (type 3).
                            if ((lastRowTitle != null && columnTitle.isLast() && (lastRowTitle.getWebTitle() != null && lastRowTitle.getWebTitle().getType()!= 3)))
                            {
                                int subTitleSize = lastRowTitle.getWebTitle().getGridSubTitles().size();
                                // Subtitles are written individually unless outline mode is on.
                                if (showSubtitle(subTitleSize) && !isFeatureAvailable("check-outline-mode"))
                                {
                                    // render subtitles
                                    for (int j = 0; j < subTitleSize; j++)
                                    {
                                        onRowTitle(newRowTitle(lastWebRowTitle, j, showSubTitleOnly(j)), output);
                                    }
                                    
                                }
                                else if (lastRowTitle.getWebTitle().getType() == 4)
                                {
                                    // Type 4 gets its title cell plus empty cells, one row high.
                                    renderCustomGroups(output, lastRowTitle, 1);
                                }
                                else if (lastRowTitle.getWebTitle().getType() == 2)
                                {
                                    // Type 2 repeats the held title's row span on every subtitle
                                    // cell.
                                    int rowSpan = lastRowTitle.getRowSpan();
                                    for (int j = 0; j < subTitleSize; j++)
                                    {
                                        ReportGridCellRowTitle title = newRowTitle(lastRowTitle.getWebTitle(),j);
                                        title.setRowSpan(rowSpan);
                                        onRowTitle(title, output);
                                    }
                                        
                                }
                                else
                                {
                                    onRowTitle(lastRowTitle, output);
                                }

                            }
                            else if (!columnTitle.isLast() && bRowTitlesOverlap)
                            {
                                // render the matrix column titles in each cell
                                int span = lastWebRowTitle.getSpan();
                                // In outline mode, titles of types other than 4 use a span of 1
                                // instead of the row-title span.
                                if (isFeatureAvailable("check-outline-mode") &&
                                        lastRowTitle.getWebTitle().getType() != 4)
                                {
                                    span = 1;
                                }

                                // Non-last column titles stretch across the row-title columns when
                                // the last row title overlaps.
                                renderColumnTitle(output, this.getReportBean(), columnTitle, span);
                            }
                            else if (colHeaderRows.size() == 1 && rowTitles.isEmpty() 
                                && columnTitle.getType() == 3
                                && isFeatureAvailable("check-grid-titles-overlap"))
                            {

                                // No cell is written; the flag makes the data rows leave out the
                                // row-header column that this title would have needed.
                                _removeEmptyCol = true;
                            }
                            else
                            {
                                // render the column title normally
                                renderColumnTitle(output, this.getReportBean(), columnTitle);
                            }
                            // Every non-subtitle path moves to the next title, including the one
                            // that writes no cell.
                            colTitlesIndex++;
                        }
                    }
                }
            }

            if(showColHeaders)
            {
                // With an empty column axis, one empty header replaces the real headers in each
                // row.
                if(showEmptyColAxis())
                {
                    onColumnHeader(newEmptyColHeader(), output);
                }
                else
                {
                    renderColumnHeaders(output, this.getReportBean(), currentColHeaderRow);
                }

            }

            onRowEnd(output);

            colHeaderRow++;
            // Reduced once per header row, so a title with span 2 blocks the next title for one
            // row.
            colTitlesEndRow--;
        }
    }

    /**
     * Without column headers, a single title row is written only when there are row titles,
     * followed by an empty column header when the column axis is empty.
     */
    private void renderEmptyColumnHeaders(MarkupOutput output)
    {
        if (showTitles())
        {
            try
            {
                WebGridTitles rowTitles = getGridData().getWebReportGrid().getRowTitles();

                // without column headers only the row titles are rendered
                if (!rowTitles.isEmpty())
                {
                    onRowStart(output);

                    renderRowTitles(output, this.getReportBean(), rowTitles);

                    if (showEmptyColAxis())
                    {
                        onColumnHeader(newEmptyColHeader(), output);
                    }

                    onRowEnd(output);
                }
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderEmptyColumnHeaders", "EXCEPTION",
                        e);
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderEmptyColumnHeaders", "EXCEPTION",
                        e);
            }
        }
    }


    /**
     * Renders only titles, with column headers off.
     */
    protected void renderGridTitles(MarkupOutput output)
    {
        renderLayout(output, this.getReportBean(), true, true, false);
    }

    /**
     * Renders the data rows with metric values through the deprecated renderData.
     */
    public void renderGridData(MarkupOutput output)
    {
        ReportBean bean = getReportBean();
        renderData(output, bean, true);
    }
    
    /**
     * Writes all data rows: the first through renderFirstSingleRow to set up span tracking, the
     * rest through renderSingleRow. The stored expanded row is always cleared at the end, even
     * after a failure.
     */
    protected void renderGridData(MarkupOutput output, boolean showMetricValues)
    {
        try
        {
            ReportBean bean = getReportBean();
            WebReportGrid grid = getGridData().getWebReportGrid();
            WebGridRows rows = grid.getGridRows();

            int rowCount = rows.size();
            if (rowCount == 0)
            {
                // No rows gives a placeholder row only when empty axes are shown; otherwise
                // nothing.
                if (showEmptyAxis())
                {
                    renderEmptyGridRows(output);
                }
            }
            else
            {
                // The first row must go first because it creates extraRowInfo for the rows after
                // it.
                renderFirstSingleRow(output, bean, rows, showMetricValues);

                for (int i = 1; i < rowCount; i++)
                {
                    WebRow row = rows.get(i);
                    renderSingleRow(output, bean, row, showMetricValues);
                }
            }
        }
        catch(WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderGridData", "EXCEPTION", e);
        }
        catch(WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderGridData", "EXCEPTION", e);
        }
        finally
        {
            // Reset the expanded row information
            ViewBean.expandedRow.set(null);
        }
    }

    /**
     * Writes one placeholder row for a grid with metric column titles but no data: optional empty
     * and extra row headers, then an empty value cell spanning the last column-header row.
     */
    protected void renderEmptyGridRows(MarkupOutput output) throws WebObjectsException,
            WebBeanException
    {
        // generate row if there is no data but has metric column titles
        onRowStart(output);

        checkAndRenderEmptyRowHeader(output);
        checkAndRenderExtraColumn(output);

        WebGridHeaders webGridHeaders = getGridData().getWebReportGrid().getColumnHeaders();

        // The column title count is used as the number of header rows; with two titles, header row
        // 1 gives the span.
        int colTitileCount = getColTitleCount();
        WebHeaders colHeaders = webGridHeaders.get(colTitileCount - 1);

        ReportGridCellMetricValue cell = newEmptyMetricValue();
        cell.setColSpan(colHeaders.size());
        onMetricValue(cell, output);

        onRowEnd(output);
    }

    /**
     * Writes an empty row header when getExtraColumn() is true; failures are logged and nothing is
     * written.
     */
    protected void checkAndRenderExtraColumn(MarkupOutput output)
    {
        try
        {
            if (getExtraColumn())
            {
                // empty cell for extra column
                onRowHeader(newRowHeader(), output);
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "checkAndRenderExtraColumn", "EXCEPTION", e);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "checkAndRenderExtraColumn", "EXCEPTION", e);
        }
    }

    /**
     * Writes the empty row axis cell spanning every data row when the row axis is empty; failures
     * are logged.
     */
    protected void checkAndRenderEmptyRowHeader(MarkupOutput output)
    {
        try
        {
            if (showEmptyRowAxis())
            {
                ReportGridCellRowHeader rowHeader = newEmptyRowHeader(getGridData().getWebReportGrid().getGridRows().size());
                onRowHeader(rowHeader, output);
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "checkAndRenderEmptyRowHeader", "EXCEPTION",
                    e);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "checkAndRenderEmptyRowHeader", "EXCEPTION",
                    e);
        }
    }

    /**
     * The extra column is needed when titles are shown, there are column titles but no row titles,
     * and the column was not removed. The answer is cached on the first call, so later changes to
     * _removeEmptyCol are not seen.
     */
    protected boolean getExtraColumn() throws WebObjectsException, WebBeanException
    {
        if (_extraColumn == EnumTriStateIndicator.MAYBE)
        {
            WebReportGrid grid = getGridData().getWebReportGrid();
            _extraColumn = EnumTriStateIndicator.mapFromBoolean(
                    showTitles() && grid.getRowTitles().isEmpty()
                    && grid.getColumnTitles().size() > 0 && !_removeEmptyCol);
        }

        return _extraColumn.mapToBoolean();
    }

    /**
     * Counts column-axis units, or the sum of their subtitles when subtitles are shown. Two
     * attributes with 2 and 3 forms plus a metrics unit give 6; a failure returns the count so
     * far.
     */
    protected int getColTitleCount()
    {
        int numColTitles = 0;

        try
        {
            WebTemplate template = getViewBean().getViewInstance().getTemplate();

            WebAxis colAxis = template.getAxis(2);

            // get number of column titles
            if (!showSubtitle())
            {
                numColTitles = colAxis.size();
            }
            else
            {
                for (int i = 0; i < colAxis.size(); i++)
                {
                    WebTemplateUnit unit = colAxis.get(i);
                    numColTitles += getSubtitlesCount(unit);
                }
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getColTitleCount", "EXCEPTION", e);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getColTitleCount", "EXCEPTION", e);
        }


        return numColTitles;
    }

    /**
     * Units of type 1 count their forms and every other unit counts 1; a unit of type 1 with no
     * forms list also counts 1.
     */
    protected int getSubtitlesCount(WebTemplateUnit unit)
    {
        int subTitlesCount = 1;
        if (unit.getUnitType() == 1)
        {
            WebTemplateAttribute attribute = (WebTemplateAttribute) unit.getTarget();
            WebAttributeForms forms = attribute.getForms();
            if (forms != null)
            {
                subTitlesCount = forms.size();
            }
        }
        return subTitlesCount;
    }

    /**
     * Renders the row headers only, without metric values.
     * 
     * @param output
     */
    protected void renderRowHeaders(MarkupOutput output)
    {
        // Writes the data rows without metric values, so only row headers appear.
        ReportBean bean = getReportBean();
        renderData(output, bean, false);
    }

    public void renderColTags(MarkupOutput output)
    {
        // Col tags are written for DHTML output, or whenever fixed column widths are on.
        if (isDhtml() || isFeatureAvailable("report-fixed-column-width"))
        {
            // documents need to consider the zoom and dpi
            int dpi = 96;
            double zoomRatio = 1.0;
            // Documents take dpi and zoom from the parameters; reports keep 96 and 1.0, so widths
            // pass through unchanged.
            if(isRWBean())
            {
                dpi = getIntValue(dpiConversion);
                zoomRatio = (double)(getIntValue(zoomFactor))/100;
            }

            Tag colGroup = getTagsFactory().newTag("colgroup");

            renderColTagsHtml(colGroup.getContent(), dpi, zoomRatio);

            colGroup.render(output);
        }
    }

    /**
     * Writes one col tag per grid column, plus extra ones for empty axes. Widths are converted
     * with dpi and zoom, and some browser types get adjustments.
     */
    protected void renderColTagsHtml(MarkupOutput output, int dpi, double zoomRatio)
    {
        boolean bColumnTitlesOverlap = false;
        ViewBean viewBean = this.getViewBean();

        try
        {
            // A null anywhere in this lookup chain disables overlap instead of failing the
            // rendering.
            bColumnTitlesOverlap = getViewBean().isFeatureAvailable("check-grid-titles-overlap");

            // outline mode disables overlap when the last row unit is of type 2
            if (isFeatureAvailable("check-outline-mode"))
            {
                // In outline mode, a last row unit of type 2 disables overlap.
                WebAxis axis = getViewBean().getViewInstance().getTemplate().getRows();
                int axisSize = axis.size();
                if (axisSize > 0 && axis.get(axisSize - 1).getUnitType() == 2)
                {
                    bColumnTitlesOverlap = false;
                }
            }
        }
        catch (NullPointerException e)
        {
            bColumnTitlesOverlap = false;
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderColTagsHtml" , "Could not set retrieve WebTemplate from WebViewInstance: " + e.getLocalizedMessage());
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderColTagsHtml", "Could not set retrieve WebViewInstance from ViewBean: " + e.getLocalizedMessage());
        }

        try
        {
            WebTemplate template = viewBean.getViewInstance().getTemplate();
            WebGridWidths gridWidth = viewBean.getViewInstance().getGridWidths();

            // With no row units and either several column units or column units without metrics,
            // overlap is turned off here too.
            if (bColumnTitlesOverlap && (template.getRows().size() == 0)
                    && (template.getColumns().size() > 1
                            || (template.getColumns().size() >= 1 && !template.hasMetrics())))
            {
                bColumnTitlesOverlap = false;
            }

            // The empty row axis gets its own first column at the default grid width.
            if ((showEmptyRowAxis()) && (showRowHeaders()))
            {
                // first column (empty) for the empty row axis
                output.append("<col key=\"3\" style=\"width: "
                        + String.valueOf(gridWidth.getDefaultGridWidth() / 96.0 * dpi * zoomRatio) + "px;\" />");
            }

            // Column widths are read through getColumns(false).
            WebColumns columns = gridWidth.getColumns(false);

            boolean bIE = false;
            boolean collapseRowTitlesColumn = false;
            boolean bMobileSafari = false;
            boolean bAndroid = false;
            
            // Browser flags are set only when the bean context is an AppContext; otherwise they
            // all stay false.
            if (viewBean.getBeanContext() instanceof AppContext)
            {
                int nBrowserType = ((AppContext) viewBean.getBeanContext()).getBrowserSettings().getBrowserTypeAndVersion();
                // Browser types are tested by bit masks and exact values as written; these flags
                // choose the width adjustments below.
                bIE = (nBrowserType & 0x100) == 256;
                collapseRowTitlesColumn = (nBrowserType & 0x170) == 368 || (nBrowserType & 0x170) == 352;
                bMobileSafari = (nBrowserType == 4096);
                bAndroid = (nBrowserType == 2048);
            }
            
            // Column headers count as hidden here only when the setting equals "0".
            String columnHeaderViz = ViewBeanTransformHelper.ReadReportSettings(viewBean, "Template Formatting", "ShowColumnHeaders");
            boolean showColHdrs = !columnHeaderViz.equals("0");
            
            WebGridTitles rowTitles = getGridData().getWebReportGrid().getRowTitles();
            // Index of the last column that belongs to the row titles, after resolving title
            // units.
            int lastEffectiveColumn = rowTitles.getResolvedTitleUnits(true).size() - 1;

            // Under the bIE and collapseRowTitlesColumn flags, each type 4 title adds its extra
            // span and overlap adds one more column.
            if (bIE && collapseRowTitlesColumn)
            {
                for (int j = 0; j < rowTitles.size(); j++)
                {
                    WebTitle rowTitle = rowTitles.get(j);
                    
                    // custom groups span several columns
                    if (rowTitle.getType() == 4)
                    {                        
                        lastEffectiveColumn += (rowTitle.getSpan() - 1);
                    }
                }
                
                if (bColumnTitlesOverlap)
                {
                    lastEffectiveColumn++;
                }
            }
            
            for (int i = 0; i < columns.size(); i++)
            {
                WebColumn col = columns.get(i);
                // Under overlap, columns keyed "2" get no col tag.
                if (!col.getKey().equalsIgnoreCase(String.valueOf(2))
                        || !bColumnTitlesOverlap)
                {
                    output.append("<col");
                    // Column Key
                    output.append(" key=\"");
                    output.append(col.getKey());
                    output.append("\" style=\"");

                    if (viewBean.isFeatureAvailable("report-fixed-column-width"))
                    {
                        output.append(" width: ");
                        
                        double colTitlesWidth = col.getWidth();

                        // With those browser flags and shown column headers, widths above 1 lose
                        // one pixel.
                        if (bIE && collapseRowTitlesColumn && showColHdrs && colTitlesWidth > 1.0)
                        {
                            colTitlesWidth -= 1.0;
                        }

                        // For the bMobileSafari and bAndroid types, a zero or negative width
                        // becomes "0%"; any other width is converted as width / 96 * dpi * zoom,
                        // so 150 at 96 dpi and zoom 1.0 gives "150.0px;".
                        if ((!bMobileSafari && !bAndroid) || !(colTitlesWidth <= 0.0))
                        {
                            output.append(String.valueOf(colTitlesWidth / 96.0 * dpi * zoomRatio));
                            output.append("px;");
                        }
                        else
                        {
                            output.append("0%;");
                        }

                        // Zero-width row-title columns other than the last are hidden.
                        if (colTitlesWidth == 0.0 && bIE && collapseRowTitlesColumn && i != lastEffectiveColumn)
                        {
                            output.append("display:none;");
                        }

                        // The last zero-width row-title column loses its padding when there is no
                        // overlap.
                        if (colTitlesWidth == 0.0 && bIE && collapseRowTitlesColumn && i == lastEffectiveColumn
                                && !bColumnTitlesOverlap)
                        {
                            output.append("padding:0px;");
                        }
                    }
                    
                    output.append("\"/>");
                }
            }

            // A template without metrics and with an empty column axis gets one more column at the
            // default header width.
            if (showEmptyColAxis() && !template.hasMetrics())
            {
                // column for the empty metrics header
                output.append("<col key=\"1\" style=\"width: "
                        + String.valueOf(gridWidth.getDefaultHeaderWidth() / 96.0 * dpi * zoomRatio) + "px;\" />");
            }
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderColTagsHtml","Could not set grid table columns: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the sorts applied on the rows axis as pairs of sort key and
     * ascending flag.
     */
    private String[][] getAppliedSorts()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getAppliedSorts");

        // Stays null when there is no template, and becomes an empty array after a lookup failure.
        String[][] value = null;
        try
        {
            WebTemplate webTemplate = getWebTemplate();

            if (webTemplate != null)
            {
                // Only sorts on the row axis (axis 1) are reported.
                WebSorts sorts = webTemplate.getAxis(1).getSorts();
                int len = 0;

                // Count attribute form and metric sorts
                for (int i = 0; i < sorts.size(); i++)
                {
                    WebSort sort = sorts.get(i);

                    // The first pass counts the sorts that produce an entry, types 2, 4 and 5, so
                    // the array has no empty slots.
                    if ((sort.getSortType() == 2)
                            || (sort.getSortType() == 4)
                            || (sort.getSortType() == 5))
                    {
                        len++;
                    }
                }

                value = new String[len][2];

                // Populate the sort information in the string array.
                int k = 0;


                for (int i = 0; i < sorts.size(); i++)
                {
                    WebSort sort = sorts.get(i);
                    boolean sortAdded = false;
                    StringBuffer objectInfo = new StringBuffer();

                    // Type 2 entries read "type!attributeID!formID!formType", with single spaces
                    // where there is no form.
                    if (sort.getSortType() == 2)
                    {
                        WebObjectInfo attr = ((WebFormSort) sort).getTarget();
                        WebObjectInfo form = ((WebFormSort) sort).getForm();

                        objectInfo.append(String.valueOf(attr.getType()));
                        objectInfo.append(SORT_KEY_SEPERATOR);
                        objectInfo.append(attr.getID());
                        objectInfo.append(SORT_KEY_SEPERATOR);
                        objectInfo.append((form != null) ? form.getID() : " ");
                        objectInfo.append(SORT_KEY_SEPERATOR);
                        objectInfo.append((form != null) ? String.valueOf(form.getType()) : " ");
                        sortAdded = true;
                    }
                    else if ((sort.getSortType() == 4)
                            || (sort.getSortType() == 5))
                    {
                        // Type 4 and 5 entries read "type!metricID! ! !" followed by the sorting
                        // element IDs joined by ";", e.g. "<t>!<m>! ! !<e1>;<e2>".
                        WebMetric met = ((WebMetricSort) sort).getMetric();
                        objectInfo.append(String.valueOf(met.getType()));
                        objectInfo.append(SORT_KEY_SEPERATOR);
                        objectInfo.append(met.getID());
                        objectInfo.append(SORT_KEY_SEPERATOR);
                        objectInfo.append(" ");
                        objectInfo.append(SORT_KEY_SEPERATOR);
                        objectInfo.append(" ");
                        objectInfo.append(SORT_KEY_SEPERATOR);

                        WebElements elems = ((WebMetricSort) sort).getElements();

                        for (int j = 0; j < elems.size(); j++)
                        {
                            if (j > 0)
                            {
                                objectInfo.append(";");
                            }
                            objectInfo.append(WebElementHelper.getElementIDForSortID(elems.get(j)));
                        }
                        sortAdded = true;
                    }

                    if (sortAdded)
                    {
                        // Column 0 holds the key and column 1 holds "1" for ascending or "0" for
                        // descending.
                        value[k][0] = objectInfo.toString();
                        if (sort.isAscending())
                            value[k][1] = "1";
                        else
                            value[k][1] = "0";
                        k++;

                    }
                }
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAppliedSorts",
                    "Cannot retrieve object sorts for bean " + _bean.getName(), e);
            value = new String[0][2];
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAppliedSorts",
                    "Cannot retrieve object sorts for bean " + _bean.getName(), e);
            value = new String[0][2];
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getAppliedSorts", value);

        return value;
    }

    /**
     * Returns the drill editor bean's name from a report frame, or null for any other frame or
     * when there is no editor.
     */
    private String getDrillEditorName()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getDrillEditorName");

        String drillEditorName = null;

        FrameBean frameBean = getFrameBean(_bean.getParent());

        if (frameBean instanceof ReportFrameBean)
        {
            ReportFrameBean reportFrame = (ReportFrameBean) frameBean;
            if (reportFrame.getDrillEditorBean() != null)
                drillEditorName = reportFrame.getDrillEditorBean().getName();
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getDrillEditorName", drillEditorName);

        return drillEditorName;
    }

    /**
     * Returns the event that opens the object browser, or null if the feature
     * is not available.
     */
    public WebEvent getOpenObjectBrowserEvent()
    {
        WebEvent event = null;
        // Null when object-browser-editor is unavailable or the bean has no such event; the event
        // is tagged "ob" before it is returned.
        if (isFeatureAvailable("object-browser-editor"))
        {
            event = _bean.getWebEvent(6011);
            if (event != null)
            {
                // tells the event handler what kind of view we're opening
                event.setArgumentValue(6034, "ob");
            }
        }
        return event;
    }

    /**
     * This creates or returns the drill event.
     * 
     * @return The WebEvent with just the requestKey in it.
     */
    public WebEvent getDrillEvent()
    {
        // The drill event is cached after the first non-null result; without a view bean it stays
        // null.
        if (_drillEvent == null)
        {
            ViewBean bean = getViewBean();

            if (bean != null)
            {
                _drillEvent = bean.getWebEvent(4096010);
            }
        }

        return _drillEvent;
    }

    /**
     * This creates or returns the event for drilling out to a document.
     */
    public WebEvent getRwdDrillOutEvent()
    {
        // Same lazy caching for the drill-out event.
        if (_rwdDrillOutEvent == null)
        {
            ViewBean bean = getViewBean();
            if (bean != null)
                _rwdDrillOutEvent = bean.getWebEvent(3125);
        }
        return _rwdDrillOutEvent;
    }

    /**
     * This creates or returns the rename event.
     * 
     * @return The WebEvent with just the requestKey in it.
     */
    public WebEvent getRenameEvent()
    {
        // Same lazy caching for the rename event.
        if (_renameEvent == null)
        {
            ViewBean bean = getViewBean();
            if (bean != null)
                _renameEvent = bean.getWebEvent(6014);
        }

        return _renameEvent;
    }

    /**
     * Get the Derived Elements Event.
     * 
     * @return The WebEvent with just the requestKey in it.
     */
    public WebEvent getDerivedElementsEvent()
    {
        // Same lazy caching for the derived elements event.
        if (_derivedElementsEvent == null)
        {
            ViewBean bean = getViewBean();
            if (bean != null)
                _derivedElementsEvent = bean.getWebEvent(6021);
        }

        return _derivedElementsEvent;

    }

    /**
     * This creates or returns the drill event for use in Advanced drilling.
     * It is not created for documents.
     * 
     * @return The WebEvent with just the requestKey in it.
     */
    public WebEvent getAdvancedDrillEvent()
    {
        // Documents never get an advanced drill event; the method returns the cached null.
        if (!isRWBean() && _advDrillEvent == null)
        {
            ViewBean bean = getViewBean();

            if (bean != null)
                _advDrillEvent = bean.getWebEvent(6006, true);
        }
        return _advDrillEvent;
    }

    /**
     * This creates or returns the event for use in drill editing.
     * It is not created for documents.
     * 
     * @return The WebEvent with just the requestKey in it.
     */
    public WebEvent getDrillEditorProcessEvent()
    {
        // Documents never get this event; reports fetch and cache it on first use.
        if (!isRWBean() && _drillEditorProcessEvent == null)
        {
            ViewBean bean = getViewBean();

            if (bean != null)
                _drillEditorProcessEvent = bean.getWebEvent(23001, true);
        }

        return _drillEditorProcessEvent;
    }

    /**
     * This creates or returns the event for use in filter on selection.
     * It is not created for documents.
     * 
     * @return The WebEvent with just the requestKey in it.
     */
    public WebEvent getDrillFilterOnSelectionEvent()
    {
        // Documents never get the filter-on-selection event, so initializeTranformContext stores
        // null for them.
        if (!isRWBean() && _filterEvent == null)
        {
            ViewBean bean = getViewBean();

            if (bean != null)
                _filterEvent = bean.getWebEvent(30001, true);
        }

        return _filterEvent;
    }

    /**
     * This creates or returns the event for use in processing Advanced
     * Drilling. It is not created for documents.
     * 
     * @return The WebEvent with just the requestKey in it.
     */
    public WebEvent getAdvancedDrillProcessEvent()
    {
        // Documents never get this event; reports fetch and cache it on first use.
        if (!isRWBean() && _advDrillProcessEvent == null)
        {
            ViewBean bean = getViewBean();

            if (bean != null)
                _advDrillProcessEvent = bean.getWebEvent(23002, true);
        }
        return _advDrillProcessEvent;
    }

    /**
     * This creates or returns the sort event for use in sorting.<br>
     * 
     * @return The WebEvent with just the requestKey in it.
     */
    public WebEvent getSortEvent()
    {
        // Fetched for reports and documents alike and cached after the first non-null result.
        if (_sortEvent == null)
        {
            ViewBean bean = getViewBean();
            if (bean != null)
                _sortEvent = bean.getWebEvent(4096003, true);
        }

        return _sortEvent;
    }

    /**
     * Checks whether metrics are on the columns or pages axis, so that they
     * can be sorted.
     * 
     * @return True if metrics can be sorted
     */
    private boolean allowMetricsSorting()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "allowMetricsSorting");

        boolean value = false;

        try
        {

            // Metrics on the column (2) or page (3) axis allow metric sorting; metrics on rows or
            // no template do not.
            WebTemplate webTemplate = getWebTemplate();
            if (webTemplate != null
                    && (webTemplate.getAxis(2).containsMetrics() || webTemplate.getAxis(3).containsMetrics()))
            {
                value = true;
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "allowMetricsSorting", "EXCEPTION", e);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "allowMetricsSorting", "EXCEPTION", e);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "allowMetricsSorting", String.valueOf(value));

        return value;
    }

    /**
     * Answers from the cache after the first call; failures cache FALSE and log at SEVERE.
     */
    boolean isMetricsTemplateUnitOnPageBy()
    {
        if (isMetricsTemplateUnitOnPageBy == null)
        {
            try
            {
                isMetricsTemplateUnitOnPageBy = getViewBean().getViewInstance().getTemplate().getPages().containsMetrics() ? Boolean.TRUE : Boolean.FALSE;
            }
            catch (WebObjectsException e)
            {
                isMetricsTemplateUnitOnPageBy = Boolean.FALSE;
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "isMetricsTemplateUnitOnPageBy", e.getLocalizedMessage());
            }
            catch (WebBeanException e)
            {
                isMetricsTemplateUnitOnPageBy = Boolean.FALSE;
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "isMetricsTemplateUnitOnPageBy", e.getLocalizedMessage());
            }
        }

        return isMetricsTemplateUnitOnPageBy.booleanValue();
    }

    /**
     * Reads the parameter as adjusted by initializeProperties.
     */
    @Deprecated
    protected boolean mergeColHeader()
    {
        boolean isMergeColHeader = isTrue(mergeColHeaderPara);
        return isMergeColHeader;
    }

    /**
     * Unboxes the parameter's Integer value.
     */
    protected int overflowMode()
    {
        int iOverflowMode = ((Integer) overflowMode.getValue()).intValue();
        return iOverflowMode;
    }

    /**
     * Adds "px" to values that lack a unit: "300" gives "300px", "50%" and "auto" stay as they
     * are, "-1" gives "-1px" and an empty string stays empty.
     */
    protected String containerWidth()
    {
        String strContainerWidth = (String) containerWidth.getValue();
        if (strContainerWidth.length() > 0 &&
                !strContainerWidth.substring(strContainerWidth.length() - 1,
                        strContainerWidth.length()).equals("%") &&
                !strContainerWidth.trim().equalsIgnoreCase("auto"))
        {
            strContainerWidth = strContainerWidth + "px";
        }
        return strContainerWidth;
    }

    /**
     * Same unit rule as containerWidth(), applied to the height parameter.
     */
    protected String containerHeight()
    {
        String strContainerHeight = (String) containerHeight.getValue();
        if (strContainerHeight.length() > 0 &&
                !strContainerHeight.substring(strContainerHeight.length() - 1,
                        strContainerHeight.length()).equals("%") &&
                !strContainerHeight.trim().equalsIgnoreCase("auto"))
        {
            strContainerHeight = strContainerHeight + "px";
        }
        return strContainerHeight;
    }

    /**
     * Reads widthMode as an int.
     */
    @Deprecated
    protected int widthMode()
    {
        return (getIntValue(widthMode));
    }

    /**
     * Reads heightMode as an int.
     */
    @Deprecated
    protected int heightMode()
    {
        return (getIntValue(heightMode));
    }

    /**
     * Get the value of the ShowColumnHeaders setting in the report.
     * 
     * @return true if the setting is missing or "-1"
     */
    protected boolean showColHeaders()
    {
        boolean showCol = false;

        // Only "-1" or a missing setting shows column headers; any other value, "0" included,
        // hides them.
        String value = getReportSetting("Template Formatting", "ShowColumnHeaders");

        if (value == null)
        {
            showCol = true;
        }
        else
        {
            if ("-1".equals(value))
            {
                showCol = true;
            }
            else
            {
                showCol = false;
            }
        }
        return showCol;
    }

    /**
     * Get the value of the ShowRowHeaders setting in the report.
     * 
     * @return true if the setting is missing or "-1"
     */
    protected boolean showRowHeaders()
    {
        boolean showRow = false;
        // Same rule as showColHeaders(): only "-1" or a missing setting shows row headers.
        String value = getReportSetting("Template Formatting", "ShowRowHeaders");

        if (value == null)
        {
            showRow = true;
        }
        else
        {
            if ("-1".equals(value))
            {
                showRow = true;
            }
            else
            {
                showRow = false;
            }
        }
        return showRow;
    }

    /**
     * Titles need both row and column headers shown; either one hidden suppresses every title
     * cell.
     */
    private boolean showTitles()
    {
        return showRowHeaders() && showColHeaders();
    }

    /**
     * Returns true if the report data has been truncated.
     */
    public boolean isReportTruncated()
    {
        // False when there is no report bean or the data cannot be read.
        boolean reportTruncated = false;
        try
        {
            if (getReportBean() != null)
            {
                reportTruncated = getReportBean().getReportData().isReportTruncated();
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isReportTruncated", "EXCEPTION", e);
        }

        return reportTruncated;
    }

    /**
     * Always false in this class, so every design-mode branch here stays inactive unless a
     * subclass overrides it.
     */
    protected boolean isDesignMode()
    {
        return false;
    }

    /**
     * Writes only the table's opening tag; the two extra arguments are not used.
     */
    @Deprecated
    protected void generateReportGridTable(MarkupOutput output, ReportBean bean,
            boolean needToRenderData)
    {
        Tag grid = generateGridTable();
        grid.renderOpenTag(output);
    }

    /**
     * Builds the grid table with its CSS class, layout and width style, zero spacing, padding and
     * border, and its attributes. Reports with check-autofit-window also get width 100%.
     */
    protected Tag generateGridTable()
    {
        TableTag grid = getTagsFactory().newTableTag();
        grid.setCssClass(getCssGrid());

        grid.setStyle(getStyleGridTable());

        grid.setCellSpacing("0");
        grid.setCellPadding("0");
        grid.setBorder("0");

        if (!isRWBean())
        {
            if (isFeatureAvailable("check-autofit-window"))
            {
                grid.setWidth("100%");
            }
        }
        grid.setAttributes(getAttributesGridTable());
        return grid;
    }

    /**
     * Returns a new empty map each call.
     */
    protected Map getAttributesEmptyGridTable()
    {
        Map attributes = new HashMap();

        return attributes;
    }

    /**
     * Adds a summary, an ID of "table_" plus the bone ID, and, in DHTML with the context menu
     * enabled, the menu trigger attributes.
     */
    protected Map getAttributesGridTable()
    {
        Map attributes = new HashMap<>();

        attributes.put("summary", getDescriptor(1925));
        attributes.put("id", "table_" + getBoneId());

        // Context-menu on GridCell
        if (isDhtml() && isContextMenuEnabled())
        {
            attributes.putAll(getContextMenuManager().getTriggerAttributes());
        }

        return attributes;
    }

    /**
     * Builds the bone div attributes. The style depends on the overflow mode, the size modes and
     * locked headers; whenever the div itself scrolls, "sty" is switched to SUBTYPE_RW.
     */
    protected Map getAttributesBoneDiv()
    {
        Map attributes = new HashMap();

        String className = "";
        attributes.put("id", getBoneId());
        attributes.put("name", getBoneId());
        attributes.put("scriptClass", getGridScriptClass());
        attributes.put("sty", "tabl");
        attributes.put("styleId", getReportSetting("Template Formatting", "SelectedAutostyleID"));

        // Empty grids are marked with ept="-1".
        if (isGridEmpty())
        {
            attributes.put("ept", "-1");
        }

        // Scrolling styles apply only in SCROLL mode and when the width and height are not both
        // fit-to-contents.
        if (overflowMode() == SCROLL
                && !(heightMode() == FIT_TO_CONTENTS && widthMode() == FIT_TO_CONTENTS))
        {
            boolean lockedRowHeaders = isFeatureAvailable("check-lock-row-headers");
            boolean lockedColHeaders = isFeatureAvailable("check-lock-column-headers");
            boolean isIE = isFeatureAvailable("IE");

            className = "position: relative;";

            // With both headers shown and both locked, the div only gets relative positioning.
            if ((showColHeaders()) && (showRowHeaders()) && (lockedRowHeaders)
                    && (lockedColHeaders))
            {
                className = "position: relative;";
            }
            else if ((showColHeaders()) && (lockedColHeaders))
            {
                // Locked column headers scroll horizontally unless the width fits the content. For
                // example, width "500" on a non-IE browser gives "position: relative; overflow:
                // auto; width:500px;".
                if (widthMode() == FIT_TO_CONTENTS)
                {
                    className =
                            "position: relative;";
                }
                else
                {
                    attributes.put("sty", SUBTYPE_RW);

                    className =
                            "position: relative;" + (isIE ? "" : " overflow: auto;")
                                    + " width:" + containerWidth() + ";";

                }
            }
            else if ((showRowHeaders()) && (lockedRowHeaders))
            {
                // Locked row headers scroll vertically unless the height fits the content. IE gets
                // overflow-y, e.g. "position: relative; overflow-y: auto; height:300px;".
                if (heightMode() == FIT_TO_CONTENTS)
                {

                    className =
                            "position: relative;";
                }
                else
                {
                    attributes.put("sty", SUBTYPE_RW);

                    className =
                            "position: relative; " + ((isIE) ? "overflow-y" : "overflow")
                                    + ": auto; height:" + containerHeight() + ";";
                }

            }
            else
            {
                // Without locked headers, a fit-to-contents height scrolls sideways, a
                // fit-to-contents width scrolls vertically, and fixed sizes scroll both ways.
                if (heightMode() == FIT_TO_CONTENTS)
                {
                    attributes.put("sty", SUBTYPE_RW);

                    className = "position: relative; overflow-x:auto; width:" + containerWidth()
                            + ";";
                }
                else if (widthMode() == FIT_TO_CONTENTS)
                {
                    attributes.put("sty", SUBTYPE_RW);

                    className =
                            "position: relative; " + ((isIE) ? "overflow-y" : "overflow")
                                    + ": auto; height:" + containerHeight() + ";";
                }
                else
                {
                    attributes.put("sty", SUBTYPE_RW);

                    className = "position: relative; overflow: auto; height:" + containerHeight()
                            + "; width:" + containerWidth() + ";";
                }
            }
        }
        else if (isRWBean() && ((ViewBean) _bean).getViewMode() == 3)
        {
            // Documents in view mode 3 clip to the sizes that do not begin with '-'. Height "200"
            // with the default width gives "position: relative;height:200px;overflow:hidden".
            String cssClass = "";

            if (containerHeight().charAt(0) != '-')
            {
                cssClass += "height:" + containerHeight() + ";";
            }

            if (containerWidth().charAt(0) != '-')
            {
                cssClass += "width:" + containerWidth() + ";";
            }

            // overflow:hidden is added only when at least one size was set.
            if (cssClass.length() > 0)
            {
                cssClass += "overflow:hidden";
            }
            className += "position: relative;" + cssClass;
        }
        else
        {
            className =
                    "position: relative;";
        }

        // The computed style, despite the variable name, is stored as the style attribute.
        attributes.put("style", className);


        return attributes;
    }

    /**
     * Row attributes: "o" is the 1-based ordinal, so ordinal 0 gives o="1". With fixed row heights
     * a style is added, e.g. "height: 20px;", one pixel less for user agents matching MSIE 6.0 or
     * 7.0.
     */
    protected Map getAttributesRow(WebRow row)
    {
        Map attributes = new HashMap();
        attributes.put("o", String.valueOf(row.getOrdinal() + 1));
        
        if (isFeatureAvailable("report-fixed-row-height"))
        {
            try
            {
                attributes.put("style", "height: "
                        + (getAppContext() != null && getAppContext().getBrowserSettings().getUserAgent().matches(".*?(MSIE 6.0|MSIE 7.0).*")
                                ? getGridWidths().getRowHeight() - 1 : getGridWidths().getRowHeight())
                        + "px;");
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributesRow",
                        "Cannot calculate height for row " + row.getOrdinal(), e);
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributesRow",
                        "Cannot calculate height for row " + row.getOrdinal(), e);
            }
        }

        return attributes;
    }

    /**
     * Returns the styles for the grid table: table layout, empty cells and
     * width.
     * 
     * @return String
     */
    private String getStyleGridTable()
    {
        String styles = "";
        String autofit = "";

        // Documents use automatic layout for check-autofit-content, or for check-autofit-window
        // with a fit-to-contents width; all other documents use fixed layout.
        if (isRWBean())
        {
            if (isFeatureAvailable("check-autofit-content"))
            {
                autofit = "table-layout: auto;";
            }
            else if (isFeatureAvailable("check-autofit-window"))
            {
                if (widthMode() == FIT_TO_CONTENTS)
                {
                    autofit = "table-layout: auto;";
                }
                else
                {
                    autofit = "table-layout: fixed;";
                }
            }
            else
            {
                autofit = "table-layout: fixed;";
            }
        }
        else
        {
            // Reports use fixed layout only with report-fixed-column-width.
            if (isFeatureAvailable("report-fixed-column-width"))
            {
                autofit = "table-layout: fixed;";
            }
            else
            {
                autofit = "table-layout: auto;";
            }
        }

        styles = autofit;

        // empty-cells:show is left out when transparent images fill the empty cells.
        if (!isTrue(useImageOnEmptyCells))
        {
            styles += "empty-cells:show;";
        }

        // A fixed-width report might end up as "table-layout: fixed;empty-cells:show; width:
        // 288px;".
        styles += getGridTableWidth();
        return styles;
    }

    /**
     * Builds the table width style. Documents take it from the autofit features, size modes or
     * summed column widths; reports get a summed width only with fixed column widths and no width
     * otherwise.
     */
    private String getGridTableWidth()
    {
        String gridWidthStyle = "";
        int dpi = 96;
        double zoomRatio = 1.0;
        // one pixel is deducted per column for this browser type when column headers are shown
        boolean bSubtractCellPixel = showColHeaders() && getAppContext() != null
                && (getAppContext().getBrowserSettings().getBrowserType() & 0x100) == 256;
        
        // The per-column pixel subtraction applies when column headers are shown and the browser
        // type has bit 0x100 set.
        if (isRWBean())
        {
            if (isFeatureAvailable("check-autofit-content"))
            {
                gridWidthStyle = " width: auto;";
            }
            else if (isFeatureAvailable("check-autofit-window"))
            {
                if (widthMode() == FIT_TO_CONTENTS)
                {
                    gridWidthStyle = " width: auto;";
                }
                else
                {
                    gridWidthStyle = " width: 100%;";
                }
            }
            else
            {
                if (isDesignMode())
                {
                    gridWidthStyle = " width: auto";
                }
                else
                {
                    // Documents without autofit sum their columns with the dpi and zoom
                    // parameters.
                    String totalWidth = getTotalGridWidth(getIntValue(dpiConversion),
                            (double) (getIntValue(zoomFactor)) / 100, bSubtractCellPixel);
                    gridWidthStyle = " width: " + totalWidth + ";";
                }
            }
            
        }
        else
        {
            if (isFeatureAvailable("report-fixed-column-width"))
            {
                if (isDesignMode())
                {
                    gridWidthStyle = " width: auto";
                }
                else
                {
                    // Reports sum their columns at 96 dpi and zoom 1.0, so the widths are
                    // unchanged apart from the pixel subtraction.
                    String totalWidth = getTotalGridWidth(dpi, zoomRatio, bSubtractCellPixel);
                    gridWidthStyle = " width: " + totalWidth + ";";
                }
            }
        }
        return gridWidthStyle;
    }

    /**
     * Adds up the converted column widths, skipping columns keyed "2" under title overlap, and
     * returns pixels that are never negative.
     */
    private String getTotalGridWidth(int dpi, double zoomRatio, boolean bSubtractCellPixel)
    {
        int totalGridWidth = 0;
        int pixelAdjustmentPerColumn = bSubtractCellPixel ? 1 : 0;
        boolean bColumnTitlesOverlap = false;

        try
        {
            // Overlap is decided by the same feature and outline-mode rule as in
            // renderColTagsHtml, so the table width matches the col tags.
            bColumnTitlesOverlap = getViewBean().isFeatureAvailable("check-grid-titles-overlap");
            if (isFeatureAvailable("check-outline-mode"))
            {
                WebAxis axis = getViewBean().getViewInstance().getTemplate().getRows();
                int axisSize = axis.size();
                if (axisSize > 0 && axis.get(axisSize - 1).getUnitType() == 2)
                {
                    bColumnTitlesOverlap = false;
                }
            }
        }
        catch (NullPointerException e)
        {
            bColumnTitlesOverlap = false;
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getTotalGridWidth",
                    "Could not set retrieve WebTemplate from WebViewInstance: " + e.getLocalizedMessage());
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getTotalGridWidth",
                    "Could not set retrieve WebViewInstance from ViewBean: " + e.getLocalizedMessage());
        }

        try
        {
            WebColumns columnsInfo = getViewBean().getViewInstance().getGridWidths().getColumns(false);
            for (int i = 0; i < columnsInfo.size(); i++)
            {
                if (!columnsInfo.get(i).getKey().equalsIgnoreCase(String.valueOf(2))
                        || !bColumnTitlesOverlap)
                {
                    // The running total is truncated to int at each step: widths 100.5 and 50.7
                    // give 100 and then 150. The optional one-pixel subtraction is taken per
                    // column.
                    totalGridWidth = (int) (totalGridWidth
                            + (columnsInfo.get(i).getWidth() / 96.0 * dpi * zoomRatio - pixelAdjustmentPerColumn));
                }
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getTotalGridWidth", e.getLocalizedMessage());
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getTotalGridWidth", e.getLocalizedMessage());
        }

        // Three zero-width columns with subtraction reach -3, which Math.max raises to "0px".
        return String.valueOf(Math.max(totalGridWidth, 0)) + "px";
    }

    /**
     * Defaults to prefix + "defaultTable". With built-in formatting it becomes prefix + the grid's
     * CSS class, falling back to prefix + "cssDefault" when that lookup fails.
     */
    protected String getCssGrid()
    {
        String value = getCssPrefix() + "defaultTable";
        if (useBuiltInFormat())
        {
            value = getCssPrefix() + "cssDefault";
            try
            {
                value = getCssPrefix() + getGridData().getWebReportGrid().getCssClass();
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(
                        Level.WARNING,
                        CLASS_NAME,
                        "getCssGrid",
                        "Cannot retrieve built-in style for grid . Using default:" + value,
                        e);
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(
                        Level.WARNING,
                        CLASS_NAME,
                        "getCssGrid",
                        "Cannot retrieve built-in style for grid . Using default:" + value,
                        e);
            }
        }
        return value;
    }

    /**
     * Uses the row headers' built-in class when one is set and non-empty, otherwise "rowHeader".
     */
    private String getCssRowHeaders()
    {
        String value = "rowHeader";
        if (useBuiltInFormat())
        {
            try
            {
                WebGridHeaders headers = getGridData().getWebReportGrid().getRowHeaders();
                if (headers.getCssClass() != null && headers.getCssClass().length() > 0)
                    value = headers.getCssClass();
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getCssRowHeaders",
                        "Cannot retrieve cell built-in style for row headers ("
                                + e.getLocalizedMessage() + "). Using default.", e);
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getCssRowHeaders",
                        "Cannot retrieve cell built-in style for row headers ("
                                + e.getLocalizedMessage() + "). Using default.", e);
            }
        }
        return value;
    }

    /**
     * Uses the row titles' built-in class when one is set and non-empty, otherwise "rowTitle".
     */
    private String getCssRowTitles()
    {
        String value = "rowTitle";
        if (useBuiltInFormat())
        {
            try
            {
                WebGridTitles rowTitles = getGridData().getWebReportGrid().getRowTitles();
                if (rowTitles.getCssClass() != null && rowTitles.getCssClass().length() > 0)
                    value = rowTitles.getCssClass();
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getCssRowTitles",
                        "Cannot retrieve cell built-in style for row titles ("
                                + e.getLocalizedMessage() + "). Using default.", e);
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getCssRowTitles",
                        "Cannot retrieve cell built-in style for row titles ("
                                + e.getLocalizedMessage() + "). Using default.", e);
            }
        }
        return value;
    }

    /**
     * Under overlap, the last row title gets the row span of the last column title, or 1 when
     * there are no column titles; failures are logged and leave the span unset.
     */
    public ReportGridCellRowTitle newRowTitle(WebTitle webTitle)
    {
        boolean overlapGridTitles = isFeatureAvailable("check-grid-titles-overlap");
        ReportGridCellRowTitle rowTitle = (ReportGridCellRowTitle) newGridTitle(webTitle, "rowTitle");

        // the last row title spans the rows of the last column title
        if (overlapGridTitles && (webTitle.isLast()))
        {
            try
            {
                WebGridTitles colTitles = getGridData().getWebReportGrid().getColumnTitles();
                if (colTitles.size() > 0)
                    rowTitle.setRowSpan(colTitles.get(colTitles.size() - 1).getSpan());
                else
                    rowTitle.setRowSpan(1);
            }
            catch (WebObjectsException e)
            {
               Log.logger.logp(Level.WARNING, CLASS_NAME, "newRowTitle", "Can't access grid's columns", e);
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "newRowTitle", "Can't access grid's columns", e);
            }
        }

        return rowTitle;
    }


    /**
     * True only under overlap, for the last subtitle of the last title.
     */
    private boolean isLastSubTitle(WebTitle webTitle, int subTitleIndex)
    {
        // only the last row title is affected
        if (!isFeatureAvailable("check-grid-titles-overlap"))
        {
            return false;
        }

        return (webTitle.isLast()
                && subTitleIndex == webTitle.getGridSubTitles().size() - 1);

    }

    /**
     * Shortcut that keeps the title text together with the subtitle name.
     */
    public ReportGridCellRowTitle newRowTitle(WebTitle webTitle, WebSubTitle subTitle, int index)
    {
        return newRowTitle(webTitle, subTitle, index, false);
    }

    /**
     * Builds a row title cell for one subtitle. Unit type 2 shows only the subtitle name, type 3
     * gets nowrap, and others show the title and the name, or the name alone when subTitleOnly is
     * set.
     */
    public ReportGridCellRowTitle newRowTitle(WebTitle webTitle, WebSubTitle subTitle, int index,
            boolean subTitleOnly)
    {
        ReportGridCellRowTitle rowTitle = newRowTitle(webTitle);

        rowTitle.setSubTitle(subTitle);
        rowTitle.setSubTitleIndex(index);

        // The last subtitle goes back to a row span of 1, undoing the overlap span set by
        // newRowTitle(webTitle).
        if (isLastSubTitle(webTitle, index))
        {
            rowTitle.setRowSpan(1);
        }

        int unitType = webTitle.getType();
        String sName = HTMLHelper.encode(subTitle.getName());

        try
        {
            // The template unit's type is used when available; if it cannot be read, the title's
            // own type set above stays.
            unitType = webTitle.getWebTemplateUnit().getUnitType();
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "newRowTitle", "EXCEPTION", e);
        }

        if (unitType == 2)
        {
            rowTitle.setText(sName);
        }
        else if (unitType == 3)
        {
            rowTitle.setExtraStyle("white-space:nowrap;", true);
        }
        else
        {
            if (subTitleOnly)
            {
                rowTitle.setText(sName);
            }
            else
            {
                rowTitle.setText(rowTitle.getText() + " " + sName);
            }
        }

        // Row-title subtitles sit side by side, so the subtitle span sets the column span.
        rowTitle.setColSpan(subTitle.getSpan());

        // Only the first subtitle keeps the pre-content; later ones get an empty string.
        if (index > 0)
        {
            // repetion of row title, use empty string instead.
            rowTitle.setPreContent("");
        }


        return rowTitle;
    }

    /**
     * Metrics titles (type 3) get " Metrics-cell" added to their class, e.g. "colTitle" becomes
     * "colTitle Metrics-cell"; an empty style becomes just "Metrics-cell".
     */
    public ReportGridCellColTitle newColTitle(WebTitle webTitle)
    {
        ReportGridCellColTitle result = (ReportGridCellColTitle) newGridTitle(webTitle, "colTitle");

        if (webTitle.getType() == 3)
        {
            String orgStyle = result.getStyle();
            // separate the class names with a space
            result.setStyle(StringUtils.isNotEmpty(orgStyle) ? orgStyle + " Metrics-cell" : "Metrics-cell");
        }

        return result;
    }

    public ReportGridCellColTitle newColTitle(WebTitle webTitle, WebSubTitle subTitle, int index)
    {
        return newColTitle(webTitle, subTitle, index, false);
    }

    /**
     * Builds a column title cell for one subtitle; only unit type 2 always shows the name alone.
     */
    public ReportGridCellColTitle newColTitle(WebTitle webTitle, WebSubTitle subTitle, int index,
            boolean subTitleOnly)
    {
        ReportGridCellColTitle colTitle = newColTitle(webTitle);
        colTitle.setSubTitle(subTitle);
        colTitle.setSubTitleIndex(index);
        String sName = HTMLHelper.encode(subTitle.getName());
        // Column-title subtitles are stacked in rows, so the subtitle span sets the row span.
        colTitle.setRowSpan(subTitle.getSpan());
        int unitType = webTitle.getType();
        if (unitType == 2)
        {
            colTitle.setText(sName);
        }
        else
        {
            if (subTitleOnly)
            {
                colTitle.setText(sName);
            }
            else
            {
                colTitle.setText(colTitle.getText() + " " + sName);
            }
        }

        return colTitle;
    }

    /**
     * Picks the subtitle at subIndex and keeps the title text.
     */
    public ReportGridCellColTitle newColTitle(WebTitle webTitle, int subIndex)
    {
        return newColTitle(webTitle, webTitle.getGridSubTitles().get(subIndex), subIndex);
    }

    /**
     * Builds a row header cell with no header data, styled with the row header class.
     */
    public ReportGridCellRowHeader newRowHeader()
    {
        ReportGridCellRowHeader ret = (ReportGridCellRowHeader) getGridCell("rowHeader");

        ret.init(getContext());
        ret.setStyle(getCssRowHeaders());

        return ret;
    }

    /**
     * Returns the placeholder search box for axis ax, or an empty string. Outside design mode it
     * needs the enableGridViewSearch preference "1" as well as both search features.
     */
    private String generateDummySearchBoxHTML(String ax)
    {
        String strHTML = "";

        if (isFeatureAvailable("quick-search-enabled") &&
                isFeatureAvailable("report-template-search") &&
                (isDesignMode() || (!isDesignMode() && getPreferenceValue("enableGridViewSearch").equalsIgnoreCase("1"))))
        {
            strHTML = "<div class='dummy-searchbox' ty='qs' ax='" + ax + "' onmousedown='ralrerix.openReportQuickSearchBox(this)'></div>";
        }

        return strHTML;
    }

    /**
     * Create an Empty Row Header with the specific formatting required
     * 
     * @return the empty row header
     */
    public ReportGridCellRowHeader newEmptyRowHeader()
    {
        // Built on an empty row header; DHTML output adds placeholder text, the search box and
        // ax="1".
        ReportGridCellRowHeader ret = newRowHeader();

        if (isDhtml())
        {
            String text = "";

            // An empty template gets a message with a toggle link in place of "##"; otherwise a
            // plain hint.
            if (!isDesignMode() && isViewTemplateEmpty())
            {
                text = getDescriptor(5990);

                text = StringUtils.replaceString(text, "##", "<a href=\"#\" " +
                    "onclick=\"ralrerix.toggleAccordion('workingSet',false);\">" +
                    getDescriptor(5993) + "</a>");
            }
            else
            {
                text = getDescriptor(4500);
            }

            ret.setText(text + generateDummySearchBoxHTML("1"));
            ret.addExtraAttribute("ax", "1");
        }

        // The class is reset to "rowHeader" before the empty-cell class is appended, dropping any
        // built-in class.
        ret.setStyle("rowHeader");

        setEmptyCellClassName(ret);

        return ret;
    }

    /**
     * Create an Empty Row Header spanning the given number of rows
     * 
     * @return the empty row header
     */
    public ReportGridCellRowHeader newEmptyRowHeader(int rowSpan)
    {
        // Same empty header with an explicit row span, used to cover every data row.
        ReportGridCellRowHeader ret = newEmptyRowHeader();
        ret.setRowSpan(rowSpan);
        return ret;
    }

    /**
     * Adds prefix + "cell" to the current class; "rowHeader" with prefix "r-" becomes "rowHeader
     * r-cell".
     */
    private void setEmptyCellClassName(ReportGridDisplayCell ret)
    {
        String className = ret.getStyle() + " " + getCssPrefix() + "cell";
        ret.setStyle(className);
    }

    /**
     * Row header cell built from a grid header.
     */
    public ReportGridCellRowHeader newRowHeader(WebHeader header)
    {

        ReportGridCellRowHeader ret = (ReportGridCellRowHeader) newGridHeader(header,
                "rowHeader");

        return ret;
    }

    /**
     * Column header cell built from a grid header.
     */
    public ReportGridCellColHeader newColHeader(WebHeader header)
    {
        ReportGridCellColHeader ret = (ReportGridCellColHeader) newGridHeader(header,
                "colHeader");

        return ret;
    }

    /**
     * Gets a cell of the given type from getGridCell and initializes it with the context and the
     * header.
     */
    protected ReportGridCellHeader newGridHeader(WebHeader header, String type)
    {
        ReportGridCellHeader ret = (ReportGridCellHeader) getGridCell(type);

        ret.init(getContext(), header);

        return ret;
    }

    /**
     * Value cell built from row data; it goes through addTopLeftMetricValueInfo like every value
     * cell.
     */
    public ReportGridCellMetricValue newMetricValue(WebRowValue rowValue)
    {
        ReportGridCellMetricValue ret = (ReportGridCellMetricValue) getGridCell("metricValue");
        ret.init(getContext(), rowValue);
        addTopLeftMetricValueInfo(ret);
        return ret;
    }

    /**
     * Marks fg="topLeftMv" on the first value cell this instance creates, from either
     * newMetricValue overload; nothing here sets the flag back, so exactly one cell per instance
     * is marked.
     */
    private void addTopLeftMetricValueInfo(ReportGridCellMetricValue ret)
    {
        // only the first metric value created is marked
        if (topLeftMetricValue == true)
        {
            topLeftMetricValue = false;
            ret.addExtraAttribute("fg", "topLeftMv");
        }
    }

    /**
     * Create an Empty Metric Value with the specified formatting required
     * 
     * @return the empty metric value
     */
    public ReportGridCellMetricValue newEmptyMetricValue()
    {
        // Because it is built with newMetricValue(), an empty value cell created first takes the
        // top-left mark.
        ReportGridCellMetricValue ret = newMetricValue();

        if (isDhtml())
        {
            String text = "";

            // DHTML text depends on whether the view template is empty, as for the other empty
            // cells, with ax="-1".
            if (!isDesignMode() && isViewTemplateEmpty())
            {
                text = getDescriptor(5991);

                text = StringUtils.replaceString(text, "##", "<a href=\"#\" " +
                    "onclick=\"ralrerix.toggleAccordion('workingSet',false);\">" +
                    getDescriptor(517) + "</a>");
            }
            else
            {
                text = getDescriptor(4501);
            }

            ret.setText(text + generateDummySearchBoxHTML("-1"));
            ret.addExtraAttribute("ax", "-1");
        }

        // The class is reset to "metricValue" and then gets the empty-cell class.
        ret.setStyle("metricValue");

        setEmptyCellClassName(ret);

        return ret;
    }

    /**
     * Value cell with no row data; it still counts toward the top-left mark.
     */
    public ReportGridCellMetricValue newMetricValue()
    {
        ReportGridCellMetricValue ret = (ReportGridCellMetricValue) getGridCell("metricValue");
        ret.init(getContext());
        addTopLeftMetricValueInfo(ret);
        return ret;
    }

    /**
     * Row title cell for a template unit rather than a grid title.
     */
    public ReportGridCellRowTitle newRowTitle(WebTemplateUnit tplUnit)
    {
        ReportGridCellRowTitle ret = (ReportGridCellRowTitle) getGridCell("rowTitle");

        ret.init(getContext(), tplUnit);

        return ret;
    }

    /**
     * Keeps the unit text together with the form name.
     */
    public ReportGridCellRowTitle newRowTitle(WebTemplateUnit tplUnit, WebAttributeForm attrForm,
            int index)
    {
        return newRowTitle(tplUnit, attrForm, index, false);
    }

    /**
     * Names the title after the form's use name, alone or after the unit text; forms after the
     * first lose their pre-content.
     */
    public ReportGridCellRowTitle newRowTitle(WebTemplateUnit tplUnit, WebAttributeForm attrForm,
            int index, boolean subTitleOnly)
    {
        ReportGridCellRowTitle rowTitle = newRowTitle(tplUnit);

        rowTitle.setSubTitleIndex(index);
        String sName = HTMLHelper.encode(attrForm.getUseName());
        if (subTitleOnly)
        {
            rowTitle.setText(sName);
        }
        else
        {
            rowTitle.setText(rowTitle.getText() + " " + sName);
        }

        if (index > 0)
        {
            // repetion of row title, use empty string instead.
            rowTitle.setPreContent("");
        }

        return rowTitle;
    }

    /**
     * Column title cell for a template unit.
     */
    public ReportGridCellColTitle newColTitle(WebTemplateUnit tplUnit)
    {
        ReportGridCellColTitle ret;

        ret = (ReportGridCellColTitle) getGridCell("colTitle");

        ret.init(getContext(), tplUnit);

        return ret;
    }

    /**
     * Keeps the unit text together with the form name.
     */
    public ReportGridCellColTitle newColTitle(WebTemplateUnit tplUnit, WebAttributeForm attrForm,
            int index)
    {
        return newColTitle(tplUnit, attrForm, index, false);
    }

    /**
     * Same naming and pre-content rule as the template-unit row title.
     */
    public ReportGridCellColTitle newColTitle(WebTemplateUnit tplUnit, WebAttributeForm attrForm,
            int index, boolean subTitleOnly)
    {
        ReportGridCellColTitle colTitle = newColTitle(tplUnit);

        colTitle.setSubTitleIndex(index);
        String sName = HTMLHelper.encode(attrForm.getUseName());
        if (subTitleOnly)
        {
            colTitle.setText(sName);
        }
        else
        {
            colTitle.setText(colTitle.getText() + " " + sName);
        }

        if (index > 0)
        {
            // repetion of col title, use empty string instead.
            colTitle.setPreContent("");
        }

        return colTitle;
    }

    /**
     * Row header cell initialized from a template metric.
     */
    public ReportGridCellRowHeader newRowHeader(WebTemplateMetric metric)
    {
        ReportGridCellRowHeader ret;

        ret = (ReportGridCellRowHeader) getGridCell("rowHeader");

        ret.init(getContext(), metric);

        return ret;
    }

    /**
     * Column header cell initialized from a template metric.
     */
    public ReportGridCellColHeader newColHeader(WebTemplateMetric metric)
    {
        ReportGridCellColHeader ret;

        ret = (ReportGridCellColHeader) getGridCell("colHeader");

        ret.init(getContext(), metric);

        return ret;
    }

    /**
     * Placeholder row title with fixed extra attributes and empty-cell text, used for
     * accessibility filler and empty axes.
     */
    public ReportGridCellRowTitle newRowTitle()
    {
        ReportGridCellRowTitle ret;

        ret = (ReportGridCellRowTitle) getGridCell("rowTitle");

        ret.init(getContext());
        ret.setStyle(getCssRowTitles());
        ret.addExtraAttribute("TG", "TRUE");
        ret.addExtraAttribute("STY", "ATT");
        ret.addExtraAttribute("OR", "V");
        ret.addExtraAttribute("AX", "1");
        ret.addExtraAttribute("DPT", "1");
        ret.addExtraAttribute("MX", "1");
        initEmptyCellText(ret);

        return ret;
    }

    /**
     * Placeholder row title whose class becomes "rowTitle" plus the empty-cell class.
     */
    public ReportGridCellRowTitle newEmptyRowTitle()
    {
        ReportGridCellRowTitle ret = newRowTitle();

        ret.setStyle("rowTitle");
        setEmptyCellClassName(ret);

        return ret;
    }

    /**
     * Column title with no title data, given the empty-cell text.
     */
    public ReportGridCellColTitle newColTitle()
    {
        ReportGridCellColTitle ret;

        ret = (ReportGridCellColTitle) getGridCell("colTitle");

        ret.init(getContext());
        initEmptyCellText(ret);

        return ret;
    }

    /**
     * Gets a cell of the given type and initializes it with the context and the title.
     */
    protected ReportGridCellTitle newGridTitle(WebTitle webTitle, String type)
    {
        ReportGridCellTitle ret = (ReportGridCellTitle) getGridCell(type);

        ret.init(getContext(), webTitle);

        return ret;
    }

    /**
     * Column header with no header of its own. It takes its setup from the first header of the
     * first column-header row when there is one; failures are logged and leave the cell
     * uninitialized before the text is set.
     */
    public ReportGridCellColHeader newColHeader()
    {
        ReportGridCellColHeader ret;

        ret = (ReportGridCellColHeader) getGridCell("colHeader");

        try
        {
            if ((getGridData() != null) && (getGridData().getWebReportGrid() != null))
            {
                WebGridHeaders gridHeaders = getGridData().getWebReportGrid().getColumnHeaders();
                // Only the existence of the first row is checked, not that it has any header.
                if ((gridHeaders != null) && (gridHeaders.size() > 0) && (gridHeaders.get(0) != null))
                {
                    ret.init(getContext(), gridHeaders.get(0).get(0));
                }
                else
                {
                    ret.init(getContext());
                }
            }
            else
            {
                ret.init(getContext());
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "newColHeader", "EXCEPTION", e);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "newColHeader", "EXCEPTION", e);
        }


        initEmptyCellText(ret);

        return ret;
    }

    /**
     * Create an Empty Column Header with the specific formatting required
     * 
     * @return the empty column header
     */
    public ReportGridCellColHeader newEmptyColHeader()
    {
        // Built on newColHeader(); DHTML output adds placeholder text, the search box and ax="2".
        ReportGridCellColHeader ret = newColHeader();

        if (isDhtml())
        {
            String text = "";
            if (!isDesignMode() && isViewTemplateEmpty())
            {
                text = getDescriptor(5992);

                text = StringUtils.replaceString(text, "##", "<a href=\"#\" " +
                    "onclick=\"ralrerix.toggleAccordion('workingSet',false);\">" +
                    getDescriptor(5993) + "</a>");
            }
            else
            {
                text = getDescriptor(4502);
            }


            String headerText = text + generateDummySearchBoxHTML("2");

            ret.addExtraAttribute("ax", "2");
            ret.setText(headerText);
        }

        ret.setStyle("colHeader");
        setEmptyCellClassName(ret);

        return ret;
    }

    /**
     * Output format 4 gets a descriptor text; every other format gets a line break and a
     * non-breaking space.
     */
    private void initEmptyCellText(ReportGridDisplayCell cell)
    {
        if (_bean.getOutputFormat() == 4)
        {
            cell.setText(getDescriptor(2797));
        }
        else
        {
            cell.setText("<br />&nbsp;");
        }
    }

    /**
     * Takes the form at index from the unit's attribute; the unit must have an attribute target.
     */
    public ReportGridCellColTitle newColTitle(WebTemplateUnit tplUnit, int index)
    {
        WebTemplateAttribute attr = (WebTemplateAttribute) tplUnit.getTarget();
        WebAttributeForm form = attr.getForms().get(index);
        return newColTitle(tplUnit, form, index);
    }

    /**
     * Keeps the title text together with the subtitle name.
     */
    public ReportGridCellRowTitle newRowTitle(WebTitle webTitle, int index)
    {
        return newRowTitle(webTitle, index, false);
    }

    /**
     * Picks the subtitle at index from the title.
     */
    public ReportGridCellRowTitle newRowTitle(WebTitle webTitle, int index, boolean subTitleOnly)
    {
        return newRowTitle(webTitle, webTitle.getGridSubTitles().get(index), index, subTitleOnly);
    }

    /**
     * Keeps the unit text together with the form name.
     */
    public ReportGridCellRowTitle newRowTitle(WebTemplateUnit tplUnit, int index)
    {
        return newRowTitle(tplUnit, index, false);
    }

    /**
     * Takes the form at index from the unit's attribute; the unit must have an attribute target.
     */
    public ReportGridCellRowTitle newRowTitle(WebTemplateUnit tplUnit, int index,
            boolean subTitleOnly)
    {
        WebTemplateAttribute attr = (WebTemplateAttribute) tplUnit.getTarget();
        WebAttributeForm form = attr.getForms().get(index);
        return newRowTitle(tplUnit, form, index, subTitleOnly);
    }

    //
    // --------------- Rendering -------------------------
    //

    protected void onRowStart(MarkupOutput output)
    {
        // Header rows always get class r-h and no other attributes.
        output.append("<tr");
        output.append(" class='r-h'>");
    }


    /**
     * Data rows write each attribute from getAttributesRow as name="value", passing names and
     * values through appendHtml.
     */
    protected void onRowStart(WebRow row, MarkupOutput output)
    {
        output.append("<tr");

        Map attributes = getAttributesRow(row);
        for (Map.Entry entry : (Set<Map.Entry>) attributes.entrySet())
        {
            output.append(" ");
            output.appendHtml((String) entry.getKey());
            output.append("=");
            output.append("\"");
            output.appendHtml((String) entry.getValue());
            output.append("\"");
        }

        output.append(">");
    }

    /**
     * The onXxx hooks each just let the cell write itself; overriding one changes where or how
     * every cell of that kind is written.
     */
    protected void onRowTitle(ReportGridCellRowTitle rowTitle, MarkupOutput output)
    {
        rowTitle.generateOutput(output);
    }

    protected void onColumnTitle(ReportGridCellColTitle colTitle, MarkupOutput output)
    {
        colTitle.generateOutput(output);
    }

    protected void onRowHeader(ReportGridCellRowHeader rowHeader, MarkupOutput output)
    {
        rowHeader.generateOutput(output);
    }

    protected void onColumnHeader(ReportGridCellColHeader colHeader, MarkupOutput output)
    {
        colHeader.generateOutput(output);
    }

    protected void onMetricValue(ReportGridCellMetricValue metricValue, MarkupOutput output)
    {
        metricValue.generateOutput(output);
    }

    /**
     * Closes a header row.
     */
    protected void onRowEnd(MarkupOutput output)
    {
        output.append("</tr>");
    }

    /**
     * Closes a data row; the row argument is not used.
     */
    protected void onRowEnd(WebRow row, MarkupOutput output)
    {
        output.append("</tr>");
    }

    /**
     * This will return the ContextMenuManager name. To be used to initialize
     * the ContextMenuManager.
     * 
     * @return
     */
    protected String getContextMenuManagerName()
    {
        // A non-empty contextMenuName parameter overrides the default name, the bone ID plus
        // "_GM".
        String name = getBoneId() + "_GM";
        if (StringUtils.isNotEmpty(getStringValue(contextMenuName)))
        {
            name = getStringValue(contextMenuName);
        }
        return name;
    }


    /**
     * Coerce the contextMenuManager.
     */
    public ContextMenuManager getContextMenuManager()
    {
        // Delegates to the superclass and adds nothing.
        return super.getContextMenuManager();
    }

    //
    // --------------- Properties -------------------------
    //

    private boolean isRemoveAvailable()
    {
        // Removing starts allowed and is blocked by either of the two conditions below.
        boolean result = true;
        // Documents outside design mode need modify-grid-level-in-documents.
        boolean modifyGridLevel = isFeatureAvailable("modify-grid-level-in-documents");
        
        // in documents outside design mode removing needs the grid level modification
        if (isRWBean() && (!isDesignMode()) && !modifyGridLevel)
        {
            result = false;
        }
        boolean removeObject = getViewBean().isFeatureAvailable("modify-report-list")
                && getViewBean().isFeatureAvailable("web-remove-from-report");

        boolean removeGrid = isFeatureAvailable("web-remove-from-grid");

        // Reports need web-remove-from-grid, or both modify-report-list and
        // web-remove-from-report.
        if (!isRWBean() && !removeGrid && !removeObject)
        {
            result = false;
        }

        return result;
    }

    /**
     * Documents pass the first test without web-remove-from-grid; all callers also need
     * isRemoveAvailable() and embedded-template-node.
     */
    public boolean canRemoveFromGrid()
    {
        return (isFeatureAvailable("web-remove-from-grid") || isRWBean()) &&
                isRemoveAvailable() && isFeatureAvailable("embedded-template-node");
    }

    /**
     * Always false for documents.
     */
    public boolean canRemoveFromReport()
    {
        // not available for documents
        return (isRWBean()) ? false :
                getViewBean().isFeatureAvailable("modify-report-list") &&
                        getViewBean().isFeatureAvailable("web-remove-from-report") &&
                        isRemoveAvailable() && isFeatureAvailable("embedded-template-node");
    }

    /**
     * Renaming needs only embedded-template-node.
     */
    public boolean canRename()
    {
        return isFeatureAvailable("embedded-template-node");
    }

    /**
     * Thresholds need embedded-template-node and either metrics or attributes on the template.
     */
    public boolean canAddThresholds()
    {
        return isFeatureAvailable("embedded-template-node") &&
                (isFeatureAvailable("has-metrics-template") || isFeatureAvailable("has-attributes-template"));
    }

    /**
     * The design-mode part is cached on first use; the feature is checked on every call.
     */
    public boolean canFilterOn()
    {
        if (_canFilterOn == EnumTriStateIndicator.MAYBE)
        {
            _canFilterOn = EnumTriStateIndicator.mapFromBoolean(!isDesignMode());
        }

        return _canFilterOn.mapToBoolean() && isFeatureAvailable("embedded-template-node");
    }

    /**
     * The format editor check is cached; embedded-template-node is checked on every call.
     */
    public boolean canFormat()
    {
        if (_canFormat == EnumTriStateIndicator.MAYBE)
        {
            _canFormat = EnumTriStateIndicator.mapFromBoolean(getViewBean().isFeatureAvailable(
                    "enable-grid-format-editor") && (getViewBean().isFeatureAvailable("grid-graph-formatting") || getViewBean().isFeatureAvailable("number-formatting")));
        }

        return _canFormat.mapToBoolean() && isFeatureAvailable("embedded-template-node");
    }

    /**
     * Sorting needs web-sort and embedded-template-node and is always off in design mode.
     */
    public boolean canSort()
    {
        return isFeatureAvailable("web-sort")
                && !isDesignMode() && isFeatureAvailable("embedded-template-node");
    }

    /**
     * Always true in this class.
     */
    public boolean canDrill()
    {
        return true;
    }

    /**
     * Needs insert-new-metric on the view bean and embedded-template-node.
     */
    public boolean canInsertShortcutMetric()
    {
        return getViewBean().isFeatureAvailable("insert-new-metric")
                && isFeatureAvailable("embedded-template-node");
    }

    /**
     * Needs web-pivot and embedded-template-node.
     */
    public boolean canPivot()
    {
        return isFeatureAvailable("web-pivot")
                && isFeatureAvailable("embedded-template-node");
    }

    /**
     * Cached on first use from drill-show-metricvalue-rmc.
     */
    public boolean isDrillRMCAvailableForMetricValue()
    {
        if (_drillRMCAvailableForMetricValues == EnumTriStateIndicator.MAYBE)
        {
            _drillRMCAvailableForMetricValues = EnumTriStateIndicator.mapFromBoolean(
                    isFeatureAvailable("drill-show-metricvalue-rmc"));
        }

        return _drillRMCAvailableForMetricValues.mapToBoolean();
    }

    /**
     * Needs set-attributeform-display and embedded-template-node.
     */
    public boolean canModifyAttributeForm()
    {
        return getViewBean().isFeatureAvailable("set-attributeform-display")
                && isFeatureAvailable("embedded-template-node");
    }

    /**
     * Resizing needs only embedded-template-node.
     */
    public boolean canResize()
    {
        boolean enabled = isFeatureAvailable("embedded-template-node");
        return enabled;
    }

    /**
     * Built on first use with the shared elements map helper; reset by initializeTransform.
     */
    GridTransformJsonHelpers getHyperLinkHelper()
    {
        if (_hlHelper == null)
        {
            _hlHelper = new GridTransformJsonHelpers(getViewBean(), getElemsMapHelper());
        }
        return _hlHelper;
    }

    /**
     * Built on first use with the shared elements map helper and a flag that is true outside
     * design mode.
     */
    SelectorControlJsonHelper getSelectorControlHelper()
    {
        if (_ctlHelper == null)
        {
            _ctlHelper = new SelectorControlJsonHelper(getViewBean(),
                    getElemsMapHelper(), !isDesignMode());
        }
        return _ctlHelper;
    }

    /**
     * Built on first use from the current view bean and shared by the other two helpers.
     */
    ElementsMapJsonHelper getElemsMapHelper()
    {
        if (_elHelper == null)
        {
            _elHelper = new ElementsMapJsonHelper(getViewBean());
        }
        return _elHelper;
    }
    
    /**
     * Returns the header and metric value map sized by the title header counts and the template
     * metric count.
     */
    HeaderMetricValueJsonMap getHeaderMetricValueJsonMap()
    {
        String methodName = "getHeaderMetricValueJsonMap";
        // In design mode an all-zero map replaces the field on every call.
        if(isDesignMode())
        {
            _headerMvJsonMap = new HeaderMetricValueJsonMap(0, 0, 0);
        }
        // Outside design mode the counts are read once; a failure leaves the counts not yet read
        // at 0.
        if (_headerMvJsonMap == null)
        {
            int rowTitleHeaderCount = 0;
            int colTitleHeaderCount = 0;
            int metricValueCount = 0;
            try
            {
                WebReportGrid reportGrid = getGridData().getWebReportGrid();
                WebGridTitles colTitles = reportGrid.getColumnTitles();
                WebGridTitles rowTitles = reportGrid.getRowTitles();
                rowTitleHeaderCount = getTitleHeaderCount(rowTitles);
                colTitleHeaderCount = getTitleHeaderCount(colTitles);

                WebTemplate webTemplate = getWebTemplate();
                if (webTemplate != null)
                {
                    metricValueCount = webTemplate.getTemplateMetrics().size();
                }
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION", e);
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION", e);
            }

            _headerMvJsonMap = new HeaderMetricValueJsonMap(metricValueCount, rowTitleHeaderCount, colTitleHeaderCount);
        }
        return _headerMvJsonMap;
    }

    /**
     * Sums getHeaderCount over all titles; titles with 2 and 3 header counts give 5.
     */
    private int getTitleHeaderCount(WebGridTitles titles)
    {
        int headerCount = 0;
        for(int titleIdx=0; titleIdx<titles.size(); titleIdx++)
        {
            WebTitle rowTitle = titles.get(titleIdx);
            headerCount += rowTitle.getHeaderCount();
        }
        return headerCount;
    }

    /*
     * function to add wrap character class
     * based on wrapCharacter preference
     */
    private String getCharacterWrapCssClass()
    {
        // Returns " charWrap" only when the wrapCharacter preference is "1" and fixed column
        // widths or a header lock feature is on; otherwise an empty string.
        String isCharacterWrap = getPreferenceValue("wrapCharacter");
        String strWrapCharacterCSS="";
        if (null!=isCharacterWrap && isCharacterWrap.equals("1"))
        {
            if ((isFeatureAvailable("report-fixed-column-width")) ||
                    (isFeatureAvailable("check-lock-row-headers")) ||
                        (isFeatureAvailable("check-lock-column-headers")))
            {
                strWrapCharacterCSS = " charWrap";
            }
        }
        return strWrapCharacterCSS;
    }

    /**
     * Returns whether the preference for showing empty grid axes in view mode
     * is set.
     * 
     * @return true if the preference value is "1"
     */
    private boolean showEmptyGridAxesInViewMode()
    {
        // True only when the preference equals "1"; a missing preference gives false.
        boolean showFlag = "1".equals(getPreferenceValue("showEmptyGridAxesInViewMode"));

        return showFlag;
    }
}
