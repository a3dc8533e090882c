package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.Preferences;

import java.util.Enumeration;

/**
 * This is an auxiliary class to contain the logic for handling events at
 * the ReportFrameBean level. For details about what events are handled here
 * see ReportFrameBean.
 */
class ReportFrameEventHandlerImpl extends FrameEventHandler {

  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ReportFrameEventHandlerImpl"; //$NON-NLS-1$

  private ReportFrameBean _frame = null;
  private WebEvent _event = null;

  ReportFrameEventHandlerImpl(){
    setHandlerType(6);
  }

  /**
   * Denotes the view that is container of this handler
   * @param comp
   */
  public void setWebComponent(WebComponent comp) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setWebComponent", new Object[]{comp}); //$NON-NLS-1$
    }
    super.setWebComponent(comp);
    this._frame = (ReportFrameBean)comp;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setWebComponent"); //$NON-NLS-1$
    }
  }

  /**
   * This method handles any necessary pre-request preparation that must be done
   * for certain requests, including executing child component event handlers
   * for certain events normally handled by the child.
   *
   * @param req <code>RequestKeys</code> object containing request arguments. These are parsed
   * to determine what, if any, methods should be called.
   *
   * @return <code>true</code> if the event was handled.
   */
  public boolean handleRequest(RequestKeys req) throws WebException {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "handleRequest", new Object[]{req}); //$NON-NLS-1$
    }

    boolean result = true;

    this._event = getWebEvent(req);
    int id = getEventID(req);

    switch (id) {
      case 4030:
        result = handleAddToHistoryList(req);
        break;

      case 8001:
      case 8008:
      case 8015:
        // only handled when argument 4046 is not on the request
        if (req.getValue(String.valueOf(4046)) ==  null) {
          result = super.handleRequest(req);
        }
        break;

      case 4012:
        result = handleSetDrillArguments(req);
        break;

      default:
        result = super.handleRequest(req);
        break;
    }

    // The page-by panel is only opened after the event was handled. A drop onto axis 3 or event
    // 20005 opens it.
    if( result ) {
      // check if need to open pageby
      if (this.isAddToPageByRequest(id, req)) {
        this.openPageBy();
      }
    }

    // set needsToCollectDataFlag if there is a need
    if( result && needsCollectData(req) && (this._frame instanceof ReportFrameBeanImpl)){
      ((ReportFrameBeanImpl)this._frame).setEventNeedsToCollectData(true);
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "handleRequest", String.valueOf(result)); //$NON-NLS-1$
    }
    return result;
  }

  /**
   * Saves the report and sets the save status message.
   *
   * @param req the HTTP request
   * @return <code>true</code> always
   */
  private boolean handleSaveReport(RequestKeys req) throws WebException {

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "handleSaveReport", new Object[]{req}); //$NON-NLS-1$
    }

    boolean result = true;

    ReportBean reportBean = this._frame.getReportBean();

    // check the save privilege on the report
    try {
      BeanHelper.checkSavePrivilege(reportBean);
    } catch (WebBeanException wbe) {
      throw new WebException(wbe);
    }

    try {
      reportBean.directSave();
    } catch (WebBeanException wbe) {
      String msg = "<P id='message-before-grid' CLASS=\"message-before-grid err\" ty='err'>" + this._frame.getDescriptor(10038) + "</P>"; //$NON-NLS-1$ //$NON-NLS-2$
      this._frame.setEditorMessage(msg);

      WebException we = new WebException(this._frame.getDescriptor(16782) + " " + wbe.getMessage(), wbe); //$NON-NLS-1$
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSaveReport", "EXCEPTION", we); //$NON-NLS-1$ //$NON-NLS-2$
      throw we;
    }

    String name = null;
    try {
      String localizedStr = this._frame.getDescriptor(3336);
      name = HTMLHelper.encode(reportBean.getObjectInfo().getDisplayName());
      name = StringUtils.replaceString(localizedStr, "##", name); //$NON-NLS-1$
      String msg = "<P id='message-before-grid' CLASS=\"message-before-grid save\" ty='save'>" + name + "</P>"; //$NON-NLS-1$ //$NON-NLS-2$
      this._frame.setEditorMessage(msg);
    } catch (WebBeanException wbe) {
      WebException we = new WebException(this._frame.getDescriptor(16782) + " " + wbe.getMessage(), wbe); //$NON-NLS-1$
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSaveReport", "EXCEPTION", we); //$NON-NLS-1$ //$NON-NLS-2$
      throw we;
    }

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "handleSaveReport", String.valueOf(result)); //$NON-NLS-1$
    }

    return result;
  }

  /**
   * This function returns true if the request is needed to add the page by element
   * @param eventID
   * @param req
   * @return boolean
   */
  private boolean isAddToPageByRequest(int eventID, RequestKeys req) {
    if (req == null) {
      throw new IllegalArgumentException();
    }

    String paramVal = null;
    boolean addNeeded = false;

    switch (eventID) {
      case 4002:
      case 4010:
          // get target axis parameter value and check if it is PageBy axis
        paramVal = getTargetAxisReportEvents(eventID, req);
        break;

      case 20005:
        addNeeded = true;
        break;

      case 4096002:
      case 4096007:
          // get target axis parameter value and check if it is PageBy axis
        paramVal = getTargetAxisViewEvents(eventID, req);
        break;

      default:
        break;
    }
    // Axis value "3" denotes the page-by axis. A null value compares unequal, so addNeeded only
    // stays true through event 20005.
    addNeeded |= String.valueOf(3).equals(paramVal);
    return addNeeded;
  }

  /**
   * This function returns the Target Axis value for view events if one exists
   * Otherwise null is returned
   * @param eventID
   * @param req
   * @return String
   */
  private String getTargetAxisViewEvents(int eventID, RequestKeys req) {

    String targetAxis = null;
    ReportBean bean = this._frame.getReportBean();
    WebEvent event = bean.getViewEventHandler().getWebEvent(eventID);
    targetAxis = req.getValue(event.getArgumentName(4008));
    return targetAxis;
  }

  /**
   * This function returns the Target Axis value for report events if one exists
   * Otherwise null is returned
   * @param eventID
   * @param req
   * @return String
   */
  private String getTargetAxisReportEvents(int eventID, RequestKeys req) {

    String targetAxis = null;
    ReportBean bean = this._frame.getReportBean();
    WebEvent event = bean.getWebEvent(eventID);
    targetAxis = req.getValue(event.getArgumentName(4008));
    return targetAxis;
  }

  /**
   *
   * @param req
   * @return boolean
   */
  private boolean needsCollectData(RequestKeys req) {
    String markerName = "OutlineLevelsExpanded"; //$NON-NLS-1$
    if( Log.logger.isLoggable( Level.FINE )) {
      Log.logger.entering(CLASS_NAME, "needsCollectData", new Object[]{req} ); //$NON-NLS-1$
    }

    int eventID = getEventID( req );
    Boolean needsCollect = Boolean.FALSE;

    switch( eventID ){
      case 4052:
        WebEvent repEvent = this._frame.getReportBean().getWebEvent(4052);
        if (null != repEvent) {
          // check whether any of the axis level values carries the outline marker
          String pName = repEvent.getArgumentName(4146);
          // Data is collected only if some format-level value contains the outline-expanded
          // marker. Only the first value of each key is checked.
          Enumeration levels = req.getKeyListByPrefix(pName);
          while (levels.hasMoreElements()) {
            String param = (String) levels.nextElement();
            String levelsValue = req.getValue(param, 0);
            if (levelsValue!=null && levelsValue.indexOf(markerName)>=0){
              needsCollect = Boolean.TRUE;
              break;
            }
          }
        }
        break;

      case 4053:
      case 4054:
      case 4055:
      case 4056:
      case 4096034:
      case 4096035:
      case 4096036:
      case 4096037:
        needsCollect = Boolean.TRUE;
        break;

      default:
        break;
    }
    if( Log.logger.isLoggable( Level.FINE )) {
      Log.logger.exiting(CLASS_NAME, "needsCollectData", needsCollect); //$NON-NLS-1$
    }
    return needsCollect;
  }

  /**
   * This method processes a supplied <code>RequestKeys</code> object and
   * calls the corresponding methods for those parameters.
   *
   * @param req <code>RequestKeys</code> object containing request arguments. These are parsed
   * to determine what, if any, methods should be called.
   *
   * @return <code>true</code> if the event was handled.
   */
  public boolean processRequest(RequestKeys req) throws WebException {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "processRequest", new Object[]{req}); //$NON-NLS-1$
    }

    boolean result = true;

    int id = getEventID(req);

    switch (id) {
    case 6001:
      this.handleChangeDesignMode(req);
      break;

    case 6004:
      this.handleFilterEditorAddElement(req);
      break;

    case 6005:
      this.handlePageBy(req);
      break;

    case 6006:
      this.handleShowAdvancedDrillEditor(req);
      break;

    case 6007:
      this.handleDesignModeTemplateEditor(req);
      break;

    case 6008:
      this.handleDesignModePageBy(req);
      break;

    case 6009:
      this.handleDragAndDrop(req);
      break;

    case 6010:
      this.handleDesignModeProcess(req);
      break;

    case 6011:
      this.handleOpenReportEditor(req);
      break;

    case 6012:
      this.handleCloseReportEditor(req);
      break;

    case 6014:
      this.handleOpenFormularEditor(req);
      break;

    case 6015:
      this.handleAddViewFilterCondition(req);
      break;

    case 6016:
      this.handleMergeColumnHeaders(req);
      break;

    case 6017:
      this.handleShowAttributeForms(req);
      break;

    case 6018:
      this.handleAttributeFormsEditor(req);
      break;

    case 6020:
      this.handleAddAttributeElementQualification(req);
      break;

    case 6021:
      this.handleOpenDerivedElementsEditor(req);
      break;

    case 6022:
      this.handleToggleReportBar(req);
      break;

    case 29002:
    case 33001:
      this.handleUpdateFormatEditorAndToolbar(req);
      break;

    case 89002:
      result = handleSaveReport(req);
      break;

    default:
      result = super.processRequest(req);
      break;

    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(result)); //$NON-NLS-1$
    }
    return result;
  }

  /**
   * Opens the report editors
   *
   * @param req the HTTP request
   */
  private void handleOpenReportEditor(RequestKeys req) {
    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.entering( CLASS_NAME, "handleOpenReportEditor", new Object[]{req} ); //$NON-NLS-1$
    }

    WebEvent event = this.getWebEvent(6011);
    String editorName = HTTPHelper.fixString(req, event.getArgumentName(6034), ""); //$NON-NLS-1$

    this.setOpenFlag(editorName, true);

    // The "rfe" editor is always opened and closed together with "rle".
    if ("rfe".equals(editorName)){ //$NON-NLS-1$
      this.setOpenFlag("rle", true); //$NON-NLS-1$
    }

    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.exiting( CLASS_NAME, "handleOpenReportEditor" ); //$NON-NLS-1$
    }
  }

  /**
   * Closes the report editors
   *
   * @param req the HTTP request
   */
  private void handleCloseReportEditor(RequestKeys req) {
    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.entering( CLASS_NAME, "handleCloseReportEditor", new Object[]{req} ); //$NON-NLS-1$
    }

    WebEvent event = this.getWebEvent(6012);
    String editorName = HTTPHelper.fixString(req, event.getArgumentName(6034), ""); //$NON-NLS-1$

    this.setOpenFlag(editorName, false);

    if ("rfe".equals(editorName)) { //$NON-NLS-1$
      this.setOpenFlag("rle", false); //$NON-NLS-1$
    }

    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.exiting( CLASS_NAME, "handleCloseReportEditor" ); //$NON-NLS-1$
    }
  }

  /**
   * Sets the isOpen Flag of the given component
   *
   * @param compName the name of the component
   * @param value the open flag
   */
  private void setOpenFlag(String compName, boolean value) {
    // A name that does not resolve to an AppComponent only logs a warning, so an unknown editor
    // name never throws.
    WebComponent comp = this._frame.searchChild(compName);
    if ( comp instanceof AppComponent ) {
      ((AppComponent)comp).setIsOpen( value );
      comp.setChanged( true );
    } else {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "setOpenFlag", "Cannot close editor '" + compName + "'. Please make sure the name is correct and that it implements the AppComponent interface"); //$NON-NLS-1$
    }
  }

  /**
   * Opens the formular editor
   *
   * @param req the HTTP request
   */
  private void handleOpenFormularEditor(RequestKeys req) {
    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.entering( CLASS_NAME, "handleOpenFormularEditor", new Object[]{req} ); //$NON-NLS-1$
    }

    FormulaBarBean bean = this._frame.getFormulaBarBean();
    if ( bean != null ) {
      WebEvent event = this.getWebEvent(6014);
      try {
        // A missing or non-numeric index is logged, and the active index is left unchanged. The
        // editor is still opened.
        int idx = Integer.parseInt(req.getValue(event.getArgumentName(6036)));

        // check the flag for inserting new metric and if it's false, decrease metric index by 1
        String addMetricFlag = req.getValue(event.getArgumentName(6037));

        // The index is lowered by one only when the flag is exactly "false" (ignoring case) and
        // inserting a new metric is not available.
        if (addMetricFlag != null) {
          if (addMetricFlag.equalsIgnoreCase("false")) { //$NON-NLS-1$
            if(!this._frame.isFeatureAvailable("insert-new-metric")) { //$NON-NLS-1$
              idx--;
            }
          }
        }
        bean.setActiveElementIndex(idx);
      } catch (NumberFormatException e) {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "handleOpenFormularEditor", e.getMessage()); //$NON-NLS-1$
      }
      bean.setIsOpen( true );
      bean.setChanged( true );
    }

    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.exiting( CLASS_NAME, "handleOpenFormularEditor" ); //$NON-NLS-1$
    }
  }

  /**
   * Opens the attribute forms editor for the requested attribute
   *
   * @param req the HTTP request
   */
  private void handleAttributeFormsEditor(RequestKeys req) {
    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.entering( CLASS_NAME, "handleAttributeFormsEditor", new Object[]{req} ); //$NON-NLS-1$
    }

    AttributeFormsEditorBean bean = this._frame.getAttributeFormsEditorBean();
    if ( bean != null ) {
      WebEvent event = this.getWebEvent(6018);
      bean.setAttributeId(req.getValue(event.getArgumentName(6042)));
      String showList = req.getValue(event.getArgumentName(6044));
      // An empty value keeps the current list setting. Any value other than "false" shows the
      // list.
      if (showList != null && showList.length() > 0) {
        bean.setShowAttributeList(!showList.equalsIgnoreCase("false")); //$NON-NLS-1$
      }
      bean.reset();
      bean.setIsOpen( true );
      bean.setChanged( true );
    }

    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.exiting( CLASS_NAME, "handleAttributeFormsEditor" ); //$NON-NLS-1$
    }
  }

  /**
   * Turns the merging of column headers on or off
   *
   * @param req the HTTP request
   */
  private void handleMergeColumnHeaders(RequestKeys req) throws WebException {
    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.entering( CLASS_NAME, "handleMergeColumnHeaders", new Object[]{req} ); //$NON-NLS-1$
    }

    ReportBean bean = this._frame.getReportBean();
    WebEvent event = this._frame.getWebEvent(6016);
    if ( bean != null && event != null ) {
      // Only the text "true" (ignoring case) turns on merging. A missing value turns it off.
      boolean merge = Boolean.valueOf(req.getValue(event.getArgumentName(6038))).booleanValue();
      WebEvent formatEvent = bean.getWebEvent(4052);
      if ( formatEvent != null ) {
        String formatValue;
        if (merge) {
          formatValue = "4!Template Formatting!MergeColumnCells!-1"; //$NON-NLS-1$
        } else {
          formatValue = "4!Template Formatting!MergeColumnCells!0"; //$NON-NLS-1$
        }
        formatEvent.setArgumentValue(4146, formatValue);
        bean.handleRequest( new StringRequestKeys(formatEvent, 352) );
      }
    }

    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.exiting( CLASS_NAME, "handleMergeColumnHeaders" ); //$NON-NLS-1$
    }
  }

  /**
   * Stores the show attribute forms flag in the preferences
   *
   * @param req the HTTP request
   */
  private void handleShowAttributeForms(RequestKeys req) throws WebException {
    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.entering( CLASS_NAME, "handleShowAttributeForms", new Object[]{req} ); //$NON-NLS-1$
    }

    try {
      String showForms = req.getValue(this._frame.getWebEvent(6017).getArgumentName(6041));
      AppContext appContext = this._frame.getAppContext();
      if (appContext != null) {
        Preferences prefs = appContext.getPreferences();
        if (prefs != null) {
          prefs.setValue("showSubtitle", showForms); //$NON-NLS-1$
        }
      }
    } catch (Exception e) {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "handleShowAttributeForms", e.getMessage()); //$NON-NLS-1$
    }

    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.exiting( CLASS_NAME, "handleShowAttributeForms" ); //$NON-NLS-1$
    }
  }

  /**
   * Opens the view filter and adds a new condition to it
   *
   * @param req the HTTP request
   */
  private void handleAddViewFilterCondition(RequestKeys req) throws WebException {
    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.entering( CLASS_NAME, "handleAddViewFilterCondition", new Object[]{req} ); //$NON-NLS-1$
    }

    FilterElementBean filter = this._frame.getViewFilterElement();
    if ( filter != null ) {
      this._frame.openElement(filter);
      WebEvent event = filter.getExpressionBean().getWebEvent(262144001);
      if ( event != null ) {
        StringBuffer requestStr = new StringBuffer();
        requestStr.append(GenericWebEvent.URL_EVENT_NAME).append("=").append(event.getID()); //$NON-NLS-1$
        StringRequestKeys r = new StringRequestKeys(requestStr.toString());
        filter.getExpressionBean().handleRequest(r);
      }
    }

    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.exiting( CLASS_NAME, "handleAddViewFilterCondition" ); //$NON-NLS-1$
    }
  }

  /**
   * Sets the target axis position and target level on the Grid Format Editor and the Grid Format Toolbar
   *
   * @param req the HTTP request
   */
  private void handleUpdateFormatEditorAndToolbar(RequestKeys req) {
    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.entering( CLASS_NAME, "handleUpdateFormatEditorAndToolbar", new Object[]{req} ); //$NON-NLS-1$
    }

    String targetAxisPosition = null;
    String targetLevel = null;
    boolean forGridArea = true;

    GridFormatEditorBean formatEditor = ((ReportFrameBean)getWebComponent()).getGridFormatEditorBean();
    GridFormatToolbarBean formatToolbar = ((ReportFrameBean)getWebComponent()).getGridFormatToolbarBean();

    WebEvent event = formatEditor.getWebEvent(29002);
    if ( event != null ) {
      targetAxisPosition = HTTPHelper.fixString(req, event.getArgumentName(29002), ""); //$NON-NLS-1$
      // The forGridArea flag is always true here, so only the emptiness check decides whether
      // anything is set. Target levels that are not numbers become 2.
      if ( targetAxisPosition.length() > 0 && forGridArea) {
        formatEditor.setTargetAxisPosition( targetAxisPosition );
        formatToolbar.setTargetAxisPosition( targetAxisPosition );
      }
      targetLevel = HTTPHelper.fixString(req, event.getArgumentName(29003), ""); //$NON-NLS-1$
      if ( targetLevel.length() > 0  && forGridArea) {
        formatEditor.setTargetLevel( HTTPHelper.fixInt(targetLevel, 2) );
        formatToolbar.setTargetLevel( HTTPHelper.fixInt(targetLevel, 2) );
      }
    }

    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.exiting( CLASS_NAME, "handleUpdateFormatEditorAndToolbar" ); //$NON-NLS-1$
    }
  }

  /**
   * Handles the setting of the drill options on the URL.
   *
   * @param req the HTTP request
   * @return <code>true</code> if the event was handled successfully
   */
  private boolean handleSetDrillArguments(RequestKeys req) throws WebException {

    WebEvent drillEvent = this._frame.getWebEvent(4012, true);
    AppContext appContext = this._frame.getAppContext();
    Preferences prefs = null;

    if (appContext != null) {
      prefs = appContext.getPreferences();
    }

    if (drillEvent != null && prefs != null) {
      // if there was no retain parent value on the URL
      if (req.getValue(drillEvent.getArgumentName(4034)) == null) {
        String autoDrillParent = prefs.getValue("drillRetainParent"); //$NON-NLS-1$
        // can be "" or 1 or 2
        if ("1".equalsIgnoreCase(autoDrillParent)) { //$NON-NLS-1$
          req.add(drillEvent.getArgumentName(4034), "1"); //$NON-NLS-1$
        }
        else if ("2".equalsIgnoreCase(autoDrillParent)) { //$NON-NLS-1$
          req.add(drillEvent.getArgumentName(4034), "0"); //$NON-NLS-1$
        }
      }
      // if there was no retain thresholds value on the URL
      if (req.getValue(drillEvent.getArgumentName(4134)) == null) {
        String autoSubTotals = prefs.getValue("drillRetainThresholds"); //$NON-NLS-1$
        // can be "" or 1 or 2
        if ("1".equalsIgnoreCase(autoSubTotals)) { //$NON-NLS-1$
          req.add(drillEvent.getArgumentName(4134), "1"); //$NON-NLS-1$
        }
        else if ("2".equalsIgnoreCase(autoSubTotals)) { //$NON-NLS-1$
          req.add(drillEvent.getArgumentName(4134), "0"); //$NON-NLS-1$
        }
      }
    }
    // The filled-in request is handed to the parent, so its result is this method's result.
    return super.handleRequest(req);
  }

  /**
   * Handles the addition of the report to the history list.
   * <p>
   * Sets the "History List" status message, if the report has been
   * successfully added.
   *
   * @param req the HTTP request
   * @return <code>true</code> if the event was handled successfully
   */
  private boolean handleAddToHistoryList(RequestKeys req) throws WebException {

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "handleAddToHistoryList", new Object[]{req}); //$NON-NLS-1$
    }

    // The history-list message is set only when the parent handled the request.
    boolean result = super.handleRequest(req);
    if (result) {

      String msg = "<P id='message-before-grid' CLASS=\"message-before-grid hl\" ty='hl'>" + this._frame.getDescriptor(2875) + "</P>"; //$NON-NLS-1$ //$NON-NLS-2$
      this._frame.setEditorMessage(msg);
    }

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "handleAddToHistoryList", String.valueOf(result)); //$NON-NLS-1$
    }

    return result;
  }

  /**
   * This function makes PageBy element opened in the FrameBean
   */
  private void openPageBy() {
    PageByBean pageBean = (PageByBean)this._frame.getChildByClass(PageByBean.class);
    if (pageBean != null){
      pageBean.setIsOpen(true);
    }
  }
  /**
   * Submits the page-by pivot and remove changes.
   *
   * @param req <code>RequestKeys</code> object containing request arguments. These are parsed
   * to determine what, if any, methods should be called.
   */
  private void handleDesignModePageBy( RequestKeys req ) throws WebException{
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "handleDesignModePageBy", new Object[]{req}); //$NON-NLS-1$
    }

    processPivotAndRemove(getWebEvent(6008), req);

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "handleDesignModePageBy"); //$NON-NLS-1$
    }
  }

  /**
   * process pivot changes
   *
   * @param eventDocPageBy  event
   * @param req <code>RequestKeys</code> object containing request arguments.
   */
  private void processPivotAndRemove( WebEvent eventDocPageBy, RequestKeys req ) throws WebException {
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "processPivotAndRemove", new Object[]{eventDocPageBy, req}); //$NON-NLS-1$
    }

    ReportBean bean = this._frame.getReportBean();

    String paramName;
    String[] tmpValues =null;
    Enumeration params = null;

    // pivot changes
    paramName = eventDocPageBy.getArgumentName(6014);
    params = req.getKeyListByPrefix(paramName);
    if( params.hasMoreElements() ) {
      String name = (String) params.nextElement();
      // The unit list is encoded in the key name rather than its value. The fixed prefix and the
      // last two characters are cut off, and the rest is split on commas. For example, a prefix
      // "pv" and the key "pv1,2,3,4.x" give ["1","2","3","4"]. Only the first matching key is
      // used.
      tmpValues = StringUtils.split(name.substring(paramName.length(), name.length()-2), ","); //$NON-NLS-1$
      processPivot(bean, tmpValues, false);
    }

    // removed units
    paramName = eventDocPageBy.getArgumentName(6015);
    params = req.getKeyListByPrefix(paramName);
    if( params.hasMoreElements() ) {
      String name = (String) params.nextElement();
      tmpValues = StringUtils.split(name.substring(paramName.length(), name.length()-2), ","); //$NON-NLS-1$
      processRemoveUnit(bean, tmpValues, false);
    }

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "processPivotAndRemove"); //$NON-NLS-1$
    }
  }

  /**
   * Page By changes are applied
   *
   * @param req <code>RequestKeys</code> object containing request arguments. These are parsed
   * to determine what, if any, methods should be called.
   */
  private void handlePageBy( RequestKeys req ) throws WebException{
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "handlePageBy", new Object[]{req}); //$NON-NLS-1$
    }

    WebEvent docPageByEvent = getWebEvent(6005);
    ReportBean bean = this._frame.getReportBean();
    WebEvent event;
    int paramCount;

    // set datasets to be collected
    event = bean.getWebEvent(4050);
    if ( event != null ) {
      event.setArgumentValue( 4139, String.valueOf(1));
      event.setArgumentValue( 4142, "0"); //$NON-NLS-1$
      event.setArgumentValue( 4143, "0"); //$NON-NLS-1$
      // The dataset collection arguments are set before the page-by elements are switched.
      bean.handleRequest( new StringRequestKeys(event, 352) );
    }

    boolean bElement = bean.isFeatureAvailable("switch-pageby-element"); //$NON-NLS-1$
    boolean bAutoPageBy = bean.isFeatureAvailable("auto-pageby"); //$NON-NLS-1$

    if( bElement && docPageByEvent != null ) {
        // make sure we have cleared the page if we are not using the auto pageby
        if (!bAutoPageBy) {
          try {
            bean.getReportInstance().getTemplate().clearCurrentElements();
          } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "handlePageBy", e.getMessage()); //$NON-NLS-1$
          }
        }

        Enumeration params = req.getKeyListByPrefix(docPageByEvent.getArgumentName(6008));
        while (params.hasMoreElements()) {
          String param = (String) params.nextElement();
          paramCount = req.getValueCount(param);
          // Every value of every matching key is applied as a separate element switch, in the
          // order the keys come back.
          for( int i=0; i<paramCount; i++ ) {
            String elementID = req.getValue(param, i);
            event = bean.getWebEvent(4008);
            if( event != null ) {
              event.setArgumentValue(4017, elementID);
              event.setArgumentValue(4110, "false"); //$NON-NLS-1$
              if (bAutoPageBy) {
                event.setArgumentValue(4144, String.valueOf(3));
              }
              bean.handleRequest( new StringRequestKeys(event, 352) );
            }
          }
        }
    }

    // Changes are applied once, after all the element switches.
    HTTPHelper.processApplyChanges(bean);

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "handlePageBy"); //$NON-NLS-1$
    }
  }

  /**
   * Grid Design Mode is changed.
   *
   * @param req <code>RequestKeys</code> object containing request arguments. These are parsed
   * to determine what, if any, methods should be called.
   */
  private void handleChangeDesignMode( RequestKeys req ) throws WebException{

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "handleChangeDesignMode", new Object[]{req}); //$NON-NLS-1$
    }

    WebEvent event = getWebEvent(6001);
    String modeRequest = HTTPHelper.fixString(req, event.getArgumentName(3017), ""); //$NON-NLS-1$
    int mode = HTTPHelper.fixInt(modeRequest, 0);
    ReportBean report = this._frame.getReportBean();

    if (report != null) {
      String blankRptId = this._frame.getAppContext().getConfigParameter("blankReportId"); //$NON-NLS-1$
      String blankXdaId = this._frame.getAppContext().getConfigParameter("blankXdaReportId"); //$NON-NLS-1$
      try {
          // the report ID might not be set yet
        if (report.getObjectID() != null && 
            (report.getObjectID().equals(blankRptId) || report.getObjectID().equals(blankXdaId)) && 
            (modeRequest == null || modeRequest.length() == 0 || (mode != 0 && mode != 1))) {
          Log.logger.logp(Level.INFO, CLASS_NAME, "handleChangeDesignMode", "Modified mode flag for the blank object. " +
              "It cannot be defined as " + mode + " it will be changed to 1"); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
          // the blank object is always opened in mode 1
          mode = 1;
        }
      }
      catch (WebBeanException e) {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "handleChangeDesignMode", "Could not obtain ID of report object: " + e.getMessage()); //$NON-NLS-1$ $NON-NLS-2$
      }
      String sourceId = req.getValue(event.getArgumentName(3155));
      String sourceType = req.getValue(event.getArgumentName(3138));
      // The source type must be numeric. Otherwise the report is not initialised from the source,
      // and a warning is logged.
      if (StringUtils.isNotEmpty(sourceId) && StringUtils.isNotEmpty(sourceType)) {
        try {
          report.initializeFromSource(sourceId, Integer.parseInt(sourceType));
        }
        catch (NumberFormatException e) {
          Log.logger.logp(Level.WARNING, CLASS_NAME, "handleChangeDesignMode", "Invalid source type ID: " + sourceType); //$NON-NLS-1$ $NON-NLS-2$
        }
      }
    }

    toggleDesignMode( mode, true );

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "handleChangeDesignMode"); //$NON-NLS-1$
    }
  }

  /**
   * TOGGLE DESIGN MODE.
   *
   * @param newDesignMode int targetDesignMode
   * @param saveChanges boolean
   */
  private void toggleDesignMode( int newDesignMode, boolean saveChanges ) throws WebException {
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "toggleDesignMode", new Object[]{String.valueOf(newDesignMode),
          String.valueOf(saveChanges)}); //$NON-NLS-1$
    }

    // Nothing happens if the frame is already in the requested mode. That includes the session
    // values below, which are not swapped in that case.
    if( newDesignMode != this._frame.getDesignMode() ) {
      this._frame.setDesignMode( newDesignMode );
      ReportBean bean = this._frame.getReportBean();

      if( bean != null ) {
          // to mode 0
        if( newDesignMode == 0 ) {
          // A stage of -1 is left unchanged. Any other stage becomes 2 on returning to mode 0.
          if( this._frame.getDesignModeStage() != -1 ){
            this._frame.setDesignModeStage(2);
          }
          if( saveChanges ) {
            // Bit 0x80000 is recorded before both flag bits are cleared, so the frame knows a flag
            // was removed. Moving this check below the clearing would always find the bit unset.
            if((bean.getExecutionFlags() & 0x80000) ==  0x80000) {
              // flag was removed
              this._frame.setNoActionFlagRemoved(true);
            }
            bean.setExecutionFlags(bean.getExecutionFlags() & ~0x10000);
            bean.setExecutionFlags(bean.getExecutionFlags() & ~0x80000);

            if (bean.isFeatureAvailable("auto-add-history-list")) { //$NON-NLS-1$
              bean.setSaveToInbox(true);
            }

            WebEvent evReportSave = bean.getWebEvent(4028);
            if( evReportSave != null ) {
              evReportSave.setArgumentValue(4074, "1"); //$NON-NLS-1$
              StringRequestKeys reqReportSave = new StringRequestKeys(evReportSave, 352);
              try{
                bean.handleRequest(reqReportSave);
              }catch(WebException e){
                Log.logger.logp(Level.WARNING, CLASS_NAME, "toggleDesignMode", e.getMessage(), e); //$NON-NLS-1$
              }
            }
          }else {
            // reset all changes
            HTTPHelper.processResetChanges(bean);
            // re-create all nodes
            this._frame.setXMLStatus(5);

            BrowserSettings bs = this._frame.getAppContext().getBrowserSettings();
            // When leaving without saving, the session values stored under the DM keys on entering
            // design mode are restored, which undoes the navigation changes made while in design
            // mode.
            bs.setHttpSessionValue("lpn", //$NON-NLS-1$
                                   bs.getHttpSessionValue("lpnDM")); //$NON-NLS-1$
            bs.setHttpSessionValue("lps", //$NON-NLS-1$
                                   bs.getHttpSessionValue("lpsDM")); //$NON-NLS-1$
            BeanHelper.saveProjectIDInBrowserSetting(this._frame.getAppContext());
          }
        }else{
          // to another mode
          BrowserSettings bs = this._frame.getAppContext().getBrowserSettings();
          // Entering any other mode stores the current session values under the DM keys, so that
          // cancelling can restore them.
          bs.setHttpSessionValue("lpnDM", //$NON-NLS-1$
                                 bs.getHttpSessionValue("lpn")); //$NON-NLS-1$
          bs.setHttpSessionValue("lpsDM", //$NON-NLS-1$
                                 bs.getHttpSessionValue("lps")); //$NON-NLS-1$
          BeanHelper.saveProjectIDInBrowserSetting(this._frame.getAppContext());
        }
      }
    }

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "toggleDesignMode"); //$NON-NLS-1$
    }
  }

  /**
   * All changes (metric removed/moved and pivot/unit changes) from grids/row/column Editors are submitted.
   *
   * @param req <code>RequestKeys</code> object containing request arguments. These are parsed
   * to determine what, if any, methods should be called.
   */
  private void handleDesignModeTemplateEditor( RequestKeys req ) throws WebException {
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "handleDesignModeTemplateEditor", new Object[]{req}); //$NON-NLS-1$
    }

    ReportBean bean = this._frame.getReportBean();

    String paramName;
    String[] tmpValues =null;
    Enumeration params = null;

    WebEvent eventDocTemplateEditor = getWebEvent(6007);

    // pivot and remove changes
    processPivotAndRemove(eventDocTemplateEditor, req);

    // moved metrics
    paramName = eventDocTemplateEditor.getArgumentName(6016);

    params = req.getKeyListByPrefix(paramName);
    if( params.hasMoreElements() ) {
      String name = (String) params.nextElement();
      tmpValues = StringUtils.split(name.substring(paramName.length(), name.length()-2), ","); //$NON-NLS-1$
      processMoveMetric(bean, tmpValues, false);
    }

    // removed metrics
    paramName = eventDocTemplateEditor.getArgumentName(6030);
    params = req.getKeyListByPrefix(paramName);
    if( params.hasMoreElements() ) {
      String name = (String) params.nextElement();
      tmpValues = StringUtils.split(name.substring(paramName.length(), name.length()-2), ","); //$NON-NLS-1$
      processRemoveMetric(bean, tmpValues, false);
    }

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "handleDesignModeTemplateEditor"); //$NON-NLS-1$
    }
  }

  /**
   * Open Drill Editor
   *
   * @param req <code>RequestKeys</code> object containing request arguments. These are parsed
   * to determine what, if any, methods should be called.
   */
  private void handleShowAdvancedDrillEditor( RequestKeys req ) throws WebException {
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "handleShowAdvancedDrillEditor", new Object[]{req}); //$NON-NLS-1$
    }

    WebEvent eventDocTemplateEditor = getWebEvent(6006);

    if (eventDocTemplateEditor != null) {
      // gets the flag to open drill editor in modal
      String showAdvancedDrillEditor = req.getValue(eventDocTemplateEditor.getArgumentName(6010));
      int advancedDrillTitleAxisPos = 0;
      int advancedDrillTitlePos = 0;
      String drillInfoInURL = req.getValue(eventDocTemplateEditor.getArgumentName(6031));
      // opens the advanced drill editor
      if (showAdvancedDrillEditor.equalsIgnoreCase("1")){ //$NON-NLS-1$
        this._frame.getDrillEditorBean().setAdvancedDrillEditor(true);
        // gets the axis and position parameters of the drill
        if (req.getValue(eventDocTemplateEditor.getArgumentName(6011)) != null &&
            !req.getValue(eventDocTemplateEditor.getArgumentName(6011)).equalsIgnoreCase("")){ //$NON-NLS-1$
          advancedDrillTitleAxisPos = Integer.parseInt(req.getValue(eventDocTemplateEditor.getArgumentName(6011)));
          this._frame.getDrillEditorBean().setAdvancedDrillTitleAxis(advancedDrillTitleAxisPos);
        }
        if( req.getValue(eventDocTemplateEditor.getArgumentName(6012)) != null &&
            !req.getValue(eventDocTemplateEditor.getArgumentName(6012)).equalsIgnoreCase("") ){ //$NON-NLS-1$
          advancedDrillTitlePos = Integer.parseInt(req.getValue(eventDocTemplateEditor.getArgumentName(6012)));
          this._frame.getDrillEditorBean().setAdvancedDrillTitlePosition(advancedDrillTitlePos);
        }
        WebEvent event = null;
        // opens the report editors

        event = this._frame.getWebEvent(6011);
        if( event != null ) {
          // The drill info from the URL becomes the editor name for the open-editor event, which
          // is sent back through the frame.
          event.setArgumentValue(6034, drillInfoInURL);
          StringRequestKeys sreq = new StringRequestKeys(event, 352);
          this._frame.handleRequest( sreq );
        }
      }
      else {
        this._frame.getDrillEditorBean().setAdvancedDrillEditor(false);
      }
    }

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "handleShowAdvancedDrillEditor"); //$NON-NLS-1$
    }
  }
  /**
   * Process pivot changes
   *
   * @param bean ReportBean
   * @param tmpValues the result from a request key query where each string is composed of:
   * axisSource, positionSource, axisTarget, positionTarget
   * @param moveAfterBreak boolean
   */
  private void processPivot(ReportBean bean, String[] tmpValues, boolean moveAfterBreak) throws WebException{
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "processPivot", new Object[]{bean, tmpValues, String.valueOf(moveAfterBreak)}); //$NON-NLS-1$
    }
    WebEvent event = null;
    // A pivot array longer than four entries is treated as an attribute-form pivot and reads
    // indexes 4 to 6, so it must have at least seven entries. Shorter arrays need at least four
    // entries for the plain pivot.
    if (tmpValues.length > 4) {
      event = bean.getWebEvent(4059);
      if (event != null){
        event.setArgumentValue( 4167,  tmpValues[4]);
        event.setArgumentValue( 4168,  tmpValues[5]);
        event.setArgumentValue( 4169,  String.valueOf(true));
        event.setArgumentValue( 4170,  tmpValues[6]);
      }
    }else {
      event = bean.getWebEvent(4002);
      if( event != null ) {
        event.setArgumentValue( 4006, tmpValues[0]);
        event.setArgumentValue( 4007, tmpValues[1]);
        event.setArgumentValue( 4008, tmpValues[2]);
        event.setArgumentValue( 4009, tmpValues[3]);
        event.setArgumentValue( 4110, (moveAfterBreak?Boolean.TRUE:Boolean.FALSE).toString() );
      }
    }

    // If the bean has no matching event, event is still null here and is passed on as it is.
    bean.handleRequest( new StringRequestKeys(event, 352) );
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "processPivot"); //$NON-NLS-1$
    }
  }

  /**
   * Process RemoveUnit
   *
   * @param bean ReportBean
   * @param tmpValues the result from a request key query where each string is composed of:
   * axisSource, positionSource
   * @param removeAfterBreak boolean
   */
  private void processRemoveUnit(ReportBean bean, String[] tmpValues, boolean removeAfterBreak) throws WebException{
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "processRemoveUnit", new Object[]{bean, tmpValues, String.valueOf(removeAfterBreak)}); //$NON-NLS-1$
    }

    WebEvent event = null;

    // With removing from the grid available, the unit is removed by axis and position. Otherwise
    // the same two values go to the working-set removal.
    if( bean.isFeatureAvailable("web-remove-from-grid") ) { //$NON-NLS-1$
      event = bean.getWebEvent(4003);
      if( event != null ) {
        event.setArgumentValue( 4006, tmpValues[0]);
        event.setArgumentValue( 4007, tmpValues[1]);
        event.setArgumentValue( 4110, (removeAfterBreak?Boolean.TRUE:Boolean.FALSE).toString() );

        bean.handleRequest( new StringRequestKeys(event, 352) );
      }
    }else{
      processRemoveFromWorkingSet(bean,tmpValues,removeAfterBreak);
    }
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "processRemoveUnit"); //$NON-NLS-1$
    }
  }

  /**
   * Removes the requested unit (event 4019), or all requested units when no unit is given.
   * @param bean ReportBean
   * @param tmpValues the result from a request key query where each string is composed of:
   * axisSource, positionSource
   * @param removeAfterBreak boolean
   */
  private void processRemoveFromWorkingSet(ReportBean bean, String[] tmpValues, boolean removeAfterBreak) throws WebException{
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "processRemoveFromWorkingSet", new Object[]{bean, tmpValues, String.valueOf(removeAfterBreak)}); //$NON-NLS-1$
    }

    String id = tmpValues[0];
    String tempItemID = tmpValues[1];
    // When both values are empty, null, or the literal "null", event 4061 is used for all
    // requested units. Otherwise event 4019 removes one unit identified by those two values.
    boolean removeAllRequestedUnits = (id == null || id.length() == 0 || id.equals("null")) && //$NON-NLS-1$
      (tempItemID == null || tempItemID.length() == 0 || tempItemID.equals("null")); //$NON-NLS-1$

    WebEvent event = null;
    if( removeAllRequestedUnits ){
      event = bean.getWebEvent(4061);
    }else{
      event = bean.getWebEvent(4019);
    }
    if( event != null ) {
      // Only event 4019 takes the unit identity. Event 4061 gets the after-break flag alone.
      if( event.getID() == 4019 ) {
        event.setArgumentValue( 4165, id);
        event.setArgumentValue( 4166, tempItemID );
      }
      event.setArgumentValue( 4110, removeAfterBreak ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
      // This request is built from the event's own URL parameters, unlike the other dispatches,
      // which use the 352 form.
      bean.handleRequest(new StringRequestKeys(event.getURLParameters()));
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "processRemoveFromWorkingSet"); //$NON-NLS-1$
    }
  }

  /**
   * Process RemoveMetric
   *
   * @param bean ReportBean
   * @param tmpValues the result from a request key query where each string is composed of:
   * axisSource, positionSource
   * @param removeAfterBreak boolean
   */
  private void processRemoveMetric(ReportBean bean, String[] tmpValues, boolean removeAfterBreak) throws WebException{
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "processRemoveMetric", new Object[]{bean, tmpValues, String.valueOf(removeAfterBreak)}); //$NON-NLS-1$
    }
    WebEvent event = null;

    if( bean.isFeatureAvailable("web-remove-from-grid") ) { //$NON-NLS-1$
      event = bean.getWebEvent(4035);
      if( event != null ) {
        event.setArgumentValue( 4028, tmpValues[0]);
        event.setArgumentValue( 4110,
                                (removeAfterBreak?Boolean.TRUE:Boolean.FALSE).toString() );
        bean.handleRequest( new StringRequestKeys(event, 352) );
      }
    }else{
      processRemoveFromWorkingSet(bean,tmpValues, removeAfterBreak);
    }

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "processRemoveMetric"); //$NON-NLS-1$
    }
  }



    /*
      * Process MoveMetric
      *
      * @param bean ReportBean
      * @param tmpValues the result from a request key query where each string is composed of:
      * sourcePosition, targetPosition
      * @param moveAfterBreak boolean
      */
     private void processMoveMetric(ReportBean bean, String[] tmpValues,boolean moveAfterBreak) throws WebException{

       if (Log.logger.isLoggable(Level.FINEST)) {
         Log.logger.entering(CLASS_NAME, "processMoveMetric", new Object[]{bean, tmpValues, String.valueOf(moveAfterBreak)}); //$NON-NLS-1$
       }

       WebEvent event = bean.getWebEvent(4011);
       if( event != null ) {
         event.setArgumentValue( 4028, tmpValues[0]);
         event.setArgumentValue( 4029, tmpValues[1]);
         event.setArgumentValue( 4110, (moveAfterBreak?Boolean.TRUE:Boolean.FALSE).toString() );

         bean.handleRequest( new StringRequestKeys(event, 352) );
       }
       if (Log.logger.isLoggable(Level.FINEST)) {
         Log.logger.exiting(CLASS_NAME, "processMoveMetric"); //$NON-NLS-1$
       }

     }

     /**
      * Process AddUnit.
      *
      * @param bean ReportBean
      * @param tmpValues the result from a request key query where each string is composed of:
      * axisTarget, positionTarget, and three further unit values
      * @param moveAfterBreak boolean
      */
     private void processAddUnit(ReportBean bean, String[] tmpValues, boolean moveAfterBreak) throws WebException{

       if (Log.logger.isLoggable(Level.FINEST)) {
         Log.logger.entering(CLASS_NAME, "processAddUnit", new Object[]{bean, tmpValues, String.valueOf(moveAfterBreak)}); //$NON-NLS-1$
       }
       WebEvent event = bean.getWebEvent(4010);
       if ( event != null ) {
         event.setArgumentValue( 4008, tmpValues[0]);
         event.setArgumentValue( 4009, tmpValues[1]);
         event.setArgumentValue( 4027, tmpValues[2]);
         event.setArgumentValue( 4026, tmpValues[3]);
         event.setArgumentValue( 4200, tmpValues[4]);
         event.setArgumentValue( 4110, (moveAfterBreak?Boolean.TRUE:Boolean.FALSE).toString() );

         bean.handleRequest( new StringRequestKeys(event, 352) );
      }
       if (Log.logger.isLoggable(Level.FINEST)) {
         Log.logger.exiting(CLASS_NAME, "processAddUnit"); //$NON-NLS-1$
       }
     }

    /**
     * Process AddAttForm.
     *
     * @param bean ReportBean
     * @param tmpValues the result from a request key query where each string is composed of:
     * three attribute form values, axisTarget, positionTarget
     */
    private void processAddAttForm(ReportBean bean, String[] tmpValues) throws WebException{

      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.entering(CLASS_NAME, "processAddAttForm", new Object[]{bean, tmpValues}); //$NON-NLS-1$
      }

      WebEvent eventAddUnitForm = bean.getWebEvent(4059);
      if( eventAddUnitForm != null ) {
        eventAddUnitForm.setArgumentValue( 4167, tmpValues[0]);
        eventAddUnitForm.setArgumentValue( 4168, tmpValues[1]);
        eventAddUnitForm.setArgumentValue( 4170, tmpValues[2]);
        eventAddUnitForm.setArgumentValue( 4169, Boolean.FALSE.toString() );
        eventAddUnitForm.setArgumentValue( 4008, tmpValues[3]);
        eventAddUnitForm.setArgumentValue( 4009, tmpValues[4]);

        bean.handleRequest( new StringRequestKeys(eventAddUnitForm, 352) );
      }

      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.exiting(CLASS_NAME, "processAddAttForm"); //$NON-NLS-1$
      }

    }

    /**
   * Process RemoveAttForm
   *
   * @param bean ReportBean
   * @param tmpValues the result from a request key query where each string is composed of two attribute form values
   */
  private void processRemoveAttForm(ReportBean bean, String[] tmpValues) throws WebException{

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "processRemoveAttForm", new Object[]{bean, tmpValues}); //$NON-NLS-1$
    }

    WebEvent eventRemoveAttForm = bean.getWebEvent(4060);
    if( eventRemoveAttForm != null ) {
      eventRemoveAttForm.setArgumentValue( 4167, tmpValues[0]);
      eventRemoveAttForm.setArgumentValue( 4168, tmpValues[1]);
      eventRemoveAttForm.setArgumentValue( 4169, Boolean.FALSE.toString() );
      bean.handleRequest( new StringRequestKeys(eventRemoveAttForm, 352) );
    }

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "processRemoveAttForm"); //$NON-NLS-1$
    }

  }

  /**
   * Processes the design mode stage and mode switches requested by the user.
   *
   * @param req <code>RequestKeys</code> object containing request arguments.
   */
  private void handleDesignModeProcess(RequestKeys req) throws WebException {
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "handleDesignModeProcess", new Object[]{req}); //$NON-NLS-1$
    }

    WebEvent event = getWebEvent(6010);
    this._frame.getReportBean();
    if (event != null) {
      if (HTTPHelper.isKeyExisting(req, event, 6033)) {
        // Each 6033 key toggles the stage between 2 and 3. Entering stage 2 also puts the report
        // filter and the limit expressions into edit mode 1.
        if (this._frame.getDesignModeStage() == 2) {
          this._frame.setDesignModeStage(3);
        } else {
          this._frame.setDesignModeStage(2);
          if (this._frame.getReportFilterElement() != null
              && this._frame.getReportFilterElement().getExpressionBean() != null) {
            this._frame.getReportFilterElement().getExpressionBean().setExpressionEditMode(1);
          }
          if (this._frame.getReportLimitElement() != null
              && this._frame.getReportLimitElement().getExpressionBean() != null) {
            this._frame.getReportLimitElement().getExpressionBean().setExpressionEditMode(1);
          }
        }
      }
      // These keys are checked one after another, so a request carrying both 6017 and 6019 saves
      // and then resets. The second toggle finds mode 0 already and does nothing.
      if (HTTPHelper.isKeyExisting(req, event, 6017)) {
        toggleDesignMode(0, true);
      }
      if (HTTPHelper.isKeyExisting(req, event, 6018)) {
        this._frame.setExecutionMode(5);
      }
      if (HTTPHelper.isKeyExisting(req, event, 6019)) {
        toggleDesignMode(0, false);
      }
    }

    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "handleDesignModeProcess"); //$NON-NLS-1$
    }
  }

    /**
     * Process drags and drops onto the report: adding to the filter, removing, moving,
     * pivoting and adding units, metrics and attribute forms.
     *
     * @param req <code>RequestKeys</code> object containing request arguments. These are parsed
     * to determine what, if any, methods should be called.
     */
    private void handleDragAndDrop(RequestKeys req) throws WebException {
          if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "handleDragAndDrop", new Object[]{req}); //$NON-NLS-1$
          }
          ReportBean bean = this._frame.getReportBean();
          WebEvent event = getWebEvent(6009);
          if (event == null) {
              if (Log.logger.isLoggable(Level.FINE)) {
                  Log.logger.exiting(CLASS_NAME, "handleDragAndDrop"); //$NON-NLS-1$
              }
                return;
          }
          String initiatorAxisPosition = req.getValue(event.getArgumentName(6021));
          String initiatorUnitPosition = req.getValue(event.getArgumentName(6022));
          String initiatorType = req.getValue(event.getArgumentName(6023));
          String targetAxisPosition = req.getValue(event.getArgumentName(6024));
          String targetUnitPosition = req.getValue(event.getArgumentName(6025));
          String targetType = req.getValue(event.getArgumentName(6026));
          String sourceID = req.getValue(event.getArgumentName(6027));
          String sourceType = req.getValue(event.getArgumentName(6028));
          String sourceName = req.getValue(event.getArgumentName(6029));
          boolean bMoveToNewCol = Boolean.valueOf(req.getValue(event.getArgumentName(6035))).booleanValue();
          // Changes are persisted only when the frame is not in design mode 1. In that mode the
          // drop is applied without the after-break flag.
          boolean bPersistChanges = !(this._frame.getDesignMode() == 1);
          String ddProviderName = req.getValue(event.getArgumentName(6039));
          String ddProviderID = req.getValue(event.getArgumentName(6040));

          // The target axis and initiator axis values are parsed with Integer.parseInt, so a
          // missing or non-numeric value throws NumberFormatException out of this handler. Target
          // 4 adds the dragged object to the filter editor, target 5 removes it, and any other
          // target is a move or add that depends on the initiator axis.
          switch (Integer.parseInt(targetAxisPosition)) {
          case 4:
            {
              // add the dropped object to the filter editor
              AddSubexpressionEvent event_handleFilterEditorAddElement = new AddSubexpressionEvent();
              event_handleFilterEditorAddElement.requestKeys = req;
              event_handleFilterEditorAddElement.objectID = sourceID;
              event_handleFilterEditorAddElement.objectType = Integer.parseInt(sourceType);
              event_handleFilterEditorAddElement.objectAlias = sourceName;
              addToFilterEditor(event_handleFilterEditorAddElement);
            }
            break;
          case 5:
            // remove the dragged item
            if (!this._frame.isFeatureAvailable("web-remove-from-grid")) { //$NON-NLS-1$
              // When removing from the grid is not available, the dragged object's source ID and
              // type go to the working-set removal in place of axis and position values.
              processRemoveFromWorkingSet(bean, new String[] { sourceID, sourceType }, bPersistChanges);
            } else if (initiatorType.equals("MV")) { //$NON-NLS-1$
              processRemoveMetric(bean, new String[] { initiatorUnitPosition }, bPersistChanges);
            } else if (initiatorType.equals("ATTFORM")) { //$NON-NLS-1$
              processRemoveAttForm(bean, new String[] { sourceID, ddProviderName });
            } else {
              processRemoveUnit(bean, new String[] { initiatorAxisPosition, initiatorUnitPosition }, bPersistChanges);
            }
            break;
          default:
            switch (Integer.parseInt(initiatorAxisPosition)) {
            case 1:
            case 2:
            case 3:
              if (targetType.equals("MV")) { //$NON-NLS-1$
                processMoveMetric(bean, new String[] { initiatorUnitPosition, targetUnitPosition }, bPersistChanges);
              } else if (initiatorType.equals("ATTFORM") && initiatorAxisPosition.equalsIgnoreCase(targetAxisPosition) && //$NON-NLS-1$
                    initiatorUnitPosition.equalsIgnoreCase(targetUnitPosition)) {
                processAddAttForm(bean, new String[] { sourceID, ddProviderName, ddProviderID, targetAxisPosition, targetUnitPosition });
              } else {
                // drop to pivot
                processPivot(bean, new String[]{ initiatorAxisPosition, initiatorUnitPosition, targetAxisPosition, targetUnitPosition}, bPersistChanges);
              }
              break;
            case 5:
              // a new object is added to the report
              if (initiatorType.equals("MV")) { //$NON-NLS-1$
                String[] metricValues;
                // A metric dropped into a new column sends five values, so the axis and position
                // are also set. Otherwise it sends three values, and the metric is placed at the
                // target unit position.
                if (bMoveToNewCol) {
                  metricValues = new String[] { "0", sourceID, sourceName, targetAxisPosition, targetUnitPosition }; //$NON-NLS-1$
                } else {
                  metricValues = new String[] { targetUnitPosition, sourceID, sourceName };
                }
                processAddMetric(bean, metricValues, bPersistChanges);
              } else if (initiatorType.equals("ATTFORM") && !targetAxisPosition.equals("3")) { //$NON-NLS-1$ //$NON-NLS-2$
                processAddAttForm(bean, new String[] { sourceID, ddProviderName, ddProviderID, targetAxisPosition, targetUnitPosition });
              } else {
                processAddUnit(bean, new String[] { targetAxisPosition, targetUnitPosition, sourceID, sourceType, sourceName }, bPersistChanges);
              }
              break;
            default:
              break;
            }
            break;
          }

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "handleDragAndDrop"); //$NON-NLS-1$
          }
    }

    /**
     * Process AddMetric.
     *
     * @param bean ReportBean the report bean
     * @param tmpValues the metric values, optionally followed by axisTarget and a fifth value
     * @param moveAfterBreak boolean
     */
    private void processAddMetric( ReportBean bean, String[] tmpValues,
                                   boolean moveAfterBreak ) throws WebException{

      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.entering(CLASS_NAME, "processAddMetric", new Object[]{bean, tmpValues, String.valueOf(moveAfterBreak)}); //$NON-NLS-1$
      }

      WebEvent event = bean.getWebEvent(4036);
      if( event != null ) {
        event.setArgumentValue( 4029, tmpValues[0]);
        event.setArgumentValue( 4122, tmpValues[1]);
        event.setArgumentValue( 4201, tmpValues[2]);
        event.setArgumentValue( 4110, (moveAfterBreak?Boolean.TRUE:Boolean.FALSE).toString() );
        // Position arguments are set only for five-value arrays. Three-value arrays leave them as
        // they were.
        if (tmpValues.length>3) {
          event.setArgumentValue( 4008, tmpValues[3]);
          event.setArgumentValue( 4009, tmpValues[4]);
        }
        bean.handleRequest( new StringRequestKeys(event, 352) );
     }

      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.exiting(CLASS_NAME, "processAddMetric"); //$NON-NLS-1$
      }
    }

    /**
     * Handle OpenDerivedElementsEditor
     *
     * @param req <code>RequestKeys</code> object containing request arguments. These are parsed
     * to determine what, if any, methods should be called.
     */
    private void handleOpenDerivedElementsEditor(RequestKeys req) throws WebException {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.entering(CLASS_NAME, "handleOpenDerivedElementsEditor", new Object[]{req}); //$NON-NLS-1$
      }

      DerivedElementsEditorBean editorBean = this._frame.getDerivedElementsEditor();
      if( editorBean != null ){
        WebEvent event = this.getWebEvent(req);
        String attributeID = event.getArgumentValue(1001);
        // A missing attribute ID is logged and rethrown before the editor is opened.
        if( attributeID == null ){
          WebException e = new WebException("Attribute ID not passed."); //$NON-NLS-1$
          Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleOpenDerivedElementsEditor", "EXCEPTION", e ); //$NON-NLS-1$ //$NON-NLS-2$
          throw e;
        }
        String sortFlag = event.getArgumentValue(6048);
        if( StringUtils.isEqual(sortFlag, "1")){ //$NON-NLS-1$
          editorBean.setForSort(true);
        }

        editorBean.open(attributeID);
      }

      if ( Log.logger.isLoggable( Level.FINEST ) ) {
        Log.logger.exiting( CLASS_NAME, "handleOpenDerivedElementsEditor" ); //$NON-NLS-1$
      }
    }

    /**
     * Stores the report bar visibility in the browser settings.
     * @param req
     */
    private void handleToggleReportBar(RequestKeys req) throws WebException {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.entering(CLASS_NAME, "handleToggleReportBar", new Object[]{req}); //$NON-NLS-1$
      }

      AppContext appContext = this._frame.getAppContext();
      WebEvent event = getWebEvent(req);
      String visibilityStatus =  event.getArgumentValue(6050);

      BrowserSettings settings = appContext.getBrowserSettings();

      // save the value as a setting
      settings.setValue( "rt", visibilityStatus ); //$NON-NLS-1$

      if ( Log.logger.isLoggable( Level.FINEST ) ) {
        Log.logger.exiting( CLASS_NAME, "handleToggleReportBar" ); //$NON-NLS-1$
      }
    }

    public Class getSupportedWebComponentType() {
      return ReportFrameBean.class;
    }

    private void addToFilterEditor(AddSubexpressionEvent event_handleFilterEditorAddElement) throws WebException{
          if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "addToFilterEditor", new Object[]{event_handleFilterEditorAddElement}); //$NON-NLS-1$
          }
          FilterElementBean filter = null;
          ExpressionBean expr = null;
          WebComponent targetComponent = getEventTarget(event_handleFilterEditorAddElement.requestKeys);

          // A filter target gives its expression. An expression target finds its filter by type.
          // Anything else falls back to the report filter in mode 1, or the view filter otherwise.
          if (targetComponent instanceof FilterElementBean) {
              filter = (FilterElementBean) targetComponent;
            expr = filter.getExpressionBean();
          } else if (targetComponent instanceof ExpressionBean) {
              expr = (ExpressionBean) targetComponent;
            filter = this._frame.getFilterElement(expr.getExpressionBeanType());
          } else {
              if (this._frame.getDesignMode() == 1) {
                  filter = this._frame.getReportFilterElement();
              } else {
                  filter = this._frame.getViewFilterElement();
              }
              expr = filter.getExpressionBean();
          }

          boolean bReport = false;
          if (this._frame.getDesignMode() == 1) {
              bReport = true;
              // An edit mode of 0 means none was requested. It becomes 3 for the report filter and
              // 4 for the view filter.
              if (event_handleFilterEditorAddElement.defaultAQEditMode == 0) {
                  event_handleFilterEditorAddElement.defaultAQEditMode = 3;
              }
          } else {
              bReport = false;
              if (event_handleFilterEditorAddElement.defaultAQEditMode == 0) {
                  event_handleFilterEditorAddElement.defaultAQEditMode = 4;
              }
          }

          if (!this._frame.isOpen(filter)) {
              this._frame.openElement(filter);
          }

          // object types other than 1, 3 and 10 are added as a subexpression node
          if (event_handleFilterEditorAddElement.objectType != 1
                  && event_handleFilterEditorAddElement.objectType != 3 && event_handleFilterEditorAddElement.objectType != 10) {
              int objectType = event_handleFilterEditorAddElement.objectType;
              String objectAlias = event_handleFilterEditorAddElement.objectAlias;
              String objectID = event_handleFilterEditorAddElement.objectID;
              int baseformDataType = 0;

              // the source is a attribute form: "attributeID:formID"
              if (event_handleFilterEditorAddElement.objectType == 21) {
                  event_handleFilterEditorAddElement.defaultAQEditMode = 3;
                  objectType = 12;
                  int index = event_handleFilterEditorAddElement.objectID.indexOf(":"); //$NON-NLS-1$
                  if (index != -1) {
                      objectID = event_handleFilterEditorAddElement.objectID.substring(0, index);
                      event_handleFilterEditorAddElement.objectID = event_handleFilterEditorAddElement.objectID
                              .substring(index + 1);
                  }
                  try {
                      WebObjectSource objSource = expr.getSessionInfo().getFactory().getObjectSource();
                      WebAttribute webAttribute = (WebAttribute) objSource.getObject(objectID,
                              12, true);
                      objectAlias = webAttribute.getDisplayName();
                      WebAttributeForms forms = webAttribute.getForms();
                      for (int i = 0; i < forms.size(); i++) {
                          WebAttributeForm form = forms.get(i);
                          if (event_handleFilterEditorAddElement.objectID.equals(form.getID())) {
                              baseformDataType = form.getBaseAttributeFormDataType();
                          }
                      }
                  } catch (WebObjectsException e) {
                      throw new WebException(e);
                  }
              }

              // set the ID for the element
              WebEvent event_SetSubexpressionNode = expr.getWebEvent(262144003);
              if (event_SetSubexpressionNode != null) {
                  StringBuffer requestStr = new StringBuffer();
                  requestStr.append(GenericWebEvent.URL_EVENT_NAME).append("=").append(event_SetSubexpressionNode.getID()); //$NON-NLS-1$
                  requestStr.append("&").append(event_SetSubexpressionNode.getArgumentName(262144027)) //$NON-NLS-1$
                      .append("=").append(event_handleFilterEditorAddElement.defaultAQEditMode); //$NON-NLS-1$
                  // The node value has the form id~type~alias. With an empty alias the value ends
                  // after the second "~".
                  requestStr.append("&").append(event_SetSubexpressionNode.getArgumentName(262144028)) //$NON-NLS-1$
                      .append("=").append(objectID).append("~").append(objectType).append("~"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  if (objectAlias != null && objectAlias.length() > 0) {
                      try {
                          requestStr.append(WebURLEncoder.encode(objectAlias, "UTF-8")); //$NON-NLS-1$
                      } catch (Exception ex) {
                          Log.logger.logp(Level.WARNING, CLASS_NAME, "addToFilterEditor", ex.getMessage()); //$NON-NLS-1$
                      }
                  }

                  if (event_handleFilterEditorAddElement.objectType == 21) {
                      requestStr.append("&").append(event_SetSubexpressionNode.getArgumentName(262144012)) //$NON-NLS-1$
                          .append("=").append(event_handleFilterEditorAddElement.objectID); //$NON-NLS-1$
                      requestStr.append("&").append(event_SetSubexpressionNode.getArgumentName(262144013)) //$NON-NLS-1$
                      .append("=").append(baseformDataType); //$NON-NLS-1$
                      // also set the Alias if necessary
                      if (StringUtils.isNotEmpty(event_handleFilterEditorAddElement.objectAlias)) {
                          try {
                              String encodedAlias = WebURLEncoder.encode(event_handleFilterEditorAddElement.objectAlias, "UTF-8"); //$NON-NLS-1$
                              requestStr.append("&").append(event_SetSubexpressionNode.getArgumentName(262144022)) //$NON-NLS-1$
                              .append("=").append(encodedAlias); //$NON-NLS-1$
                          } catch (Exception ex) {
                          Log.logger.logp(Level.WARNING, CLASS_NAME, "addToFilterEditor", ex.getMessage()); //$NON-NLS-1$
                      }
                      }
                  }

                  if (StringUtils.isNotEmpty(event_handleFilterEditorAddElement.xdaDimensionId)) {
                      requestStr.append("&").append(event_SetSubexpressionNode.getArgumentName(262144038)) //$NON-NLS-1$
                          .append("=").append(event_handleFilterEditorAddElement.xdaDimensionId); //$NON-NLS-1$
                      requestStr.append("&").append(event_SetSubexpressionNode.getArgumentName(262144039)) //$NON-NLS-1$
                          .append("=").append(event_handleFilterEditorAddElement.xdaHierarchyId); //$NON-NLS-1$
                  }

                  expr.handleRequest(new StringRequestKeys(requestStr.toString()));
              }
          } else if (event_handleFilterEditorAddElement.objectType == 10) {
              // type 10 objects also pass their subtype
              WebEvent event_SetUserObjectExpressionNode = expr.getWebEvent(262144031);
              if (event_SetUserObjectExpressionNode != null) {
                  StringBuffer requestStr = new StringBuffer();
                  requestStr.append(GenericWebEvent.URL_EVENT_NAME).append("=").append(event_SetUserObjectExpressionNode.getID()); //$NON-NLS-1$
                  // ID
                  requestStr.append("&").append(event_SetUserObjectExpressionNode.getArgumentName(1001)) //$NON-NLS-1$
                  .append("=").append(event_handleFilterEditorAddElement.objectID); //$NON-NLS-1$
                  // Type
                  requestStr.append("&").append(event_SetUserObjectExpressionNode.getArgumentName(1002)) //$NON-NLS-1$
                  .append("=").append(String.valueOf(event_handleFilterEditorAddElement.objectType)); //$NON-NLS-1$
                  // SubType
                  requestStr.append("&").append(event_SetUserObjectExpressionNode.getArgumentName(1005)) //$NON-NLS-1$
                  .append("=").append(String.valueOf(event_handleFilterEditorAddElement.objectSubType)); //$NON-NLS-1$
                  // Alias
                  if (StringUtils.isNotEmpty(event_handleFilterEditorAddElement.objectAlias)) {
                      try {
                          requestStr.append("&").append(event_SetUserObjectExpressionNode.getArgumentName(1004)) //$NON-NLS-1$
                          .append("=").append(WebURLEncoder.encode(event_handleFilterEditorAddElement.objectAlias, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
                      } catch (Exception ex) {
                          Log.logger.logp(Level.WARNING, CLASS_NAME, "addToFilterEditor", ex.getMessage()); //$NON-NLS-1$
                      }
                  }

                  expr.handleRequest(new StringRequestKeys(requestStr.toString()));
                  // Automatically Apply change to data
                  if (bReport || filter.getAutoApply()) {
                      WebEvent event_submit = expr.getWebEvent(262144023);
                      StringBuffer requestStr_submit = new StringBuffer();
                      requestStr_submit.append(GenericWebEvent.URL_EVENT_NAME).append("=").append(event_submit.getID()); //$NON-NLS-1$
                      requestStr_submit.append("&").append(event_submit.getArgumentName(262144034)) //$NON-NLS-1$
                      .append("=").append(bReport ? "0" : "1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                      expr.handleRequest(new StringRequestKeys(requestStr_submit.toString()));
                  }
              }
          } else {
              // object types 1 and 3
              WebEvent event_SetMetricNode = expr.getWebEvent(262144030);
              if (event_SetMetricNode != null) {
                  StringBuffer requestStr = new StringBuffer();
                  requestStr.append(GenericWebEvent.URL_EVENT_NAME).append("=").append(event_SetMetricNode.getID()); //$NON-NLS-1$
                  requestStr.append("&").append(event_SetMetricNode.getArgumentName(1001)) //$NON-NLS-1$
                      .append("=").append(event_handleFilterEditorAddElement.objectID); //$NON-NLS-1$
                  requestStr.append("&").append(event_SetMetricNode.getArgumentName(1002)) //$NON-NLS-1$
                      .append("=").append(String.valueOf(event_handleFilterEditorAddElement.objectType)); //$NON-NLS-1$
                  if (StringUtils.isNotEmpty(event_handleFilterEditorAddElement.objectAlias)) {
                      try {
                          requestStr.append("&").append(event_SetMetricNode.getArgumentName(1004)) //$NON-NLS-1$
                          .append("=").append(WebURLEncoder.encode(event_handleFilterEditorAddElement.objectAlias, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
                      } catch (Exception ex) {
                          Log.logger.logp(Level.WARNING, CLASS_NAME, "addToFilterEditor", ex.getMessage()); //$NON-NLS-1$
                      }
                  }
                  expr.handleRequest(new StringRequestKeys(requestStr.toString()));
                  // Automatically Apply change to data
                  if (bReport || filter.getAutoApply()) {
                      WebEvent event_submit = expr.getWebEvent(262144023);
                      StringBuffer requestStr_submit = new StringBuffer();
                      requestStr_submit.append(GenericWebEvent.URL_EVENT_NAME).append("=").append(event_submit.getID()); //$NON-NLS-1$
                      requestStr_submit.append("&").append(event_submit.getArgumentName(262144034)) //$NON-NLS-1$
                      .append("=").append(bReport ? "0" : "1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                      expr.handleRequest(new StringRequestKeys(requestStr_submit.toString()));
                  }
              }
          }
          if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "addToFilterEditor"); //$NON-NLS-1$
          }
    }

  /**
   * Adds an attribute element qualification for the requested attribute to the report
   * filter (mode 1) or to the view filter.
   *
   * @param req <code>RequestKeys</code> object containing request arguments. These are parsed
   * to determine what, if any, methods should be called.
   *
   */
  private void handleAddAttributeElementQualification(RequestKeys req) throws WebException {
    // get the Item ID
    WebEvent event = this._event;
    String objectID = req.getValue(event.getArgumentName(6042));

    String attributeName = "";  //$NON-NLS-1$

    FilterElementBean filter = null;
    if(this._frame.getDesignMode()==1){
      filter = this._frame.getReportFilterElement();
    }else{
      filter = this._frame.getViewFilterElement();
    }

    // The filter is opened before it is checked for null.
    if (!this._frame.isOpen(filter)) {
      this._frame.openElement(filter);
    }

    if (filter != null) {
      WebAttribute webAttribute;
      try {
        WebObjectSource source = filter.getExpressionBean().getSessionInfo().getFactory().getObjectSource();
        webAttribute = (WebAttribute)source.getObject(objectID, 12, true);
        attributeName = webAttribute.getDisplayName();
      } catch (WebObjectsException e) {
        throw new WebException(e);
      }

      WebEvent event_SetAttributeQualificationNode = filter.getExpressionBean().getWebEvent(262144033);
      if (event_SetAttributeQualificationNode != null) {
        StringBuffer requestStr = new StringBuffer();
        requestStr.append(GenericWebEvent.URL_EVENT_NAME).append("=").append(event_SetAttributeQualificationNode.getID()); //$NON-NLS-1$
        requestStr.append("&").append(event_SetAttributeQualificationNode.getArgumentName(1001)) //$NON-NLS-1$
            .append("=").append(objectID); //$NON-NLS-1$
        if (attributeName != null && attributeName.length() >0){
          try {
            String encodedName = WebURLEncoder.encode(attributeName, "UTF-8"); //$NON-NLS-1$
            requestStr.append("&").append(event_SetAttributeQualificationNode.getArgumentName(1004)); //$NON-NLS-1$
            requestStr.append("=").append(encodedName); //$NON-NLS-1$
          } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "handleAddAttributeElementQualification", e.getMessage()); //$NON-NLS-1$
          }
        }
        requestStr.append("&").append(event_SetAttributeQualificationNode.getArgumentName(262144035)).append("="); //$NON-NLS-1$ //$NON-NLS-2$
        try {
          String elementNodeIds = req.getValue(_event.getArgumentName(6045));
          // An encoding failure, including a missing element value, leaves the element argument
          // empty and only logs a warning.
          requestStr.append(WebURLEncoder.encode(elementNodeIds, "UTF-8")); //$NON-NLS-1$
        } catch (Exception e) {
          Log.logger.logp(Level.WARNING, CLASS_NAME, "handleAddAttributeElementQualification", e.getMessage()); //$NON-NLS-1$
        }
        StringRequestKeys r = new StringRequestKeys(requestStr.toString());
        filter.getExpressionBean().handleRequest(r);
      }
    }
  }

  /**
   * Handles the transfer of an item into the filter editor.
   *
   * The filter editor is opened (if it wasn't already) and the selected object is added.
   *
   * @param req the HTTP request
   */

  private void handleFilterEditorAddElement( RequestKeys req ) throws WebException {
    if ( Log.logger.isLoggable( Level.FINEST ) ) {
      Log.logger.entering( CLASS_NAME, "handleFilterEditorAddElement", new Object[]{req}); //$NON-NLS-1$
    }
    AddSubexpressionEvent asee = new AddSubexpressionEvent();
    asee.requestKeys = req;
    WebEvent event = this.getWebEvent(6004);
    String objectInfo = req.getValue(event.getArgumentName(6006));
    asee.xdaDimensionId = req.getValue(event.getArgumentName(6046));
    asee.xdaHierarchyId = req.getValue(event.getArgumentName(6047));

    String editMode = req.getValue(event.getArgumentName(6043));
    // An edit mode that is not a number is ignored, and the default of 0 is kept.
    if (editMode!=null){
      try{
        asee.defaultAQEditMode = Integer.parseInt(editMode);
      }
      catch(NumberFormatException e){}
    }
    if( objectInfo!=null && objectInfo.length()>0 ){
      initObjInfo( asee, objectInfo );
    }
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "handleFilterEditorAddElement"); //$NON-NLS-1$
    }
  }

  /**
   * Return to add element to filter - parse object info and generate event.
   *
   * @param asee an AddSubexpression object
   * @param objectInfo the object info: id~type~subtype~alias
   */
  private void initObjInfo(AddSubexpressionEvent asee, String objectInfo) throws WebException {
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.entering(CLASS_NAME, "initObjInfo", new Object[]{objectInfo}); //$NON-NLS-1$
    }
    String[] sa = StringUtils.split( objectInfo, "~" ); //$NON-NLS-1$
    // Object info needs at least an ID and a numeric type, or nothing is added. A subtype of
    // "null" or empty is skipped, and the alias is optional.
    if( sa.length>=2 ) {
      asee.objectID = sa[0];
      asee.objectType = Integer.parseInt( sa[1] );
      if( sa.length >= 3 && StringUtils.isNotEmpty( sa[2] ) && !"null".equalsIgnoreCase( sa[2] ) ) { //$NON-NLS-1$
        asee.objectSubType = Integer.parseInt( sa[2] );
      }
      if (sa.length >= 4) {
        asee.objectAlias = sa[3];
      }
      addToFilterEditor(asee);
    }
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.exiting(CLASS_NAME, "initObjInfo"); //$NON-NLS-1$
    }
  }

  /*
   * Holds the object information used to add a node to a filter expression.
   */
  private static class AddSubexpressionEvent{
    RequestKeys requestKeys;
    String objectID;
    int objectType;
    int objectSubType;
    /**
     * The alias defaults to empty, so the alias checks never see null unless it is assigned.
     */
    String objectAlias = ""; //$NON-NLS-1$
    int defaultAQEditMode;
    String xdaDimensionId;
    String xdaHierarchyId;
  }


}
