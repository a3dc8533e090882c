package com.ralrerix.web.objects;

/**
 * The space the objects of a parse come from: it gives the objects an "oi" element names, or new
 * ones, and tells which objects may stand in a folder, by the data sources the folder's owner
 * set (a "dsrcs" element, see setDataSources of WebObjectInfo).
 */
interface ObjectSpaceProvider {

    /**
     * Returns the object of the given id and types.
     */
    WebObjectInfo getObject(String id, int type, int subType) throws WebObjectsException;

    /**
     * Returns a new object of the given types.
     */
    WebObjectInfo getNewObject(int type, int subType) throws WebObjectsException;

    /**
     * Returns true when the object belongs to this space.
     */
    boolean canAddObject(WebObjectInfo object);

    /**
     * Sets the data sources, as the XML of a "dsrcs" element; null for none.
     */
    void setDataSourcesXML(String dataSourcesXML);
}
