/*
 * Holds license compliance figures as plain int fields. The package-private setters fill them and
 * the public getters return them unchanged, with no validation or derivation in between.
 */
package com.ralrerix.web.objects;

/**
 * Implement WebLicenseDetails interface
 */
class WebLicenseDetailsImpl implements WebLicenseDetails {
    public int getOutOfComplianceDays() {
        return _outOfComplianceDays;
    }

    public int getRemainingDaysAtThisLevel() {
        return _remainingDays;
    }

    public int getComplianceLevel() {
        return _complianceLevel;
    }

    public int getLicenseType() {
        return this._licenseType;
    }

    public int getComplianceCategory() {
        return _complianceCategory;
    }
    
    void setOutOfComplianceDays(int outOfComplianceDays) {
        this._outOfComplianceDays = outOfComplianceDays;
    }
    
    /**
     * The setter and getRemainingDaysAtThisLevel share the _remainingDays field, so a value set
     * here is read back there.
     */
    void setRemainingDaysAtThisLevel(int remainingDayAtThisLevel) {
        this._remainingDays = remainingDayAtThisLevel;
    }

    void setComplianceLevel(int complianceLevel) {
        this._complianceLevel = complianceLevel;
    }
    
    void setLicenseType(int licenseType){
        this._licenseType = licenseType;
    }
    
    void setComplianceCategory(int complianceCategory) {
        this._complianceCategory = complianceCategory;
    }
    
    /**
     * Fields without an initializer default to zero, so a new instance reports zero for every
     * figure until its setters run.
     */
    private int _outOfComplianceDays;
    private int _remainingDays;
    private int _complianceLevel;
    private int _complianceCategory = 0;
    private int _licenseType = 0;
}
