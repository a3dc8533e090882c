package com.ralrerix.web.objects;

public interface WebDrillAction {

    /******************************************************************************************
     * This function retrieves the template unit being used in this drill class
     * @return The template unit that will be used when the drill operation is performed
     *****************************************************************************************/
    public WebTemplateUnit getDrillTemplateUnit() throws WebObjectsException;

    /******************************************************************************************
     * Sets the template unit to drill on. This method takes a WebTemplateUnit argument whose
     * axis and position will be used in the drill operation. Passing null clears the unit.
     * @param templateUnitObject The template unit to drill on.
     *****************************************************************************************/
    public void setDrillTemplateUnit(WebTemplateUnit templateUnitObject);

    /******************************************************************************************
     * Sets the template unit to drill on
     * @param templateUnitAxis The axis that represents the unit to drill on.
     * @param templateUnitPosition The position that represents the unit to drill on.
     *****************************************************************************************/
    public void setDrillTemplateUnit(int templateUnitAxis, int templateUnitPosition);

    /********************************************************************************************
     * Get information on whether or not to replace all metrics with filtered versions whenever
     * possible.
     * @return filter metrics
     ********************************************************************************************/
    public boolean getFilterMetrics();

    /*******************************************************************************************
     * Replace all metrics with filtered versions whenever possible.
     * @param filterMetrics replace all metrics with filtered versions.
     *******************************************************************************************/
    public void setFilterMetrics(boolean filterMetrics);

    /*******************************************************************************************
     * Get information on whether or not to retain the original set of parent objects.
     * @return keep original
     *******************************************************************************************/
    public boolean getKeepOriginal();

    /*******************************************************************************************
     * Retain the original set of parent objects.
     * @param keepOriginal keep original
     *******************************************************************************************/
    public void setKeepOriginal(boolean keepOriginal);

    /*******************************************************************************************
     * Get information on whether the report thresholds are inherrited by the report result of
     * the drill operation.
     * @return Keep the report thresholds as the new result of the drill operation
     ******************************************************************************************/
    public boolean getKeepThresholds();

    /*******************************************************************************************
     * Set whether the report thresholds are inherrited by the report result of the drill operation
     * @param keepThresholds Keep the report thresholds as the new result of the drill operation
     ******************************************************************************************/
    public void setKeepThresholds(boolean keepThresholds);

    /*******************************************************************************************
     * Get information on whether Subtotals are inherrited by the report result of the drill
     * operation.
     * @return Inherit subtotals
     ******************************************************************************************/
    public boolean getInheritSubtotals();

    /*******************************************************************************************
     * Set whether Subtotals are inherrited by the report result of the drill operation
     * @param inheritSubtotals Inherit subtotals from the report
     ******************************************************************************************/
    public void setInheritSubtotals(boolean inheritSubtotals);

    /********************************************************************************************
     * Get information on the type action this drill represents.
     * @see com.ralrerix.web.objects.WebObjectsConstants
     * @return Type of drill action this object describes
     *******************************************************************************************/
    public int getDrillType();

    /*******************************************************************************************
     * Get information on whether and how the report is filtered in the result
     * @return int value
     *******************************************************************************************/
    public int getReportFilter();

    /*******************************************************************************************
     * Set the report filter
     * @param reportFilter integer value
     * @see com.ralrerix.web.objects.WebObjectsConstants
     *******************************************************************************************/
    public void setReportFilter(int reportFilter);

    /*******************************************************************************************
     * Get information on whether and how the user filter is applied in the resulting report
     * @return The user filter mode
     *******************************************************************************************/
    public int getUserFilter();

    /********************************************************************************************
     * Set the user filter mode.
     * @param userFilter User filter mode
     *******************************************************************************************/
    public void setUserFilter(int userFilter);

    /*******************************************************************************************
     * Get the name of this drill action. If not set, an empty string is returned
     * @return The drill action name
     *******************************************************************************************/
    public String getName();

    /*******************************************************************************************
     * Set the name of this drill action
     * @param name String containing drill name
     *******************************************************************************************/
    public void setName(String name);

    /*******************************************************************************************
     * Get the source that the drill unit is chosen from
     * @return int value
     * @see com.ralrerix.web.objects.WebObjectsConstants
     *******************************************************************************************/
    public int getDrillUnitSource();

    /*******************************************************************************************
     * Override the source from which the drill unit is chosen
     * @param drillUnitSource integer value
     * @see com.ralrerix.web.objects.WebObjectsConstants
     *******************************************************************************************/
    public void setDrillUnitSource(int drillUnitSource) throws UnsupportedOperationException;

    public void setKeepIndependent(int keepIndependent);

    public int getKeepIndependent();
}
