package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebUserEntity;

public interface WebAccessControlEntry {

    /**
     * method for getting the trustee field
     * @return trustee value
     */
    public WebUserEntity getTrustee();

    /**
     * method for setting the trustee field
     * @param trustee new trustee value
     */
    public void setTrustee(WebUserEntity trustee);

    /**
     * method for getting the rights field
     * @return rights value
     */
    public int getRights();

    /**
     * method for setting the rights field
     * @param rights new rights value
     */
    public void setRights(int rights);

    /**
     * method for getting the isAccessDenied field
     * @return isAccessDenied value
     */
    public boolean isAccessDenied();

    /**
     * method for setting the isAccessDenied field
     * @param isAccessDenied new isAccessDenied value
     */
    public void setAccessDenied(boolean isAccessDenied);

    /**
     * method for getting the isInheritable field
     * @return isInheritable value
     */
    public boolean isInheritable();

    /**
     * method for setting the isInheritable field
     * @param isInheritable new isInheritable value
     */
    public void setInheritable(boolean isInheritable);

    /**
     * method for getting the type field
     * @return type value
     */
    public int getType();
}
