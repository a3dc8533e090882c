/*
 * Reads configuration values from three levels of portlet settings, captured once from the portlet
 * request at construction. A key is resolved by falling back from the narrowest level to the
 * widest.
 */
package com.ralrerix.sdk.wpspik;

import com.ralrerix.web.portalkit.DefaultPortletParmsAccess;

import org.apache.jetspeed.portlet.PortletApplicationSettings;
import org.apache.jetspeed.portlet.PortletData;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletSettings;

/**
 * Implementation of the PortletParmsAccess contract
 */
public class WPSPortletParmsAccess extends DefaultPortletParmsAccess {

	private PortletApplicationSettings _appSettings;
	private PortletSettings _settings;
	private PortletData _data;

	/**
	 * Constructor
	 *
	 */
	public WPSPortletParmsAccess(WPSContainerServices cnt) {
		super(cnt);
		// The container services must already hold a PortletRequest; the cast fails for any other
		// request type.
		PortletRequest request = (PortletRequest) cnt.getRequest();
		_settings = request.getPortletSettings();
		_appSettings = _settings.getApplicationSettings();
		_data = request.getData();
	}

	/**
	 * 
	 * @param key
	 * @return Object
	 */
	public Object getPortletAppValue(String key) {
		return _appSettings.getAttribute(key);
	}

	/**
	 * 
	 * @param key
	 * @return Object
	 */
	public Object getPortletValue(String key) {
		return _settings.getAttribute(key);
	}

	/**
	 * 
	 * @param key
	 * @return Object
	 */
	public Object getPortletInstanceValue(String key) {
		return _data.getAttribute(key);
	}

	/**
	 * 
	 * @param key
	 * @return Object
	 */
	public Object getMostSpecificValue(String key) {

		// Example: if instance data lacks CredentialType but the portlet settings set it, the
		// portlet value is returned and the application settings are not read. The result is null
		// only when no level sets the key.
		Object val = getPortletInstanceValue(key);
		if (val != null)
			return val;

		val = getPortletValue(key);

		if (val != null)
			return val;

		val = getPortletAppValue(key);

		return val;
	}
}
