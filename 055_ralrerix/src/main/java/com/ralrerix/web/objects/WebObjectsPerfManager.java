/*
 * Times one unit of work for performance logging. The outermost init starts the clock, and nested
 * init calls only raise a depth counter. The finish that brings the depth back to one writes a
 * single log entry with total wall time, summed API time and API call count, and summed sleep
 * time. startAPICall/endAPICall and startSleep/endSleep are called in pairs between init and
 * finish, and each pair adds its elapsed milliseconds to the totals. The timing methods do nothing
 * unless init found performance logging switched on.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.MSTRLog;

class WebObjectsPerfManager
{
    WebObjectsPerfManager()
    {
        reset();
        // Timing stays off until init rereads the log status, so timing calls made before any init
        // are ignored.
        enableDisable = false;
    }

    private void reset()
    {
        startTime = 0L;
        startAPITime = 0L;
        totalAPITime = 0L;
        numAPICalls = 0L;
        startSleepTime = 0L;
        totalSleepTime = 0L;
        componentInfo = "";
        numCalls = 0;
    }

    void refreshEnabledStatus()
    {
        // Timing is on only when the bit with value 2 is set in the performance log status; for
        // example, status 3 enables it and status 4 does not.
        enableDisable = (MSTRLog.getPerformanceLogStatus() & 2) == 2;
    }

    void init(String componentInfo)
    {
        refreshEnabledStatus();
        if(!enableDisable)
            return;
        // Only the outermost init clears the totals and starts the clock. For example, init, init,
        // finish, finish moves numCalls through 1, 2, 1 and logs once, at the last finish.
        if(numCalls == 0)
        {
            reset();
            this.componentInfo = componentInfo;
            numCalls = 1;
            startTime = System.currentTimeMillis();
        } else
        {
            numCalls++;
        }
    }

    void finish()
    {
        if(!enableDisable)
            return;
        // A nested finish only lowers the depth, so the elapsed time always runs from the
        // outermost init.
        if(numCalls > 1)
        {
            numCalls--;
        } else
        {
            long endTime = System.currentTimeMillis();
            String info = "[total_time=" + String.valueOf(endTime - startTime) + ", api_time=" + String.valueOf(totalAPITime) + ", api_calls=" + String.valueOf(numAPICalls) + ", sleep_time=" + String.valueOf(totalSleepTime) + ".]";
            MSTRLog.logPerformance(2, componentInfo, info);
            // Turning timing off here makes later timing calls no-ops until the next init rereads
            // the status and starts a fresh measurement with numCalls back at zero.
            enableDisable = false;
            numCalls = 0;
        }
    }

    void startAPICall()
    {
        if(!enableDisable)
            return;
        startAPITime = System.currentTimeMillis();
    }

    void endAPICall()
    {
        if(!enableDisable)
        {
            return;
        } else
        {
            long endAPITime = System.currentTimeMillis();
            // Each end adds the milliseconds since the most recent startAPICall and counts one
            // more call.
            totalAPITime += endAPITime - startAPITime;
            numAPICalls++;
            return;
        }
    }

    void startSleep()
    {
        if(!enableDisable)
            return;
        startSleepTime = System.currentTimeMillis();
    }

    void endSleep()
    {
        if(!enableDisable)
        {
            return;
        } else
        {
            long endSleepTime = System.currentTimeMillis();
            totalSleepTime += endSleepTime - startSleepTime;
            return;
        }
    }

    private boolean enableDisable;
    private long startTime;
    private long startAPITime;
    private long totalAPITime;
    private long numAPICalls;
    private long startSleepTime;
    private long totalSleepTime;
    private String componentInfo;
    private int numCalls;
}
