package com.ralrerix.web.objects;

public interface WebClusterMember {

    /** Get the cluster member load
     * @webproperty
     */
    public int getLoad();

    /** Get the member name
     * @webattribute
     */
    public String getName();

    /** Get the member port
     * @webproperty
     */
    public int getPort();

    /** Get the collection of projects which are loaded on the element
     * @webrelationship
     */
    public WebClusterProjectInfoCollection getProjectInfoCollection();

    /** Returns the communication protocol
     * @webproperty
     */
    public int getProtocol();

    /** Get the cluster member status
     * @webproperty
     */
    public int getStatus();

    public WebProjectManipulator getManipulator() throws WebObjectsException;
}
