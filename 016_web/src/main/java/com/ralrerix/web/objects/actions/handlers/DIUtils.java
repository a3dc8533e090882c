/*
 * Reads the int system-default preference DIAlternativeSessionRequestTimeout, returning -1 when it
 * is absent or when fetching the preferences throws any exception.
 */
package com.ralrerix.web.objects.actions.handlers;

import com.ralrerix.web.preferences.PreferencesMgr;

public class DIUtils
{
    public static int getDIPreferenceRequestTimeout()
    {
        int i = -1;
        try
        {
        	PreferencesMgr mgr = PreferencesMgr.getInstance();
        	i = mgr.getSysDefaultPreferences().getIntValue("DIAlternativeSessionRequestTimeout", -1);
        }
        catch (Exception e)
        {
            
        }
        return i;
    }
}
