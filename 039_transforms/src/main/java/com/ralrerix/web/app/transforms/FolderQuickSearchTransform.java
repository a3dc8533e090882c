/*
 * Renders a toolbar quick-search form for a folder bean: a text box, an image submit button, and
 * hidden inputs for a search event. The search event's system folder, root folder, object types
 * and folder name are filled in lazily from formal parameters, the current request's event
 * arguments, or user preferences. transformForRequestSuccessful renders through renderQuickSearch
 * unless a user-defined layout renders instead. renderQuickSearch calls renderPreContent before
 * renderSearchTextBox; that order matters because the text box reads the cached _searchEvent and
 * _newSearchEvent fields, which getSearchEvent and getNewSearchEvent fill during pre-content.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

public class FolderQuickSearchTransform extends AbstractAppTransform implements LayoutTransform
{
    /**
     * Bean passed to initializeTransform, cast to FolderBean; it supplies the output format, the
     * root's web events and the folder name.
     */
    private FolderBean _fb;

    public static final String FP_OBJECT_TYPES = "objectTypes";

    public static final String FP_ROOT_FOLDER_ID = "rootFolderId";

    public static final String FP_SYS_FOLDER = "sysFolder";

    /**
     * Formal parameters registered in the constructor; the getters below read them and fall back
     * to derived values when they are empty or negative.
     */
    public FormalParameter objectTypes = null;

    public FormalParameter rootFolderId = null;

    public FormalParameter sysFolder = null;

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderQuickSearchTransform";

    /**
     * Lazily created events, cached for the life of the transform so every render step shares the
     * same instances and argument values.
     */
    private WebEvent _searchEvent = null;

    private WebEvent _newSearchEvent = null;

    /**
     * Cache for getObjectTypes; an empty value counts as unset, so the parameter is read again on
     * the next call.
     */
    private String _objectTypes = null;
    
    private WebEvent _browseFolder = null;

    private String _urlEvtId = null;
    
    private String _rootFolderId;

    public FolderQuickSearchTransform()
    {
        // Empty default makes getObjectTypes fall back to its built-in list of types.
        objectTypes = addFormalParameter(FP_OBJECT_TYPES, 1, "", 
        "Comma separated value indicating supported object types for the search to be executed.");
        setAnnotation(objectTypes, FormalParameterAnnotation.USABLE);
        rootFolderId = addFormalParameter(FP_ROOT_FOLDER_ID, 1, "", "Object id of the folder to be used as base for the search");
        setAnnotation(rootFolderId, FormalParameterAnnotation.USABLE);
        // Default of -1 is negative, which makes getSysFolder derive the system folder from the
        // request context.
        sysFolder = addFormalParameter(FP_SYS_FOLDER, 2, -1, "Id of the system folder to be used as base for the search");
        setAnnotation(sysFolder, FormalParameterAnnotation.USABLE);
    }

    public void initializeTransform(Transformable bean)
    {
        // Assign folderBean to the transform
        super.initializeTransform(bean);
        // The cast fails with ClassCastException for any bean that is not a FolderBean, which
        // matches getSupportedBeanType.
        _fb = (FolderBean)_bean;
    }

    public Class getSupportedBeanType()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
        }
        Class c = FolderBean.class;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(
                    CLASS_NAME,
                    "getSupportedBeanType",
                    c);
        }
        return c;
    }

    public String getDescription()
    {
        String s = "This transform is used to render the interface for a toolbar Quick Search, based on a folder";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(
                    Level.FINE,
                    CLASS_NAME,
                    "getDescription",
                    "Property value", s);
        }

        return s;
    }

    public void transformForRequestSuccessful(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(
                    CLASS_NAME,
                    "transformForRequestSuccessful", output);
        }
        
        // Start and end timing markers, keyed by the transform ID, bracket both the layout and the
        // default rendering paths.
        ClientLog.logStartTime(getID() + "ToolbarTransform", output);

        // check for a user defined layout
        if (renderLayout(output) == false)
            renderQuickSearch(output);
        
        ClientLog.logEndTime(getID() + "ToolbarTransform", output);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(
                    CLASS_NAME,
                    "transformForRequestSuccessful");
        }
    }

    public void transformForRequestInError(MarkupOutput output)
    {
        // An error request renders the same search form as a successful one.
        transformForRequestSuccessful(output);
    }

    public void renderQuickSearch(MarkupOutput output)
    {
        Tag formTag = getEventManager().generateForm();
        if(_fb.getOutputFormat() == 2) {
        	// Output format 2 puts preSubmitSearch ahead of the form's existing onsubmit handler
        	// so that the event marker input is added before submission; the function is defined
        	// in the script that renderPreContent emits.
        	formTag.setAttribute("onsubmit", "preSubmitSearch(this); "+formTag.getAttribute("onsubmit"));
        } else if(_fb.getOutputFormat() == 4){
        	formTag.setCssClass("search-form");
        }
        formTag.setIsContentInline(false);
        renderPreContent(formTag.getContent());
        Tag tag = getTagsFactory().newDivTag();
        tag.setCssClass("mstrSearchDiv");
        renderSearchTextBox(tag.getContent());
        renderPostContent(tag.getContent());
        tag.render(formTag.getContent());
        WebEvent searchEvt = getSearchEvent();
        WebEvent newObjSearchEvt = getNewSearchEvent();
        // Hidden inputs for the search event always go into the form; the last flag is true only
        // for output format 2.
        HTMLHelper.generateHiddenInputsForEvent(formTag.getContent(), newHiddenInputBuilder(), 0, searchEvt, _fb.getOutputFormat() == 2);
        // The new-search event's inputs are added only in DHTML, where the client script switches
        // the text box's evt attribute between the two events.
        if(isDhtml() && newObjSearchEvt != null){
            HTMLHelper.generateHiddenInputsForEvent(formTag.getContent(), newHiddenInputBuilder(), 0, newObjSearchEvt, true);
        }
        formTag.render(output);
    }

    protected WebEvent getSearchEvent()
    {
        if (_searchEvent == null)
        {
            // Arguments are set only on first creation, so later changes to the parameters do not
            // reach the cached event. If the folder name cannot be read, a warning is logged and
            // the event is returned without that argument.
            _searchEvent = _fb.getRoot().getWebEvent(3016);
            if (_searchEvent != null)
            {
                _searchEvent.setArgumentValue(3008, String.valueOf(getSysFolder()));
                _searchEvent.setArgumentValue(3001, getRootFolderId());
                _searchEvent.setArgumentValue(3007, getObjectTypes());
                try
                {
                    _searchEvent.setArgumentValue(3167, _fb.getObjectName());
                }
                catch (WebBeanException e)
                {
                    Log.logger.logp(
                            Level.WARNING,
                            CLASS_NAME,
                            "getSearchEvent",
                            e.getMessage());
                }
            }
        }
        return _searchEvent;
    }

    protected WebEvent getNewSearchEvent()
    {
        if (_newSearchEvent == null)
        {
            // Taken from the root with no arguments set; it may be null, and callers check for
            // that.
            _newSearchEvent = _fb.getRoot().getWebEvent(3040);
        }
        return _newSearchEvent;
    }

    public void renderPreContent(MarkupOutput out)
    {
        WebEvent objSearchEvent = getSearchEvent();
        WebEvent newObjSearchEvent = getNewSearchEvent();

        // Padded placeholder text; it must match the string in renderSearchTextBox exactly,
        // because the text box's onfocus handler compares against it.
        String defaultMessage = "           "
                + getDescriptor(10);
        if (isDhtml())
        {
            StringBuilder clientScript = new StringBuilder();
            // Enter (keyCode 13) runs adjustSearchExecution. That function puts the placeholder
            // back into a blank or whitespace-only box and points its evt attribute at the
            // new-search event; otherwise it points evt at the search event. For example, after
            // typing "sales" and leaving the box, evt becomes the search event's ID.
            clientScript.append("self.prepareKeyboardSubmit = function prepareKeyboardSubmit(e, oText) {\n");
            clientScript.append("  if (e != null && e.keyCode == 13){\n");
            clientScript.append("    adjustSearchExecution(oText);\n");
            clientScript.append("  }\n");
            clientScript.append("};\n");
            clientScript.append("self.adjustSearchExecution = function adjustSearchExecution(oText) {\n");
            clientScript.append("  var submitId = null;\n");
            clientScript.append("  var newSubmitId = null;\n");
            if(objSearchEvent != null){
                clientScript.append("  submitId = '").append(objSearchEvent.getID()).append("';\n");
            }
            if(newObjSearchEvent != null){
                clientScript.append("  newSubmitId = '").append(newObjSearchEvent.getID()).append("';\n");
            }
            clientScript.append("  if (oText.value == '' || trim(oText.value).length == 0) {\n");
            clientScript.append("    oText.value = '").append(defaultMessage).append("';\n");
            clientScript.append("    if (newSubmitId != null) oText.setAttribute('evt', newSubmitId);\n");
            clientScript.append("  } else {\n");
            clientScript.append("    if (submitId != null) oText.setAttribute('evt', submitId);\n");
            clientScript.append("  }\n");
            clientScript.append("};\n");
            clientScript.append("self.preSubmitSearch = function preSubmitSearch(oForm) {\n");
            // preSubmitSearch finds the text box by the search event's argument 3009 name and adds
            // a hidden input named after the box's evt value with the value 'true', which tells
            // the server which event to run.
            clientScript.append("  var oText = document.getElementById('").append(_searchEvent.getArgumentName(3009)).append("');\n");
            clientScript.append("  if (oText && oForm) {\n");
            clientScript.append("  var oInput = createHiddenInput(oForm, oText.getAttribute('evt'), 'true');\n");
            clientScript.append("  oInput.id = oText.getAttribute('evt'); \n");
            clientScript.append("  }\n");
            clientScript.append("  return true;\n");           
            clientScript.append("};\n");

            ClientSideHelper.addInlineScript(out, getAppContext(), clientScript);
        }
        else if(_fb.getOutputFormat() == 4)
        {
            // Non-DHTML format 4 has no script and shows a text label instead.
            Tag tag = getTagsFactory().newSpanTag();
            tag.setCssClass("search-label");
            tag.addTextChild(getDescriptor(4997));
            tag.render(out);
        }
    }

    public void renderSearchTextBox(MarkupOutput out)
    {
        String defaultMessage = "           "
            + getDescriptor(10);
        // Named after the search event's argument 3009, the same name that preSubmitSearch uses to
        // look up the box by ID.
        Tag inputTag = HTMLHelper.newInputText(
                _searchEvent.getArgumentName(3009),
                "", "", "244",
                getAppContext().getContainerServices()
                        .newNamespaceEncoder());
        inputTag.setCssClass("mstrSearchBox");
        inputTag.setAttribute("alt", getDescriptor(3334));

        if (isDhtml())
        {
            // In DHTML the box starts out showing the placeholder. Focus clears it only while it
            // still holds the placeholder. The initial evt is the new-search event because the box
            // starts out blank.
            inputTag.setAttribute("value", defaultMessage);
            inputTag.setAttribute(
                    "onfocus",
                    "if(this.value=='"
                            + defaultMessage
                            + "')this.value='';");
            inputTag.setAttribute("onblur", "adjustSearchExecution(this);");
            inputTag.setAttribute("onkeydown", "prepareKeyboardSubmit(event, this);");
            inputTag.setAttribute("evt", String.valueOf(_newSearchEvent.getID()));
        }
        inputTag.render(out);
    }

    public void renderPostContent(MarkupOutput out)
    {
        // Image submit button using a transparent image; the visible icon comes from the CSS
        // classes set below.
        Tag buttonTag = HTMLHelper.newInputImage("tbSearch", getAppContext()
                .getResourcesFolder("Image")
                + "1ptrans.gif", "", "", getDescriptor(3335),
                getAppContext().getContainerServices().newNamespaceEncoder());
        buttonTag.setCssClass("mstrIcon-tb mstrIcon-tbSearch");
        buttonTag.render(out);
    }

    protected String getObjectTypes()
    {
        if (StringUtils.isEmpty(_objectTypes))
        {
            String value = getStringValue(objectTypes);
            if (StringUtils.isEmpty(value))
            {
                // default object types when none are configured
                value = String.valueOf(3) + "," +
                			String.valueOf(8) + "," +
                			String.valueOf(55);
            }
            _objectTypes = value;
        }
        return _objectTypes;
    }
    
    private WebEvent getBrowseFolderEvent()
	{
		if (_browseFolder == null) {
			// Taken from the folder bean itself, not from the root. It is used only for its
			// argument names, to read folder values from the request keys.
			_browseFolder = _fb.getWebEvent(2001);
		}
		return _browseFolder;
	}
    
    private String getUrlEvtId()
    {
    	if (_urlEvtId == null) {
    		// A null request value leaves the cache null, so the request keys are read again on
    		// the next call.
    		_urlEvtId = getAppContext().getRequestKeys().getValue(GenericWebEvent.URL_EVENT_NAME);
    	}
    	return _urlEvtId;
    }
    
    private String getUrlFolderId()
    {
    	WebEvent evt = getBrowseFolderEvent();
    	if (evt != null) {
    		// Reads the request value stored under the browse event's argument 1001 name; returns
    		// null when there is no browse event.
    		return getAppContext().getRequestKeys().getValue(evt.getArgumentName(1001));
    	}
    	return null;
    }
    
    private String getUrlSysFolder()
    {
    	WebEvent evt = getBrowseFolderEvent();
    	if (evt != null) {
    		return getAppContext().getRequestKeys().getValue(evt.getArgumentName(2023));
    	}
    	return null;
    }

    private boolean isSharedReportsEvent()
    {
    	String evtId = getUrlEvtId();
    	
		// True for URL event 3002, or for event 2001 with no folder ID and system folder "7".
		if (String.valueOf(3002).equals(evtId)) {
			return true;
		}
		if (String.valueOf(2001).equals(evtId) && 
			StringUtils.isEmpty(getUrlFolderId()) && 
			String.valueOf(7).equals(getUrlSysFolder()))
		{
			return true;
		}
		
		return false;
    }
    
	private boolean isMyReportsEvent()
	{
		String evtId = getUrlEvtId();

		// Same pattern as isSharedReportsEvent: event 3003, or event 2001 with no folder ID and
		// system folder "20".
		if (String.valueOf(3003).equals(evtId)) {
			return true;
		}
		if (String.valueOf(2001).equals(evtId) && 
			StringUtils.isEmpty(getUrlFolderId()) && 
			String.valueOf(20).equals(getUrlSysFolder())) 
		{
			return true;
		}

		return false;
	}
	
	private boolean isBrowseFolderEvent() 
	{
		String evtId = getUrlEvtId();

		// A browse request counts only when it carries a non-empty folder ID.
		if (String.valueOf(2001).equals(evtId) && 
			StringUtils.isNotEmpty(getUrlFolderId())) 
		{
			return true;
		}

		return false;
	}
	
    protected String getPreferenceSharedReportsFolderID()
    {
    	String value = null;
    	// Returns null when the context, the preferences or the stored value is missing, and also
    	// when the value is empty.
    	if (getAppContext() != null) {
        	Preferences p = getAppContext().getPreferences();
            if (p != null) {
            	String folderId = p.getValue("sharedReportsFolderID");
            	if (StringUtils.isNotEmpty(folderId)) {
            		value = folderId;
            	}
            }
    	}
    	return value;
    }
    
    /**
     * Recomputed on every call, not cached. A non-negative parameter value is used as is. Trace
     * with -1 and a shared-reports request: if the preference yields folder "X", getRootFolderId
     * returns "X" and the result is 0. With no preference, the root folder is empty and the result
     * is 7.
     */
    protected int getSysFolder()
    {
    	int sysFolderId = getIntValue(sysFolder);
    	if (sysFolderId < 0) {
    		if (StringUtils.isNotEmpty(getRootFolderId())) {
    			sysFolderId = 0;
    		}
    		else if (isSharedReportsEvent()) {
    			sysFolderId = 7;
    		}
    		else if (isMyReportsEvent()) {
    			sysFolderId = 20;
    		}
    		else {
    			sysFolderId = 39;
    		}
    	}
    	return sysFolderId;
    }

    protected String getRootFolderId()
    {
    	// An explicit parameter value wins. Otherwise a shared-reports request uses the preference
    	// and a browse request uses the URL folder. An empty result is not treated as cached, so
    	// the lookup runs again on the next call.
    	if (StringUtils.isEmpty(_rootFolderId)) {
	    	String rootFolderid = getStringValue(rootFolderId);
	    	if (StringUtils.isEmpty(rootFolderid)) {
	    		if (isSharedReportsEvent()) {
	    			// use the folder id from preference
	    			rootFolderid = getPreferenceSharedReportsFolderID();
	    		}
	    		else if (isBrowseFolderEvent()) {
	    			// use the folder from the request's event argument
	    			rootFolderid = getUrlFolderId();
	    		}
	    	}
	    	_rootFolderId = rootFolderid;
    	}
    	return _rootFolderId;
    }

}
