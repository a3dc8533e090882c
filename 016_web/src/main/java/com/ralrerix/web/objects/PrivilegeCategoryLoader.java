package com.ralrerix.web.objects;

public interface PrivilegeCategoryLoader {

    /**
     * Returns the privilege categories in an array of the privilege types.
     */
    public int[] getCategoryTypes ();

    /**
     * Returns the privileges of each category in a 2-d array.
     */
    public int[][] getCategoryPrivileges ();

    /**
     * Returns the Keys for the names of the privileges.
     */
    public String[] getCategoryNameKeys ();

    /**
     * Returns the location of the resource for external privilege names, or null
     * if none was loaded.
     */
    public String getResourceName();

    /**
     * Indicates whether the PrivilegeCategories.xml file was loaded.
     *
     * @return boolean indicator
     */
    public boolean isPrivilegeConfigFileLoaded();
}
