package com.ralrerix.sdk.samples.writeback;

public class EnumWriteBackInfoEventsAndArgs {

    /**
     * Happens when a writeback metric is added to the writeback info. This metric
     * can be an existing metric on the report or a derived metric added by the user 
     * via the wizard
     */
    public static final int ADD_WRITEBACK_METRIC_EVENT = 40001;

    /**
     * Happens when a writeback metric is removed from the writeback info
     */
    public static final int REMOVE_WRITEBACK_METRIC_EVENT = 40002;

    /**
     * Happens when an already added metric's properties change via the wizard
     */
    public static final int EDIT_WRITEBACK_METRIC_EVENT = 40003;

    /**
     * Happens when the user saves any changes to the writeback info
     */
    public static final int SAVE_OK_WRITEBACK_INFO_EVENT = 40004;

    /**
     * Happens when the template needs to load a definition into the wizard
     */
    public static final int LOAD_WRITEBACK_INFO_EVENT = 40005;

    /**
     * Happens when the user submits metric info for the currently selected metric
     */
    public static final int SUBMIT_METRIC_INFO_EVENT = 40006;

    /**
     * Happens when the user cancels the process of entering metric info
     */
    public static final int CANCEL_METRIC_INFO_EVENT = 40007;

    /**
     * Navigates the wizard to the next tab
     */
    public static final int NEXT_TAB_EVENT = 40008;

    /**
     * Navigates the wizard to the previous tab
     */
    public static final int PREVIOUS_TAB_EVENT = 40009;

    /**
     * Finishes the wizard
     */
    public static final int FINISH_TAB_EVENT = 40010;

    /**
     * Cancels out of the wizard
     */
    public static final int CANCEL_TAB_EVENT = 40011;

    /**
     * Begins the wizard for a user who wants to add a derived metric
     */
    public static final int ADD_DERIVED_METRIC_EVENT = 40012;

    /**
     * Navigates the wizard to the specified target
     */
	public static final int WIZARD_NAV_EVENT = 40013;
    
	public static final int SAVE_APPLY_WRITEBACK_INFO_EVENT = 40014;

	public static final int WRITEBACK_METRICID_ARG = 400021;
    public static final int WRITEBACK_ENABLED_ARG = 400041;
    public static final int METRIC_ID_ARG = 400061;
    public static final int METRIC_STYLE_ARG = 400062;
    public static final int WRITER_SQL_ARG = 400063;
    public static final int WRITER_SOURCEMETRIC_ARG = 400064;
    public static final int WRITER_SPLITSQL_ARG = 400065;
    public static final int WRITER_STYLEPROPS_ARG = 400066;
    public static final int NAV_TARGET_ARG = 400067;

}
