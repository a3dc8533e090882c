/*
 * Server entry exposing its name and token, a settable status, and removal.
 */
package com.ralrerix.web.objects;

public interface WebTrustedServer {

    public int getStatus();

    public void setStatus(int newVal);

    public void remove();

    public String getServerName();

    public String getToken();
}
