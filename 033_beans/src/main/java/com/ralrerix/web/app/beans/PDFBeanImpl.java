/*
 * Drives a PDF export of the child report bean and holds the PDF page settings chosen for it.
 * collectData is a three-step state machine: it first checks that a PDF feature is available and
 * adjusts the report's flags and property set filters. Each later call runs the report, and once
 * its XML status is 3 it converts the report, checks graph errors, optionally resets the result
 * window, and sets the export mode and outline state. After that, calls only re-collect. The step
 * reached is saved in flat state. Errors set status 4 and a bean error, which getXMLStatus and
 * getBeanError expose. The other members store page layout strings, and each setter has its own
 * null handling.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.app.transforms.ViewBeanTransformHelper;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.PrintBeanHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebReportPDFExportSettings;
import com.ralrerix.web.objects.WebResultWindow;

class PDFBeanImpl extends AbstractPersistableAppComponent implements PDFBean {

  /**
   * Passed as the source class name in every log call of this class.
   */
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PDFBeanImpl"; //$NON-NLS-1$
     
  // Preference - Report PDF Settings
  private int _exportSection = 0;
  /**
   * Every string setting starts as "", so its getter never returns null unless setPaperSize was
   * given null.
   */
  private String _shrinkFontPercentage = ""; //$NON-NLS-1$
  private String _scalingOption = ""; //$NON-NLS-1$
  private String _fitToPagesTall = ""; //$NON-NLS-1$
  private String _fitToPagesWide = ""; //$NON-NLS-1$
  private String _headerLeftSection = ""; //$NON-NLS-1$
  private String _headerCenterSection = ""; //$NON-NLS-1$
  private String _headerRightSection = ""; //$NON-NLS-1$
  private String _footerLeftSection = ""; //$NON-NLS-1$
  private String _footerCenterSection = ""; //$NON-NLS-1$
  private String _footerRightSection = ""; //$NON-NLS-1$
  private String _paperSize = ""; //$NON-NLS-1$
  private String _paperOrientationOption = ""; //$NON-NLS-1$
  private String _marginSizeLeft = ""; //$NON-NLS-1$
  private String _marginSizeRight = ""; //$NON-NLS-1$
  private String _marginSizeTop = ""; //$NON-NLS-1$
  private String _marginSizeBottom = ""; //$NON-NLS-1$
  private String _headerSize = ""; //$NON-NLS-1$
  private String _footerSize = ""; //$NON-NLS-1$
  private String _maxCells = ""; //$NON-NLS-1$
  private boolean _displayCoverPage = false;
  private String _stylePagebyInfo = ""; //$NON-NLS-1$
  private boolean _showAttributeFormNames = false;
  private String _outlineModeState = ""; //$NON-NLS-1$
  private boolean _expandPageByFields = false;
  /**
   * Stays 1 until collectData hits an error and sets 4; while it is 1, getXMLStatus defers to the
   * parent.
   */
  private int _status = 1;
  private String _paperWidth = ""; //$NON-NLS-1$
  private String _paperHeight = ""; //$NON-NLS-1$
  private String _graphHeight = ""; //$NON-NLS-1$
  private String _graphWidth = ""; //$NON-NLS-1$  
  /**
   * Step reached by collectData, one of the three COLLECT_DATA_STATE constants; doFlatState writes
   * and restores it so a rebuilt bean resumes at the same step.
   */
  private int    _collectDataState = COLLECT_DATA_STATE_INITIAL;

  /**
   * Filled lazily by getReportBean; collectData reads it directly after earlier getReportBean
   * calls have set it.
   */
  private ReportBean _rb = null;

  /**
   * Assigned only together with _status 4 in collectData, so it stays null while no error has
   * occurred.
   */
  private AppBeanError _beanError;
  
  PDFBeanImpl() {
    super();
  }

  protected WebEventHandler newDefaultEventHandler() {
    return new SysEventHandler();
  }

  private static final int COLLECT_DATA_STATE_INITIAL = 0;
  private static final int COLLECT_DATA_STATE_READY   = 1;
  private static final int COLLECT_DATA_STATE_FINAL   = 2;

  /**
   * The cases have no break on purpose, so a successful INITIAL step falls into READY and then
   * FINAL in the same call. Any exception is logged with its message and rethrown as
   * WebAppRuntimeException carrying only that message.
   */
  public void collectData() {
    try {
	  switch (_collectDataState) {
        case COLLECT_DATA_STATE_INITIAL:
            // Either feature name is enough; if neither is available, the state stays INITIAL, so
            // every later call checks again and sets the same error.
            if (isFeatureAvailable("pdf") || //$NON-NLS-1$
            isFeatureAvailable("web-export-to-pdf")) { //$NON-NLS-1$
                // Runs only once, because the state then moves to READY and this branch is not
                // entered again.
                setReportFlags();
                setPropertySetFilter();
                _collectDataState = COLLECT_DATA_STATE_READY;
            } else {
                _status = 4;
                _beanError = new AppBeanError(getDescriptor(726) +
                        "\n" + //$NON-NLS-1$
                        getDescriptor(727) +
                        " 'WebPrintMode' / 'ExportToPDF' / 'WebExport'"); //$NON-NLS-1$
              return;
            }

        case COLLECT_DATA_STATE_READY:
            getReportBean().collectData();

            // Any status other than 3 returns and leaves the state at READY, so the next call
            // collects again and retries the rest.
            if (getReportBean().getXMLStatus() != 3) return;

            convertToNewStyleReport();

            // Graph errors are checked only in view mode 2; a non-empty message stops here with
            // status 4, leaving the state at READY.
            if (_rb.getViewMode() == 2) {
                String err = PrintBeanHelper.getErrorInGraphReport(_rb, getAppContext().getMessages(),
                        getAppContext().getAppSessionManager().getActiveSession());
        
                if (err.length() > 0) {
                    _status = 4;
                    _beanError = new AppBeanError(err);
                    return;
                }          
            }
            
            // For export section 1, the result window is set with starts 0,0 and maxima -1,-1,
            // then sent to the report as an event before the execution mode changes.
            if (getExportSection() == 1) {
                PrintBeanHelper.setResultWindow(getReportBean(), 0, 0, -1, -1);
                
                submitChangeResultWindowEvent();
            }

            getReportBean().setExecutionMode(2);

            // Set Export Mode
            WebReportPDFExportSettings exportSettings = (WebReportPDFExportSettings) getReportBean().getReportInstance().getExportSettings();
            // The cast assumes the report instance holds PDF export settings; the outline state
            // comes from this bean's own setting.
            exportSettings.setMode(-1);
            exportSettings.setOutlineState(getOutlineModeState());

            // Advancing before the fall-through means every later call goes straight to the FINAL
            // collect.
            _collectDataState = COLLECT_DATA_STATE_FINAL;

	  case COLLECT_DATA_STATE_FINAL:
            getReportBean().collectData();
      }
    } catch (Exception e) {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "collectData", e.getMessage());  //$NON-NLS-1$
      throw new WebAppRuntimeException(e.getMessage());
    }
  }

  /**
   * Reads the report instance's result window and copies its eight grid and graph start and max
   * values as strings into event 4009's arguments. It then passes the event to the report bean as
   * request keys 352. A null event sends nothing, and a WebException from handleRequest is only
   * logged.
   */
  private void submitChangeResultWindowEvent() throws WebBeanException {
      WebEvent changeResultWindowEvent = getReportBean().getWebEvent(4009, true);
      WebResultWindow window = getReportBean().getReportInstance().getResultWindow();
      if (changeResultWindowEvent != null) {
              changeResultWindowEvent.setArgumentValue(4018, String.valueOf(window.getGridStartRow()));
              changeResultWindowEvent.setArgumentValue(4020, String.valueOf(window.getGridMaxRows()));
              changeResultWindowEvent.setArgumentValue(4019, String.valueOf(window.getGridStartCol()));
              changeResultWindowEvent.setArgumentValue(4021, String.valueOf(window.getGridMaxCols()));
              changeResultWindowEvent.setArgumentValue(4022, String.valueOf(window.getGraphStartRow()));
              changeResultWindowEvent.setArgumentValue(4024, String.valueOf(window.getGraphMaxRows()));
              changeResultWindowEvent.setArgumentValue(4023, String.valueOf(window.getGraphStartCol()));
              changeResultWindowEvent.setArgumentValue(4025, String.valueOf(window.getGraphMaxCols()));
              StringRequestKeys revent = new StringRequestKeys(changeResultWindowEvent, 352);
              try {
                  getReportBean().handleRequest(revent);
              } catch (WebException e) {
                  Log.logger.logp(Level.SEVERE, CLASS_NAME, "submitChangeResultWindowEvent", "Error in calling handle request on the report bean", e);
              }
      }
  }
  
  /**
   * Starts collection only from INITIAL; once the state is READY or FINAL, this does nothing and
   * collectData must be called directly.
   */
  protected void internalCollectData() {
      if (_collectDataState == COLLECT_DATA_STATE_INITIAL) {
          collectData();
      }
  }
  
  /**
   * Filter 4 gains two template names and filter 1 gains WebProperties; a WebBeanException is only
   * warned about, so collectData continues.
   */
  protected void setPropertySetFilter() {
    try {
      SimpleList filter = getReportBean().getReportInstance().getPropertySetFilter(4);
      filter.add("GeneralTemplateProperties");
      filter.add("Template Formatting");
      getReportBean().getReportInstance().getPropertySetFilter(1).add("WebProperties");
    } catch (WebBeanException e) {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "setPropertySetFilter", e.getMessage(), e); //$NON-NLS-1$
    }
  }

   /**
    * The mask clears the 0x80000, 0x10000 and 0x8000 bits, but only when 0x10000 or 0x80000 is
    * set. For example, 0x10001 becomes 0x1, while 0x8001 is left unchanged. The result flags are
    * replaced afterwards in every case.
    */
   protected void setReportFlags() {
      int execFlags = getReportBean().getExecutionFlags();
      if ((execFlags & 0x10000) != 0 ||
              (execFlags & 0x80000) != 0) {
          execFlags &= ~0x98000;
          getReportBean().setExecutionFlags(execFlags);
      }

      // Set the export result flags
      getReportBean().setResultFlags(ExportBeanHelper.getExportReportResultFlags(getReportBean()));
  }

  /**
   * Conversion is skipped when the helper says to ignore old style; a WebBeanException is logged
   * as a warning and collection goes on.
   */
  private void convertToNewStyleReport(){
    try {
      if (!ViewBeanTransformHelper.ignoreOldStyle(getReportBean().getViewBean()))
        ReportTransformHelper.convertToNewStyleReport(getReportBean());
    } catch (WebBeanException bex) {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "convertToNewStyleReport", bex.getMessage(), bex); //$NON-NLS-1$
    }
  }

  /**
   * Caches the first child that is a ReportBean; if there is none, it returns null and scans the
   * children again on every call.
   */
  public ReportBean getReportBean() {
    if (_rb == null) { 
      for (int i = 0; i < getChildCount(); i++) {
        if (getChild(i) instanceof ReportBean) {
          _rb = (ReportBean) getChild(i);
          break; 
        }
      }
    }

    return _rb;
  }

  public int getExportSection() {
    return _exportSection;
  }

  public void setExportSection(int exportSection) {
    this._exportSection = exportSection;
  }

  public String getShrinkFontPercentage() {
    return _shrinkFontPercentage;
  }
  
  public String getFitToPagesWide() {
    return _fitToPagesWide;
  }
  
  /**
   * This setter and most of the others ignore null and keep the previous value.
   */
  public void setFitToPagesWide(String fitpageswide) {
    if (fitpageswide != null) {
      _fitToPagesWide = fitpageswide;
    }
  }
  
  public String getFitToPagesTall() {
    return _fitToPagesTall;
  }
  
  public void setFitToPagesTall(String fitpagestall) {
    if (fitpagestall != null) {
      _fitToPagesTall = fitpagestall;
    }
  }

  public String getScalingOption() {
    return _scalingOption;
  }
  
  public void setScalingOption(String scalingoption) {
    if (scalingoption != null) {
      _scalingOption = scalingoption;
    }
  }
   
  public void setShrinkFontPercentage(String shrinkFontPercentage) {
    if (shrinkFontPercentage != null) {
      this._shrinkFontPercentage = shrinkFontPercentage;
    }
  }

  public String getHeaderLeftSection() {
    return _headerLeftSection;
  }
  
  /**
   * Header and footer setters turn null into "" rather than keeping the old value.
   */
  public void setHeaderLeftSection(String s) {
    if (s != null) {
      this._headerLeftSection = s;
    } else {
      this._headerLeftSection = ""; //$NON-NLS-1$
    }
  }

  public String getHeaderCenterSection() {
    return _headerCenterSection;
  }
  
  public void setHeaderCenterSection(String s) {
  	if (s != null) {
  	  this._headerCenterSection = s;
  	} else {
  	  this._headerCenterSection = ""; //$NON-NLS-1$
  	}
  }

  public String getHeaderRightSection() {
    return _headerRightSection;
  }
  
  public void setHeaderRightSection(String s) {
  	if (s != null) {
  		this._headerRightSection = s;	
  	} else {
  	   this._headerRightSection = ""; //$NON-NLS-1$
  	}
  }
  
  
  public String getFooterLeftSection() {
    return _footerLeftSection;
  }

  public void setFooterLeftSection(String f) {
    if (f != null) {
      this._footerLeftSection = f;
    } else {
      this._footerLeftSection = ""; //$NON-NLS-1$
    }
  }
  
  public String getFooterCenterSection() {
      return _footerCenterSection;
  }
  
  public void setFooterCenterSection(String f) {
    if (f != null) {
      this._footerCenterSection = f;
    } else {
      this._footerCenterSection = ""; //$NON-NLS-1$
    }
  }

  public String getFooterRightSection() {
    return _footerRightSection;
  }
  
  public void setFooterRightSection(String f) {
    if (f != null) {
      this._footerRightSection = f;
    } else {
      this._footerRightSection = ""; //$NON-NLS-1$
    }
  }
  
  public String getPaperSize() {
    return _paperSize;
  }
  
  /**
   * Unlike the other string setters, this stores the argument as given, including null.
   */
  public void setPaperSize(String ps) {
    this._paperSize = ps;
  }
  
  public String getPaperOrientationOption() {
    return _paperOrientationOption;
  }

  public void setPaperOrientationOption(String pOOption) {
    if (pOOption != null) {
      this._paperOrientationOption = pOOption;
    }
  }

  public String getMarginSizeLeft() {
    return _marginSizeLeft;
  }
  
  public void setMarginSizeLeft(String ms) {
    if (ms != null) {
      this._marginSizeLeft = ms;
    }
  }

  public String getMarginSizeRight() {
    return _marginSizeRight;
  }
  
  public void setMarginSizeRight(String ms) {
    if (ms != null) {
      this._marginSizeRight = ms;
    }
  }
  
  public String getMarginSizeTop() {
    return _marginSizeTop;
  }
  
  public void setMarginSizeTop(String ms) {
    if (ms != null) {
      this._marginSizeTop = ms;
    }
  }

  public String getMarginSizeBottom() {
    return _marginSizeBottom;
  }
  
  public void setMarginSizeBottom(String ms) {
    if (ms != null) {
      this._marginSizeBottom = ms;
    }
  }

  public String getHeaderSize() {
    return _headerSize;
  }
  
  public void setHeaderSize(String hs) {
    if (hs != null) {
      this._headerSize = hs;
    }
  }

  public String getFooterSize() {
    return _footerSize;
  }
  
  public void setFooterSize(String fs) {
    if (fs != null) {
      this._footerSize = fs;
    }
  }

  @Deprecated
  public String getMaxCells() {
    return _maxCells;
  }
    
  @Deprecated
  public void setMaxCells(String MaxCells) {
    if (MaxCells != null) {
      this._maxCells = MaxCells;
    }
  }

  public boolean getDisplayCoverPage() {
    return _displayCoverPage;
  }
  
  public void setDisplayCoverPage(boolean displayCoverPage) {
    this._displayCoverPage = displayCoverPage;
  }

  public String getStylePagebyInfo() {
    return _stylePagebyInfo;
  }
  
  public void setStylePagebyInfo(String stylePageByInfo) {
    if (stylePageByInfo != null) {
      this._stylePagebyInfo = stylePageByInfo;
    }
  }
  
  /**
   * Returns true only when the flag is set and the helper reports attribute forms shown for the
   * view bean; any exception is logged and yields false.
   */
  public boolean getShowAttributeFormNames() {
    boolean showAttrForms = false;
    if (_showAttributeFormNames) {
      try {
        showAttrForms = ViewBeanTransformHelper.showAttributeForms(getReportBean().getViewBean());
      } catch (Exception e) {
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "getShowAttributeFormNames", e.getMessage());  //$NON-NLS-1$
      }
    }
    return showAttrForms;
  }
  
  public void setShowAttributeFormNames(boolean showAttributeFormNames) {
    this._showAttributeFormNames = showAttributeFormNames;
  }

  /**
   * Nothing in this class assigns _paperWidth or _paperHeight, so both return "" as initialised.
   */
  public String getPaperWidth() {
    return _paperWidth;
  }

  public String getPaperHeight() {
    return _paperHeight;
  }

  public String getGraphHeight() {
    return _graphHeight;
  }
  
  public void setGraphHeight(String graphHeight) {
    if (graphHeight != null) {
      _graphHeight = graphHeight;
    }
  }

  public String getGraphWidth() {
    return _graphWidth;
  }

  public void setGraphWidth(String graphWidth) {
    if (graphWidth != null) {
      _graphWidth = graphWidth;
    }
  }

  public String getOutlineModeState() {
    return _outlineModeState;
  }
  
  public void setOutlineModeState(String modeState) {
    if (modeState != null) {
      this._outlineModeState = modeState;
    }
  }
  
  public boolean getExpandPageByFields() {
    return _expandPageByFields;
  }
  
  public void setExpandPageByFields(boolean expandPageByFields) {
    this._expandPageByFields = expandPageByFields;
  }
  
  /**
   * Once collectData has set status 4, that value overrides the parent's status.
   */
  public int getXMLStatus() {
    if (_status == 1) {
      return super.getXMLStatus();
    }
    return _status;
  }
  
  /**
   * Writes or reads the collect data state in addition to the parent's flat state.
   * 
   * @param serializer Serializer to write to, or null when reading from the tokenizer
   * @param flags Flags controlling the behavior of the state change
   * @param tokenizer Tokenizer to read from when not serializing
   */
  protected void doFlatState(FlatStateSerializer serializer, int flags, FlatStateTokenizer tokenizer) {
    // The parent's state must come first, and the extra int must be written and read in the same
    // position, or restoring misreads the stream.
    super.doFlatState(serializer, flags, tokenizer);

    boolean isSerializing = (serializer != null);
    
    if (isSerializing) {
      serializer.addInt(_collectDataState);
    } else {
      _collectDataState = tokenizer.nextInt();
    }
  }

  public AppBeanError getBeanError() {
    return _beanError;
  }
}
