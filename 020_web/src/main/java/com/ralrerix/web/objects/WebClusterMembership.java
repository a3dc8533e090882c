package com.ralrerix.web.objects;

public interface WebClusterMembership {

    /**
     * Get the cluster member at the given index
     * @param i 
     *          the index
     * @return the WebClusterMember
     */
    public WebClusterMember get(int i) throws WebObjectsException;

    public WebClusterMember get( String s ) throws WebObjectsException;

    /**
     * Joins an I-Server to the membership
     * @param serverName
     *            The name or IP address of the server. If it's a socket, format
     *            is &lt;IP or name&gt;:&lt;port&gt;. if no port is provided
     *            then it is assumed to be default (0).
     * @throws WebObjectsException
     *             if the cluster state is invalid or the server is not a
     *             part of the cluster
     */
    public void joinMember(String serverName) throws WebObjectsException;

    /**
     * Remove a member from the cluster
     * @param index
     *            The index of the member in the cluster 
     * 
     * @throws WebObjectsException
     *             if the cluster state is invalid
     */
    public void leaveMember( int index ) throws WebObjectsException;

    public void leaveMember(String nodeName) throws WebObjectsException;

    public void leaveMember(WebClusterMember mbr) throws WebObjectsException;

    /**
     * For more than simple startup and shutdown facilities, a WebProjectManipulator is needed 
     * Using the project manipulator, taskadmin requests are relayed to all members contained by 
     * this membership.  
     * @return the WebProjectManipulator
     * @throws WebObjectsException
     *             if the cluster state is invalid
     */
    public WebProjectManipulator getManipulator() throws WebObjectsException;

    public int size() throws WebObjectsException;

    /**
     * Does the given server belong to the cluster
     * 
     * @param serverName
     *            The name of the server. 
     * @return true if serverName is a member of the cluster; false otherwise
     * @throws WebObjectsException
     *             if the cluster state is invalid
     */
    public boolean isMember( String serverName ) throws WebObjectsException;
}
