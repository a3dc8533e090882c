package com.ralrerix.web.objects;

public interface WebParsedModelIdType {

    /**
     * Object Type
     */
    int getType();

    /**
     * Project ID
     */
    String getProjectId();

    /**
     * Identifies the object together with the type and project ID.
     */
    String getObjectId();

}
