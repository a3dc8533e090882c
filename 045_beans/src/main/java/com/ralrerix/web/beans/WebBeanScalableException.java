package com.ralrerix.web.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebBeanException that carries, besides its error code, extra named values describing the
 * error; the application error copies them into its properties.
 */
public class WebBeanScalableException extends WebBeanException {

    private final Map<String, Object> extProps = new HashMap<String, Object>();

    public WebBeanScalableException(String message, int code) {
        super(message, code);
    }

    public WebBeanScalableException(String message, int code, Throwable throwable) {
        super(message, code, throwable);
    }

    /**
     * Adds a named value to the ones the error carries.
     */
    public void addExtProp(String name, Object value) {
        extProps.put(name, value);
    }

    /**
     * @return the named values the error carries
     */
    public Map<String, Object> getExtProps() {
        return extProps;
    }
}
