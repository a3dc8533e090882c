package com.ralrerix.web.objects;

/**
 * The manipulations a grid's column widths (WebGridWidthsImpl) write into the delta of their
 * instance: the width scenarios and the widths of headers, metrics and column classes.
 */
interface ColumnWidthDelta {

    public void appendSetWidthColumnScenario(int width_scenario, int header_width, int grid_width);

    public void appendSetWidthRowScenario(int width_scenario, int grid_width);

    public void appendSetWidthHeader(String unit_id, int unit_type, long header_depth, long width);

    public void appendSetMetricsWidthHeader(long width);

    public void appendSetWidthMetric(String metric_id, long width);

    public void appendSetWidthClear(int column_class);
}
