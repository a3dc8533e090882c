package com.ralrerix.web.beans;

/**
 * The error a bean met while collecting its data.
 */
public interface WebBeanError {

    public int getErrorCode();

    public String getErrorMessage();

    /**
     * @return the exception behind the error, null if none
     */
    public Throwable getCause();
}
