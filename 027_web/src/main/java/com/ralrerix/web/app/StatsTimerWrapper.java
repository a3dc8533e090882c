package com.ralrerix.web.app;

import com.ralrerix.utils.log.LogRecord;
import com.ralrerix.web.platform.ContainerServices;

import java.io.Writer;

/**
 * Gives each thread (each request) its own {@link StatsTimer} and sorts the log records the
 * statistics handler receives into the timer's levels:
 * <ul>
 * <li>records of the application request ({@link StatsHandler#APPLICATION_REQUEST}): the request;</li>
 * <li>records whose message is "bytes_sent=N, bytes_recv=M": a command sent to the server;</li>
 * <li>methods whose name holds "sleep": waiting; holding "poll": polling (document, search or
 * report by the class name);</li>
 * <li>records of the markup output: sending to the client;</li>
 * <li>other records of the server API (com.ralrerix.webapi): API calls.</li>
 * </ul>
 * "ENTRY" records open a call and "RETURN" records close it; any other record is a call of no
 * length.
 */
class StatsTimerWrapper {

    private static final String ENTRY = "ENTRY";
    private static final String RETURN = "RETURN";

    private final ThreadLocal<StatsTimer> timers = new ThreadLocal<StatsTimer>() {
        @Override
        protected StatsTimer initialValue() {
            return new StatsTimer();
        }
    };

    private StatsTimer getTimer() {
        return timers.get();
    }

    void process(LogRecord record) {
        if (record == null) {
            return;
        }
        StatsLevel level = getLevel(record);
        if (level == null) {
            return;
        }
        StatsTimer timer = getTimer();
        if (level != StatsLevel.APP_LEVEL && !timer.isInRequest()) {
            return;
        }
        String message = record.getMessage();
        if (message != null && message.startsWith(ENTRY)) {
            timer.processMethodEnter(level, record);
        } else if (message != null && message.startsWith(RETURN)) {
            timer.processMethodExit(level, record);
        } else {
            timer.processMethodEnter(level, record);
            timer.processMethodExit(level, record);
        }
    }

    static StatsLevel getLevel(LogRecord record) {
        String className = record.getSourceClassName() == null ? "" : record.getSourceClassName();
        String methodName = record.getSourceMethodName() == null ? "" : record.getSourceMethodName().toLowerCase();
        String message = record.getMessage();
        if (StatsHandler.APPLICATION_REQUEST.equals(className)) {
            return StatsLevel.APP_LEVEL;
        }
        if (message != null && StatsTimer.MethodCallGroup.matchesBytesTransmittedPattern(message)) {
            return StatsLevel.CMD_SEND_RECV_LEVEL;
        }
        if (methodName.indexOf("sleep") >= 0) {
            return StatsLevel.SLEEP_LEVEL;
        }
        if (methodName.indexOf("poll") >= 0) {
            if (className.indexOf("Document") >= 0 || className.indexOf("RW") >= 0) {
                return StatsLevel.DOCUMENT_API_POLLING_LEVEL;
            }
            if (className.indexOf("Search") >= 0) {
                return StatsLevel.SEARCH_API_POLLING_LEVEL;
            }
            return StatsLevel.REPORT_API_POLLING_LEVEL;
        }
        if (className.indexOf("MarkupOutput") >= 0) {
            return StatsLevel.APP_CLIENT_COMMUNICATION_LEVEL;
        }
        if (className.startsWith("com.ralrerix.webapi")) {
            return StatsLevel.API_LEVEL;
        }
        return null;
    }

    void startRequest() {
        getTimer().startRequest();
    }

    void endRequest() {
        getTimer().endRequest();
    }

    StatsTimer.DataImpl computeElapsedTimes() {
        return getTimer().computeElapsedTimes();
    }

    void saveStatsToHeaders(int mode, ContainerServices cs) {
        getTimer().saveStatsToHeaders(mode, cs);
    }

    void print(Writer writer, int format, StatsTimer.DataImpl data) {
        StatsTimer.print(writer, format, data);
    }

    void clear() {
        getTimer().clear();
    }
}
