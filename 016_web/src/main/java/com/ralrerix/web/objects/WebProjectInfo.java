package com.ralrerix.web.objects;

/**
 * A project as loaded on one node of a cluster.
 */
public interface WebProjectInfo {

    public String getID();

    public String getName();

    /**
     * The status of the project on the node.
     */
    public int getStatus();
}
