package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;

import org.xml.sax.SAXException;

/**
 * Represents a failure when trying to manipulate monitor objects.
 */
class MonitorManipulationFailureImpl implements MonitorManipulationFailure {

    /** 
     * The class name. Used for logging.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorManipulationFailureImpl";

    /** The error type */
    private int type;

    /** The error code */
    private int errorCode;

    /** The error message */
    private String message;

    /**
     * Constructor.
     * 
     * @param type The error type
     */
    MonitorManipulationFailureImpl(int type) {
        // Error code and message stay at their defaults, 0 and null, until readErrorInfo is
        // called.
        this.type = type;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.MonitorManipulationFailure#getErrorCode()
     */
    public int getErrorCode() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getErrorCode", "Property value", String.valueOf(errorCode));
        }
        return errorCode;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.MonitorManipulationFailure#getMessage()
     */
    public String getMessage() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMessage", "Property value", message);
        }
        return message;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.MonitorManipulationFailure#getType()
     */
    public int getType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(type));
        }
        return type;
    }

    /**
     * Reads the error information from the attributes read from the XML response string.
     * 
     * @param attrs The attributes read from the XML response string
     * @throws SAXException If the error details cannot be read correctly
     */
    void readErrorInfo(AttributesXt attrs) throws SAXException {
        // Unlike other reads in this package no default is given, so a missing errc is expected to
        // raise SAXException.
        this.errorCode = attrs.getIntValue("errc");
        this.message = attrs.getStrValue("emsg");
    }
}
