/*
 * Builds an HTML table of figures about the running Java virtual machine: its version, processor
 * count, heap memory in whole megabytes and live thread count. getContent reads the values once
 * and hands each label and value to appendRow, which passes only the cell texts through
 * appendHtml.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.IOException;

/**
 * Helper of the RunTimeDiagnostics tag: renders a table with the state of the running virtual machine
 * (Java version, processors, memory in use and available, live threads).
 */
public class RunTimeDiagnosticsTagHelper extends AbstractNoBodyTagHelper {

    /**
     * Bytes per megabyte. Integer division truncates, so 1,572,864 bytes shows as 1.
     */
    private static final long MB = 1024L * 1024L;

    @Override
    public MarkupOutput getContent() throws IOException {
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        Runtime runtime = Runtime.getRuntime();
        // total and free are read once, so the used, free and total rows agree; for example, 256
        // MB total and 64 MB free give 192 used.
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();

        output.append("<table class=\"mstrRunTimeDiagnostics\">");
        appendRow(output, "Java version", System.getProperty("java.version"));
        appendRow(output, "Available processors", String.valueOf(runtime.availableProcessors()));
        appendRow(output, "Used memory (MB)", String.valueOf((total - free) / MB));
        appendRow(output, "Free memory (MB)", String.valueOf(free / MB));
        appendRow(output, "Total memory (MB)", String.valueOf(total / MB));
        appendRow(output, "Maximum memory (MB)", String.valueOf(runtime.maxMemory() / MB));
        appendRow(output, "Active threads", String.valueOf(Thread.activeCount()));
        output.append("</table>");
        return output;
    }

    /**
     * The tags are appended raw and only name and value go through appendHtml.
     */
    private static void appendRow(MarkupOutput output, String name, String value) {
        output.append("<tr><td>");
        output.appendHtml(name);
        output.append("</td><td>");
        output.appendHtml(value);
        output.append("</td></tr>");
    }
}
