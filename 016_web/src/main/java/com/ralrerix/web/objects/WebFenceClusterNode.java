package com.ralrerix.web.objects;

/**
 * A cluster node (server) a fence routes to, by name and port.
 */
public interface WebFenceClusterNode {

    public String getNodeName();

    public void setNodeName(String nodeName);

    public int getNodePort();

    public void setNodePort(int nodePort);
}
