package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupportException;

/**
 * Abstract base class for view instances.
 */
abstract class WebViewInstanceImpl extends AbstractPersistableWebObject implements WebViewInstance
{

    // Properties
    protected WebObjectsFactory factory = null;

    protected WebTemplateImpl template = null;

    protected WebObjectInfoImpl container = null;

    protected WebGridDataImpl gridData = null;

    protected WebGraph graph = null;

    protected WebGridWidthsImpl gridWidths = null;

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebViewInstanceImpl";

    private WebCSSHandler cssHandler;

    protected WebViewInstanceImpl(WebObjectsFactory factory)
    {
        this.factory = factory;
    }

    /**
     * Returns the template.
     * @return com.ralrerix.Web.objects.WebTemplate
     */
    public WebTemplate getTemplate() throws WebObjectsException
    {
        // Both getters return the same field, because the two-argument form ignores its flag at
        // this level. A subclass that overrides the two-argument form changes this one too.
        return getTemplate(true);
    }

    WebTemplateImpl getTemplateImpl()
    {
        return template;
    }

    /**
     * Returns the template for this view. The fetch flag is ignored here.
     * @return com.ralrerix.Web.objects.WebTemplate
     */
    public WebTemplate getTemplate(boolean fetch) throws WebObjectsException
    {
        // Logged at FINE only. The value is returned as is and may be null.
        Log.logger.logp(Level.FINE, CLASSNAME, "getTemplate", "Property value", template);
        return template;
    }

    /**
     * Returns the result data for this view.
     * @return com.ralrerix.Web.objects.WebGridData
     */
    public WebGridData getGridData() throws WebObjectsException
    {
        Log.logger.logp(Level.FINE, CLASSNAME, "getGridData", "Property value", gridData);
        return gridData;
    }

    /**
     * Returns null; no drill instance is available at this level.
     * @return com.ralrerix.Web.objects.WebDrillInstance
     */
    public WebDrillInstance getDrillInstance() throws WebObjectsException
    {
        return null;
    }

    /**
     * Returns null; no result window is available at this level.
     * @return com.ralrerix.Web.objects.WebResultWindow
     */
    public WebResultWindow getResultWindow() throws WebObjectsException
    {
        return null;
    }

    /**
     * Returns null; no template property set filter is available at this level.
     * @return com.ralrerix.utils.SimpleList
     */
    public SimpleList getTemplatePropertySetFilter()
    {

        return null;
    }

    /**
     * Returns null; no template property sets are available at this level.
     * @return com.ralrerix.Web.objects.WebPropertyGroup
     */
    public WebPropertyGroup getTemplatePropertySets() throws WebObjectsException
    {
        return null;
    }

    /**
     * Returns null; no template property set is available at this level.
     * @param propertySetName The property set name
     * @return com.ralrerix.Web.objects.WebPropertySet
     */
    public WebPropertySet getTemplatePropertySet(String propertySetName) throws WebObjectsException,
            IllegalArgumentException
    {
        return null;
    }

    /**
     * Returns whether the view is read only or not
     * @return If the view is read only or not.
     */
    public boolean isReadOnly()
    {
        return false;
    }

    /**
     * Does nothing at this level.
     * @param templatePropertySetName
     * @param propertyName
     * @param propertyValue
     */
    public void setTemplateProperty(String templatePropertySetName, String propertyName,
            String propertyValue) throws WebObjectsException, IllegalArgumentException
    {
    }

    /**
     * @return com.ralrerix.Web.objects.WebGraph
     */
    public WebGraph getGraphObject() throws WebObjectsException
    {
        Log.logger.logp(Level.FINE, CLASSNAME, "getGraphObject", "Property value", graph);
        return graph;
    }

    /**
     * @return com.ralrerix.Web.objects.WebObjectsFactory
     */
    WebObjectsFactory getWebObjectsFactory()
    {
        return factory;
    }

    /**
     * Gets the dependent contained within this persistable object with the given name.
     * @param name Name of the dependent object to retrieve.
     * @return com.ralrerix.Web.objects.WebObjectInfo
     */
    protected WebObjectInfo getWebObjectInfo(String name) throws WebObjectsException
    {
        try {
            // setDependentContainer must have been called first. SAXSupportException is wrapped so
            // that callers only handle WebObjectsException.
            return container.getDependent(name);
        } catch (SAXSupportException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * @return com.ralrerix.Web.objects.WebGraph
     */
    WebGraph getGraphObjectAsIs()
    {
        return graph;
    }

    /**
     * Sets the dependent container for this object.
     * @param container com.ralrerix.Web.objects.WebObjectInfoImpl
     */
    protected void setDependentContainer(WebObjectInfoImpl container)
    {
        this.container = container;
    }

    /**
     * Gets the dependent container for this object.
     * @return com.ralrerix.Web.objects.WebObjectInfoImpl
     */
    protected WebObjectInfoImpl getDependentContainer()
    {
        return container;
    }

    /**
     * Determines whether or not template exists
     */
    protected boolean templateExists()
    {
        // True exactly when the template field is non-null. Subclasses may set it after
        // construction.
        if (template != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string at this level.
     */
    protected String getTemplateDataAsString() throws WebObjectsException
    {
        return "";
    }

    /**
     * Returns null; no WorkingSetHost is available at this level.
     */
    protected WorkingSetHost getWorkingSetHost()
    {
        return null;
    }

    /**
     * This and the next three hooks do nothing at this level. workingSetExists returning false
     * matches getWorkingSetHost returning null.
     */
    protected void appendDelta(String delta)
    {
    }

    protected void appendDEDelta(StringBuffer sb)
    {
    }

    protected void ensureAdditionToWorkingSet(WebObjectInfo objectInfo)
    {
    }

    protected boolean workingSetExists()
    {
        return false;
    }

    /**
     * Returns null; no drill map is available at this level.
     * @param x
     * @param y
     * @return
     * @throws WebObjectsException
     */
    protected WebDrillMap getDrillMap(int x, int y) throws WebObjectsException
    {
        return null;
    }

    /**
     * Returns null; no drill map is available at this level.
     * @return
     * @throws WebObjectsException
     */
    protected WebDrillMap getDrillMap() throws WebObjectsException
    {
        return null;
    }

    /**
     * Returns null; derived classes may override.
     */
    public WebWorkingSet getWorkingSet() throws WebObjectsException
    {
        return null;
    }

    /**
     * Returns null at this level, so callers must accept null graph data.
     */
    protected byte[] getGraphData(String key, int graphResultCacheId) throws WebObjectsException
    {
        return null;
    }

    WebCSSHandler getCSSHandler()
    {
        // The handler is created lazily on first use from the factory given at construction. Later
        // calls reuse the same instance.
        if (cssHandler == null) {
            cssHandler = new WebCSSHandler(getWebObjectsFactory());
        }
        return cssHandler;
    }

    /**
     * Returns null; derived classes may override.
     */
    public WebGridWidths getGridWidths() throws WebObjectsException
    {
        return null;
    }

    /**
     * Adds a FormID to the report template's AddViewForms element.
     * @return Boolean value indicating if the processing is successful.
     */
    boolean addViewFormToTemplate(String attributeID, String formID, int formDirection)
    {
        boolean success = false;
        // With no template, nothing is recorded and false is returned. Callers learn from the
        // result that the form change was dropped.
        if (template != null) {
            // The change is only queued in the template delta; it is not applied to the view here.
            template.getTemplateDelta().appendAddViewForm(attributeID,
                    formID, formDirection);
            success = true;
        }
        return success;
    }

    /**
     * Adds a FormID to the report template's RemoveViewForms element.
     * @return Boolean value indicating if the processing is successful.
     */
    boolean removeViewFormFromTemplate(String attributeID, String formID)
    {
        boolean success = false;
        // Same rule as adding: without a template the removal is dropped and false is returned.
        if (template != null) {
            template.getTemplateDelta().appendRemoveViewForm(attributeID,
                    formID);
            success = true;
        }
        return success;
    }

    /**
     * Subclasses implement this method for getting the element source.
     */

    abstract void initElementSource(WebAttribute attribute, WebElementSource con)
            throws WebObjectsException, IllegalArgumentException;

    public WebExpression getLimitSummary(int flag) throws WebObjectsException
    {
        // This always throws an unchecked exception rather than returning null, so callers must
        // catch it or avoid calling it.
        throw new UnsupportedOperationException("Limit Summary is not supported for RW views");
    }

    /**
     * {@inheritDoc}
     */
    public Boolean shouldAppendCSS()
    {
        // Returns the boxed constant, never null, at this level.
        return Boolean.FALSE;
    }
}
