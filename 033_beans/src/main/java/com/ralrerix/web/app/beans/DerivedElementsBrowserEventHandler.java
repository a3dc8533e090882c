package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

/*
 * <p> Implementation of the event handler for DerivedElementsBrowserBean </p>
 */
public class DerivedElementsBrowserEventHandler extends AbstractObjectExplorerEventHandler implements EnumDerivedElementsBrowserEvents
{
    /**
     * Source class name passed to every entering/exiting log call in this handler.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DerivedElementsBrowserEventHandler";

    // the cached web component
    private DerivedElementsBrowserBean _myBean = null;

    /**
     * Package-private, so instances are created only from this package. Handler type 110 pairs
     * with the 110001 and 110002 event IDs dispatched in processRequest.
     */
    DerivedElementsBrowserEventHandler ()
    {
        super ();

        setHandlerType(110);
    }

    /**
     * Parses the incoming request keys and invokes the appropriate handler method
     * corresponding to the request key value.
     * This gets called only for requests that originated from the AppComponent client counterpart.
     *
     * @param requestKeys  Incoming request keys specified by the component client counterpart.
     *
     * @return  True if the request was handled; false if not.
     *
     * @exception  WebException
     *               Thrown if an error occurred while processing the request.
     */
    public boolean processRequest (RequestKeys requestKeys) throws WebException
    {
        boolean rc = false;

        if (requestKeys != null)
        {
            WebEvent event = getWebEvent (requestKeys);

            if (event != null)
            {
                // Only move up and move down are handled here; every other event ID goes to the
                // parent handler. Null request keys, or keys that yield no event, return false.
                switch (event.getID ())
                {
                case 110001: // move up
                    rc = this.handleMoveUp (event, requestKeys);
                    break;
                case 110002: // move down
                    rc = this.handleMoveDown (event, requestKeys);
                    break;
                default:
                    rc = super.processRequest (requestKeys);
                }
            }
        }

        return rc;
    }

    /**
     * Override the operations inherited from parent template to
     * taylor the expected behavior for Derived Element Browsing.
     */
    public boolean handleBrowse (RequestKeys requestKeys)
    throws WebException
    {
        // no AJAX browse
        return false;
    }
    /**
     * Like handleBrowse, these overrides always return false, so the request is reported as not
     * handled.
     */
    public boolean handleSearch (RequestKeys requestKeys)
    throws WebException
    {
        // no search in derived elements
        return false;
    }
    public boolean handleBrowseParent (RequestKeys requestKeys)
    throws WebException
    {
        // no AJAX browse to parent view
        return false;
    }
    public boolean handleChangeDisplayFormat (RequestKeys requestKeys)
    throws WebException
    {
        // no AJAX change display form
        return false;
    }

    /**
     * Handle the move button click and key movement.
     * @param webEvent
     * @param requestKeys
     * @return  True if the event was handled.
     * @throws WebException
     */
    public boolean handleMoveUp (WebEvent webEvent, RequestKeys requestKeys) throws WebException
    {
        // Both move handlers read the element ID from argument 110001 and differ only in the
        // offset, -1 or +1. setWebComponent must have run first or _myBean is null. The result of
        // move is ignored, so true is returned even when nothing moved.
        String id = webEvent.getArgumentValue(110001);
        this._myBean.move(id, -1);
        return true;
    }

    public boolean handleMoveDown (WebEvent webEvent, RequestKeys requestKeys) throws WebException
    {
        String id = webEvent.getArgumentValue(110001);
        this._myBean.move(id, 1);
        return true;
    }

    public Class getSupportedWebComponentType()
    {
        return DerivedElementsBrowserBean.class;
    }

    public void setWebComponent (WebComponent webComponent)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setWebComponent", webComponent);
        }

        super.setWebComponent(webComponent);
        // The parent is given the component first. The cast requires a DerivedElementsBrowserBean,
        // the type declared by getSupportedWebComponentType, and any other component throws
        // ClassCastException.
        this._myBean = (DerivedElementsBrowserBean)webComponent;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }
    }

}
