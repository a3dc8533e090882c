/*
 * Renders a save-as dialog for a SaveAsBean. initializeTransform caches the bean, its target bean,
 * its folder bean and the request keys, and works out a numeric save folder.
 * transformForRequestWaitingForUserInput then picks one view: the inherited error view, an
 * overwrite prompt, a confirmation, or the main save form. The save form wraps an editor holding a
 * folder browser, name and description fields and subclass options. It is followed by an optional
 * create-folder dialog and, in DHTML mode, a few client-side script variables. Subclasses supply
 * the save event, titles, messages, button bars and options, and initializeTransform must run
 * before any render method.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.SaveAsBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.GenericMultipleEvents;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class. The render methods here call the subclass's getSaveEvent,
 * getConfirmationTitle, renderConfirmationButtonBar, renderOverwriteMessage, renderOptions and
 * renderOverwriteButtonBar, so a subclass must provide all six.
 */
public abstract class SaveAsTransform extends FolderObjectExplorerTransform {
  /**
   * Set only by initializeTransform from the transformable it receives; every later read goes
   * through getSaveAsBean, so nothing here works before that call.
   */
  private SaveAsBean _sab;
  /**
   * The bean being saved, cached from the SaveAsBean. It names the bean in the success warning,
   * supplies the default name and description, and its features decide which root entries the
   * folder combo offers.
   */
  private ObjectBean _targetBean;
  /**
   * Folder bean taken from the SaveAsBean. It is the source of the cancel, return-to,
   * create-folder, help and browse-parent events and of the current folder and its ancestors in
   * the combo.
   */
  private FolderBean _fb;
  private RequestKeys _rk;
  /**
   * Created lazily by getCancelOverwriteEvent and then reused for the life of this instance; a
   * null result is not cached, so the lookup is retried on the next call.
   */
  private WebEvent _cancelEvent = null;
  /**
   * Cache for getObjectName; null means not yet computed, and once set (even to an empty string
   * after a failure) it is returned as is.
   */
  private String _objectName = null;
  /**
   * Cache for getObjectDescription, following the same null-means-uncomputed rule as the name.
   */
  private String _objectDescription = null;
  /**
   * Integer form of the save-as folder, compared in updateAncestorFolderArray with each root
   * entry's ID. For example, "20" parses to 20 and matches the second root entry, while
   * non-numeric text falls back to 7.
   */
  private int saveAsObjFolder;
  /**
   * Extra anchor attributes as key/value pairs. This is non-null only for the single
   * generateAnchor call in renderFolderBrowsingOptions, which sets it just before that call and
   * clears it right after.
   */
  private HashList _anchorAttributeInformation = null;
  
  public FormalParameter folderBrowserStyle;
  public FormalParameter showCreateFolderButton;
  public FormalParameter showCreateFolderDialog;
  /**
   * Registered in the field initializer rather than the constructor. Field initializers run before
   * the constructor body, so setAnnotation on the constructor's first line already sees this
   * parameter.
   */
  public FormalParameter createFolderJS = addFormalParameter(FP_CREATE_FOLDER_JS,
                                                             1,
                                                             "",
                                                             "The JavaScript code to execute when clicking on the create Folder Button");
  public FormalParameter saveButtonLabelID;
  public FormalParameter saveLabelID;
  public FormalParameter newFloderHelpTopic;
  public FormalParameter confirmOWHelpTopic;

  /**
   * Names under which the constructor and the createFolderJS initializer register their formal
   * parameters; the two help-topic parameters use inline names instead.
   */
  public static final String FP_CREATE_FOLDER_JS = "createFolderJS";
  public static final String FP_FOLDER_BROWSER_STYLE = "folderBrowserStyle";
  public static final String FP_SHOW_CREATE_FOLDER_BUTTON = "showCreateFolderButton"; 
  public static final String FP_SHOW_CREATE_FOLDER_DIAOLOG = "showCreateFolderDialog";
  public static final String FP_SAVE_BUTTON_LABEL_ID = "saveButtonLabelID";
  public static final String FP_SAVE_LABEL_ID = "saveLabelID";
  

  /**
   * Passed as the source class to every log call in this class.
   */
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SaveAsTransform";

  /**
   * Registers the remaining formal parameters with their defaults and marks each as usable. In the
   * shown calls, parameters registered with 1 take string defaults and those registered with 4
   * take Boolean.TRUE.
   */
  public SaveAsTransform() {
    setAnnotation(createFolderJS,FormalParameterAnnotation.USABLE);
    folderBrowserStyle = addFormalParameter(FP_FOLDER_BROWSER_STYLE, 
                                            1,
                                            "FolderStyleSaveAsBrowser",
                                            "Indicates the style to use when rendering the contents of the folder to save the object to.");
    showCreateFolderButton = addFormalParameter(FP_SHOW_CREATE_FOLDER_BUTTON,
                                                4, 
                                                Boolean.TRUE, 
                                                "Indicates if the create folder toggle button is to be shown or not.");

    showCreateFolderDialog = addFormalParameter(FP_SHOW_CREATE_FOLDER_DIAOLOG,
                                                4, 
                                                Boolean.TRUE, 
                                                "Indicates if the create new folder dialog is to be shown or not.");
    saveButtonLabelID = addFormalParameter(FP_SAVE_BUTTON_LABEL_ID,
                                           1,
                                           "mstrWeb.1442",
                                           "Indicates the descriptor Id for the save button.");
    saveLabelID = addFormalParameter(FP_SAVE_LABEL_ID,
                                     1,
                                     "mstrWeb.4453",
                                     "Indicates the descriptor Id for the save button.");

    setAnnotation(folderBrowserStyle,FormalParameterAnnotation.USABLE);
    setAnnotation(showCreateFolderButton,FormalParameterAnnotation.USABLE);
    setAnnotation(showCreateFolderDialog,FormalParameterAnnotation.USABLE);
    setAnnotation(saveButtonLabelID,FormalParameterAnnotation.USABLE);
    setAnnotation(saveLabelID,FormalParameterAnnotation.USABLE);
    
    // These two parameters are inherited; their annotations are changed here so that this dialog
    // exposes them differently from the parent.
    setAnnotation(includeDynamicScript,FormalParameterAnnotation.NOT_USED);
    setAnnotation(dhtmlClose,FormalParameterAnnotation.IGNORED);
    
    // The first topic feeds the create-folder editor in renderFolderCreateOptionsDialog. The
    // second is used by renderHelpButton for both the confirmation and the overwrite dialogs.
    newFloderHelpTopic = addFormalParameter("newFloderHelpTopic", 1, "Create_a_new_folder.htm", "Set help topic of inner new folder editor.");
    setAnnotation(newFloderHelpTopic,FormalParameterAnnotation.USABLE);
    confirmOWHelpTopic = addFormalParameter("confirmOWHelpTopic", 1, "Save_reports_and_objects.htm", "Indicates the help topic for the inner confirm overwrite dialog.");
    setAnnotation(confirmOWHelpTopic,FormalParameterAnnotation.USABLE);
  }
  /**
   * Returns the SaveAsBean set on this transform by the last call to 'initializeTransform'.
   */
  public SaveAsBean getSaveAsBean() {

    // Log the property value.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getSaveAsBean", "Property value", _sab);
    }
    // Return the results.
    return (_sab);
  }

  /**
   * Reports SaveAsBean as the bean type, which is what lets initializeTransform cast its
   * transformable to SaveAsBean.
   */
  @Override
  public Class getSupportedBeanType() {
    // Trace the entry.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "getSupportedBeanType";
      Log.logger.entering(CLASS_NAME, methodName);
    }

    Class beanType = SaveAsBean.class;
    // Trace the values we're returning.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "getSupportedBeanType";
      Log.logger.exiting(CLASS_NAME, methodName, beanType);
    }
    return beanType;
  }

  @Override
  public String getDescription() {
    String description =
        "This transform is used to render the save dialog to be presented to the user";
    // Log the property value.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", description);
    }
    return (description);
  }

  /**
   * A successful request state is not expected for this dialog. It logs a warning at every log
   * level setting and then falls through to the waiting-for-input rendering, whose branch checks
   * decide what is shown.
   */
  @Override
  public void transformForRequestSuccessful(MarkupOutput output) {
    // Trace the entry.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "transformForRequestSuccessful";
      Log.logger.entering(CLASS_NAME, methodName, output);
    }

    // Uses the cached _targetBean, so initializeTransform must have run first.
    String message =
        "The bean '" + _targetBean.getName() + "' was in succesfull state.";
    Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", message);
    transformForRequestWaitingForUserInput(output);

    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "transformForRequestSuccessful";
      Log.logger.exiting(CLASS_NAME, methodName);
    }
  }

  /**
   * Chooses one view in a fixed order: an expired-job error first, then duplicate or modified
   * (overwrite prompt), then saved (confirmation), and otherwise the save form. Because the
   * overwrite check comes before the saved check, a bean flagged both saved and duplicate gets the
   * overwrite prompt.
   */
  @Override
  public void transformForRequestWaitingForUserInput(MarkupOutput output) {
    // Trace the entry.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "transformForRequestWaitingForUserInput";
      Log.logger.entering(CLASS_NAME, methodName, output);
    }

    // Reads the target bean afresh from the SaveAsBean rather than the cached field, and allows it
    // to be null.
    ObjectBean targetBean = (ObjectBean) getSaveAsBean().getTargetBean();
    if (targetBean != null && targetBean.getErrorInfo() != null &&
        isJobExpired(targetBean.getErrorInfo().getErrorCode())) {
      // Calling super runs the parent's error rendering even if a subclass overrides
      // transformForRequestInError.
      super.transformForRequestInError(output);
    } else if (getSaveAsBean().getSaveAsObjectDuplicate() ||
        getSaveAsBean().getSaveAsObjectModified()) {
      renderOverwriteContents(output);
    } else if (getSaveAsBean().getSaveAsObjectSaved()) {
      renderConfirmationContents(output);
    } else {
      renderSaveAsContents(output);
    }

    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "transformForRequestWaitingForUserInput";
      Log.logger.exiting(CLASS_NAME, methodName);
    }
  }

  /**
   * The parent is initialized first, then script dependencies are registered, then the beans are
   * cached. Every render and event method below depends on the fields set here.
   */
  @Override
  public void initializeTransform(Transformable transformable) {
    // Trace the entry.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "initializeTransform";
      Log.logger.entering(CLASS_NAME, methodName, transformable);
    }

    super.initializeTransform(transformable);
    
    // The create-folder script registered here names the same class that
    // renderFolderCreateOptionsDialog puts in its scriptclass attribute.
    if (isDhtml()) {
      getClientSideHelper().addScriptDependency("mstrSaveAsEditorImpl.js", "mstrSaveAsEditorImplScript");
      getClientSideHelper().addScriptDependency("mstrSaveAsReportImpl.js", "mstrSaveAsReportImplScript");
      getClientSideHelper().addScriptDependency("mstrCreateFolderImpl.js", "mstrCreateFolderImplScript");
      getClientSideHelper().addScriptDependency("mstrAdvancedOptionsImpl.js", "mstrAdvancedOptionsImplScript");
    }
    
    // This cast is valid because getSupportedBeanType declares SaveAsBean.
    this._sab = (SaveAsBean) transformable;
    // When no save folder is set and nothing has been saved yet, the parent folder becomes the
    // default. The parse below then sees that folder rather than the empty string.
    if ((getSaveAsBean().getSaveAsFolder().equalsIgnoreCase("")) && 
        (!getSaveAsBean().getSaveAsObjectSaved())) {
      // No save-as folder yet: default to the parent folder
      getSaveAsBean().setDefaultSaveAsFolder(getSaveAsBean().getParentFolderID());
    }
    this._targetBean = (ObjectBean) getSaveAsBean().getTargetBean();
    _rk = getSaveAsBean().getAppContext().getRequestKeys();
    this._fb = getSaveAsBean().getFolderBean();
    // Without the create-folder feature, the dialog flag is forced off. That hides the dialog in
    // renderSaveAsContents and both create-folder links, since each one also requires this flag.
    if (!_sab.isFeatureAvailable("create-folder")) {
    	showCreateFolderDialog.setValue(Boolean.FALSE);
    }
    // For example, "20" gives 20; any text that is not a decimal int, such as an object ID, throws
    // NumberFormatException and yields 7.
    try {
      saveAsObjFolder = Integer.parseInt(getSaveAsBean().getSaveAsFolder());
    }catch (NumberFormatException nfe) {
      saveAsObjFolder = 7;
    }
    
    // Turns off the inherited form rendering. renderSaveAsContents and
    // renderFolderCreateOptionsDialog each emit their own form.
    renderForm.setValue(Boolean.FALSE);

    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "initializeTransform";
      Log.logger.exiting(CLASS_NAME, methodName);
    }
  }

  /**
   * Builds the main save form with id SaveReport: the editor goes inside it, followed by hidden
   * inputs for the save event and the client script. The create-folder dialog is rendered after
   * the form closes, because it carries a form of its own and HTML forms cannot nest.
   */
  public void renderSaveAsContents(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderSaveAsContents", output);
    }

    // Fetched once so that the same event instance drives the hidden inputs below.
    WebEvent saveEvent = getSaveEvent();
    
    Tag formTag = getEventManager().generateForm(getSaveAsBean(),isIFrameEnabled());
    formTag.setId("SaveReport");
    // The editor is rendered inside the form, so its name and description fields are submitted
    // together with the save event's hidden inputs.
    renderEditor(formTag.getContent());
    HTMLHelper.generateHiddenInputsForEvent(formTag.getContent(), newHiddenInputBuilder(), 0, saveEvent);
    renderJavascript(formTag.getContent());
    formTag.render(output);
    
    
    if (isTrue(showCreateFolderDialog)) {
      renderFolderCreateOptionsDialog(output);
    }
    
    // The script variables are written after the dialog markup, and only in DHTML mode.
    if (isDhtml()) {
      renderSaveAsJavaScript(output);
    }
    

    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderSaveAsContents");
    }
  }
  
  /**
   * Empty here, so it produces no markup unless a subclass overrides it.
   */
  public void renderAdvancedOptionsDialog(MarkupOutput output) {
    
  }
  
  /**
   * The same title also serves as the window id of the confirmation dialog's help button.
   */
  public void renderConfirmationTitle(MarkupOutput output) {
    output.append(getConfirmationTitle());
  }
  
  public abstract String getConfirmationTitle();
  
  /**
   * Overridable; renderConfirmationContents puts its output inside the messageHeader div.
   */
  public void renderConfirmationSuccessfulMessage(MarkupOutput output) {
    output.append(getDescriptor(1443));
  }
  
  public abstract void renderConfirmationButtonBar(MarkupOutput output);


  /**
   * Builds a dialog div with id divSaveSuccess containing three parts: a title bar with the title
   * and a help button, a body whose message sits in a messageHeader div, and a button bar filled
   * by the subclass.
   */
  public void renderConfirmationContents(MarkupOutput output) {
    // Trace the entry.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderConfirmationContents", output);
    }
    final Tag confirmationTag = getTagsFactory().newDivTag();
    confirmationTag.setCssClass(_cssPrefix + "mstrDialogBone");
    confirmationTag.setId("divSaveSuccess");
    {
      //Render Title
      final Tag titleBar = confirmationTag.addChild("div");
      titleBar.setCssClass(_cssPrefix + "mstrDialogTitleBar");
      final Tag titleTxt = titleBar.addChild("span");
      titleTxt.setCssClass(_cssPrefix + "mstrDialogTitle");
      renderConfirmationTitle(titleTxt.getContent());
      // Created on its own and appended to the title bar only after the help button has been
      // rendered into it, so the help button sits after the title text.
      final Tag titleButtonBar = getTagsFactory().newSpanTag();
      titleButtonBar.setCssClass("mstrDialogTitleButtonBar");
      renderHelpButton(titleButtonBar.getContent(),
          getConfirmationTitle());
      
      titleBar.addChild(titleButtonBar);
    }
    {//Render body
      final Tag dialogBody = confirmationTag.addChild("div");
      dialogBody.setCssClass(_cssPrefix + "mstrDialogBody");
      final Tag messageTag = dialogBody.addChild("div");
      messageTag.setCssClass(_cssPrefix + "message");
      final Tag messageContent = messageTag.addChild("div");
      messageContent.setCssClass(_cssPrefix + "messageHeader");
      renderConfirmationSuccessfulMessage(messageContent.getContent());
    }
    
    {//Render Buttons
      final Tag buttonBar = confirmationTag.addChild("div");
      buttonBar.setCssClass(_cssPrefix + "mstrDialogButtonBar");
      renderConfirmationButtonBar(buttonBar.getContent());
    }
    confirmationTag.render(output);
    

    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderConfirmationContents");
    }
  }

  /**
   * Renders the inherited folder layout and then the inherited hidden inputs; renderEditorContents
   * calls this before the name and description rows.
   */
  public void renderSaveAsFolderContents(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderSaveAsFolderContents", output);
    }
    renderLayout(output);
    renderHiddenInputs(output);

    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderSaveAsFolderContents");
    }
  }
  
  
  /**
   * Builds the create-folder editor. Its name gets a "create_" prefix, plus "_html" outside DHTML,
   * so a bean named "sab" yields "create_sab" or "create_sab_html", distinct from the main editor.
   * The form is opened and closed by hand around the fields. In DHTML mode everything is wrapped
   * in a modal dialog div with a drag rectangle.
   */
  public void renderFolderCreateOptionsDialog(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderFolderCreateOptionsDialog", output);
    }

    // Fetched once and used for both the form's opening tag and its hidden inputs.
    WebEvent createFolderEvent = getCreateFolderEvent();
    Editor editor = generateSimpleEditor();
    if (isDhtml()) {
      editor.setName("create_" + editor.getName());

    }
    else {
    	editor.setName("create_" + editor.getName() + "_html");
    }
    editor.setTitle(getDescriptor(663));
    // This flag is added on top of the single flag that generateSimpleEditor sets.
    editor.appendDisplayFlag(16);
    editor.setHelpType(getStringValue(helpType));
    editor.setHelpTopic(getStringValue(newFloderHelpTopic));
    MarkupOutput contents = editor.getContents();
    
    // Opens a POST form named CreateFolder. It is closed only by the literal end tag below, so
    // everything written to contents in between belongs to this form.
    getEventManager().generateOpenFormForEvent(contents, 0,
                                               createFolderEvent, "CreateFolder", "POST");

    
    HTMLHelper.generateHiddenInputsForEvent(contents, newHiddenInputBuilder(), 0, createFolderEvent);
    

    Tag sectionTag  = getTagsFactory().newDivTag();
    sectionTag.setCssClass(_cssPrefix + "mstrFields");
    
    {
      Tag groupTag =sectionTag.addChild("div"); 
      groupTag.setCssClass(_cssPrefix + "group");
      {
        renderFolderCreateName(groupTag.addChild("div").getContent());
        renderFolderCreateDescription(groupTag.addChild("div").getContent());
      }
    }
    sectionTag.render(contents);
    
    {
      Tag btnBar = getTagsFactory().newDivTag();
      btnBar.setCssClass("mstrDialogButtonBar");
      
      renderFolderCreateButtonBar(btnBar.getContent());
      
      btnBar.render(contents);
    }
    
    // Empty hidden fields with the names that getObjectName and getObjectDescription check before
    // any other request source.
    if (isDhtml()) {
      HTMLHelper.newInputHidden("sReportName", "", newNamespaceEncoder()).render(contents);
      HTMLHelper.newInputHidden("sReportDesc", "",
                                newNamespaceEncoder()).render(contents);
    }
    
    
    // Must stay after every field and button of the create-folder form, or those would fall
    // outside it.
    contents.append("</FORM>\n");
    // dialogDiv is non-null only in DHTML mode. In that case editorOutput is redirected into it,
    // so the editor and the drag rectangle nest inside the div, which is then written to output.
    Tag dialogDiv = null;
    MarkupOutput editorOutput = output;
    if (isDhtml()) {
      dialogDiv=getTagsFactory().newDivTag();
      dialogDiv.setAttribute("dg", "1");
      dialogDiv.setAttribute("scriptclass", "mstrCreateFolderImpl");
      dialogDiv.setAttribute("or", "2");
      dialogDiv.setAttribute("ors", "true");
      // For an editor named "create_sab" this gives "ed_create_sab"; the drag rectangle below gets
      // "ed_create_sab_dg".
      dialogDiv.setAttribute("id", "ed_" + editor.getName());
      dialogDiv.setAttribute("modal", "true");
      dialogDiv.setAttribute("ty", getStringValue(type));
      editorOutput = dialogDiv.getContent();
    }
    
    
    editor.renderElement(editorOutput);
    if (dialogDiv != null) {
      Tag dragRect = getTagsFactory().newDivTag();
      dragRect.setId("ed_" + editor.getName() + "_dg");
      dragRect.setCssClass("mstrDragRect");
      dragRect.render(editorOutput);
      
      dialogDiv.render(output);
    }
    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderFolderCreateOptionsDialog");
    }
    
  }
  

  
  /**
   * Always renders a submit button named with the create-folder event ID. In DHTML mode, when the
   * create-folder button option is on, it adds a plain button with id cancelBtn that carries no
   * event.
   */
  public void renderFolderCreateButtonBar(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderFolderCreateButtonBar", output);
    }

    Tag createButton = HTMLHelper.newInputSubmit(String.valueOf(getCreateFolderEvent().getID()),
                                                 getDescriptor(663),    
                                                 newNamespaceEncoder());
    createButton.setCssClass("mstrButton");
    createButton.render(output);
    
    if (isDhtml() && isTrue(showCreateFolderButton)) {
      InputTag buttonTag = getTagsFactory().newInputButtonTag();
      buttonTag.setCssClass("mstrButton");
      buttonTag.setId("cancelBtn");
      buttonTag.setValue(getDescriptor(221));
      buttonTag.render(output);
    }
    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderFolderCreateButtonBar");
    }
  }
  
  public void renderFolderCreateName(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderFolderCreateName", output);
    }
    
    // Both the label's for attribute and the input's name come from argument 2005 of the
    // create-folder event, so they match.
    String argumentName =  getArgumentName(getCreateFolderEvent(), 2005);
    Tag labelTag = getTagsFactory().newTag("label");
    labelTag.addTextChild(getDescriptor(3177));
    labelTag.setAttribute("for", argumentName);    
    labelTag.render(output);
    Tag inputTextBox = HTMLHelper.newInputText(argumentName, "", "28", "244", newNamespaceEncoder());
    inputTextBox.setCssClass("mstrInputText");
    inputTextBox.render(output);

    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderFolderCreateName");
    }   
    
  }
  
  
  public void renderFolderCreateDescription(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderFolderCreateDescription", output);
    }
    // Argument 2006 of the create-folder event names the description field, and the label points
    // at it.
    String argumentName =  getArgumentName(getCreateFolderEvent(), 2006);
    Tag labelTag = getTagsFactory().newTag("label");
    labelTag.addTextChild(getDescriptor(1154));
    labelTag.setAttribute("for", argumentName);
    labelTag.render(output);
    {//Render TextArea
      Tag textAreaTag =getTagsFactory().newTag("textarea");
      textAreaTag.setId(argumentName);
      textAreaTag.setAttribute("rows", "3");
      textAreaTag.setAttribute("cols", "26");
      // In DHTML mode, each key event passes the element and 250 to the client functions named for
      // text area max length.
      if (isDhtml()) {
        textAreaTag.setAttribute("onkeypress","return CheckTextAreaMaxLength(this,250);");
        textAreaTag.setAttribute("onkeyup","return LimitTextAreaMaxLength(this,250);");
      }
      textAreaTag.render(output);
    }

    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderFolderCreateDescription");
    }     
  }

  /**
   * Writes global script variables for the client save code. unableToFindDB is true only when the
   * root's first child is a PageComponent holding error info and the request's event name equals
   * "2002", the same ID getCreateFolderEvent asks for.
   */
  public void renderSaveAsJavaScript(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderSaveAsJavaScript", output);
    }

    Tag scriptTag = getTagsFactory().newTag("script");
    
    boolean unableToFindDB = false;
    if (_sab.getRoot() != null && _sab.getRoot().getChild(0) instanceof PageComponent) {
      if (((PageComponent)_sab.getRoot().getChild(0)).getErrorInfo() != null && 
           String.valueOf(2002).
           equalsIgnoreCase(_rk.getValue(GenericWebEvent.URL_EVENT_NAME))    )
        unableToFindDB = true;
    }
    
    // The conditional operator binds looser than ||, so this is (dialog on and button off) or
    // unableToFindDB. For example: dialog on with button on and no error gives false; dialog on
    // with button off gives true; dialog off with the error gives true.
    boolean alwaysRenderDialog = (isTrue(showCreateFolderDialog) && !isTrue(showCreateFolderButton)) || unableToFindDB? true : false;
    // True only when the dialog is on and the button is off. The error case never sets this flag,
    // even though it forces the dialog to render.
    boolean renderAtBottom = (isTrue(showCreateFolderDialog) && !isTrue(showCreateFolderButton))? true: false;
    
    // Booleans concatenate as "true" or "false", so the client receives literal script booleans.
    scriptTag.addTextChild("  var sImgFolder = '" + getResourcesFolder("Image") + "';\n");
    scriptTag.addTextChild("var alwaysRenderCreateFolderDialog = "+ alwaysRenderDialog + ";");
    scriptTag.addTextChild("var renderFolderDialogAtbottom = "+ renderAtBottom + ";");
    scriptTag.addTextChild("callSaveInit = true;");
    
    scriptTag.render(output);
    
    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderSaveAsJavaScript");
    }
  }
  
  /**
   * Builds the tab container. The first section is an empty div; the second holds the folder
   * browser, the name row with the save button and the description row with the optional cancel
   * button. The subclass's options follow both sections.
   */
  @Override
  public void renderEditorContents(MarkupOutput output) {
    // Trace the entry.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "renderEditorContents";
      Log.logger.entering(CLASS_NAME, methodName, output);
    }
    
    Tag allSections = getTagsFactory().newDivTag();
    allSections.setCssClass(_cssPrefix+"allSections mstrTabContainer");
    
    {
      // Left empty; it only adds a section div ahead of the browser section.
      Tag sectionTag  = allSections.addChild("div");
      sectionTag.setCssClass(_cssPrefix + "section");
    }
    {
      Tag sectionTag = allSections.addChild("div");
      sectionTag.setCssClass(_cssPrefix + "mstrBrowser");
      {
        
        renderSaveAsFolderContents(sectionTag.getContent());
        //Render report name text box
        renderSaveAsName(sectionTag.addChild("div").getContent());
        
        //Render report description text area
        renderSaveAsDescription(sectionTag.addChild("div").getContent());
      }
    }
          
    renderOptions(allSections.getContent());
    allSections.render(output);
    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "renderEditorContents";
      Log.logger.exiting(CLASS_NAME, methodName);
    }
  }
  
  /**
   * Appends a root option carrying a bare numeric value. When that ID equals saveAsObjFolder, it
   * also appends the ancestors and the current folder through obtainAncestors. If that call adds
   * nothing, because the current folder is special or a lookup fails, this root option is marked
   * selected instead. For example, with saveAsObjFolder 20 and a special current folder, the root
   * option for 20 is the selected one.
   */
  protected void updateAncestorFolderArray(ArrayList folderTags, String descriptor, int objFolderID){
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "updateAncestorFolderArray", new Object[]{folderTags, descriptor,
          String.valueOf(objFolderID)});
    }
    Tag optionTag = getTagsFactory().newTag("option");
    optionTag.addTextChild(descriptor, true);
    optionTag.setAttribute("value", String.valueOf(objFolderID));
    folderTags.add(optionTag);
    if (saveAsObjFolder == objFolderID){
      // The list size is recorded first so that the check below can tell whether obtainAncestors
      // added any options.
      int iSize = folderTags.size();
      obtainAncestors(folderTags);
      if (iSize == folderTags.size()){
        // nothing has been added
        optionTag.setAttribute("selected", "1");
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "updateAncestorFolderArray");
    }
  }
  
  /**
   * Each root entry needs two target-bean features, so the list may hold both entries, one of
   * them, or none. Root entries carry plain numbers as values, while folder entries from
   * obtainAncestors carry a "|" prefix.
   */
  protected ArrayList generateAncestorsOptionTags(){
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "generateAncestorsOptionTags");
    }
    ArrayList options = new ArrayList();
    if (_targetBean.isFeatureAvailable("public-reports") && _targetBean.isFeatureAvailable("publish"))
      updateAncestorFolderArray(options, getDescriptor(2), 7);
    if (_targetBean.isFeatureAvailable("profile-reports") && _targetBean.isFeatureAvailable("save-report-privilege"))
      updateAncestorFolderArray(options, getDescriptor(3), 20);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "generateAncestorsOptionTags", options);
    }
    return options;
  }

  /**
   * Points the given folder bean at the system folder, which changes that bean's folder, then
   * tests the granted access mask. Both bits must be present: a mask of 5 passes (5&1 is 1 and 5&4
   * is 4), while 1 fails. Any exception is logged and the result is false.
   */
  protected boolean hasReadBrowseAccess(FolderBean fb, int sysFolderID) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "hasReadBrowseAccess", new Object[]{fb, String.valueOf(sysFolderID)});
    }
    boolean hasReadAccess = false;
    boolean hasBrowseAccess = false;
    try {
      fb.setSysFolder(sysFolderID);
      // bit 1: read access, bit 4: browse access
      hasReadAccess =
          (fb.getFolderObject().getAccessGranted() &
          1) ==
          1;
      hasBrowseAccess =
          (fb.getFolderObject().getAccessGranted() &
          4) ==
          4;
    } catch (Exception ex) {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "hasReadBrowseAccess", "EXCEPTION", ex);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(
          CLASS_NAME, "hasReadBrowseAccess", String.valueOf(hasReadAccess && hasBrowseAccess));
    }
    return (hasReadAccess && hasBrowseAccess);
  }

  private boolean isSpecialFolder(WebFolder folder){
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "isSpecialFolder", folder);
    }
    boolean result = false;

    // First checks the folder ID against the sharedReportsFolderID preference, ignoring case; a
    // match returns true at once, skipping the named-folder checks.
    AppContext appContext = (AppContext) getSaveAsBean().getBeanContext();
    if(appContext != null) {
      Preferences preferences = appContext.getPreferences();
      if(preferences != null) {
        String savePathOSM = preferences.getValue("sharedReportsFolderID");
        if(folder.getID().equalsIgnoreCase(savePathOSM)) {
          return true;
        }
      }
    }

    // Any one listed named folder makes the result true. If isNamedFolder throws, the exception is
    // logged at INFO and the result stays false, since a true result would already have ended the
    // chain.
    try{
      if (folder.isNamedFolder(7))
        result = true;
      else if (folder.isNamedFolder(9))
        result = true;
      else if (folder.isNamedFolder(4))
        result = true;
      else if (folder.isNamedFolder(16))
        result = true;
      else if (folder.isNamedFolder(60))
        result = true;
      else if (folder.isNamedFolder(20))
        result = true;
      else if (folder.isNamedFolder(23))
        result = true;
    }catch(WebObjectsException e){
      Log.logger.logp(Level.INFO, CLASS_NAME, "isSpecialFolder", "Error when calling the 'isNamedFolder()' method: "+e.getMessage());
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "isSpecialFolder", String.valueOf(result));
    }
    return result;
  }
  
  /*
   * Generate n spaces depending on the value of depth
   */
  private String generateSpaces(int depth){
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "generateSpaces", String.valueOf(depth));
    }
    // For example, depth 3 gives "&nbsp;&nbsp;&nbsp;"; a depth of zero or less gives an empty
    // string.
    StringBuffer spaces = new StringBuffer();
    for (int i = 0; i < depth; i++){
      spaces.append("&nbsp;");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "generateSpaces", spaces);
    }
    return spaces.toString();
  }
  
  /*
   * It will find how many ancestors from the object to render.
   * (Stops at the first special folder)
   */
  private int obtainNumberOfAncestorsToRender(SimpleList listReverse){
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "obtainNumberOfAncestorsToRender", listReverse);
    }
    // Walks from the last index down to 1, so index 0 is never visited, and stops at the first
    // special folder. Each visible or null entry adds 1. Only the first hidden or unnamed entry
    // adds 1, and later ones add nothing even after visible entries. For example, entries 3
    // visible, 2 hidden, 1 visible give depth 3.
    int depth = 0;
    boolean addedHiddenElipse = false;
    for (int index = listReverse.size() - 1; index > 0; index--) {
      WebFolder ancestor = (WebFolder) listReverse.item(index);
      if (isSpecialFolder(ancestor))
        break;
      else{
        if (ancestor!=null && (ancestor.isHidden() || ancestor.getName() == null || ancestor.getName().length() == 0)){
          if (! addedHiddenElipse)
            depth++;
          addedHiddenElipse = true;
        }else{
          depth++;
        }
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "obtainNumberOfAncestorsToRender", String.valueOf(depth));
    }
    return depth;
  }
  
  private void obtainAncestors(ArrayList folderTags){
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "obtainAncestors", folderTags);
    }
    try {
      // A special current folder gets no ancestor options and no current-folder option, so the
      // caller's root option becomes the selected one.
      if (! isSpecialFolder(_fb.getFolderObject())){
        Tag optionTag = null;
        SimpleList listReverse = _fb.getObjectInfo().getAncestors();
        ArrayList reverseFolder = new ArrayList();
        // rowDepth is the indent of the first ancestor visited and drops by one per option added,
        // so later-visited ancestors get shallower indents.
        int rowDepth = obtainNumberOfAncestorsToRender(listReverse);
        // the current folder is one level below its deepest rendered ancestor
        int selectedDepth = rowDepth + 1;
        boolean alredyAddedHiddenElipse = false;
        if (listReverse != null){
          // Options are collected nearest-first by walking down from the last index, then reversed
          // below so the shallowest appears first. For example, entries 3 "B", 2 "A", 1 special
          // give rowDepth 2. The result is A with 1 space, B with 2 and the current folder with 3,
          // selected.
          for (int index = listReverse.size() - 1; index > 0; index--) {
            WebFolder ancestor = (WebFolder) listReverse.item(index);
            if (isSpecialFolder(ancestor))
              break;
            else{
              // A run of consecutive hidden or unnamed ancestors collapses into one "[...]" option
              // with an empty value; a visible ancestor resets the flag, so a later hidden run
              // gets its own ellipsis.
              if (ancestor!=null && (ancestor.isHidden() || ancestor.getName() == null || ancestor.getName().length() == 0)){
                if (! alredyAddedHiddenElipse){
                  optionTag = getTagsFactory().newTag("option");
                  optionTag.addTextChild(generateSpaces(rowDepth));
                  rowDepth--;
                  optionTag.addTextChild("[...]");
                  optionTag.setAttribute("value", "");
                  reverseFolder.add(optionTag);
                }
                alredyAddedHiddenElipse = true;
              }else if (ancestor != null){
                optionTag = getTagsFactory().newTag("option");
                optionTag.addTextChild(generateSpaces(rowDepth));
                rowDepth--;
                optionTag.addTextChild(ancestor.getName(), true);
                // The "|" prefix marks folder-ID values, unlike the bare numbers of the root
                // entries.
                optionTag.setAttribute("value", "|"+ancestor.getID());
                reverseFolder.add(optionTag);
                alredyAddedHiddenElipse = false;
              }
            }
          }
        }
        for (int index = reverseFolder.size()-1; index>=0; index--){
          folderTags.add(reverseFolder.get(index));
        }
        //current
        String ancestorID = String.valueOf(_fb.getFolderObject().getID());
        String ancestorName = _fb.getFolderObject().getName();
        optionTag = getTagsFactory().newTag("option");
        optionTag.addTextChild(generateSpaces(selectedDepth));
        optionTag.addTextChild(ancestorName, true);
        optionTag.setAttribute("value", "|"+ancestorID);
        optionTag.setAttribute("selected", "1");
        folderTags.add(optionTag);
      }
    }catch(WebBeanException e){
      Log.logger.logp(Level.INFO, CLASS_NAME, "obtainAncestors", "Error when calling the 'getFolderObject()' method on the '"+_fb.getName()+"' folder object: "+e.getMessage());
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "obtainAncestors");
    }
  }
  
  protected WebEvent getComboBrowseEvent() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getComboBrowseEvent");
    }
    // May return null; renderFolderBrowsingOptions checks each use of it for null.
    WebEvent ev = getSaveAsBean().getWebEvent(26006);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getComboBrowseEvent", ev);
    }
    return ev;
  }
  
  /**
   * After the parent builds the anchor, each key/value pair in _anchorAttributeInformation is
   * copied onto it as an attribute; this only happens while that field is set.
   */
  @Override
  protected AnchorTag generateAnchor(WebEvent event) {
    AnchorTag tag = super.generateAnchor(event);
    if (_anchorAttributeInformation != null) {
      
      int size = _anchorAttributeInformation.size();
      for (int index = 0; index < size; index++) {
        tag.setAttribute((String)_anchorAttributeInformation.getKey(index), (String)_anchorAttributeInformation.get(index));
      }
    }
    return tag;
  }
  
  /**
   * Writes the browse event's hidden inputs straight to output, ahead of the label and combo. The
   * combo's id is the browse event's argument name and its options come from
   * generateAncestorsOptionTags. DHTML mode submits on change; other modes add a submit button. A
   * create-folder link is added when DHTML, the dialog and the button are all enabled.
   */
  public void renderFolderBrowsingOptions(MarkupOutput output) {
    // Trace the entry.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "renderFolderBrowsingOptions";
      Log.logger.entering(CLASS_NAME, methodName, output);
    }
    Tag mainTag =getTagsFactory().newDivTag();
    
    WebEvent browseEvent = getComboBrowseEvent();
    int offset =0;
    
    String comboName = null;
    if (browseEvent != null) {
       comboName = browseEvent.getArgumentName(26015);
    }
    
    HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), offset, browseEvent, true);

    Tag labelTag = mainTag.addChild("label");
    labelTag.setAttribute("for", comboName);
    labelTag.addTextChild(getDescriptor(3178));
    
    Tag selectTag = mainTag.addChild("select");

    selectTag.setId(comboName);
    
    if (isDhtml() && browseEvent != null) {
      selectTag.setAttribute("onchange","submitSaveReportForFolderBrowse("+browseEvent.getID()+");");
    }

    ArrayList items = generateAncestorsOptionTags();
    if (items != null) {
      for (int index = 0; index < items.size(); index++){
        selectTag.addChild(  (Tag) items.get(index));
      }
    }
    
    if (!isDhtml() && browseEvent != null) {
      Tag button = HTMLHelper.newInputSubmit(String.valueOf(browseEvent.getID()), getDescriptor(110),newNamespaceEncoder());
      mainTag.addChild(button);
      button.setCssClass("mstrButton");
    }
    
    if (isDhtml() && isTrue(showCreateFolderDialog) && isTrue(showCreateFolderButton)) {
      // Set just before generateAnchor and cleared right after, so only this anchor receives the
      // href and onclick entries.
      _anchorAttributeInformation = new HashList();
      _anchorAttributeInformation.add("href", "javascript:ralrerix.bone('" + getBoneId() + "').toggleCreateFolder(true);");
      _anchorAttributeInformation.add("onclick",null);
      
      
      Tag anchorTag = generateAnchor(null);
      _anchorAttributeInformation = null;
      mainTag.addChild(anchorTag);
      Tag imgButton = anchorTag.addChild("img");
      imgButton.setId("btnCreateFolder");
      imgButton.setAttribute("alt", getDescriptor(3245));
      imgButton.setAttribute("src", _imgBlank);
      
    }
    
    mainTag.render(output);


    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "renderFolderBrowsingOptions";
      Log.logger.exiting(CLASS_NAME, methodName);
    }
  }
  

  /**
   * This will render the description TextBox.
   * @param output
   */
  public void renderSaveAsDescription(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderSaveAsDescription", output);
    }
    // Argument 26004 of the save event is the same key getObjectDescription reads back, so a
    // resubmitted description refills the text area.
    String argumentName =  getArgumentName(getSaveEvent(),26004);
    Tag labelTag = getTagsFactory().newTag("label");
    labelTag.addTextChild(getDescriptor(1154));
    labelTag.setAttribute("for", argumentName);    
    labelTag.render(output);
    Tag textAreaTag =getTagsFactory().newTag("textarea");
    textAreaTag.setId(argumentName);
    textAreaTag.setAttribute("rows", "4");
    textAreaTag.setAttribute("cols", "26");
    if (isDhtml()) {
      textAreaTag.setAttribute("onkeypress","return CheckTextAreaMaxLength(this,250);");
      textAreaTag.setAttribute("onkeyup","return LimitTextAreaMaxLength(this,250);");
    }
    textAreaTag.addTextChild(getObjectDescription(), true);
    textAreaTag.render(output);
    
    WebEvent cancelEvent = getCancelEvent();
    // The cancel button and its hidden inputs appear only when getCancelEvent returns an event.
    if (cancelEvent  != null) {
        Tag closeBtn = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent.getID()), getDescriptor(221),
                                                 newNamespaceEncoder());
        closeBtn.setCssClass("mstrButton");
        closeBtn.render(output);
        HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, cancelEvent, true);
    }

    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderSaveAsDescription");
    }    
  }
  
  public void renderSaveAsName(MarkupOutput output) {
   
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderSaveAsName", output);
    }
    WebEvent saveEvent = getSaveEvent();
    // Argument 26003 is the same key getObjectName reads back from the request, so the field
    // refills with a resubmitted name.
    String argumentName = getArgumentName(saveEvent, 26003);
    Tag labelTag = getTagsFactory().newTag("label");
    labelTag.addTextChild(getDescriptor(getStringValue(saveLabelID)));
    labelTag.setAttribute("for", argumentName);    
    labelTag.render(output);
    
    Tag inputTextBox = HTMLHelper.newInputText(argumentName, getObjectName(), "28", "244", newNamespaceEncoder());
    inputTextBox.setCssClass("mstrInputText");
    // In DHTML mode, each key press sends the save and cancel event IDs to the client so that
    // Enter can submit the save.
    if (isDhtml()) {
      inputTextBox.setAttribute("onkeydown","ralrerix.bone('"+getBoneId()+"').submitSaveForEnterKey(this,'"+String.valueOf(saveEvent.getID()) +"','"+String.valueOf(getCancelEvent().getID())+"', arguments[0]);");
    }
    inputTextBox.render(output);
    
    // The label text comes from saveLabelID, while this button's label comes from
    // saveButtonLabelID.
    Tag saveBtn = HTMLHelper.newInputSubmit(String.valueOf(saveEvent.getID()), getDescriptor(getStringValue(saveButtonLabelID)),
                                             newNamespaceEncoder());
    saveBtn.setCssClass(_cssPrefix + "mstrButton");
    saveBtn.render(output);
    // Trace the exit.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderSaveAsName");
    }    
  }

  
  /**
   * Creates a bare editor bound to the SaveAsBean and named after it. The image path comes from
   * the app context and is empty when there is none. Display flags are reset to 0 and then one
   * flag is added; renderFolderCreateOptionsDialog then renames the editor and adds another flag.
   */
  protected Editor generateSimpleEditor() {
    // Trace the entry.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "generateSimpleEditor";
      Log.logger.entering(CLASS_NAME, methodName);
    }

    AppContext appContext = getSaveAsBean().getAppContext();
    Editor editor = GuiElementFactory.getInstance().newEditor(appContext);
    String resourcesFolder = "";
    if (appContext != null) {
      resourcesFolder = appContext.getResourcesFolder("Image");
    }
    editor.setWebComponent(getSaveAsBean());
    editor.setName(getSaveAsBean().getName());
    editor.setImageBasePath(resourcesFolder);
    editor.setUseIFrame(false);
    editor.setDisplayFlags(0);
    editor.appendDisplayFlag(32);
    
    editor.setContentsCss("body");
    editor.setGlobalContentCss("pane");
    editor.setGlobalCss("mstrDialogBone");
    editor.setTitleCss("titlebar");
    editor.setUseDHTMLForEditorClose(false);
    editor.setSpaceAfterEditor(false);
    // Return the results.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "generateSimpleEditor";
      Log.logger.exiting(CLASS_NAME, methodName, editor);
    }
    return editor;
  }
  
  
  public void renderOverwriteTitle(MarkupOutput output) {
    output.append(getOverwriteTitle());
  }
  
  /**
   * Overridable; renderOverwriteContents uses this for both the title text and the help button's
   * window id.
   */
  public String getOverwriteTitle() {
    return getDescriptor(3179);
  }
  
  public abstract void renderOverwriteMessage(MarkupOutput output);
  
  public abstract void renderOptions(MarkupOutput output);
  
  public abstract void renderOverwriteButtonBar(MarkupOutput output);

  /**
   * Mirrors renderConfirmationContents with id divSaveConfirmOverwrite, except that the subclass
   * message goes directly into the message div with no messageHeader wrapper.
   */
  public void renderOverwriteContents(MarkupOutput output) {
    // Trace the entry.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderOverwriteContents", output);
    }
    
    final Tag overwriteTag  = getTagsFactory().newDivTag();
    overwriteTag.setCssClass(_cssPrefix + "mstrDialogBone");
    overwriteTag.setId("divSaveConfirmOverwrite");
    {
      //Render Title
      final Tag titleBar = overwriteTag.addChild("div");
      titleBar.setCssClass(_cssPrefix + "mstrDialogTitleBar");
      final Tag titleTxt = titleBar.addChild("span");
      titleTxt.setCssClass(_cssPrefix + "mstrDialogTitle");
      renderOverwriteTitle(titleTxt.getContent());
      final Tag titleButtonBar = getTagsFactory().newSpanTag();
      titleButtonBar.setCssClass("mstrDialogTitleButtonBar");
      renderHelpButton(titleButtonBar.getContent(),
                      getOverwriteTitle());
      
      titleBar.addChild(titleButtonBar);
    }
    {//Render body
      final Tag dialogBody = overwriteTag.addChild("div");
      dialogBody.setCssClass(_cssPrefix + "mstrDialogBody");
      final Tag messageTag = dialogBody.addChild("div");
      messageTag.setCssClass(_cssPrefix + "message");
      renderOverwriteMessage(messageTag.getContent());     
    }
    
    {//Render Buttons
      final Tag buttonBar = overwriteTag.addChild("div");
      buttonBar.setCssClass(_cssPrefix + "mstrDialogButtonBar");
      renderOverwriteButtonBar(buttonBar.getContent());
    }
    overwriteTag.render(output);
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderOverwriteContents");
    }
  }
  
  /**
   * Same link as the one in renderFolderBrowsingOptions, under the same three conditions, but
   * built directly and with the mstrIcon-btn class on the image.
   */
  public void renderCreateFolderButton(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderCreateFolderButton", output);
    }
    if (isDhtml() && isTrue(showCreateFolderButton) && isTrue(showCreateFolderDialog)) {
      AnchorTag anchorTag = getTagsFactory().newAnchorTag();
      ImageTag imgTag = (ImageTag) anchorTag.addChild("img");
      anchorTag.setAttribute("href","javascript:ralrerix.bone('"+ getBoneId() +"').toggleCreateFolder(true);");
      imgTag.setAlt(getDescriptor(3245));
      imgTag.setSrc(_imgBlank);
      imgTag.setId("btnCreateFolder");
      imgTag.setCssClass("mstrIcon-btn");
      anchorTag.render(output);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderCreateFolderButton");
    }
  }

  public boolean isEmptyList() {
    // A null list and an empty list both count as empty.
    List contents = _oeBean.getContents();
    return contents == null || contents.size() == 0;
  }

  /**
   * Obtains the object name for the save as operation.
   * This method will obtain the name from the 'sReportName' request key if it exists.
   * If it's missing, it will try the save event's object name argument. If that is missing too,
   * it will use the display name of the target bean.
   * @return see description
   */
  protected String getObjectName() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getObjectName");
    }
    
    // Computed once per instance. Precedence is the sReportName key, then argument 26003 of the
    // save event, then the target's display name. For example, if sReportName is "Q1" and the
    // argument is "Q2", the result is "Q1".
    if (_objectName == null) {
      try {
        String argName = getArgumentName(getSaveEvent(),26003);
        if (_rk.getValue("sReportName") == null) {
          if (_rk.getValue(argName) == null) {
            _objectName = _targetBean.getDisplayName();
          } else {
            _objectName = _rk.getValue(argName);
          }
        } else {
          _objectName = _rk.getValue("sReportName");
        }
        String doubleEncoded = _rk.getValue("doubleEncodeSaveAs");
        // The name may arrive double-encoded; decode it when requested.
         if (_objectName != null && doubleEncoded != null &&
                  "true".equals(doubleEncoded)) {
           _objectName = WebURLDecoder.doubleDecode(_objectName, "UTF-8");
       }                                                                       
      } catch (WebBeanException ex) {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "getObjectName", 
                "Could not retrieve object name, setting to empty.");
        _objectName =  "";
      } catch (Exception ex) {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "getObjectName", 
                "Could not decode object name, setting to empty.");
        _objectName =  "";
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getObjectName", _objectName);
    }
    return _objectName;
  }
  
  /**
   * Obtains the object description for the save as operation.
   * This method will obtain the description from the 'sReportDesc' request key if it exists.
   * If it's missing, it will try the save event's object description argument. If that is
   * missing too, it will use the description of the target bean's object.
   * @return see description
   */
  protected String getObjectDescription() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getObjectDescription");
    }
    // Computed once per instance. Precedence is the sReportDesc key, then argument 26004 of the
    // save event, then the description of the target bean's object info.
    if (_objectDescription == null) {
       try {
        String argName = getArgumentName(getSaveEvent(),26004);
        if (_rk.getValue("sReportDesc") == null) {
          if (_rk.getValue(argName) == null) {
            _objectDescription = _targetBean.getObjectInfo().getDescription();
          } else{
            _objectDescription = _rk.getValue(argName);
          }
        } else {
            _objectDescription = _rk.getValue("sReportDesc");
        }
        String doubleEncoded = _rk.getValue("doubleEncodeSaveAs");
        // Decodes twice only when doubleEncodeSaveAs is exactly "true", as for the name.
        if (_objectDescription != null && doubleEncoded != null &&
            "true".equals(doubleEncoded)) {
            _objectDescription = WebURLDecoder.doubleDecode(_objectDescription, "UTF-8");
        }                          
      } catch (WebBeanException ex) {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "getObjectDescription", "Could not retrieve object description, setting to empty.",ex);
        // Failures cache an empty description, so the lookup is not retried.
        _objectDescription =  "";
      } catch (Exception ex) {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "getObjectDescription", "Could not retrieve object description, setting to empty.",ex);
        _objectDescription =  "";
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getObjectDescription", _objectDescription);
    }
    return _objectDescription;
  }

  /**
   * Must be implemented by subclasses to return the WebEvent to call when
   * the save button is pressed.
   * @return WebEvent The WebEvent object to attach to the server event.
   */
  protected abstract WebEvent getSaveEvent();

  /**
   * Returns the web event for the "no" or "cancel" button of the overwrite dialog,
   * which selects the current folder. The event is created once and then reused.
   * @return WebEvent The WebEvent to attach to the "no" or "cancel" button, or null.
   */
  protected WebEvent getCancelOverwriteEvent() {
    // Trace the entry.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "getCancelOverwriteEvent";
      Log.logger.entering(CLASS_NAME, methodName);
    }
    if (_cancelEvent == null) {
      // Uses event 3013 from the folder bean and sets argument 3014 to the folder's object ID.
      _cancelEvent = _fb.getWebEvent(3013);
      if (_cancelEvent != null) {
        try {
          _cancelEvent.setArgumentValue(3014, _fb.getObjectID());
        }
        catch(WebBeanException e){
          Log.logger.logp(Level.INFO, CLASS_NAME, "getCancelOverwriteEvent", "Error when calling the 'getObjectID()' method on the '"+_fb.getName()+"' folder object: "+e.getMessage());
        }
      }
    }
    // Trace the results.
    if (Log.logger.isLoggable(Level.FINE)) {
    	String methodName = "getCancelOverwriteEvent";
      Log.logger.exiting(CLASS_NAME, methodName, _cancelEvent);
    }
    return _cancelEvent;
  }
  
  protected WebEvent getBrowseParentEvent(){
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getBrowseParentEvent");
    }
    // Taken from the parent of the folder bean. Argument 2023 becomes "20" when the save folder
    // text is "23" or "20" and "7" otherwise; for example "5" or an object ID gives "7". If
    // getObjectID throws, 2023 is already set but 1001 is not.
    WebEvent ev = _fb.getParent().getWebEvent(2001);
    if (ev != null){
      try{
      	if (!getSaveAsBean().getSaveAsFolder().equalsIgnoreCase(String.valueOf(23)) && !getSaveAsBean().getSaveAsFolder().equalsIgnoreCase(String.valueOf(20))){
          ev.setArgumentValue(2023, String.valueOf(7));
        }else{
          ev.setArgumentValue(2023, String.valueOf(20)); 
        }
        ev.setArgumentValue(1001, _fb.getObjectID());        
      }catch(WebBeanException e){
          Log.logger.logp(Level.INFO, CLASS_NAME, "getBrowseParentEvent", "Error when calling the 'getObjectID()' method on the '"+_fb.getName()+"' folder object: "+e.getMessage());
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getBrowseParentEvent", ev);
    }
    return ev;
  }

  protected WebEvent getReturnToEvent(){
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getReturnToEvent");
    }
    // The same event ID that getCancelEvent uses as its default.
    WebEvent retEv = _fb.getWebEvent(3026);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getReturnToEvent", retEv);
    }
    return retEv;
  }

  /**
   * Returns the web event that must be called when the cancel button is pressed. When the
   * save dialog comes from a prompt and a reprompt event exists, the cancel event and the
   * reprompt event are combined into a continue-execution event.
   * If this method returns a null value, it indicates that the cancel button should not be rendered.
   * @return WebEvent The WebEvent to attach to the cancel button.
   */
  @Override
  protected WebEvent getCancelEvent() {
    // Trace the entry.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "getCancelEvent";
      Log.logger.entering(CLASS_NAME, methodName);
    }
    WebEvent cancelEvent;
    // get the cancel event from the folder
    cancelEvent = _fb.getWebEvent(3026);
    // Only prompt mode with a non-null reprompt event replaces the default. Because
    // getRepromptEvent returns null here, only a subclass override reaches that branch. The
    // replacement is event 1024001 from the SaveAsBean, returned even if it is null or not a
    // GenericMultipleEvents.
    if (_sab.getIsFromPrompt()){
        WebEvent repromptEvent = getRepromptEvent();
        if (repromptEvent != null){
            WebEvent contEvent = getSaveAsBean().getWebEvent(1024001);
            // Cancel is added before reprompt, so the combined event holds them in that order.
            if (contEvent != null && contEvent instanceof GenericMultipleEvents){
                ((GenericMultipleEvents)contEvent).addEvent(cancelEvent);
                ((GenericMultipleEvents)contEvent).addEvent(repromptEvent);
            }
            cancelEvent = contEvent;
        }
    }
    // Trace the results.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "getCancelEvent";
      Log.logger.exiting(CLASS_NAME, methodName, cancelEvent);
    }
    return cancelEvent;
  }
  
  /**
   * Returning null keeps getCancelEvent on the plain folder cancel event; subclasses override this
   * to enable the combined event.
   */
  protected WebEvent getRepromptEvent(){
      return null;
  }
  
  /**
   * @deprecated Not called by this transform.
   */
  @Deprecated
  protected WebEvent getHelpEvent(){
    // Trace the entry.    
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "getHelpEvent";
      Log.logger.entering(CLASS_NAME, methodName);
    }
    WebEvent helpEvent;
    // Sets argument 3037 to "Save.htm" whenever the folder bean supplies event 3046.
    helpEvent = _fb.getWebEvent(3046);
    if (helpEvent != null) {
      helpEvent.setArgumentValue(3037, "Save.htm");
    }
    // Trace the results.
    if (Log.logger.isLoggable(Level.FINE)) {
      String methodName = "getHelpEvent";
      Log.logger.exiting(CLASS_NAME, methodName, helpEvent);
    }
    return helpEvent;
  }
  
  /**
   * Returns the web event that must be called when the create folder button is clicked.
   * 
   * @return The WebEvent to attach to the create folder button.
   */
  protected WebEvent getCreateFolderEvent() {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getCreateFolderEvent");
    }
    // get the create folder event from the folder
    WebEvent createFolderEvent = _fb.getWebEvent(2002);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getCreateFolderEvent" , createFolderEvent);
    }
    return createFolderEvent;
  }

  /**
   * Uses this transform's cancel event as the editor's close event.
   */
  @Override
  protected void initEditor(Editor editor) {
    // The parent initializes first, and the settings below then override any of the same settings
    // it made; the name matches generateSimpleEditor's default.
    super.initEditor(editor);
    editor.setCloseEvent(getCancelEvent());
    editor.setUseDHTMLForEditorClose(false);
    editor.setName(getSaveAsBean().getName());
    editor.setGlobalCss("mstrDialogBone");
  }
  
  /**
   * Both dialogs use help type "user" and the confirmOWHelpTopic topic. The help title is
   * descriptor 2409 with its "###" marker replaced by the given window id.
   */
  private void renderHelpButton(MarkupOutput output, String windowId) {
    HelpHelper.renderHelpButton(output,"user" ,getStringValue(confirmOWHelpTopic),
                                StringUtils.replaceString(getDescriptor(2409), "###", windowId),
                                _bean, 
                                getAppContext());
  }
  @Override
  protected void renderJavascript(MarkupOutput output) {
    // In DHTML mode the okBtnId property must be set before super renders the script, or it would
    // not be included.
    if (isDhtml()) {
      getClientSideHelper().getBonePropertiesGenerator().setProperty("okBtnId", getSaveEvent().getID());
    }
    super.renderJavascript(output);
  }

	 @Override
	 protected SelectTag getAncestorsSelectTag() {
	  // Recent-folder options are appended after whatever the parent put in the select tag.
	  SelectTag selectTag = super.getAncestorsSelectTag();
	  addRecentOption(selectTag);
	  return selectTag;
	 }

	 private void addRecentOption(SelectTag selectTag)
	 {
	  Preferences preferences = getAppContext().getPreferences();
	  String[] recentIDs = null;
	  // "recentFolders" is a comma-separated list of IDs; an empty or missing value adds nothing.
	  String recentFolderIDs = preferences.getValue("recentFolders");
	  if (!StringUtils.isEmpty(recentFolderIDs))
	  {
	   recentIDs = recentFolderIDs.split(",");
	  }

	  WebObjectSource objectSource = getAppContext().getAppSessionManager().getActiveSession().getFactory()
	      .getObjectSource();

	  List recentOptions = new ArrayList();
	  if (recentIDs != null)
	  {
	   for (int i = 0; i < recentIDs.length; ++i)
	   {
	    // Entries holding the literal text "null" are skipped without a lookup.
	    if (!(recentIDs[i].equals("null")))
	    {
	     try
	     {
	      // Each ID is fetched as type 8 and turned into an indented option. A failed lookup is
	      // logged and skipped, so for "A,null,B" where A fails, only B is added.
	      Tag option = getOption(objectSource.getObject(recentIDs[i], 8, true), "&nbsp&nbsp");
	      recentOptions.add(option);
	     } catch (WebObjectsException weorr) {
	      Log.logger.logp(Level.SEVERE, CLASS_NAME, "addRecentOption", "EXCEPTION", weorr);
	     }
	    }
	   }
	  }

	  // The disabled grey header option is added only when at least one recent folder resolved,
	  // and it precedes those options.
	  if (recentOptions.size() > 0)
	  {
	   Tag recentTag = getTagsFactory().newTag("option");
	   recentTag.addTextChild(getDescriptor(14354));
	   recentTag.setAttribute("disabled", "");
	   recentTag.setAttribute("style", "color: #999999");

	   selectTag.addChild(recentTag);
	   for (Tag option : (List<Tag>)recentOptions)
	   {
	    selectTag.addChild(option);
	   }
	  }
	 }
  
}
