/*
 * Routes filter-editor requests from the application layer: handleRequest switches on the event
 * ID, sending add-object and attribute-element events to local handlers, three embedded-prompt
 * events to a lazily built PromptInFilterEventHelper, and all other IDs to the superclass. The
 * local handlers do not edit the expression themselves. Each reads arguments from the incoming
 * request and rebuilds them as a URL-style string of name=value pairs joined by '&'. It wraps that
 * string in StringRequestKeys and passes it to the ExpressionBean reached through the
 * FilterAppBean's FilterBean. Save and Save As are refused with a WebBeanException until that
 * ExpressionBean reports edit mode 1.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.FilterBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * The event handler for <code>FilterAppBean</code>.
 */
class FilterAppEventHandler extends EditableObjectAppEventHandler
{
    /**
     * Used as the source class name in the log calls of the private handlers; handleRequest passes
     * the same text as a literal instead.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FilterAppEventHandler";

    /**
     * Helper for prompt related event handling
     */
    private PromptInFilterEventHelper promptInFilterHelper = null;

    /**
     * Callback class, supplies methods to PromptInFilterEventhelper to interact
     * with the handler object
     */
    private class PromptInFilterCallback extends PromptInFilterEventHelper.PromptInFilterCallback
    {
        /**
         * As a non-static inner class, each callback is bound to its enclosing handler, so the
         * methods below read that handler's app component and expression bean.
         */
        PromptInFilterCallback()
        {
        }

        AppComponent getAppComponent()
        {
            return FilterAppEventHandler.this.getAppComponent();
        }

        int getPromptEditKey()
        {
            // Requires the handler's app component to be a FilterAppBeanImpl, since the prompt
            // edit key is kept there; any other FilterAppBean makes the cast throw
            // ClassCastException.
            return ((FilterAppBeanImpl) getAppComponent()).getPromptEditKey();
        }

        void setPromptEditKey(int promptEditKey)
        {
            ((FilterAppBeanImpl) getAppComponent()).setPromptEditKey(promptEditKey);
        }

        ExpressionBean getExpressionBean()
        {
            // Delegates to the outer getExpressionBean, which goes through getFilterEditor on
            // every call.
            return FilterAppEventHandler.this.getExpressionBean();
        }

    }

    FilterAppEventHandler()
    {
        // Registers the handler type with the superclass at construction, before any request is
        // handled.
        setHandlerType(108);
    }

    /**
     * Retrieves the Prompt in Filter helper object.
     * 
     * @return Prompt in filter helper object. This is never null.
     */
    private PromptInFilterEventHelper getPromptInFilterHelper()
    {
        // Created on the first embedded-prompt event and then reused, so one helper and its
        // callback serve every later request on this handler.
        if (promptInFilterHelper == null)
        {
            promptInFilterHelper = new PromptInFilterEventHelper(
                    new PromptInFilterCallback());
        }
        return promptInFilterHelper;
    }

    public boolean handleRequest(RequestKeys req) throws WebException
    {

        // The level check keeps the entering record from being built when FINE logging is off.
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.beans.FilterAppEventHandler", "handleRequest", req);
        }

        boolean iHandled = false;

        // Each listed ID sets iHandled from its own handler, so those events never reach
        // EditableObjectAppEventHandler; only unlisted IDs fall through to it.
        switch (getEventID(req))
        {
            case 6004:
                iHandled = handleAddObjectAsSubexpression(req);
                break;

            case 6020:
                iHandled = handleAddAttributeElementQualification(req);
                break;

            // The three embedded-prompt events all go through getPromptInFilterHelper, so the
            // first of them also creates the helper.
            case 262144036:
            {
                iHandled = getPromptInFilterHelper().handleAddEmbeddedPrompt(req);
                break;
            }

            case 262144037:
            {
                iHandled = getPromptInFilterHelper().handleEditEmbeddedPrompt(req);
                break;
            }

            case 262144038:
            {
                iHandled = getPromptInFilterHelper().handleOkPromptEdit(req);
                break;
            }

            default:
                iHandled = super.handleRequest(req);
                break;
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.beans.FilterAppEventHandler", "handleRequest", String.valueOf(iHandled));
        }

        return iHandled;
    }

    /**
     * Override to detect when a filter may be incomplete.
     * 
     * @param req 
     * @return <code>true</code> if the event is processed. 
     * @throws WebBeanException 
     */
    protected boolean handleSave(RequestKeys req) throws WebBeanException
    {
        // The check runs before delegating, so an unfinished expression throws before the
        // superclass saves anything.
        checkExpressionComplete();

        return super.handleSave(req);
    }

    /**
     * Override to detect when a filter may be incomplete.
     * 
     * @param req 
     * @return <code>true</code> if the event is processed. 
     * @throws WebBeanException 
     */
    protected boolean handleOpenSaveAs(RequestKeys req) throws WebBeanException
    {
        // Same guard as handleSave, so Save As cannot be opened while the expression is still
        // being edited.
        checkExpressionComplete();

        return super.handleOpenSaveAs(req);
    }
    
    /**
     * Check that the filter editor expression is complete and ready to save
     * or apply.
     * 
     * @throws WebBeanException
     */
    private void checkExpressionComplete() throws WebBeanException
    {
        // Edit mode 1 is the only accepted value; any other mode throws with error code -45.
        if(getExpressionBean().getExpressionEditMode() != 1)
        {
            throw new WebBeanException(
                    "Please finish editing expression before saving the filter.", -45);
        }
    }

    private boolean handleAddObjectAsSubexpression(RequestKeys req) throws WebException
    {
        if(Log.logger.isLoggable(Level.FINEST))
        {
            Log.logger.entering(CLASS_NAME, "handleAddObjectAsSubexpression", new Object[]{req});
        }
        try
        {
            // The FilterBean is required because the expression bean that receives the forwarded
            // request is reached through it.
            FilterBean filterEditor = getFilterEditor();

            if (filterEditor == null)
            {
                WebException e = new WebException("Missing FilterBean bean.");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleAddObjectAsSubexpression", "EXCEPTION", e);
                throw e;
            }

            // Argument names are looked up from this handler's event 6004 definition, so the keys
            // read from req match the names that event declares.
            WebEvent addObjectEvent = getWebEvent(6004);

            // Get Object Arguments
            String arg = req.getValue(addObjectEvent.getArgumentName(6006));

            // Missing or empty object info is logged at SEVERE and thrown before any splitting
            // takes place.
            if (StringUtils.isEmpty(arg))
            {
                WebException e = new WebException("Missing object info argument.");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleAddObjectAsSubexpression", "EXCEPTION", e);
                throw e;

            }

            String strSelectMode = req.getValue(addObjectEvent.getArgumentName(6043));

            // A missing or non-numeric select mode leaves 0 here, which is later replaced by 3.
            int iSelectMode = 0; // Indicates not specified.

            if (strSelectMode != null)
            {
                try
                {
                    iSelectMode = Integer.parseInt(strSelectMode);
                } catch (NumberFormatException ignore){}
            }

            // Object info is "id~type~subtype[~name]"
            String[] saObjInfo = StringUtils.split(arg, "~");

            // Fields are positional. For example, "ABC~12~5~Region" gives id ABC, type 12, subtype
            // 5 and name Region; with only three parts, the name stays empty.
            String strObjectId = saObjInfo[0];
            String strObjectType = saObjInfo[1];
            String strSubType = saObjInfo[2];
            String strObjectName = "";
            if (saObjInfo.length >= 4)
            {
                strObjectName = saObjInfo[3];
            }

            // The default of 3 is set for every branch, but only addSubexpression uses the select
            // mode.
            if (iSelectMode == 0)
            {
                iSelectMode = 3;
            }

            // The type picks the branch: 10 goes to the prompt path, 1 or 3 to the shortcut path,
            // and anything else, including 21 and the 12 in the example above, to
            // addSubexpression. A non-numeric type throws NumberFormatException out of this
            // method.
            int iType = Integer.parseInt(strObjectType);

            if (iType == 10)
            {
                // If the add type is prompt, make sure we add as a Prompt
                addPromptAsSubexpression(strObjectId, strObjectType, strSubType, strObjectName);
            } else if (iType == 1 || iType == 3)
            {
                addObjectShortcut(strObjectId, strObjectType, strObjectName);
            } else
            {
                addSubexpression(strObjectId, strObjectName, iSelectMode, iType);
            }
            // Returns true whichever branch ran, including when the expression bean lacks the
            // target event and nothing was forwarded.
            return true;
                    
        }
        finally
        {
            // Runs on both the return and the exception paths, so the exit is logged even after a
            // SEVERE throw.
            if(Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.exiting(CLASS_NAME, "handleAddObjectAsSubexpression");
            }
        }
    }

    /**
     * Special processing when adding a prompt to the filter: the request is passed
     * on to the expression bean as a prompt event.
     * 
     * @param strObjectId
     * @param strObjectType
     * @param strSubType
     * @param strObjectName
     * @throws WebException
     */
    private void addPromptAsSubexpression(String strObjectId, String strObjectType, String strSubType, String strObjectName) throws WebException
    {
        // The event is looked up on the expression bean rather than on this handler, so the
        // argument names below come from that bean's definition; if the bean has no such event,
        // the method does nothing.
        ExpressionBean exprBean = getExpressionBean();
        WebEvent promptEvent = exprBean.getWebEvent(262144031);

        if (promptEvent != null)
        {
            // Build request
            StringBuffer sbRequest = new StringBuffer();

            sbRequest.append(GenericWebEvent.URL_EVENT_NAME);
            sbRequest.append("=");
            sbRequest.append(promptEvent.getID());

            sbRequest.append("&");
            sbRequest.append(promptEvent.getArgumentName(1001));
            sbRequest.append("=");
            // Id, type and subtype are appended as given; only the name goes through
            // WebURLEncoder.
            sbRequest.append(strObjectId);

            sbRequest.append("&");
            sbRequest.append(promptEvent.getArgumentName(1002));
            sbRequest.append("=");
            sbRequest.append(strObjectType);

            sbRequest.append("&");
            sbRequest.append(promptEvent.getArgumentName(1005));
            sbRequest.append("=");
            sbRequest.append(strSubType);

            // The name pair is added only when the name is non-empty. If encoding throws, a
            // warning is logged and the request is still sent with whatever was appended before
            // the failure.
            if (strObjectName != null && strObjectName.length() > 0)
            {
                try
                {
                    sbRequest.append("&");
                    sbRequest.append(promptEvent.getArgumentName(1004));
                    sbRequest.append("=");
                    sbRequest.append(WebURLEncoder.encode(strObjectName, "UTF-8"));

                } catch (Exception e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "addPromptAsSubexpression", e.getMessage());
                }
            }

            // StringRequestKeys parses the built string back into request keys, and exprBean
            // handles it synchronously; its boolean result is not checked.
            RequestKeys rKeys = new StringRequestKeys(sbRequest.toString());
            exprBean.handleRequest(rKeys);
        }
    }

    /**
     * Process request to add an object to a filter as a shortcut.
     * 
     * @param strObjectId
     * @param strObjectType
     * @param strObjectName
     * @throws WebException
     */
    private void addObjectShortcut(String strObjectId, String strObjectType, String strObjectName) throws WebException
    {
        ExpressionBean exprBean = getExpressionBean();
        // Follows the same pattern as addPromptAsSubexpression, but uses event 262144030 and sends
        // no subtype.
        WebEvent objectShortcutEvent = exprBean.getWebEvent(262144030);

        if (objectShortcutEvent != null)
        {
            // Build request
            StringBuffer sbRequest = new StringBuffer();

            sbRequest.append(GenericWebEvent.URL_EVENT_NAME);
            sbRequest.append("=");
            sbRequest.append(objectShortcutEvent.getID());

            sbRequest.append("&");
            sbRequest.append(objectShortcutEvent.getArgumentName(1001));
            sbRequest.append("=");
            sbRequest.append(strObjectId);

            sbRequest.append("&");
            sbRequest.append(objectShortcutEvent.getArgumentName(1002));
            sbRequest.append("=");
            sbRequest.append(strObjectType);

            if (strObjectName != null && strObjectName.length() > 0)
            {
                try
                {
                    sbRequest.append("&");
                    sbRequest.append(objectShortcutEvent.getArgumentName(1004));
                    sbRequest.append("=");
                    sbRequest.append(WebURLEncoder.encode(strObjectName, "UTF-8"));
                } catch (Exception e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "addObjectShortcut", e.getMessage());
                }
            }

            RequestKeys rKeys = new StringRequestKeys(sbRequest.toString());
            exprBean.handleRequest(rKeys);
        }
    }

    /**
     * Process request to add an object as a subexpression to the expression bean.
     * 
     * @param strObjectId
     * @param strObjectName
     * @param iSelectMode
     * @param iType
     * @throws WebException
     */
    private void addSubexpression(String strObjectId, String strObjectName, int iSelectMode, int iType) throws WebException
    {
        // By default, the template id and the attribute id both equal the object id; only type 21
        // splits them apart.
        String strTemplateId = strObjectId;
        String strAttrId = strObjectId;
        String strObjectType = iType + "";
        String strObjectName2 = strObjectName;
        int iFormDataType = 0;

        ExpressionBean exprBean = getExpressionBean();

        // For type 21, the select mode is forced to 3 and the type sent becomes 12, overriding
        // what the caller passed.
        if(iType == 21)
        {
            // For a form, the id is "attributeId:formId"; add it as its attribute.
            
            iSelectMode = 3;
            strObjectType = "12";
            
            // For example, "A1:F2" gives strTemplateId "A1" and strAttrId "F2"; without a colon,
            // both stay the whole id.
            int indexOfColon = strObjectId.indexOf(":");
            if (indexOfColon != -1)
            {
                strTemplateId = strObjectId.substring(0, indexOfColon);
                strAttrId = strObjectId.substring(indexOfColon + 1);
            }
            
            try
            {
                // Fetches the object for strTemplateId as type 12 through the session's object
                // source. Its display name then replaces the caller's name in the ~-separated
                // argument.
                WebAttribute webAttribute = (WebAttribute) exprBean.getSessionInfo().getFactory().getObjectSource().getObject(strTemplateId, 12, true);
                strObjectName2 = webAttribute.getDisplayName();
                
                WebAttributeForms forms = webAttribute.getForms();
                // Scans every form: if several IDs match, the last one wins, and if none match,
                // iFormDataType stays 0.
                for (int i = 0; i < forms.size(); i++)
                {
                    WebAttributeForm webAttributeForm = forms.get(i);

                    if (strAttrId.equals(webAttributeForm.getID()))
                    {
                        iFormDataType = webAttributeForm.getBaseAttributeFormDataType();
                    }
                }
            } catch (WebObjectsException e)
            {
                // Wraps the WebObjectsException so callers only see the declared WebException.
                throw new WebException(e);
            }
        }
        
        WebEvent subEvent = exprBean.getWebEvent(262144003);

        if (subEvent != null)
        {
            // Build request
            StringBuffer sbRequest = new StringBuffer();

            sbRequest.append(GenericWebEvent.URL_EVENT_NAME);
            sbRequest.append("=");
            sbRequest.append(subEvent.getID());

            sbRequest.append("&");
            sbRequest.append(subEvent.getArgumentName(262144027));
            sbRequest.append("=");
            sbRequest.append(iSelectMode);

            sbRequest.append("&");
            sbRequest.append(subEvent.getArgumentName(262144028));
            sbRequest.append("=");
            // This argument's value is "templateId~type~encodedName", for example "A1~12~Region";
            // when the name is empty, the value ends with "~".
            sbRequest.append(strTemplateId);
            sbRequest.append("~");
            sbRequest.append(strObjectType);
            sbRequest.append("~");

            if (strObjectName2 != null && strObjectName2.length() > 0)
            {
                try
                {
                    sbRequest.append(WebURLEncoder.encode(strObjectName2, "UTF-8"));
                } catch (Exception e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "addSubexpression", e.getMessage());
                }
            }

            // For forms, append extra parameters
            if (iType == 21)
            {
                // For forms, the form id and data type are sent as separate pairs. The caller's
                // original name, not the attribute's display name, is sent as a further pair.
                sbRequest.append("&");
                sbRequest.append(subEvent.getArgumentName(262144012));
                sbRequest.append("=");
                sbRequest.append(strAttrId);

                sbRequest.append("&");
                sbRequest.append(subEvent.getArgumentName(262144013));
                sbRequest.append("=");
                sbRequest.append(iFormDataType);

                if (strObjectName != null && strObjectName.length() > 0)
                {
                    try
                    {
                        String strDisplayName = WebURLEncoder.encode(strObjectName, "UTF-8");

                        sbRequest.append("&");
                        sbRequest.append(subEvent.getArgumentName(262144022));
                        sbRequest.append("=");
                        sbRequest.append(strDisplayName);

                    } catch (Exception e)
                    {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "addSubexpression", e.getMessage());
                    }
                }
            }

            RequestKeys rKeys = new StringRequestKeys(sbRequest.toString());
            exprBean.handleRequest(rKeys);
        }
    }
    
    /**
     * Retrieves the FilterBean from the AppBean within the Appcontext.
     * 
     * @return FilterBean.
     */
    private FilterBean getFilterEditor()
    {
        // Assumes the app component is a FilterAppBean; callers that need the FilterBean test the
        // result for null.
        FilterAppBean appBean = (FilterAppBean)getAppComponent();
        return appBean.getFilterBean();
    }

    /**
     * Retrieves the ExpressionBean from the AppBean within the Appcontext.
     * 
     * @return ExpressionBean.
     */
    private ExpressionBean getExpressionBean()
    {
        FilterBean filterEditor = getFilterEditor();
        // Reaches the expression bean through the FilterBean on every call instead of caching it,
        // so it follows whatever FilterBean the app bean currently holds.
        return filterEditor.getExpressionBean();
    }

    /**
     * Process request to add an attribute element to an expression.
     * 
     * @param req
     * @return boolean
     * @throws WebException
     */
    private boolean handleAddAttributeElementQualification(RequestKeys req) throws WebException
    {
        FilterBean filterEditor = getFilterEditor();

        if (filterEditor == null)
        {
            WebException e = new WebException("Missing FilterBean bean.");
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleAddAttributeElementQualification", "EXCEPTION", e);
            throw e;
        }
        
        WebEvent aqEvent = getWebEvent(6020);
        // The attribute id from event 6020 serves both to look up the display name and as the id
        // pair in the forwarded request.
        String strAttributeId = req.getValue(aqEvent.getArgumentName(6042));
        
        int iComplexTypeInt = 4;

        String strAttributeName = "";
        try
        {
            // Looks up the attribute as type 12; a lookup failure is wrapped in WebException
            // before anything is forwarded.
            WebAttribute webAttribute = (WebAttribute) getExpressionBean().getSessionInfo().getFactory().getObjectSource().getObject(strAttributeId, 12, true);
            strAttributeName = webAttribute.getDisplayName();
        } catch (WebObjectsException e)
        {
            throw new WebException(e);
        }

        // Get WebEvent for firing request
        ExpressionBean exprBean = getExpressionBean();
        // The request is forwarded as the expression bean's event 262144033; if that event is
        // absent, nothing is sent but true is still returned.
        WebEvent prompObjectEvent = exprBean.getWebEvent(262144033);

        if (prompObjectEvent != null)
        {
            // Build request
            StringBuffer sbRequest = new StringBuffer();

            sbRequest.append(GenericWebEvent.URL_EVENT_NAME);
            sbRequest.append("=");
            sbRequest.append(prompObjectEvent.getID());

            sbRequest.append("&");
            sbRequest.append(prompObjectEvent.getArgumentName(1001));
            sbRequest.append("=");
            sbRequest.append(strAttributeId);

            if (strAttributeName != null && strAttributeName.length() > 0)
            {
                try
                {
                    String strDisplayName = WebURLEncoder.encode(strAttributeName, "UTF-8");

                    sbRequest.append("&");
                    sbRequest.append(prompObjectEvent.getArgumentName(1004));
                    sbRequest.append("=");
                    sbRequest.append(strDisplayName);

                } catch (Exception e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "handleAddAttributeElementQualification", e.getMessage());
                }
            }

            // The key is appended before the try, so if encoding the 6045 argument throws, the
            // request carries this key with an empty value.
            sbRequest.append("&");
            sbRequest.append(prompObjectEvent.getArgumentName(262144035));
            sbRequest.append("=");
            try
            {
                String arg = req.getValue(aqEvent.getArgumentName(6045));
                sbRequest.append(WebURLEncoder.encode(arg, "UTF-8"));
            } catch (Exception e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "handleAddAttributeElementQualification", e.getMessage());
            }

            RequestKeys rKeys = new StringRequestKeys(sbRequest.toString());
            exprBean.handleRequest(rKeys);
        }
        // Returns true whether or not the expression bean had the event to forward to.
        return true;
    }
    
    /**
     * Declares FilterAppBean as the supported component type, which matches the cast in
     * getFilterEditor.
     */
    public Class getSupportedWebComponentType()
    {
        return FilterAppBean.class;
    }

}
