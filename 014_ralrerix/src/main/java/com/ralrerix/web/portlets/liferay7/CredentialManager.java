/*
 * Keeps a portal user's login name, password and four locale choices in their Liferay portal
 * preferences under one namespace. The constructor stores the request and portlet and gets the
 * company key, then calls populate. populate decrypts the stored credentials when the
 * authentication mode allows it, and reads each locale with the default locale as fallback. save
 * writes the credentials back, encrypted with the same key, and writes only the locales whose set
 * flags are true. Encryption failures are logged and replaced by empty strings; other failures
 * become an MSTRPortletException, logged as severe and thrown.
 */
package com.ralrerix.web.portlets.liferay7;

import com.liferay.portal.kernel.portlet.PortalPreferences;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.ralrerix.web.portlets.liferay.Encryptor;
import com.ralrerix.web.portlets.AbstractCredentialManager;
import com.ralrerix.web.portlets.IExternalPortlet;
import com.ralrerix.web.portlets.Log;
import com.ralrerix.web.portlets.MSTRPortletException;
import com.ralrerix.utils.StringUtils;

import java.security.Key;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;

import javax.portlet.PortletRequest;

class CredentialManager extends AbstractCredentialManager {
	/**
	 * Runtime class name, so a subclass logs under its own name.
	 */
	private final String CLASSNAME = this.getClass().getName();

	/**
	 * Preference namespace shared by save and populate; after a change, populate no longer finds
	 * values saved under the old one.
	 */
	protected static final String NAMESPACE = "com.ralrerix.web.portlets.liferay";

	protected PortletRequest request;
	protected IExternalPortlet portlet;
	protected Key key;

	CredentialManager(PortletRequest request, IExternalPortlet portlet)
			throws MSTRPortletException {
		super(portlet, request);
		this.request = request;
		this.portalLocale = request.getLocale();
		this.portlet = portlet;
		// The key must exist before populate runs, since populate decrypts with it.
		key = generateKey();
		populate();
	}

	protected Key generateKey() {

		// Returns the cached key on later calls; during construction the field is still null, so
		// the lookup runs.
		if (null != this.key) {
			return key;
		}

		try {
			// use the company key of the current portal request
			key = PortalUtil.getCompany(PortalUtil.getHttpServletRequest(request))
					.getKeyObj();
		} catch (Exception e) {
			// Any lookup failure leaves the key null instead of failing construction.
			key = null;
		}
		return key;
	}

	/**
	 * saves the encrypted user name and password and the locales that were set
	 * into the user's PortalPreferences.
	 * 
	 * @throws MSTRPortletException
	 */
	@Override
	public void save() throws MSTRPortletException {
		try {
			PortalPreferences preferences = PortletPreferencesFactoryUtil
					.getPortalPreferences(PortalUtil
							.getHttpServletRequest(request));		
			
			// login credentials are stored encrypted and decrypted in populate()
			String encryptedUseID = "";
			String encryptedPassword = "";
			try {
				encryptedUseID = Encryptor.encrypt(key, this.userID);
				encryptedPassword = Encryptor.encrypt(key, this.password);					
			} catch (Exception e) {
				// On failure empty values are still written, replacing whatever credentials were
				// stored before.
				encryptedUseID = "";
				encryptedPassword = "";
				PortletLogHandler logHandler = new PortletLogHandler();
				logHandler.logError("Encrypt user id and password failed. " + e.toString());
			}
			
			preferences.setValue(NAMESPACE, "UID", encryptedUseID);
			preferences.setValue(NAMESPACE, "PWD", encryptedPassword);

			// Only locales flagged as set are written; unflagged ones keep their stored values.
			if (isDataLocaleSet) {
				preferences.setValue(NAMESPACE, "DataLocale", this.dataLocaleID);
			}
			if (isDisplayLocaleSet) {
				preferences.setValue(NAMESPACE, "DisplayLocale",
						this.displayLocaleID);
			}
			if (isMetadataLocaleSet) {
				preferences.setValue(NAMESPACE, "MetadataLocale",
						this.metadataLocaleID);
			}
			if (isWarehouseDataLocaleSet) {
				preferences.setValue(NAMESPACE, "WarehouseDataLocale",
						this.warehouseDataLocaleID);
			}
		} catch (Exception e) {

			MSTRPortletException mstre = new MSTRPortletException(e);
			if (Log.logger.isLoggable(Level.SEVERE)) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "Exception", mstre);
			}
			throw mstre;
		}
	}

	/**
	 * populates the user name and password (if the authentication mode allows
	 * it) and the locales from the user's PortalPreferences
	 */
	@Override
	protected void populate() throws MSTRPortletException {
		try {

			PortalPreferences preferences = PortletPreferencesFactoryUtil
					.getPortalPreferences(PortalUtil
							.getHttpServletRequest(request));
							
			String authMode = (String) portlet.getPortletAdminInstanceAttribute(request,
					"RalreRix Authentication Mode");
			// A missing admin setting falls back to mode "1" before canPopulate decides.
			if(StringUtils.isEmpty(authMode)){
				authMode = "1";
			}						
			if (this.canPopulate(authMode)) {
				String encryptedUserID = preferences.getValue(NAMESPACE, "UID", "");
				String encryptedPassword = preferences.getValue(NAMESPACE, "PWD", "");
				try {
					this.userID = Encryptor.decrypt(key, encryptedUserID);
					this.password = Encryptor.decrypt(key, encryptedPassword);						
				} catch (Exception e) {
					// A decrypt failure clears both values rather than keeping a half-read pair.
					this.userID = "";
					this.password = "";
					PortletLogHandler logHandler = new PortletLogHandler();
					logHandler.logError("Decrypt user id and password failed. " + e.toString());
				}
			}

			// populate locales
			this.dataLocaleID = preferences.getValue(NAMESPACE, "DataLocale", this.defaultLocaleID);
			// Each locale falls back to defaultLocaleID when the user has never saved one.
			this.displayLocaleID = preferences.getValue(NAMESPACE, "DisplayLocale", this.defaultLocaleID);
			this.metadataLocaleID = preferences.getValue(NAMESPACE, "MetadataLocale", this.defaultLocaleID);
			this.warehouseDataLocaleID = preferences.getValue(NAMESPACE, "WarehouseDataLocale", this.defaultLocaleID);
		
		} catch (Exception e) {
			MSTRPortletException mstre = new MSTRPortletException(e);
			if (Log.logger.isLoggable(Level.SEVERE)) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", "Exception",
						mstre);
			}
			throw mstre;
		}
	}
	
	
	
	/**
	 * Copies every portlet request property into a new map keyed by name; getProperty gives only
	 * the first value when a property has several.
	 */
	@Override
	public HashMap getHeaders(){
		
		HashMap map = new HashMap();
		Enumeration enu = this.request.getPropertyNames();
	
		String key = "";
		while (enu.hasMoreElements()) {
			key = (String)enu.nextElement();
			map.put(key, this.request.getProperty(key));
		}

		return map;
	}
}
