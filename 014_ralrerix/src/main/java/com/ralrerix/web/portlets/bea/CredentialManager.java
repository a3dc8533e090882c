/*
 * Loads and stores a portal user's RalreRix login and locale settings in the BEA user profile,
 * under the property set MSTR and keyed by the remote user name. The constructor calls populate at
 * once, so the inherited fields (userID, password and the four locale IDs) are filled before any
 * caller gets the object. save writes the same six keys back. Both do nothing when the request has
 * no remote user, and any profile failure is rethrown as MSTRPortletException.
 */
package com.ralrerix.web.portlets.bea;

import com.bea.p13n.usermgmt.profile.ProfileFactory;
import com.bea.p13n.usermgmt.profile.ProfileWrapper;
import com.ralrerix.web.portlets.AbstractCredentialManager;
import com.ralrerix.web.portlets.IPortlet;
import com.ralrerix.web.portlets.MSTRPortletException;

import java.util.Enumeration;
import java.util.HashMap;

import javax.portlet.PortletRequest;

/**
* <p>
*
* CredentialManager is a proprietary implementation of the CredentialManager.  The
* current implementation uses the standard user profile API from BEA.
* <p>
*/
class CredentialManager extends AbstractCredentialManager
{

	/**
	 * Kept so that populate, save and getHeaders all work on the request given at construction.
	 */
	private PortletRequest request;
	private final static String PROPERTY_SET_NAME = "MSTR";
	
	/**
	* @param portlet
	* @param request
	* @throws MSTRPortletException
	*/
	CredentialManager(IPortlet portlet, PortletRequest request) throws MSTRPortletException
	{
		super(portlet, request);
		 // set the request
		this.request = request;
		portalLocale = request.getLocale();
		// populate reads this.request, so the field has to be assigned above before this call.
		populate();
	}
		
	/*
	 *  (non-Javadoc)
	 * @see com.ralrerix.web.portlets.AbstractCredentialManager#save()
	 */
	public void save() throws MSTRPortletException
	{
		
		String userName = request.getRemoteUser();
		// With no signed-in user nothing is written and no error is raised.
		if (userName != null)
		{
			try
			{
				// A failure in this lookup or in any setter below is wrapped as
				// MSTRPortletException.
				ProfileWrapper profile = ProfileFactory.getProfile(userName, null);
				profile.setProperty(PROPERTY_SET_NAME, "UID", userID);
				profile.setProperty(PROPERTY_SET_NAME, "PWD", password);
				profile.setProperty(PROPERTY_SET_NAME, "DataLocale", dataLocaleID);
				profile.setProperty(PROPERTY_SET_NAME, "DisplayLocale", displayLocaleID);
				profile.setProperty(PROPERTY_SET_NAME, "MetadataLocale", metadataLocaleID);
				profile.setProperty(PROPERTY_SET_NAME, "WarehouseDataLocale", warehouseDataLocaleID);

			}
			catch (Exception e)
			{
				throw new MSTRPortletException(e);
			}	

		}
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ralrerix.web.portlets.AbstractCredentialManager#populate()
	 */
	protected void populate() throws MSTRPortletException
	{
		String userName = request.getRemoteUser();
		// Without a remote user the inherited fields keep whatever values they already held.
		if (userName != null)
		{
			try
			{
				ProfileWrapper profile = ProfileFactory.getProfile(userName, null);
				// Each key matches one that save writes, so a saved value returns to the same
				// field the next time an instance is built.
				userID = profile.getPropertyAsString(PROPERTY_SET_NAME, "UID");
				password = profile.getPropertyAsString(PROPERTY_SET_NAME, "PWD");
				dataLocaleID = profile.getPropertyAsString(PROPERTY_SET_NAME, "DataLocale");
				displayLocaleID = profile.getPropertyAsString(PROPERTY_SET_NAME, "DisplayLocale");
				metadataLocaleID = profile.getPropertyAsString(PROPERTY_SET_NAME, "MetadataLocale");
				warehouseDataLocaleID = profile.getPropertyAsString(PROPERTY_SET_NAME, "WarehouseDataLocale");

			}
			catch (Exception e)
			{
				throw new MSTRPortletException(e);
			}	

		}
	}
		
	/*
	 *  (non-Javadoc)
	 * @see com.ralrerix.web.portlets.AbstractCredentialManager#getHeaders()
	 */
	public HashMap getHeaders()
	{
		HashMap headers = new HashMap();
		// These are portlet request properties; getProperty gives a single value per name, the
		// first when a property has several.
		Enumeration names = request.getPropertyNames();
		String name;
		while (names.hasMoreElements())
		{
			name = (String)names.nextElement();
			headers.put(name, request.getProperty(name));
		}
		return headers;
	}
}
