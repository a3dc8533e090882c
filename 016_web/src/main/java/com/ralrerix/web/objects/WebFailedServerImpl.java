/*
 * Holds the name, error code and message of one failed server; only the package-private setters
 * write them, and outside callers get just the getters of WebFailedServer.
 */
package com.ralrerix.web.objects;

/**
 * A failed server as read from a "failedsvr" element.
 */
class WebFailedServerImpl implements WebFailedServer {

    private String name;
    /**
     * Stays 0 until setErrorCode is called.
     */
    private int errorCode;
    private String errorMsg;

    WebFailedServerImpl() {
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
