package com.ralrerix.web.objects;

/**
 * WebWorkingSet is the interface to the working set portion of a report. A working set is all the
 * objects used in a report, regardless of whether the objects are on the template.
 */
public interface WebWorkingSet
{

    /**
     * Returns a WebFilter object that represents the filter on the working set.
     */
    public WebFilter getFilter() throws WebObjectsException;

    /**
     * Returns the object filter.
     */
    public SimpleList getObjectFilter();

    /**
     * Get the all the unit objects with the attached filter.
     * @return com.ralrerix.Web.objects.WebFolder
     */
    public WebFolder getWorkingSetObjects() throws WebObjectsException;

    /**
     * Get the asked range of unit objects with the attached filter.
     * @param start The first object required in WebFolder
     * @param end The last object required in WebFolder
     * @return com.ralrerix.Web.objects.WebFolder
     */
    public WebFolder getWorkingSetObjects(int start, int end) throws WebObjectsException;

    /**
     * Gets the object's alias.
     */
    public String getAlias(WebObjectInfo webObjectInfo) throws IllegalArgumentException;

    /**
     * Returns whether the object is on the template of this report or not.
     */
    public boolean isOnTemplate(WebObjectInfo webObjectInfo);

    /**
     * Gets the element source of report filter.
     */
    public WebElementSource getElementSource();

    /**
     * Remove the WebObjectInfo from the ReportDefinition.
     */
    public WebReportInstance removeUnit(WebObjectInfo obj)
            throws IllegalArgumentException, WebObjectsException, WebReportValidationException;

    /**
     * Remove the WebObjectInfo from the ReportDefinition.
     */
    public WebReportInstance removeUnit(WebObjectInfo obj, boolean viewFiltersToo)
            throws IllegalArgumentException, WebObjectsException, WebReportValidationException;

    /**
     * Gets the forms of specified attribute.
     * @param attr com.ralrerix.Web.objects.WebObjectInfo
     */
    public WebAttributeForms getForms(WebObjectInfo attr)
            throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Gets a string format of the WebMetric.
     * @param metric com.ralrerix.Web.objects.WebMetric
     */
    public String getFormula(WebMetric metric) throws IllegalArgumentException;

    /**
     * Returns true if the metric is a derived metric
     * @param metric
     * @return
     * @throws IllegalArgumentException
     */
    public boolean isDerivedMetric(WebMetric metric) throws IllegalArgumentException;

    /**
     * Gets the breakby
     */
    public int getSortBy();

    /**
     * Sets the breakby
     * @param sortBy The breakby
     */
    public void setSortBy(int sortBy);

    /**
     * Gets the sort order
     */
    public boolean isSortAsc();

    /**
     * Sets the sort order
     * @param sortAsc
     */
    public void setSortAsc(boolean sortAsc);

    /**
     * Gets the WebObjectInfo with the given name and type.
     */
    public WebObjectInfo getObjectByName(String name, int type) throws IllegalArgumentException;

    /**
     * Gets the WebObjectInfo with the given id and type.
     */
    public WebObjectInfo getObject(String id, int type) throws IllegalArgumentException;

    /**
     * Returns the working set forms of an attribute.
     * @param attr com.ralrerix.web.objects.WebAttribute
     * @return com.ralrerix.web.objects.WebAttributeForms.
     */
    public WebAttributeForms getWorkingSetForms(WebAttribute attr) throws IllegalArgumentException;

    /**
     * Returns the forms of an attribute on the report view.
     * @param attr com.ralrerix.web.objects.WebAttribute
     * @return com.ralrerix.web.objects.WebAttributeForms.
     */
    public WebAttributeForms getViewForms(WebAttribute attr)
            throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Gets all the forms of an attribute in the report definition, no matter it's on the report
     * or not.
     * @param attr com.ralrerix.web.objects.WebAttribute
     * @return com.ralrerix.web.objects.WebAttributeForms for this attribute.
     */
    public WebAttributeForms getAllForms(WebAttribute attr)
            throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Tells whether the specified form is in the working set attribute.
     * @param attr
     * @param form
     * @return
     */
    public boolean isFormOnWorkingSet(WebAttribute attr, WebAttributeForm form)
            throws UnsupportedOperationException;

    /**
     * Tells whether the specified form of the attribute object is on the report.
     * @param attr
     * @param form
     * @return
     */
    public boolean isFormOnView(WebAttribute attr, WebAttributeForm form)
            throws UnsupportedOperationException;

    /**
     * Adds the given object to the working set.
     */
    public void add(WebObjectInfo o) throws WebObjectsException, UnsupportedOperationException,
            IllegalArgumentException;

    /**
     * Gets the limit summary object
     * @param flags Flags that indicate the scenario for instantiation.
     * @return
     * @throws WebObjectsException
     */
    public WebExpression getLimitSummary(int flags) throws WebObjectsException;

    /**
     * Returns the limit of an attribute or metric to be used in computing a limit summary.
     * @param unit attribute or metric
     * @return limit, or null if there is no limit set
     */
    public WebExpression getUnitLimit(WebObjectInfo unit);

    /**
     * Returns limit to be used in calculating metric expression filter component of the limit
     * summary for this report.
     * @return limit for all metrics on the report
     */
    public WebExpression getMetricsLimit();

    /**
     * Return the form templates in the working set of the report
     * @param attr
     * @return
     * @throws IllegalArgumentException
     */
    public WebAttributeForms getTemplateForms(WebAttribute attr) throws IllegalArgumentException;

    /**
     * Test if an MDX unit can be added to this report or not.
     * @param display
     * @return true if unit can be added to this report
     */
    public boolean canAddMDXUnit(WebMDXDisplayUnit display) throws WebObjectsException;

    /**
     * Sets information about obj as generated from XDA. Set the values as null to erase this
     * information for the object.
     */

    public void setXdaInfo(WebObjectInfo obj, String dim, String hier);

    /**
     * Returns id of dimension that this object belongs to. Returns null if object has no such
     * information.
     */

    public String getXdaDimensionId(WebObjectInfo obj);

    /**
     * Returns id of hierarchy that this attribute belongs to. Returns null if not applicable.
     */

    public String getXdaHierarchyId(WebObjectInfo obj);

    /**
     * Return browse forms in working set for the given attribute
     */
    public WebAttributeForms getBrowseFormsInWorkingSet(WebAttribute attr)
            throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Checks to see whether derived elements are turned ON for the attribute
     * @param att
     * @return
     * @throws IllegalArgumentException
     */
    public boolean hasDerivedElements(WebObjectInfo att)
            throws IllegalArgumentException, UnsupportedOperationException;

    /**
     * Get the derived elements
     * @param att
     * @return
     */
    public WebDerivedElements getDerivedElements(WebAttribute att);

    /**
     * Whether a view filter defined on the passed element
     * @param element
     * @return
     */
    public boolean hasViewFilterOn(WebObjectInfo element);
}
