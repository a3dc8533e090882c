/*
 * Supplies a user name and password to the portal kit by looking them up in the portlet credential
 * vault. The first call to either getter runs getCredentialInfo. It reads the CredentialType
 * setting through WPSPortletParmsAccess, chooses a credential slot id from the settings level or
 * from the accessible slots that type names, and fetches a user/password credential for that slot.
 * Both values are cached in fields, so later calls reuse them. Every failure is logged and
 * rethrown as PortalKitException.
 */
package com.ralrerix.sdk.wpspik;

import com.ibm.wps.portletservice.credentialvault.CredentialSecretNotSetException;
import com.ibm.wps.portletservice.credentialvault.CredentialSlotConfig;
import com.ibm.wps.portletservice.credentialvault.CredentialVaultService;
import com.ibm.wps.portletservice.credentialvault.credentials.UserPasswordPassiveCredential;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.portalkit.DefaultCredentialAccess;
import com.ralrerix.web.portalkit.EnumMSTRCredentialType;
import com.ralrerix.web.portalkit.EnumPortletParms;
import com.ralrerix.web.portalkit.PortalKitException;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.User;
import org.apache.jetspeed.portlet.service.PortletServiceException;

/**
 * Credential Access for the WPS Pik. Uses the credential vault portlet service to get credentials.
 */
public class WPSCredentialAccess extends DefaultCredentialAccess implements EnumPortletParms,
		EnumMSTRCredentialType {

	WPSPortletParmsAccess _parmAccess;
	CredentialVaultService _service;
	PortletRequest _request;

	/**
	 * Null means not loaded yet. Both fields are filled together by a single vault lookup.
	 */
	String _userName = null;
	String _password = null;
	private String CLASSNAME = "com.ralrerix.sdk.wpspik.WPSCredentialAccess";

	WPSCredentialAccess(WPSPortletParmsAccess parmAccess, CredentialVaultService service, PortletRequest request) {
		_parmAccess = parmAccess;
		_service = service;
		_request = request;
	}

	public String getUserName() {
		// A lookup that throws leaves the field null, so the next call goes to the vault again.
		if (_userName == null) {
			getCredentialInfo();
		}
		return _userName;
	}

	public String getPassword() {
		if (_password == null) {
			getCredentialInfo();
		}

		return _password;
	}

	/**
	 * Priority:<br>
	 * 1.PortletApp's User-cannot edit. 2.Portlet Definition's Administrator-Portlet defn (all
	 * instances getting same credentials) 3.Portlet Instance's User-only instance getting these
	 * credentials. 4.User&resource special logic to find credential using resource type and user
	 * credential.
	 */
	private void getCredentialInfo() throws PortalKitException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, "getCredentialInfo");
		}

		try {
			// The type comes from the most specific level that sets it: instance data, then
			// portlet settings, then application settings.
			String credType = (String) _parmAccess.getMostSpecificValue("CredentialType");
			User user = null;

			String credId = null;

			// Each admin type reads the slot id from one fixed level: both global types from the
			// application settings, and the specific-portlet type from the portlet settings. A
			// type that matches no branch leaves credId null for the vault call below.
			if ("AdminGlobal".equals(credType)
					|| "AdminAllPortlets".equals(credType)) {
				credId = (String) _parmAccess.getPortletAppValue("CredentialID");
			} else if ("AdminSpecificPortlets".equals(credType)) {
				credId = (String) _parmAccess.getPortletValue("CredentialID");
			} else if ("UserPortletsByResource".equals(credType)) {
				// The resource name is treated as a prefix. With CredentialResourceName "Sales", a
				// slot whose resource name is "SalesEast" matches, and the loop stops at the first
				// such slot in iterator order.
				String resourceName = (String) _parmAccess
						.getMostSpecificValue("CredentialResourceName");

				Iterator iterator = null;
				try {
					iterator = _service.getAccessibleSlots(_request);
				} catch (PortletException e) {
					// The user is fetched here only to name them in the log entry and the
					// exception message.
					user = _request.getPortletSession().getUser();
					Log.logger.logp(Level.SEVERE, CLASSNAME, "getCredentialInfo",
							"No acessible credential slots found for user " + user.getUserID(), e);
					throw new PortalKitException("No acessible credential slots found for user "
							+ user.getUserID());
				}

				/* Loop through all acessible credential slots and take the first whose resource name starts with the configured one */
				while (iterator.hasNext()) {
					CredentialSlotConfig config = (CredentialSlotConfig) iterator.next();
					String resName = config.getResourceName();
					if (resName.startsWith(resourceName)) {
						credId = config.getSlotId();
						break;
					}
				}
				// Reaching this point with no id means no accessible slot's resource name began
				// with the configured prefix.
				if (credId == null) {
					user = _request.getPortletSession().getUser();
					Log.logger.logp(Level.SEVERE, CLASSNAME, "getCredentialInfo",
							"Accessible slots do not contain resource/userid = " + resourceName
									+ "/" + user.getUserID());
					throw new PortalKitException("Accessible slots do not contain resource/userid = "
							+ resourceName + "/" + user.getUserID());
				}
			} else if ("UserPortletsByInstance".equals(credType)) {
				credId = (String) _parmAccess.getPortletInstanceValue("CredentialID");
			}

			try {
				// The credential is requested as the passive user/password type and cast to it.
				// The empty map passes no extra parameters.
				UserPasswordPassiveCredential credential = (UserPasswordPassiveCredential) _service
						.getCredential(credId, "UserPasswordPassive", new HashMap(), _request);
				_userName = credential.getUserId();
				// The password comes back as a char array and is copied into a String for the
				// getter.
				_password = new String(credential.getPassword());
			} catch (PortletServiceException e) {
				user = _request.getPortletSession().getUser();
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getCredentialInfo",
						"Exception while trying to retrieve credential for user "
								+ user.getUserID(), e);
				throw new PortalKitException(
						"Exception while trying to retrieve credential for user "
								+ user.getUserID());
			} catch (CredentialSecretNotSetException e) {
				// A slot whose secret was never stored ends here instead of returning empty
				// credentials.
				user = _request.getPortletSession().getUser();
				Log.logger
						.logp(
								Level.SEVERE,
								CLASSNAME,
								"getCredentialInfo",
								"Exception while trying to retrieve credential with no secret for user "
										+ user.getUserID(), e);
				throw new PortalKitException(
						"Exception while trying to retrieve credential with no secret for user "
								+ user.getUserID());
			}
		} finally {
			// This runs on success and on every thrown exception, so the entry and exit trace
			// lines stay paired.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getCredentialInfo");
			}
		}
	}
}
