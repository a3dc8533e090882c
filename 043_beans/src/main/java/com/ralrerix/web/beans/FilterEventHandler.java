/*
 * Sends a filter bean's save and new events to the bean and passes every other request to
 * ObjectEventHandlerImpl. A WebBeanException is logged as a warning and thrown again wrapped in a
 * WebException.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;

/**
 * Event handler of a FilterBean: the editable object events 1048576002 (save the filter) and
 * 1048576003 (start a new filter), and the object events of its superclass.
 */
class FilterEventHandler extends ObjectEventHandlerImpl implements EnumEditableObjectBeanEvents
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.FilterEventHandler";

    FilterEventHandler()
    {
        super();
        setHandlerType(1048576);
    }

    public boolean processRequest(RequestKeys requestKeys) throws WebException
    {
        FilterBean filterBean = (FilterBean) getWebComponent();
        // With no bean or no keys no event is read, and the request falls through to the
        // superclass.
        WebEvent event = (filterBean != null && requestKeys != null) ? getWebEvent(requestKeys) : null;
        if (event == null)
            return super.processRequest(requestKeys);
        try
        {
            switch (event.getID())
            {
            case 1048576002:
                filterBean.save();
                return true;
            case 1048576003:
                filterBean.InitAsNew();
                return true;
            default:
                // Ids other than save and new, object events included, are handled by the
                // superclass.
                return super.processRequest(requestKeys);
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", "EXCEPTION", e);
            throw new WebException(e);
        }
    }

    public Class getSupportedWebComponentType()
    {
        return FilterBean.class;
    }
}
