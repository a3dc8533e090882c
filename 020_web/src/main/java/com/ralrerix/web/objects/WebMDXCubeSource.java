/*
 * Declares lookups of MDX metadata: the sources of all database roles, the source of one role, a
 * catalog by role and name, and, for a table, its cube and the display units of a dimension, a
 * hierarchy, a metric folder path, the compound metrics and the metrics. The three populateObject
 * overloads fill the same kind of object from one table, from a data-source XML string or from
 * several tables. A setter and getter pair holds an int extra-information setting for tables.
 */
package com.ralrerix.web.objects;

public interface WebMDXCubeSource {

    public WebMDXSources getMDXSources() throws WebObjectsException;

    public WebMDXSource getMDXSource(WebDBRole dbrole) throws WebObjectsException;

    public WebMDXCatalog getMDXCatalog(WebDBRole dbrole, String catalogname) throws WebObjectsException;

    public WebMDXCube getMDXCube(WebTable table) throws WebObjectsException;

    public WebMDXDisplayUnit getMDXDimension(WebTable table, WebDimension dimension) throws WebObjectsException;

    public WebMDXDisplayUnit getMetricFolder(WebTable table, String path) throws WebObjectsException;

    public WebMDXDisplayUnit getMDXHierarchy(WebTable table, WebDimension dimension) throws WebObjectsException;

    public WebMDXDisplayUnit getCompoundMetrics(WebTable table) throws WebObjectsException;

    public WebMDXDisplayUnit getMetrics(WebTable table) throws WebObjectsException;

    /**
     * Besides WebObjectsException, each overload also declares IllegalArgumentException for the
     * object passed in.
     */
    public void populateObject(WebObjectInfo objToPopulate, WebTable table) throws WebObjectsException, IllegalArgumentException;

    public void populateObject(WebObjectInfo objToPopulate, String dsXML) throws WebObjectsException, IllegalArgumentException;

    public void populateObject(WebObjectInfo objToPopulate, WebTable[] tables) throws WebObjectsException, IllegalArgumentException;

    public void setTableExtraInformation(int gtei);

    public int getTableExtraInformation();
}
