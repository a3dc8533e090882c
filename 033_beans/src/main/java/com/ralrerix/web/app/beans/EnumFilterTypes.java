package com.ralrerix.web.app.beans;

/**
 * Contains the integer constants for every supported Filter type.</br>
 * <p>
 * These integers are used to set the <code>Type</code> property of the <i>ACTIVE_VIEW</i>.</br>
 *
 */
public interface EnumFilterTypes
{
    /**
     * All of the filters in the Report.
     */
    public static final int ReportFilter = 1;

    /**
     * All of the filters in the Report View.
     */
    public static final int ViewFilter = 2;

    /**
     *  All of the filters created in the advanced filter editor (i.e. custom filters).
     */
    public static final int CustomFilter = 3;

    /**
     * Pre-aggregation limit defined on template
     */
    public static final int PreAggregationLimit = 4;

    /**
     * Post-aggregation limit defined on template
     */
    public static final int PostAggregationLimit = 5;

    /**
     * Report view filter applied on RW document.
     */
    public static final int RWViewFilter = 6;

}
