package com.ralrerix.web.objects.admin.users;


public interface WebPrivilegeCategory {

    public int getType();

    /**
     * Get the number of privileges in this category.
     */
    public int size();

    /**
     * Get the privilege at the specified position in this category.
     */
    public WebPrivilegeEntry get(int i);

    /**
     * Returns the first entry, in name order, with a matching type. If no entry matches, it throws
     * IllegalArgumentException; null is never returned.
     */
    public WebPrivilegeEntry getItemByPrivilegeType(int privilegeType);

    /**
     * Each entry decides for itself whether it needs a change. If one entry throws, the entries
     * after it are left untouched.
     */
    public void grant();

    public void revoke();

    /**
     * Called to determine if all privileges in this category have been granted
     * locally to the category's owner.
     */
    public boolean isGrantedLocally();

    public String getName();
}
