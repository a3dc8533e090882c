package com.ralrerix.web.objects;

/**
 * Holds the status and grace period of a licensed product.
 */
class WebProductLicenseDetailsImpl extends WebLicenseDetailsImpl implements WebProductLicenseDetails{

    /**
     * Both fields default to 0 and keep that value until the package-private setters below are
     * called.
     */
    private int _status = 0;
    private int _gracePeriodDays = 0;

    /**
     * Returns the status of the product.
     */
    public int getStatus(){
        return _status;
    }

    /**
     * Returns the number of days remaining in the grace period.
     */
    public int getGracePeriodDays(){
        return _gracePeriodDays;
    }

    /**
     * Set the product status to <code>status</code>.
     */
    void setStatus(int status) {
        // Any int is accepted; no range is checked here.
        _status = status;
    }

    /**
     * Sets the number of days remaining in the grace period.
     */
    void setGracePeriodDays(int gracePeriodDays) {
        _gracePeriodDays = gracePeriodDays;
    }
}
