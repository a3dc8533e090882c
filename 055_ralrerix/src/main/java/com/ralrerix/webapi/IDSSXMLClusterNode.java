/*
 * Reports on and tunes one server node of a connection pool: busy, free and open connection
 * counts, waiting threads, timeouts, load figures, pool sizes and keep-alive. Of the setters, only
 * putConnectionPoolSize declares the checked MSTRWebAPIException.
 */
package com.ralrerix.webapi;

public interface IDSSXMLClusterNode
{
	public abstract int getBusyConnections();
	
	public abstract int getConnectionPoolSize();
	
	public abstract int getFreeConnections();
	
	public abstract int getLoad();
	
	public abstract int getLoadBalanceFactor();
	
	public abstract String getNodeName();
	
	public abstract int getOpenConnections();
	
	public abstract int getPort();
	
	public abstract int getTimeoutsAbsolute();
	
	public abstract int getWaitingThreads();
	
	public abstract void putConnectionPoolSize( int connectionPoolSize ) throws MSTRWebAPIException;
	
	public abstract void putLoadBalanceFactor( int factor );
	
	public abstract void setKeepAlive( boolean set );
	
	public abstract boolean getKeepAlive();

	/**
	 * The address the node's name resolved to when it was connected.
	 */
	public abstract String getNodeAddress();

	public abstract int getInitialConnectionPoolSize();
}
