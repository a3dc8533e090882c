/*
 * Read-only license compliance data: day counts, level, type and category codes, and one licensed
 * flag.
 */
package com.ralrerix.web.objects;

public interface WebLicenseDetails
{                  

    int getOutOfComplianceDays();

    int getRemainingDaysAtThisLevel();
    
    int getComplianceLevel();
    
    int getLicenseType();
    
    int getComplianceCategory();

    /**
     * @return the mstrAppLicensed
     */
    boolean isMstrAppLicensed();
 
}
