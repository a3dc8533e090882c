package com.ralrerix.web.transform;

public interface LayoutSourceDefn {

    /**
     * Gets the name of this layout source definition.
     * The name is used to retrieve the definition from the LayoutSourceDefns.
     * @return The name of this LayoutSourceDefn.
     */
    public String getName();

    /**
     * Sets the name of this layout source definition.
     * The name is used to retrieve the definition from the LayoutSourceDefns.
     * @param name  The name of this LayoutSourceDefn.
     */
    public void setName(String name) throws IllegalArgumentException;

    /**
     * Gets the name of the class for this layout source definition.
     * The class is used to retrieve the layouts.
     * @return The name of the class that retrieves the layouts
     */
    public String getImplClassName();

    /**
     * Sets the name of the class for this layout source definition.
     * The class is used to retrieve the layouts.
     * @param className The name of the class that retrieves the layouts
     */
    public void setImplClassName(String className);

    /**
     * Retrieve an instance of the LayoutSource implementation.
     * @return A LayoutSource instance function of the className.
     */
    public LayoutSource getLayoutSourceInstance();
}
