/*
 * Wraps a WebDocumentInstance for the owning DocumentBeanImpl and passes almost every call
 * straight to the wrapped instance. The async flag, maximum wait, polling frequency and view mode
 * setters also copy the new value to the owner, so bean and instance agree. Each public setter
 * that syncs delegates to a package-private overload with a flag. When the flag is false, only the
 * wrapped instance changes, so the owner can update the proxy without being called back.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebDocReportInstances;
import com.ralrerix.web.objects.WebDocumentInstance;
import com.ralrerix.web.objects.WebDocumentMessage;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebScheduleTrigger;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.WebVisualizationSettings;

import org.xml.sax.Attributes;

/**
 * <code>WebDocumentInstance</code> proxy for the DocumentBean.
 */
class DocumentInstanceProxy implements WebDocumentInstance {
//  ------------------------------------------------------------------------
//  MEMBER VARIABLES
//  ------------------------------------------------------------------------

  /**
   * the WebDocumentInstance object
   */
  private WebDocumentInstance _wdi;

  /**
   * DocumentBeanImpl object
   */
  private DocumentBeanImpl _db;

//  ------------------------------------------------------------------------
//  CONSTRUCTOR
//  ------------------------------------------------------------------------

  /**
   * A DocumentInstanceProxy member variable. This  proxy constructor accepts
   * a WebDocumentInstance object as its parameter.  If this proxy constructor
   * is invoked and a null value is passed in as the WebDocumentInstance
   * parameter, an IllegalArgumentException will be thrown.
   *
   * @param   wdi The WebDocumentInstance object.
   * @param   db The DocumentBeanImpl object.
   */
  DocumentInstanceProxy(WebDocumentInstance wdi, DocumentBean db) {
    // The wrapped instance is required, but the owner may be null; the owner-syncing setters check
    // for a null owner before using it.
    if (wdi == null) {
      throw new IllegalArgumentException("Null WebDocumentInstance.");
    }
    _wdi = wdi;
    // The cast means the owner must be a DocumentBeanImpl or null; any other DocumentBean
    // implementation fails here with a ClassCastException.
    _db = (DocumentBeanImpl)db;
  }

  /**
   * Reassign the DocumentInstanceProxy member variable.
   *
   * @param   db The DocumentBeanImpl object.
   */
  void setOwner(DocumentBean db) {
    // Later syncing setters report to this owner instead of the one given at construction.
    _db = (DocumentBeanImpl)db;
  }

//  ------------------------------------------------------------------------
//  WebDocumentInstance INTERFACE - DELEGATE
//  ------------------------------------------------------------------------
  
  public String getMessageID() {
    return _wdi.getMessageID();
  }

  public int getStatus() throws WebObjectsException {
    return _wdi.getStatus();
  }

  public boolean isAsync() {
    return _wdi.isAsync();
  }

  public void setAsync(boolean isAsync) {
    // Public callers always propagate to the owner.
    this.setAsync(isAsync, true);
  }

  void setAsync(boolean isAsync, boolean bSetOwner) {
    // The wrapped instance's flag is set first, whether or not the owner is told.
    _wdi.setAsync(isAsync);
    // Nothing else happens when syncing is off, there is no owner, or async is being turned off.
    // For example, setAsync(false) leaves the maximum wait as it was.
    if (!bSetOwner || _db == null || !isAsync) return;
    // set _db's maxWait to 0, no setOwner
    _db.setMaxWait(0, false);
    // Turning async on forces a zero wait on both sides. For example, setAsync(true) makes the
    // owner's wait 0 and the instance's wait 0.
    _wdi.setMaxWait(0);
  }

  public int getMaxWait() {
    return _wdi.getMaxWait();
  }

  public void setMaxWait(int seconds) {
    // Public callers always propagate to the owner, which in turn may change the async flag.
    this.setMaxWait(seconds, true);
  }

  void setMaxWait(int seconds, boolean bSetOwner) {
    _wdi.setMaxWait(seconds);
    // Example: setMaxWait(30) stores 30 on the instance and the owner and clears async.
    // setMaxWait(0) stores 0 and sets async. With the flag false, only the instance's wait
    // changes.
    if (!bSetOwner || _db == null) return;
    // set _db's maxWait to seconds, no setOwner
    _db.setMaxWait(seconds, false);
    // the instance is asynchronous only when the maxWait is 0
    _wdi.setAsync(seconds == 0);
  }

  public int getPollingFrequency() {
    return _wdi.getPollingFrequency();
  }

  public void setPollingFrequency(int numMilliseconds) {
    // Public callers always propagate to the owner.
    this.setPollingFrequency(numMilliseconds, true);
  }

  void setPollingFrequency(int numMilliseconds, boolean bSetOwner) {
    _wdi.setPollingFrequency(numMilliseconds);
    if (!bSetOwner || _db == null) return;
    // The owner receives the value with its own sync flag off, so it does not call back into this
    // proxy.
    _db.setPollingFrequency(numMilliseconds, false);
  }

  public String getResults() throws WebObjectsException {
    return _wdi.getResults();
  }

  public int pollStatus() throws WebObjectsException {
    return _wdi.pollStatus();
  }

  public int pollStatusOnly() throws WebObjectsException {
    return _wdi.pollStatusOnly();
  }

  public WebPrompts getPrompts() throws WebObjectsException {
    return _wdi.getPrompts();
  }

  public WebPrompts getPrompts(String key) throws WebObjectsException {
    return _wdi.getPrompts(key);
  }

  public WebDocReportInstances getDocReportInstances() throws WebObjectsException,
                                                              IllegalArgumentException {
    return _wdi.getDocReportInstances();
  }

  public WebDocumentMessage getMessage() throws WebObjectsException {
    return _wdi.getMessage();
  }

  public WebDocumentMessage getMessage(boolean update) throws WebObjectsException {
    return _wdi.getMessage(update);
  }

  public boolean isPrompted() throws WebObjectsException {
    return _wdi.isPrompted();
  }

  public void schedule(WebScheduleTrigger schedTrig,
                       boolean waitForPrompts,
                       boolean retainDocAfterExecution)
               throws WebObjectsException, IllegalArgumentException {
    _wdi.schedule(schedTrig, waitForPrompts, retainDocAfterExecution);
  }

  public void saveState(StringBuffer saveStateBuf, int flag)
                        throws UnsupportedOperationException {
    // A limit of 0 is passed on as the default maximum message instance count.
    this.saveState(saveStateBuf, flag, 0);
  }

  public void saveState(StringBuffer saveStateBuf, int flag, int maxMessageInstance)
                        throws UnsupportedOperationException {
    _wdi.saveState(saveStateBuf, flag, maxMessageInstance);
  }

  public boolean restoreState(SAXSupport m_resp,
                              String namespaceURI,
                              String lName,
                              String qName,
                              Attributes atts) {
    return _wdi.restoreState(m_resp, namespaceURI, lName, qName, atts);
  }

  public boolean restoreState(String saveState) {
    return _wdi.restoreState(saveState);
  }

  public String saveState() {
    return _wdi.saveState();
  }

  public String saveState(int maxMessageInstance) {
    return _wdi.saveState(maxMessageInstance);
  }

  public byte[] getPDFData() throws WebObjectsException {
    return _wdi.getPDFData();
  }

  public WebObjectInfo saveAs(WebFolder folder, String name, String description) throws WebObjectsException {
    return _wdi.saveAs(folder, name, description);
  }

  public WebSubscription createNewSubscription(int subscriptionType)
                           throws WebObjectsException {
    return _wdi.createNewSubscription(subscriptionType);
  }

  public int getStateID() {
    return _wdi.getStateID();
  }

  public boolean isModified() {
    return _wdi.isModified();
  }

  public void CancelReprompt()throws WebObjectsException {
    _wdi.CancelReprompt();
  }

  public void setViewMode(int viewMode) {
    _wdi.setViewMode(viewMode);
    // The view mode is always copied to the owner, after the wrapped instance; unlike the other
    // syncing setters, this one has no flag and no owner check.
    _db.setViewModeImpl(viewMode);
  }

  public int getViewMode() {
    return _wdi.getViewMode();
  }

  public boolean isReprompted() {
    return _wdi.isReprompted();
  }

  public WebSchedule createNewSchedule(WebScheduleTrigger schedTrig)
                     throws WebObjectsException {
    return _wdi.createNewSchedule(schedTrig);
  }

  public void schedule(WebScheduleTrigger schedTrig,
                       boolean waitForPrompts,
                       boolean retainDocAfterExecution,
                       boolean bgrColor)
               throws WebObjectsException, IllegalArgumentException {
    _wdi.schedule(schedTrig, waitForPrompts, retainDocAfterExecution, bgrColor);
  }

  public boolean isResolved() throws WebObjectsException {
    return _wdi.isResolved();
  }

  public WebViewMediaSettings getViewMediaSettings() throws WebObjectsException {
    return _wdi.getViewMediaSettings();
  }

  /** @exclude */
  public boolean isPromptStatus() {
    return _wdi.isPromptStatus();
  }

  /** @exclude */
  public boolean isPromptStatus(int status_code) {
    return _wdi.isPromptStatus(status_code);
  }

  /** @exclude */
  public boolean isResultOrPromptStatus(int status_code) {
    return _wdi.isResultOrPromptStatus(status_code);
  }

  /** @exclude */
  public boolean isResultStatus() {
    return _wdi.isResultStatus();
  }

  /** @exclude */
  public boolean isResultStatus(int status_code) {
    return _wdi.isResultStatus(status_code);
  }

  /**
   * Document icon
   */
  public String getIconPath() throws WebObjectsException {
    return _wdi.getIconPath();
  }

  public void setIconPath(String iconPath) throws WebObjectsException {
    _wdi.setIconPath(iconPath);
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // Document Instance Caching Interfaces
  //
  ///////////////////////////////////////////////////////////////////////////

  public  String  getCacheID() { return _wdi.getCacheID(); }
  public  String  getCacheLastUpdate() { return _wdi.getCacheLastUpdate(); }
  public  int     getCacheType() { return _wdi.getCacheType(); }

  public WebVisualizationSettings getVisualizationSettings() {
    return _wdi.getVisualizationSettings();
  }

  public boolean getIsPVPartialExecution() {
    return _wdi.getIsPVPartialExecution();
  }

  public void setIsPVPartialExecution(boolean isPartialExecution) {
    _wdi.setIsPVPartialExecution(isPartialExecution);
  }

}
