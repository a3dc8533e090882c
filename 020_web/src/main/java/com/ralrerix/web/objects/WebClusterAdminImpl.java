/*
 * Adapts the admin object from DSSXMLClassFactory.getAdminInstance() to the WebClusterAdmin
 * interface. Each API exception it catches gets the session's display locale set on its message
 * and is rethrown wrapped in WebObjectsException. Cluster and node lookups read a cached
 * WebClustersImpl, which is filled from admin.GetClusters when found empty. The cache is cleared
 * after connect, disconnect, refreshes and encryption-driven disconnects, so the next lookup
 * reloads current membership. getClusterInfos skips the cache and builds a new snapshot on each
 * call. Timeout, encryption, auto-connect and keep-alive settings pass straight through to the
 * admin object.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EncryptionMode;
import com.ralrerix.webapi.IDSSXMLAdmin;
import com.ralrerix.webapi.IDSSXMLCluster;
import com.ralrerix.webapi.IDSSXMLClusterNode;
import com.ralrerix.webapi.IDSSXMLClusters;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

class WebClusterAdminImpl implements WebClusterAdmin {
    /**
     * Obtained once when this object is created; every connect, disconnect, refresh and setting
     * call goes through it.
     */
    private IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebClusterAdminImpl";
    /**
     * Empty means not loaded: if the server reports no clusters the cache stays empty, and each
     * lookup calls GetClusters again.
     */
    private WebClustersImpl clusters = new WebClustersImpl();
    private WebObjectsFactory factory;

    /**
     * The factory is used only to reach the session's display locale for exception messages.
     */
    WebClusterAdminImpl(WebObjectsFactory factory) {
        this.factory = factory;
    }

    public void setAutoConnect(boolean b) {
        this.admin.setAutoConnect(b);
    }

    public boolean getAutoConnect() {
        return this.admin.getAutoConnect();
    }

    public void setKeepAlive(boolean b) {
        this.admin.putKeepAlive(b);
    }

    public boolean getKeepAlive() {
        return this.admin.getKeepAlive();
    }

    public WebClusterNode connect(String nodeName, int port, int initialConnectionPoolSize) throws WebObjectsException {
        // Uses 100 as the connection pool size when the caller gives only the initial size.
        return this.connect(nodeName, port, initialConnectionPoolSize, 100);
    }

    public WebClusterNode connect(String nodeName, int port) throws WebObjectsException {
        // Defaults are an initial pool of 4 and a pool size of 100.
        return this.connect(nodeName, port, 4, 100);
    }

    public WebClusterNode connect(String nodeName, int port, int initialConnectionPoolSize, int connectionPoolSize) throws WebObjectsException {
        WebClusterNode returnVal = null;

        WebClusterNode result;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebClusterAdminImpl", "connect", new Object[]{nodeName, String.valueOf(port), String.valueOf(initialConnectionPoolSize), String.valueOf(connectionPoolSize)});
            }

            // Connect must come before clearing the cache, so that getClusterNode reloads
            // membership that includes the new node. If the reloaded clusters do not list
            // nodeName, null is returned. A WebObjectsException from getClusterNode passes
            // straight through, since only the API exception is caught here.
            this.admin.Connect(nodeName, port, initialConnectionPoolSize, connectionPoolSize);
            this.clearClusters();
            returnVal = this.getClusterNode(nodeName);
            WebProjectLookup lookup = WebProjectLookup.getInstance();
            // Drops the project lookup entries held for this node once it has connected.
            lookup.flush(nodeName);
            result = returnVal;
        } catch (MSTRWebAPIException e) {
            // The locale is set on the API exception before wrapping it, so its message is
            // rendered in the session's display language; every catch below does the same.
            e.getLocalizableMessage().setDefaultLocale(this.factory.getIServerSession().getDisplayLocale());
            throw new WebObjectsException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebClusterAdminImpl", "connect", returnVal);
            }

        }

        return result;
    }

    public void disconnect(String nodeName) {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebClusterAdminImpl", "disconnect", new Object[]{nodeName});
            }

            // The cache is cleared only if Disconnect returns normally.
            this.admin.Disconnect(nodeName);
            this.clearClusters();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebClusterAdminImpl", "disconnect");
            }

        }

    }

    /**
     * Resolution order: first a cached cluster that lists the name as a node. Failing that, the
     * name is passed to GetCluster and the cluster holding that cluster's item at index 1 is used.
     * For example, if "X" is no node name but GetCluster("X") holds nodes and item 1 is "n1", the
     * cached cluster containing "n1" is returned. If neither step matches, the result is null.
     */
    public WebCluster getCluster(String nodeName) throws WebObjectsException {
        WebCluster cluster = null;

        WebCluster result;
        WebObjectsException wrapped;
        try {
            try {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.entering("com.ralrerix.web.objects.WebClusterAdminImpl", "getCluster", new Object[]{nodeName});
                }

                if (this.clusters.isEmpty()) {
                    this.populateClusters();
                }

                cluster = this.getClusterFromCollection(nodeName);
                if (cluster == null) {
                    // The name may be a cluster name rather than a node name; look up its first node instead
                    IDSSXMLCluster idssxmlCluster = DSSXMLClassFactory.getAdminInstance().GetCluster(nodeName);
                    // A null cluster or a count of 0 skips the second lookup and leaves the result
                    // null.
                    if (idssxmlCluster != null && idssxmlCluster.getCount() > 0) {
                        IDSSXMLClusterNode clusterNode = idssxmlCluster.getItem(1);
                        if (clusterNode != null) {
                            cluster = this.getClusterFromCollection(clusterNode.getNodeName());
                        }
                    }
                }

                result = cluster;
            } catch (MSTRWebAPIException e) {
                e.getLocalizableMessage().setDefaultLocale(this.factory.getIServerSession().getDisplayLocale());
                wrapped = new WebObjectsException(e);
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebClusterAdminImpl", "getCluster", "EXCEPTION", wrapped);
                throw wrapped;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebClusterAdminImpl", "getCluster", cluster);
            }

        }

        return result;
    }

    /**
     * Returns the node object from the first cached cluster that lists nodeName, or null when no
     * cluster does.
     */
    public WebClusterNode getClusterNode(String nodeName) throws WebObjectsException {
        WebClusterNode returnVal = null;

        WebClusterNode result;
        WebObjectsException wrapped;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebClusterAdminImpl", "getClusterNode", new Object[]{nodeName});
            }

            if (this.clusters.isEmpty()) {
                this.populateClusters();
            }

            returnVal = this.getClusterNodeFromCollection(nodeName);
            result = returnVal;
        } catch (MSTRWebAPIException e) {
            e.getLocalizableMessage().setDefaultLocale(this.factory.getIServerSession().getDisplayLocale());
            wrapped = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebClusterAdminImpl", "getClusterNode", "EXCEPTION", wrapped);
            throw wrapped;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebClusterAdminImpl", "getClusterNode", returnVal);
            }

        }

        return result;
    }

    /**
     * Returns the cache object itself, so a later connect, disconnect or refresh empties the same
     * collection a caller may still hold.
     */
    public WebClusters getClusters() throws WebObjectsException {
        WebClustersImpl returnVal = null;

        WebClustersImpl result;
        WebObjectsException wrapped;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebClusterAdminImpl", "getClusters");
            }

            if (this.clusters.size() == 0) {
                this.populateClusters();
            }

            returnVal = this.clusters;
            result = returnVal;
        } catch (MSTRWebAPIException e) {
            e.getLocalizableMessage().setDefaultLocale(this.factory.getIServerSession().getDisplayLocale());
            wrapped = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebClusterAdminImpl", "getClusters", "EXCEPTION", wrapped);
            throw wrapped;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebClusterAdminImpl", "getClusters", returnVal);
            }

        }

        return result;
    }

    /**
     * Builds a fresh WebClusterInfosImpl from GetClusters on each call and leaves the cached
     * clusters untouched.
     */
    public WebClusterInfos getClusterInfos() throws WebObjectsException {
        try {
            return new WebClusterInfosImpl(this.admin.GetClusters());
        } catch (MSTRWebAPIException e) {
            e.getLocalizableMessage().setDefaultLocale(this.factory.getIServerSession().getDisplayLocale());
            WebObjectsException wrapped = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebClusterAdminImpl", "getClusterInfos", "EXCEPTION", wrapped);
            throw wrapped;
        }
    }

    public int getRequestTimeOutMillis() {
        int returnVal = this.admin.getRequestTimeOutMillis();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebClusterAdminImpl", "getRequestTimeOutMillis", "Property value", String.valueOf(returnVal));
        }

        return returnVal;
    }

    public void setRequestTimeOutMillis(int timeOutMillis) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebClusterAdminImpl", "setRequestTimeOutMillis", "Property value", String.valueOf(timeOutMillis));
        }

        this.admin.putRequestTimeOutMillis(timeOutMillis);
    }

    public void setInitConnectionPoolFailureTolerance(int connectionFailureTolerance) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebClusterAdminImpl", "setConnectionFailureTolerance", "Property value", String.valueOf(connectionFailureTolerance));
        }

        this.admin.putInitConnectionPoolFailureTolerance(connectionFailureTolerance);
    }

    public int getServerBusyTimeOutMillis() {
        int returnVal = this.admin.getServerBusyTimeOutMillis();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebClusterAdminImpl", "getServerBusyTimeOutMillis", "Property value", String.valueOf(returnVal));
        }

        return returnVal;
    }

    public void setServerBusyTimeOutMillis(int timeOutMillis) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebClusterAdminImpl", "setServerBusyTimeOutMillis", "Property value", String.valueOf(timeOutMillis));
        }

        this.admin.putServerBusyTimeOutMillis(timeOutMillis);
    }

    public boolean getEncryption() {
        boolean returnVal = this.admin.getEncryption();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebClusterAdminImpl", "getEncryption", "Property value", String.valueOf(returnVal));
        }

        return returnVal;
    }

    public void setEncryption(boolean encrypted) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebClusterAdminImpl", "setEncryption", "Property value", String.valueOf(encrypted));
        }

        this.admin.setEncryptionMode(EncryptionMode.AES);
    }

    public EncryptionMode getEncryptionMode() {
        EncryptionMode returnVal = this.admin.getEncryptionMode();
        return returnVal;
    }

    /**
     * Acts on the mode that setEncryptionMode reports as previous. A null previous mode does
     * nothing. A change where either side is SSL, such as AES to SSL or SSL to AES, disconnects
     * without reconnecting. Setting SSL again when SSL was already set disconnects and reconnects.
     * A change between two non-SSL modes, or repeating a non-SSL mode, leaves connections alone.
     */
    public void setEncryptionMode(EncryptionMode enc) {
        EncryptionMode old = this.admin.setEncryptionMode(enc);
        if (old != null) {
            if (old != enc) {
                if (enc == EncryptionMode.SSL || old == EncryptionMode.SSL) {
                    this.disconnectClusters(false);
                }
            } else if (enc == EncryptionMode.SSL) {
                this.disconnectClusters(true);
            }
        }

    }

    public void refreshCluster(String nodeName) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebClusterAdminImpl", "refreshCluster", new Object[]{nodeName});
            }

            this.admin.RefreshCluster(nodeName);
            this.clearClusters();
        } catch (MSTRWebAPIException apiException) {
            apiException.getLocalizableMessage().setDefaultLocale(this.factory.getIServerSession().getDisplayLocale());
            WebObjectsException e = new WebObjectsException(apiException);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebClusterAdminImpl", "refreshCluster", "EXCEPTION", e);
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebClusterAdminImpl", "refreshCluster");
            }

        }

    }

    public void refreshAllClusters() throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebClusterAdminImpl", "refreshAllClusters");
            }

            // A null node name asks the admin to refresh every cluster.
            this.admin.RefreshCluster((String)null);
            this.clearClusters();
        } catch (MSTRWebAPIException apiException) {
            apiException.getLocalizableMessage().setDefaultLocale(this.factory.getIServerSession().getDisplayLocale());
            WebObjectsException e = new WebObjectsException(apiException);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebClusterAdminImpl", "refreshAllClusters", "EXCEPTION", e);
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebClusterAdminImpl", "refreshAllClusters");
            }

        }

    }

    /**
     * Called only when the cache is empty, so populate always starts from a cleared collection.
     */
    private void populateClusters() throws MSTRWebAPIException {
        IDSSXMLClusters idssxmlClusters = this.admin.GetClusters();
        this.clusters.populate(idssxmlClusters);
    }

    private void clearClusters() {
        this.clusters.clear();
    }

    /**
     * Clusters are searched in cache order and the first one containing the node wins;
     * getClusterFromCollection below uses the same rule.
     */
    private WebClusterNode getClusterNodeFromCollection(String nodeName) {
        for(int i = 0; i < this.clusters.size(); ++i) {
            WebClusterImpl temp = (WebClusterImpl)this.clusters.get(i);
            if (temp.containsNode(nodeName)) {
                return temp.get(nodeName);
            }
        }

        return null;
    }

    private WebCluster getClusterFromCollection(String nodeName) {
        for(int i = 0; i < this.clusters.size(); ++i) {
            WebClusterImpl temp = (WebClusterImpl)this.clusters.get(i);
            if (temp.containsNode(nodeName)) {
                return temp;
            }
        }

        return null;
    }

    // Disconnects the first node of every cluster; when reconnect is set, connects it again with its previous settings
    private void disconnectClusters(boolean reconnect) {
        try {
            // getClusters may fill the cache first; the clusters are then copied into a list so
            // the loop runs over a fixed set.
            WebClusters clusters = this.getClusters();
            Enumeration en = clusters.elements();
            List clusterList = new ArrayList(clusters.size());

            while(en.hasMoreElements()) {
                clusterList.add(en.nextElement());
            }

            for(int i = 0; i < clusterList.size(); ++i) {
                WebCluster cluster = (WebCluster)clusterList.get(i);
                en = cluster.elements();
                // Only the first node of each cluster is handled, and clusters with no nodes are
                // skipped.
                if (en.hasMoreElements()) {
                    WebClusterNode node = (WebClusterNode)en.nextElement();
                    IDSSXMLClusterNode oldNode = null;

                    // The node's name, port and pool sizes are looked up before Disconnect so they
                    // can be used to reconnect; if this lookup fails, the node is still
                    // disconnected but not reconnected.
                    try {
                        oldNode = this.admin.FindClusterNode(node.getNodeName());
                    } catch (MSTRWebAPIException e) {
                        oldNode = null;
                    }

                    this.admin.Disconnect(node.getNodeName());
                    if (reconnect && oldNode != null) {
                        try {
                            // A failed reconnect is ignored and the loop goes on to the next
                            // cluster.
                            this.admin.Connect(oldNode.getNodeName(), oldNode.getPort(), oldNode.getInitialConnectionPoolSize(), oldNode.getConnectionPoolSize());
                        } catch (MSTRWebAPIException e) {
                        }
                    }
                }
            }

            // Clearing the cache forces the next lookup to reload membership after the
            // disconnects.
            this.clearClusters();
        } catch (WebObjectsException e) {
            e.printStackTrace();
        }

    }
}
