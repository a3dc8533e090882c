package com.ralrerix.web.admin;

import com.ralrerix.utils.licensing.LicensingException;
import com.ralrerix.utils.licensing.LicensingSupport;
import com.ralrerix.utils.licensing.ProductLicenseInfo;
import com.ralrerix.web.controller.GenericWebAppController;

/**
 * Web Controller for Administration Application
 */
public class AdminController extends GenericWebAppController {

    /**
     * Gets array of ProductLicenseInfo with all the product codes needed for this app.
     * @return
     * @throws com.ralrerix.utils.licensing.LicensingException
     */

	protected ProductLicenseInfo[] getApplicableLicenses() throws LicensingException {
        // The returned array holds one entry per product code this application needs, in the order
        // they are looked up.
        LicensingSupport ls = LicensingSupport.getInstance();

        // Both lookups may throw LicensingException, which propagates to the caller with no
        // partial array returned.
        ProductLicenseInfo pli1 = ls.getProductLicenseInfo(Integer.MAX_VALUE);
        ProductLicenseInfo pli2 =ls.getProductLicenseInfo(10);

        return new ProductLicenseInfo[]{pli1, pli2};
    }

}
