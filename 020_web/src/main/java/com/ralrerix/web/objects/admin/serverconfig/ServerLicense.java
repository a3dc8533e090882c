package com.ralrerix.web.objects.admin.serverconfig;

public interface ServerLicense {

    /**
     * Returns the product edition.
     */
    public String getEdition();

    /**
     * Returns the contract ID of the product.
     */
    public String getContractId();

    /**
     * Returns the contract date of the product.
     */
    public String getContractDate();

    /**
     * Returns the software license agreement of the product.
     */
    public String getSoftwareLicenseAgreement();

    /**
     * Returns the license key of the product.
     */
    public String getLicenseKey();

    /**
     * Returns the maximum number of CPUs allowed.
     */
    public int getMaxCPUsAllowed();

    /**
     * Returns the maximum number of CPUs.
     */
    public int getMaxCPUs();

    /**
     * Returns a reference to the server instance that owns this object.
     */
    public ServerInstanceImpl getOwnerInstance();

    public int getMaxUsers();

    public int getWebAnalystMaxUsers();

    public int getWebReporterMaxUsers();

    public int getWebProfMaxusers();

    public int getDesktopAnalystMaxUsers();

    public int getDesktopDesingerMaxUsers();

    public int getDesktopArchitectMaxusers();

    public int getWebUnivAnalystMaxUsers();

    public int getWebUnivReporterMaxUsers();

    public int getWebUnivProfMaxusers();
}
