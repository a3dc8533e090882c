package com.ralrerix.web.transform;

import com.ralrerix.utils.config.ConfigurationElement;

/**
 * An actual parameter of a style.
 */
public interface ActualParameter extends ConfigurationElement {
    /**
     * Get the name of this parameter.
     */
    public String getName();
    
    /**
     * Gets the formal parameter definition from the Style Catalog that corresponds
     * to this parameter. A parameter may not have a formal parameter associated
     * with it if the actual parameter is not matched.
     * <p> 
     * This method is the preferred way to retrieve a formal parameter. The formal
     * parameter is resolved against the transform passed in, not the transform
     * built in the transform def in the parent style.
     * <p> 
     * For performance purposes this method assumes that a formal parameter of the
     * same name exists in the transform definition. IIt does NOT check the name.
     * It is up to the caller to determine that this formaml parameter makes sense
     * in the context of the transform passed in.
     * 
     * @param transform the actual transform instance
     */
    public FormalParameter getFormalParam(Transform transform);
   
    
    /**
     * Gets the formal parameter definition from the Style Catalog that corresponds
     * to this parameter. A parameter may not have a formal parameter associated
     * with it if the actual parameter is not matched.
     * <p> 
     * This method us is applicable only for backwards compatibility with using the 
     * old format style catalogs that did not support multiple formal parameter
     * definitions for the same name. The formal parameter is resolved against the transform
     * built in the transform def in the parent style. If the parent style does not refer to a
     * transform, null is returned.
     *  
     */
    public FormalParameter getFormalParam();
    
    /**
     * Sets the formal parameter definition from the Style Catalog that corresponds
     * to this parameter. A parameter may not have a formal parameter associated
     * with it if the actual parameter is not matched.
     * 
     * This method is intended for backwards compatibility with the old style
     * actual <--> formal with a name only mapping.  If this method is called
     * the internal name of the actual parameter is set to match the name
     * of the provided formal parameter.
     *
     * @throws IllegalArgumentException if the provided formal Parameter is
     * null.
     * @deprecated not recommended to use.
     */
    @Deprecated
    public void setFormalParam(FormalParameter param) throws IllegalArgumentException;

    /**
     * Returns true if this actual parameter associated with a matching formal
     * parameter definition found in a transform definition by using the built
     * in transform.
     * 
     * An actual parameter is matched if it has an associated formal parameter
     * that can accept this value of the parameter
     * 
     * @return true if the actual parameter is matched
     */
    public boolean isMatched();

    /**
     * Same as isMatched() above but using the supplied context to look up the value
     * 
     * @param srcContext the source request context
     * @return true if the actual parameter is matched
     */
    public boolean isMatched(StyleRequestContext srcContext);
    
    
    /**
     * Returns the value of the parameter, as a Java object, looking up the
     * value from the appropriate source, e.g. constant value or request attribute.
     * 
     * @return the parameter value, or null is no value available.
     */
    public Object getValue();

    /**
     * Same as above but supports context specific resolution
     * @param srcContext the source request context
     * @return The parameter value
     */
    public Object getValue(StyleRequestContext srcContext);    
    
    /**
     * @deprecated this should not be needed, The client needs to set the 
     * "value" attribute or set the source to constant and set the constant value
     * @param value
     */
    @Deprecated
    public void setValue(Object value) throws IllegalArgumentException;
 

    /**
     * Reports true if a value is available.
     * 
     * @return true if a value is available.
     */
    public boolean hasValue();
        
    
    /**
     * Reports true if a value is available. Same as above but for a given
     * context.
     * 
     * @return true if a value is available.
     */
    public boolean hasValue(StyleRequestContext srcContext);
        
    
    

    /**
     * @deprecated not needed or supported. See Parent, Index, and ID properties
     * for ConfigurationElement interface
     */
    @Deprecated
    public int getOrder();

    
    /**
     * @deprecated not needed or supported.
     */
    @Deprecated
    public void setOrder(int order);
    
    /**
	 * @return name of source from which this parameter's value will be determined.
	 */
    public String getSource();

    /**
     * @param source the name of the source from which the parameter's value should 
     *      be determined at runtime. 
     */
    public void setSource(String source);
    
    /**
     * If source is constant, the fixed value is provided by getCatalogValue.
     * Otherwise, it indicates the name of the request attribute from which the value
     * will be retrieved.
     */
    public String getCatalogValue();
    
    /**
     * Setting this changes the constant value or the request attribute name, depending on
     * getSource.
     */
    public void setCatalogValue(String catalogValue);
}
