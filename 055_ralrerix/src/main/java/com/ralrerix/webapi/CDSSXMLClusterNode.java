/*
 * Keeps a pool of socket connections to one cluster server node, plus a separate refresh
 * connection used to ask that node which servers belong to its cluster. InitConnection opens the
 * first connections and marks the node active (status 2). GetConnection then hands out pooled
 * connections, making callers queue when none are free, and ReleaseConnection returns them to the
 * pool or passes them straight to the oldest waiter. The free, busy and open counters, the pool,
 * the waiter queue and the node status are all guarded by synchObject. Disconnect revokes the node
 * (status 3), after which the calls that check status throw.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.MSTRLog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class CDSSXMLClusterNode implements IDSSXMLClusterNode {
    String mNodeName;
    int mConnectionPoolSize;
    int mLoad;
    int mInitialPoolSize;
    int mFreeConnection;
    int mBusyConnection;
    int mPort;
    int mProtocol;
    int mNodeStatus;
    int mOpenConnections;
    int mNumTimeouts;
    /**
     * Divides mLoad to give mAdjustedLoad; 0 makes the adjusted load Double.MAX_VALUE instead of
     * dividing by zero.
     */
    int mLoadBalanceFactor = 1;
    double mAdjustedLoad = 0.0;
    String mNodeAddr;
    boolean keepAlive;
    IDSSXMLCluster mCluster;
    Connection mRefreshConnection;
    /**
     * Monitor for every counter, the pool, the waiter queue, the node status and the refresh
     * connection's status.
     */
    private Object synchObject;
    private Object freeConnSynch;
    private Vector mConnectionPool;
    /**
     * FIFO of WaitObj handshakes, one per thread blocked in GetConnection; ReleaseConnection
     * always serves the first.
     */
    private Vector mWaitingConnections;
    /**
     * GetConnection opens one extra connection when the free count after a checkout is below this,
     * if the cap allows.
     */
    private final static int FREE_CONN_LOW = 2;

    /**
     * Starts at node status 1, meaning not yet initialised, so GetConnection and
     * RefreshClusterMembership refuse until InitConnection succeeds; the name and port must be set
     * before then.
     */
    CDSSXMLClusterNode() {
        this.mNodeName = null;
        this.mConnectionPoolSize = 100;
        this.mLoad = 0;
        this.mFreeConnection = 0;
        this.mInitialPoolSize = 2;
        this.mBusyConnection = 0;
        this.mOpenConnections = 0;
        this.mNodeStatus = 1;
        this.mConnectionPool = new Vector();
        this.mRefreshConnection = null;
        this.mCluster = null;
        this.synchObject = new Object();
        this.freeConnSynch = new Object();
        this.mWaitingConnections = new Vector();
        this.mNumTimeouts = 0;
        this.mLoadBalanceFactor = 1;
        this.mAdjustedLoad = this.mLoad;
        this.mNodeAddr = null;
    }

    /**
     * Example: load 30 with factor 4 gives an adjusted load of 7.5; with factor 0 it becomes
     * Double.MAX_VALUE.
     */
    void setLoad(int load) {
        synchronized (this.synchObject) {
            this.mLoad = load;
            if (this.mLoadBalanceFactor != 0) {
                this.mAdjustedLoad = (double) this.mLoad / this.mLoadBalanceFactor;
            } else {
                this.mAdjustedLoad = Double.MAX_VALUE;
            }
        }
    }

    public int getLoad() {
        return this.mLoad;
    }

    public int getFreeConnections() {
        return this.mFreeConnection;
    }

    public int getOpenConnections() {
        return this.mOpenConnections;
    }

    public int getLoadBalanceFactor() {
        return this.mLoadBalanceFactor;
    }

    public int getBusyConnections() {
        return this.mBusyConnection;
    }

    public int getTimeoutsAbsolute() {
        return this.mNumTimeouts;
    }

    /**
     * Recomputes the adjusted load from the current load under the same lock, so the two values
     * stay in step.
     */
    public void putLoadBalanceFactor(int loadBalanceFactor) {
        synchronized (this.synchObject) {
            this.mLoadBalanceFactor = loadBalanceFactor;
            if (loadBalanceFactor != 0) {
                this.mAdjustedLoad = (double) this.mLoad / this.mLoadBalanceFactor;
            } else {
                this.mAdjustedLoad = Double.MAX_VALUE;
            }
        }
    }

    public int getPort() {
        return this.mPort;
    }

    public int getWaitingThreads() {
        return this.mWaitingConnections.size();
    }

    /**
     * The new cap only limits later growth in GetConnection; connections already open above it are
     * closed one by one as ReleaseConnection sees the total exceed the cap.
     */
    public void putConnectionPoolSize(int poolSize) throws MSTRWebAPIException {
        synchronized (this.synchObject) {
            if (this.mNodeStatus == 3) {
                String[] tempArray = { this.mNodeName };
                MSTRLog.logError("CDSSXMLClusterNode.putConnectionPoolSize", "0x" + Integer.toHexString(-2147206919) + ": " + ErrorMsgLib.getAndFormatString(-2147206919, tempArray));
                throw new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147206919, tempArray), -2147206919);
            }

            this.mConnectionPoolSize = poolSize;
        }
    }

    public int getConnectionPoolSize() {
        return this.mConnectionPoolSize;
    }

    public String getNodeName() {
        return this.mNodeName;
    }

    /**
     * Checks name and status under the lock, then opens the socket outside it, so a slow connect
     * does not block other callers unless the caller already holds synchObject.
     */
    private Connection CreateConnection() throws MSTRWebAPIException {
        synchronized (this.synchObject) {
            if (this.mNodeName == null || this.mNodeName.length() == 0) {
                String errorMessage = ErrorMsgLib.getAndFormatString(-2147206925);
                MSTRLog.logError("CDSSXMLClusterNode.CreateConnection", "0x" + Integer.toHexString(-2147206925) + ": " + errorMessage);
                throw new MSTRWebAPIException(errorMessage, -2147206925);
            }

            if (this.mNodeStatus == 3) {
                String[] tempArray = { this.mNodeName };
                String errorMessage = ErrorMsgLib.getAndFormatString(-2147206919, tempArray);
                MSTRLog.logError("CDSSXMLClusterNode.CreateConnection", "0x" + Integer.toHexString(-2147206919) + ": " + errorMessage);
                throw new MSTRWebAPIException(errorMessage, -2147206919);
            }
        }

        Connection con = new Connection();

        try {
            if (this.mPort <= 0) {
                // A port of zero or less means the node was given no port, so the fixed default is
                // used.
                con.mSock = Connection.newSocket(this.mNodeName, 34952); // M_DSSXML_DEFAULT_PORT
            } else {
                con.mSock = Connection.newSocket(this.mNodeName, this.mPort);
            }

            // Keep-alive failures never fail the connection: NoSuchMethodError is ignored silently
            // and other exceptions only log a warning.
            try {
                if (this.keepAlive) {
                    con.mSock.setKeepAlive(this.keepAlive);
                }
            } catch (NoSuchMethodError e) {
            } catch (Exception e) {
                MSTRLog.logWarning("CDSSXMLClusterNode.CreateConnection", "Unable to set keepalive status for new socket");
            }
        } catch (Exception e) {
            con = null;
            String errorMessage = ErrorMsgLib.getAndFormatString(-2147207419);
            MSTRLog.logError("CDSSXMLClusterNode.CreateConnection", "0x" + Integer.toHexString(-2147206929) + ": " + errorMessage);
            throw new MSTRWebAPIException(errorMessage, -2147207419, e);
        }

        // A new connection starts idle, tagged with this node's name and with a fresh timeout.
        con.mNodeName = this.mNodeName;
        con.mStatus = 1; // M_CONNECTION_STATUS_IDLE
        con.setTimeOut();

        return con;
    }

    /**
     * Creates a one-node cluster holding just this node the first time it is asked, and returns
     * the same cluster afterwards.
     */
    IDSSXMLCluster GetCluster() {
        synchronized (this.synchObject) {
            if (this.mCluster == null) {
                this.mCluster = new CDSSXMLCluster();
                this.mCluster.Add(this);
            }

            return this.mCluster;
        }
    }

    /**
     * First reserves a slot by moving one count from free to busy; only if none is free does the
     * thread queue and wait for ReleaseConnection to hand its slot over.
     */
    Connection GetConnection() throws MSTRWebAPIException {
        boolean isFreeConnection = false;

        synchronized (this.synchObject) {
            if (this.mFreeConnection > 0) {
                this.mFreeConnection--;
                this.mBusyConnection++;
                isFreeConnection = true;
            }
        }

        if (!isFreeConnection) {
            WaitObj wObj = new WaitObj();

            try {
                // wObj is locked before it is queued, and ReleaseConnection must take that lock to
                // notify, so the notify cannot land before wait starts.
                synchronized (wObj) {
                    synchronized (this.synchObject) {
                        this.mWaitingConnections.addElement(wObj);
                    }
                    // Returns on notify, on timeout or spuriously; only the threadwake flag tells
                    // these cases apart.
                    wObj.wait(CDSSXMLAdmin.mWaitTimeoutMillis);
                }
            } catch (InterruptedException ex) {
                synchronized (this.synchObject) {
                    this.mWaitingConnections.removeElement(wObj);
                    wObj.threadwake = true;
                }
                String errorMessage = ErrorMsgLib.getAndFormatString(-2147206922, new String[] { this.mNodeName });
                MSTRLog.logError("CDSSXMLClusterNode.GetConnection", "0x" + Integer.toHexString(-2147206922) + ": " + errorMessage);
                throw new MSTRWebAPIException(errorMessage, -2147206922);
            }

            // The flag is still false, so no releaser served this waiter; it is dequeued under the
            // lock so no later release can pick it, counted as a timeout and reported.
            synchronized (this.synchObject) {
                if (!wObj.threadwake) {
                    this.mWaitingConnections.removeElement(wObj);
                    wObj.threadwake = true;
                    this.mNumTimeouts++;
                    String errorMessage = ErrorMsgLib.getAndFormatString(-2147206922, new String[] { this.mNodeName });
                    MSTRLog.logError("CDSSXMLClusterNode.GetConnection", "0x" + Integer.toHexString(-2147206922) + ": " + errorMessage);
                    throw new MSTRWebAPIException(errorMessage, -2147206922);
                }
            }

            wObj = null;
        }

        // Runs with a reserved busy slot; status 3 (revoked) and status 1 (never initialised) are
        // both rejected.
        synchronized (this.synchObject) {
            if (this.mNodeStatus == 3) {
                String errorMessage = ErrorMsgLib.getAndFormatString(-2147206919, new String[] { this.mNodeName });
                MSTRLog.logError("CDSSXMLClusterNode.GetConnection", "0x" + Integer.toHexString(-2147206919) + ": " + errorMessage);
                throw new MSTRWebAPIException(errorMessage, -2147206919);
            } else if (this.mNodeStatus == 1) {
                String errorMessage = ErrorMsgLib.getAndFormatString(-2147206918, new String[] { this.mNodeName });
                MSTRLog.logError("CDSSXMLClusterNode.GetConnection", "0x" + Integer.toHexString(-2147206918) + ": " + errorMessage);
                throw new MSTRWebAPIException(errorMessage, -2147206918);
            }

            if (!this.mConnectionPool.isEmpty()) {
                Connection conn = (Connection) this.mConnectionPool.firstElement();
                // The first pooled connection is the one handed out; its timeout is renewed before
                // anything else.
                conn.setTimeOut();

                // Example: cap 100, one free left after this checkout, six busy: 1 < 2 and 7 <
                // 100, so one connection is opened, raising free to 2.
                if (this.mFreeConnection < CDSSXMLClusterNode.FREE_CONN_LOW && this.mBusyConnection + this.mFreeConnection < this.mConnectionPoolSize) {
                    Connection con;

                    try {
                        con = CreateConnection();
                    } catch (MSTRWebAPIException ex) {
                        // If the top-up fails, the caller still gets the connection already
                        // reserved; only the spare is lost.
                        this.mConnectionPool.removeElementAt(0);
                        return conn; // Return the last connection we have
                    }

                    this.mConnectionPool.addElement(con);
                    this.mOpenConnections++;
                    this.mFreeConnection++;
                }

                // The pool holds idle connections, so the one being handed out is removed from it
                // here.
                this.mConnectionPool.removeElementAt(0);

                return conn;
            } else {
                String errorMessage = ErrorMsgLib.getAndFormatString(-2147206920, new String[] { this.mNodeName });
                MSTRLog.logError("CDSSXMLClusterNode.GetConnection", "0x" + Integer.toHexString(-2147206920) + ": " + errorMessage);
                throw new MSTRWebAPIException(errorMessage, -2147206920);
            }
        }
    }

    /**
     * Closes the connection when the node is revoked or the total exceeds the cap; otherwise it
     * goes back into the pool.
     */
    void ReleaseConnection(Connection conn) {
        synchronized (this.synchObject) {
            // The released connection still counts as busy here. Example: cap 10, busy 8, free 3
            // gives 11 > 10, so it is closed; busy 7 and free 3 gives 10 and it is kept.
            if (this.mNodeStatus == 3 || this.mBusyConnection + this.mFreeConnection > this.mConnectionPoolSize) {
                try {
                    conn.mSock.close();
                    // The open count drops only if the close succeeds, but the busy count always
                    // drops.
                    this.mOpenConnections--;
                } catch (Exception e) {
                    MSTRLog.logWarning("CDSSXMLClusterNode.ReleaseConnection", "Closing socket connection failed.");
                }
                this.mBusyConnection--;
            } else {
                this.mConnectionPool.addElement(conn);

                // With no waiter the slot moves from busy to free; with a waiter both counts stay
                // put, because the waiter's slot remains busy and it takes a connection from the
                // pool.
                if (this.mWaitingConnections.isEmpty()) {
                    this.mBusyConnection--;
                    this.mFreeConnection++;
                } else {
                    WaitObj wObj = (WaitObj) this.mWaitingConnections.firstElement();

                    synchronized (wObj) {
                        // The flag is set inside wObj's monitor so the woken thread reads it as
                        // true once it holds the lock again.
                        wObj.threadwake = true;
                        wObj.notify();
                    }

                    this.mWaitingConnections.removeElementAt(0);
                }
            }
        }
    }

    /**
     * Points this node at a new cluster; allowed only while the node is active (status 2).
     */
    void RefreshClusterMembership(IDSSXMLCluster cluster) throws MSTRWebAPIException {
        synchronized (this.synchObject) {
            if (this.mNodeStatus == 3) {
                String errorMessage = ErrorMsgLib.getAndFormatString(-2147206919, new String[] { this.mNodeName });
                MSTRLog.logError("CDSSXMLClusterNode.RefreshClusterMembership", "0x" + Integer.toHexString(-2147206919) + errorMessage);
                throw new MSTRWebAPIException(errorMessage, -2147206919);
            } else if (this.mNodeStatus == 1) {
                String errorMessage = ErrorMsgLib.getAndFormatString(-2147206918, new String[] { this.mNodeName });
                MSTRLog.logError("CDSSXMLClusterNode.RefreshClusterMembership", "0x" + Integer.toHexString(-2147206918) + errorMessage);
                throw new MSTRWebAPIException(errorMessage, -2147206918);
            }

            this.mCluster = cluster;
        }
    }

    /**
     * Asks this node for the current cluster membership over the refresh connection and builds a
     * new cluster from the servers it reports as status 1.
     */
    void RefreshClusterMembership() throws MSTRWebAPIException {
        synchronized (this.synchObject) {
            if (this.mNodeStatus == 3) {
                String errorMessage = ErrorMsgLib.getAndFormatString(-2147206919, new String[] { this.mNodeName });
                MSTRLog.logError("CDSSXMLClusterNode.RefreshClusterMembership", "0x" + Integer.toHexString(-2147206919) + errorMessage);
                throw new MSTRWebAPIException(errorMessage, -2147206919);
            } else if (this.mNodeStatus == 1) {
                String errorMessage = ErrorMsgLib.getAndFormatString(-2147206918, new String[] { this.mNodeName });
                MSTRLog.logError("CDSSXMLClusterNode.RefreshClusterMembership", "0x" + Integer.toHexString(-2147206918) + errorMessage);
                throw new MSTRWebAPIException(errorMessage, -2147206918);
            }
        }

        String serverName = null;

        boolean isRefresh = true;

        // Any failure to claim the refresh connection, including it being busy with another
        // refresh, skips the refresh without an error.
        try {
            GetRefreshConn();
        } catch (Exception e) {
            isRefresh = false;
        }

        if (isRefresh) {
            Vector nodes = null;

            try {
                nodes = MSIClusterClient.GetClusterMembership(mRefreshConnection);
            } catch (MSTRWebAPIException exc) {
                int socketPort = mRefreshConnection.mSock.getPort();

                try {
                    mRefreshConnection.mSock.close();
                    mRefreshConnection.mSock = Connection.newSocket(mRefreshConnection.mNodeName, socketPort);
                    mRefreshConnection.setTimeOut();
                } catch (IOException ioe) {
                    // If the socket cannot be reopened, the node is removed from its cluster and
                    // added again with the largest adjusted load before the IO error is thrown.
                    mCluster.Remove(this);
                    mAdjustedLoad = Double.MAX_VALUE;
                    mCluster.Add(this);
                    throw new WebAPIIOException(ioe.getMessage(), ioe);
                }

                // reprocess the exception
                if (exc.getErrorCode() == -2147206497) {
                    throw exc;
                }

                nodes = MSIClusterClient.GetClusterMembership(mRefreshConnection);
            } finally {
                // Runs on every path, so the refresh connection never stays marked busy after a
                // refresh.
                ReleaseRefreshConn();
            }

            // The new cluster is built apart from the current one and shared by every member added
            // to it.
            IDSSXMLCluster tempCluster = new CDSSXMLCluster();
            // Every member of the answer is kept, whatever its status, for the cluster infos.
            ((CDSSXMLCluster) tempCluster).setClusterNodeInfos(nodes);

            // Only members reporting status 1 are added; others are skipped.
            for (Enumeration nodeEnum = nodes.elements(); nodeEnum.hasMoreElements();) {
                ClusterMemberInfo m = (ClusterMemberInfo) nodeEnum.nextElement();

                if (m.status != 1) {
                    continue;
                }

                serverName = m.member;

                IDSSXMLClusterNode tempClusterNode = null;

                try {
                    // New members get this node's initial and maximum pool sizes, protocol and
                    // port; a member that cannot be added is skipped.
                    tempClusterNode = CDSSXMLAdmin.AddDSSXMLClusterNode(serverName, mInitialPoolSize, mConnectionPoolSize, mProtocol, mPort);
                } catch (MSTRWebAPIException ex) {
                    continue;
                }

                ((CDSSXMLClusterNode) tempClusterNode).setLoad(m.load);
                tempCluster.Add(tempClusterNode);

                ((CDSSXMLClusterNode) tempClusterNode).RefreshClusterMembership(tempCluster);
            }
        }
    }

    /**
     * Marks the refresh connection busy (status 2) and renews its timeout, throwing if it is
     * already busy, so at most one refresh uses it at a time.
     */
    private void GetRefreshConn() throws MSTRWebAPIException {
        synchronized (this.synchObject) {
            if (mRefreshConnection.mStatus == 2) {
                throw new MSTRWebAPIException(-2147206920);
            }

            mRefreshConnection.setTimeOut();
            mRefreshConnection.mStatus = 2; // M_CONNECTION_STATUS_BUSY
        }
    }

    /**
     * Marks the refresh connection idle again. If the node was revoked while a refresh was
     * running, the socket is closed here, because Disconnect closes only an idle refresh
     * connection.
     */
    private void ReleaseRefreshConn() {
        synchronized (this.synchObject) {
            mRefreshConnection.mStatus = 1; // M_CONNECTION_STATUS_IDLE

            if (this.mNodeStatus == 3) { // M_NODE_STATUS_REVOKED
                try {
                    mRefreshConnection.mSock.close();
                } catch (IOException e) {
                }
                mRefreshConnection = null;
            }
        }
    }

    /**
     * Does nothing once the node is active and throws if it was revoked; otherwise opens the
     * refresh connection and the initial pool, then marks the node active.
     */
    void InitConnection() throws MSTRWebAPIException {
        synchronized (this.synchObject) {
            if (this.mNodeStatus == 3) { // M_NODE_STATUS_REVOKED
                String errorMessage = ErrorMsgLib.getAndFormatString(-2147206919, new String[] { this.mNodeName });
                MSTRLog.logError("CDSSXMLClusterNode.InitConnection", "0x" + Integer.toHexString(-2147206919) + ": " + errorMessage);
                throw new MSTRWebAPIException(errorMessage, -2147206919);
            } else if (this.mNodeStatus == 2) { // M_NODE_STATUS_ACTIVE
                return;
            }

            try {
                // A refresh connection that cannot be opened is only logged; the pool is still
                // tried.
                mRefreshConnection = CreateConnection();
            } catch (MSTRWebAPIException exc) {
                MSTRLog.logWarning("CDSSXMLClusterNode.InitConnection", "Connection to server failed in Server InitializeConnectionPool.");
                mRefreshConnection = null;
            }

            // Example: initial size 5 with cap 3 is lowered to 3, so the pool never starts above
            // its cap.
            if (this.mInitialPoolSize > this.mConnectionPoolSize) {
                this.mInitialPoolSize = this.mConnectionPoolSize;
            }

            // Snapshot used after the loop to tell whether any new connection was opened.
            int tempFreeConn = this.mFreeConnection;
            Connection con;
            MSTRWebAPIException err = null;
            int failures = 0;

            for (int i = 0; i < this.mInitialPoolSize; i++) {
                // create a connection, otherwise try again
                try {
                    con = CreateConnection();
                } catch (MSTRWebAPIException ex) {
                    err = ex;
                    MSTRLog.logWarning("CDSSXMLClusterNode.InitConnection", "Connection to server failed in Server InitializeConnectionPool.");
                    // past the admin's failure tolerance the rest of the pool is not tried
                    if (CDSSXMLAdmin.mInitPoolFailureTolerance >= 0 && ++failures > CDSSXMLAdmin.mInitPoolFailureTolerance) {
                        break;
                    }
                    continue;
                }

                mConnectionPool.addElement(con);
                this.mOpenConnections++;
                this.mFreeConnection++;
            }

            // If the loop opened no connection, the last creation error is rethrown and the node
            // keeps its status.
            if (tempFreeConn == mFreeConnection) {
                // if no connection in the pool, then the connection failed.
                MSTRLog.logTrace("CDSSXMLClusterNode.InitConnection", "Connection to server failed in Server InitializeConnectionPool.");
                throw err;
            }

            this.mNodeStatus = 2; // M_NODE_STATUS_ACTIVE
        }
    }

    /**
     * Acts only when the value changes; it is applied to the refresh connection and to every
     * pooled one, and CreateConnection applies it to later sockets.
     */
    public void setKeepAlive(boolean keepAlive) {
        synchronized (this.synchObject) {
            if (this.keepAlive != keepAlive) {
                this.keepAlive = keepAlive;

                try {
                    mRefreshConnection.mSock.setKeepAlive(this.keepAlive);
                } catch (NoSuchMethodError e) {
                    return;
                } catch (Exception e) {
                    MSTRLog.logWarning("CDSSXMLClusterNode.setKeepAlive", "Unable to set the keepalive status for refresh membership connection");
                }

                for (Enumeration enum1 = mConnectionPool.elements(); enum1.hasMoreElements();) {
                    Connection con = (Connection) enum1.nextElement();

                    try {
                        con.mSock.setKeepAlive(this.keepAlive);
                    } catch (NoSuchMethodError e) {
                        return;
                    } catch (Exception e) {
                        MSTRLog.logWarning("CDSSXMLClusterNode.setKeepAlive", "Unable to set the keepalive status");
                    }
                }
            }
        }
    }

    public boolean getKeepAlive() {
        return this.keepAlive;
    }

    /**
     * Sets status 3 first, so later releases close their connections instead of pooling them; only
     * idle pooled sockets are closed here.
     */
    void Disconnect() {
        Enumeration vEnum;

        synchronized (this.synchObject) {
            this.mNodeStatus = 3; // M_NODE_STATUS_REVOKED
            for (vEnum = this.mConnectionPool.elements(); vEnum.hasMoreElements();) {
                Connection con = (Connection) vEnum.nextElement();
                try {
                    con.mSock.close();
                } catch (Exception e) {
                    MSTRLog.logWarning("CDSSXMLClusterNode.Disconnect", "Unable to close connection to server");
                }
            }
            this.mConnectionPool.removeAllElements();
            this.mOpenConnections = 0;
            this.mConnectionPool = null;
            // A busy refresh connection is left open here; ReleaseRefreshConn closes it once the
            // running refresh ends.
            if (this.mRefreshConnection.mStatus == 1) { // M_CONNECTION_STATUS_IDLE
                try {
                    mRefreshConnection.mSock.close();
                } catch (Exception e) {
                    MSTRLog.logWarning("CDSSXMLClusterNode.Disconnect", "Unable to close connection to server");
                }
                mRefreshConnection = null;
            }
            ((CDSSXMLCluster) this.mCluster).Remove(this);
        }
    }

    /**
     * Handshake between one waiting thread and a releaser: threadwake becomes true when a releaser
     * hands over a connection or the waiter itself gives up.
     */
    private class WaitObj {
        boolean threadwake;

        WaitObj() {
            this.threadwake = false;
        }
    }

    public String getNodeAddress() {
        return this.mNodeAddr;
    }

    public int getInitialConnectionPoolSize() {
        return this.mInitialPoolSize;
    }
}
