/*
 * Keeps a user's RalreRix login and locale settings in a WebSphere Portal credential vault slot,
 * through IndependentCredentialVaultService. The slot holds a user-id/password credential: the
 * user id packs the login and the four locale IDs joined by newlines, and the password holds the
 * password. The constructor builds the service, records the slot name and request, then calls
 * populate, which unpacks the stored credential into the inherited fields. save packs the fields
 * back, using the first accessible slot whose resource name starts with the slot name, or creating
 * one. Vault PortletExceptions are logged and rethrown as MSTRPortletException.
 */
package com.ralrerix.web.portlets.ibm;

import com.ibm.wps.portletservice.credentialvault.CredentialSlotConfig;
import com.ibm.wps.portletservice.credentialvault.credentials.PassiveCredential;
import com.ibm.wps.portletservice.credentialvault.credentials.UserPasswordPassiveCredential;
import com.ralrerix.web.portlets.AbstractCredentialManager;
import com.ralrerix.web.portlets.IPortlet;
import com.ralrerix.web.portlets.Log;
import com.ralrerix.web.portlets.MSTRPortletException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;

import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;

/**
* <p>
*
* CredentialManager is a proprietary implementation of the CredentialManager.  The
* current implementation uses the credential vault introduced by IBM WebSphere Portal
* <p>
*/
class CredentialManager extends AbstractCredentialManager
{
	/**
	 * Created in the constructor from the portlet config; every vault call goes through it.
	 */
	private IndependentCredentialVaultService vaultService = null;
	private PortletRequest request;
	/**
	 * Used as a prefix: getSlotId matches resource names with startsWith.
	 */
	private String slotName = "";
	/**
	 * Separates the five values packed into the credential's user id.
	 */
	private static String LOCALE_SEPERATOR = "\n";

	/**
	* @param portlet
	* @param request
	* @throws MSTRPortletException
	*/
	CredentialManager(IPortlet portlet, PortletConfig config, PortletRequest request, String credentialResourceName) throws MSTRPortletException
	{
		super(portlet, request);
		try
		{
			// Built first because populate, at the end of this block, needs vaultService, slotName
			// and request already set.
			vaultService = new IndependentCredentialVaultService(config);
			 // set the cred name
			slotName = credentialResourceName;
			// set the request
			this.request = request;
			portalLocale = request.getLocale();
			populate();
		}
		catch (PortletException e)
		{
			MSTRPortletException se = new MSTRPortletException(e);
			if (Log.logger.isLoggable(Level.SEVERE))
				Log.logger.logp(Level.SEVERE, CLASSNAME, "<init>", "Exception", se);
			throw se;
		}
	}
	/*
	 *  (non-Javadoc)
	 * @see com.ralrerix.web.portlets.AbstractCredentialManager#save()
	 */
	public void save() throws MSTRPortletException
	{
		try
		{
			// The vault is written only when one of the inherited set flags is true; otherwise it
			// is left untouched, but the flags are still cleared.
			if (isCredentialSet ||
				isDataLocaleSet ||
				isDisplayLocaleSet ||
				isMetadataLocaleSet ||
				isWarehouseDataLocaleSet)
			{
				// create is true, so a missing slot is made here; if creation yields no slot id,
				// the write is skipped without an error.
				String slotId = getSlotId(request, slotName, true);
				if (slotId != null)
				{
					// Example: login u1 with locales 1033, 1033, 1036, 1033 gives
					// u1\n1033\n1033\n1036\n1033, which populate splits back into five parts.
					String userName = userID + LOCALE_SEPERATOR + dataLocaleID+ LOCALE_SEPERATOR + displayLocaleID+ LOCALE_SEPERATOR + metadataLocaleID+ LOCALE_SEPERATOR + warehouseDataLocaleID;
					vaultService.setCredentialSecretUserPassword(slotId, userName, password.toCharArray(), request);
				}
			}
			// Reached whether or not anything was written, so every save that does not throw
			// resets the flags.
			clearFlags();
		}
		catch (PortletException e)
		{
			MSTRPortletException se = new MSTRPortletException(e);
			if (Log.logger.isLoggable(Level.SEVERE))
				Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "Exception", se);
			throw se;
		}
	}
	/*
	 *  (non-Javadoc)
	 * @see com.ralrerix.web.portlets.AbstractCredentialManager#populate()
	 */
	protected void populate() throws MSTRPortletException
	{
		String[] splited = null;
		try
		{
			// When canPopulate rejects the portlet's RalreRix Authentication Mode setting, nothing
			// is read and splited stays null.
			if (canPopulate(request.getPortletSettings().getAttribute("RalreRix Authentication Mode")))
			{
				UserPasswordPassiveCredential userPwdCred = (UserPasswordPassiveCredential)getCredential();
				// If no slot or credential is found, the login and password are blanked, but the
				// locale IDs are left as they were.
				if (userPwdCred == null)
				{
					userID = "";
					password = "";
				}
				else
				{
					// split takes a regex and drops trailing empty strings, so u1\n1033\n\n\n
					// gives only two parts.
					splited = userPwdCred.getUserId().split(LOCALE_SEPERATOR);
					userID = splited[0];
					password = new String(userPwdCred.getPassword());
				}
			}

			// Locale IDs are taken only from a full five-part value; a user id with no separators,
			// or one shortened by split, leaves them unchanged.
			if (splited != null && splited.length == 5)
			{
				dataLocaleID = splited[1];
				displayLocaleID = splited[2];
				metadataLocaleID = splited[3];
				warehouseDataLocaleID = splited[4];
			}
			clearFlags();
		}
		catch (PortletException e)
		{
			MSTRPortletException se = new MSTRPortletException(e);
			if (Log.logger.isLoggable(Level.SEVERE))
				Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", "Exception", se);
			throw se;
		}
	}
	/**
	 * @return
	 * @throws PortletException
	 * @throws MSTRPortletException
	 */
	private PassiveCredential getCredential() throws PortletException, MSTRPortletException
	{
		PassiveCredential result = null;
		String slotId = getSlotId(request, slotName, false);
		if (slotId != null)
		{
			// create is false, so reading never makes a slot. The cast needs the stored credential
			// to be a UserPasswordPassiveCredential.
			result = (UserPasswordPassiveCredential)vaultService.getCredential(slotId, "UserPasswordPassive", new HashMap(), request);
		}
		return result;
	}
	/**
	 * @param resourceName
	 * @return
	 * @throws PortletException
	 * @throws MSTRPortletException
	 */
	private String getSlotId(PortletRequest request, String resourceName, boolean create) throws PortletException, MSTRPortletException
	{
		String result = null;
		Iterator iterator = vaultService.getAccessibleSlots(request);
		while (iterator.hasNext())
		{
			CredentialSlotConfig element = (CredentialSlotConfig)iterator.next();
			// The first match in the vault's iteration order wins. With prefix mstr, a slot named
			// mstr2 also matches.
			if (element.getResourceName().startsWith(resourceName))
			{
				result = element.getSlotId();
				break;
			}
		}
		if (result == null && create)
		{
			result = createNewSlot(request, resourceName);
		}
		return result;
	}
	/**
	 * @param resourceName
	 * @return
	 * @throws PortletException
	 * @throws MSTRPortletException
	 */
	private String createNewSlot(PortletRequest request, String resourceName) throws MSTRPortletException, PortletException
	{
		String result = null;
		// The slot is made with empty hashtables and both boolean options false; a null config
		// gives a null id, which save treats as no slot.
		CredentialSlotConfig config = vaultService.createSlot(resourceName, new Hashtable(), new Hashtable(), false, false, request);
		if (config != null)
			result = config.getSlotId();
		return result;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.ralrerix.web.portlets.AbstractCredentialManager#getHeaders()
	 */
	public HashMap getHeaders()
	{
		HashMap headers = new HashMap();
		// Copies the HTTP headers; for a header with several values, the map holds the one
		// getHeader returns.
		Enumeration names = request.getHeaderNames();
		String name;
		while (names.hasMoreElements())
		{
			name = (String)names.nextElement();
			headers.put(name, request.getHeader(name));
		}
		return headers;
	}
}
