package com.ralrerix.web.transform;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.concurrent.ReadWriteLock;

/**
 * Catalog entry that maps a name to a bean implementation class name.
 */
public class BeanDefnImpl extends AbstractStyleCatalogElement implements BeanDefn
{
    private static final String CLASSNAME = BeanDefnImpl.class.getName();
    protected static final String ATT_NAME = "name";
    protected static final String ATT_DESCRIPTION = "description";
    protected static final String ATT_CLASS = "class";
    protected static final String NODE_BEAN_DEFN = "BeanDefn";
    
    private Class _beanClass;


	/**
	 * Constructor.
	 */
	public BeanDefnImpl() {
	    super();
	}

	/**
	 * The collection and lock arguments are ignored.
	 */
	BeanDefnImpl(String name, String implClassName, BeanDefnsImpl beanDefnsImpl,
            ReadWriteLock readWriteLock) {
		this.setName(name);
		this.setImplClassName(implClassName);
	}

	/**
     * Retrieves the name of the BeanDefn object. This name is unique within
     * the collection of BeanDefn objects.
     * @return The name of the BeanDefn object.
     */
    public String getName()
    {
    	return getStrAttribute(ATT_NAME);
    }
    
    /**
     * Retrieves the description of the BeanDefn object.
     * @return The description of the BeanDefn object.
     */
    public String getDescription()
    {
        return getStrAttribute(ATT_DESCRIPTION);
    }
    
    /**
     * Sets the description of the BeanDefn object.
     * @param desc The new description to provide to the BeanDefn object.
     */
    public void setDescription(String desc)
    {
    	setStrAttribute(ATT_DESCRIPTION, desc);
    }

    /**
     * Retrieves the name of the class that implements the BeanDefn object.
     * @return The String name of the class that implements the BeanDefn object.
     */
    public String getImplClassName()
    {
    	return getStrAttribute(ATT_CLASS);
    }
    
    /**
     * Returns the Class object of the implementation of the BeanDefn. 
     * @return The Class object of the implementation of the BeanDefn.
     */
    public Class getImplClass() throws ClassNotFoundException {
        // The class is resolved once and cached; changing the class name afterwards does not reset
        // this cache.
        if (_beanClass == null) {
        	// Throws ClassNotFoundException if the name cannot be resolved; nothing is cached in
        	// that case.
        	_beanClass = ReflectionHelper.classForName(getImplClassName());
        }
        
        return _beanClass;
    }
    
    /**
     * Sets the name of the class that implements the BeanDefn object.
     * @param classname The name of the class that implements the BeanDefn
     * object.
     */
    public void setImplClassName(String classname)
    {
    	setStrAttribute(ATT_CLASS, classname);
    }

    /**
     * Sets the name of the BeanDefn object. The name must be unique amongst
     * the set of BeanDefn objects for a specific StyleCatalog object.
     * @param name The new name of the BeanDefn object.
     */
    public void setName(String name) throws IllegalArgumentException
    {   
    	setStrAttribute(ATT_NAME, name);
    }

	/**
	 * Entries are keyed by their name attribute.
	 */
	protected String getKeyAttribute() {
	    return ATT_NAME;
	}

}
