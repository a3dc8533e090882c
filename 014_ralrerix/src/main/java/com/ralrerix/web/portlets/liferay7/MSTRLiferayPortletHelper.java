package com.ralrerix.web.portlets.liferay7;

import com.ralrerix.web.portlets.IExternalPortlet;
import com.ralrerix.web.portlets.IExternalPortletHelper;
import com.ralrerix.web.portlets.IPortlet;
import com.ralrerix.web.portlets.MSTRExternalPortletHelper;
import com.ralrerix.web.portlets.MSTRPortletException;

import java.util.Set;

/**
 * Helper class for the Liferay portal server
 */
public class MSTRLiferayPortletHelper extends MSTRExternalPortletHelper implements IExternalPortletHelper {
	/**
	 * Construct a MSTR portlet helper class
	 */
	public MSTRLiferayPortletHelper(IPortlet p) {
		super(p);
	}

	// @The method defined in MSTRPortletHelper.java to handle the specific
	// scenario for Liferay
	protected Set getUserSettingParameters() {
		// Adds nothing to the superclass and returns its set of user setting parameters as it is.
		return super.getUserSettingParameters();
	}

	/**
	 * @$RalreRix_Method
	 * @$description The method is used to store the user settings into the
	 *                profile while store the name of the custom JSP to the
	 *                portlet instance.
	 */
	protected void saveUserSettings(Object requestObject) throws MSTRPortletException {
		// Copy the admin-defined template name to the user's portlet instance
		IExternalPortlet portlet = (IExternalPortlet) getPortlet();
		// The admin-level template name is copied onto the user's own instance before the
		// superclass saves, so this user's instance always carries the same template name as the
		// admin instance.
		String templateName = (String) portlet.getPortletAdminInstanceAttribute(requestObject,
				"Personal User Parameter Template");
		portlet.setPortletInstanceAttribute(requestObject, "Personal User Parameter Template",
				templateName);

		// Save the settings to the portlet profile
		super.saveUserSettings(requestObject);

		// The flag is written only after the superclass save returns, so a save that throws leaves
		// no "saved" marker behind.
		portlet.setPortletInstanceAttribute(requestObject, "userSettingsSaved", "true");
		portlet.storePortletInstance(requestObject);
	}

	/**
	 * @$RalreRix_Method
	 * @$description For Portlet Admin: Save settings
	 */
	protected void saveAdminSettings(Object requestObject) throws MSTRPortletException {
		IExternalPortlet portlet = (IExternalPortlet) getPortlet();
		super.saveAdminSettings(requestObject);
		// Same rule as for user settings: the flag is set and stored only when the superclass
		// admin save returned without an exception.
		portlet.setPortletAdminInstanceAttribute(requestObject, "adminSettingsSaved", "true");
		portlet.storePortletAdminInstance(requestObject);
	}

}
