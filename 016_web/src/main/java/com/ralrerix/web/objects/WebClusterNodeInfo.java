package com.ralrerix.web.objects;

public interface WebClusterNodeInfo {

    public int getStatus( );

    public int getPort( );

    /**
     * Prefers the looked-up node's name and falls back to the node info name when that is null or
     * empty.
     */
    public String getNodeName( );

    /**
     * Returns the node name as reported by the cluster node info,
     * which may be a host name or an IP address.
     */
    public String getNodeHostName( );

    /**
     * Null when the node lookup failed.
     */
    public String getNodeAddress( );

    public WebProjectInfo getProject( int index );

    public WebProjectInfo getProject( String projectName );

    public int getProjectCount( );

    public boolean isAlive( );
}
