package com.ralrerix.web.objects;

/**
 * A cluster node of a fence, as the server lists it ("nd" elements).
 */
class WebFenceClusterNodeImpl implements WebFenceClusterNode {

    private String nodeName;

    private int nodePort;

    WebFenceClusterNodeImpl() {
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public int getNodePort() {
        return nodePort;
    }

    public void setNodePort(int nodePort) {
        this.nodePort = nodePort;
    }

    @Override
    public String toString() {
        return nodeName + ":" + nodePort;
    }
}
