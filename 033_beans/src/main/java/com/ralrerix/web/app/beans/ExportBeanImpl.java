package com.ralrerix.web.app.beans;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.builders.WebReportExcelLayoutBuilder;
import com.ralrerix.utils.xml.builders.WebReportLayoutBuilder;
import com.ralrerix.utils.xml.builders.WebReportPlainTextLayoutBuilder;
import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.app.ExportFormatList;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.app.transforms.ViewBeanTransformHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.PrintBeanHelper;
import com.ralrerix.web.beans.GraphBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.config.ExportPlaintextDelimiter;
import com.ralrerix.web.config.ExportPlaintextDelimiterList;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebReportExcelExportSettings;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportPlainTextExportSettings;
import com.ralrerix.web.objects.WebResultSettings;
import com.ralrerix.web.objects.WebResultWindow;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;

import javax.annotation.CheckForNull;

/**
 * Bean used to obtain data for exporting report or documents to HTML, to set
 * data level, and to set text exporting flags.
 * 
 */
class ExportBeanImpl extends AbstractPersistableAppComponent implements ExportBean
{

    /**
     * Constructor, just calls default init method.
     * 
     */
    public ExportBeanImpl()
    {
        init();
    }

    @Override
    public void collectData() {
        if (!validatePrivileges()) {
            return;
        }

        try {
            // Collection is a resumable three-stage state machine: INITIAL adjusts flags and asks
            // for a one-cell window, MINIMAL waits for that result and then widens the request,
            // and FINAL only re-collects. Each stage falls through to the next, and the state is
            // serialized, so a later call picks up where an earlier one returned.
            switch (_collectDataState) {
            case COLLECT_DATA_STATE_INITIAL:
                setReportFlags();
                setDetailsFormat();
                saveResultFlagsAndWindow();
                prepareMinimalCollectData();
                _collectDataState = COLLECT_DATA_STATE_MINIMAL;
                // falls through

            case COLLECT_DATA_STATE_MINIMAL:
                //retrieve the result sets
                ReportBean rb = getReportBean();
                rb.collectData();
                //if it was not collected then exit.
                if (rb.getXMLStatus() != 3) {
                    return;
                }

                // Calling collectData on the ReportBean may have initialized some
                // view report properties that affect behavior below.
                initReportPropertiesThatTriggerCollectData();

                //Check if the amount of data is not exceeding the maximum export cells number.
                if (!isExportDataSizeValid()) {
                    _status = 4;
                    String errorMsg = getDescriptor(2815) + " "
                            + getDescriptor(418);
                    _beanError = new AppBeanError(errorMsg);
                    return;
                }
                
                //check if graph(s) can be exported
                if (_rb.getViewMode() == 2) {
                    String error = PrintBeanHelper.getErrorInGraphReport(_rb, getAppContext().getMessages(),
                            this.getAppContext().getAppSessionManager().getActiveSession());
                    if (error.length() > 0) {
                        _status = 4;
                        _beanError = new AppBeanError(error);
                        return;
                    }
                }

                // The steps from here to setExportSettings run in a fixed order. Flags are
                // restored before result settings change, and the window reset submits an event
                // that the report bean must handle before the FINAL collect.
                setPropertySetFilter();

                convertToNewStyleReport();

                // Puts back the result flags saved in INITIAL, undoing the flags
                // prepareMinimalCollectData set for the one-cell request.
                restorePreviousResultFlags();

                setResultSettings();
                resetResultWindow();
                setExportSettings();
                _collectDataState = COLLECT_DATA_STATE_FINAL;
                // falls through
            case COLLECT_DATA_STATE_FINAL:
                getReportBean().collectData();
            }
        } catch (Exception e) {
            _status = 4;
            _beanError = new AppBeanError(e);
        }
    }

    /**
     * Check if the user has rights for the action
     */
    private boolean validatePrivileges()
    {
        boolean canExport = true;
        String webObjectsMessage = "";

        // fixInt with default 0 sends a missing or non-numeric format type to the default branch,
        // which checks the generic "export" feature. Format codes are paired by feature: 1/9,
        // 2/10, 3/8, 5/11.
        switch (HTTPHelper.fixInt(getExportFormat().getExportFormatType(), 0)) {
            case 1:
            case 9:
                canExport = isFeatureAvailable("web-export-to-excelPlainText");
                webObjectsMessage = "WebExportToPlainText";
                break;
            case 2:
            case 10:
                canExport = isFeatureAvailable("web-export-to-csv");
                webObjectsMessage = "WebExportToCsv";
                break;
            case 3:
            case 8:
                canExport = isFeatureAvailable("web-export-to-excel");
                webObjectsMessage = "WebExportToExcel";
                break;
                
            case 4:
                canExport = isFeatureAvailable("web-export-to-html");
                webObjectsMessage = "WebExportToHTML";
                break;
            case 5:
            case 11:
                canExport = isFeatureAvailable("web-export-to-plaintext");
                webObjectsMessage = "WebExportToPlainText";
                break;
            default:
                canExport = isFeatureAvailable("export");
                webObjectsMessage = "WebExport";
                break;
        }

        if (!canExport) {
            String errorMsg = getDescriptor(727) + " " + webObjectsMessage + " (" + getExportFormat().getExportFormatType() + ")";
            _status = 4;
            // Error code -9 together with status 4 marks the failure as a privilege denial. The
            // message names both the privilege key and the raw format type.
            _beanError = new AppBeanError(-9, errorMsg);
        }

        return canExport;
    }

    /**
     * If collectData() was not called explicitly, then collect data implicitly.
     */
    @Override
    protected void internalCollectData()
    {
        // Only an untouched bean is collected implicitly. A bean left in MINIMAL or FINAL state is
        // not re-entered from here.
        if (_collectDataState == COLLECT_DATA_STATE_INITIAL) {
            collectData();
        }
    }


    /**
     * Restores the flags that were saved previously, while entering
     * collectData().
     * 
     * @throws WebBeanException
     */
    private void restorePreviousResultFlags() throws WebBeanException
    {
        getReportBean().getReportInstance().setResultFlags(_prevResultFlags);
    }

    /**
     * Saves report result flags and if we need to export only grid(s) then saves
     * report result window.
     * 
     * @throws WebBeanException
     */
    private void saveResultFlagsAndWindow() throws WebBeanException
    {
        _prevResultFlags = getReportBean().getReportInstance().getResultFlags();
        // The client's window is saved only for section 2 (current grid/graph). Section 1 replaces
        // the window with the whole report later, so nothing needs restoring.
        if (_exportSection == 2)
        {
            saveReportResultWindow(getReportBean().getReportInstance().getResultWindow());
        }
    }

    /**
     * Resets the result window to export all section.
     * 
     * @throws WebBeanException
     */
    private void resetResultWindow() throws WebBeanException
    {
        if (_exportSection == 1) {
            // Section 1 widens the grid window to the full report, starting at (1, 1) and covering
            // _reportTotalRows by _reportTotalCols. The previous start row and column are
            // discarded.
            PrintBeanHelper.setResultWindow(getReportBean(), 1, 1, _reportTotalRows, _reportTotalCols);
        } else { //current grid section only
            // In the current-section case this restores the client's window, which
            // prepareMinimalCollectData had shrunk to one cell.
            restoreReportResultWindow(getReportBean().getReportInstance().getResultWindow());
        }
        // The report bean learns of the window change through this event. Without it, the FINAL
        // collectData would still use the one-cell window.
        submitChangeResultWindowEvent();
    }

    /**
     * Sets the result settings of the report instance for a non I-Server export.
     * 
     * @throws WebBeanException
     */
    private void setResultSettings() throws NumberFormatException, WebBeanException
    {
        // I-Server exports (formats 8 to 11) leave the result settings untouched.
        if (!isIServerExport()) {
            // Set result settings so that colum width information is also present in
            // the exported data.
            WebResultSettings resultSettings = getReportBean().getReportInstance().getResultSettings();
            if (getReportBean().getViewMode() != 2) {
                if (_rawDataEnabled) {
                    // Raw data is switched on only for format 3, and only when the view is not
                    // graph-only. Integer.parseInt throws on a non-numeric format type.
                    if (Integer.parseInt(getExportFormat().getExportFormatType()) == 3) {
                        resultSettings.setRawDataEnabled(true);
                    }
                }
                if (!getExportFormat().isPlainText()) {
                    resultSettings.setColumnWidthEnabled(true);
                }

                // Export mode 2 is requested only when a non-plain-text export covers the whole
                // report.
                if (!getExportFormat().isPlainText() && _exportSection == 1) {
                    resultSettings.setExportMode(2);
                }
            }
            // Image maps and enhanced graph XML are turned off for every view except grid-only
            // (view mode 1).
            if (getReportBean().getViewMode() != 1) {
                resultSettings.setImageMapsEnabled(false);
                resultSettings.setEnhancedGraphXMLEnabled(false);
            }
        }

    }

    /**
     * @return boolean true indicates it is export from I-Server; otherwise, false.
     */
    private boolean isIServerExport()
    {
        // Throws NumberFormatException when the export format type is not numeric. collectData
        // catches this and reports it as status 4.
        int exportFormat = Integer.parseInt(this.getExportFormat().getExportFormatType());

        switch (exportFormat) {
        case 8:
        case 9:
        case 10:
        case 11:
            return true;
        default:
            return false;
        }
    }

    /**
     * @return boolean true if the export format uses the old plain text layout; otherwise, false.
     */
    private boolean isOldPlaintextFormat()
    {
        int exportFormat = Integer.parseInt(getExportFormat().getExportFormatType());

        switch (exportFormat) {
        case 1:
        case 2:
        case 5:
            return true;
        default:
            return false;
        }
    }

    /**
     * Convert the report to new style reporting XTab report if raw data is enabled and it is a non plain text Excel
     * export of a view that is not graph only, unless the report ignores old style.
     * 
     */
    private void convertToNewStyleReport()
    {
        // Conversion needs all five conditions. _ignoreOldStyle is read from the report property
        // IgnoreOldStyle, whose value "-1" means true.
        if (_rawDataEnabled && !getExportFormat().isPlainText() && getReportBean().getViewMode() != 2 && getExportFormat().isExcel()
             && !_ignoreOldStyle) {
            ReportTransformHelper.convertToNewStyleReport(getReportBean());
        }
    }

    /**
     * Sets PropertySetFilter if export is not plain text; adds name of the template properties that need to be included
     * in the report instance so that they can be retrieved on this Property Set.
     * 
     * @throws WebBeanException
     */
    private void setPropertySetFilter() throws ClassCastException, UnsupportedOperationException, WebBeanException
    {
        if (!getExportFormat().isPlainText()) {
            // Filter 4 gets the template property set names and filter 1 gets the web properties.
            // This must happen before the FINAL collect so that the data comes back with them.
            SimpleList list = getReportBean().getReportInstance().getPropertySetFilter(4);
            list.add("GeneralTemplateProperties");//$NON-NLS-1$
            list.add("Template Formatting");//$NON-NLS-1$
            list = getReportBean().getReportInstance().getPropertySetFilter(1);
            list.add("WebProperties");//$NON-NLS-1$
        }
    }

    /**
     * Makes changes to the report execution flags and result flags needed for the export.
     * 
     */
    private void setReportFlags()
    {
        // If either execution flag 0x10000 or 0x80000 is set, the mask ~0x98000 clears bits
        // 0x10000, 0x8000 and 0x80000 (0x98000 = 0x80000 + 0x10000 + 0x8000). The change is then
        // applied to the report. A failure is only logged, so the export goes on with the old
        // flags.
        if ((getReportBean().getExecutionFlags() & 0x10000) != 0 || (getReportBean().getExecutionFlags() & 0x80000) != 0) {
            getReportBean().setExecutionFlags(getReportBean().getExecutionFlags() & ~0x98000);
            try {
                HTTPHelper.processApplyChanges(getReportBean());
            } catch (WebException ex) {
                Log.logger.logp(Level.WARNING, ExportBeanImpl.CLASS_NAME, "setReportFlags",
                        "The report flag change to include the grid was not successful: " + ex.getMessage());
            }
        }
        // Adds four result flags and then clears 0x100000 and 0x80000. The clears come after the
        // OR, so they win even if an earlier step had set those bits.
        getReportBean().setResultFlags(getReportBean().getResultFlags() 
                | 0x800000
                | 0x1000 
                | 0x80
                | 0x100);
        getReportBean().setResultFlags(getReportBean().getResultFlags() & ~0x100000);
        getReportBean().setResultFlags(getReportBean().getResultFlags() & ~0x80000);
    }

    private void setDetailsFormat()
    {
        // Only HTML export (format 4) gets a fixed filter-details format. A failure to get the
        // result settings is logged and skipped.
        if (String.valueOf(4).equals(getExportFormat().getExportFormatType())) {
            WebResultSettings resultSettings = null;
            try {
                resultSettings = getReportBean().getReportInstance().getResultSettings();
                resultSettings.getDetailsFormatter().setFilterDetailsFormat("RDRD=0,RDPD=0,RDFD=1,RDTD=0,FDOA=1");
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, ExportBeanImpl.CLASS_NAME, "setDetailsFormat", e.getMessage(), e);
            }
        }
    }
    
    private void initReportPropertiesThatTriggerCollectData() 
            throws WebBeanException, WebObjectsException
    {
        WebReportData reportData = getReportBean().getReportData();
        
        //find out the total number of rows (used when exporting all the contents)
        _reportTotalRows = reportData.getGridTotalRows();
        //find out the total number of columns on server (used when exporting all)
        _reportTotalCols = reportData.getGridTotalColumns();
        
        if (!getExportFormat().isPlainText()) {
            // A non-plain-text export needs the IgnoreOldStyle property to exist. Its value "-1"
            // sets _ignoreOldStyle, and any other value clears it.
            _ignoreOldStyle = "-1".equals(reportData.getReportProperties().getByName("IgnoreOldStyle").getValue());
        }

        _expandPageBy = "1".equals(getMapper().getPreferenceValue("exportExpandPageByFields"))
                 && !PrintBeanHelper.isReportPageByEmpty(_rb);

        // Expanding page-by fields forces live charts, which then skips the graph-size lookup
        // below.
        if (_expandPageBy) {
            _useLiveCharts = true;
        }

        // If the report is a grid-only view or if we are exporting to text, we
        // don't need graph dimensions
        if (!getExportFormat().isPlainText() && getReportBean().getViewMode() != 1 && !getUseLiveChartGraphs()) {
            // Graph size preference "2" takes width and height from the preferences. Otherwise the
            // graph's own size is used, but only when it is not auto-sized horizontally. If
            // neither applies, both stay null.
            if (getAppContext().getPreferences().getValue("graphSize").equalsIgnoreCase("2")) { //$NON-NLS-1$ //$NON-NLS-2$
                _graphWidth = getAppContext().getPreferences().getValue("graphWidth"); //$NON-NLS-1$
                _graphHeight = getAppContext().getPreferences().getValue("graphHeight"); //$NON-NLS-1$
            } else {
                GraphBean graphBean = getGraphBean();
                if (graphBean != null && graphBean.getGraphObject() != null && !graphBean.getGraphObject().getAutosizeHorizontal()) {
                    WebGraphProperties props = graphBean.getGraphObject().getGraphProperties();
                    _graphWidth = String.valueOf(props.getWidth());
                    _graphHeight = String.valueOf(props.getHeight());
                }
            }
        }
    }
   

    /**
     * Saves the ResultWindow that was set by the client. We need to reset the
     * ResultWindow to old values again after sending export related flags before
     * client might request paging related events. Otherwise, exported data
     * starts with previous start row and column instead of (1, 1).
     */
    private void saveReportResultWindow(WebResultWindow resultWindow)
    {
        _prevGraphStartRow = resultWindow.getGraphStartRow();
        _prevGraphStartCol = resultWindow.getGraphStartCol();
        _prevGraphMaxRows = resultWindow.getGraphMaxRows();
        _prevGraphMaxCols = resultWindow.getGraphMaxCols();
        _prevGridStartRow = resultWindow.getGridStartRow();
        _prevGridStartCol = resultWindow.getGridStartCol();
        _prevGridMaxRows = resultWindow.getGridMaxRows();
        _prevGridMaxCols = resultWindow.getGridMaxCols();
    }

    /**
     * Restores the ResultWindow previously saved by the saveReportResultWindow
     * method. See the comments in saveReportResultWindow for more info.
     */
    private void restoreReportResultWindow(WebResultWindow resultWindow)
    {
        resultWindow.setGraphStartRow(_prevGraphStartRow);
        resultWindow.setGraphStartCol(_prevGraphStartCol);
        resultWindow.setGraphMaxRows(_prevGraphMaxRows);
        resultWindow.setGraphMaxCols(_prevGraphMaxCols);
        resultWindow.setGridStartRow(_prevGridStartRow);
        resultWindow.setGridStartCol(_prevGridStartCol);
        resultWindow.setGridMaxRows(_prevGridMaxRows);
        resultWindow.setGridMaxCols(_prevGridMaxCols);
    }

    /**
     * Submits the change result window event so that the report bean handles it.
     * 
     * @throws WebBeanException
     */
    private void submitChangeResultWindowEvent() throws WebBeanException
    {
        // The event comes from the report bean's own event set (id 4009). If it is absent, the
        // window change is silently not submitted.
        WebEvent e = getReportBean().getWebEvent(4009, true);
        WebResultWindow resultWindow = getReportBean().getReportInstance().getResultWindow();
        if (e != null) {
            // The grid and graph start and max values are copied from the current result window.
            // This event therefore carries whatever resetResultWindow just set.
            e.setArgumentValue(4018, String.valueOf(resultWindow.getGridStartRow()));
            e.setArgumentValue(4020, String.valueOf(resultWindow.getGridMaxRows()));
            e.setArgumentValue(4019, String.valueOf(resultWindow.getGridStartCol()));
            e.setArgumentValue(4021, String.valueOf(resultWindow.getGridMaxCols()));
            e.setArgumentValue(4022, String.valueOf(resultWindow.getGraphStartRow()));
            e.setArgumentValue(4024, String.valueOf(resultWindow.getGraphMaxRows()));
            e.setArgumentValue(4023, String.valueOf(resultWindow.getGraphStartCol()));
            e.setArgumentValue(4025, String.valueOf(resultWindow.getGraphMaxCols()));

            StringRequestKeys req = new StringRequestKeys(e, 352);
            try {
                getReportBean().handleRequest(req);
            } catch (WebException ex) {
                Log.logger.logp(Level.SEVERE, ExportBeanImpl.CLASS_NAME, "submitChangeResultWindowEvent",
                        "Error in calling handle request on the report bean", ex);
            }
        }
    }

    /**
     * Prepares a minimal CollectData() that only requests the first cell of the grid.
     */
    private void prepareMinimalCollectData() throws WebBeanException
    {
        // The extra flag is only requested when the view is not grid only.
        WebReportInstance reportInstance = getReportBean().getReportInstance();
        // Base flags 131328 are 0x20100, that is bits 0x20000 and 0x100. 0x400 is added unless the
        // view is grid-only, and 0x800000 is always added.
        int resultFlags = 131328;

        if (getReportBean().getViewMode() != 1) {
            resultFlags |= 0x400;
        }
        resultFlags |= 0x800000;
        getReportBean().setResultFlags(resultFlags);
        // A start of (0, 0) with a 1x1 size asks for only the first cell, which is enough to learn
        // the grid totals cheaply.
        reportInstance.getResultWindow().setGridStartRow(0);
        reportInstance.getResultWindow().setGridStartCol(0);
        reportInstance.getResultWindow().setGridMaxRows(1);
        reportInstance.getResultWindow().setGridMaxCols(1);
    }

    /**
     * Initializes some of beans properties.
     */
    private void init()
    {
        // The export section and fast-export setters call invalidateChildrenState, so init also
        // resets the child beans' state.
        setExportSection(1);
        setShowAttributeFormNames(true);
        setFastExport(false);
        _oldStyleFilterDetails = false;
        _pageByAfterFilterDetails = true;
        _collectDataState = COLLECT_DATA_STATE_INITIAL;
        _customReportName = null;
        _reportName = null;
    }

    /**
     * Get the ReportBean object that is the child of this object's node.
     * 
     * @return ReportBean
     */
    @Override
    public ReportBean getReportBean()
    {
        if (_rb == null) {
            _rb = (ReportBean) getChildByClass(ReportBean.class);
        }
        return _rb;
    }

    /**
     * Sets the ReportBean associated with this object.
     * 
     * @param rb
     */
    @Override
    public void setReportBean(ReportBean rb)
    {
        // Replacement only happens when a ReportBean child already exists. Otherwise the bean is
        // not attached, and _rb is left unchanged.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChild(i) instanceof ReportBean) {
                // This re-adds the child under the same name using getReportBean(), which may be
                // the old cached bean rather than rb, and only then sets _rb.
                addChild(getChild(i).getName(), getReportBean());
                _rb = rb;
            }
        }
    }

    /**
     * Get the export format currently assigned to bean. If none currently set,
     * then a default will be set.
     * 
     * @return the ExportFormat object currently assigned. Can be null if no
     *         report available.
     */
    @Override
    public ExportFormat getExportFormat()
    {
        // The format is resolved lazily from the grid or graph preference, depending on view mode,
        // and then cached. It stays null if there is no report bean or no format list. Many
        // callers dereference the result without checking.
        if (_exportFormat == null && getReportBean() != null) {
            String exportFormatName;
            if (getReportBean().getViewMode() == 1) {
                exportFormatName = getExportFormatNameGrids();
            } else {
                exportFormatName = getExportFormatNameGraphs();
            }

            ExportFormatList efList = this.getAppContext().getPageManager().getExportFormatList();
            if (efList != null) {
                _exportFormat = efList.resolveSelectedExportFormat(exportFormatName, "ReportBean", String.valueOf(getReportBean().getViewMode()), this);
            }
        }

        return _exportFormat;
    }

    /**
     * Set the export format currently assigned to bean.
     * 
     * @param ef the new export format
     */
    @Override
    public void setExportFormat(ExportFormat ef)
    {
        _exportFormat = ef;
    }

    /**
     * Get the name of the export format for the grid mode.
     * 
     * @return String, identifier name of the currently selected export format.
     *         Can be null if no report available.
     */
    @Override
    public String getExportFormatNameGrids()
    {
        if (_exportFormatNameGrids == null) {
            // The grid format name is read from preferences only when request keys are present.
            // Otherwise it stays null and is looked up again on the next call.
            if (this.getAppContext() != null) {
                if (this.getAppContext().getRequestKeys() != null) {
                    _exportFormatNameGrids = getMapper().getPreferenceValue("exportFormatGrids");
                }
            }
        }
        return _exportFormatNameGrids;
    }

    /**
     * Set the name of the export format for the grid mode.
     * 
     * @param exportFormatName
     */
    @Override
    public void setExportFormatNameGrids(String exportFormatName)
    {
        _exportFormatNameGrids = exportFormatName;
    }

    /**
     * Gets the name of the export format for the graph mode.
     * 
     * @return String, identifier name of the currently selected export format.
     */
    @Override
    public String getExportFormatNameGraphs()
    {
        if (_exportFormatNameGraphs == null) {
            _exportFormatNameGraphs = getMapper().getPreferenceValue("exportFormatGraphs");
        }
        return _exportFormatNameGraphs;
    }

    /**
     * Sets the name of the export format for the graph mode.
     * 
     * @param exportFormatName
     */
    @Override
    public void setExportFormatNameGraphs(String exportFormatName)
    {
        _exportFormatNameGraphs = exportFormatName;
    }

    /**
     * Get export section: 2 for the current grid or graph only, 1 for all
     * data.
     * 
     * @return int export section setting
     */
    @Override
    public int getExportSection()
    {
        return _exportSection;
    }

    /**
     * Set what section of data is exported: 2 for export of current
     * grid/graph or 1 for export of all data.
     * 
     * @param exportSection int specifying the section.
     */
    @Override
    public void setExportSection(int exportSection)
    {
        _exportSection = exportSection;
        invalidateChildrenState();
    }

    /**
     * Get the text delimiter for the exported text.
     * 
     * @return id of text delimiter
     */
    @Override
    public int getExportTextDelimiter()
    {
        // A non-numeric preference leaves _textDelimiter null, so the intValue() below throws
        // NullPointerException after the warning is logged.
        if (_textDelimiter == null) {
            String delimValue = getMapper().getPreferenceValue("exportPlaintextDelimiter");

            try {
                _textDelimiter = Integer.valueOf(delimValue);
            } catch (NumberFormatException nfe) {
                Log.logger.logp(Level.WARNING, ExportBeanImpl.CLASS_NAME, "getExportTextDelimiter", "Plaintext delimiter set is not a number: " + delimValue + "Error:"
                        + nfe.getMessage());
            }
        }
        // The cached value is reused until setExportTextDelimiter or flat state restore replaces
        // it.
        return _textDelimiter.intValue();
    }

    /**
     * Set the text delimiter ID to exported text.
     * 
     * @param delimiter text delimiter id
     */
    @Override
    public void setExportTextDelimiter(int delimiter)
    {
        _textDelimiter = delimiter;
    }

    /**
     * Get the possibly cached flag which tells whether metric values should be
     * explicitly represented as text.
     * 
     * @return true if text value is requested for metric values
     */
    @Override
    public boolean getExportMetricValuesAsText()
    {
        // If this is the first time setting the flag extract value from prefs
        if (_metricValuesAsText == null) {
            _metricValuesAsText = "1".equals(getMapper().getPreferenceValue("exportMetricValuesAsText"));
        }

        return (_metricValuesAsText).booleanValue();
    }

    /**
     * Sets whether metric values should be explicitly represented as text.
     * 
     * @param asText
     */
    @Override
    public void setExportMetricValuesAsText(boolean asText)
    {
        _metricValuesAsText = asText;
    }

    /**
     * Gets whether headers should be explicitly represented as text.
     * 
     * @return true if text values are requested for headers
     */
    @Override
    public boolean getExportHeadersAsText()
    {
        // If this is the first time setting the flag extract value from prefs
        if (_headersAsText == null) {
            _headersAsText = "1".equals(getMapper().getPreferenceValue("exportHeadersAsText"));
        }

        return _headersAsText.booleanValue();
    }

    /**
     * Sets whether headers should be explicitly represented as text.
     * 
     * @param asText
     */
    @Override
    public void setExportHeadersAsText(boolean asText)
    {
        _headersAsText = asText;
    }

    /**
     * Whether export of report includes filter and page by details.
     * 
     * @return boolean
     */
    @Override
    public boolean getExportFilterDetails()
    {
        // If this is the first time setting the flag extract value from prefs
        if (_exportFilterDetails == null) {
            _exportFilterDetails = "1".equals(getMapper().getPreferenceValue("exportFilterDetails"));
        }
        return _exportFilterDetails.booleanValue();
    }

    /**
     * Set whether export of report includes filter and page by details.
     * 
     * @param filterDetails
     */
    @Override
    public void setExportFilterDetails(boolean filterDetails)
    {
        _exportFilterDetails = filterDetails;
    }

    /**
     * Whether attribute form names should show in export.
     * 
     * @return boolean
     */
    @Override
    public boolean getShowAttributeFormNames()
    {
        boolean showAttrFormNames = false;
        // The setter works only as an upper bound. When it is true, the view bean decides, and any
        // error yields false.
        if (!_showAttributeFormNames) {
            return showAttrFormNames;
        }
        try {
            showAttrFormNames = ViewBeanTransformHelper.showAttributeForms(getReportBean().getViewBean());
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, ExportBeanImpl.CLASS_NAME, "getShowAttributeFormNames", e.getMessage());
        }
        return showAttrFormNames;
    }

    /**
     * Set whether attribute form names should show in export.
     * 
     * @param showAttrFormNames
     */
    @Override
    public void setShowAttributeFormNames(boolean showAttrFormNames)
    {
        _showAttributeFormNames = showAttrFormNames;
    }

    /**
     * Return data to export.
     * 
     * @deprecated
     */
    @Override
    @Deprecated
    public String getExportData()
    {
        String data = "";

        try {
            data = getReportBean().getReportInstance().getCSVData();
        } catch (WebBeanException e) {
            data = e.getMessage();
        } catch (WebObjectsException e) {
            data = e.getMessage();
        }

        return data;
    }

    /**
     * Checks whether the number of cells to export stays within the configured
     * maximum. The check is only made when the whole report is exported.
     * 
     * @return false if the maximum number of cells is exceeded
     */
    private boolean isExportDataSizeValid()
    {
        // Only whole-report exports are limited. Zero totals count as 1, so an empty report counts
        // as one cell. Example: 2000 rows by 60 columns gives 120000 cells, compared with
        // exportMaxCellsHTML or exportMaxCellsPlainText.
        if (_exportSection == 1) {
            if (_reportTotalRows == 0) {
                _reportTotalRows = 1;
            }
            if (_reportTotalCols == 0) {
                _reportTotalCols = 1;
            }

            // The row-by-column product is int arithmetic and can overflow for very large grids.
            int totalcells = _reportTotalRows * _reportTotalCols;

            AppContext appContext = getAppContext();
            if (appContext != null) {
                int maxCells = 0;
                Preferences p = appContext.getPreferences();
                // Without preferences there is no limit to check, so the export is allowed.
                if (p == null) {
                    return true;
                }
                if (getExportFormat().isPlainText()) {
                    // parseInt throws if the preference is missing or non-numeric. collectData
                    // turns that into status 4.
                    maxCells = Integer.parseInt(p.getValue("exportMaxCellsPlainText")); //$NON-NLS-1$
                } else {
                    maxCells = Integer.parseInt(p.getValue("exportMaxCellsHTML")); //$NON-NLS-1$
                }

                if (totalcells > maxCells) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int getXMLStatus()
    {
        // The bean's own error status (anything but 1) overrides the status of the inherited
        // component.
        return (_status == 1) ? super.getXMLStatus() : _status;
    }

    @Override
    public AppBeanError getBeanError()
    {
        return _beanError;
    }

    /**
     * Gets whether we should use the FAST_EXPORT option for HTML
     * 
     * 
     * @return whether HTML should be FAST_EXPORT
     */
    @Override
    public boolean getFastExport()
    {
        return _fastExport;
    }

    /**
     * Sets whether we should use use FAST_EXPORT option for HTML
     * 
     * 
     * @param fastExport whether HTML should be FAST_EXPORT
     */
    @Override
    public void setFastExport(boolean fastExport)
    {
        _fastExport = fastExport;
        invalidateChildrenState();
    }

    @Override
    public String getOutlineModeState()
    {
        return _outlineModeState;
    }

    @Override
    public void setOutlineModeState(String outlineModeState)
    {
        // Null is ignored, so the previous state (empty string by default) is kept.
        if (outlineModeState != null) {
            _outlineModeState = outlineModeState;
        }
    }

    /** @see AbstractPersistableAppComponent#doFlatState */
    @Override
    protected void doFlatState(
            FlatStateSerializer serializer, int version,
            FlatStateTokenizer tokens)
    {
        super.doFlatState(serializer, version, tokens);

        // Serializing and restoring must keep this exact token order and count. Reordering or
        // inserting a field breaks restoring previously saved state. Calling the getters here
        // fills the lazy preference values before they are saved.
        if (serializer != null) {
            serializer.addBoolean(_fastExport);
            serializer.addInt(this.getExportSection());
            serializer.addStr(this.getExportFormatNameGraphs());
            serializer.addStr(this.getExportFormatNameGrids());
            serializer.addInt(this.getExportTextDelimiter());
            serializer.addBoolean(this.getExportMetricValuesAsText());
            serializer.addBoolean(this.getExportHeadersAsText());
            serializer.addBoolean(this.getExportFilterDetails());
            serializer.addBoolean(this.getUseLiveChartGraphs());
            boolean removeExtraColumn = getRemoveExtraColumn();
            // The remove-extra-column value is stored as a tri-state. MAYBE means it was never
            // resolved and restores to null, so it is read again lazily. getRemoveExtraColumn is
            // called first, so it normally resolves before this check.
            serializer.addInt((_removeExtraColumn == null) ? EnumTriStateIndicator.MAYBE.mapToInt()
                    : (removeExtraColumn ? EnumTriStateIndicator.YES.mapToInt() : EnumTriStateIndicator.NO.mapToInt()));
            serializer.addBoolean(this.getofficeRefresh());
            // Saving the collect state and the saved window and flags lets a request cycle that
            // was interrupted resume in MINIMAL with the same values to restore.
            serializer.addInt(_collectDataState);
            serializer.addInt(_prevGraphStartRow);
            serializer.addInt(_prevGraphStartCol);
            serializer.addInt(_prevGraphMaxRows);
            serializer.addInt(_prevGraphMaxCols);
            serializer.addInt(_prevGridStartRow);
            serializer.addInt(_prevGridStartCol);
            serializer.addInt(_prevGridMaxRows);
            serializer.addInt(_prevGridMaxCols);
            serializer.addInt(_prevResultFlags);
        } else {
            // The setters used here also invalidate the child beans' state, which the direct field
            // assignments below do not.
            this.setFastExport(tokens.nextBoolean());
            this.setExportSection(tokens.nextInt());
            _exportFormatNameGraphs = tokens.nextStr();
            _exportFormatNameGrids = tokens.nextStr();
            _textDelimiter = tokens.nextInt();
            _metricValuesAsText = tokens.nextBoolean();
            _headersAsText = tokens.nextBoolean();
            _exportFilterDetails = tokens.nextBoolean();
            _useLiveCharts = tokens.nextBoolean();
            int removeExtraColumnTriState = tokens.nextInt();
            _removeExtraColumn = (removeExtraColumnTriState == EnumTriStateIndicator.MAYBE.mapToInt()) ? null : Boolean.valueOf(removeExtraColumnTriState == EnumTriStateIndicator.YES.mapToInt());
            _officeRefresh = tokens.nextBoolean();
            _collectDataState = tokens.nextInt();
            _prevGraphStartRow = tokens.nextInt();
            _prevGraphStartCol = tokens.nextInt();
            _prevGraphMaxRows = tokens.nextInt();
            _prevGraphMaxCols = tokens.nextInt();
            _prevGridStartRow = tokens.nextInt();
            _prevGridStartCol = tokens.nextInt();
            _prevGridMaxRows = tokens.nextInt();
            _prevGridMaxCols = tokens.nextInt();
            _prevResultFlags = tokens.nextInt();
        }
    }

    // Gets the delimiter character or string
    private String getDelimiter()
    {
        // A comma is used when there is no page manager, no delimiter list, or no entry for the
        // current delimiter id.
        String delimitCharacters = ","; // Just a default

        // Query for the delimiter characters
        if (getAppContext().getPageManager() != null) {
            ExportPlaintextDelimiterList ePDlist = getAppContext().getPageManager().getExportPlaintextDelimiterList();

            if (ePDlist != null) {
                // Delimiters are looked up by the string form of the delimiter id.
                String value = String.valueOf(getExportTextDelimiter());

                ExportPlaintextDelimiter epd = (ExportPlaintextDelimiter) ePDlist.get(value);
                if (epd != null) {
                    delimitCharacters = epd.getValue();
                }
            }
        }

        return delimitCharacters;
    }

    /**
     * Sets export settings on the report based on the export format and the
     * preferences.
     */
    public void setExportSettings()
    {
        int exportFormatType = Integer.parseInt(getExportFormat().getExportFormatType());
        String encloseSymbol;

        if (getExportFormat().isPlainText()) {
            getReportBean().setExecutionMode(4);
            WebReportPlainTextExportSettings exportSettings = null;

            try {
                exportSettings = (WebReportPlainTextExportSettings) getReportBean().getReportInstance().getExportSettings();
            } catch (WebBeanException ex) {
                Log.logger.logp(Level.WARNING, ExportBeanImpl.CLASS_NAME, "setExportSettings", "Error casting export format settings to WebReportPlainTextExportSettings.", ex);
                return;
            }

            // Formats 1, 2 and 5 use the layout with the report only. The other plain-text formats
            // get the name, filter and page-by layout.
            if (!isOldPlaintextFormat()) {
                exportSettings.setLayout(getPlaintextLayoutBuilder().getXML());
            } else {
                exportSettings.setLayout(getOldPlaintextLayoutBuilder().getXML());
            }

            encloseSymbol = getEncloseSymbol();
            // Sets headers/values prefix/postfix characters and delimiter
            switch (exportFormatType) {
            case 1:
            case 9:
                exportSettings.setValuePrefix(encloseSymbol);
                exportSettings.setValuePostfix(encloseSymbol);
                exportSettings.setHeaderPrefix(encloseSymbol);
                exportSettings.setHeaderPostfix(encloseSymbol);
                // When direct Excel export is not configured, text-forced values are wrapped as
                // =T("value") so that the spreadsheet keeps them as text. For example, with the
                // default enclose symbol the prefix is =T(" and the postfix is ").
                boolean ifDirectExport = "true".equalsIgnoreCase(getAppContext().getConfigParameter("excelDirectExport"));
                if (!ifDirectExport) {
                    String excelMark = "=T("; // Because Excel needs  '=' before the value for forcing as text
                    String closeExcelMark = ")";

                    if (getExportMetricValuesAsText()) {
                        exportSettings.setValuePrefix(excelMark + encloseSymbol);
                        exportSettings.setValuePostfix(encloseSymbol + closeExcelMark);
                    }
                    if (getExportHeadersAsText()) {
                        exportSettings.setHeaderPrefix(excelMark + encloseSymbol);
                        exportSettings.setHeaderPostfix(encloseSymbol + closeExcelMark);
                    }
                }
                // The Excel plain-text formats (1 and 9) always use a tab separator, whatever the
                // delimiter preference says.
                exportSettings.setSeparator("\t");
                break;

            case 2:
            case 10:
                exportSettings.setValuePrefix(encloseSymbol);
                exportSettings.setValuePostfix(encloseSymbol);
                exportSettings.setHeaderPrefix(encloseSymbol);
                exportSettings.setHeaderPostfix(encloseSymbol);
                exportSettings.setSeparator(getDelimiter());
                break;
            // Plain-text formats 5 and 11 set no enclose symbols, only the separator and format
            // type 5.
            case 5:
            case 11:
                exportSettings.setSeparator(getDelimiter());
                exportSettings.setFormatType(5);
                break;
            default:
                break;
            }

            if (exportFormatType == 9) {
                if (getAppContext().getPreferences() != null) {
                    try {
                        // A non-numeric Excel version preference is ignored, so the settings'
                        // default version stays in place.
                        int version = Integer.parseInt(getAppContext().getPreferences().getValue("exportExcelVersion")); //$NON-NLS-1$
                        exportSettings.setVersion(version);
                    } catch (NumberFormatException nfe) {
                    }
                }
            }

        }

        else if (exportFormatType == 8) {
            getReportBean().setExecutionMode(3);
            WebReportExcelExportSettings exportSettings = null;

            try {
                exportSettings = (WebReportExcelExportSettings) getReportBean().getReportInstance().getExportSettings();
            } catch (WebBeanException ex) {
                Log.logger.logp(Level.WARNING, ExportBeanImpl.CLASS_NAME, "setExportSettings", "Error casting export format settings to WebReportExcelExportSettings.", ex);
                return;
            }

            exportSettings.setLayout(getExcelLayoutBuilder().getXML());

            // Outline state applies to any view except graph-only. Graph URL and type are added
            // only for views with a graph and when live charts are off.
            if (getReportBean().getViewMode() != 2) {
                exportSettings.setOutlineState(_outlineModeState);
            }

            if (getReportBean().getViewMode() != 1 && !getUseLiveChartGraphs()) {
                exportSettings.setGraphURL(getGraphSrc());
                exportSettings.setGraphType(getGraphType());
            }
            
            exportSettings.setOfficeRefresh(getofficeRefresh());

            if (getAppContext().getPreferences() != null) {
                try {
                    int version = Integer.parseInt(getAppContext().getPreferences().getValue("exportExcelVersion")); //$NON-NLS-1$
                    exportSettings.setVersion(version);
                } catch (NumberFormatException nfe) {
                }
            }

        }
    }

    protected WebReportPlainTextLayoutBuilder getPlaintextLayoutBuilder()
    {
        WebReportPlainTextLayoutBuilder layoutBuilder = new WebReportPlainTextLayoutBuilder();
        setCommonLayoutOptions(layoutBuilder);
        return layoutBuilder;
    }

    protected WebReportPlainTextLayoutBuilder getOldPlaintextLayoutBuilder()
    {
        WebReportPlainTextLayoutBuilder layoutBuilder = new WebReportPlainTextLayoutBuilder();
        layoutBuilder.addReport();
        return layoutBuilder;
    }

    protected WebReportExcelLayoutBuilder getExcelLayoutBuilder()
    {
        WebReportExcelLayoutBuilder layoutBuilder = new WebReportExcelLayoutBuilder();
        setCommonLayoutOptions(layoutBuilder);
        if (getReportBean().getViewMode() != 2) {
            layoutBuilder.setReportHeadersAsText(getExportHeadersAsText());
            layoutBuilder.setReportMetricValuesAsText(getExportMetricValuesAsText());
        }
        layoutBuilder.configureHiddenSettings(getAppContext().getPreferences());
        return layoutBuilder;
    }

    private void setCommonLayoutOptions(WebReportLayoutBuilder layoutBuilder)
    {
        if (exportReportTitle()) {
            // A custom name takes precedence over the report's own name, but only when the
            // exportReportTitle preference is on.
            if (StringUtils.isNotEmpty(_customReportName)) {
                layoutBuilder.addName(_customReportName);
            } else {
                layoutBuilder.addName();
            }
        }

        // _pageByAfterFilterDetails only decides whether the filter or the page-by info comes
        // first. Both are added before the report body in either order.
        if (_pageByAfterFilterDetails) {
            if (getExportFilterDetails()) {
                layoutBuilder.addFilter();
            }
            if (exportPageByInfo()) {
                layoutBuilder.addPageByInfo();
            }
        } else {
            if (exportPageByInfo()) {
                layoutBuilder.addPageByInfo();
            }
            if (getExportFilterDetails()) {
                layoutBuilder.addFilter();
            }
        }
        layoutBuilder.addReport();
        if (getExportFilterDetails()) {
            layoutBuilder.setFilterOldStyle(_oldStyleFilterDetails);
        }
        layoutBuilder.setReportNoMetricsColumn(getRemoveExtraColumn());
    }

    /**
     * Returns true if report name should be exported as part of data
     * 
     * @return true if report name should be exported as part of data
     */
    public boolean exportReportTitle()
    {
        return "1".equals(getMapper().getPreferenceValue("exportReportTitle"));
    }

    /**
     * Returns true if page information should be exported as part of data
     * 
     * @return true if page information should be exported as part of data
     */
    public boolean exportPageByInfo()
    {
        return "1".equals(getMapper().getPreferenceValue("exportPageByInfo"));
    }

    /**
     * Returns an image source string for the graph.
     */
    private String getGraphSrc()
    {
        StringBuffer buff = new StringBuffer();
        WebEvent e = getLoadGraphEvent();
        if (e != null) {
            ParameterBuilder builder = newURIBuilder();
            AppContext appCtx = getAppContext();
            if (appCtx != null) {
                builder.setTargetPrefix(appCtx.getServletPath());
                try {
                    // The session state is embedded in the graph link so the image request can
                    // rebuild the session. If that fails, the link is still built without it.
                    String xmlString = appCtx.getAppSessionManager().getActiveSession().saveState(-1);
                    builder.addParameter(appCtx.getAppSessionManager().getKey(), xmlString);
                } catch (Exception ex) {
                    Log.logger.logp(Level.WARNING, ExportBeanImpl.CLASS_NAME, "getGraphSrc",
                            "Could not retrieve the SessionManager state for the link of the Report's graph and it was requested!", ex);
                }
            }

            // This returns an empty string when there is no load-graph event.
            builder.addEventInfo(e, 368, 0);
            GraphBean mainGraphBean = getGraphBean();
            if (mainGraphBean != null) {
                mainGraphBean.addChildStateInfo(builder, 0);
            }

            getEventManager().fixUrl(builder);
            buff.append(builder.toString());
        }
        return buff.toString();
    }

    /**
     * Returns an integer which corresponds to the graph image type. It is used
     * in WebReportExcelExportSettings for the setGraphType method. Without
     * preferences, or on error, the default type 3 is returned.
     */
    private int getGraphType()
    {
        int imgType = 3;
        Preferences p = getAppContext().getPreferences();
        if (p != null) {
            GraphBean graphBean = null;
            String type = p.getValue("graphImageFormat"); //$NON-NLS-1$
            // Preference values 2, 3, 4 and 5 map to image types 1, 3, 4 and 10. Any other value
            // falls back to the graph object's own type, and 3 is kept when there is no graph.
            if ("2".equalsIgnoreCase(type)) { //$NON-NLS-1$
                imgType = 1;
            } else if ("3".equalsIgnoreCase(type)) { //$NON-NLS-1$
                imgType = 3;
            } else if ("4".equalsIgnoreCase(type)) { //$NON-NLS-1$
                imgType = 4;
            } else if ("5".equalsIgnoreCase(type)) { //$NON-NLS-1$
                imgType = 10;
            } else {
                try {
                    graphBean = getGraphBean();
                    if (graphBean != null) {
                        if (graphBean.getGraphObject() != null) {
                            imgType = graphBean.getGraphObject().getImageType();
                        }
                    }
                } catch (WebBeanException wbe) {
                    Log.logger.logp(Level.WARNING, ExportBeanImpl.CLASS_NAME, "getGraphType", "Error obtaining the graph bean", wbe);
                }
            }
        }
        return imgType;
    }

    /**
     * Obtains the event for loading the graphic from the report's view bean
     * and, if the event is retrieved, sets its width and height arguments.
     * 
     * @return the load graph event, or null if it could not be obtained
     */
    protected WebEvent getLoadGraphEvent()
    {
        WebEvent loadGraphEvent = null;

        try {
            ReportBean rb = getReportBean();
            loadGraphEvent = rb.getViewBean().getWebEvent(3056);
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, ExportBeanImpl.CLASS_NAME, "getLoadGraphEvent", "Error getting graph bean", wbe);
            return loadGraphEvent;
        }

        if (loadGraphEvent != null) {
            // Width and height may be null when no fixed graph size was found in
            // initReportPropertiesThatTriggerCollectData.
            loadGraphEvent.setArgumentValue(3110, _graphWidth);
            loadGraphEvent.setArgumentValue(3111, _graphHeight);
        }
        return loadGraphEvent;
    }

    /**
     * Obtains the graph bean
     * 
     * @return the graph bean, or null if it could not be obtained
     */
    @CheckForNull
    private GraphBean getGraphBean()
    {
        GraphBean graphBean = null;

        try {
            graphBean = getReportBean().getViewBean().getGraphBean();
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, ExportBeanImpl.CLASS_NAME, "getGraphBean", "Error getting graph bean", wbe);
        }

        return graphBean;
    }

    /**
     * Method that indicates if we have to use rawData for Excels.
     * 
     * @return boolean
     */
    @Override
    public boolean getRawDataEnabled()
    {
        return _rawDataEnabled;
    }

    /**
     * Method that sets the rawData enabled true or false for Excels.
     * 
     * @param enabled
     */
    @Override
    public void setRawDataEnabled(boolean enabled)
    {
        _rawDataEnabled = enabled;
    }

    /**
     * Returns the maximum size in megabytes that can be exported by this bean.
     * 
     * @return The maximum file size in MBytes.
     */
    @Override
    public int getMaxFileSize()
    {
        return _maxFileSize;
    }

    @Override
    public void setMaxFileSize(int maxFileSize)
    {
        _maxFileSize = maxFileSize;
    }

    /**
     * Set to use live chart graph for exporting the report.
     * 
     * @param useLiveChartGraphs true to use live chart graph
     */
    @Override
    public void setUseLiveChartGraphs(boolean useLiveChartGraphs)
    {
        _useLiveCharts = useLiveChartGraphs;
    }

    @Override
    public boolean getUseLiveChartGraphs()
    {
        if (_useLiveCharts == null) {
            _useLiveCharts = "1".equals(getMapper().getPreferenceValue("exportUseLiveChartGraphs"));
        }
        return _useLiveCharts.booleanValue();
    }

    @Override
    @Deprecated
    public void setOverlapGridTitles(boolean requestOverlap)
    {
        setRemoveExtraColumn(requestOverlap ? "1" : "0");
    }

    @Override
    @Deprecated
    public boolean getOverlapGridTitles()
    {
        return getRemoveExtraColumn();
    }

    @Override
    public boolean getRemoveExtraColumn()
    {
        if (_removeExtraColumn == null) {
            // The preference is read once and kept separately, so setRemoveExtraColumn can
            // override it. Value "3" defers to the report's TitleOverlapViewMode setting, where
            // "-1" means true.
            if (_removeExtraColumnPrefValue == null) {
                _removeExtraColumnPrefValue = getMapper().getPreferenceValue("exportOverlapGridTitles");
            }
            if ("1".equals(_removeExtraColumnPrefValue)) {
                _removeExtraColumn = true;
            } else if ("0".equals(_removeExtraColumnPrefValue)) {
                _removeExtraColumn = false;
            } else if ("3".equals(_removeExtraColumnPrefValue)) {
                try {
                    String removeExtra = ViewBeanTransformHelper.ReadReportSettings(getReportBean().getViewBean(), "Template Formatting", "TitleOverlapViewMode");
                    // A missing report setting returns false without caching, so it is read again
                    // on the next call.
                    if (removeExtra == null) {
                        return false;
                    }
                    _removeExtraColumn = "-1".equals(removeExtra);
                } catch (WebBeanException e) {
                    Log.logger.logp(Level.WARNING, ExportBeanImpl.CLASS_NAME, "getRemoveExtraColumn", "Error reading property:'TitleOverlapViewMode'", e);
                }
            }
        }
        // An unrecognized preference value, or an exception while reading the setting, leaves
        // _removeExtraColumn null, so this unboxing throws NullPointerException.
        return _removeExtraColumn.booleanValue();
    }

    @Override
    public void setRemoveExtraColumn(String prefValue)
    {
        _removeExtraColumnPrefValue = prefValue;
    }

    @Override
    public void setOldStyleFilterDetails(boolean oldStyle)
    {
        _oldStyleFilterDetails = oldStyle;
    }

    @Override
    public boolean getOldStyleFilterDetails()
    {
        return _oldStyleFilterDetails;
    }

    @Override
    @Deprecated
    public void setPageByAfterFilterDetails(boolean pageByAfter)
    {
        _pageByAfterFilterDetails = pageByAfter;
    }

    @Override
    @Deprecated
    public boolean getPageByAfterFilterDetails()
    {
        return _pageByAfterFilterDetails;
    }
    
    @Override
    public void setOfficeRefresh(boolean officeRefresh)
    {
        _officeRefresh = officeRefresh;
    }

    @Override
    public boolean getofficeRefresh()
    {
        if (_officeRefresh == null) {
            _officeRefresh = "1".equals(getMapper().getPreferenceValue("exportReportOfficeRefresh"));
        }
        return _officeRefresh.booleanValue();
    }

    /**
     * Must be called before collectData(). The exported file will have the specified custom name. CustomReportName is
     * used regardless of the exportReportTitle property.
     * 
     * @param customName Custom name to be used for the exported report.
     */
    @Override
    public void setCustomReportName(String customName)
    {
        _customReportName = customName;
    }

    @Override
    public String getCustomReportName()
    {
        return _customReportName;
    }

    @Override
    public String getReportName()
    {
        if (_reportName == null) {
            // The name is cached on first use. A custom name set later does not change a cached
            // value, and a failed lookup stays null and is retried next time.
            if (_customReportName != null) {
                _reportName = _customReportName;
            } else {
                try {
                    // This uses the _rb field directly, so it is null unless getReportBean() or
                    // setReportBean ran first.
                    _reportName = _rb.getDisplayName();
                } catch (WebBeanException e) {
                    Log.logger.logp(Level.WARNING, ExportBeanImpl.CLASS_NAME, "getReportName", "Error getting report name: " + e.getMessage());
                }
            }
        }
        return _reportName;
    }

    protected WebEventHandler newDefaultEventHandler()
    {
        return new SysEventHandler();
    }

    private ReportPreferencePropertyListMapper getMapper()
    {
        if (_mapper == null) {
            // The mapper is built once with the report bean and request keys current at first use.
            _mapper = new ExportReportPreferencePropertyListMapper(getReportBean(), getAppContext().getRequestKeys());
        }
        return _mapper;
    }

    /**
     * @return String with Enclose Symbol
     */
    private String getEncloseSymbol()
    {
        String encloseSymbol = "\"";

        try {
            String propertyValue = ViewBeanTransformHelper.ReadReportSettings(getReportBean().getViewBean(), "ExportAdvancedProperties", "AdvancedSettings");

            // The enclose symbol is the second character of AdvancedSettings. For example, a value
            // of "x'..." gives "'". Values shorter than two characters keep the double quote.
            if (propertyValue != null && propertyValue.length() >= 2) {
                encloseSymbol = propertyValue.substring(1, 2);
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, ExportBeanImpl.CLASS_NAME, "getEncloseSymbol", "Error while retrieving Property:AdvancedSettings from Property Set:ExportAdvancedProperties.", e);
        }

        return encloseSymbol;
    }

    // FIELDS //

    /**
     * Export format currently assigned to bean.
     */
    private ExportFormat _exportFormat = null;

    /**
     * Section of data to export.
     */
    private int _exportSection = 0;

    /**
     * Whether we need to show the attribute form names while exporting.
     */
    private boolean _showAttributeFormNames = false;

    /**
     * Status of this bean, for XML generation purposes.
     */
    private int _status = 1;

    /**
     * Error object used to return error to client.
     */
    private AppBeanError _beanError;

    /**
     * HTML Export option
     */
    private boolean _fastExport = false;

    private String _outlineModeState = "";

    private boolean _oldStyleFilterDetails = false;

    private boolean _pageByAfterFilterDetails = true;

    private String _customReportName = null;

    private String _reportName = null;

    private int _reportTotalRows = 0;
    private int _reportTotalCols = 0;

    private int _prevGraphStartRow = 0;
    private int _prevGraphStartCol = 0;
    private int _prevGraphMaxRows = 0;
    private int _prevGraphMaxCols = 0;
    private int _prevGridStartRow = 0;
    private int _prevGridStartCol = 0;
    private int _prevGridMaxRows = 0;
    private int _prevGridMaxCols = 0;
    private int _prevResultFlags = 0;

    private boolean _ignoreOldStyle = false;

    private boolean _rawDataEnabled = true;

    /**
     * Maximum export file size in MB.
     */
    private int _maxFileSize = 100;

    private int _collectDataState = COLLECT_DATA_STATE_INITIAL;
    private ReportBean _rb = null;

    private String _removeExtraColumnPrefValue = null;

    /**
     * Whether page-by fields are expanded in the export.
     */
    private boolean _expandPageBy;

    /**
     * The width for the exported graph
     */
    private String _graphWidth;
    /**
     * The height for the exported graph
     */
    private String _graphHeight;

    private ReportPreferencePropertyListMapper _mapper = null;

    private String _exportFormatNameGrids = null;
    private String _exportFormatNameGraphs = null;

    /**
     * A null in these boxed fields means not yet read from preferences. The getters fill them
     * lazily, and the setters or flat state restore override them.
     */
    private Integer _textDelimiter = null;
    private Boolean _metricValuesAsText = null;
    private Boolean _headersAsText = null;
    private Boolean _exportFilterDetails = null;
    private Boolean _useLiveCharts = null;
    private Boolean _removeExtraColumn = null;
    private Boolean _officeRefresh = null;

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ExportBeanImpl";

    private static final int COLLECT_DATA_STATE_INITIAL = 0;

    /**
     * The minimal collect data has been prepared.
     */
    private static final int COLLECT_DATA_STATE_MINIMAL = 1;

    private static final int COLLECT_DATA_STATE_FINAL = 2;
}
