package com.ralrerix.web.objects.admin.licensing;

import com.ralrerix.web.objects.WebObjectsException;

public interface UserLicenseAudit {

    /**
     * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getLicensedUsers(int)
     */
    public LicensedUsers getLicensedUsers(int licenseType);

    /**
     * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getLicensedUsers(int, int)
     */
    public LicensedUsers getLicensedUsers(int licenseType, int subset);

    /**
     * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getLicenseTypeList()
     */
    public int[] getLicenseTypeList();

    /**
     * Short description: This method returns a LicensedUsers object containing all the Users
     * that are unlicensed.  This means that they are members of the audited group
     * and are not contained within any of the audited LicensedUsers objects.
     * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getUnlicensedUsers()
     */
    public LicensedUsers getUnlicensedUsers() throws WebObjectsException;

    /**
     * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getUnlicensedUsers(int)
     */
    public LicensedUsers getUnlicensedUsers(int subset) throws WebObjectsException;
}
