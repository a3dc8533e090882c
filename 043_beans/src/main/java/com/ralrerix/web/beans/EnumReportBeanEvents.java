package com.ralrerix.web.beans;

/**
 * Event ids of the report bean, from 4001 on. The handlers switch on the numbers; the names here
 * are those the application uses for them.
 */
public interface EnumReportBeanEvents {
    public static final int REPORT_EVENT_SHOW_OUTLINE_MODE = 4034;
    public static final int REPORT_EVENT_SHOW_BANDING = 4041;
    public static final int REPORT_EVENT_CANCEL_REQUEST = 4042;
    public static final int REPORT_EVENT_CANCEL_REPROMPT_REQUEST = 4046;
    public static final int REPORT_EVENT_REFRESH = 4047;
    public static final int REPORT_EVENT_RESET = 4048;
    public static final int REPORT_EVENT_SET_PROPERTY_VALUES = 4052;
    public static final int REPORT_EVENT_SET_COLUMN_SCENARIO = 4055;
    public static final int REPORT_EVENT_SET_THRESHOLDS_DISPLAY = 4066;
}
