/*
 * Renders a quick-search form: a text box and an image submit button inside a div, placed in the
 * form produced by the page's event manager and followed by hidden inputs for the quick-search
 * event. Before anything is built, the event's arguments are filled from getSysFolder,
 * getRootFolderId and getObjectTypes. These use setter values when present and otherwise derive
 * the values from the current URL event's request keys and the shared-reports folder preference.
 * In DHTML output the form also gets inline script that switches the box's evt attribute between
 * the quick-search and submit-quick-search event ids depending on whether the box is blank, and
 * adds a hidden input named by that attribute on submit. Setter values and the lazily cached
 * request lookups live in fields that cleanState resets.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.Tag;

import java.io.IOException;

public class QuickSearchTagHelper extends AbstractNoBodyTagHelper
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.QuickSearchTagHelper";

  /**
   * Comma-separated object types sent with the search; null makes getObjectTypes fall back to
   * "3,8,55".
   */
  private String _objectTypes = null;
  /**
   * Explicit root folder; setRootFolderId and setSysFolder each adjust the other's field, and null
   * lets getRootFolderId derive the folder from the request.
   */
  private String _rootFolderId;
  /**
   * Explicit system folder; null lets getSysFolder derive one from the root folder and the URL
   * event.
   */
  private Integer _sysFolder;
  /**
   * This field and _urlEvtId are filled lazily by getBrowseFolderEvent and getUrlEvtId and cleared
   * in cleanState, so the next use reads its own request.
   */
  private WebEvent _browseFolder = null;
  private String _urlEvtId = null;

  /**
   * Runs the superclass reset first, then sets all five fields back to null so setter values and
   * cached request lookups do not carry over to the next use.
   */
  @Override
  public void cleanState()
  {
    super.cleanState();
    _objectTypes = null;
    _rootFolderId = null;
    _sysFolder = null;
    _browseFolder = null;
    _urlEvtId = null;
  }

  @Override
  public MarkupOutput getContent()
    throws IOException
  {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "getContent");
    }

    MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();

    // Without a page there are no events to look up, so an empty output is returned; the same
    // happens when the quick-search event is missing.
    if (_mstrPage == null)
      return out;

    WebEvent quickSearchEvent = _mstrPage.getWebEvent(3016);
    if(quickSearchEvent == null){
      return out;
    }
    // May be null; each later use checks it, so the form still renders with only the quick-search
    // event.
    WebEvent submitQuickSearchEvent = _mstrPage.getWebEvent(3040);

    // These arguments are set before the hidden inputs are generated below, so they travel with
    // the form. For example, with no setter calls and URL event id 3003, getRootFolderId returns
    // null and the system-folder argument becomes "20".
    quickSearchEvent.setArgumentValue(3008, String.valueOf(getSysFolder()));
    quickSearchEvent.setArgumentValue(3001, getRootFolderId());
    quickSearchEvent.setArgumentValue(3007, getObjectTypes());

    Tag form = _mstrPage.getEventManager().generateForm();

    // output format 2 is DHTML
    if (_mstrPage.getOutputFormat() == 2){
      // The preSubmitSearch call is placed in front of the handler the event manager already set,
      // so the hidden event input is added before that handler runs.
      form.setAttribute("onsubmit", "preSubmitSearch(this); " + form.getAttribute("onsubmit"));
    }
    form.setIsContentInline(false);

    // Placeholder shown in an empty box; the script, the value attribute and the onfocus test must
    // all use this one string for the blank check and the clearing on focus to agree.
    String searchInitText = "           " + _mstrPage.getDescriptor(10);

    // prepareKeyboardSubmit runs adjustSearchExecution on Enter (keyCode 13).
    // adjustSearchExecution refills a blank box with the placeholder and points its evt at the
    // submit-quick-search id; otherwise it points evt at the quick-search id. preSubmitSearch
    // finds the box by element id and adds a hidden input whose name and id are the evt value.
    if (isDhtml())
    {
      MarkupOutput scriptMarkup = WebBeanFactory.getInstance().newMarkupOutput();
      scriptMarkup.append("self.prepareKeyboardSubmit = function prepareKeyboardSubmit(e, oText) {\n");
      scriptMarkup.append("  if (e != null && e.keyCode == 13){\n");
      scriptMarkup.append("    adjustSearchExecution(oText);\n");
      scriptMarkup.append("  }\n");
      scriptMarkup.append("};\n");
      scriptMarkup.append("self.adjustSearchExecution = function adjustSearchExecution(oText) {\n");
      scriptMarkup.append("  var submitId = null;\n");
      scriptMarkup.append("  var newSubmitId = null;\n");
      scriptMarkup.append("  submitId = '" + quickSearchEvent.getID() + "';\n");

      // Without a submit event, newSubmitId stays null and a blank box keeps whatever evt it
      // already had.
      if (submitQuickSearchEvent != null) {
        scriptMarkup.append("  newSubmitId = '" + submitQuickSearchEvent.getID() + "';\n");
      }

      scriptMarkup.append("  if (oText.value == '' || trim(oText.value).length == 0) {\n");
      scriptMarkup.append("    oText.value = '" + searchInitText + "';\n");
      scriptMarkup.append("    if (newSubmitId != null) oText.setAttribute('evt', newSubmitId);\n");
      scriptMarkup.append("  } else {\n");
      scriptMarkup.append("    if (submitId != null) oText.setAttribute('evt', submitId);\n");
      scriptMarkup.append("  }\n");
      scriptMarkup.append("};\n");

      scriptMarkup.append("self.preSubmitSearch = function preSubmitSearch(oForm) {\n");
      scriptMarkup.append("  var oText = document.getElementById('");
      // This is the same argument name passed to newInputText below, which is how the script finds
      // the box.
      scriptMarkup.appendHtml(quickSearchEvent.getArgumentName(3009));
      scriptMarkup.append("');\n");
      scriptMarkup.append("  if (oText && oForm) {\n");
      scriptMarkup.append("  var oInput = createHiddenInput(oForm, oText.getAttribute('evt'), 'true');\n");
      scriptMarkup.append("  oInput.id = oText.getAttribute('evt'); \n");
      scriptMarkup.append("  }\n");
      scriptMarkup.append("  return true;\n");
      scriptMarkup.append("};\n");

      // Attached to the form's content so the functions are defined wherever the form is rendered.
      ClientSideHelper.addInlineScript(form.getContent(), _mstrPage.getAppContext(), scriptMarkup);
    }

    Tag divTag = getTagsFactory().newDivTag();
    divTag.setCssClass("mstrSearchDiv");

    // Only this output format gets a visible search label span, a form CSS class, and a label for
    // the box that is hidden by zero font size and transparent colour while still pointing at the
    // input through its for attribute.
    if (_mstrPage.getOutputFormat() == 4) {
      Tag span = getTagsFactory().newSpanTag();
      span.setCssClass("search-label");
      span.addTextChild(_mstrPage.getDescriptor(4997));
      form.addChild(span);

      form.setCssClass("search-form");

      Tag label = getTagsFactory().newTag("label");
      label.setStyle("font-size:0px; color:transparent;");
      label.addTextChild(_mstrPage.getDescriptor(3334));
      label.setAttribute("for", quickSearchEvent.getArgumentName(3009));
      form.addChild(label);
    }

    Tag text = HTMLHelper.newInputText(
      quickSearchEvent.getArgumentName(3009),"","", "244",
      _mstrPage.getAppContext().getContainerServices().newNamespaceEncoder());

    divTag.addChild(text);
    text.setCssClass("mstrSearchBox");
    text.setAttribute("alt", _mstrPage.getDescriptor(3334));

    // The box starts out showing the placeholder; onfocus clears it only while it still holds
    // exactly that text, and leaving the box re-runs adjustSearchExecution.
    if (isDhtml()){
      text.setAttribute("value", searchInitText);
      text.setAttribute("onfocus", "if(this.value=='" + searchInitText + "')this.value='';");
      text.setAttribute("onblur", "adjustSearchExecution(this);");
      text.setAttribute("onkeydown", "prepareKeyboardSubmit(event, this);");

      // The initial evt is the submit-quick-search id, matching what adjustSearchExecution sets
      // for a box holding the placeholder.
      if (submitQuickSearchEvent != null){
        text.setAttribute("evt", String.valueOf(submitQuickSearchEvent.getID()));
      }
    }

      // The image submit button is added in every output format; its image is a file from the
      // Image resources folder and the icon is drawn through the CSS classes.
      String imagesSrc = _mstrPage.getAppContext().getResourcesFolder("Image");

      Tag img = HTMLHelper.newInputImage(
        "tbSearch", imagesSrc + "1ptrans.gif", "", "",
        _mstrPage.getDescriptor(3335),
        _mstrPage.getAppContext().getContainerServices().newNamespaceEncoder());
      img.setCssClass("mstrIcon-tb mstrIcon-tbSearch");
      divTag.addChild(img);

    form.addChild(divTag);

    // Hidden inputs for the quick-search event are written in every case and carry the arguments
    // set above; the last flag is true only for DHTML output.
    HTMLHelper.generateHiddenInputsForEvent(
      form.getContent(), newHiddenInputBuilder(), 0,
      quickSearchEvent, _mstrPage.getOutputFormat() == 2);

    // In DHTML the submit-quick-search event gets its own hidden inputs too, so whichever id the
    // box's evt attribute names on submit has its arguments in the form.
    if (isDhtml() && submitQuickSearchEvent != null){
      HTMLHelper.generateHiddenInputsForEvent(
        form.getContent(), newHiddenInputBuilder(), 0,
        submitQuickSearchEvent, true);
    }

    form.render(out);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getContent", out);
    }

    return out;
  }

  private boolean isDhtml()
  {
    if (_mstrPage == null) {
      return false;
    }
    return _mstrPage.getOutputFormat() == 2;
  }

  public void setObjectTypes(String objectTypes)
  {
    _objectTypes = objectTypes;
  }

  /**
   * Returns the set value unchanged, even an empty string; only null falls back to the default
   * list.
   */
  protected String getObjectTypes() {
    String objectTypes = _objectTypes;
    if (objectTypes == null) {
      objectTypes = String.valueOf(3) +
          "," +
          String.valueOf(8) +
          "," +
          String.valueOf(55);
    }
    return objectTypes;
  }

  /**
   * A non-empty id forces _sysFolder to 0, so getSysFolder reports no system folder; null or empty
   * leaves _sysFolder as it was. Because setSysFolder can also overwrite _rootFolderId, the setter
   * called last decides the outcome: setSysFolder("20") then setRootFolderId("x") leaves root "x"
   * and folder 0.
   */
  public void setRootFolderId(String _parentID)
  {
    this._rootFolderId = _parentID;
    if(StringUtils.isNotEmpty(_parentID)){
      // clear _sysFolder
      this._sysFolder = 0;
    }
  }

  /**
   * Only null triggers derivation. A shared-reports URL event yields the preference folder id,
   * which may itself be null. A browse-folder event with a non-empty folder id yields that id.
   * Those two tests never both hold, and anything else returns null.
   */
  protected String getRootFolderId() {
    String parentId = _rootFolderId;
    if (parentId == null){ 
      if (isSharedReportsEvent()){
        parentId = getPreferenceSharedReportsFolderID();
      }
      else if(isBrowseFolderEvent()){
        parentId = getUrlFolderId();
      }
    }
    return parentId;
  }
  
  /**
   * An explicit value wins, a non-empty root folder gives 0, then 7 for a shared-reports event, 20
   * for a my-reports event and 39 otherwise. For example, URL event 2001 with an empty folder id
   * and system folder "20" fails both isSharedReportsEvent and isBrowseFolderEvent, so the root is
   * null, isMyReportsEvent holds and the result is 20.
   */
  protected int getSysFolder() {
    int sysFolder;
    if (_sysFolder != null) {
      sysFolder = _sysFolder.intValue();
    }
    else{
      String _parentID = getRootFolderId();
      if (StringUtils.isNotEmpty(_parentID)) {
        sysFolder = 0;
      }
      else {
        if (isSharedReportsEvent()) {
          sysFolder =  7;
        }
        else if (isMyReportsEvent()) {
          sysFolder = 20;
        }
        else {
          sysFolder = 39;
        }
      }
    }
    return sysFolder;
  }

  /**
   * The string is parsed with Integer.valueOf, so a null or non-numeric value throws
   * NumberFormatException. A value of 7 copies the shared-reports preference into _rootFolderId,
   * any other non-zero value clears it, and 0 keeps the current root.
   */
  public void setSysFolder(String _sysFolder)
  {
    this._sysFolder = Integer.valueOf(_sysFolder);
    if(this._sysFolder.intValue() == 7
    ){
      this._rootFolderId = getPreferenceSharedReportsFolderID();
    }
    else if(this._sysFolder.intValue() != 0){
      this._rootFolderId = null;
    }
  }
  
  /**
   * Cached once found; while the page is missing or has no such event the result is null and the
   * lookup is repeated on the next call.
   */
  private WebEvent getBrowseFolderEvent() {
    if (_browseFolder == null && _mstrPage != null) {
      _browseFolder = _mstrPage.getWebEvent(2001);        
    }
    return _browseFolder;
  }
  
  /**
   * Reads the event id stored in the request keys under GenericWebEvent.URL_EVENT_NAME and caches
   * it in the same way as the browse event.
   */
  private String getUrlEvtId() {        
    if (_urlEvtId == null && _mstrPage != null) {
      _urlEvtId = _mstrPage.getAppContext().getRequestKeys().getValue(GenericWebEvent.URL_EVENT_NAME);
    }
    return _urlEvtId;
  }

  /**
   * The request key is the browse event's name for argument 1001; the result is null when that
   * event or the page is missing.
   */
  private String getUrlFolderId() {
    String folderID = null;
    WebEvent evt = getBrowseFolderEvent();
    if (evt != null && _mstrPage != null) {
      folderID =_mstrPage.getAppContext().getRequestKeys().getValue(evt.getArgumentName(1001));        
    }
    return folderID;
  }
  
  /**
   * Same lookup as getUrlFolderId, using the browse event's name for argument 2023.
   */
  private String getUrlSysFolder() {
    String sysFolder = null;
    WebEvent evt = getBrowseFolderEvent();
    if (evt != null && _mstrPage != null) {
      sysFolder = _mstrPage.getAppContext().getRequestKeys().getValue(evt.getArgumentName(2023));        
    }
    return sysFolder;
  }

  /**
   * Comparing through String.valueOf(...).equals means a null event id simply yields false;
   * isMyReportsEvent follows the same pattern.
   */
  private boolean isSharedReportsEvent() {
    boolean isSharedReportsFolder = false;
    // 1. Shared reports event
    // 2. Browse folder event with empty folder ID and system folder 7
    String evtID = getUrlEvtId();
    //case 1
    if(String.valueOf(3002).equals(evtID)){
      isSharedReportsFolder = true;
    }
    //case 2
    else if(String.valueOf(2001).equals(evtID)){
      String urlRootFolderID = getUrlFolderId();
      String urlSysFolder = getUrlSysFolder(); 
      if(StringUtils.isEmpty(urlRootFolderID) &&
          (String.valueOf(7).equals(urlSysFolder))
      ){
        isSharedReportsFolder =true;
      }
    }
    return isSharedReportsFolder;
  }

  private boolean isMyReportsEvent() {
    boolean isMyReportsFolder = false;
    // 1. My reports event
    // 2. Browse folder event with empty folder ID and system folder 20
    String evtID = getUrlEvtId();
    //case 1
    if(String.valueOf(3003).equals(evtID)){
      isMyReportsFolder = true;
    }
    //case 2
    else if(String.valueOf(2001).equals(evtID)){
      String urlRootFolderID = getUrlFolderId();
      String urlSysFolder = getUrlSysFolder(); 
      if(StringUtils.isEmpty(urlRootFolderID) &&
          (String.valueOf(20).equals(urlSysFolder))
      ){
        isMyReportsFolder = true;
      }
    }
    return isMyReportsFolder;
  }


  /**
   * True only for URL event 2001 with a non-empty folder id, the complement of the empty-folder
   * cases tested in isSharedReportsEvent and isMyReportsEvent.
   */
  private boolean isBrowseFolderEvent() {
    boolean isBrowseFolderEvent = false;
    String evtID = getUrlEvtId();
    if(String.valueOf(2001).equals(evtID)){
      String urlRootFolderID = getUrlFolderId();
      if(StringUtils.isNotEmpty(urlRootFolderID)){
        isBrowseFolderEvent = true;
      }
    }
    return isBrowseFolderEvent;
  }

  
  /**
   * Returns null when the page, its context or its preferences are missing, and also when the
   * stored value is empty, so callers see null rather than an empty id.
   */
  protected String getPreferenceSharedReportsFolderID() {
    String id = null;
    if(_mstrPage!= null && _mstrPage.getAppContext() != null){
      Preferences prefs = _mstrPage.getAppContext().getPreferences();
      if(prefs != null){
        String fid = prefs.getValue("sharedReportsFolderID");
        if(StringUtils.isNotEmpty(fid)){
          id = fid;
        }
      }
    }
    return id;
  }
}
