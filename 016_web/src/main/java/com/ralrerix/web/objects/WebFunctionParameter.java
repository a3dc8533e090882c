package com.ralrerix.web.objects;

public interface WebFunctionParameter {

    /**
     * Returns the name of this function parameter.
     *
     * @return The parameter's name.
     */
    public String getName();

    /**
     * Returns the description of this function parameter.
     *
     * @return The parameter's description.
     */
    public String getDescription();

    /**
     * Returns the type of this function parameter.
     *
     * @return The parameter's type.
     */
    public int getType();

    /**
     * Returns the Datatype of this function parameter.
     *
     * @return The parameter's Datatype.
     */
    public int getDataType();
}
