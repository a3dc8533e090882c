package com.ralrerix.web.beans;

/**
 * An event handler placed in front of the default handler of a component: a subclass handles
 * some events itself, or adds to a request, and passes the rest to the default handler with
 * <code>handleDefaultRequest</code>. The events the handler knows are those of the default
 * handler.
 */
public class AggregatedEventHandler extends GenericEventHandler
{
    /**
     * The handler the requests are passed on to.
     */
    protected WebEventHandler defaultHandler;

    public AggregatedEventHandler()
    {
        super();
    }

    /**
     * @param handlerType the type of the default handler, created by
     *            <code>setHandlerType</code>
     */
    protected AggregatedEventHandler(int handlerType)
    {
        super();
        setHandlerType(handlerType);
    }

    /**
     * Takes the type and creates the default handler of that type.
     */
    protected void setHandlerType(int handlerType)
    {
        super.setHandlerType(handlerType);
        defaultHandler = WebEventHandlerFactory.getInstance().newEventHandler(handlerType);
    }

    public void setDefaultHandler(WebEventHandler handler)
    {
        defaultHandler = handler;
    }

    public WebEventHandler getDefaultHandler()
    {
        return defaultHandler;
    }

    /**
     * The events of the default handler, coming from the component of this handler.
     */
    public WebEvent getWebEvent(int eventID)
    {
        WebEvent event = defaultHandler != null ? defaultHandler.getWebEvent(eventID) : null;
        if (event == null)
            return super.getWebEvent(eventID);
        event.setSource(getWebComponent());
        return event;
    }

    /**
     * Passes the request on to the default handler; unless overridden, every request.
     */
    public boolean processRequest(RequestKeys keys) throws WebException
    {
        return handleDefaultRequest(keys);
    }

    /**
     * Lets the default handler process the request on the component of this handler. A component
     * holds one handler, so the default handler stands in for this one while it works.
     *
     * @return false when there is no default handler
     */
    protected boolean handleDefaultRequest(RequestKeys keys) throws WebException
    {
        if (defaultHandler == null)
            return false;
        WebComponent component = getWebComponent();
        if (component == null || defaultHandler.getWebComponent() == component)
            return defaultHandler.processRequest(keys);
        component.setWebEventHandler(defaultHandler);
        try
        {
            return defaultHandler.processRequest(keys);
        }
        finally
        {
            component.setWebEventHandler(this);
        }
    }

    public Class getSupportedWebComponentType()
    {
        return defaultHandler != null ? defaultHandler.getSupportedWebComponentType() : super.getSupportedWebComponentType();
    }
}
