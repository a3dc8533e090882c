package com.ralrerix.web.objects;

/**
 * Not a public API. API users should not use this class.
 */
class WebLicenseDetailsImpl implements WebLicenseDetails
{

    private int _outOfComplianceDays;
    
    private int _remainingDays;
    
    private int _complianceLevel;
    
    /**
     * Type and category default to 0 until set; the other counts default to Java's 0 as well.
     */
    private int _licenseType = 0;
    
    private int _complianceCategory = 0;
    
    private boolean mstrAppLicensed;

    /* (not Javadoc)
     * @see com.ralrerix.web.objects.WebLicenseDetails#getOutOfComplianceDays()
     */
    public int getOutOfComplianceDays()
    {
        return _outOfComplianceDays;
    }

    /* (not Javadoc)
     * @see com.ralrerix.web.objects.WebLicenseDetails#getRemainingDaysAtThisLevel()
     */
    public int getRemainingDaysAtThisLevel()
    {
        return _remainingDays;
    }

    /* (not Javadoc)
     * @see com.ralrerix.web.objects.WebLicenseDetails#getComplianceLevel()
     */
    public int getComplianceLevel()
    {
        return _complianceLevel;
    }
    
    /* (not Javadoc)
     * @see com.ralrerix.web.objects.WebLicenseDetails#getLicenseType()
     */
    public int getLicenseType()
    {
        return _licenseType;
    }
    
    /* (not Javadoc)
     * @see com.ralrerix.web.objects.WebLicenseDetails#getComplianceCategory()
     */
    public int getComplianceCategory()
    {
        return _complianceCategory;
    }

    /**
     * @param daysLeft The _outOfComplianceDays to set.
     */
    void setOutOfComplianceDays(int daysLeft) {
        this._outOfComplianceDays = daysLeft;
    }
    
    /**
     * @param remainingDays The _remainingDays to set.
     */
    void setRemainingDaysAtThisLevel(int remainingDays) {
        this._remainingDays = remainingDays;
    }

    /**
     * @param level The _complianceLevel to set.
     */
    void setComplianceLevel(int level) {
        this._complianceLevel = level;
    }
    /**
     * @param type The _licenseType to set.
     */
    void setLicenseType(int type) {
        _licenseType=type;
    }

    /**
     * @param category The _complianceCategory to set.
     */
    void setComplianceCategory(int category) {
        _complianceCategory=category;
    }

    /**
     * @return the mstrAppLicensed
     */
    public boolean isMstrAppLicensed()
    {
        return mstrAppLicensed;
    }

    /**
     * @param mstrAppLicensed the mstrAppLicensed to set
     */
    void setMstrAppLicensed(boolean mstrAppLicensed)
    {
        this.mstrAppLicensed = mstrAppLicensed;
    }

}
