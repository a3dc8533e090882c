/*
 * Declares administration of cluster nodes: connecting and disconnecting nodes by name, finding
 * clusters and nodes, refreshing cluster membership, and reading or setting the timeouts,
 * encryption, auto-connect and keep-alive used for connections.
 */
package com.ralrerix.web.objects;

import com.ralrerix.webapi.EncryptionMode;

public interface WebClusterAdmin {
    /**
     * The three connect overloads differ only in which pool sizes the caller gives; each returns
     * the node known under nodeName after connecting.
     */
    WebClusterNode connect(String nodeName, int port, int initialConnectionPoolSize) throws WebObjectsException;

    WebClusterNode connect(String nodeName, int port) throws WebObjectsException;

    WebClusterNode connect(String nodeName, int port, int initialConnectionPoolSize, int connectionPoolSize) throws WebObjectsException;

    void disconnect(String nodeName);

    WebCluster getCluster(String nodeName) throws WebObjectsException;

    WebClusterNode getClusterNode(String nodeName) throws WebObjectsException;

    WebClusters getClusters() throws WebObjectsException;

    /**
     * The clusters with the nodes, node status and node projects of their last membership answer.
     */
    WebClusterInfos getClusterInfos() throws WebObjectsException;

    int getRequestTimeOutMillis();

    int getServerBusyTimeOutMillis();

    void setRequestTimeOutMillis(int timeOutMillis);

    void setInitConnectionPoolFailureTolerance(int connectionFailureTolerance);

    void setServerBusyTimeOutMillis(int timeOutMillis);

    /**
     * Refreshes the cluster containing one node; refreshAllClusters below does the same for every
     * cluster.
     */
    void refreshCluster(String nodeName) throws WebObjectsException;

    void refreshAllClusters() throws WebObjectsException;

    void setEncryption(boolean encrypted);

    boolean getEncryption();

    void setEncryptionMode(EncryptionMode mode);

    EncryptionMode getEncryptionMode();

    void setAutoConnect(boolean autoConnect);

    boolean getAutoConnect();

    void setKeepAlive(boolean keepAlive);

    boolean getKeepAlive();
}
