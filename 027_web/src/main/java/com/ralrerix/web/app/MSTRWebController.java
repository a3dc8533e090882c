package com.ralrerix.web.app;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.licensing.LicensingException;
import com.ralrerix.utils.licensing.LicensingSupport;
import com.ralrerix.utils.licensing.ProductLicenseInfo;
import com.ralrerix.web.controller.GenericWebAppController;
import com.ralrerix.web.platform.ContainerServices;

/**
 * Web Controller for the Web Universal application, the default controller of the main servlet.
 * It registers itself in the ObjectRegistry, where the task factories and transforms look it up.
 */
public class MSTRWebController extends GenericWebAppController {

    /**
     * The name this controller is registered under in the ObjectRegistry.
     */
    public static final String REGISTRY_NAME = "com.ralrerix.web.controller.AppController.WebUniversal";

    public MSTRWebController() {
    }

    /**
     * Registers this controller so other components can reach it, then initializes the
     * application.
     *
     * @param cs The ContainerServices object of the application.
     */
    @Override
    public void initializeApp(ContainerServices cs) {
        ObjectRegistry.getInstance().bind(REGISTRY_NAME, this);
        super.initializeApp(cs);
    }

    /**
     * Gets array of ProductLicenseInfo with all the product codes needed for this app: the core
     * product.
     * @return
     * @throws com.ralrerix.utils.licensing.LicensingException
     */
    @Override
    protected ProductLicenseInfo[] getApplicableLicenses() throws LicensingException {
        LicensingSupport ls = LicensingSupport.getInstance();
        return new ProductLicenseInfo[] { ls.getProductLicenseInfo(Integer.MAX_VALUE) };
    }
}
