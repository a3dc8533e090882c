/*
 * Checked exception for web application errors, extending WebException. Each constructor forwards
 * to its WebException counterpart and adds no state. The separate WebObjectsException and
 * WebException overloads let those types be wrapped directly. Java picks the overload from the
 * argument's static type at compile time, so a variable typed as Exception always reaches the
 * Exception form.
 */
package com.ralrerix.web.app;

import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebObjectsException;

public class WebAppException extends WebException {

    public WebAppException() {
        super();
    }

    public WebAppException(int code) {
        super(code);
    }

    public WebAppException(String message) {
        super(message);
    } 

    public WebAppException(Exception e) {
        super(e);
    }

    public WebAppException(WebObjectsException e) {
        super(e);
    }

    public WebAppException(WebException e) {
        super(e);
    }

    public WebAppException(String msg, int code) {
        super(msg, code);
    }
    
    public WebAppException(String msg, Exception e) {
        super(msg, e);
    }
    
    public WebAppException(int code, Exception e) {
        super(code, e);
    }
    
    public WebAppException(String msg, int code, Exception e) {
        super(msg, code, e);
    }
}

// ----------------------------------------------------------------------------
//  vi: ts=4 sw=4 noexpandtab : See vim reference section 23.1
// ----------------------------------------------------------------------------
