/*
 * Wraps a single WebAPI cluster node and exposes its connection, load, port and name properties;
 * WebClusterImpl.populate builds one per node it reads, then sorts them by getNodeName. Each
 * getter reads the value from the wrapped node on every call, logs it at FINE, and returns it, so
 * nothing is cached here. Each setter logs the requested value first and then forwards it to the
 * node. The only state is the wrapped node, and only setConnectionPoolSize turns a WebAPI failure
 * into a WebObjectsException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLClusterNode;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * <p>A RW wrapper for the WebAPI clusterNode class.</p>
 * 
 */
class WebClusterNodeImpl implements WebClusterNode {
    
    /**
     * The single source of every value this wrapper reports or changes; it is set once in the
     * constructor and never replaced.
     */
    private IDSSXMLClusterNode clusterNode;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebClusterNodeImpl";
  
    /**
     * The node is stored as given, without a check, so a null node surfaces as a
     * NullPointerException on the first accessor call rather than here.
     */
    WebClusterNodeImpl(IDSSXMLClusterNode node) {
        this.clusterNode = node;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebClusterNode#getBusyConnections()
     */
    public int getBusyConnections() {
        int val = clusterNode.getBusyConnections();
        // The isLoggable guard skips building the String.valueOf message when FINE is off; every
        // accessor and setter below follows the same read, guard, log, return pattern.
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "getBusyConnections", "Property value", String.valueOf(val));
        }
        return val;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebClusterNode#getConnectionPoolSize()
     */
    public int getConnectionPoolSize() {
        int val = clusterNode.getConnectionPoolSize();
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "getConnectionPoolSize", "Property value", String.valueOf(val));
        }
        return val;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebClusterNode#getFreeConnections()
     */
    public int getFreeConnections() {
        int val = clusterNode.getFreeConnections();
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "getFreeConnections", "Property value", String.valueOf(val));
        }
        return val;

    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebClusterNode#getLoad()
     */
    public int getLoad() {
        int val = clusterNode.getLoad();
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "getLoad", "Property value", String.valueOf(val));
        }
        return val;

    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebClusterNode#getLoadBalanceFactor()
     */
    public int getLoadBalanceFactor() {
        int val = clusterNode.getLoadBalanceFactor();
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "getLoadBalanceFactor", "Property value", String.valueOf(val));
        }
        return val;

    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebClusterNode#getNodeName()
     */
    public String getNodeName() {
        // The exact string matters: WebClusterImpl sorts its nodes by it, findNode matches it with
        // equals against a resolved name, and getProjects uses the first node's name as the
        // session's server name.
        String val = clusterNode.getNodeName();
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "getNodeName", "Property value", val);        
        }
        return val;

    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebClusterNode#getOpenConnections()
     */
    public int getOpenConnections() {
        int val = clusterNode.getOpenConnections();
        
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "getOpenConnections", "Property value", String.valueOf(val));        
        }
        return val;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebClusterNode#getPort()
     */
    public int getPort() {
        // Read together with getNodeName when WebClusterImpl.getProjects points the session at the
        // first node in sorted order.
        int val = clusterNode.getPort();
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "getPort", "Property value", String.valueOf(val));        
        }
        return val;

    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebClusterNode#getTimeoutsAbsolute()
     */
    public int getTimeoutsAbsolute() {
        int val = clusterNode.getTimeoutsAbsolute();
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "getTimeoutsAbsolute", "Property value", String.valueOf(val));        
        }
        return val;

    }
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebClusterNode#getWaitingThreads()
     */
    public int getWaitingThreads() {
        int val = clusterNode.getWaitingThreads();
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "getWaitingThreads", "Property value", String.valueOf(val));        
        }
        return val;

    }

    public void setConnectionPoolSize(int size) throws WebObjectsException {
        // Logged before the call, so the requested size still shows in the FINE log even when the
        // server then rejects it.
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "setConnectionPoolSize", "Property value", String.valueOf(size));        
        }
        try {
            clusterNode.putConnectionPoolSize(size);
       } catch (MSTRWebAPIException e) {
            // The WebAPI exception is wrapped so callers only deal with WebObjectsException; it is
            // logged at SEVERE without the isLoggable guard and then rethrown, so the failure is
            // both recorded and propagated.
            WebObjectsException oe = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "setConnectionPoolSize", "EXCEPTION", oe);        
            throw oe;

        }
    }
    
     public void setLoadBalanceFactor(int factor) {
        if ( Log.logger.isLoggable(Level.FINE) ) {        
            Log.logger.logp(Level.FINE, CLASSNAME, "setLoadBalanceFactor", "Property value", String.valueOf(factor));        
        }
        // There is no try block here, unlike setConnectionPoolSize, so whatever this call throws
        // reaches the caller unwrapped.
        clusterNode.putLoadBalanceFactor(factor);

    }
     public void setKeepAlive(boolean keepAlive) {
         if ( Log.logger.isLoggable(Level.FINE) ) {        
             Log.logger.logp(Level.FINE, CLASSNAME, "setKeepAlive", "Property value", String.valueOf(keepAlive));        
         }
         // Forwarded through setKeepAlive rather than a put-prefixed method; getKeepAlive reads
         // the same flag back from the node.
         clusterNode.setKeepAlive(keepAlive);
     }
     public boolean getKeepAlive() {
         boolean val = clusterNode.getKeepAlive();
         if ( Log.logger.isLoggable(Level.FINE) ) {        
             Log.logger.logp(Level.FINE, CLASSNAME, "getKeepAlive", "Property value", String.valueOf(val));        
         }
         return val;
     }


}
