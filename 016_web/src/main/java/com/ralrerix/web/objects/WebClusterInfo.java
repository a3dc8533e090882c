package com.ralrerix.web.objects;

public interface WebClusterInfo {

    public int getNodeCount( );

    public WebClusterNodeInfo getNode( int index );

    /**
     * Returns null when neither the name nor its resolved host address matches a node.
     */
    public WebClusterNodeInfo getNode( String nodeName );
}
