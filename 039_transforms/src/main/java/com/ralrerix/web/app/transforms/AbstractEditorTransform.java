package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.app.beans.ViewBeanParserBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * The AbstractEditorTransform serves as the base class for editor transforms. It holds the formal parameters
 * and rendering logic that are common across the various editors.
 **/

public abstract class AbstractEditorTransform extends com.ralrerix.web.app.transforms.AbstractAppTransform {

    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractEditorTransform";

    /**
     * Formal parameter constants
     */
    public static final String FP_EDITOR_ELEMENTS = "editorElements";
    public static final String FP_TITLE_LABEL_ID          = "titleLabelID";
    public static final String FP_TITLE_LABEL             = "titleLabel";
    public static final String FP_APPLY_LABEL_ID          = "applyLabelID";
    public static final String FP_APPLY_LABEL             = "applyLabel";
    public static final String FP_OK_LABEL_ID             = "okLabelID";
    public static final String FP_OK_LABEL                = "okLabel";
    public static final String FP_NAVIGATE_ON_SUBMIT      = "navigateOnSubmit";
    public static final String FP_CANCEL_LABEL_ID         = "cancelLabelID";
    public static final String FP_CANCEL_LABEL            = "cancelLabel";
    public static final String FP_CLOSE_LABEL_ID          = "closeLabelID";
    public static final String FP_CLOSE_LABEL             = "closeLabel";
    public static final String FP_APPLY_JS                = "applyJS";
    public static final String FP_OK_JS                   = "okJS";
    public static final String FP_CANCEL_JS               = "cancelJS";
    public static final String FP_CLOSE_JS                = "closeJS";
	public static final String FP_CLOSE_EVENT			  = "closeEvent";
    public static final String FP_DHTML_CLOSE             = "dhtmlClose";
    public static final String FP_CLOSE_IMAGE             = "closeImage";
    public static final String FP_RENDER_FORM             = "renderForm";
    public static final String FP_USE_JS_IN_BONE          = "useJSInBoneInfrastructure";
    public static final String FP_CAN_AUTO_SIZE           = "canAutoSize";
    public static final String FP_EDITOR_CONTENTS_STYLE   = "editorContentsStyle";
    public static final String FP_EDITOR_SUBTYPE          = "editorSubType";
    public static final String FP_EDITOR_LAYOUT_FILE      = "editorLayoutFile";
    public static final String FP_INCLUDE_DYNAMIC_SCRIPT  = "includeDynamicScript";
    public static final String FP_DISABLE_OK_BUTTON       = "disableOKButton";


    public FormalParameter editorElements;
    public FormalParameter titleLabelID;
    public FormalParameter applyLabelID;
    public FormalParameter okLabelID;
    public FormalParameter cancelLabelID;
    public FormalParameter closeLabelID;
    public FormalParameter titleLabel;
    public FormalParameter applyLabel;
    public FormalParameter okLabel;
    public FormalParameter cancelLabel;
    public FormalParameter closeLabel;
    public FormalParameter renderForm;
    public FormalParameter editorLayoutFile;
    public FormalParameter applyJS;
    public FormalParameter okJS;
    public FormalParameter navigateOnSubmit;
    public FormalParameter cancelJS;
    public FormalParameter closeJS;
	public FormalParameter closeEvent;
    public FormalParameter dhtmlClose;
    public FormalParameter canAutoSize;
    public FormalParameter editorContentsStyle;
    public FormalParameter editorSubType;
    public FormalParameter closeImage;
    public FormalParameter includeDynamicScript;
    public FormalParameter disableOKButton;



    private AppComponent _editor;

    protected String _helpTopic = "";
    protected String _helpType = "none";

    @Deprecated
    public FormalParameter helpPage;

    public FormalParameter helpType;
    public FormalParameter helpTopic;

    @Deprecated
    public static final String FP_HELP_PAGE               = "helpPage";

    public static final String FP_HELP_TYPE               = "helpType";
    public static final String FP_HELP_TOPIC              = "helpTopic";



    /**
     * This method constructs the AbstractEditorTransform class.
     */
    public AbstractEditorTransform()
    {
        // Each parameter is registered with a type code, a default value and a description. Type
        // code 4 is used here with Boolean defaults.
        editorLayoutFile = addFormalParameter(FP_EDITOR_LAYOUT_FILE, 1, "", "Indicates the name of the definition file associated with the editor.");
        setAnnotation(editorLayoutFile, FormalParameterAnnotation.USABLE);

    	// The default of 127 sets the seven lowest display flag bits, which include 1, 2 and 64,
    	// the ones tested in this class.
    	editorElements = addFormalParameter(FP_EDITOR_ELEMENTS, 2, 127,
                "Indicates the elements to display by the editor. The flags are taken from the EnumEditorDisplayFlags enumeration.");
        setAnnotation(editorElements, FormalParameterAnnotation.USABLE);
        
        titleLabelID = addFormalParameter(FP_TITLE_LABEL_ID, 1, "", "Indicates the title label id according to the application's resource buldles.");
        setAnnotation(titleLabelID, FormalParameterAnnotation.USABLE);

        applyLabelID = addFormalParameter(FP_APPLY_LABEL_ID, 1, "mstrWeb.134", "Indicates the apply label id according to the application's resource buldles.");
        setAnnotation(applyLabelID, FormalParameterAnnotation.USABLE);

        okLabelID = addFormalParameter(FP_OK_LABEL_ID, 1, "mstrWeb.1442", "Indicates the OK label id according to the application's resource buldles.");
        setAnnotation(okLabelID, FormalParameterAnnotation.USABLE);

        cancelLabelID = addFormalParameter(FP_CANCEL_LABEL_ID, 1, "mstrWeb.2140", "Indicates the cancel label id according to the application's resource buldles.");
        setAnnotation(cancelLabelID, FormalParameterAnnotation.USABLE);

        titleLabel = addFormalParameter(FP_TITLE_LABEL, 1, "", "Indicates the title label when no title id is provided.");
        setAnnotation(titleLabel, FormalParameterAnnotation.USABLE);

        applyLabel = addFormalParameter(FP_APPLY_LABEL, 1, "", "Indicates the apply label when no title id is provided.");
        setAnnotation(applyLabel, FormalParameterAnnotation.USABLE);

        okLabel = addFormalParameter(FP_OK_LABEL, 1, "", "Indicates the OK label when no title id is provided.");
        setAnnotation(okLabel, FormalParameterAnnotation.USABLE);

        cancelLabel = addFormalParameter(FP_CANCEL_LABEL, 1, "", "Indicates the cancel label when no title id is provided.");
        setAnnotation(cancelLabel, FormalParameterAnnotation.USABLE);

        dhtmlClose = addFormalParameter(FP_DHTML_CLOSE, 4, Boolean.TRUE, "Indicates if the close action will be executed using dhtml.");
        setAnnotation(dhtmlClose, FormalParameterAnnotation.USABLE);

        renderForm = addFormalParameter(FP_RENDER_FORM, 4, Boolean.FALSE, "Indicates whether the editor will create its own form.");
        setAnnotation(renderForm, FormalParameterAnnotation.USABLE);

        applyJS = addFormalParameter(FP_APPLY_JS,1,"", "Indicates JavaScript functionality to be invoked when \'Apply\' buttons is pressed.");
        setAnnotation(applyJS, FormalParameterAnnotation.USABLE);

        okJS = addFormalParameter(FP_OK_JS,1,"", "Indicates JavaScript functionality to be invoked when \'OK\' buttons is pressed.");
        setAnnotation(okJS, FormalParameterAnnotation.USABLE);

        cancelJS = addFormalParameter(FP_CANCEL_JS,1,"", "Indicates JavaScript functionality to be invoked when \'Cancel\' buttons is pressed.");
        setAnnotation(cancelJS, FormalParameterAnnotation.USABLE);

        closeJS = addFormalParameter(FP_CLOSE_JS,1,"", "Indicates JavaScript functionality to be invoked when \'Close\' buttons is pressed.");
        setAnnotation(closeJS, FormalParameterAnnotation.USABLE);

        canAutoSize = addFormalParameter(FP_CAN_AUTO_SIZE, 4, Boolean.FALSE, "Indicates whether the editor can auto-size to show the contents");
        setAnnotation(canAutoSize, FormalParameterAnnotation.USABLE);

        editorContentsStyle = addFormalParameter(FP_EDITOR_CONTENTS_STYLE, 1, "", "This is the style to be used by the div containing the contents of the editor");
        setAnnotation(editorContentsStyle, FormalParameterAnnotation.USABLE);

        editorSubType = addFormalParameter(FP_EDITOR_SUBTYPE, 1, "", "This is the value for the STY attribuet used by the div container of the editor");
        setAnnotation(editorSubType, FormalParameterAnnotation.USABLE);

        includeDynamicScript = addFormalParameter(FP_INCLUDE_DYNAMIC_SCRIPT,4,Boolean.TRUE, "Indicates whether dynamic scripts will be included while rendering the page.");
        // Unlike the other parameters, this one is annotated as IGNORED.
        setAnnotation(includeDynamicScript, FormalParameterAnnotation.IGNORED);

        navigateOnSubmit = addFormalParameter(FP_NAVIGATE_ON_SUBMIT, 4, Boolean.FALSE, "Indicates if the editor will move to a new page after the user clicks on the OK button.");
        setAnnotation(navigateOnSubmit, FormalParameterAnnotation.USABLE);
        setAnnotation(navigateOnSubmit, FormalParameterAnnotation.USABLE);

        helpPage = addFormalParameter(FP_HELP_PAGE, 1, "", "Indicates the sub page for the help.");
        setAnnotation(helpPage, FormalParameterAnnotation.USABLE);

        helpType = addFormalParameter(FP_HELP_TYPE, 1, "user", "Indicates the type of help.");
        setAnnotation(helpType, FormalParameterAnnotation.USABLE);

        helpTopic = addFormalParameter(FP_HELP_TOPIC, 1, "", "Indicates the help topic for the help.");
        setAnnotation(helpTopic, FormalParameterAnnotation.USABLE);

        disableOKButton = addFormalParameter(FP_DISABLE_OK_BUTTON, 4, Boolean.FALSE, "Indicates whether to disable the OK button.");
        setAnnotation(disableOKButton, FormalParameterAnnotation.USABLE);

        // Every editor transform starts with type "editor" and client script class mstrEditorImpl,
        // and subclasses may change these afterwards.
        type.setValue("editor");
        scriptClass.setValue("mstrEditorImpl");
    }

    /**
     * This method initializes the AbstractEditorTransform class.
     */
    public void initializeTransform(Transformable transformable)
    {
        super.initializeTransform(transformable);
        _editor = (AppComponent)transformable;
        // This is published before any rendering happens, so the client script knows whether
        // submitting OK leaves the page.
        getClientSideHelper().getBonePropertiesGenerator().setProperty("navigateOnSubmit", isTrue(navigateOnSubmit));
        
        // When the output is not DHTML, the width parameter is emptied so that a fixed width does
        // not override the static CSS.
        if (!isDhtml()) {
            width.setValue("");  	// if we render static css then the width should be overwritten.
        }
    }


    /**
     * This method renders the main contents of the editor. Each derived editor should provide an implementation
     * with the contents it actually needs to render.
     */
    public abstract void renderEditorContents(MarkupOutput output);

    /**
     * This method transforms the bean for a request in error.
     * @param output the output to append generated markup to.
     */
    public void transformForRequestInError(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"transformForRequestInError",output);
        }

        String errorTitle = getErrorTitle(null);
        String errorMessage = getErrorMessage(null);
        boolean jobExpiredFlag = false;
        WebBeanError webBeanError = getWebBeanErrorInfo();

        Editor editor = GuiElementFactory.getInstance().newEditor(getAppContext());
        initEditor(editor);
        // The error view clears the two lowest display flags and keeps every other bit from
        // editorElements, so with the default 127 the result is 124.
        int emptyDisplayFlags = getIntValue(editorElements) & ~3;
        editor.setDisplayFlags(emptyDisplayFlags);
        // The cancel button of the error view carries the OK label, looked up by okLabelID, which
        // serves as both id and fallback text.
        editor.setCancelLabel(getDescriptor(getStringValue(okLabelID), getStringValue(okLabelID)));

        if (null != webBeanError){
            // If job expired, let the parent transform render the error.
            if (isJobExpired(webBeanError.getErrorCode())){
                jobExpiredFlag = true;
                super.transformForRequestInError(output);
                }
            else{
                errorTitle = getErrorTitle(webBeanError.getErrorCode());
                errorMessage = getErrorMessage(webBeanError.getErrorCode(), webBeanError.getErrorMessage());
            }
        }

        if (!jobExpiredFlag) {
            displayError(editor.getContents(), CLASS_NAME,"transformForRequestInError",null,errorTitle,errorMessage, true);
        }

        output.append(editor.renderElement());

        // If we are dealing with an editor, we might be in a case where the activeDragMode is set to something. For
        // that we might want to set the rectangle. We will deal with that here.

        if (getIntValue(dragMode)  > 0 ) {
        	Tag dragRectangle = getTagsFactory().newDivTag();
        	dragRectangle.setId(getID() + "_dg");
            dragRectangle.setCssClass("mstrDragRect");
            dragRectangle.render(output);
        }

        /*
         * Render the JavaScript.
         */
        renderJavascript(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,"transformForRequestInError");
        }
    }

    /**
     * Returns the web bean error info.
     * @return the first error found on the child beans or the target bean, or null if there is none.
     */
    public WebBeanError getWebBeanErrorInfo(){
        WebBeanError error = null;
        if (null != _editor){
            int count = _editor.getChildCount();
            // The loop stops at the first child bean that reports an error, so later children are
            // never checked. Children that are not beans are skipped.
            for (int i = 0; i < count && (null == error); i++){
                WebComponent c = _editor.getChild(i);
                if (c instanceof WebBean){
                    WebBean b = (WebBean)c;
                    error = b.getErrorInfo();
                }
            }
            
            // The target bean is consulted only when no child has reported an error. When _editor
            // is null, the method returns null.
            if (null == error){
            	WebComponent targetBean = _editor.getTargetBean();
            	if (null != targetBean && targetBean instanceof WebBean){
                    WebBean b = (WebBean)targetBean;
                    if (null != b.getErrorInfo()) {
                    	 error = b.getErrorInfo();
                    }
            	}
            }
            
        }
        return error;
    }

    /**
     * This method transforms for a SUCCESSFUL request.
     */
    public void transformForRequestSuccessful(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,"transformForRequestSuccessful",output);

        ClientLog.logStartTime ( getID()+"EditorTransform", output);
        renderEditor(output);

        // If we are dealing with an editor, we might be in a case where the activeDragMode is set to something. For
        // that we might want to set the rectangle. We will deal with that here.

        if (getIntValue(dragMode)  > 0 ) {
        	Tag dragRectangle = getTagsFactory().newDivTag();
        	dragRectangle.setId(getID() + "_dg");
            dragRectangle.setCssClass("mstrDragRect");
            dragRectangle.render(output);
        }

        /*
         * Render the JavaScript.
         */
        renderJavascript(output);
        ClientLog.logEndTime(getID()+"EditorTransform", output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,"transformForRequestSuccessful");
    }

    /**
     * Renders the editor.
     * @param output the MarkupOutput to add the editor structure to.
     */
    public void renderEditor(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,"renderEditor",output);

        Editor editor = GuiElementFactory.getInstance().newEditor(getAppContext());
        initEditor(editor);

        // Flag value 64 in editorElements controls whether subclass contents are rendered at all.
        // Without it the editor frame renders empty.
        if(checkLevel(64, editorElements)) {
            renderEditorContents(editor.getContents());
        }

        // When renderForm is true, the editor markup is nested in a generated form, and hidden
        // inputs for event 5005 are written into that form first.
        if (isTrue(renderForm))
        {
        	Tag form = generateForm();
        	form.setId(getID() + "_form");

            WebEvent event = _editor.getWebEvent(5005);
            // The final argument is true only when the output format of the component equals 2.
            HTMLHelper.generateHiddenInputsForEvent(form.getContent(), newHiddenInputBuilder(),0,event,_editor.getOutputFormat() == 2 );


            MarkupOutput editorOutput = renderEditorElement(editor);
            form.getContent().append(editorOutput);
            
            // Only view-parser beans with a non-empty active view key add the hidden activeViewID
            // input, so a null or empty key adds nothing.
            if (_editor instanceof ViewBeanParserBean ) {
            	String activeViewKey = ((ViewBeanParserBean)_editor).getActiveViewKey();
            	if ( activeViewKey != null && activeViewKey.length() > 0 ) {
            		Tag activeViewID = (Tag) HTMLHelper.newInputHidden("activeViewID",activeViewKey,newNamespaceEncoder());
            		activeViewID.render(form.getContent());
            	}
            	
            }
            
            // if there was an onSubmit javascript provided. Add it to the form tag.
            String extraOnSubmitJS = getOnSubmitJS();
            // Extra onsubmit script is added after any handler the form already has and never
            // replaces it. For example, "a();" followed by "b();" gives "a();b();".
            if (StringUtils.isNotEmpty(extraOnSubmitJS)){
            	String fullOnSubmitJS = "";
            	String onSubmitAttribute = form.getAttribute("onsubmit");
            	if (StringUtils.isNotEmpty(onSubmitAttribute))
            		fullOnSubmitJS = onSubmitAttribute + extraOnSubmitJS;
            	else
            		fullOnSubmitJS = extraOnSubmitJS;
            	form.setAttribute("onsubmit", fullOnSubmitJS);
            }
            form.render(output);
        }
        else
        {
            MarkupOutput editorOutput = editor.renderElement();
            output.append(editorOutput);
        }


        // The OK button id is passed to the client only when an OK event exists and display flag 1
        // is set.
        if (null != editor && null != editor.getOkEvent() && (0 != (editor.getDisplayFlags() & 1))){
            getClientSideHelper().getBonePropertiesGenerator().setProperty("okBtnId", editor.getOkEvent().getID());
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,"renderEditor");
    }
    
    /*
     * This method retrieves a form with the submit event and the description of the 
     * object being edited.
     * 
     * @return Tag the form tag that would be used to send the editing request
     */
    protected Tag generateForm() {
    	// The form comes from the event manager for this component, and the iframe setting is
    	// passed through to it.
    	return getEventManager().generateForm(_editor, isTrue(iframeEnabled));	
    }
    
    /**
     * This returns no extra onsubmit script by default. Subclasses can override it to add script
     * to the generated form.
     */
    protected String getOnSubmitJS() {
    	return "";
    }

    /**
     * This method initializes the Editor element for rendering.
     *
     * @param editor Editor the element to be initialized.
     */

    protected void initEditor(Editor editor)
    {
        String globalCss = "mstrPanelPortrait";

        // In a dialog, the dialog bone CSS is used and the trailing space after the editor is
        // suppressed.
        if (isDialog()) {
            globalCss = "mstrDialogBone";
            editor.setSpaceAfterEditor(false);
        }
        editor.setWebComponent(_editor);
        editor.setGlobalCss(globalCss);
        editor.setGlobalContentCss("pane");
        editor.setDisplayFlags(getIntValue(editorElements));
        editor.setApplyLabel(getDescriptor(getStringValue(applyLabelID), getStringValue(applyLabel)));
        editor.setOKLabel(getDescriptor(getStringValue(okLabelID), getStringValue(okLabel)));
        editor.setCancelLabel(getDescriptor(getStringValue(cancelLabelID), getStringValue(cancelLabel)));
        // The title is HTML-encoded before it is handed to the editor. An empty title leaves the
        // editor title unset.
        BasicHTMLEncoder encoder = new BasicHTMLEncoder();
        String editorTitle = getEditorTitle();
        if (StringUtils.isNotEmpty(editorTitle)){
            editor.setTitle(encoder.encode(editorTitle).toString());
        }
        editor.setUseDHTMLForEditorClose(isTrue(dhtmlClose));
        // disable the OK Button if the property is set
        if (isTrue(disableOKButton)) {
        	// Button index 2 is disabled when the disableOKButton parameter is set.
        	editor.setButtonDisabled(2, true);
        }
        
        String applyToEmit = getStringValue(applyJS);
        String okToEmit = getStringValue(okJS);
        String cancelToEmit = getStringValue(cancelJS);
        String closeToEmit = getStringValue(closeJS);

        // An empty cancel or close script falls back to closeEditor(), so both buttons always have
        // a handler before the bone prefix below is added.
        if (0 == cancelToEmit.length()) {
            cancelToEmit = "closeEditor();";
        }
        if (0 == closeToEmit.length()) {
            closeToEmit = "closeEditor();";
        }
        
        // Under DHTML with a script class, each non-empty handler is scoped to this bone. For
        // example, okJS "ok();" with id "W1" becomes ralrerix.bone('W1').ok();.
        if (null != getScriptClass() && getScriptClass().length() > 0 &&  isDhtml()) {
            // Wrap all the JS methods with the bone here.
            if (applyToEmit.length() > 0) {
                applyToEmit ="ralrerix.bone('"+getID()+"')."+applyToEmit;
            }
            if (okToEmit.length() > 0) {
                okToEmit = "ralrerix.bone('"+getID()+"')."+okToEmit;
            }
            if (cancelToEmit.length() > 0) {
                cancelToEmit = "ralrerix.bone('"+getID()+"')."+cancelToEmit;
            }
            if (closeToEmit.length() > 0) {
                closeToEmit = "ralrerix.bone('"+getID()+"')."+closeToEmit;
            }
        }

        editor.setApplyJS(applyToEmit);
        editor.setOkJS(okToEmit);
        editor.setCancelJS(cancelToEmit);
        editor.setCloseJS(closeToEmit);

        editor.setUseIFrame(isTrue(iframeEnabled));
        editor.setFormId(getID() + "_form");
        editor.setCanAutoSize(isTrue(canAutoSize));
        editor.setCssPrefix(getStringValue(cssPrefix));

        // A layout file is applied only when editorLayoutFile is non-empty.
        if (getStringValue(editorLayoutFile) != null && getStringValue(editorLayoutFile).length() > 0) {
                editor.setEditorDefinitionLayout(getStringValue(editorLayoutFile));
        }
        initHelp(editor);
    }


    /**
     * The help values are copied into fields so that subclasses can read what was given to the
     * editor.
     */
    protected void initHelp(Editor editor) {

        _helpType = getStringValue(helpType);
        _helpTopic = getStringValue(helpTopic);

        editor.setHelpType(_helpType);
        editor.setHelpTopic(_helpTopic);

    }


    /**
     * This method retrieves the label for the title of the editor. By default, it retrieves the id and value from the label values.
       This method can be overriden by subclasses to get the title in a different fashion.
     */
    protected String getEditorTitle() {
        return getDescriptor(getStringValue(titleLabelID), getStringValue(titleLabel));
    }


    /**
     *  This method registers the BONE element
     **/
     protected void renderJavascript(MarkupOutput output) {
         // Bone registration, and the beanName property it needs, happen only for DHTML output.
         if (isDhtml()) {
            getClientSideHelper().getBonePropertiesGenerator().setProperty("beanName", _bean.getName());
		    renderRegisterBone(output);
        }

    }



    /** Renders the editor element and returns the generated markup.
    **/
    protected MarkupOutput renderEditorElement(Editor editor){
        return editor.renderElement();
    }

    /**
     * Helper method that reads the data from the appropriate formal parameters and adds a class
     * to the div.
     * @return the div tag that should go around the content
     */
    public Tag getDivTagAroundContents()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,"getDivTagAroundContents");

        Tag contents = getTagsFactory().newDivTag();
        String type = getStringValue(editorSubType);
        String style = getStringValue(editorContentsStyle);
        // The content style gets the CSS prefix, so a prefix "x" with style "Pane" gives the class
        // "xPane".
        if (null != style && 0 < style.length()) {
            contents.setCssClass(_cssPrefix+style);
        }
        if (null != type && 0 < type.length()) {
            contents.setAttribute("STY",type);
        }
        // An auto-sized editor lets its contents overflow visibly, while one that is not
        // auto-sized scrolls them.
        if (isTrue(canAutoSize)) {
            contents.setStyle("overflow:visible;");
        } else {
            contents.setStyle("overflow:auto;");
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,"getDivTagAroundContents");

        return contents;
    }

    /**
     * This method is meant to help set focus to the proper field on the editor. if no one calls this method, then there will be no
     * focus set by the standard code.
     * @param fieldId  at string indicating the id of the element that should receive focus.
     */
    protected void setFocusFieldId(String fieldId){
        // Focus is set only when a caller supplies a field id. Without this call, no focus
        // property is sent to the client.
        getClientSideHelper().getBonePropertiesGenerator().setProperty("focusFieldId", fieldId);
    }

}
