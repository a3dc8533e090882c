package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.WebBeanError;

/**
 * The interface for various remappings errors that can occur and might have to
 * be interactively resolved by the user
 */
public interface AttributeRemappingError extends WebBeanError {
    /**
     * Sets source object for the remapping error
     * 
     * @param id
     *            id of a source object
     * @param name
     *            the name of a source object
     * @param datasetId
     *            the dataset id of a source object
     */
    void setRemappingSource(String id, String name, String datasetId);

    /**
     * Sets target object for the remapping error
     * 
     * @param id
     *            id of a target object
     * @param name
     *            the name of a target object
     * @param datasetId
     *            the dataset id of a target object
     */
    void setRemappingTarget(String id, String name, String datasetId);

    /**
     * @return the id of the remapping source object
     */
    String getSourceId();

    /**
     * @return the name of the remapping source object
     */
    String getSourceName();

    /**
     * @return the dataset id of the remapping source object
     */
    String getSourceDatasetId();

    /**
     * @return the id of the remapping target object
     */
    String getTargetId();

    /**
     * @return the name of the remapping target object
     */
    String getTargetName();

    /**
     * @return the dataset id of the remapping target object
     */
    String getTargetDatasetId();
}
