/*
 * Times one WebAPI call and logs its duration and byte counts. init reads the performance-log
 * setting and, when it is on, clears the counters and records the component text and start time.
 * addXmitInfo stores byte counts, and finish writes one log line and switches itself off.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.MSTRLog;

/**
 * WebAPI performance monitor, 
 * refreshEnabledStatus() should be called for each WebAPI
 * method invocation
 */
class WebAPIPerfManager 
{
    private String componentInfo;
    private long startTime;
    private int sentBytes;
    private int recvBytes;
    private boolean enabled;

    WebAPIPerfManager() {
        reset();
        enabled=false;
    }

    private void reset() {
        componentInfo = "";
        startTime = 0;
        sentBytes = 0;
        recvBytes = 0;
    }

    void refreshEnabledStatus() {
        int setting = MSTRLog.getPerformanceLogStatus();
        // Only bit 0 of the performance-log status turns timing on.
        enabled = ((setting & 1) == 1);
    }

    void init(String info) {
    	refreshEnabledStatus();
        if( enabled ) {
            reset();
            componentInfo = info;
            startTime = System.currentTimeMillis();
        }
    }

    void addXmitInfo( int sent, int recv ) {
        if( enabled ) {
            // Counts are replaced, not added, so only the values from the last call reach the log.
            sentBytes = sent;
            recvBytes = recv;
        }
    }

    void finish() {
        if( enabled ) {
            long stopTime = System.currentTimeMillis();
            String msg = "[total_time=" + String.valueOf(stopTime-startTime) + ", bytes_sent=" + sentBytes + ", bytes_recv=" + recvBytes + ".]"; 
            MSTRLog.logPerformance(1, componentInfo, msg);
            // Switching off here means a second finish logs nothing until init runs again.
            enabled=false;
        }
    }

}
