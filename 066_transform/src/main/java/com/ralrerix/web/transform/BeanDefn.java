package com.ralrerix.web.transform;

public interface BeanDefn {

    /**
     * Retrieves the name of the BeanDefn object. This name is unique within
     * the collection of BeanDefn objects.
     * @return The name of the BeanDefn object.
     */
    public String getName();

    /**
     * Retrieves the description of the BeanDefn object.
     * @return The description of the BeanDefn object.
     */
    public String getDescription();

    /**
     * Sets the description of the BeanDefn object.
     * @param desc The new description to provide to the BeanDefn object.
     */
    public void setDescription(String desc);

    /**
     * Retrieves the name of the class that implements the BeanDefn object.
     * @return The String name of the class that implements the BeanDefn object.
     */
    public String getImplClassName();

    /**
     * Returns the Class object of the implementation of the BeanDefn. 
     * @return The Class object of the implementation of the BeanDefn.
     */
    public Class getImplClass() throws ClassNotFoundException;

    /**
     * Sets the name of the class that implements the BeanDefn object.
     * @param classname The name of the class that implements the BeanDefn
     * object.
     */
    public void setImplClassName(String classname);

    /**
     * Sets the name of the BeanDefn object. The name must be unique amongst
     * the set of BeanDefn objects for a specific StyleCatalog object.
     * @param name The new name of the BeanDefn object.
     */
    public void setName(String name) throws IllegalArgumentException;
}
