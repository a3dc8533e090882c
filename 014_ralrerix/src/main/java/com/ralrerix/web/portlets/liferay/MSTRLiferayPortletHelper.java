/*
 * Extends the generic external portlet helper so that saving user or admin settings also sets the
 * Liferay flags that MSTRExternalPortlet checks when choosing between default and saved
 * preferences. Each save runs the inherited save, sets its flag to "true" and stores the
 * preferences.
 */
package com.ralrerix.web.portlets.liferay;

import com.ralrerix.web.portlets.IExternalPortlet;
import com.ralrerix.web.portlets.IExternalPortletHelper;
import com.ralrerix.web.portlets.IPortlet;
import com.ralrerix.web.portlets.MSTRExternalPortletHelper;
import com.ralrerix.web.portlets.MSTRPortletException;

import java.util.Set;

/**  
 * <code>MSTRLiferayPortletHelper</code> is the Liferay specific portlet helper
 * that records when user and admin settings have been saved.
 */

public class MSTRLiferayPortletHelper extends MSTRExternalPortletHelper
                                      implements IExternalPortletHelper
{

    public MSTRLiferayPortletHelper( IPortlet portlet )
    {
        super(portlet);
    }

    /**
     * Overridden so that MSTRExternalPortlet, in this package, can call it; the inherited
     * protected method cannot be reached from there.
     */
    protected Set getUserSettingParameters()
    {
        return super.getUserSettingParameters();
    }
        
    protected void saveUserSettings(Object nativeRequest)
                throws MSTRPortletException
    {
        IExternalPortlet externalPortlet = (IExternalPortlet)this.getPortlet();
        // Copies the admin "Personal User Parameter Template" into the user's instance preferences
        // before the inherited save runs.
        externalPortlet.setPortletInstanceAttribute(
            nativeRequest,
            "Personal User Parameter Template", 
            (String)externalPortlet.getPortletAdminInstanceAttribute(
                nativeRequest,
                "Personal User Parameter Template"
                )
            );
        
        super.saveUserSettings(nativeRequest);
        // The flag is set after the inherited save, so a first save that throws leaves
        // getPortletSettingBean using admin values only.
        externalPortlet.setPortletInstanceAttribute(
            nativeRequest, 
            EnumLiferayPortletParameterNames.FLAG_USER_SETTINGS_SAVED, 
            "true");
        externalPortlet.storePortletInstance(nativeRequest);
    }
    
    protected void saveAdminSettings(Object nativeRequest) 
                throws MSTRPortletException
    {
        IExternalPortlet externalPortlet = (IExternalPortlet)this.getPortlet();

        super.saveAdminSettings(nativeRequest);
        
        externalPortlet.setPortletAdminInstanceAttribute(
            nativeRequest, 
            EnumLiferayPortletParameterNames.FLAG_ADMIN_SETTINGS_SAVED, 
            "true");
        externalPortlet.storePortletAdminInstance(nativeRequest);
    }
}
