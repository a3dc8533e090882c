package com.ralrerix.web.app.utils;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Client-side performance logging: when the monitor level (set from the application's
 * configuration) is not 0, pages carry scripts that time their components in the browser, and the
 * times the browser sends back are appended to the monitor log file.
 * <p>
 * The scripts keep the times in three page variables: <code>mstrPerfStart</code> (start time of
 * each component by id), <code>mstrPerfNames</code> and <code>mstrPerfTimes</code> (components
 * timed so far and their times in milliseconds, in order). A line of the monitor log file is:
 * the time of logging, the URL, the URL's object id and then "name=time" for each component, all
 * tab separated.
 */
public class ClientLog {

    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.ClientLog";

    private static int monitorLevel = 0;
    private static int viewMode = 0;
    private static int monitorType = 0;
    private static String monitorLogFile = null;
    private static String loggingPage = null;
    private static String loggingForm = null;
    private static AppContext appContext = null;

    private ClientLog() {
    }

    /**
     * @return whether client logging is on (a monitor level other than 0)
     */
    public static boolean getTraceIsOn() {
        return monitorLevel != 0;
    }

    public static int getMonitorLevel() {
        return monitorLevel;
    }

    public static void setMonitorLevel(int level) {
        monitorLevel = level;
    }

    public static int getViewMode() {
        return viewMode;
    }

    public static void setViewMode(int mode) {
        viewMode = mode;
    }

    public static int getMonitorType() {
        return monitorType;
    }

    public static void setMonitorType(int type) {
        monitorType = type;
    }

    public static String getMonitorLogFile() {
        return monitorLogFile;
    }

    public static void setMonitorLogFile(String path) {
        monitorLogFile = path;
    }

    public static String getLoggingPage() {
        return loggingPage;
    }

    public static void setLoggingPage(String page) {
        loggingPage = page;
    }

    public static String getLoggingForm() {
        return loggingForm;
    }

    public static void setLoggingForm(String form) {
        loggingForm = form;
    }

    public static AppContext getAppContext() {
        return appContext;
    }

    public static void setAppContext(AppContext context) {
        appContext = context;
    }

    /**
     * Writes the script declaring the timing variables of the page.
     */
    public static void initializePerformance(MarkupOutput out) {
        if (!getTraceIsOn()) {
            return;
        }
        out.append("<SCRIPT LANGUAGE=\"JavaScript\">");
        out.append("var mstrPerfStart = {}; var mstrPerfNames = []; var mstrPerfTimes = [];");
        out.append("</SCRIPT>\n");
    }

    /**
     * Writes the script declaring the timing variables for actions done on the client, kept
     * across the page's requests when already declared.
     */
    public static void initializePerformanceClientActions(MarkupOutput out) {
        if (!getTraceIsOn()) {
            return;
        }
        out.append("<SCRIPT LANGUAGE=\"JavaScript\">");
        out.append("if (typeof mstrPerfStart == 'undefined') { var mstrPerfStart = {}; var mstrPerfNames = []; var mstrPerfTimes = []; }");
        out.append("</SCRIPT>\n");
    }

    public static void logStartTime(String id, MarkupOutput out) {
        logStartTime(id, out, 0);
    }

    /**
     * Writes the script that notes the start time of the component.
     *
     * @param type 1 for a whole page, 0 for a component in a page
     */
    public static void logStartTime(String id, MarkupOutput out, int type) {
        if (!getTraceIsOn() || out == null) {
            return;
        }
        out.append("<SCRIPT LANGUAGE=\"JavaScript\">");
        out.append("if (typeof mstrPerfStart != 'undefined') mstrPerfStart['");
        out.append(JavaScriptHelper.encodeJSCode(id));
        out.append("'] = new Date().getTime();");
        out.append("</SCRIPT>\n");
    }

    public static void logEndTime(String id, MarkupOutput out) {
        logEndTime(id, out, 0);
    }

    /**
     * Writes the script that notes the time the component took since its start.
     *
     * @param type 1 for a whole page, 0 for a component in a page
     */
    public static void logEndTime(String id, MarkupOutput out, int type) {
        if (!getTraceIsOn() || out == null) {
            return;
        }
        String key = JavaScriptHelper.encodeJSCode(id);
        out.append("<SCRIPT LANGUAGE=\"JavaScript\">");
        out.append("if (typeof mstrPerfStart != 'undefined' && mstrPerfStart['" + key + "'] != null) {");
        out.append(" mstrPerfNames.push('" + key + "'); mstrPerfTimes.push(new Date().getTime() - mstrPerfStart['" + key + "']); }");
        out.append("</SCRIPT>\n");
    }

    /**
     * Appends the times of the components the browser reported to the monitor log file; does
     * nothing without a monitor log file.
     *
     * @param names the components' ids
     * @param times their times, by position
     */
    public static void processPerformance(List names, List times, String url, String urlObjectId) {
        if (monitorLogFile == null || monitorLogFile.length() == 0 || names == null || times == null) {
            return;
        }
        StringBuilder line = new StringBuilder();
        line.append(System.currentTimeMillis()).append('\t').append(url).append('\t').append(urlObjectId);
        for (int i = 0; i < names.size() && i < times.size(); i++) {
            line.append('\t').append(names.get(i)).append('=').append(times.get(i));
        }
        synchronized (ClientLog.class) {
            PrintWriter writer = null;
            try {
                writer = new PrintWriter(new FileWriter(monitorLogFile, true));
                writer.println(line);
            } catch (IOException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "processPerformance", "Can't write the monitor log file " + monitorLogFile + ": " + e.getMessage());
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }
}
