package com.ralrerix.web.app.beans;

/**
 * The ProjectBrowser displays a project browser that allows the user to explore
 * information sources in a project. The user can search for a specific element
 * or browse through the hierarchy of elements. The user can drill into elements
 * in the Report Objects pane, expanding them, or drilling out, compressing them.
 * <p>
 * This bean presents a choice, through an interactive bean, that allows the
 * user to interact with the objects displayed in the data Explorer, or with
 * XMLs of those objects. A ProjectBrowser bean can hold one of the following
 * Browser beans: DataExplorer, FolderObjectExplorer, XDADataExplorer
 * 
 */
public interface ProjectBrowser extends ViewBeanParserBean,
    ReportFrameElement {
    /**
     * Flag for mode for report creating from data explorer.
     * <p>
     * 
     * @see #setReportDesignMode(int)
     */
    public static final String REQUEST_FROM_DATA_EXPLORER = "1";

    /**
     * Flag for the List results status.
     * <p>
     */
    public static final String LIST_DISPLAY_FORMAT = "list";

    /**
     * Flag for the Tree results status.
     * <p>
     */
    public static final String TREE_DISPLAY_FORMAT = "tree";

    /**
     * Specify whether the report behind the project browser is created from
     * different entry point.<br>
     * <p>
     * The possible values are: DESIGN_MODE_INVALID -1<br>
     * DESIGN_MODE_FREEFORM_FROM_TEMPLATE 1<br>
     * DESIGN_MODE_TEMPLATE_EDITIING 0<br>
     * DESIGN_MODE_EXPRESS 3<br>
     * DESIGN_MODE_EXPRESS_GRID 2<br>
     * DESIGN_MODE_DH_CREATION 4<br>
     * <p>
     * 
     * @param mode 1-- created from data explorer, 0-- from template
     *        editor
     */
    public void setReportDesignMode(int mode);

    /**
     * Set the designModeStage of the report behind. The mode can be: <br>
     * DESIGN_MODE_INVALID -1<br>
     * DESIGN_MODE_CREATION 0<br>
     * DESIGN_MODE_BASIC 1<br>
     * DESIGN_MODE_FREEFORM 2<br>
     * DESIGN_MODE_EXPRESS 3<br>
     * DESIGN_MODE_END 4<br>
     * <p>
     * 
     * @param Mode The DesignMode
     */
    public void setDesignModeStage(int Mode);

    /**
     * Retrieves whether this project browser is targeting the filters for
     * editing or not
     * 
     * @return a value indicating whether this project browser is targeting the
     *         filters for editing or not
     */
    public boolean isTargetingFilter();

    /**
     * Retrieves whether this project browser is targeting the template for
     * editing or not
     * 
     * @return a value indicating whether this project browser is targeting the
     *         template for editing or not
     */
    public boolean isTargetingTemplate();

    /***************************************************************************
     * Returns the flag to indicate whether the data explorer is open or not
     * 
     * @return the flag to indicate whether the data explorer is open or not
     */
    public boolean isDataExplorerOpen();

    /**
     * Sets the flag to indicate whether the data explorer is open or not
     * 
     * @param isDataExplorerOpen the flag to indicate whether the data explorer
     *        is open or not
     */
    public void setDataExplorerStatus(boolean isDataExplorerOpen);

}

/* File ProjectBrowser.java */
