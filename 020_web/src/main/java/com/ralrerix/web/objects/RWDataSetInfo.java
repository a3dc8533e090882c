/*
 * Read-only view of a data set's source, cube and default and join-primary flags.
 */
package com.ralrerix.web.objects;

public interface RWDataSetInfo {

    public WebObjectInfo getSourceObject();

    public boolean isDefault();

    public boolean isJoinPrimary();

    public String getCubeID();
}
