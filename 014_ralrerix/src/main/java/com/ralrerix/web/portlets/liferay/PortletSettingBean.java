/*
 * Fills a SettingBean from portlet preferences: each preference name is copied with its value. The
 * two-source constructor then lets a chosen set of user parameters overwrite those copied
 * defaults. Order matters, because a user value only wins if it is set after the default for the
 * same key.
 */
package com.ralrerix.web.portlets.liferay;

import com.ralrerix.web.portlets.SettingBean;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

import javax.portlet.PortletPreferences;

public class PortletSettingBean extends SettingBean {
    
    /**
     * constructor
     * 
     * @param portletPrefs
     */
    public PortletSettingBean(PortletPreferences portletPrefs){
        populate(portletPrefs);
    }
    
    public PortletSettingBean(PortletPreferences defaultPortletPrefs, PortletPreferences userPortletPrefs,
            Set userSettingParams){
        populate(defaultPortletPrefs);
        populateUserSettingParameters(userPortletPrefs, userSettingParams);
    }

    private void populate(PortletPreferences portletPrefs) {
        if(portletPrefs == null){
            return;
        }

        Enumeration keys = portletPrefs.getNames();
        while (keys.hasMoreElements()) {                                    
            // Names are cast to String; the empty-string default means a preference with no value
            // is stored as "" rather than skipped.
            String key = (String) keys.nextElement();
            set(key , portletPrefs.getValue(key, ""));
        }
    }
    
    /**
     * If user portlet preference is null or does not contain the parameter we
     * skip changing the parameter in our parameter list.
     * 
     * @param userPortletPrefs
     * @param userSettingParams
     */
    private void populateUserSettingParameters(PortletPreferences userPortletPrefs, Set userSettingParams) {
        // Either null leaves the admin defaults unchanged.
        if(userPortletPrefs == null || userSettingParams== null){
            return;
        }
        
        Iterator it = userSettingParams.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // The null default separates an unset user preference from an empty one: only an unset
            // one is skipped, so an empty user value still replaces the default.
            String value = userPortletPrefs.getValue(key, null);
            if (value == null) {
                continue;
            } 
        
            set(key, value);
        }
    }

}
