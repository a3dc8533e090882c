package com.ralrerix.web.app;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.ContainerServices;

import java.io.Writer;
import java.util.Map;

/**
 * The statistics handler as the application sees it: it times each request from
 * {@link #startRequest} to {@link #endRequest} and reports where the time went.
 */
public interface StatsHandlerSupport {

    /**
     * Sets the statistics mode: a combination of the output formats (1 HTML, 2 tab-delimited
     * file); 8 disables statistics.
     */
    public void setMode(int mode);

    /**
     * Sets the file the tab-delimited statistics are written to.
     */
    public void setLogFileName(String logFileName);

    public void startRequest(String application, RequestKeys rk);

    public void startRequest(String application, RequestKeys rk, long timeInMilliseconds);

    /**
     * Returns true when no statistics are taken for the current request.
     */
    public boolean isDisabled();

    /**
     * Marks the end of the application's part of the request and returns the times so far.
     */
    public Data indicateEndOfApp(String application);

    public Data endRequest(String application);

    /**
     * Ends the request, writing the statistics to the given writer when HTML output is on.
     */
    public Data endRequest(String application, Writer pw);

    /**
     * Sends the statistics of the request as response headers.
     */
    public void saveStatsToHeaders(int mode, ContainerServices cs);

    /**
     * Forgets the timings of the current request.
     */
    public void clear();

    /**
     * The times of one request, in milliseconds.
     */
    public interface Data {

        public long getTotalTime();

        public long getIServerTime();

        public long getIServerWebAPITime();

        public long getIServerPollingTime();

        public long getWebServerTime();

        public long getTransmissionTime();

        public int getPollingCalls();

        public int getWebAPICalls();

        public long getBytesReceived();

        public long getBytesSent();

        public boolean hasCustom();

        public Map<String, String> getCustom();
    }
}
