/*
 * Declares one cluster node's connection statistics and its tunable settings: pool size,
 * load-balance factor and keep-alive.
 */
package com.ralrerix.web.objects;

public interface WebClusterNode {

    public int getBusyConnections();

    public int getConnectionPoolSize();

    public int getFreeConnections();

    public int getLoad();

    public int getLoadBalanceFactor();

    public String getNodeName();

    public int getOpenConnections();

    public int getPort();

    public int getTimeoutsAbsolute();

    public int getWaitingThreads();

    /**
     * Only the pool-size setter declares WebObjectsException; the other setters declare none.
     */
    public void setConnectionPoolSize(int size) throws WebObjectsException;

    public void setLoadBalanceFactor(int factor);

    public void setKeepAlive(boolean keepAlive);

    public boolean getKeepAlive();
}
