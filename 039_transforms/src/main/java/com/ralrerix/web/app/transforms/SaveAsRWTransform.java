/*
 * Builds the save-as dialog for a report or document target bean (cast to RWBean), extending the
 * report save-as transform. It renders the prompt-answer radio group, the name-translation
 * checkbox, the confirmation buttons, the overwrite message and an error button. The constructor
 * marks the inherited formal parameters as NOT_USED. initializeTransform must run before any
 * render method that reads request values through _rk. Save and cancel-overwrite events are built
 * on first request, stamped with the target folder ID, and then reused by later render calls on
 * the same instance.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SaveAsBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameterImpl;

/**
 * Most rendering choices switch between two descriptor sets depending on whether the target bean
 * reports the rw-ive-mode-available feature.
 */
public class SaveAsRWTransform extends SaveAsReportTransform {
    /**
     * Cached by getSaveEvent; it stays null while the bean has no event 26005, so each call
     * retries the lookup until one is found.
     */
    private WebEvent _saveEvent;
    private WebEvent _cancelEvent; // event used when you cancel overwrite
    /**
     * Request keys of the current request, assigned in initializeTransform; they stay null until
     * that call.
     */
    private RequestKeys _rk;
    /**
     * Chosen prompt option, "1", "2" or "3", recomputed by each renderPromptOptions call.
     */
    private String _PromptOption = "";
    /**
     * Becomes true once option "2" or "3" is rendered as checked; while it is false, option "1" is
     * checked as the fallback.
     */
    private boolean bPromptSelected = false;
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SaveAsRWTransform";

    /**
     * Each cast assumes the inherited parameter object is a FormalParameterImpl; any other
     * implementation would throw ClassCastException during construction.
     */
    public SaveAsRWTransform ()
    {
        super();
        
        // not used annotation values.
        ((FormalParameterImpl) saveNonPromptedEmbedFilterEmbedTemplate).setAnnotation(FormalParameterAnnotation.NOT_USED);
        ((FormalParameterImpl) saveNonPromptedEmbedFilterLinkedTempalte).setAnnotation(FormalParameterAnnotation.NOT_USED);
        
        ((FormalParameterImpl) saveNonPromptedLinkedFilterEmbedTempalte).setAnnotation(FormalParameterAnnotation.NOT_USED);
        ((FormalParameterImpl) saveNonPromptedLinkedFilterLinkedTempalte).setAnnotation(FormalParameterAnnotation.NOT_USED);
        
        ((FormalParameterImpl) savePromptedEmbedFilterEmbedTemplate).setAnnotation(FormalParameterAnnotation.NOT_USED);
        ((FormalParameterImpl) savePromptedEmbedFilterLinkedTempalte).setAnnotation(FormalParameterAnnotation.NOT_USED);
        
        ((FormalParameterImpl) savePromptedLinkedFilterEmbedTempalte).setAnnotation(FormalParameterAnnotation.NOT_USED);
        ((FormalParameterImpl) savePromptedLinkedFilterLinkedTempalte).setAnnotation(FormalParameterAnnotation.NOT_USED);

        ((FormalParameterImpl) savePromptedFilter).setAnnotation(FormalParameterAnnotation.NOT_USED);
        ((FormalParameterImpl) savePromptedTemplate).setAnnotation(FormalParameterAnnotation.NOT_USED);
        
        ((FormalParameterImpl) saveNonPromptedFilter).setAnnotation(FormalParameterAnnotation.NOT_USED);
        ((FormalParameterImpl) saveNonPromptedTemplate).setAnnotation(FormalParameterAnnotation.NOT_USED);
        
        ((FormalParameterImpl) showSaveAsOptions).setAnnotation(FormalParameterAnnotation.NOT_USED);

    }

    public void initializeTransform(Transformable targetBean) {

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeTransform", targetBean);
        }
        
        super.initializeTransform(targetBean);
    
        // Must follow super.initializeTransform, because getSaveAsBean depends on the target bean
        // that call sets up.
        _rk = this.getSaveAsBean().getAppContext().getRequestKeys();
    
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }
    
    /**
     * Renders a form with one submit button inside a div with id appErrBox, posting event 2048001
     * of the root bean for the current object.
     */
    public void renderErrorButton(MarkupOutput output) {
        SaveAsBean saveAsBean = super.getSaveAsBean();
        WebEvent webEvent = saveAsBean.getRoot().getWebEvent(2048001);
        // Without the event there is nothing to post, so no markup is written at all.
        if (webEvent == null) {
            return;
        }
        try {
            webEvent.setArgumentValue(2048001, ((RWBean)this.getSaveAsBean().getTargetBean()).getObjectID());
            // Argument 2048092 becomes "1" when the document-html-view-mode feature is available,
            // otherwise "2".
            if (this.isFeatureAvailable("document-html-view-mode") == true) {
                webEvent.setArgumentValue(2048092, String.valueOf(1));
            }
            else {
                webEvent.setArgumentValue(2048092, String.valueOf(2));
            }
            Tag appErrBox = TagsFactory.getInstance().newDivTag();
            appErrBox.setId("appErrBox");
            appErrBox.setCssClass("mstrAlert");
            Tag form = getEventManager().generateForm();
            appErrBox.addChild(form);
            form.addChild(HTMLHelper.newInputSubmit(String.valueOf(webEvent.getID()), getDescriptor(3758), newNamespaceEncoder()));
            HTMLHelper.generateHiddenInputsForEvent(form.getContent(),newHiddenInputBuilder(),this.indent,webEvent);
            // Output is written only here, so a WebBeanException thrown earlier leaves the output
            // untouched and is only logged.
            appErrBox.render(output);
        }
        catch (WebBeanException webbeanexception) {
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.SaveAsRWTransform", "renderErrorButton", "EXCEPTION", webbeanexception);
        }
    }

    /**
     * For an expired job the passed message is ignored and descriptor 3982 is returned; every
     * other status is handled by the superclass.
     */
    public String getErrorMessage(int status, String message) {
        String ret = null;
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getErrorMessage", new Object[]{String.valueOf(status), message});
        }
        if (isJobExpired(status)) {
            ret = this.getDescriptor(3982);
        }
        else {
            ret = super.getErrorMessage(status,message);
        }
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getErrorMessage", ret);
        }
        return ret;
    }

    /**
     * Empty override, so no save-as tabs are rendered for this target.
     */
    public void renderSaveAsTabs(MarkupOutput output) {
    }

    public void renderPromptOptions(MarkupOutput output) {

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderPromptOptions", output);
        }

        boolean prompted = this.isPrompted();
        int saveFlags = this.getPreSaveAsFlags();
        // The save event also names the prompt argument, so the radio buttons post under the name
        // the save event reads.
        WebEvent saveEvent = getSaveEvent();
        String promptArgName = getArgumentName(saveEvent, 26005);

        // prompt properties should only be shown for prompted reports and documents
        if (prompted) {

            // A value already in the request wins over the object's pre-save-as flags, so a
            // re-rendered dialog keeps the user's choice.
            _PromptOption = this._rk.getValue(promptArgName);
           
            // Defaults from the flags: -1 (also what getPreSaveAsFlags returns on failure) and 2
            // give "2", 4 gives "1", and 0 gives "3". For example, no request value with flags 4
            // yields "1", so only the third radio button is checked.
            if (_PromptOption == null || _PromptOption.equalsIgnoreCase("") ) {

                if (saveFlags == -1) {
                    _PromptOption = "2";
                }       
                else if (saveFlags == 4) 
                {
                    _PromptOption = "1";
                }
                else if (saveFlags == 2)
                {
                    _PromptOption = "2";
                }
                else if (saveFlags == 0)
                {
                    _PromptOption = "3";
                }
            }

            Tag header = this.getTagsFactory().newDivTag();
            header.setCssClass(_cssPrefix + "title");
            header.addTextChild(this.getDescriptor(3165));
            header.render(output);
            
            Tag hasDefsOption = this.getTagsFactory().newDivTag();
            hasDefsOption.setCssClass(_cssPrefix + "chk");
            
            if (_PromptOption.equalsIgnoreCase("2"))
                bPromptSelected = true;

            // Each radio id is the argument name plus "_" plus its value, for example name_2, so
            // the matching label's for attribute selects it.
            Tag opt3 = HTMLHelper.newInputRadio(promptArgName, "2", _PromptOption.equalsIgnoreCase("2"), newNamespaceEncoder());
            hasDefsOption.addChild(opt3);
            String id = promptArgName + "_2";
            opt3.setAttribute("id", id);
            Tag opt3Label = hasDefsOption.addChild("label");
            opt3Label.setAttribute("for", id);
            opt3Label.addTextChild(this.getDescriptor(3234));
            hasDefsOption.render(output);

            Tag hasNoDefsOption = this.getTagsFactory().newDivTag();
            hasNoDefsOption.setCssClass(_cssPrefix + "chk");
            
            if (_PromptOption.equalsIgnoreCase("3"))
                bPromptSelected = true;

            Tag opt2 = HTMLHelper.newInputRadio(promptArgName, "3", _PromptOption.equalsIgnoreCase("3"), newNamespaceEncoder());
            hasNoDefsOption.addChild(opt2);
            String id1 = promptArgName + "_3";
            opt2.setAttribute("id", id1);
            Tag opt2Label = hasNoDefsOption.addChild("label");
            opt2Label.setAttribute("for", id1);
            opt2Label.addTextChild(this.getDescriptor(3235));
            hasNoDefsOption.render(output);   

            Tag execOption = this.getTagsFactory().newDivTag();
            execOption.setCssClass(_cssPrefix + "chk");
            
            // Posts Prompted=true with the form whenever the prompt options are shown.
            execOption.addChild(HTMLHelper.newInputHidden("Prompted", "true", newNamespaceEncoder()));
            
            // Option "1" is also checked when neither "2" nor "3" was selected, so the group
            // always has a checked button.
            Tag opt1 = HTMLHelper.newInputRadio(promptArgName, "1",(_PromptOption.equalsIgnoreCase("1") || !bPromptSelected) , newNamespaceEncoder());
            execOption.addChild(opt1);
            String id2 = promptArgName + "_1";
            opt1.setAttribute("id", id2);
            Tag opt1Label = execOption.addChild("label");
            opt1Label.setAttribute("for", id2);
            opt1Label.addTextChild(this.getDescriptor(3233));
            execOption.render(output);
        }
        
        if( Log.logger.isLoggable(Level.FINE) ) {
             Log.logger.exiting(CLASS_NAME, "renderPromptOptions");
        }

    }

    /**
     * Carries the prompt option and language option from the current request into the
     * overwrite-confirmation form as hidden inputs; a value missing from the request is not
     * written.
     */
    protected void renderOverwriteSaveFlags(MarkupOutput output, WebEvent cancelWebEvent) {
        WebEvent saveEvent = getSaveEvent();

        String promptArgName = this.getArgumentName(saveEvent, 26005);
        String _PromptOption = this._rk.getValue(promptArgName);
        if (_PromptOption != null) {
            ((Tag)HTMLHelper.newInputHidden(promptArgName, _PromptOption, newNamespaceEncoder())).render(output);
        }
        
        // The language argument name comes from the cancel event passed in, not from the save
        // event used for the prompt argument.
        String langArgument = this.getArgumentName(cancelWebEvent, 26030);
        String langOption = this._rk.getValue(langArgument);
        if (langOption != null) {
            ((Tag)HTMLHelper.newInputHidden(langArgument, langOption, newNamespaceEncoder())).render(output);
        }
    }

    /**
     * Returns false if the target bean throws, so callers then render no prompt options.
     */
    protected boolean isPrompted() {

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isPrompted");
        }

        boolean prompted = false;
        try {
            prompted = ((RWBean)this.getSaveAsBean().getTargetBean()).isPrompted();            
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.INFO, CLASS_NAME, "isPrompted", "Error when calling the 'isPrompted()' method: "+wbe.getMessage());
        }

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isPrompted", String.valueOf(prompted));
        }

        return prompted;
    }
    
    /**
     * Returns -1 if the object info cannot be read, which renderPromptOptions maps to option "2".
     */
    protected int getPreSaveAsFlags() {
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getPreSaveAsFlags");
        }
        
        int saveFlags = -1;

        try {
            saveFlags = ((RWBean)this.getSaveAsBean().getTargetBean()).getObjectInfo().getPreSaveAsFlags();
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.INFO, CLASS_NAME, "getPreSaveAsFlags", "Error when calling the 'getPreSaveAsFlags()' method: "+wbe.getMessage());
        }
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getPreSaveAsFlags", String.valueOf(saveFlags));
        }

        return saveFlags;
    }
    
    /**
     * The 'save' event used by the save-as boxes.
     */
    protected WebEvent getSaveEvent() 
    {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSaveEvent");
        }
        if (this._saveEvent == null) 
        {
            this._saveEvent = this.getSaveAsBean().getWebEvent(26005);
            if (this._saveEvent != null) 
            {
                try {                   
                    // The folder ID is set only when the event is first created; later calls
                    // return the cached event as it stands.
                    this._saveEvent.setArgumentValue(26007, this.getSaveAsBean().getFolderBean().getObjectID());
                }
                catch (WebBeanException wbe) 
                {
                    Log.logger.logp(Level.INFO, CLASS_NAME, "getSaveEvent", "Error when calling the 'getObjectID()' method on a Folder Bean: "+wbe.getMessage());
                }
            }
        }
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSaveEvent", this._saveEvent);
        }
        return this._saveEvent;
    }
    
    /**
     * Same lazy caching as getSaveEvent, for event 3102, with the folder ID stamped into argument
     * 26007 at creation.
     */
    protected WebEvent getCancelOverwriteEvent() 
    {
        if(Log.logger.isLoggable(Level.FINE)) 
        {
            Log.logger.entering(CLASS_NAME, "getCancelOverwriteEvent");
        }
        if (this._cancelEvent == null) 
        {
            this._cancelEvent = this.getSaveAsBean().getWebEvent(3102);
            try 
            {                   
                this._cancelEvent.setArgumentValue(26007, this.getSaveAsBean().getFolderBean().getObjectID());
            }
            catch (WebBeanException wbe) 
            {
                Log.logger.logp(Level.INFO, CLASS_NAME, "getCancelOverwriteEvent", "Error when calling the 'getObjectID()' method on a Folder Bean: "+wbe.getMessage());
            }
        }
        if(Log.logger.isLoggable(Level.FINE)) 
        {
            Log.logger.exiting(CLASS_NAME, "getCancelOverwriteEvent", this._cancelEvent);
        }
        return this._cancelEvent;
    }
    
    /**
     * Builds the event that opens the newly saved object; it returns null when the bean has no
     * event with the chosen ID.
     */
    public WebEvent getExecuteEvent()
    {
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getExecuteEvent");
        }

        WebEvent executionEvent = null;

        // The cast assumes the save-as target is an RWBean; any other bean type throws
        // ClassCastException.
        RWBean reportBean = (RWBean)this.getSaveAsBean().getTargetBean();

        String saveAsReportID = this.getSaveAsBean().getSaveAsNewReportID();
        int defaultView = reportBean.getViewMedia().getDefaultMode();

        int eventId = 2048001;
        // Only in IVE mode with default view 8192 does the event switch from 2048001 to 3140.
        if (isIVEMode() && (defaultView == 8192)) 
        {
            // return to IVE for IVE reports
            eventId = 3140;
        }
        executionEvent = this.getSaveAsBean().getWebEvent(eventId);

        if(executionEvent != null) 
        {
            executionEvent.setArgumentValue(2048001, saveAsReportID);
            // Sends the visualization mode only when Visualization recognises it as a
            // visualization mode, otherwise "0"; a failed lookup already yields 0.
            executionEvent.setArgumentValue(2048109, Visualization.isObjectInVisualizationMode(getVisualizationMode(reportBean)) ? String.valueOf(getVisualizationMode(reportBean)) : String.valueOf(0));
            executionEvent.setArgumentValue(2048174, String.valueOf(defaultView));
        }
        if (Log.logger.isLoggable(Level.FINE)) 
        {
            Log.logger.exiting(CLASS_NAME, "getExecuteEvent", executionEvent);
        }
        return executionEvent;
    }
    
    /**
     * Swallows WebBeanException and returns 0 in that case.
     */
    private int getVisualizationMode(RWBean reportBean)
    {
        int ret = 0;
        try
        {
            ret = reportBean.getVisualizationViewMode();
        }
        catch (WebBeanException wbe)
        { /* ignore */ }
        return ret;
    }

    /**
     * Wraps the advanced options in a div with id divAdvanced, rendering them into the div's
     * content before the div itself is written.
     */
    public void renderOptions(MarkupOutput output) {
        Tag div = this.getTagsFactory().newDivTag();
        div.setCssClass(_cssPrefix + "advanced");
        div.setId("divAdvanced");
        this.renderSaveAsAdvancedOptions(div.getContent());
        div.render(output);
    }
    
    protected AnchorTag generateAnchor(WebEvent event){
        AnchorTag anchor = super.generateAnchor(event);

        return anchor;
    }

    /**
     * Writes a labelled group box holding prompt and language columns only when at least one of
     * them applies, then adds a resolveOnly hidden input if the bean requests it.
     */
    public void renderSaveAsAdvancedOptions(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSaveAsAdvancedOptions", output);
        }
        boolean prompted = isPrompted();
        boolean hasOtherLanguages = hasOtherNameTranslations();

        // isPrompted and hasOtherNameTranslations are each evaluated once here and reused for the
        // column decisions.
        if (prompted || hasOtherLanguages) {
            Tag title = getTagsFactory().newTag("label");
            title
                .addTextChild(getDescriptor(702));            
            title.render(output);

            Tag advancedOptDiv = getTagsFactory().newDivTag();
            advancedOptDiv
                .setCssClass(_cssPrefix + "mstrFields");

            if (prompted) {

                Tag columnDiv = advancedOptDiv.addChild("div");
                columnDiv
                    .setCssClass(_cssPrefix + "group");                
                renderPromptOptions(columnDiv.getContent());
            }
            if (hasOtherLanguages) {

                Tag columnDiv = advancedOptDiv.addChild("div");
                columnDiv
                    .setCssClass(_cssPrefix + "group");                
                renderLanguagesOptions(columnDiv.getContent());
            }
            
            // The spacer div follows the columns inside the same container.
            advancedOptDiv.addChild("div").setCssClass(_cssPrefix + "mstrSpacer");
            advancedOptDiv.render(output);
        } else {
            // Reached only when prompted is false, so renderPromptOptions writes no markup here.
            renderPromptOptions(output);
        }
        SaveAsBean saveAsBean = getSaveAsBean();
        // Keeps the resolve-only state in the posted form so the next request sees it.
        if (saveAsBean.getResolveOnly()) {
            ((Tag)HTMLHelper.newInputHidden("resolveOnly", "true", newNamespaceEncoder())).render(output);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSaveAsAdvancedOptions");
        }
    }

    /**
     * Renders a title and a checkbox that posts value "1" under the save event's argument 26030
     * when the object has other name translations.
     */
    public void renderLanguagesOptions(MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderLanguagesOptions", output);
        }

        if (hasOtherNameTranslations()) {
            // add header
            Tag header = getTagsFactory().newDivTag();
            header
                .setCssClass(_cssPrefix + "title");
            header
                .addTextChild(getDescriptor(7541));            
            header.render(output);
            
            // add translation checkbox
            Tag checkDiv = getTagsFactory().newDivTag();
            checkDiv.setCssClass(_cssPrefix + "chk");
            String checkOptionArgName = this.getSaveEvent().getArgumentName(26030);
            checkDiv
                .addChild(HTMLHelper.newInputCheck(checkOptionArgName, "1", "1".equals(this.getPreferenceValue("copyNameTranslations")), newNamespaceEncoder()));
            // add translation text
            Tag localizedText = TagsFactory.getInstance().newTag("label");
            localizedText
                .setAttribute("for", checkOptionArgName);
            localizedText
                .addTextChild(getDescriptor(9762));
            checkDiv
                .addChild(localizedText);
            checkDiv.render(output);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderLanguagesOptions");
        }
    }



    /**
     * Writes up to two independent forms: a continue button for the return-to event and a run
     * button for the execute event.
     */
    public void renderConfirmationButtonBar(MarkupOutput output) {
        
        WebEvent returnToEvent = getReturnToEvent();
        if (returnToEvent != null) {
            SaveAsBean sab = this.getSaveAsBean();
            // The return form is written only when the bean both has a return-to event and allows
            // the continue button.
            if (sab.getShowContinueBtn()) {
                this.getEventManager().generateOpenFormForEvent(output, 0, returnToEvent, "", "post");
                HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, returnToEvent);
                String buttonLabel;
                // Design mode takes descriptor 5575; otherwise IVE mode picks 15455 and other
                // modes 3817.
                if (sab.getIsFromDesignMode()) {
                    buttonLabel = this.getDescriptor(5575);
                } else {
                    buttonLabel = this.getDescriptor(isIVEMode() ? 15455 : 3817);
                }
                Tag returnButton = HTMLHelper.newInputSubmit("RunReportFromSave", buttonLabel, newNamespaceEncoder());
                returnButton.setCssClass(this._cssPrefix + "mstrButton");
                returnButton.render(output);
                if (sab.getResolveOnly()) {
                    ((Tag)HTMLHelper.newInputHidden("resolveOnly", "true", newNamespaceEncoder())).render(output);
                }
                output.append("</form>\n");
            }
        }
        
        // The run form needs the document-html-view-mode feature and a default view mode other
        // than 0.
        if (isFeatureAvailable("document-html-view-mode") && (((RWBean)getSaveAsBean().getTargetBean()).getDefaultViewMode() != 0)) {
        // get execute report event
            WebEvent executeEvent = getExecuteEvent();
            if (executeEvent != null) {
                getEventManager().generateOpenFormForEvent(output, 0, executeEvent, "", "post");   
                String buttonLabel = this.getDescriptor(isIVEMode() ? 15456 : 3818);
                Tag runButton = HTMLHelper.newInputSubmit(String.valueOf(executeEvent.getID()), buttonLabel, newNamespaceEncoder());
                runButton.setCssClass(this._cssPrefix + "mstrButton");
                runButton.render(output);
                // Here the hidden inputs follow the submit button, unlike the return form, which
                // writes them first.
                HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, executeEvent, true);
                output.append("</form>\n");
            }
        }
    }

    /**
     * When the save target already exists, shows an overwrite warning with the requested object
     * name highlighted; otherwise the superclass renders the message.
     */
    public void renderOverwriteMessage(MarkupOutput output) {

        Tag msg = null;

        if (this.getSaveAsBean().getSaveAsObjectDuplicate())
        {
            WebEvent cancelEvent = this.getSaveEvent(); // the same event posts both Save and save overwrite
            
            String objectIDName = this.getArgumentName(cancelEvent, 26003);
            // The name is read from the current request under the save event's argument 26003.
            String objectIDVal = this._rk.getValue(objectIDName);

            // The request value is HTML-encoded before being placed inside the span markup.
            String highlighted = "<span class=\"mstrHighlighted\">" + HTMLHelper.encode(objectIDVal) + "</span>";

            msg = this.getTagsFactory().newDivTag();
            msg.setCssClass("message");

            String errorDescriptor =  this.getDescriptor(isIVEMode() ? 3347 : 3836);
            // The "##" marker in the descriptor is replaced with the highlighted name; descriptor
            // 3347 is used in IVE mode, 3836 otherwise.
            String msgString = StringUtils.replaceString(errorDescriptor, "##", highlighted);
            msg.addTextChild(msgString);

            msg.render(output);
        }
        else
        {
            super.renderOverwriteMessage(output);
        }

    }

    public String getConfirmationTitle()
    {
        // IVE mode uses descriptor 15453, other modes 3819.
        return this.getDescriptor(isIVEMode() ? 15453 : 3819);
    }

    /**
     * Empty override, so no separate advanced options dialog is produced; the options are rendered
     * inline by renderOptions.
     */
    public void renderAdvancedOptionsDialog(MarkupOutput output) {		
        // Render nothing
    }
    
    /**
     * Builds a re-prompt event from the target bean's event 2048030 with argument 2048059 set to
     * "true".
     */
    protected WebEvent getRepromptEvent()
    {
        WebEvent repromptEvent = this.getSaveAsBean().getTargetBean().getWebEvent(2048030);
        
        repromptEvent.setArgumentValue(2048059, "true");
        
        String originPath = this.getSaveAsBean().getSaveAsOriginPath(); 
        repromptEvent.setSourcePath(originPath + ".2048030"); // Distribute the event to the proper report
        
        return repromptEvent;
    }

    private boolean isIVEMode()
    {
        // Reads the feature from the inherited target bean field rather than from the save-as
        // bean.
        return _targetBean.isFeatureAvailable("rw-ive-mode-available");
    }
}
