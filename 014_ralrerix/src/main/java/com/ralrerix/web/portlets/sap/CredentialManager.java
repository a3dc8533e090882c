/*
 * Loads and stores a portal user's mapped logon data for one system alias, and exposes the current
 * request's headers. The constructor fetches the mapping record for the request's user and alias,
 * then populate() copies its user, password and locale values into the inherited fields. save()
 * writes those fields back only when an inherited change flag is set, and both methods clear the
 * flags afterwards.
 */
package com.ralrerix.web.portlets.sap;

import com.ralrerix.web.portlets.AbstractCredentialManager;
import com.ralrerix.web.portlets.IPortlet;
import com.ralrerix.web.portlets.Log;
import com.ralrerix.web.portlets.MSTRPortletException;
import com.sap.security.api.IUser;
import com.sap.security.api.umap.IUserMappingData;
import com.sap.security.api.umap.NoLogonDataAvailableException;
import com.sapportals.portal.prt.component.IPortalComponentRequest;
import com.sapportals.portal.prt.runtime.PortalRuntime;
import com.sapportals.portal.prt.service.usermapping.IUserMappingService;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

class CredentialManager extends AbstractCredentialManager
{

    /**
     * Resolved once, when the class loads, from the portal runtime's user-mapping service, and
     * shared by every instance.
     */
    private static IUserMappingService iums = (IUserMappingService)PortalRuntime.getRuntimeResources().getService("com.sap.portal.usermapping.user_mapping");
    private IUser iuser;
    private String alias;
    private IUserMappingData iumd;
    private IPortalComponentRequest request;

    CredentialManager(IPortlet parent, IPortalComponentRequest request, String alias)
        throws MSTRPortletException
    {
        super(parent, request);
        iumd = null;
        iuser = request.getUser();
        this.alias = alias;
        portalLocale = request.getLocale();
        this.request = request;
        {
            try
            {
                iumd = iums.getMappingData(this.alias, iuser);
            }
            catch(Exception ex)
            {
                // Lookup failures are wrapped, logged as severe and rethrown, so populate() never
                // runs unless the lookup has completed.
                MSTRPortletException mex = new MSTRPortletException(ex);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "<init>", "Exception", mex);
                throw mex;
            }
            populate();
            return;
        }
    }

    public void save()
        throws MSTRPortletException
    {
        try
        {
            Map map = new HashMap();
            map.put("user", userID);
            map.put("mappedpassword", password);
            // User and password always go into the map, but each locale goes in only when its flag
            // is set.
            if(isDataLocaleSet)
                map.put("DataLocale", dataLocaleID);
            if(isDisplayLocaleSet)
                map.put("DisplayLocale", displayLocaleID);
            if(isMetadataLocaleSet)
                map.put("MetadataLocale", metadataLocaleID);
            if(isWarehouseDataLocaleSet)
                map.put("WarehouseDataLocale", warehouseDataLocaleID);
            // Nothing is written without a change flag or without a mapping record, and the flags
            // are cleared either way.
            if((isCredentialSet || isDataLocaleSet || isDisplayLocaleSet || isMetadataLocaleSet || isWarehouseDataLocaleSet) && iumd != null)
                iumd.storeLogonData(map);
            clearFlags();
        }
        catch(IOException ex)
        {
            MSTRPortletException mex = new MSTRPortletException(ex);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "Exception", mex);
            throw mex;
        }
    }

    protected void populate()
        throws MSTRPortletException
    {
        Map map = new HashMap();
        try
        {
            if(iumd != null)
                iumd.enrich(map);
        }
        catch(NoLogonDataAvailableException ex)
        {
            // With no logon data stored yet, save() is tried with the current fields; the map
            // stays empty, so every value read below becomes null.
            save();
        }
        // User ID and password are taken from the record only when the profile's authentication
        // mode allows it; the locales are always replaced.
        if(canPopulate(request.getComponentContext().getProfile().getProperty("RalreRix Authentication Mode")))
        {
            userID = (String)map.get("user");
            password = (String)map.get("mappedpassword");
        }
        dataLocaleID = (String)map.get("DataLocale");
        displayLocaleID = (String)map.get("DisplayLocale");
        metadataLocaleID = (String)map.get("MetadataLocale");
        warehouseDataLocaleID = (String)map.get("WarehouseDataLocale");
        clearFlags();
    }

    public HashMap getHeaders() {
        HashMap result = new HashMap();
        Enumeration e = request.getServletRequest().getHeaderNames();
        while (e.hasMoreElements())
        {
            // getHeader gives one value per name, so a header sent several times keeps only its
            // first value.
            String key = (String) e.nextElement();
            result.put(key, request.getServletRequest().getHeader(key));
        }
        return result;
    }
}
