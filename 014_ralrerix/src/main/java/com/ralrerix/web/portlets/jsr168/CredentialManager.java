package com.ralrerix.web.portlets.jsr168;

import com.ralrerix.web.portlets.AbstractCredentialManager;
import com.ralrerix.web.portlets.IPortlet;
import com.ralrerix.web.portlets.MSTRPortletException;

import java.util.Enumeration;
import java.util.HashMap;

import javax.portlet.PortletRequest;

class CredentialManager extends AbstractCredentialManager
{
	// JSR 168 javax.portlet.PortletRequest
	private javax.portlet.PortletRequest v_portletRequest;

	CredentialManager(IPortlet i_portlet, PortletRequest i_portletRequest) throws MSTRPortletException 
	{
		super(i_portlet, i_portletRequest);
		v_portletRequest = i_portletRequest;
		portalLocale = v_portletRequest.getLocale();
		populate();
	}

	/**
	 * Saves the username, password, and locale to the portlet preferences if necessary.
	 *
	 * @throws MSTRPortletException thrown if there was an error with the CredentialManager
	 */
	public void save() throws MSTRPortletException 
	{
		javax.portlet.PortletPreferences portletPreferences = v_portletRequest.getPreferences();

		// Determine is there is something to save
		try 
		{
			// Set preference values if necessary
			if(isCredentialSet)
			{
				portletPreferences.setValue("UID", userID);
				portletPreferences.setValue("PWD", password);
			}

			if(isDataLocaleSet)
			{
				portletPreferences.setValue("DataLocale", dataLocaleID);
			}
			
			if(isDisplayLocaleSet)
			{
				portletPreferences.setValue("DisplayLocale", displayLocaleID);
			}
			
			if(isMetadataLocaleSet)
			{
				portletPreferences.setValue("MetadataLocale", metadataLocaleID);
			}
			
			if(isWarehouseDataLocaleSet)
			{
				portletPreferences.setValue("WarehouseDataLocale", warehouseDataLocaleID);
			}

			// Save the portlet preferences
			if(isCredentialSet || isDataLocaleSet || isDisplayLocaleSet || isMetadataLocaleSet || isWarehouseDataLocaleSet)
			{
				portletPreferences.store();
			}
		}
		catch (Exception e)
		{
			throw new MSTRPortletException(e);
		}
	}

	/**
	 * Retrieves the username, password, and locale IDs to instance variables
	 * from the portlet preferences.
	 *
	 * @throws MSTRPortletException thrown if there was an error with the CredentialManager
	 */
	protected void populate() throws MSTRPortletException
	{
		javax.portlet.PortletPreferences portletPreferences = v_portletRequest.getPreferences();

		//Read the credentials only if the configured authentication mode allows it
		if (canPopulate(portletPreferences.getValue("RalreRix Authentication Mode", "1")))
		{
			userID    = portletPreferences.getValue("UID", "");
			password  = portletPreferences.getValue("PWD", "");
		}

		dataLocaleID = portletPreferences.getValue("DataLocale", defaultLocaleID);
		displayLocaleID = portletPreferences.getValue("DisplayLocale", defaultLocaleID);
		metadataLocaleID = portletPreferences.getValue("MetadataLocale", defaultLocaleID);
		warehouseDataLocaleID = portletPreferences.getValue("WarehouseDataLocale", defaultLocaleID);
	}

	/**
	 * Returns a HashMap of all properties of the portlet request.
	 * The name of the header is held in the HashMap key, the value of the header is held
	 * in the HashMap value.
	 *
	 * @return HashMap containing all properties of the portlet request
	 */
	public java.util.HashMap getHeaders()
	{
		java.util.HashMap headerMap = new HashMap();
		Enumeration p = v_portletRequest.getPropertyNames();
		while(p.hasMoreElements())
		{
			String key = (String)p.nextElement();
			headerMap.put(key, v_portletRequest.getProperty(key));
		}
		return headerMap;
	}
}
