/*
 * Wraps a MapperDefn catalog element whose name, class and description are stored as string
 * attributes in the base element, and lazily builds the StyleMapper named by the class attribute.
 * The instance is cached until setImplClassName or clearCaches drops it, so the next
 * getStyleMapperInstance call rebuilds it from the current class name.
 */
package com.ralrerix.web.transform;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;

/**
 * 
 * This class represents an implementation of <code>com.ralrerix.web.transform.MapperDefn</code>
 *
 */
public class MapperDefnImpl extends AbstractStyleCatalogElement implements MapperDefn {
	public static final String ELEM_NAME_MAPPERDEFN ="MapperDefn";
	public static final String ATTR_NAME_MAPPERDEFN_NAME ="name";
	public static final String ATTR_NAME_MAPPERDEFN_CLASS ="class";
	public static final String ATTR_NAME_MAPPERDEFN_DESCRIPTION ="description";
	
	private static final String CLASS_NAME = "com.ralrerix.web.transform.MapperDefnImpl";
	
	/**
	 * Null until the first successful getStyleMapperInstance call, and reset to null whenever the
	 * class attribute may have changed.
	 */
	private StyleMapper cachedMapper;
	
    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.MapperDefn#getName()
     */
    public String getName() {
		return getStrAttribute(ATTR_NAME_MAPPERDEFN_NAME);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.MapperDefn#setName(java.lang.String)
     */
    public void setName(String name) throws IllegalArgumentException {
    	setStrAttribute(ATTR_NAME_MAPPERDEFN_NAME, name);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.MapperDefn#getImplClassName()
     */
    public String getImplClassName() {
    	return getStrAttribute(ATTR_NAME_MAPPERDEFN_CLASS);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.MapperDefn#setImplClassName(java.lang.String)
     */
    public void setImplClassName(String implClassName) {
    	// Changing the class invalidates the cached mapper, so an instance of the old class is not
    	// returned afterwards.
    	setStrAttribute(ATTR_NAME_MAPPERDEFN_CLASS, implClassName);
    	// Clear the mapper
    	cachedMapper = null;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.MapperDefn#getDescription()
     */
    public String getDescription() {
    	return getStrAttribute(ATTR_NAME_MAPPERDEFN_DESCRIPTION);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.MapperDefn#setDescription(java.lang.String)
     */
    public void setDescription(String description) {
    	setStrAttribute(ATTR_NAME_MAPPERDEFN_DESCRIPTION, description);
    }
    
    public StyleMapper getStyleMapperInstance() {
    	// If the class cannot be found, a warning is logged and null is returned. Because the
    	// cache stays null, every later call retries the lookup.
    	if (cachedMapper == null) {
    		try {
    			cachedMapper  = (StyleMapper)ReflectionHelper.newInstance(getImplClassName());
    		} catch (ClassNotFoundException e) {
    			Log.logger.logp(Level.WARNING, CLASS_NAME, "getStyleMapperInstance", "EXCEPTION", e);
    		}
    	}
    	
    	return cachedMapper;
    }
    
	/**
	 * Reports the name attribute as this element's key attribute to the base class.
	 */
	protected String getKeyAttribute() {
		return ATTR_NAME_MAPPERDEFN_NAME;
	}
	
	/**
	 * Runs the base cleanup first, then drops the mapper so that it is rebuilt on next use.
	 */
	protected void clearCaches() {
		super.clearCaches();
		this.cachedMapper = null;
	}
}
