package com.ralrerix.web.transform;

import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.config.AbstractConfigurationElement;

public class BeanDefnsImpl extends AbstractStyleCatalogList implements BeanDefns
{
	private static final String CLASSNAME = BeanDefnsImpl.class.getName();
	protected static final String NODE_BEAN_DEFNS = "BeanDefns";
	
    /**
	 * Constructor.
	 */
	public BeanDefnsImpl() {
	    super();
	}

	/**
	 * Both arguments are ignored, and this constructor does not call the no-argument one
	 * explicitly.
	 */
	BeanDefnsImpl(ReadWriteLock readWriteLock, StyleCatalog styleCatalog) {
	}
	
    /**
     * Retrieves a reference to a BeanDefn object based on its index number
     * within the collection.
     * @param index The index number of the BeanDefn object whose reference
     * is to be returned.
     * @return The BeanDefn reference associated with the integer value 'index'.
     * @throws IndexOutOfBoundsException if the index is less than zero or
     * >= the number of BeanDefn objects within this collection.
     */
    public BeanDefn getBeanDefn(int index)
    throws IndexOutOfBoundsException
    {
        return (BeanDefn)get(index);
    }

    /**
     * Retrieves a reference to a BeanDefn object based on its unique name.
     * @param name The name of the BeanDefn object whose reference will
     * be returned.
     * @return The BeanDefn identified by the String value 'name'.
     * @throws IllegalArgumentException if the BeanDefn does not exist within
     * the collection.
     */
    public BeanDefn getBeanDefn(String name)
    throws IllegalArgumentException
    {
        return (BeanDefn)get(name);
    }
    
    /**
     * Returns the BeanDefn for the given bean implementation class, or null if none
     * was found.
     */
    public BeanDefn getBeanDefnByClass(String implClassName) {
        // Linear scan; with several entries for one class only the first in list order is
        // returned.
        if (implClassName == null)
            return null;
        
        BeanDefn beanDefn;
        AbstractConfigurationElement.FilteredList elements = getList();
        for (int i = 0; i < elements.size(); i++) {
            beanDefn = (BeanDefn)elements.get(i);
            if (implClassName.equals(beanDefn.getImplClassName()))
                return beanDefn;
        }
        
        return null;
    }

    /**
     * Creates a new BeanDefn object and adds it to the collection. The name of
     * the BeanDefn object must be unique and will be stored as a BeanDefn
     * object property.
     * @param name The name of the BeanDefn object to be created.
     * @param implClassName The name of the class that the BeanDefn is to
     * represent.
     * @return Reference to the new BeanDefn object.
     * @throws IllegalArgumentException if name is not a valid identifier.
     */
    public BeanDefn newBeanDefn(String name, String implClassName)
    throws IllegalArgumentException, UnsupportedOperationException
    {
        // Created and added under the name first; the class name is set afterwards.
        BeanDefnImpl beanDefn = (BeanDefnImpl)newItem(name);
        beanDefn.setImplClassName(implClassName);
        return (BeanDefn)beanDefn;
    }

	protected Class getListClass()
	{
		return BeanDefnImpl.class;
	}

	protected String getListNodeName()
	{
		return BeanDefnImpl.NODE_BEAN_DEFN;
	}
}
