/*
 * Loads and saves a portal user's login and locale choices in Liferay portal preferences under one
 * namespace, encrypting the user ID and password with the company key. The constructor fetches
 * that key before populate runs, because populate decrypts the stored values with it. populate
 * fills the inherited credential and locale fields, and save writes them back. Values that cannot
 * be encrypted or decrypted become empty strings and an error is logged, so the rest of the load
 * or save still runs. getHeaders copies the request properties into a map.
 */
package com.ralrerix.web.portlets.liferay;

import com.liferay.portal.util.PortalUtil;
import com.liferay.portlet.PortalPreferences;
import com.liferay.portlet.PortletPreferencesFactoryUtil;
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

/**
 *  <code>CredentialManager</code> is the portal specific implementation of
 *  the AbstractCredentialManager
 */
class CredentialManager extends AbstractCredentialManager
{
    /** The name of this class * */
    private final String CLASSNAME = this.getClass().getName();
    
    /** The constant string used to define the namespace in the persistence model * */
    protected static final String NAMESPACE = "com.ralrerix.web.portlets.liferay";
    
    /** The <code>PortletRequest</code> that the <code>CredentialManager</code> operates from.
     */
    protected PortletRequest request;
    protected IExternalPortlet portlet;
    /**
     * Company key cached by generateKey; null when it could not be obtained, in which case every
     * encrypt and decrypt call throws and the credentials fall back to empty strings.
     */
    protected Key key;

    CredentialManager(PortletRequest request, IExternalPortlet abstractExtPortlet)
            throws MSTRPortletException
    {
        super(abstractExtPortlet, request);
        this.request = request;
        this.portalLocale = request.getLocale();
        this.portlet = abstractExtPortlet;
        // The key must exist before populate, which decrypts the stored UID and PWD with it.
        key = generateKey();
        populate();
    }

    protected Key generateKey()
    {
        // Repeat calls reuse the cached key; a null key is looked up again.
        if (key != null)
            return key;
        try {
            javax.servlet.http.HttpServletRequest httpRequest = PortalUtil
                    .getHttpServletRequest(request);
            key = PortalUtil.getCompany(httpRequest).getKeyObj();
        } catch (Exception e) {
            key = null;
        }

        return key;

    }

    /**
     * Saves the user login and locale information into the portal persistence model.
     * This default implementation uses portal preferences to maintain the user information.
     *
     * @throws MSTRPortletException if an error occurs
     */
    public void save() throws MSTRPortletException
    {
        try {

            javax.servlet.http.HttpServletRequest httpRequest = PortalUtil
                    .getHttpServletRequest(request);
            PortalPreferences prefs = PortletPreferencesFactoryUtil
                    .getPortalPreferences(httpRequest);

            String encryptedUid, encryptedPwd;
            // Each value is encrypted and then Base64-encoded by Encryptor; if either fails, both
            // stored values become empty strings, so a partial pair is never written.
            try {
                encryptedUid = Encryptor.encrypt(key, this.userID);
                encryptedPwd = Encryptor.encrypt(key, this.password);
            } catch (Exception e) {
                encryptedUid = "";
                encryptedPwd = "";
                PortletLogHandler logger = new PortletLogHandler();
                logger.logError("Encrypt user id and password failed. " + e.toString());
            }

            prefs.setValue(NAMESPACE, "UID", encryptedUid);
            prefs.setValue(NAMESPACE, "PWD", encryptedPwd);

            // Each locale is written only when its matching is...Set flag is true; otherwise any
            // value stored earlier stays in place.
            if (this.isDataLocaleSet) {
                prefs.setValue(NAMESPACE, "DataLocale", dataLocaleID);
            }

            if (this.isDisplayLocaleSet) {
                prefs.setValue(NAMESPACE, "DisplayLocale", displayLocaleID);
            }

            if (this.isMetadataLocaleSet) {
                prefs.setValue(NAMESPACE, "MetadataLocale", metadataLocaleID);
            }

            if (this.isWarehouseDataLocaleSet) {
                prefs.setValue(NAMESPACE, "WarehouseDataLocale", warehouseDataLocaleID);
            }

        } catch (Exception e) {
            // Any other failure, including the preference lookup, is wrapped, logged at SEVERE and
            // rethrown.
            MSTRPortletException mstrException = new MSTRPortletException(e);

            if (Log.logger.isLoggable(Level.SEVERE)) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "Exception", mstrException);
            }

            throw mstrException;
        }
    }

    /**
     * Populates the user credential information maintained by this CredentialManager.
     * This default implementation uses <code>PortalPreferences</code> to maintain
     * the user information.
     *
     * @throws MSTRPortletException if an error occurs
     */
    protected void populate() throws MSTRPortletException
    {
        try {

            javax.servlet.http.HttpServletRequest httpRequest = PortalUtil
                    .getHttpServletRequest(request);

            PortalPreferences prefs = PortletPreferencesFactoryUtil
                    .getPortalPreferences(httpRequest);

            // The authentication mode comes from the admin preferences. An absent or empty value
            // defaults to "1", and canPopulate decides from it whether stored credentials are
            // loaded at all.
            String authModeStr = (String) portlet.getPortletAdminInstanceAttribute(request,
                    "RalreRix Authentication Mode");

            if (StringUtils.isEmpty(authModeStr)) {
                authModeStr = "1";
            }

            if (canPopulate(authModeStr)) {
                // Missing entries are read as empty strings before decryption.
                String uid = prefs.getValue(NAMESPACE, "UID", "");

                String pwd = prefs.getValue(NAMESPACE, "PWD", "");
                try {
                    userID = Encryptor.decrypt(key, uid);
                    password = Encryptor.decrypt(key, pwd);
                } catch (Exception e) {
                    // A failed decryption clears both fields, so userID and password are never
                    // left half set.
                    userID = "";
                    password = "";
                    PortletLogHandler logger = new PortletLogHandler();
                    logger.logError("Decrypt user id and password failed. " + e.toString());
                }

            }

            // Locales are read whatever the auth mode; a missing entry falls back to
            // defaultLocaleID.
            dataLocaleID = prefs.getValue(NAMESPACE, "DataLocale", defaultLocaleID);
            displayLocaleID = prefs.getValue(NAMESPACE, "DisplayLocale", defaultLocaleID);
            metadataLocaleID = prefs.getValue(NAMESPACE, "MetadataLocale", defaultLocaleID);
            warehouseDataLocaleID = prefs.getValue(NAMESPACE, "WarehouseDataLocale",
                    defaultLocaleID);

        } catch (Exception e) {
            MSTRPortletException mstrException = new MSTRPortletException(e);

            if (Log.logger.isLoggable(Level.SEVERE)) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", "Exception", mstrException);
            }

            throw mstrException;
        }
    }

    /**
     * <code>getHeaders</code>
     * This returns a <code>HashMap</code> of <code>String</code> request headers name-values.
     * 
     * @return <code>HashMap</code> of the request headers.
     */
    public HashMap getHeaders()
    {
        // Builds a new map on each call. For a property with several values,
        // PortletRequest.getProperty returns only the first, so the later values are not copied.
        HashMap headers = new HashMap();
        Enumeration names = request.getPropertyNames();
 
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            headers.put(name, request.getProperty(name));
        }
       return headers;
    }
}
