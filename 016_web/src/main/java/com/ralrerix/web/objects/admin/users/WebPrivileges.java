package com.ralrerix.web.objects.admin.users;

/**
 * A list of privileges, each a {@link WebPrivilegeEntry}.
 */
public interface WebPrivileges {

    public int size();

    public WebPrivilegeEntry get(int index);

    /**
     * The entry of the given privilege type, or null.
     */
    public WebPrivilegeEntry getItemByType(int privilegeType);

    /**
     * Whether the list includes the given privilege type.
     */
    public boolean includes(int privilegeType);
}
