package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.gui.DragAndDropItem;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.transform.FormalParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Report grid cell that delegates all of its work to an
 * {@link AbstractReportGridDisplayCell}, by default a {@link ReportGridCellImpl}.
 *
 * @deprecated
 */
@Deprecated
public class ReportGridDisplayCellImpl implements ReportGridDisplayCell,
        ReportGridCell, Cloneable {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportGridDisplayCellImpl";

    // the data structure behind the text
    protected String _text = " ";
    // flag of if the items are already added into the context menu for the
    // cell
    protected boolean _itemsAddedToContextMenu = false;
    // the current report bean
    protected ReportBean rb;

    // the formal parameter
    protected FormalParameters formalParas;

    // default drill event
    protected WebEvent _drillEvent;

    // advance drill event
    protected WebEvent _advdrillEvent;

    // drill editor process event
    protected WebEvent _drillEditorProcessEvent = null;

    // advance drill editor process event
    protected WebEvent _advDrillEditorProcessEvent = null;
    // Drill filter on selection process event
    protected WebEvent _drillFilterOnSelectionProcessEvent = null;

    // default sort event
    protected WebEvent _sortEvent = null;
    // the applied sorts
    protected String[][] _appliedSorts;

    // Sort subtotal position
    protected String _sortSubtotalPostion;
    // Sort Subtotal column position
    protected String _sortSubtotalColPosition;

    // drill editor name
    protected String _drillEditorName;
    // The max col header depth
    protected int _maxColHeaderDepth;
    // the base path for images
    protected String _imgBasePath = "";
    // cached objects;
    protected Map _cachedObjects;

    // IFrame support
    protected Boolean _isIFrameRequest = null;
    /**
     * init never copies this field from the delegate. It stays null unless a subclass sets it.
     */
    protected String _drillFilterPageBy;
    protected boolean _isNetscape;
    protected boolean _specifyWidthForCell;
    protected boolean _specifyIDForCell;

    // the cell that does the actual work
    private AbstractReportGridDisplayCell _newCell = new ReportGridCellImpl();

    // reset all required items
    public void reset() {
        _text = " ";
        _itemsAddedToContextMenu = false;
        rb = null;
        formalParas = null;
        _drillEvent = null;
        _advdrillEvent = null;
        _drillEditorProcessEvent = null;
        _advDrillEditorProcessEvent = null;
        _drillFilterOnSelectionProcessEvent = null;
        _sortEvent = null;
        _appliedSorts = null;
        _sortSubtotalPostion = null;
        _sortSubtotalColPosition = null;
        _drillEditorName = null;
        _maxColHeaderDepth = 0;
        _imgBasePath = "";
        _cachedObjects = null;
        _isIFrameRequest = null;
        _drillFilterPageBy = null;
        _isNetscape = false;
        _specifyWidthForCell = false;
        _specifyIDForCell = false;

        // A fresh delegate is created so a reused wrapper carries no state from earlier use. The
        // copied fields above are cleared as well, so they match this new, uninitialized delegate.
        _newCell = new ReportGridCellImpl();

    }

    /**
     * Installs the given delegate and copies its state into this class's protected fields. The
     * copy is a snapshot taken at this point. Later setters on this wrapper write only to the
     * delegate, so subclasses reading these fields directly see values from init time, not current
     * ones.
     */
    void init(AbstractReportGridDisplayCell newCell) {
        _newCell = newCell;
        rb = _newCell.rb;
        formalParas = _newCell.formalParas;
        _text = _newCell._text;
        _itemsAddedToContextMenu = _newCell._itemsAddedToContextMenu;
        _drillEvent = _newCell.getDefaultDrillEvent();
        _advdrillEvent = _newCell.getDefaultAdvancedDrillEvent();
        _drillEditorProcessEvent = _newCell.getDefaultDrillEditorProcessEvent();
        _advDrillEditorProcessEvent = _newCell
                .getDefaultAdvancedDrillProcessEvent();
        _drillFilterOnSelectionProcessEvent = _newCell
                .getDefaultDrillFilterOnSelectionEvent();
        _sortEvent = _newCell.getDefaultSortEvent();
        _appliedSorts = _newCell._appliedSorts;
        // The delegate's field name differs in spelling from this class's _sortSubtotalPostion.
        _sortSubtotalPostion = _newCell._sortSubtotalPosition;
        _sortSubtotalColPosition = _newCell._sortSubtotalColPosition;

        _drillEditorName = _newCell._drillEditorName;
        _maxColHeaderDepth = _newCell.getMaxColHeaderDepth();
        _imgBasePath = _newCell._imgBasePath;
        _cachedObjects = _newCell._cachedObjects;
        _isIFrameRequest = _newCell._isIFrameRequest;
        _isNetscape = _newCell._isNetscape;
        _specifyWidthForCell = _newCell._specifyWidthForCell;
        _specifyIDForCell = _newCell._specifyIDForCell;
    }

    // initialization
    public void init(FormalParameters formalParas) {
        // Each init variant builds a new delegate and discards the previous one along with
        // anything set on it. The delegate must be initialized before init(_newCell) copies its
        // fields, or the snapshot would hold uninitialized values.
        _newCell = new ReportGridCellImpl();
        _newCell.init(formalParas);
        init(_newCell);
    }

    /**
     * Unlike the other init variants, this one keeps the current delegate and does not refresh the
     * copied fields.
     */
    public void init(TransformContext trnContext) {
        _newCell.init(trnContext);
    }

    public void init(WebComponent webComp, FormalParameters formalParas) {
        // A new delegate is created and initialized first, then its state is copied into this
        // wrapper.
        _newCell = new ReportGridCellImpl();
        _newCell.init(webComp, formalParas);
        init(_newCell);
    }

    @Deprecated
    public void init(WebComponent webComp, HashMap extraInfo) {
        // A new delegate is created and initialized first, then its state is copied into this
        // wrapper.
        _newCell = new ReportGridCellImpl();
        _newCell.init(webComp, extraInfo);
        init(_newCell);
    }

    public boolean canRemoveFromGrid() {
        return _newCell.canRemoveFromGrid();
    }

    /**
     * This is a constant and is not delegated, so this cell always reports itself as non-RW.
     */
    public boolean isRW() {
        return false;
    }

    public boolean canRemoveFromReport() {
        return _newCell.canRemoveFromReport();
    }

    @Override
    public void addExtraAttribute(String key, String val) {
        _newCell.addExtraAttribute(key, val);
    }

    @Override
    public boolean canRename() {
        return _newCell.canRename();
    }

    @Override
    public boolean canAddThresholds() {
        return _newCell.canAddThresholds();
    }

    @Override
    public boolean canFilterOn() {
        return _newCell.canFilterOn();
    }

    /**
     * return true if current cell is eligible to have format as one of the
     * right-mouse button context menu options
     *
     * @return true if eligible for a format right-mouse button context menu
     * option
     */
    @Override
    public boolean canFormat() {
        return _newCell.canFormat();
    }

    /**
     * return true if current cell is eligible to have derived elements as one of
     * the right-mouse button context menu options
     *
     * @return true if eligible for a derived elements right-mouse button context
     * menu option
     */
    @Override
    public boolean canHaveDerivedElements() {
        return _newCell.canHaveDerivedElements();
    }

    /**
     * Checks if you can quick group based on an object.
     *
     * @return <code>true</code> if the object can be quick-grouped;
     * <code>false</code> otherwise
     */
    @Override
    public boolean canQuickGroup() {
        return _newCell.canQuickGroup();
    }

    /**
     * Checks if you can add sort based on an object.
     *
     * @return <code>true</code> if the object can be sorted;
     * <code>false</code> otherwise
     */
    @Override
    public boolean canSort() {
        return _newCell.canSort();
    }

    /**
     * Checks if you can Drill based on an object.
     *
     * @return <code>true</code> if you can Drill on the object;
     * <code>false</code> otherwise
     */
    @Override
    public boolean canDrill() {
        return _newCell.canDrill();
    }

    /**
     * Checks if the hyperlink can be added on cell.
     *
     * @return <code>true</code> if the hyperlink can be added;
     * <code>false</code> otherwise
     */
    @Override
    public boolean canHyperLink() {
        return _newCell.canHyperLink();
    }

    /**
     * Checks if advanced drilling is possible on the cell.
     *
     * @return <code>true</code> if advanced drilling is possible;
     * <code>false</code> otherwise
     */
    @Override
    public boolean canDrillAdvanced() {
        return _newCell.canDrillAdvanced();
    }

    @Override
    public WebDrillPath getDrillPathWithHighImportance() {
        return _newCell.getDrillPathWithHighImportance();
    }

    @Override
    public WebEvent getDrillEvent(WebDrillPath drillPath, String sEvent,
                                  WebTitle title) {
        return _newCell.getDrillEvent(drillPath, sEvent, title);
    }

    @Override
    public WebEvent getControlElementSelectorEvent(RWControl control,
                                                   String elementID) {
        return _newCell.getControlElementSelectorEvent(control, elementID);
    }

    /**
     * Checks if the user has privileges to insert a shortcut metric.
     *
     * @return <code>true</code> if the user has privileges to insert a shortcut
     * metric; <code>false</code> otherwise
     */
    @Override
    public boolean canInsertShortcutMetric() {
        return _newCell.canInsertShortcutMetric();
    }

    /**
     * return true if current cell can have a pivot event attached
     *
     * @return true if current cell can have a pivot event attached
     */
    @Override
    public boolean canPivot() {
        return _newCell.canPivot();
    }

    /**
     * return true if current cell can have a pivot event attached
     *
     * @param direction the side where this object's pivot target exists
     * @return true if current cell can have a pivot event attached
     */
    @Override
    public boolean canPivot(int direction) {
        return _newCell.canPivot(direction);
    }

    public boolean canModifyAttributeForm() {
        return _newCell.canModifyAttributeForm();
    }

    /**
     * return true if current cell is eligible to be metric Filter on.
     *
     * @return true if eligible for a right-mouse button context menu
     * option
     */
    public boolean canMetricFilterOn() {
        return _newCell.canMetricFilterOn();
    }

    /**
     * Checks if you can edit metric filter of this metric.
     *
     * @return <code>true</code> if the metric filter can be edited;
     * <code>false</code> otherwise
     */
    public boolean canEditMetricFilter() {
        return _newCell.canEditMetricFilter();
    }

    /**
     * This method is used to get the style
     *
     * @return style string
     * @see #setStyle(String)
     */
    @Override
    public String getStyle() {
        return _newCell.getStyle();
    }

    /**
     * This method is used to set the style specified in the style sheet.
     *
     * @param style is the style name defined in style sheet
     * @see #getStyle()
     */
    @Override
    public void setStyle(String style) {
        _newCell.setStyle(style);
    }

    /**
     * Sets the subTitle info
     *
     * @see com.ralrerix.web.objects.WebSubTitle
     */
    public void setSubTitle(WebSubTitle subTitle) {
        _newCell.setSubTitle(subTitle);
    }

    /**
     * Gets subTitle object
     *
     * @return subTitle object
     * @see com.ralrerix.web.objects.WebSubTitle
     */
    public WebSubTitle getSubTitle() {
        return _newCell.getSubTitle();
    }

    /**
     * Sets the subTitle index
     *
     * @param index of the subTitle
     */
    public void setSubTitleIndex(int index) {
        _newCell.setSubTitleIndex(index);
    }

    /**
     * Get the subTitle index
     */
    public int getSubtitleIndex() {
        return _newCell.getSubtitleIndex();
    }

    @Override
    public void setExtraStyle(String style) {
        _newCell.setExtraStyle(style);
    }

    @Override
    public void setExtraStyle(String cssClass, boolean append) {
        _newCell.setExtraStyle(cssClass, append);
    }

    @Override
    public String getExtraStyle() {
        return _newCell.getExtraStyle();
    }

    /**
     * Sets accessibility information
     *
     * @param accessibilityInfo the accessibility information for the cell
     */
    @Override
    public void setAccessibilityInfo(String accessibilityInfo) {
        _newCell.setAccessibilityInfo(accessibilityInfo);
    }

    /**
     * Sets extra information
     *
     * @param accessibilityInfo the extra information for the cell
     */
    @Override
    public void setExtraInfo(String accessibilityInfo) {
        _newCell.setExtraInfo(accessibilityInfo);
    }

    /**
     * This method is used to get the accessibility info stored in cell
     *
     * @return accessibility info
     * @deprecated use getExtraInfo
     */
    @Override
    @Deprecated
    public String getAccessibilityInfo() {
        return _newCell.getAccessibilityInfo();
    }

    /**
     * This method is used to get the extra info stored in the cell
     *
     * @return extra info
     */
    @Override
    public String getExtraInfo() {
        return _newCell.getExtraInfo();
    }

    /**
     * This method is used to get the raw text stored in the cell
     *
     * @return raw string
     * @see #setText(String)
     */
    @Override
    public String getText() {
        return _newCell.getText();
    }

    /**
     * This method is used to set the text into the cell object
     *
     * @param text is the raw data or the localization tag
     * @see #getText()
     */
    @Override
    public void setText(String text) {
        _newCell.setText(text);
    }

    protected String getDescription() {
        return _newCell.getDescription();
    }

    protected void setDescription(String desc) {
        _newCell.setDescription(desc);
    }

    public void setDrillPath(String dPath) {
        _newCell.setDrillPath(dPath);
    }

    protected String getDrillPath() {
        return _newCell.getDrillPath();
    }

    @Override
    public String getCellID() {
        return _newCell.getCellID();
    }

    @Override
    public void setCellID(String ID) {
        _newCell.setCellID(ID);
    }

    @Override
    public String getWidth() {
        return _newCell.getWidth();
    }

    @Override
    public void setWidth(String width) {
        _newCell.setWidth(width);
    }

    public String getTooltip() {
        return _newCell.getTooltip();
    }

    public void setTooltip(String tooltip) {
        _newCell.setTooltip(tooltip);
    }

    @Deprecated
    public void setContextMenu(String menu) {
        _newCell.setContextMenu(menu);
    }

    public void setInnerHTML(String html) {
        _newCell.setInnerHTML(html);
    }

    @Override
    public int getRowSpan() {
        return _newCell.getRowSpan();
    }

    @Override
    public void setRowSpan(int span) {
        _newCell.setRowSpan(span);
    }

    @Override
    public int getColSpan() {
        return _newCell.getColSpan();
    }

    public void setColSpan(int span) {
        _newCell.setColSpan(span);
    }

    public int getCellType() {
        return _newCell.getCellType();
    }

    public void setCellType(int type) {
        _newCell.setCellType(type);
    }

    @Deprecated
    public int getReportDesignMode() {
        return _newCell.getReportDesignMode();
    }

    public Object clone() {
        try {

            ReportGridDisplayCellImpl cln = (ReportGridDisplayCellImpl) super
                    .clone();
            // super.clone() is shallow, so the copy would share _newCell with this cell.
            // Re-initializing it with a cloned delegate keeps the two cells' state apart and
            // refreshes the copy's snapshot fields. The cast assumes the delegate's clone returns
            // an AbstractReportGridDisplayCell.
            cln.init((AbstractReportGridDisplayCell) _newCell.clone());

            return cln;
        } catch (CloneNotSupportedException ex) {
            // The checked exception is logged and rethrown unchecked, so callers of clone never
            // get CloneNotSupportedException.
            Log.logger.logp(Level.SEVERE,
                    ReportGridDisplayCellImpl.CLASS_NAME, "clone",
                    "Error while cloning cell!", ex);
            throw new WebAppRuntimeException(ex);
        }

    }

    @Override
    public void setHTML(String htmlValue) {
        _newCell.setHTML(htmlValue);
    }

    public void setContent(String content) {
        _newCell.setContent(content);
    }

    public void setPreContent(String preString) {
        _newCell.setPreContent(preString);
    }

    public void setPostContent(String postString) {
        _newCell.setPostContent(postString);

    }

    public void generateOutput(MarkupOutput output) {
        _newCell.generateOutput(output);
    }

    public ReportBean getReportBean() {
        return _newCell.getReportBean();
    }

    protected void generateInnerHTML(MarkupOutput output) {
        _newCell.generateInnerHTML(output);

    }

    protected void generatePreContent(MarkupOutput output) {
        _newCell.generatePreContent(output);
    }

    protected void generateContent(MarkupOutput output) {
        _newCell.generateContent(output);
    }

    protected void generatePostContent(MarkupOutput output) {
        _newCell.generatePostContent(output);
    }

    protected void generateContextMenu(MarkupOutput output) {
        _newCell.generateContextMenu(output);
    }

    /**
     * Gets those extra attributes for context menu string such as the handler or
     * the object ID aspects
     *
     * @return Map of the attributes
     */
    protected Map getContextMenuAttributes() {
        return _newCell.getContextMenuAttributes();
    }

    protected void generateTooltip(MarkupOutput output) {
        _newCell.generateTooltip(output);
    }

    // return content for the tooltip
    protected String generateTooltipContent() {
        return _newCell.generateTooltipContent();
    }

    protected void generateDrillCheckBox(MarkupOutput output) {
        _newCell.generateDrillCheckBox(output);
    }

    /**
     * The rb argument is not passed on. The delegate uses the report bean it was initialized with.
     */
    protected void generateDrillOpenLink(MarkupOutput output, ReportBean rb,
                                         String drillPath, String dplink, boolean selected, String urlPara) {
        _newCell.generateDrillOpenLink(output, drillPath, dplink, selected,
                urlPara);
    }

    // generate "check box" for drill on selection
    protected void generateFilterOnSelectionCheckBox(MarkupOutput output) {
        _newCell.generateFilterOnSelectionCheckBox(output);

    }

    protected void generateOutlineModeImage(MarkupOutput output) {
        _newCell.generateOutlineModeImage(output);
    }

    protected void generateOutlineSubTotalName(MarkupOutput output) {
        _newCell.generateOutlineSubTotalName(output);
    }

    protected void generateSortButton(MarkupOutput output) {
        _newCell.generateSortButton(output);
    }

    protected void generatePivotButtons(MarkupOutput output) {
        _newCell.generatePivotButtons(output);
    }

    protected void generateTooltipForTitles(MarkupOutput output) {
        _newCell.generateTooltipForTitles(output);
    }

    protected void generateTooltipForHeaders(MarkupOutput output) {
        _newCell.generateTooltipForHeaders(output);
    }

    protected void generateTooltipForRowValue(MarkupOutput output) {
        _newCell.generateTooltipForRowValue(output);
    }

    protected boolean isMetric() {
        return _newCell.isMetric();
    }

    protected void generateDragAndDrop(MarkupOutput output) {
        _newCell.generateDragAndDrop(output);
    }

    protected void initDragAndDrop(DragAndDropItem dropItem) {
        _newCell.initDragAndDrop(dropItem);
    }

    protected void initDNDForDesignMode(DragAndDropItem dropItem) {
        _newCell.initDNDForDesignMode(dropItem);
    }

    protected void initDNDForExecuteMode(DragAndDropItem dropItem) {
        _newCell.initDNDForExecuteMode(dropItem);
    }

    public String getHeaderContent(WebHeader wh) {
        return _newCell.getHeaderContent(wh);
    }

    /**
     * The rb argument is not passed on. Only the axis reaches the delegate.
     */
    protected String getDescriptor(ReportBean rb, int whichAxis) {
        return _newCell.getDescriptor(whichAxis);
    }

    @Deprecated
    protected boolean useBuiltInFormat() {
        return _newCell.useBuiltInFormat();
    }

    @Deprecated
    protected boolean showPivot() {
        return _newCell.showPivot();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the row-level remove button
     */
    @Deprecated
    protected boolean showRemove() {
        return _newCell.showRemove();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the row-level banding button
     */
    @Deprecated
    protected boolean showBanding() {
        return _newCell.showBanding();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the right-mouse button context
     * menu drill option
     */
    @Deprecated
    protected boolean showDrillRMC() {
        return _newCell.showDrillRMC();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the right-mouse button context
     * menu drill option for metrics
     */
    @Deprecated
    protected boolean showDrillRMCMetric() {
        return _newCell.showDrillRMCMetric();
    }


    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the drill hyperlink
     */
    @Deprecated
    protected boolean showDrillHyperlink() {
        return _newCell.showDrillHyperlink();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the drill hyperlink for metrics
     */
    @Deprecated
    protected boolean showDrillHyperlinkMetric() {
        return _newCell.showDrillHyperlinkMetric();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the right-mouse button context
     * menu advanced drill option
     */
    @Deprecated
    protected boolean showDrillAdvanced() {
        return _newCell.showDrillAdvanced();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the right-mouse button context
     * menu drill down only option
     */
    @Deprecated
    protected boolean showDrillDownOnly() {
        return _newCell.showDrillDownOnly();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the right-mouse button context
     * menu drill option for metric
     */
    @Deprecated
    protected boolean showDrillMetric() {
        return _newCell.showDrillMetric();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the report-level drill check box
     */
    @Deprecated
    protected boolean showDrillCheckBox() {
        return _newCell.showDrillCheckBox();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the report-level FOS check box
     */
    @Deprecated
    protected boolean showFilterOnSelectionCheckBox() {
        return _newCell.showFilterOnSelectionCheckBox();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the column-level sort button
     */
    @Deprecated
    protected boolean showSortButtonsForAttributes() {
        return _newCell.showSortButtonsForAttributes();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the right-mouse button context
     * menu sort option for attribute
     */
    @Deprecated
    protected boolean showSortRMCForAttributes() {
        return _newCell.showSortRMCForAttributes();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the column-level sort button
     */
    @Deprecated
    protected boolean showSortButtonsForMetrics() {
        return _newCell.showSortButtonsForMetrics();
    }


    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if should show the right-mouse button context
     * menu sort option for metric
     */
    @Deprecated
    protected boolean showSortRMCForMetrics() {
        return _newCell.showSortRMCForMetrics();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return the max sort number allowed
     */
    @Deprecated
    protected int getMaxSortAllowed() {
        return _newCell.getMaxSortAllowed();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if drag and drop is enabled
     */
    @Deprecated
    protected boolean isDragAndDropEnabled() {
        return _newCell.isDragAndDropEnabled();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if context menu is enabled
     */
    @Deprecated
    protected boolean isContextMenuEnabled() {
        return _newCell.isContextMenuEnabled();
    }
    protected boolean isOutlineModeEnabled() {
        return _newCell.isOutlineModeEnabled();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if subtitle is showing
     */
    protected boolean showSubTitle() {
        return _newCell.showSubtitle();
    }

    /**
     * wrapper method for certain form factor check and feature control
     *
     * @return boolean to indicate if design mode or run mode
     */
    protected  boolean isDesignMode() { return _newCell.isDesignMode();}

    /**
     * Returns the prefix used for the CSS Style
     *
     * @return String stylePrefix
     */
    @Deprecated
    protected String getCssPrefix() {
        return _newCell.getCssPrefix();
    }

    /**
     * extra text that will be added at the beginning of a metric value
     *
     * @return string for the pre-text
     */
    @Deprecated
    protected String getPreTextForMetricValue() {
        return _newCell.getPreTextForMetricValue();
    }

    /**
     * extra text that will be added at the end of a metric value
     *
     * @return string for the post-text
     */
    @Deprecated
    protected String getPostTextForMetricValue() {
        return _newCell.getPostTextForMetricValue();
    }

    /**
     * extra text that will be added at the beginning of a non-metric value
     *
     * @return string for the pre-text
     */
    @Deprecated
    protected String getPreTextForNonMetricValue() {
        return _newCell.getPreTextForNonMetricValue();
    }

    /**
     * extra text that will be added at the end of a non-metric value
     *
     * @return string for the post-text
     */
    @Deprecated
    protected String getPostTextForNonMetricValue() {
        return _newCell.getPostTextForNonMetricValue();
    }

    /**
     * Concatenated the imgName with the basePath and return the image name
     *
     * @param imgName the short name of the image
     */
    protected String getImgName(String imgName) {
        return _newCell.getImgName(imgName);
    }

    /**
     * retrieve a string type formal parameter
     *
     * @param fpName the formal parameter name
     */
    protected String getFPStringValue(String fpName) {
        return _newCell.getFPStringValue(fpName);
    }

    /**
     * retrieve an int type formal parameter
     *
     * @param fpName the formal parameter name
     */
    protected int getFPIntValue(String fpName) {
        return _newCell.getFPIntValue(fpName);
    }

    /**
     * retrieve a boolean type formal parameter, with a fall-to value
     *
     * @param fpName       the formal parameter name
     * @param defaultValue fall-to value when the specified FP is not valid
     */
    protected boolean isFPTrue(String fpName, boolean defaultValue) {
        return _newCell.isFPTrue(fpName, defaultValue);
    }

    /**
     * retrieve a boolean type formal parameter
     *
     * @param fpName the formal parameter name
     */
    protected boolean isFPTrue(String fpName) {
        return _newCell.isFPTrue(fpName);
    }

    /**
     * Sets the style of the cell for a report that does not use the built-in
     * format
     *
     * @param colorPara the color parameter
     * @param cellIndex the index of the cell
     */
    protected void setStyleForNonBuiltInFormat(String colorPara, int cellIndex) {
        _newCell.setStyleForNonBuiltInFormat(colorPara, cellIndex);
    }

    /**
     * output and rb are not passed on. The delegate works from its own initialized state.
     */
    protected void generateHeaderDrillContextMenu(MarkupOutput output,
                                                  ReportBean rb, WebHeader wh, StringBuffer drillMenu,
                                                  ContextMenu grMnu) {
        _newCell.generateHeaderDrillContextMenu(wh, drillMenu, grMnu);
    }

    protected void generateRowValueDrillContextMenu(MarkupOutput output,
                                                    ReportBean rb, WebRowValue wrv, StringBuffer drillMenu,
                                                    ContextMenu grMnu) {
        _newCell.generateRowValueDrillContextMenu(wrv, drillMenu, grMnu);
    }

    protected String getRowValueDrillParametersForDHTML(ReportBean rb,
                                                        WebDrillPath wdp) {
        return _newCell.getRowValueDrillParametersForDHTML(wdp);
    }

    protected void generateTitleDrillContextMenu(MarkupOutput output,
                                                 ReportBean rb, WebTitle wt, StringBuffer drillMenu, ContextMenu grMnu) {
        _newCell.generateTitleDrillContextMenu(wt, drillMenu, grMnu);
    }

    protected void generateHeaderSortContextMenu(MarkupOutput output,
                                                 ReportBean rb, WebHeader wh, ContextMenu grMnu) {
        _newCell.generateHeaderSortContextMenu(wh, grMnu);
    }

    protected void generateTitleSortContextMenu(MarkupOutput output,
                                                ReportBean rb, WebTitle wt, ContextMenu grMnu) {
        _newCell.generateTitleSortContextMenu(wt, grMnu);
    }

    protected String getHeaderDrillURL(ReportBean rb, WebDrillPath wdp,
                                       WebHeader wh) {
        return _newCell.getHeaderDrillURL(wdp, wh);
    }

    protected String getRowValueDrillURL(ReportBean rb, WebDrillPath wdp,
                                         WebRowValue wrv) {
        return _newCell.getRowValueDrillURL(wdp, wrv);
    }

    protected String getTitleDrillURL(ReportBean rb, WebDrillPath wdp,
                                      WebTitle wt) {
        return _newCell.getTitleDrillURL(wdp, wt);
    }

    protected String getHeaderDrillParametersForDHTML(ReportBean rb,
                                                      WebDrillPath wdp, WebHeader wh) {
        return _newCell.getHeaderDrillParametersForDHTML(wdp, wh);
    }

    protected String getTitleDrillParametersForDHTML(ReportBean rb,
                                                     WebDrillPath wdp, WebTitle wt) {
        return _newCell.getTitleDrillParametersForDHTML(wdp, wt);
    }

    protected WebDrillPath getHeaderDrillPathWithHighImportance(ReportBean rb,
                                                                WebHeader wh) {
        return _newCell.getHeaderDrillPathWithHighImportance(wh);
    }

    protected WebDrillPath getRowValueDrillPathWithHighImportance(
            ReportBean rb, WebRowValue wrv) {
        return _newCell.getRowValueDrillPathWithHighImportance(wrv);
    }

    /**
     * rb is not passed on. The delegate uses its own report bean.
     */
    protected boolean generateDrillCheckBox(MarkupOutput output,
                                            ReportBean rb, WebHeader wh) {
        return _newCell.generateDrillCheckBox(output, wh);
    }

    protected boolean generateFilterOnSelectionCheckBox(MarkupOutput output,
                                                        ReportBean rb, WebHeader wh) {

        return _newCell.generateFilterOnSelectionCheckBox(output, wh);
    }

    protected boolean isHeaderNeedLink(WebHeader wh) {
        return _newCell.isHeaderNeedLink(wh);
    }

    protected boolean isTitleNeedLink(WebTitle wt) {
        return _newCell.isTitleNeedLink(wt);
    }

    protected boolean isRowValueNeedLink(WebRowValue wrv) {
        return _newCell.isRowValueNeedLink(wrv);
    }

    protected boolean getSortStatus(String metricID, String[][] metricsSorted) {
        return _newCell.getSortStatus(metricID, metricsSorted);
    }

    protected boolean isSortAscending(String metricID, String[][] metricsSorted) {
        return _newCell.isSortAscending(metricID, metricsSorted);
    }

    /**
     * This reads the delegate's flag, not the _itemsAddedToContextMenu field, which holds only the
     * value copied at init.
     */
    protected boolean isItemsAddedToContextMenu() {
        return _newCell.isItemsAddedToContextMenu();
    }

    protected WebMetric getColHeaderWebMetric(WebHeader wh) {
        return _newCell.getColHeaderWebMetric(wh);
    }

    public void setExtraUrl(String url) {
        _newCell.setExtraUrl(url);
    }

    public String getExtraUrl() {
        return _newCell.getExtraUrl();
    }

    // check to see whether the iframe is enabled

    protected boolean isIFrameEnabled() {
        return _newCell.isIframeEnabled();
    }

    protected ContextMenuManager getContextMenuManager() {
        return _newCell.getContextMenuManager();
    }

    protected boolean isMetricDrillable(WebHeader wh, WebDrillPath wdp) {
        return _newCell.isMetricDrillable(wh, wdp);
    }

    @Deprecated
    protected boolean showPivotRMC() {
        return _newCell.showPivotRMC();
    }

    @Deprecated
    protected boolean showRemoveRMC() {
        return _newCell.showRemoveRMC();
    }

    @Deprecated
    protected boolean showFormattingRMC() {
        return _newCell.showFormattingRMC();
    }

    @Deprecated
    protected boolean showRenameRMC() {
        return _newCell.showRenameRMC();
    }

    @Deprecated
    protected boolean decodeEuro() {
        return _newCell.decodeEuro();
    }


    @Deprecated
    protected boolean encodeMV() {
        return _newCell.encodeMV();
    }

    @Deprecated
    protected boolean convertNonbreakingSpaceOnMV() {
        return _newCell.convertNonbreakingSpaceOnMV();
    }

    protected EventManager getEventManager() {
        return _newCell.getEventManager();
    }

    protected boolean isIFrameRequest() {
        return _newCell.isIframeRequest();
    }

    protected int getShowDescriptionAsTooltip(String compID) {
        return _newCell.getShowDescriptionAsTooltip(compID);
    }

    protected String getRowValueDrillElements(WebRowValue rowValue) {
        return _newCell.getRowValueDrillElements(rowValue);
    }

    public boolean canEditControl() {
        return _newCell.canEditControl();
    }

    /**
     * These event getters always return null and are not delegated, regardless of the delegate's
     * state.
     */
    public WebEvent getFilterOnEvent() {
        return null;
    }

    public WebEvent getOpenFormatEditorEvent() {
        return null;
    }

    public WebEvent getSetFormatEditorTargetEvent() {
        return null;
    }

    public WebEvent getRenameEvent() {
        return null;
    }

    public WebEvent getDerivedElementsEvent() {
        return null;
    }

    @Override
    public int getKey() {
        // This always returns 0 and is not delegated.
        return 0;
    }

    @Override
    public boolean canOpenAlerts() {
        return _newCell.canOpenAlerts();
    }

    @Override
    public boolean canFilterOnSelection() {
        // This always returns false and is not delegated, even though canFilterOn does ask the
        // delegate.
        return false;
    }

}
