/*
 * Holds the execution and result options for a report or document job, tied to the result set
 * instance that owns it and the factory that created it. The constructor sets the starting values,
 * and each getter returns its field, logging the value at FINE level when that level is on. The
 * class is abstract, so it is used only through a subclass. isInstanceModified asks the owning
 * instance each time instead of tracking changes itself.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * The implementation of WebResultSetManipulation. <br/>
 * This class should not be instantiated by the developer, and should not be
 * documented.
 */
abstract class WebResultSetManipulationImpl extends WebDomSupport implements WebResultSetManipulation {

    /**
     * Owning instance that isInstanceModified reads on every call; if it is null, that call throws
     * NullPointerException.
     */
    WebResultSetInstanceImpl ownerInstance;
    WebObjectsFactory factory;
    boolean acceptPartialResults;
    int executionFlags;
    int resultFlags;
    
    int previewRows;
    int validationLevel;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebResultSetManipulationImpl";

    /**
     * Every instance starts from the same flags and preview row count, a validation level of zero,
     * and partial results allowed; of these, only acceptPartialResults has a setter in this class.
     */
    WebResultSetManipulationImpl(WebObjectsFactory factory, WebResultSetInstanceImpl ownerInstance) {
        this.ownerInstance = ownerInstance;
        this.factory = factory;
        executionFlags = 384;
        resultFlags = -2147483616;
        previewRows = -2;
        validationLevel = 0;
        acceptPartialResults = true;
    }

    public boolean getAcceptPartialResults() {
        // The isLoggable check skips the String conversion and the logp call when FINE is off;
        // each accessor below uses the same guard.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAcceptPartialResults", "Property value", String.valueOf(acceptPartialResults));
        }
        return acceptPartialResults;
    }

    public void setAcceptPartialResults(boolean b) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setAcceptPartialResults", "Property value", String.valueOf(b));
        }
        acceptPartialResults = b;
    }

    /**
     * @see com.ralrerix.web.objects.WebResultSetManipulation#getResultFlags()
     */
    public int getResultFlags() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getResultFlags", "Property value", String.valueOf(resultFlags));
        }
        return resultFlags;
    }


    /**
     * @see com.ralrerix.web.objects.WebResultSetManipulation#getExecutionFlags()
     */
    public int getExecutionFlags() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getExecutionFlags", "Property value", String.valueOf(executionFlags));
        }
        return executionFlags;

    }

    /**
     * @see com.ralrerix.web.objects.WebResultSetManipulation#getPreviewRows()
     */
    public int getPreviewRows() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getPreviewRows", "Property value", String.valueOf(previewRows));
        }
        return previewRows;
    }

    /**
     * @see com.ralrerix.web.objects.WebResultSetManipulation#isInstanceModified()
     */
    public boolean isInstanceModified() throws WebObjectsException {
        // Please note: this method should not be documented. It should not be
        // available to extensions.
        boolean modified = ownerInstance.isModified();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isInstanceModified", "Property value", String.valueOf(modified));
        }
        // Nothing is cached, so a change to the owner shows up on the next call.
        return modified;

    }
}
