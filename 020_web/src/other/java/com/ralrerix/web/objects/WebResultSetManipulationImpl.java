package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * This is the base class for the execution manipulation objects.
 * It holds the owning instance together with the execution flags, result
 * flags and validation level used when executing it.
 *
 */
abstract class WebResultSetManipulationImpl extends WebDomSupport
        implements WebResultSetManipulation {

    /**
     * Every getter here reads only this object's fields, except isInstanceModified, which asks
     * this owner instance and so needs it to be set.
     */
    WebResultSetInstanceImpl ownerInstance;
    WebObjectsFactory factory;

    /**
     * <tt>acceptPartialResults</tt> holds the state of this property.
     */
    boolean acceptPartialResults;

    /**
     * <tt>executionFlags</tt> holds the WSI image/document execution flags.
     */
    int executionFlags;

    /**
     * <tt>resultFlags</tt> holds the WSI image/document result flags.
     */
    int resultFlags;

    /**
     * <tt>validationLevel</tt> holds the WSI image/document validation level.
     */
    int validationLevel;

    /**
     * Passed as the source class name to every logp call in this class, so log records show this
     * class.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebResultSetManipulationImpl";

    /**
     * Constructs a WebResultSetManipulation object.
     * @param factory The factory that is called to construct.
     * @param webInstance the instance that owns the WebExecutionManipulation object.
     */
    WebResultSetManipulationImpl(WebObjectsFactory factory, WebResultSetInstanceImpl webInstance) {
        // The owner is stored as given and not checked for null; isInstanceModified fails if it is
        // null.
        ownerInstance = webInstance;
        this.factory = factory;
        // default execution and result flags
        this.executionFlags = 384;
        // -2147483616 is 0x80000020: the sign bit plus 0x20. Because the sign bit is set, the
        // value reads as negative when logged or printed.
        this.resultFlags = -2147483616;
        this.validationLevel = 0;
        // Partial results are accepted until setAcceptPartialResults(false) is called.
        this.acceptPartialResults = true;
    }

    /* (non-Javadoc)
         * @see com.ralrerix.web.objects.WebResultSetManipulation#getAcceptPartialResults()
         */
    public boolean getAcceptPartialResults() {
        // The level check skips building the String.valueOf message when FINE logging is off; the
        // property value is returned either way.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAcceptPartialResults", "Property value", String.valueOf(acceptPartialResults));
        }

        return acceptPartialResults;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebResultSetManipulation#setAcceptPartialResults(boolean)
     */
    public void setAcceptPartialResults(boolean acceptPartialResults) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setAcceptPartialResults", "Property value", String.valueOf(acceptPartialResults));
        }

        this.acceptPartialResults = acceptPartialResults;
    }

    public int getResultFlags() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getResultFlags", "Property value", String.valueOf(resultFlags));
        }

        return resultFlags;
    }

    public int getExecutionFlags() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getExecutionFlags", "Property value", String.valueOf(executionFlags));
        }

        return executionFlags;
    }

    public boolean isInstanceModified() throws WebObjectsException {
        // Any WebObjectsException from the owner passes straight to the caller, and nothing is
        // logged in that case.
        boolean result = ownerInstance.isModified();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isInstanceModified", "Property value", String.valueOf(result));
        }

        return result;
    }
}
