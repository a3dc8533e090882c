package com.ralrerix.web.transform;

public interface LayoutParserDefn {

    /**
     * Gets the name of this layout parser definition.
     * The name is used to retrieve the definition from the LayoutParserDefns.
     * @return The name of this LayoutParserDefn.
     */
    public String getName();

    /**
     * Sets the name of this layout parser definition.
     * The name is used to retrieve the definition from the LayoutParserDefns.
     * @param name  The name of this LayoutParserDefn.
     */
    public void setName(String name) throws IllegalArgumentException;

    /**
     * Gets the name of the class for this layout parser definition.
     * The class is used for the actual parsing.
     * @return The name of the class that parses the layouts
     */
    public String getImplClassName();

    /**
     * Sets the name of the class for this layout parser definition.
     * The class is used for the actual parsing.
     * @param className The name of the class that parses the layouts
     */
    public void setImplClassName(String className);

    /**
     * Retrieve an instance of the LayoutParser implementation.
     * @return A LayoutParser instance
     */
    public LayoutParser getLayoutParserInstance();
}
