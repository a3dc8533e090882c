package com.ralrerix.web.objects;

import java.util.Enumeration;

/**
 * The server clusters the web server is connected to.
 */
public interface WebClusters {

    /**
     * @return an enumeration of the {@link WebCluster} objects
     */
    public Enumeration elements();

    /**
     * @return the number of clusters
     */
    public int size();

    /**
     * @param index the position of the cluster, from 0
     * @return the cluster at that position
     */
    public WebCluster get(int index);
}
