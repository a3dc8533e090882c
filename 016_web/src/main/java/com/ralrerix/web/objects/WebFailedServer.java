package com.ralrerix.web.objects;

/**
 * A server that failed an operation sent to several servers, with the error it reported.
 *
 * @see WebFailedServerException#getFailedServers()
 */
public interface WebFailedServer {

    public String getName();

    public int getErrorCode();

    public String getErrorMsg();
}
