package com.ralrerix.web.transform;

public interface TransformDefn {

    /**
     * Returns the name of this instance.
     * 
     * @return the name of this transform definition.
     */
    public String getName();

    /** 
     * Sets the name.
     * 
     * @param name The name to set
     **/
    public void setName(String name);

    /** 
     * Gets the description of the transform 
     * 
     * @return description
     **/
    public String getDescription() throws WebTransformException;

    /**
     * This method will return the implementation prog ID string of Transform instances 
     * that the receiver of this method represents.
     * 
     * @return the implementation prog ID
     */
    public String getImplProgID();

    /**
     * Sets the implementation prog ID string of Transform instances that the receiver of this method
     * represents.
     * 
     * @param implProgID
     */
    public void setImplProgID(String implProgID);

    /**
     * This method will return the implementation class name of Transform instances 
     * that the receiver of this method represents.
     * 
     * @return the implementation class name, e.g. "com.ralrerix.webcodesvr.GridTransform"
     */
    public String getImplClassName();

    /**
     * Sets the implementation class name of Transform instances that the receiver of this method
     * represents.  The class name is fully qualified.
     * 
     * @param implClassName - e.g. "com.ralrerix.webcodesvr.GridTransform"
     */
    public void setImplClassName(String implClassName);

    /**
     * Returns the name of the LayoutParserDefn associated with this Transform.
     * 
     * @return the associated LayoutParserDefn name
     */
    public String getLayoutParser();

    /**
     * This method will set the LayoutParserDefn name property for the receiver transform definition.
     * 
     * @param layoutParserDefnName
     */
    public void setLayoutParser(String layoutParserDefnName);

    /** 
     * Returns the FormalParameters associated with this TransformDefn.
     * 
     * @return the FormalParameters object 
     **/
    public FormalParameters getFormalParams() throws WebTransformException;

    /**
     * Returns true if a Transform instance can be obtained for this definition.
     * 
     * @return true if the transform is available
     */
    public boolean isValid();

    /** 
     * checkParamValue just delegates and throws an IllegalArgumentException if fails.
     * 	 
     **/
    public void checkParamValue(FormalParameter formalParam, Object value) throws IllegalArgumentException;

    /**
     * Return the name of the BeanType that this transform is 
     * designed to operate on or transform.
     * 
     * @return String name
     **/
    public String getSupportedBeanType();

    /**
     * Returns whether this transform can operate on the given BeanType.
     * 
     * @param beanType that the transform is testing against
     * @return true if the transform can operate on the corresponding beantype, false otherwise 
     **/
    public boolean supports(Class beanType);

    /**
     * Returns whether the BeanType supported by this transform has the given name.
     * 
     * @param beanTypeName
     * @return true if the supported bean type has the given name
     */
    public boolean supports(String beanTypeName);

    /**
     * Return a Transform instance that this definition is referring to.
     *
     * @return a Transform instance, or null if it cannot be created
     **/
    public Transform getTransform();

    /**
     * Get the layout parser defn for this transform defn.
     * 
     * @return the layoutParserDefn object specified for this transform defn.
     */
    public LayoutParserDefn getLayoutParserDefn();

    /**
     * Sets the LayoutParserDefn for this TransformDefn to be
     * associated with.
     * 
     * @param layoutParserDefn
     * @throws IllegalArgumentException If layoutParserDefn is null
     */
    public void setLayoutParserDefn(LayoutParserDefn layoutParserDefn);
}
