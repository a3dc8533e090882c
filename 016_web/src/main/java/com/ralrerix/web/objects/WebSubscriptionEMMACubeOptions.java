package com.ralrerix.web.objects;

/**
 * The options of a subscription that refreshes an EMMA cube: how all of its tables, or each table
 * apart, are refreshed, and whether an incremental refresh report (IRR) runs from an existing
 * instance.
 */
public interface WebSubscriptionEMMACubeOptions
{
    /**
     * Removes all the options, those of the tables and the IRR states included.
     */
    public void clear();

    /**
     * Sets the refresh type for all the tables of the cube.
     */
    public void setAllLevelRefreshType(int refreshType);

    /**
     * @return the refresh type for all the tables, or -1 if none was set.
     */
    public int getAllLevelRefreshType();

    /**
     * Sets the action taken for all the tables of the cube.
     */
    public void setAllLevelAction(int action);

    /**
     * @return the action for all the tables, or -1 if none was set.
     */
    public int getAllLevelAction();

    /**
     * Sets the refresh type of one table.
     *
     * @param datasetId the ID of the table.
     * @param refreshType the refresh type.
     */
    public void setTableRefreshType(String datasetId, int refreshType);

    /**
     * @return the refresh type of the table, or -1 if none was set.
     */
    public int getTableRefreshType(String datasetId);

    /**
     * Sets the action taken for one table.
     *
     * @param datasetId the ID of the table.
     * @param action the action.
     */
    public void setTableAction(String datasetId, int action);

    /**
     * @return the action for the table, or -1 if none was set.
     */
    public int getTableAction(String datasetId);

    /**
     * Sets whether the subscription runs an incremental refresh report.
     */
    public void setIRRState(boolean irrState);

    /**
     * @return true if the subscription runs an incremental refresh report.
     */
    public boolean getIRRState();

    /**
     * Sets whether the subscription ran an incremental refresh report before this change.
     */
    public void setOldIRRState(boolean oldIrrState);

    /**
     * @return true if the subscription ran an incremental refresh report before this change.
     */
    public boolean getOldIRRState();

    /**
     * Sets the ID of the message of the instance the incremental refresh report runs from.
     */
    public void setMessageID(String messageID);

    /**
     * @return the ID of the message of the instance the incremental refresh report runs from.
     */
    public String getMessageID();
}
