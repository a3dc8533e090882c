/*
 * Declares a cluster as an enumerable, indexed set of nodes, together with its projects.
 */
package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebCluster {

    public Enumeration elements();

    public int size();

    public WebClusterNode get(int index) throws WebObjectsException;

    public WebProjectInstances getProjects() throws WebObjectsException;

    /**
     * The getter and setter pair on the same string key, and the boxed id may be null.
     */
    public Long getCacheStateId(String key);

    public void setCacheStateId(String key, Long id);
}
