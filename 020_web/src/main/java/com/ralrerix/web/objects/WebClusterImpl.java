package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLCluster;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>A RW wrapper for the WebAPI cluster class.</p>
 * 
 */
class WebClusterImpl implements WebCluster {
    
    /**
     * Holds WebClusterNode entries in node-name order once populate has run; every list here is
     * unsynchronized and raw-typed, so casts are needed on read.
     */
    private List cluster;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebClusterImpl";
    /**
     * Cache state ids keyed by caller-chosen strings; kept apart from the node list, so clear()
     * leaves them in place.
     */
    private Map cacheStateIdMap = new HashMap(); 
    
    WebClusterImpl() {
        cluster = new ArrayList();    
    }
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebCluster#elements()
     */
    public Enumeration elements() {
        // The enumeration reads the live list, so a populate or clear while it is being walked
        // changes what it yields.
        return Collections.enumeration(cluster);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebCluster#size()
     */
    public int size() {
        int val = cluster.size();
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(val));        
        }
        return val;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebCluster#get(int)
     */
    public WebClusterNode get(int index) throws WebObjectsException {
        WebClusterNode result = null;
                
        try {
            if ( Log.logger.isLoggable(Level.FINE) ) {        
                Log.logger.entering(CLASSNAME, "get", new Object[] {String.valueOf(index)});
            }
            // An index outside 0..size()-1 throws IndexOutOfBoundsException from the list, not
            // WebObjectsException; the finally block still logs the null result.
            result = (WebClusterNode)cluster.get(index);
            return result;
        } finally {
            if ( Log.logger.isLoggable(Level.FINE) ) {        
                Log.logger.exiting(CLASSNAME, "get", result);
            }            
        }        
    }
    
    public WebProjectInstances getProjects() throws WebObjectsException {
        return getProjects(WebObjectsFactory.getInstance());
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebCluster#getProjects()
     */
    WebProjectInstances getProjects(WebObjectsFactory factory) throws WebObjectsException {
        // The session is pointed at the first node in sorted name order, so which node is asked
        // for projects depends on the sort in populate.
        if (cluster.size() > 0) {
            WebIServerSession s = factory.getIServerSession();

            // This changes the server name and port of the factory's shared session as a side
            // effect, not just for this call.
            s.setServerName(((WebClusterNode)cluster.get(0)).getNodeName());
            s.setServerPort(((WebClusterNode)cluster.get(0)).getPort());
            
            return factory.getProjectSource().getProjectsInCluster();
        } else {
            // Create an empty WebProjectInstances and return it
            return new WebProjectInstancesImpl(factory, "<mi></mi>"); 
            
        }
        
    }

    /**
     * As getProjects(WebObjectsFactory); with force, the project list of the cluster is first read
     * again from the server (for example after the session's metadata locale changed).
     */
    WebProjectInstances getProjects(WebObjectsFactory factory, boolean force) throws WebObjectsException {
        if (force && cluster.size() > 0) {
            WebIServerSession s = factory.getIServerSession();
            s.setServerName(((WebClusterNode)cluster.get(0)).getNodeName());
            s.setServerPort(((WebClusterNode)cluster.get(0)).getPort());
            // Refreshes the cached project list of the cluster that getProjectsInCluster reads.
            factory.getProjectSource().getProjects(true);
        }
        return getProjects(factory);
    }

    /**
     * Fill the collection from the WebAPI cluster
     * @param clusterInfo    the WebAPI IDSSXMLCluster containing the cluster data 
     * @throws MSTRWebAPIException If there was an internal error
     */
    void populate(IDSSXMLCluster clusterInfo) throws MSTRWebAPIException {
        if ( clusterInfo != null ) {
            // The WebAPI collection is 1-based, so the loop runs from 1 through getCount()
            // inclusive; starting at 0 would skip the last node and ask for an item that does not
            // exist.
            for (int i=1; i<=clusterInfo.getCount(); i++) {
                WebClusterNodeImpl clusterNode = new WebClusterNodeImpl(clusterInfo.getItem(i));
                this.cluster.add(clusterNode);
            }        
            // Sorting after every populate keeps get(int) and getProjects stable regardless of the
            // order the WebAPI returns nodes; nodes are appended, so populate without clear adds
            // duplicates.
            Collections.sort(this.cluster, new NodeNameComparator());
        }
    }

    /** 
     * Clear the collection
     */
    void clear() {
        cluster.clear();
    }
    
    /**
     * Find and return the WebClusterNode to which the name resolves. 
     * Note that we only compare resolved names, so even if the strings don't compare but resolve 
     * to the same thing in DNS we consider them to be the same.
     *
     * @param nodeName The node name you're interested in   
     * @return The WebClusterNode if it exists, null otherwise.
     */
    WebClusterNode findNode(String nodeName) {
        /* The passed in nodeName may be a foo.bar.baz.com or it may be foo.123.456.789.  So 
        * first we resolve it with our admin extension.  
         */
        WebClusterNode result = null;
        try {
            // Both the lookup name and stored names are compared in the form the admin extension
            // returns, so "host.example.com" and its IP match the same node only if resolution
            // maps them to the same string.
            String resolvedName = DSSXMLClassFactory.getAdminInstance().GetClusterNode(nodeName).getNodeName();
            
            for (int i=0; i<cluster.size(); i++) {
                WebClusterNode node = (WebClusterNode)cluster.get(i);
                // Stops at the first match; duplicates after a repeated populate are never
                // returned.
                if ( node.getNodeName().equals(resolvedName) ) {
                    result = node;
                    break;
                }
            }
        } catch (MSTRWebAPIException e) {
            // a name that cannot be resolved is treated as not found
        }
        
        // Null covers both an unresolvable name and a resolved name not in the list.
        return result;            
    }

    boolean containsNode(String nodeName) {
        return findNode(nodeName)!=null;
    }

    /**
     * @param nodeName  The node to find - this is just a convenience alias for findNode.
     * @return The WebClusterNode if it exists, null otherwise.
     */
    WebClusterNode get(String nodeName) {
        return findNode(nodeName);
    }

    private static class NodeNameComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            WebClusterNode node1 = (WebClusterNode)o1;
            WebClusterNode node2 = (WebClusterNode)o2;
            // Plain String order, case-sensitive: "Zeta" sorts before "alpha".
            return node1.getNodeName().compareTo(node2.getNodeName());
        }
    };

    public Long getCacheStateId(String key) {
        return (Long) cacheStateIdMap.get(key);
    }

    public void setCacheStateId(String key, Long id) {
        this.cacheStateIdMap.put(key, id);
    }
}
