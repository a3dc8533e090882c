package com.ralrerix.web.objects;

/**
 * The WebWorkingSet interface contains methods for accessing object containers. An object container stores definitions for a group of related sets of objects. Together these
 * object sets are referred to as the <i>working set</i>.
 * <p>
 * A given working set contains the following three object sets.
 * <p>
 * <b>The template:</b> The list of available objects. You can move objects in and out of sets by adding objects to and removing objects from the template set.
 * <p>
 * <b>The filter</b>: The contents of the working set must satisfy the filter requirements; otherwise, the contents fail. The filter limits data on the report. For more information, see
 * WebFilter.
 * <p>
 * <b>The view:</b> The list of objects that appear on the shell grid and shell graph, such as the metrics, attributes, and attribute elements.
 * <p>
 * <i>WebWorkingSet</i> also contains methods for accessing information within the above three working sets. For example, getAlias() gets the alias given to an object in the working set.
 * 
 * @see WebFilter
 */
public interface WebWorkingSet {
	/**
	 * Gets the filter for the working set.
	 * <p>
	 * The filter may get changed (for example when removing a metric), so if you need to keep it, <i>clone()</i> it.
	 * 
	 * @return The working set filter.
	 * @throws WebObjectsException
	 */
	public WebFilter getFilter() throws WebObjectsException;

	/**
	 * Gets a representation of the filter for the working set as a <i>SimpleList</i> structure. Use this method if you are providing a Flash interface or other interface that cannot
	 * use e.g. the<i>WebFilter</i> object.
	 * 
	 * @return A representation of the filter for the working set.
	 * @deprecated This method is no longer supported.
	 */
	@Deprecated
	public SimpleList getObjectFilter();

	/**
	 * Gets the view as a <i>WebFolder</i> object.
	 * 
	 * @return The view.
	 * @throws WebObjectsException
	 */
	public WebFolder getWorkingSetObjects() throws WebObjectsException;

	/**
	 * Gets a view subset based on the specified start page and end page.
	 *
	 * Use the following example to get the first combination of forms for the passed exploded attribute. (This combination of forms will be on the first page.)
	 *
	 * <pre>
	 * AdvancedAttributeInfo advAttrInfo = webAttr.getAdvancedAttributeInfo(true); // explode 
	 * int pageSize = advAttrInfo.getNumFormCombos(); // 1 
	 * WebFolder attrFolder = session.getWorkingSet().getWorkingSetObjects(1, pageSize); 
	 * SimpleList<WebAttribute> webAttrList = attrFolder.getWebAttributes(); 
	 * SimpleList<WebAttributeForm> webAttrFormList = attrFolder.getWebAttributeForms();
	 * </pre>
	 * @param startPage The page number from which to start returning results. Indexes from 1.
	 * @param endPage The page number at which to end returning results.
	 * @return Object that represents the view after the specified pages.
	 * @throws WebObjectsException
	 */
	public WebFolder getWorkingSetObjects(int startPage, int endPage) throws WebObjectsException;

	/**
	 * Gets the alias for a specified *object in the working set and returns it as a string object. The specified *object must be in the working set.
	 * 
	 * @param unit The *object to find the alias for.
	 * @return The alias name.
	 * @throws IllegalArgumentException if the specified object is not in the working set.
	 */
	public String getAlias(WebObjectInfo unit) throws IllegalArgumentException;

	/**
	 * Checks whether the specified *object is part of the template.
	 * 
	 * @param unit The *object to check for in the template.
	 * @return <b>true</b> if the *object is part of the template; <b>false</b> otherwise.
	 */
	public boolean isOnTemplate(WebObjectInfo unit);

	/**
	 * Gets the element source for the working set. The element source specifies which attributes and metrics to return when performing a report prompt, filter prompt, or element
	 * request on this working set. Your application can set the attributes returned with the element source and pass it to <i>WebReportSource.getPrompts()</i> to reduce the processing
	 * performed by the server.
	 * 
	 * @return The element source for the working set.
	 */
	public WebElementSource getElementSource();

	/**
	 * Removes an *object from the working set. You can remove an *object from the view only if it is included in the template.
	 * <p>
	 * This method also checks whether removing the specified *object was successful by calling the <i>validate()</i> method of the <i>WebObjectsFactory</i> class. If the removal was
	 * not successful, an exception is caused.
	 * 
	 * @param unit The *object to be removed from the working set.
	 * @return The newly created and returned <i>ReportInstance</i>.
	 * @throws IllegalArgumentException If the *object is not on the template.
	 * @throws WebObjectsException
	 * @throws WebReportValidationException This exception is issued when the validation of the report fails.
	 * @see #removeUnit(WebObjectInfo, boolean)
	 */
	public WebReportInstance removeUnit(WebObjectInfo unit) throws IllegalArgumentException, WebObjectsException,
			WebReportValidationException;

	/**
	 * Removes an *object from the view and optionally validates the removal. You can remove an *object from the view only if it is included in the template.
	 * 
	 * @param obj The *object to be removed from the working set.
	 * @param disableValidation Whether to validate the removal:
	 *            <ul>
	 *            <li><b>true</b>: Do not validate the removal.</li>
	 *            <li><b>false</b>: Validate the removal and throw an exception if the removal was unsuccessful.</li>
	 *            </ul>
	 * @return The newly created and returned <i>ReportInstance</i>.
	 * @throws IllegalArgumentException If the *object is not on the template.
	 * @throws WebObjectsException
	 * @throws WebReportValidationException This exception is issued when the validation of the report fails.
	 */
	public WebReportInstance removeUnit(WebObjectInfo obj, boolean disableValidation) throws IllegalArgumentException,
			WebObjectsException, WebReportValidationException;

	/**
	 * Gets all the attribute forms corresponding to an attribute as <i>WebAttributeForm</i> objects. These WebAttributeForm objects may be used to add the attribute with a different
	 * set of forms to your report, if no other WebAttributeForm objects from this attribute are currently in the view.
	 * 
	 * @param unit The attribute that you want to retrieve the <i>WebAttributeForm</i> objects for.
	 * @return All the attribute forms for the specified attribute, as <i>WebAttributeForm</i> objects.
	 * @throws IllegalArgumentException
	 * @throws UnsupportedOperationException
	 */
	public WebAttributeForms getForms(WebObjectInfo unit) throws IllegalArgumentException, UnsupportedOperationException;

	/**
	 * Gets the formula for a metric on the working set.
	 * <p>
	 * To determine whether the specified metric is in the view, use the <i>isOnView()</i> method of the WebWorkingSet class.
	 * 
	 * @param unit The metric on the working set to get the formula for.
	 * @return The formula for the metric.
	 * @throws IllegalArgumentException If the metric is not in the view of the working set.
	 */
	public String getFormula(WebMetric unit) throws IllegalArgumentException;

	/**
	 * Indicates whether a metric is a derived metric in the working set.
	 * 
	 * @param unit The metric for which to check if it is a derived metric or not.
	 * @return <b>true</b> if the specified metric is a derived metric in the working set; <b>false</b> otherwise.
	 * @throws IllegalArgumentException
	 */
	public boolean isDerivedMetric(WebMetric unit) throws IllegalArgumentException;

	/**
	 * Gets the column number by which the report should be sorted.
	 *
	 * @return The column number.
	 */
	public int getSortBy();

	/**
	 * Sets the column used to sort the report.
	 *
	 * @param column The number of the column to sort the report by.
	 */
	public void setSortBy(int column);

	/**
	 * Indicates whether the report should be sorted in an ascending order.
	 *
	 * @return <b>true</b> if the report is to be sorted in ascending order; <b>false</b> otherwise.
	 */
	public boolean isSortAsc();

	/**
	 * Sets whether the report should be sorted in an ascending order.
	 *
	 * @param objectAscendingOrder Whether the report should be sorted in an ascending order:
	 *            <ul>
	 *            <li><b>true</b>: The objects should be sorted in ascending order.</li>
	 *            <li><b>false</b>: The objects should not be sorted in ascending order.</li>
	 *            </ul>
	 */
	public void setSortAsc(boolean objectAscendingOrder);

	/**
	 * Gets the specified *object by Name.
	 * <p>
	 * The *object must be on the view. To check whether a particular *object is in the view, you can use the <i>WebWorkingSet.isOnView()</i> method.
	 * 
	 * @param objName The name of the *object to get.
	 * @param objSubType The subtype of the *object to get.
	 * @return The specified *object.
	 * @throws IllegalArgumentException The *object is not on the view.
	 */
	public WebObjectInfo getObjectByName(String objName, int objSubType) throws IllegalArgumentException;

	/**
	 * Gets the specified *object. Based on whether you are using an exploded or an non-exploded report, this method works differently when invoked on an attribute:
	 * <ul>
	 * <li><b>Exploded report:</b>This method gets the *object with its default form.</li>
	 * <li><b>Non-exploded report:</b>This method gets the *object with all its forms.</li>
	 * </ul>
	 *
	 * @param objName The name of the *object to get.
	 * @param objSubType The subtype of the *object to get.
	 * @return The WebObjectInfo object of the specified *object.
	 * @throws IllegalArgumentException When this method is invoked on a WebAttributeForm in an exploded report.
	 */
	public WebObjectInfo getObject(String objName, int objSubType) throws IllegalArgumentException;

	/**
	 * Gets the specified *object, or <b>null</b> if it is not available.
	 * 
	 * @param objName The name of the *object to get.
	 * @return The WebObjectInfo object of the specified *object.
	 * @throws IllegalArgumentException
	 */
	public WebObjectInfo optObject(String objName) throws IllegalArgumentException;

	/**
	 * Gets the attribute forms that are in the working set.
	 * 
	 * @param unit The attribute that you want to retrieve the forms for.
	 * @return A WebAttributeForms instance that contains the attribute forms, or null if there are no forms in the working set.
	 * @throws IllegalArgumentException
	 */
	public WebAttributeForms getWorkingSetForms(WebAttribute unit) throws IllegalArgumentException;

	/**
	 * Get the attribute forms that are bound to a particular attribute.
	 * 
	 * @param unit The attribute for which you want to retrieve the forms.
	 * @return The attribute forms.
	 * @throws IllegalArgumentException
	 * @throws UnsupportedOperationException
	 */
	public WebAttributeForms getViewForms(WebAttribute unit) throws IllegalArgumentException,
			UnsupportedOperationException;

	/**
	 * Get all the attribute forms that are bound to a particular attribute.
	 * 
	 * @param unit The attribute for which you want to retrieve the forms.
	 * @return The attribute forms.
	 * @throws IllegalArgumentException
	 * @throws UnsupportedOperationException
	 */
	public WebAttributeForms getAllForms(WebAttribute unit) throws IllegalArgumentException,
			UnsupportedOperationException;

	/**
	 * Indicates whether an attribute form is in the working set. Only call this method on an exploded report.
	 * 
	 * @param attribute The attribute for which you want to retrieve the forms.
	 * @param attributeForm The attribute form for which to check if it is in the working set.
	 * @return <b>true</b> if the attribute form is in the working set; <b>false</b> otherwise.
	 * @throws UnsupportedOperationException
	 */
	public boolean isFormOnWorkingSet(WebAttribute attribute, WebAttributeForm attributeForm)
			throws UnsupportedOperationException;

	/**
	 * Indicates whether an attribute form is in the view. Only call this method on an exploded report.
	 * 
	 * @param attribute The attribute for which you want to retrieve the forms.
	 * @param attributeForm The attribute form for which to check if it is in the view.
	 * @return <b>true</b> if the attribute form is in the view; <b>false</b> otherwise.
	 * @throws UnsupportedOperationException
	 */
	public boolean isFormOnView(WebAttribute attribute, WebAttributeForm attributeForm)
			throws UnsupportedOperationException;

	/**
	 * @param unit The object to add to the view.
	 * @throws WebObjectsException
	 * @throws UnsupportedOperationException
	 * @throws IllegalArgumentException
	 */
	public void add(WebObjectInfo unit) throws WebObjectsException, UnsupportedOperationException,
			IllegalArgumentException;

	/**
	 * Returns a WebExpression object from the working set, which is the summary of all filters for the object passed in. Used to represent all limitations in the working set in
	 * the form of a WebExpression object.
	 * <p>
	 * This method can return three different kinds of filter summaries, depending on the integer passed in:
	 * <ul>
	 * <li><b>WebObjectsConstants.EnumWebFilterType.FILTER_TYPE_TREE:</b> Returns a summary consisting of all the WebQualifications and WebViewFilterExpression objects in the
	 * filter.</li>
	 * <li><b>WebObjectsConstants.EnumWebFilterType.FILTER_TYPE_LIMIT_COMPONENT:</b> Returns a summary consisting of those WebQualifications and WebViewFilterExpression objects
	 * that are specific to the object passed in. This option is more convenient than using the FILTER_TYPE_TREE option and parsing by the object. It replaces any calls to the
	 * getUnitLimit() and getMetricsLimit() methods.</li>
	 * <li><b>WebObjectsConstants.EnumWebFilterType.FILTER_TYPE_LIMIT_EDITABLE:</b> Returns a summary consisting of those WebQualifications and WebViewFilterExpression objects
	 * that the user is allowed to edit, for example, in a report created by the user.</li>
	 * </ul>
	 *
	 * @param type An integer that indicates the type of limit summary to get.
	 * @return The summary as a WebExpression object.
	 * @throws WebObjectsException
	 */
	public WebExpression getLimitSummary(int type) throws WebObjectsException;

	/**
	 * @deprecated Gets a filter summary corresponding to a passed object. This information is now available in the filter summary for the workingset.
	 * @param compObj The component object.
	 * @return The filter summary for the component object.
	 */
	public WebExpression getUnitLimit(WebObjectInfo compObj);

	/**
	 * @deprecated Retrieves the summary of limitations on metrics. This information is now available in the filter summary for the workingset.
	 * @return The expression summary of metrics limitation on the metric.
	 */
	public WebExpression getMetricsLimit();

	/**
	 * @deprecated Returns all of the forms of a passed attribute that are currently on the template.
	 * @param unit The object to get the forms for.
	 * @return The WebAttributeForms instance.
	 * @throws IllegalArgumentException
	 */
	public WebAttributeForms getTemplateForms(WebAttribute unit) throws IllegalArgumentException;

	/**
	 * Indicates whether adding the specified *object, or the metric or attribute associated with the specified subscription DisplayUnit, is valid for this report.
	 *
	 * @param displayUnit A metric or attribute associated with a MDX display unit that you want to check.
	 * @return Whether the object associated with the MDX display unit can be used in the report:
	 *         <ul>
	 *         <li><b>true:</b> You can add the object associated with this displayUnit to the report.</li>
	 *         <li><b>false:</b> You cannot add the object associated with this displayUnit to this report perspective.</li>
	 *         </ul>
	 * @throws WebObjectsException
	 */
	public boolean canAddMDXUnit(WebMDXDisplayUnit displayUnit) throws WebObjectsException;

	/**
	 * Sets the dimension ID and hierarchy ID for a specific *object.
	 *
	 * @param obj The *object for which you want to specify a dimension, hierarchy, or both.
	 * @param dimensionName The name of the dimension to set for the *object.
	 * @param hierarchyName The name of the hierarchy to set for the *object.
	 */
	public void setXdaInfo(WebObjectInfo obj, String dimensionName, String hierarchyName);

	/**
	 * Gets the name of the dimension ID of a *object that is in the working set.
	 * 
	 * @param obj The *object for which you want to get dimension ID.
	 * @return The name of the dimension ID.
	 */
	public String getXdaDimensionId(WebObjectInfo obj);

	/**
	 * Gets the name of the hierarchy ID of a *object that is in the working set.
	 * 
	 * @param obj The *object for which you want to get hierarchy ID.
	 * @return The name of the hierarchy ID.
	 */
	public String getXdaHierarchyId(WebObjectInfo obj);

	/**
	 * Retrieves attribute forms that have been marked as BrowseInReport="Y" and are also in the working set.
	 * 
	 * @param attr The report attribute.
	 * @return The attributeForms
	 * @throws IllegalArgumentException
	 * @throws UnsupportedOperationException
	 */
	public WebAttributeForms getBrowseFormsInWorkingSet(WebAttribute attr) throws IllegalArgumentException,
			UnsupportedOperationException;

	/**
	 * Checks whether the specified attribute has derived elements.
	 * 
	 * @param obj The attribute to check for derived elements.
	 * @return <b>true</b> if the attribute has derived elements; <b>false</b> otherwise.
	 * @throws IllegalArgumentException
	 * @throws UnsupportedOperationException
	 */
	public boolean hasDerivedElements(WebObjectInfo obj) throws IllegalArgumentException, UnsupportedOperationException;

	/**
	 * Gets the derived elements of an attribute that is in the working set of the report.
	 * 
	 * @param attr The attribute for which you want to retrieve the derived elements.
	 * @return The derived elements.
	 */
	public WebDerivedElements getDerivedElements(WebAttribute attr);

	/**
	 * Checks whether any *object filter is applied to the specified *object.
	 * 
	 * @param obj The *object to check for the application of *object filters to.
	 * @return <b>true</b> if there is at least one *object filter applied to the *object; <b>false</b> otherwise.
	 */
	public boolean hasViewFilterOn(WebObjectInfo obj);

	/**
	 * Gets the technical name for an attribute or metric.
	 * 
	 * @param obj The attribute or metric to get the technical name for.
	 * @return The technical name for an attribute or metric.
	 */
	public String getXDATechnicalName(WebObjectInfo obj);

	/**
	 * Checks the pass through property of the specified *object on the template.
	 * 
	 * @param selObj The specified *object on the template.
	 * @return <b>true</b> if the *object is non selective attribute; <b>false</b> if not.
	 */
	public boolean isPassThrough(WebObjectInfo selObj);

	/**
	 * Checks whether the attribute form for an attribute that is in the working set is a derived attribute form.
	 * 
	 * @param attributeForm The attribute form for which to check if it is a derived attribute form.
	 * @return <b>true</b> if the attribute form is a derived attribute form; <b>false</b> otherwise.
	 * @throws IllegalArgumentException
	 */
	public boolean isDerivedAttribute(WebAttribute attributeForm) throws IllegalArgumentException;

	/**
	 * Gets the dataType of a particular *object when it is not a metric or attribute, such as a filter, smart metric, or custom group.
	 * 
	 * @param obj The object for which to get the dataType.
	 * @return The dataType that corresponds to the EnumDSSDataType values.
	 * @throws IllegalArgumentException
	 */
	public int getObjectDataType(WebObjectInfo obj) throws IllegalArgumentException;

	/**
	 * Checks whether an attribute is marked as locked in the working set.
	 * 
	 * @param attr The attribute for which you want to check the locked state.
	 * @return <b>true</b> if the attribute is marked as locked in the working set; <b>false</b> otherwise.
	 * @throws IllegalArgumentException
	 */
	public boolean isLockedAttribute(WebAttribute attr) throws IllegalArgumentException;

	/**
	 * Gets the arity of an attribute, indicating how the attribute is used in the working set.
	 * 
	 * @param attr The attribute for which you want to retrieve the arity.
	 * @return The arity of the attribute.
	 * @throws IllegalArgumentException
	 */
	public int getArity(WebAttribute attr) throws IllegalArgumentException;

	/**
	 * Resets the forms used for an attribute in the working set.
	 * 
	 * @param attr The attribute for which you want to reset the forms.
	 * @throws UnsupportedOperationException
	 */
	public void resetForms(WebAttribute attr) throws UnsupportedOperationException;
}
