package com.ralrerix.web.objects;

public interface WebProductLicenseDetails extends WebLicenseDetails {

    /**
     * Returns the status of the product.
     */
    public int getStatus();

    /**
     * Returns the number of days remaining in the grace period.
     */
    public int getGracePeriodDays();
}
