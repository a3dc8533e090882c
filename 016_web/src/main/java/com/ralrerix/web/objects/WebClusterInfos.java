package com.ralrerix.web.objects;

/**
 * The clusters the web server is connected to, each as the nodes its last membership answer
 * listed, with their status and projects.
 */
public interface WebClusterInfos {

    /**
     * Returns the cluster one of whose nodes has the given name or address, or null when no
     * cluster has such a node.
     */
    public WebClusterInfo getCluster( String nodeName );
}
