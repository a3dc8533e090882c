/*
 * Decides whether a project logs in through Usher by combining login-mode preferences with the
 * session's Usher settings. isUsherProject first reads the enabled login-mode mask, then asks the
 * session helper whether Usher is configured. If Usher is configured, it accepts either the
 * login-mode bit together with trusted provider id 5, or an enabled second factor. The private
 * helpers activate the session before querying it and report false on WebObjectsException.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

public class UsherProjectUtils
{
    private static boolean hasUsherConfiguration(String projectGuid, int idType, WebIServerSession info)
    {
        try
        {
            info.setActive();
            return info.getUsherSessionHelper().hasUsherConfiguration();
        }
        catch (WebObjectsException e)
        {
            return false;
        }
    }

    
    private static boolean hasUsher2ndFactor(String projectGuid, int idType, WebIServerSession info)
    {
        try
        {
            info.setActive();
            return info.getUsherSessionHelper().is2ndFactorEnabled();
        }
        catch (WebObjectsException e)
        {
            return false;
        }
    }

    public static boolean isUsherProject(String projectName, String projectID, int idType,
                                         WebIServerSession info, Preferences conn)
    {
        PreferencesMgr prefMgr = null;
        int iEnabledLoginModes = 0;
        int loginMode =0x0040;
        try
        {
            prefMgr = PreferencesMgr.getInstance();
            Preferences prefs = prefMgr.getSysDefaultPreferences(projectName,projectID);
            Boolean isLogin = false;  
            // When overrideProjectLoginModes is true the mask comes from the system level,
            // otherwise from the project level; 0 is the fallback passed to fixInt.
            if (Boolean.parseBoolean(prefs.getValue("overrideProjectLoginModes")))
            {
            	iEnabledLoginModes = HTTPHelper.fixInt(
                        prefs.getValueFrom("enabledloginmode", EnumPreferenceLevels.SYSTEM), 0);;
            }
            else
            {
            	iEnabledLoginModes = HTTPHelper.fixInt(prefs.getValueFrom("enabledloginmode",
                        EnumPreferenceLevels.PROJECT), 0);
            }
            if (hasUsherConfiguration(projectName, idType, info))
            {
            	// Bit 0x0040 must be set in the mask: a mask of 0x0041 ANDs to 0x0040 and goes on
            	// to the provider check, while 0x0001 ANDs to 0 and skips it.
            	if((iEnabledLoginModes & loginMode)!=0)
            	{
            		int trustedProviderId = 5;
            		//for Usher2nd factor the trustedAuthProvider preference is not set as 5
					isLogin = (Integer.parseInt(prefs.getValue("trustedAuthProvider"))
	            			== trustedProviderId);
            	}
            	// The second factor is consulted only when the provider check did not already
            	// succeed, including when the mode bit was unset.
            	if(!isLogin) 
            	{
            		isLogin = hasUsher2ndFactor(projectName, idType, info);
            	}
            }
            return isLogin;
        }
        catch (PreferencesException e)
        {
            return false;
        }
    }
}
