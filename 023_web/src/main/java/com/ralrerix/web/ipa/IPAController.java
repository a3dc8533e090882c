/*
 * Web controller for the IPA admin app that switches itself off on older Java runtimes and
 * installs an IPAAdminSessionManager on each request context. initializeApp reads
 * java.class.version once, and below 51.0 setupSessionManager returns without installing a manager
 * or restoring a session. Otherwise a request whose tabName is exactly ED gets session validation
 * bypassed, the manager is set on the context, and only then is the session restored from URL
 * parameters.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.utils.licensing.LicensingException;
import com.ralrerix.utils.licensing.LicensingSupport;
import com.ralrerix.utils.licensing.ProductLicenseInfo;
import com.ralrerix.web.app.MSTRWebController;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.ContainerServices;

public class IPAController extends MSTRWebController {
	private boolean isIPASupported = true;
	
	public IPAController() {
    }
	
	@Override
	public void initializeApp(ContainerServices csi) {
		super.initializeApp(csi);
		
		double jdkversion = Double.parseDouble(System.getProperty("java.class.version"));
		if (jdkversion < 51.0) {
			isIPASupported = false;
		}
	}

	protected ProductLicenseInfo[] getApplicableLicenses() throws LicensingException {
        LicensingSupport licensingSupport = LicensingSupport.getInstance();
        // Reports the license info looked up for the ids Integer.MAX_VALUE and 21 as the ones
        // applicable to this controller.
        return new ProductLicenseInfo[] { licensingSupport.getProductLicenseInfo(Integer.MAX_VALUE), licensingSupport.getProductLicenseInfo(21) };
    }
	
	protected void setupSessionManager(AppContext context, ServletWebComponent servletWebPage) throws WebAppException {
		if(!isIPASupported) {
			// Do not let this app be executed if the Java runtime is not supported
			return;
		}

		IPAAdminSessionManager appSessionManager = new IPAAdminSessionManager(context);
		
		// if we are in the ED tab skip the validate session check
		RequestKeys requestKeys = context.getRequestKeys();
		String tabName = null;
		if (requestKeys != null) {
			tabName = requestKeys.getValue("tabName");
		}
		// The comparison is case-sensitive, so a tabName of "ed" does not bypass validation.
		if ((tabName != null) && (tabName.equals("ED"))) {
			appSessionManager.bypassSessionCheck(true);
		}

		context.setAppSessionManager(appSessionManager);

		appSessionManager.restoreSessionFromURLSeperatedParas();
	}
	
	public AppContext getGlobalAppContext() {
		return _globalAppContext;
	}

	public String getIServerPollingFreq() {
		return _iserverPollingFreq;
	}	 
}
