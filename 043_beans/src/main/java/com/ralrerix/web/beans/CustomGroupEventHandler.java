/*
 * Dispatches requests for a custom group bean. The save and new-object events are handled by
 * calling the bean. Any other or unrecognised request goes to the object event handler it extends.
 * Bean failures are logged and rethrown as WebException.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;

/**
 * Event handler of a CustomGroupBean (handler type 4110): the editable object events 1048576002 (save the
 * custom group) and 1048576003 (start a new one), and the object events of its superclass.
 */
class CustomGroupEventHandler extends ObjectEventHandlerImpl implements EnumEditableObjectBeanEvents, EnumEventHandlerTypes
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.CustomGroupEventHandler";

    CustomGroupEventHandler()
    {
        super();
        setHandlerType(HANDLER_TYPE_CUSTOMGROUP);
    }

    public boolean processRequest(RequestKeys requestKeys) throws WebException
    {
        CustomGroupBean bean = (CustomGroupBean) getWebComponent();
        // With no bean attached or no request keys, no event is looked up and the request falls
        // through to the superclass.
        WebEvent event = (bean != null && requestKeys != null) ? getWebEvent(requestKeys) : null;
        if (event == null)
            return super.processRequest(requestKeys);
        try
        {
            switch (event.getID())
            {
            case 1048576002:
                bean.save();
                return true;
            case 1048576003:
                bean.InitAsNew();
                return true;
            default:
                return super.processRequest(requestKeys);
            }
        }
        catch (WebBeanException e)
        {
            // The bean exception is logged, then wrapped so that callers deal only with
            // WebException.
            Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", "EXCEPTION", e);
            throw new WebException(e);
        }
    }

    public Class getSupportedWebComponentType()
    {
        return CustomGroupBean.class;
    }
}
