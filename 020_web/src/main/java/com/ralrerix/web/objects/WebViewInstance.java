package com.ralrerix.web.objects;

public interface WebViewInstance {

    /**
     * Returns the template.
     * @return com.ralrerix.Web.objects.WebTemplate
     */
    public WebTemplate getTemplate() throws WebObjectsException;

    /**
     * Returns the template for this view. The fetch flag is ignored here.
     * @return com.ralrerix.Web.objects.WebTemplate
     */
    public WebTemplate getTemplate(boolean fetch) throws WebObjectsException;

    /**
     * Returns the result data for this view.
     * @return com.ralrerix.Web.objects.WebGridData
     */
    public WebGridData getGridData() throws WebObjectsException;

    /**
     * Returns the visualization settings of this view.
     * @return com.ralrerix.Web.objects.WebVisualizationSettings
     */
    public WebVisualizationSettings getVisualizationSettings() throws WebObjectsException;

    /**
     * Returns null; no drill instance is available at this level.
     * @return com.ralrerix.Web.objects.WebDrillInstance
     */
    public WebDrillInstance getDrillInstance() throws WebObjectsException;

    /**
     * Returns null; no result window is available at this level.
     * @return com.ralrerix.Web.objects.WebResultWindow
     */
    public WebResultWindow getResultWindow() throws WebObjectsException;

    /**
     * Returns null; no template property set filter is available at this level.
     * @return com.ralrerix.utils.SimpleList
     */
    public SimpleList getTemplatePropertySetFilter();

    /**
     * Returns null; no template property sets are available at this level.
     * @return com.ralrerix.Web.objects.WebPropertyGroup
     */
    public WebPropertyGroup getTemplatePropertySets() throws WebObjectsException;

    /**
     * Returns null; no template property set is available at this level.
     * @param propertySetName The property set name
     * @return com.ralrerix.Web.objects.WebPropertySet
     */
    public WebPropertySet getTemplatePropertySet(String propertySetName) throws WebObjectsException, IllegalArgumentException;

    /**
     * Returns whether the view is read only or not
     * @return If the view is read only or not.
     */
    public boolean isReadOnly();

    /**
     * Does nothing at this level.
     * @param templatePropertySetName
     * @param propertyName
     * @param propertyValue
     */
    public void setTemplateProperty(String templatePropertySetName, String propertyName, String propertyValue) throws WebObjectsException, IllegalArgumentException;

    /**
     * Sets a template property back to its default value.
     * @param templatePropertySetName
     * @param propertyName
     */
    public void setDefaultForTemplateProperty(String templatePropertySetName, String propertyName) throws WebObjectsException, IllegalArgumentException;

    /**
     * @return com.ralrerix.Web.objects.WebGraph
     */
    public WebGraph getGraphObject() throws WebObjectsException;

    /**
     * Returns null; derived classes may override.
     */
    public WebWorkingSet getWorkingSet() throws WebObjectsException;

    /**
     * Returns null; derived classes may override.
     */
    public WebGridWidths getGridWidths() throws WebObjectsException;

    public WebExpression getLimitSummary(int flag) throws WebObjectsException;

    /**
     * {@inheritDoc}
     */
    public Boolean shouldAppendCSS();
}
