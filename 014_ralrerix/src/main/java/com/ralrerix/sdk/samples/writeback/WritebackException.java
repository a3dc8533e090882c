package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.utils.MSTRUncheckedException;

/**
 * Writeback Exception class
 */
public class WritebackException extends MSTRUncheckedException {

	protected String _message = null;
	
    /**
     * @param message Any error message that you want to be displayed on screen to a user
     */
    public WritebackException(String message) {
    
        super();
        
        _message = message;
    }
    
    public String getMessage() {
        return _message;
    }
}
