/*
 * Declares the public operations on a working set: getting filters and the object type filter
 * list, listing objects page by page, alias, forms, formula and derived-metric lookups, removing
 * units, sort settings, and finding objects by name or by ID. WebWorkingSetImpl implements it and
 * adds package-level loading and saving of the XML state.
 */
package com.ralrerix.web.objects;

public interface WebWorkingSet {
    WebFilter getFilter() throws WebObjectsException;

    WebFilter getFilter(boolean includeBase) throws WebObjectsException;

    SimpleList getObjectFilter();

    WebFolder getWorkingSetObjects() throws WebObjectsException;

    /**
     * startingIndex is 1-based and a negative count takes every object; the no-argument form
     * passes 1 and -1.
     */
    WebFolder getWorkingSetObjects(int startingIndex, int numberOfObjects) throws WebObjectsException;

    String getAlias(WebObjectInfo info) throws IllegalArgumentException;

    boolean isOnTemplate(WebObjectInfo info);

    WebElementSource getElementSource();

    WebReportInstance removeUnit(WebObjectInfo unitToRemove) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;

    WebReportInstance removeUnit(WebObjectInfo unitToRemove, boolean resolveDependencies) throws IllegalArgumentException, WebObjectsException, WebReportValidationException;

    WebAttributeForms getForms(WebObjectInfo obj) throws IllegalArgumentException, UnsupportedOperationException;

    String getFormula(WebMetric metric) throws IllegalArgumentException;

    boolean isDerivedMetric(WebMetric metric) throws IllegalArgumentException;

    int getSortBy();

    void setSortBy(int sortField);

    boolean isSortAsc();

    void setSortAsc(boolean ascending);

    WebObjectInfo getObjectByName(String name, int objectType) throws IllegalArgumentException;

    WebObjectInfo getObject(String objectID, int objectType) throws IllegalArgumentException;
}
