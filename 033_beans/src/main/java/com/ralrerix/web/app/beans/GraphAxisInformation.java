/*
 * Holds three values for a graph axis, a descriptor ID, an argument ID and whether step scaling is
 * supported, which are set only in the constructor since no setters exist. Each getter logs the
 * value it returns at FINE level before returning it.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;

public class GraphAxisInformation {
    
    private final static String CLASS_NAME = GraphAxisInformation.class.getName();
    
    private boolean _stepScaleSupport ;
    private int _descriptorID;
    private int _argumentID;
    
    public GraphAxisInformation(int descriptorID, int argumentID, boolean supportsStepScale) {
        _stepScaleSupport = supportsStepScale;
        _descriptorID = descriptorID;
        _argumentID = argumentID;
    }
    
    public boolean isStepScaleSupported() {
        // The level check skips building the message and converting the value to a string when
        // FINE logging is off.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isStepScaleSupported", "Property value", String.valueOf(_stepScaleSupport));
        }
        return _stepScaleSupport ;
    }
    
    public int getDescriptorID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescriptorID", "Property value", String.valueOf(_descriptorID));
        }
        return _descriptorID;
    }
    
    public int getArgumentID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getArgumentID", "Property value", String.valueOf(_argumentID));
        }
        return _argumentID;
    }
}
