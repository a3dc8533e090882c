package com.ralrerix.web.objects;

public interface WebDatamart {

    /**
     * Returns the database role.
     * @return The database role for the fact 
     */
    public WebObjectInfo getDBRole();

    /**
     * Sets the database role.
     * @param info The database role for the fact
     */
    public void setDBRole(WebObjectInfo info);

    public WebPropertySet getProperties() throws WebObjectsException;

    public WebDatamartTable getTable();
}
