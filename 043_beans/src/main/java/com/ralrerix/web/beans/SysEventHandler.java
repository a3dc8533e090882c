package com.ralrerix.web.beans;

/**
 * The event handler of the application's own components (pages, frames, dialogs): a generic
 * handler, dispatching the events of the request to the component and delegating the rest to its
 * children. Application handlers extend it with their own events.
 */
public class SysEventHandler extends GenericEventHandler
{
    public SysEventHandler()
    {
        super();
    }
}
