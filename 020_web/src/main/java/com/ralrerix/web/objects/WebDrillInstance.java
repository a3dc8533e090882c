package com.ralrerix.web.objects;

/**
 * A drill on a report instance: the drill actions to apply (loaded from a drill path or set one by
 * one), the template unit and elements drilled on, and drill() making the drilled report
 * instance.
 */
public interface WebDrillInstance {

    /**
     * Drills with the current actions and returns the drilled report instance.
     */
    public WebReportInstance drill() throws WebObjectsException;

    /**
     * Drills on the drill path of the given key and returns the drilled report instance.
     */
    public WebReportInstance drill(String key) throws WebObjectsException, IllegalArgumentException;

    public WebTemplateUnit getDrillTemplateUnit() throws WebObjectsException;

    public void setDrillTemplateUnit(WebTemplateUnit templateUnit);

    public void setDrillTemplateUnit(int parseIndex, int templateID);

    public WebDrillElements getDrillElements();

    /**
     * Returns the report instance drilled on.
     */
    public WebReportInstance getBaseInstance();

    /**
     * Returns the drill request of the current actions, as XML.
     */
    public String getDrillXML() throws WebObjectsException;

    public WebDrillActions getDrillActions();

    public void loadActionsFromDrillPath(int drillPathIndex) throws IllegalArgumentException, WebObjectsException;

    public void loadActionsFromDrillPath(WebDrillPath drillPath);

    public WebDrillMap getDrillMap() throws WebObjectsException;

    public void setFilterOnPageBy(boolean onPageBy);

    public boolean getFilterOnPageBy();
}
