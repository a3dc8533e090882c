/*
 * Drives the prompt editor's tab manager page when the target is a PromptDefinitionAppBean. It
 * renders the editor body with an optional save confirmation, registers client-side script classes
 * and bone properties, and picks a help topic from the prompt type. It also serves the object
 * browser by resolving the project ID from the active session and caching flattened context folder
 * lists and selected paths per object type. initHelp stores the editor that shouldRenderHelpButton
 * reads, so the help button stays hidden until initHelp has run. Several small public accessors
 * return fixed or pass-through values.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.app.ObjBrowserFolderLinks;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PromptDefinitionAppBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.webapi.StringWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PromptEditorTabManagerTransform extends HelpOnCBTabManagerTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptEditorTabManagerTransform";

    private Editor _editor;

    /**
     * Cache keyed by object type and filled together with selectedPath by
     * buildFlattenedContextFolderList. Entries are never removed, so each type is built once per
     * instance unless the built list is null, in which case every lookup builds it again.
     */
    private HashMap<Integer, List<?>> flattenedAncestorList = new HashMap();

    /**
     * Selected path per object type, read from the StringWrapper filled during the same build as
     * flattenedAncestorList.
     */
    private HashMap<Integer, String> selectedPath = new HashMap();
    
    @Override
    protected boolean shouldRenderHelpButton() {
        // display flag 0x10 suppresses the help button
        return _editor != null && ((_editor.getDisplayFlags() & 0x10) == 0);
    }
    
    /**
     * Render the the successful save prompt message after the prompt save sucessfully
     * 
     * @param pdbean
     * @param _out
     */
    public void renderConfirmationSuccessfulMessage(PromptDefinitionAppBean pdbean, MarkupOutput _out) {

        try {
            if(pdbean != null) {
                // The object name is HTML-encoded and then wrapped in bold tags before it is
                // substituted for "##" in descriptor 3336.
                String promptName = "<b>" + HTMLHelper.encode(pdbean.getPromptDefinitionBean().getObjectName()) + "</b>";
                // prompt saved confirmation message
                Tag messageDiv = getTagsFactory().newTag("p");
                messageDiv.setId("message-before-grid");
                messageDiv.setCssClass("message-before-grid");
                messageDiv.addTextChild(StringUtils.replaceString(getDescriptor(3336), "##", promptName));
                messageDiv.render(_out);
            }
        } catch (UnmodifiableException e) {
            // Both failures are logged at WARNING and swallowed, so the caller goes on rendering
            // without the message.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderConfirmationSuccessfulMessage", e.getMessage(), e);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderConfirmationSuccessfulMessage", e.getMessage(), e);
        }
    }

    public void renderEditorContents(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderEditorContents", out);

        // show the promt has changed dirty tag
        if(_tabManagerBean.getTargetBean() instanceof PromptDefinitionAppBean){
            final PromptDefinitionAppBean bean = (PromptDefinitionAppBean) _tabManagerBean.getTargetBean();
            bean.setChanged(true);

            // After a successful save, the sub-block is switched off and the confirmation is
            // rendered ahead of the layout. The isSaved bone property is set on both branches, so
            // the client receives it whenever the target is a PromptDefinitionAppBean.
            if (bean.isPromptSavedSuccessful()) {
                setRenderSubBlock(false);
                getClientSideHelper().getBonePropertiesGenerator().setProperty("isSaved", true);
                renderConfirmationSuccessfulMessage(bean, out);
            }else{
                getClientSideHelper().getBonePropertiesGenerator().setProperty("isSaved", false);
            }
        }

        Tag layoutBody = getTagsFactory().newDivTag();
        layoutBody.setAttribute("sty", "body");
        // renderLayout fills the div's content and returns false when no layout was rendered. In
        // that case the control bar and the tab container body are written into the same div
        // instead.
        if(! renderLayout(layoutBody.getContent())) {
            renderControlBar(layoutBody.getContent());
            renderTabContainerBody(layoutBody.getContent());
        }
        layoutBody.render(out);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderEditorContents");
    }
    protected void renderJavascript(MarkupOutput out) {
        // These bone properties are set before delegating to the superclass. confirmMessage
        // carries the save prompt built from the prompt name by getConfirmSaveMessage.
        getClientSideHelper().getBonePropertiesGenerator().setProperty("primaryBone", true);
        getClientSideHelper().getBonePropertiesGenerator().setProperty("confirmMessage", getConfirmSaveMessage());

        addDynamicScriptClass("mstrPromptDefTabImpl");
        addDynamicScriptClass("mstrPromptDefTabManImpl");
        addDynamicScriptClass("mstrPromptDefCommandsImpl");
        addDynamicScriptClass("mstrPromptDefImpl");

        super.renderJavascript(out);
    }

    /** 
     * Init help 	
     */
    protected void initHelp(Editor ei) {
        // Stores the editor read by shouldRenderHelpButton; until this runs, that method returns
        // false.
        _editor = ei;
        _helpType = "user";
        ei.setHelpType("user");
        // Stays 0, and so falls to the default topic, when the target is not a
        // PromptDefinitionAppBean or has no prompt definition bean.
        int promptType = 0;

        if(_tabManagerBean.getTargetBean() instanceof PromptDefinitionAppBean){
            final PromptDefinitionAppBean bean = (PromptDefinitionAppBean) _tabManagerBean.getTargetBean();

            if (bean.getPromptDefinitionBean() != null){
                promptType = bean.getPromptDefinitionBean().getPromptType();
            }
        }

        // Default topic, kept when the type matches no case. Type 3 defers to initQualPromptHelp,
        // and type 4, for example, yields Object_prompts.htm.
        _helpTopic = "Creating_prompts.htm";
        switch (promptType) {
        case 1:
            _helpTopic = "Value_prompts.htm";
            break;
        case 2:
            _helpTopic = "Attribute_element_list_prompts.htm";
            break;
        case 3:
            initQualPromptHelp();
            break;
        case 4:
            _helpTopic = "Object_prompts.htm";
            break;
        default: // prompt type is unknown
            break;
        }

        // Both the editor and the field receive the final topic; for type 3, initQualPromptHelp
        // has already written _helpTopic.
        ei.setHelpTopic(_helpTopic);
        _editorInstance = ei;
    }

    private void initQualPromptHelp() {
        // Re-reads the target bean. expType stays 0 and the topic stays Creating_prompts.htm when
        // no prompt definition bean is available. For example, expression type 10 selects
        // Metric_qualification_prompts.htm.
        int expType = 0;
        if(_tabManagerBean.getTargetBean() instanceof PromptDefinitionAppBean){
            final PromptDefinitionAppBean bean = (PromptDefinitionAppBean) _tabManagerBean.getTargetBean();
            if (bean.getPromptDefinitionBean() != null){
                expType = bean.getPromptDefinitionBean().getExpressionPromptExpressionType();
            }
        }
        _helpTopic = "Creating_prompts.htm";
        switch (expType) {
        case 17:
            _helpTopic = "Attribute_qualification_prompts.htm";
            break;
        case 10:
            _helpTopic = "Metric_qualification_prompts.htm";
            break;
        case 16:
            _helpTopic = "Hierarchy_qualification_prompt.htm";
            break;
        default:
            // help topic remains unchanged
            break;
        }

    }

    /**
     * Get the context folders of the object browser for the given object type.
     */
    public List getObjectBrowserContextFolders(int objtype) {
        // The folder lookup uses the project ID from getProjectID, which is an empty string when
        // it could not be resolved.
        return getAppContext().getPageManager().getFolderLinkList().getFolderObjects(objtype, getProjectID(), getAppContext(), _bean);
    }

    protected String getProjectID() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getProjectID");
        // The empty string is returned when there is no app context or when the session lookup
        // throws either of the caught exceptions.
        String projectID = "";

        AppContext ac = getAppContext();
        if(ac != null){
            WebIServerSession webIServerSession = ac.getAppSessionManager().getActiveSession();
            try{
                projectID = webIServerSession.getProjectID();
            }catch(IllegalArgumentException e){
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectID", e.getMessage(), e);
            }catch(WebObjectsException e){
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectID", e.getMessage(), e);
            }
        }

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getProjectID", projectID);

        return projectID;
    }

    public WebObjectInfo getRootFolder(int objType) {
        // rootObjectInfo stays null when no root folder link exists for the type and project.
        FolderLink root = this.getAppContext().getPageManager().getFolderLinkList().getRootFolder(objType, getProjectID());
        WebObjectInfo rootObjectInfo = null;
        if (root != null) 
        	rootObjectInfo = root.getWebFolderObject(this.getAppContext());
        return rootObjectInfo;         
    }        

    public List getFlattenedContexFolderList(int objType) {
        // Builds lazily on the first request for a type; the Integer keys come from autoboxing
        // objType.
        if (flattenedAncestorList.get(objType) == null) {    
            buildFlattenedContextFolderList(objType);  
        }
        return flattenedAncestorList.get(objType);
    }        
    
    public String getFlattenedContextFolderPath(int objType) {
        // Checks selectedPath rather than the list map, but the same build call fills both maps.
        if (selectedPath.get(objType) == null) {
            buildFlattenedContextFolderList(objType);
        }
        return selectedPath.get(objType);       
    }  

    private void buildFlattenedContextFolderList(final int objType) {
        // selPath is passed in to receive the selected path, which is read back after the static
        // helper returns the list.
        StringWrapper selPath = new StringWrapper();
        List flattenedContextFolderList = ObjBrowserFolderLinks.getFlattenedContextFolderList(objType, this.getAppContext(), getProjectID(), this._bean, selPath);
        flattenedAncestorList.put(objType, flattenedContextFolderList);
        selectedPath.put(objType, selPath.getString());
    }
    
    public void renderPreferenceValue(MarkupOutput out, String pref) {
        out.append(getPreferenceValue(pref));
    }

    /**
     * Render the preference value, and utilize the default if the preference value is null
     * 
     * @param out
     * @param pref
     * @param defaultStrIfNull the returned value cannot be null
     */
    public void renderPreferenceValueReplaceNull(MarkupOutput out, String pref, String defaultStrIfNull) {
        String val = getPreferenceValue(pref);
        if(val == null) val = defaultStrIfNull;
        out.append(val);
    }

    /**
     * Returns the given object unchanged.
     */
    public Object getSelf(Object obj) {
        return obj;
    }

    /**
     * Whether the given object is null.
     */
    public boolean isNull(Object obj) {
        return (obj == null);
    }

    /**
     * Get css name of a given object
     */
    public String getCssName(WebObjectInfo object){
        return WidgetTransformHelper.getCssName(object, _bean, true);
    }

    /**
     * Always returns an empty list.
     */
    public List getAttForms(WebAttribute attr) {
        return Collections.EMPTY_LIST;
    }

    public boolean includeTimeInfo() {
        return false;
    }

    public boolean isShowObjectTags() {
        return false;
    }

    public boolean includeOwnerInfo() {
        return false;
    }

    /**
     * Get the prompt name, or the default name if the name is not available
     */
    private String getPromptName() {
        String promptName = null;
        if(_tabManagerBean.getTargetBean() instanceof PromptDefinitionAppBean){
            final PromptDefinitionAppBean bean = (PromptDefinitionAppBean) _tabManagerBean.getTargetBean();
            if (bean.getPromptDefinitionBean() != null) {
                try {
                    promptName = bean.getPromptDefinitionBean().getObjectName();
                } catch (WebBeanException e) {
                    promptName = null;
                }
            }
        }
        // Falls back to descriptor 5730 when there is no prompt definition bean, when reading the
        // name throws, or when the name is null or empty.
        return promptName == null || StringUtils.isEmpty(promptName) ? getDescriptor(5730) : promptName;
    }

    /**
     * Get the save message text
     */
    private String getConfirmSaveMessage() {
        // For example, a prompt named Region gives descriptor 5729 with "##" replaced by Region in
        // double quotes.
        return StringUtils.replaceString(getDescriptor(5729), "##", "\""
                + getPromptName() + "\"");
    }
    
    public void renderHelpPath(MarkupOutput _out) {
        // The link is escaped via appendJS and wrapped in literal double quotes, so it is written
        // out as a JavaScript string literal.
        String helpHref = HelpHelper.getHelpLink("user", this.getAppContext(), "");
        _out.append("\"");
        _out.appendJS(helpHref);       
        _out.append("\"");  
    }
}
