package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.ReportBean;

/**
 * The frame bean for a single report.
 */

public interface ReportFrameBean extends FrameBean {
    /**
     * <p>
     * Components are subcomponents of the main frame bean (e.g. error 
     * messages, toolbars, titles, etc.). They are stored in the 
     * FrameBeanElements of the frame bean. They should be accessed 
     * using the names defined below. If the name is not defined below, 
     * the component should either be accessed by subclass interface 
     * or intrinsic access methods, or not accessed directly by the JSP.
     * </p>
     * <p>
     * The first set of components are 
     * the common components for all report frames, for both grid and graph. 
     * Then we have the specific ones for grid and for graph: note that 
     * this is just an identifier for the body container that is switched 
     * between the grid and graph related components.
     * </p>
     */
    /**
     * report_menus
     */
    public static final String COMPONENT_REPORT_MENUS = "report_menus";
    /**
     * report_data - ReportDataContainerBean
     */
    public static final String COMPONENT_REPORT_DATA = "report_data";
    /**
     * report_last_update - ReportLastUpdateBean
     */
    public static final String COMPONENT_REPORT_LAST_UPDATE = "report_last_update";
    /**
     * report_toolbar - ReportToolbarBean
     */
    public static final String COMPONENT_REPORT_TOOLBAR = "report_toolbar";
    /**
     * report_error - ErrorMessagePageBean
     */
    public static final String COMPONENT_REPORT_ERROR = "report_error";
    /**
     * report_report_filter - FilterElementBean
     */
    public static final String COMPONENT_REPORT_FILTER = "report_report_filter";
    /**
     * report_page_by - PageByBean
     */
    public static final String COMPONENT_REPORT_PAGEBY = "report_page_by";
    /**
     * report_report_limit - FilterElementBean
     */
    public static final String COMPONENT_REPORT_LIMIT = "report_report_limit";
    /**
     * report_view_filter - FilterElementBean
     */
    public static final String COMPONENT_VIEW_FILTER = "report_view_filter";

    /**
     * report_view_limit - FilterElementBean
     */
    public static final String COMPONENT_VIEW_LIMIT = "report_view_limit";
    /**
     * report_toolbar_grid - GridFormatToolbarBean
     */
    public static final String COMPONENT_GRID_TOOLBAR = "report_toolbar_grid";
    /**
     * report_toolbar_graph - GraphFormatToolbarBean
     */
    public static final String COMPONENT_GRAPH_TOOLBAR = "report_toolbar_graph";
    /**
     * report_page_by - PageByBean
     */
    public static final String COMPONENT_PAGE_BY = "report_page_by";
    /**
     * report_editor_ob - ObjectBrowserBean
     */
    public static final String     COMPONENT_OBJECT_BROWSER           = "report_editor_ob";
    /**
     * report_format_editor - ReportFormatEditorBean
     */
    public static final String     COMPONENT_FORMAT_EDITOR            = "report_format_editor";
    /**
     * report_editor_grid - GridFormatEditorBean
     */
    public static final String     COMPONENT_GRID_EDITOR              = "report_editor_grid";
    /**
     * report_design_mode_buttons - DesignModeButtonsBean
     */
    public static final String     COMPONENT_DESIGN_MODE_BUTTONS      = "report_design_mode_buttons";
    /**
     * frame_message_before_data - MessageBean
     */
    public static final String     COMPONENT_MESSAGE_BEFORE_DATA      = "frame_message_before_data";
    /**
     * visPropsEditor - a VisPropsEditorBean, or null
     */
    public static final String     COMPONENT_VISUALIZATION_PROPS_EDITOR = "visPropsEditor";
    /**
     * report_prompt_details - PromptsContainerBean
     */
    public static final String     COMPONENT_PROMPT_DETAILS           = "report_prompt_details";

    /**
     * Returns the underlying report bean that is the target of the run.
     */
    public ReportBean getReportBean();

    
    /**
     * Returns the object browser for the run
     * @deprecated Please use getObjectBrowserTabMgrBean for the object browser tab manager instead
     */
    @Deprecated
    public ObjectBrowserBean getObjectBrowserBean();

    /**
     * Returns the object browser tab manager for the run.
     */
    public ObjectBrowserManagerBean getObjectBrowserTabMgrBean();

    /**
     * Returns the formula bar for the run
     */
    public FormulaBarBean getFormulaBarBean();

    /**
     * Returns the Attribute Forms Editor for the run
     */
    public AttributeFormsEditorBean getAttributeFormsEditorBean();

    /**
     * Returns the Graph Format Toolbar for the run. If there is no graph
     * toolbar, returns null.
     */
    public GraphFormatToolbarBean getGraphFormatToolbarBean();

    /**
     * Returns the Grid Format Toolbar for the run. If there is no grid
     * toolbar, returns null.
     */
    public GridFormatToolbarBean getGridFormatToolbarBean();

    /**
     * Returns the editor bean to use for the report filter for this frame.
     */
    public FilterEditorBean getReportFilterEditor();

    /**
     * Returns the editor bean to use for the view filter for this frame.
     */
    public FilterEditorBean getViewFilterEditor();

    /**
     * Returns the grid format editor for this frame if one exists, or null
     * if not.
     */
    public GridFormatEditorBean getGridFormatEditorBean();

    /**
     * Returns the graph format editor for this frame if one exists, or null
     * if not.
     */
    public GraphFormatEditorBean getGraphFormatEditorBean();

    /**
     * Returns the drill editor for this frame if one exists, or null if not.
     */
    public DrillEditorBean getDrillEditorBean();

    /**
     * Returns the editor bean to use for the drill filter in this frame.
     */
    public DrillFilterEditorBean getDrillFilterEditorBean();

    /**
     * Returns the sort editor for this frame if one exists, or null if not.
     */
    public SortEditorBean getSortEditorBean();

    /**
     * Returns the resize editor for this frame if one exists, or null if not.
     */
    public ResizeEditorBean getResizeEditorBean();

    /**
     * Returns the editor for editing schedules
     * @deprecated
     */
    @Deprecated
    public SubscriptionEditorBean getSchedulesEditorBean();

    /**
     * Returns the editor for editing subscriptions
     * @deprecated
     */
    @Deprecated
    public SubscriptionEditorBean getSubscriptionsEditorBean();

    /**
     * Returns the editor for the "send now" function
     * @deprecated
     */
    @Deprecated
    public SubscriptionEditorBean getSendNowEditorBean();
    
    /**
     * Returns the editor for derived elements
     */
    public DerivedElementsEditorBean getDerivedElementsEditor();

    /**
     * Returns the bean to use for page by selection for this frame
     */
    public PageByBean getPageByBean();

    /**
     * Returns the design mode of this frame (EDIT or CUBE)
     */
    public int getDesignMode();

    /**
     * Returns whether the frame is currently in design mode.
     */
    public boolean getIsDesignMode();

    /**
     * Returns the execution mode of this frame (INTERACTIVE, ERROR, or
     * REQUESTED). Depending on the execution mode, a different set of components
     * may be showing in the frame.
     */
    public int getExecutionMode();

    /**
     * Sets the design mode of this frame (EDIT or CUBE). Interested components
     * should be listening for the event of this being changed, and change their
     * functionality accordingly
     */
    public void setDesignMode(int mode);

    /**
     * Sets the execution mode of this frame (INTERACTIVE, ERROR, or REQUESTED).
     */
    public void setExecutionMode(int mode);

    /**
     * Returns the stage of design mode you are in (PROPERTY or FONT)
     */
    public int getDesignModeStage();

    /**
     * Sets the stage of design mode you are in (PROPERTY or FONT)
     */
    public void setDesignModeStage(int stage);

    /**
     * Should the report toolbar be enabled, as far as whether previous/next
     * report and reload report functionality are available. Default is false.
     */
    public boolean isReportToolbarEnabled();

    /**
     * @deprecated
     */
    @Deprecated
    public String getReportStyleLocalizedName();

    /**
     * Sets the status of the report's state.
     * @param xmlStatus The XML status of the report, e.g.
     * WebSobjectsFactory.REGION_NORMAL
     * WebSobjectsFactory.REGION_DIRTY_PROMPT
     * WebSobjectsFactory.REGION_DIRTY_XML
     */
    public void setXMLStatus(int xmlStatus);
    
    /**
     * Sets the type of report interface that will be initialized for the report frame
     *
     * @param in The type of report interface
     *
     */
    public void setReportEditorName(String in);
    
    /**
     * Returns the report interface name, useful for modifications of all report types
     * based on one or a family of them.
     *
     * @return string : The name of the report interface
     *
     */
    public String getReportEditorName();
    
    /**
     * Returns the FilterElementBean for the report filter.
     * 
     * <p>
     * A <code>null</code> is returned if the execution mode is not 
     * interactive.
     * </p>
     * <p>
     * This API is primarily being added to support the new FilterBuilder 
     * editor. It provides access to the underlying DHTML mapper and allows
     * client code to perform the following operations:<br />
     * * clearing all filter elements<br />
     * * bootstrapping a filter element<br />
     * * retriving flat state corresponding to a filter element<br />
     * * retrieving Tokenized form of filter from flat state as well as 
     *   for a filter element (internally calls flat state operations.)<br />
     * * retrieving filter elements<br />
     * </p>
     */
    public FilterElementBean getReportFilterElement();
    
    /**
     * Returns the FilterElementBean for the report limit.
     * 
     * <p>
     * A <code>null</code> is returned if the execution mode is not 
     * interactive.
     * </p>
     * <p>
     * This API is primarily being added to support the new FilterBuilder 
     * editor. It provides access to the underlying DHTML mapper and allows
     * client code to perform the following operations:<br />
     * * clearing all filter elements<br />
     * * bootstrapping a filter element<br />
     * * retriving flat state corresponding to a filter element<br />
     * * retrieving Tokenized form of filter from flat state as well as 
     *   for a filter element (internally calls flat state operations.)<br />
     * * retrieving filter elements<br />
     * </p>
     */
    public FilterElementBean getReportLimitElement();
    
    /**
     * Returns the FilterElementBean for the view filter.
     * 
     * <p>
     * A <code>null</code> is returned if the execution mode is not 
     * interactive.
     * </p>
     * <p>
     * This API is primarily being added to support the new FilterBuilder 
     * editor. It provides access to the underlying DHTML mapper and allows
     * client code to perform the following operations:<br />
     * * clearing all filter elements<br />
     * * bootstrapping a filter element<br />
     * * retriving flat state corresponding to a filter element<br />
     * * retrieving Tokenized form of filter from flat state as well as 
     *   for a filter element (internally calls flat state operations.)<br />
     * * retrieving filter elements<br />
     * </p>
     */
    public FilterElementBean getViewFilterElement();
    
    /**
     * Returns the bean to use for Prompt Details for this frame.
     */
    public PromptDetailsBean getPromptDetailsBean();
    
    /**
     * Returns the bean to use for Prompts Container for this frame.
    */
	public PromptsContainerBean getPromptsContainerBean();

    /**
     * Returns the FilterElementBean for the filter element at the given index. 
     * 
     * <p>The index can be any of the valid filter types specified by the 
     * constants below:<br />
     * * VIEW_FILTER<br />
     * * VIEW_LIMIT<br />
     * * REPORT_FILTER<br />
     * * REPORT_LIMIT<br />
     * * PAGER_FILTER<br />
     * </p>
     * <p>
     * A <code>null</code> is returned if the execution mode is not 
     * interactive.
     * </p>
     * <p>
     * This API is primarily being added to support the new FilterBuilder 
     * editor. It provides access to the underlying DHTML mapper and allows
     * client code to perform the following operations:<br />
     * * clearing all filter elements<br />
     * * bootstrapping a filter element<br />
     * * retriving flat state corresponding to a filter element<br />
     * * retrieving Tokenized form of filter from flat state as well as 
     *   for a filter element (internally calls flat state operations.)<br />
     * * retrieving filter elements<br />
     * </p>
     * 
     * <p>Usage:<br />
     * <blockquote>
     * <code>ReportBean reportInstance = ...;<br />
     * ReportFrameBean reportFrame = reportInstance.getReportFrame();<br />
     * FilterElementBean viewFilter = reportFrame.getFilterElement(VIEW_FILTER);
     * <br />
     * </code>
     * </blockquote>
     * </p>
     */
    public FilterElementBean getFilterElement(int filterType); 
    
    /**
     * Marks whether the report grid must be refreshed after a change to the report properties. The
     * value is read back through getRefreshGrid.
     */
    public void setRefreshGrid(boolean b);

    /**
     * Convenience function to determine whether the report grid needs to be refreshed due to
     * a change in the report properties
     */    
    public boolean getRefreshGrid();
    
    /**
     * Returns the FilterElementBean for the view limit, the counterpart of getViewFilterElement
     * for limits.
     */
    public FilterElementBean getViewLimitElement();
    
    /**
     * Returns the bean that supplies report details and description text for this frame.
     */
    public ReportDetailsBean getReportDetailsBean();
    
    /**
     * Setter paired with isNoActionFlagRemoved, which returns the flag set here.
     */
    public void setNoActionFlagRemoved(boolean flag);
    
    public boolean isNoActionFlagRemoved();

}
