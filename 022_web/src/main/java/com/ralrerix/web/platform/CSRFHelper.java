/*
 * Reads CSRF switches from the system default preferences and combines them into decisions about
 * token checks, tokens exposed on URLs and user override. Every public check reads its flags
 * through isFlagEnabled. Turning on both validateRandNum and invalidateRandNumOnURL makes
 * errorOnExposedTokens return true and allowUserOverride return false.
 */
package com.ralrerix.web.platform;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

public class CSRFHelper
{
    public static final String PROPERTY_CSRF_PROTECTION_ENABLED = "validateRandNum";
    public static final String PROPERTY_OVERRIDE_CSRF_CHECK_FAIL = "allowRandNumUserOverride";
    public static final String PROPERTY_ALLOW_RAND_NUM_ON_URL = "allowRandNumOnURL";
    public static final String PROPERTY_INVALIDATE_RAND_NUM_ON_URL = "invalidateRandNumOnURL";

    public static boolean isCSRFEnabled()
    {
        return isFlagEnabled( PROPERTY_CSRF_PROTECTION_ENABLED, false);
    }
    
    public static boolean invalidateExposedTokens()
    {
        return isFlagEnabled( PROPERTY_INVALIDATE_RAND_NUM_ON_URL, false);
    }
    
    public static boolean errorOnExposedTokens()
    {
        // This pairing takes precedence, so allowRandNumOnURL is not consulted here.
        if ( isCSRFEnabled() && invalidateExposedTokens() )
            return true;
        
        return !isFlagEnabled( PROPERTY_ALLOW_RAND_NUM_ON_URL, true);        
    }
    
    public static boolean allowUserOverride()
    {
        if ( isCSRFEnabled() && invalidateExposedTokens() )
            return false;
        return isFlagEnabled( PROPERTY_OVERRIDE_CSRF_CHECK_FAIL, false);
    }
    
    /**
     * _default is returned only when reading preferences throws; a missing value or anything but
     * "1" yields false, so an unset allowRandNumOnURL makes errorOnExposedTokens return true.
     */
    private static boolean isFlagEnabled(String property, boolean _default)
    {
        boolean result = _default;
        try
        {
            PreferencesMgr preferencesMgr = PreferencesMgr.getInstance();

            // convert 1 to true and anything else to false.
            result = "1".equals(preferencesMgr.getSysDefaultPreferences().getValue(property));
        } catch ( PreferencesException pex )
        {
            // The failure is logged and not propagated, so callers get the default.
            Log.logger.logp(Level.WARNING, "", "isFlagEnabled", pex.getMessage());
        }
        
        return result;
    }
}
