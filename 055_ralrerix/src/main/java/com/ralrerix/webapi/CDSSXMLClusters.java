/*
 * Holds clusters in insertion order in a Vector and gives them out by count, by enumeration or by
 * 1-based index.
 */
package com.ralrerix.webapi;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Cluster list.
 */
class CDSSXMLClusters implements IDSSXMLClusters {
    protected Vector clusterCollection = new Vector();

    public void Add(IDSSXMLCluster cluster) {
        clusterCollection.addElement(cluster);
    }

    public Enumeration get_Enum() {
        return clusterCollection.elements();
    }

    public int getCount() {
        return clusterCollection.size();
    }

    /**
     * Index 1 returns the first cluster; zero or below throws MSTRWebAPIException, and an index
     * above the count makes elementAt throw ArrayIndexOutOfBoundsException.
     */
    public IDSSXMLCluster getItem(int iIndex) throws MSTRWebAPIException {
        if (iIndex <= 0) {
            throw new MSTRWebAPIException("Invalid index.  Cluster collection index starts at 1.");
        }

        return (IDSSXMLCluster)clusterCollection.elementAt(iIndex - 1);
    }
}
