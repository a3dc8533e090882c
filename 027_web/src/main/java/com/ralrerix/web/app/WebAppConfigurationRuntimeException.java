/*
 * Unchecked exception for web application configuration errors. Every constructor forwards to the
 * matching WebAppRuntimeException constructor, so the handling of message, code and cause is
 * decided there. For example, the (msg, e) form ends up with code 0, and the (code, e) form takes
 * its message from e.getMessage().
 */
package com.ralrerix.web.app;

public class WebAppConfigurationRuntimeException extends WebAppRuntimeException {

    public WebAppConfigurationRuntimeException() {
        super();
    }

    public WebAppConfigurationRuntimeException(int code) {
        super(code);
    }

    public WebAppConfigurationRuntimeException(String message) {
        super(message);
    } 

    public WebAppConfigurationRuntimeException(Exception e) {
        super(e);
    }

    public WebAppConfigurationRuntimeException(String msg, int code) {
        super(msg, code);
    }
    
    public WebAppConfigurationRuntimeException(String msg, Exception e) {
        super(msg, e);
    }
    
    public WebAppConfigurationRuntimeException(int code, Exception e) {
        super(code, e);
    }
    
    public WebAppConfigurationRuntimeException(String msg, int code, Exception e) {
        super(msg, code, e);
    }
}

// ----------------------------------------------------------------------------
//  vi: ts=4 sw=4 noexpandtab : See vim reference section 23.1
// ----------------------------------------------------------------------------
