package com.ralrerix.webapi;

/**
 * Administrative entry point for clusters. Connect opens per-node connection pools, GetCluster,
 * GetClusterNode and GetClusters look them up, and Disconnect closes them; a blank host closes
 * all. The DEFAULT_Connect_ constants are the Connect argument defaults: port 0, 4 initial and at
 * most 100 connections per node. Both timeouts are int milliseconds, so the longest finite wait
 * they can hold is Integer.MAX_VALUE, about 24.8 days. A server-busy timeout of 0 returns at once.
 * Encryption is false unless putEncryption sets it, and SSL certificates must be installed in the
 * JVM either way.
 */
public interface IDSSXMLAdmin
{

    /** The default server port number. */
    public static final int DEFAULT_Connect_port = 0;

    /** The initial number of connections in the connection pool(for each node). */
    public static final int DEFAULT_Connect_initialPoolSize = 4;

    /** Maximum number of connections in the connection pool(for each node). */
    public static final int DEFAULT_Connect_connectionPoolSize = 100;

    /**
     * Cluster is the top level object in the admin hierarchy and contains an admin connection to all nodes of the
     * cluster
     * 
     * @param host
     *            Server host name.
     * @param port
     *            Server port number, used for communication from the gateway to the server.
     * @param initialPoolSize
     *            The initial number of connections in the connection pool(for each node).
     * @param connectionPoolSize
     *            Maximum number of connections in the connection pool(for each node).
     * 
     * @throws MSTRWebAPIException
     * 
     */
    public abstract void Connect(String host, int port, int initialPoolSize, int connectionPoolSize)
            throws MSTRWebAPIException;

    /**
     * Disconnect all the connections in the cluster including the cluster itself.
     * 
     * @param host
     *            Server host name, or blank if all.
     */
    public abstract void Disconnect(String host);

    /**
     * Get specified cluster based on the host name.
     * 
     * @param host
     *            Server host name.
     * 
     * @throws MSTRWebAPIException
     * 
     */
    public abstract IDSSXMLCluster GetCluster(String host) throws MSTRWebAPIException;

    /**
     * Get specified cluster node based on the node host name.
     * 
     * @param host
     *            Cluster node host name.
     * 
     * @throws MSTRWebAPIException
     * 
     */
    public abstract IDSSXMLClusterNode GetClusterNode(String host) throws MSTRWebAPIException;

    /**
     * As GetCluster, for the node known under this name on this port; null when it listens on
     * another port.
     */
    public abstract IDSSXMLCluster GetCluster(String host, int port) throws MSTRWebAPIException;

    public abstract IDSSXMLClusterNode FindClusterNode(String host) throws MSTRWebAPIException;

    /**
     * As FindClusterNode; with nullIfNotFound, a node not known gives null instead of the error.
     */
    public abstract IDSSXMLClusterNode FindClusterNode(String host, boolean nullIfNotFound) throws MSTRWebAPIException;

    /**
     * Get collection of all clusters connected.
     * 
     */
    public abstract IDSSXMLClusters GetClusters();

    /**
     * Get the request timeout in millisecond. This is the amount of time the server will wait for an operation, while
     * it is in a running state, to complete before an operation canceled error is returned.
     * 
     */
    public abstract int getRequestTimeOutMillis();

    /**
     * Get the length of time the web server should wait if it receives a server busy status code. This value may be 0 to
     * return immediately or infinite to wait forever.
     * 
     */
    public abstract int getServerBusyTimeOutMillis();

    /**
     * Set the request timeout in Millisecond. This is the amount of time the server will wait for an operation, while it
     * is in a running state, to complete before an operation canceled error is returned.
     * 
     * @param nTimeOutMillis
     *            The request time out in Milliseconds.
     */
    public abstract void putRequestTimeOutMillis(int nTimeOutMillis);

    /**
     * Set the length of time the web server should wait if it receives a server busy status code. This value may be 0 to
     * return immediately or infinite to wait forever.
     * 
     * @param nTimeOutMillis
     *            The server busy time out in Milliseconds.
     */
    public abstract void putServerBusyTimeOutMillis(int nTimeOutMillis);

    /**
     * Refresh cluster configuration
     * 
     * @param clusterName
     *            Cluster host name.
     * 
     * @throws MSTRWebAPIException
     * 
     */
    public abstract void RefreshCluster(String clusterName) throws MSTRWebAPIException;

    /**
     * Specifies whether the admin sessions should be encrypted using SSL. SSL Certificate(s) must be installed in the
     * JVM regardless. Optional; false is used by default.
     * 
     * @param encryption
     *            The encryption to set.
     */
    public abstract void putEncryption(boolean encryption);

    /**
     * Get the type of connection this admin session uses for non-admin API calls
     * 
     * @return Mode to be used for non-admin API calls.
     */
    public abstract boolean getEncryption();

    /**
     * Sets how new connections to the servers are protected; returns the mode set before.
     */
    public abstract EncryptionMode setEncryptionMode(EncryptionMode mode);

    /**
     * How new connections to the servers are protected.
     */
    public abstract EncryptionMode getEncryptionMode();

    /**
     * The address the host name resolves to.
     */
    public abstract String GetHostAddr(String host) throws MSTRWebAPIException;

    /**
     * When on, a command for a server not connected yet connects it first.
     */
    public abstract void setAutoConnect(boolean autoConnect);

    public abstract boolean getAutoConnect();

    public abstract void putKeepAlive(boolean keepAlive);

    public abstract boolean getKeepAlive();

    /**
     * How many failed connections a server's initial connection pool tolerates before connecting
     * fails; -1 tries every connection of the pool.
     */
    public abstract void putInitConnectionPoolFailureTolerance(int tolerance);
}
