/*
 * Holds the per-request state for the legacy-link controller: the container services for the
 * current call and the page string built for it. OldLinksController creates one through
 * newRequestState, stores the generated redirect URL with setPage at the end of processRequest,
 * and reads it back through getPage, so setPage must run before getPage returns anything but null.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.platform.ContainerServices;

/**
 * A simple and very light way to store request-scoped values.
 */
public class OldLinksRequest implements RequestState {
    // >>>>>>>>> STATIC VARIABLES >>>>>>>>>
    /**
     * The class name used by the logger.
     */
    private static final String CLASS_NAME = 
        "com.ralrerix.web.app.OldLinksRequest";
    
    // <<<<<<<<< STATIC VARIABLES <<<<<<<<<

    // >>>>>>>>> INSTANCE VARIABLES >>>>>>>>>
    private ContainerServices _containerServices = null;
    /**
     * Remains null until setPage runs; afterwards it holds the servlet URL with the event
     * parameters and event order.
     */
    private String _page = null;
    // <<<<<<<<< INSTANCE VARIABLES <<<<<<<<<


    // >>>>>>>>> PROPERTY ACCESSORS >>>>>>>>>
    public ContainerServices getContainerServices() {
        if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.logp( Level.FINE, CLASS_NAME, "getContainerServices", "Property value", 
                _containerServices );
        }
        return _containerServices;
    }
    public void setContainerServices( ContainerServices val ) {
        // The field is assigned before logging, so the FINE message shows the new value.
        _containerServices = val;
        if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.logp( Level.FINE, CLASS_NAME, "setContainerServices", 
                            "Property value", _containerServices );
        }
    }
    // <<<<<<<<< PROPERTY ACCESSORS <<<<<<<<<

    public boolean requestIsComplete() {
        return false;
    }
    
    public void setPage( String page )
    {
        _page = page;
    }
    
    public String getPage( )
    {
        return _page;
    }
    
}
