package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebProject;

/**
 * Privilege
 * 
 * 
 */
public interface WebPrivilegeEntry {
    /**
     * Returns on if the privilege is granted for user. The only change from isPrivilegeGranted is
     * this method considers project context
     * 
     * @return
     */
    @Deprecated
    public boolean isGranted();

    /**
     * Returns on if the privilege is granted for user. The only change from isPrivilegeGranted is
     * this method considers project context
     * 
     * @return
     */
    @Deprecated
    public boolean isGranted(WebProject project);

    /**
     * Returns true if granted. False if denied.
     */
    public boolean isPrivilegeGranted();

    /**
     * Returns true if granted. False if denied.
     */
    public boolean isPrivilegeGranted(WebProject project);

    /**
     * Returns true is the privilege is defined directly onto the user, Returns false if it is
     * defined onto the user group, not the user itself
     * 
     * @return
     */
    public boolean isGrantedLocally();

    /**
     * Set granted privilege, grant user this privilege. If the privilege is denied to all affected
     * user group before, removes it.
     */
    public void grant();

    /**
     * Set denied privilege, deny the user from this privilege. If the privilege is granted to all
     * affected user group before, removes it.
     */
    public void revoke();

    /**
     * Gets the type of this privilege <BR>
     * @return privilege type, values defined in EnumDSSPrivilegeType.
     */
    public int getType();

    /**
     * Returns a simplelist of names of the user groups that cause the current privilege status.
     */
    @SuppressWarnings("deprecation")
	public SimpleList getOrigins();

    /**
     * Returns the names of the user groups that cause the current privilege status, evaluated in
     * the context of the given project rather than without project context.
     */
    public SimpleList getOrigins(WebProject aProject);

    /**
     * Returns the name of this privilege
     */
    public String getName();

    /**
     * Returns the description of this privilege
     */
    public String getDescription();
}
