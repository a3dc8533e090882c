/*
 * Holds a project's settings in insertion order. Lookup by setting ID is a linear scan that throws
 * IllegalArgumentException on a miss, and contains is built on top of that lookup. add is
 * package-private and does not check for duplicate IDs, so getItemByID returns the earliest
 * setting with a given ID.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

class WebProjectSettingsImpl
    implements WebProjectSettings
{

    WebProjectSettingsImpl(WebObjectsFactory wobjectsfactory)
    {
        settingList = new ArrayList();
    }

    public int size()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingsImpl", "size", "ENTRY");
        int i;
        try
        {
            i = settingList.size();
        }
        finally
        {
            // The logged size is read again from the list instead of reusing i. Without concurrent
            // changes the two values are the same.
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingsImpl", "size", "RETURN", String.valueOf(settingList.size()));
        }
        return i;
    }

    public WebProjectSetting get(int i)
    {
        WebProjectSetting webprojectsetting = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingsImpl", "get", "ENTRY", String.valueOf(i));
        try
        {
            webprojectsetting = (WebProjectSetting)settingList.get(i);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingsImpl", "get", "RETURN", webprojectsetting);
        }
        return webprojectsetting;
    }

    /**
     * Unlike get, this matches on getID() rather than on list position. When no setting matches,
     * it throws instead of returning null.
     */
    public WebProjectSetting getItemByID(int i)
    {
        WebProjectSetting webprojectsetting = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingsImpl", "getItemByID", "ENTRY", String.valueOf(i));
        try
        {
            for (int k = 0; k < settingList.size(); k++)
            {
                WebProjectSetting candidate = (WebProjectSetting)settingList.get(k);
                if (candidate.getID() == i)
                {
                    webprojectsetting = candidate;
                    return webprojectsetting;
                }
            }

            throw new IllegalArgumentException("Item with id " + i + " does not exist in the collection.");
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingsImpl", "getItemByID", "RETURN", webprojectsetting);
        }
    }

    public Enumeration elements()
    {
        Enumeration enumeration = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingsImpl", "elements", "ENTRY");
        try
        {
            enumeration = Collections.enumeration(settingList);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingsImpl", "elements", "RETURN", enumeration);
        }
        return enumeration;
    }

    /**
     * Presence is decided by whether getItemByID throws. flag is assigned inside each return so
     * that the finally block logs the result that was actually returned.
     */
    public boolean contains(int i)
    {
        boolean flag = false;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingsImpl", "contains", "ENTRY", String.valueOf(i));
        try
        {
            getItemByID(i);
            return flag = true;
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            return flag = false;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingsImpl", "contains", "RETURN", String.valueOf(flag));
        }
    }

    void add(WebProjectSettingImpl webprojectsettingimpl)
    {
        settingList.add(webprojectsettingimpl);
    }

    private ArrayList settingList;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectSettingsImpl";
}
