/*
 * Int constants for the view bean's events and for the arguments those events carry, which a
 * handler compares with the ids in a request.
 */
package com.ralrerix.web.beans;

/**
 * Event ids of the view bean and of their arguments. The handler that implements this interface
 * uses the numbers themselves.
 * The events are those of handler type 4096 (EnumEventHandlerTypes.HANDLER_TYPE_VIEW), numbered
 * from 4096001 on; their definitions are read from /WEB-INF/xml/config/events.xml. The arguments
 * share the 4xxx ids of the report events.
 */
public interface EnumViewBeanEvents {

    //Events
    public static final int VIEW_EVENT_PIVOT_TEMPLATE_UNIT = 4096002;
    /**
     * Each event id is the handler type times 1000 plus an index: 4096000 + 3 gives 4096003 for
     * sort. The indexes have gaps, so 4096004, 4096005 and other numbers between the listed ones
     * have no name here.
     */
    public static final int VIEW_EVENT_SORT = 4096003;
    public static final int VIEW_EVENT_DISABLE_SUBTOTALS = 4096006;
    public static final int VIEW_EVENT_ADD_TEMPLATE_UNIT = 4096007;
    public static final int VIEW_EVENT_REMOVE_TEMPLATE_UNIT = 4096008;
    public static final int VIEW_EVENT_PIVOT_TEMPLATE_METRIC = 4096009;
    public static final int VIEW_EVENT_CHANGE_STYLE = 4096014;
    public static final int VIEW_EVENT_CHANGE_VIEW_MODE = 4096024;
    public static final int VIEW_EVENT_TOGGLE_SUBTOTALS = 4096025;
    public static final int VIEW_EVENT_REMOVE_TEMPLATE_METRIC = 4096027;
    public static final int VIEW_EVENT_ADD_TEMPLATE_METRIC = 4096028;
    public static final int VIEW_EVENT_TOGGLE_BANDING = 4096033;
    public static final int VIEW_EVENT_TOGGLE_GRID_THRESHOLDS = 4096041;
    public static final int VIEW_EVENT_SWAP_TEMPLATE_AXES = 4096042;
    public static final int VIEW_EVENT_INSERT_RANK_METRIC = 4096043;
    public static final int VIEW_EVENT_INSERT_TRANSFORMATION_METRIC = 4096044;
    public static final int VIEW_EVENT_INSERT_PERCENT_TO_TOTAL_METRIC = 4096045;

    //Arguments
    public static final int VIEW_EVENT_ARG_AXIS = 4006;
    public static final int VIEW_EVENT_ARG_POSITION = 4007;
    public static final int VIEW_EVENT_ARG_NEW_AXIS = 4008;
    public static final int VIEW_EVENT_ARG_NEW_POSITION = 4009;
    public static final int VIEW_EVENT_ARG_SORT_KEY = 4011;
    public static final int VIEW_EVENT_ARG_SORT_ORDER = 4012;
    public static final int VIEW_EVENT_ARG_RANK_FUNCTION = 4012;
    public static final int VIEW_EVENT_ARG_OBJECT_TYPE = 4026;
    public static final int VIEW_EVENT_ARG_OBJECT_ID = 4027;
    public static final int VIEW_EVENT_ARG_TEMPLATE_METRIC_ID = 4028;
    public static final int VIEW_EVENT_ARG_METRIC_POSITION = 4029;
    public static final int VIEW_EVENT_ARG_TRANSFORMATION_OPTION = 4032;
    public static final int VIEW_EVENT_ARG_STYLE_ID = 4041;
    public static final int VIEW_EVENT_ARG_VIEW_MODE = 4115;
    public static final int VIEW_EVENT_ARG_METRIC_ID = 4122;
    public static final int VIEW_EVENT_ARG_SUBTOTALS_POSITION = 4138;
    public static final int VIEW_EVENT_ARG_UNIT_ID = 4165;
    public static final int VIEW_EVENT_ARG_TRANSFORMATION_ID = 4175;
    public static final int VIEW_EVENT_ARG_PERCENT_TO_TOTAL_LEVEL = 4176;
}
