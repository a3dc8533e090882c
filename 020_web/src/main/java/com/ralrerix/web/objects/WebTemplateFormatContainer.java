package com.ralrerix.web.objects;

/**
 * The formats of a whole template. Besides the header, grid and subtotal formats every format
 * container has, a template keeps the format of its header values and the format of the report;
 * a change made on the template is passed on to its axes and metrics.
 */
public interface WebTemplateFormatContainer extends WebFormatContainer {

    /**
     * Get the object for editing the formatting options of the whole report.
     */
    WebFormat getReportFormat();

    /**
     * Get the object for editing the formatting options of the template's data, the grid cells.
     */
    WebFormat getDataFormat();
}
