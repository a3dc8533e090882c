package com.ralrerix.web.objects;

import com.ralrerix.webapi.IDSSXMLClusters;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * <p>A RW wrapper for the WebAPI clusters collection.</p>
 */
class WebClustersImpl implements WebClusters {

    private List<WebCluster> clusters = new ArrayList<WebCluster>();

    WebClustersImpl() {
    }

    public Enumeration elements() {
        return Collections.enumeration(clusters);
    }

    public int size() {
        return clusters.size();
    }

    public WebCluster get(int index) {
        return clusters.get(index);
    }

    boolean isEmpty() {
        return clusters.isEmpty();
    }

    /**
     * Fill the collection from the WebAPI clusters, whose items are numbered from 1.
     * @param clustersInfo the WebAPI clusters collection
     * @throws MSTRWebAPIException If there was an internal error
     */
    void populate(IDSSXMLClusters clustersInfo) throws MSTRWebAPIException {
        if (clustersInfo != null) {
            for (int i = 1; i <= clustersInfo.getCount(); i++) {
                WebClusterImpl cluster = new WebClusterImpl();
                cluster.populate(clustersInfo.getItem(i));
                clusters.add(cluster);
            }
        }
    }

    /**
     * Clear the collection
     */
    void clear() {
        clusters.clear();
    }
}
