/*
 * Holds one setting of a project reference: a numeric ID, a data type and a string value. Reads
 * return the stored fields. setValue first records the change on the server definition's delta,
 * keyed by the owning project's ID, the setting ID and the data type, and only then updates the
 * local value.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

class WebProjectSettingImpl
    implements WebProjectSetting
{

    /**
     * The factory argument is not kept. The owner server definition and the owner project are
     * needed later, when setValue records a delta.
     */
    WebProjectSettingImpl(WebObjectsFactory wobjectsfactory, WebServerDefImpl webserverdefimpl, WebProjectReferenceImpl webprojectreferenceimpl, int settingId, int settingDataType, String settingValue)
    {
        ownerServerDef = webserverdefimpl;
        ownerProject = webprojectreferenceimpl;
        id = settingId;
        dataType = settingDataType;
        value = settingValue;
    }

    public int getID()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingImpl", "getID", "Property value", String.valueOf(id));
        return id;
    }

    public int getDataType()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingImpl", "getDataType", "Property value", String.valueOf(dataType));
        return dataType;
    }

    public String getValue()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingImpl", "getValue", "Property value", String.valueOf(value));
        return value;
    }

    public void setValue(String s)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingImpl", "setValue", "ENTRY", s);
        try
        {
            // The delta is appended before the local value changes. If the append throws, getValue
            // still returns the old value.
            ownerServerDef.getServerDefDelta().appendSetProjectSetting(ownerProject.getProjectDSSID(), id, dataType, s);
            value = s;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectSettingImpl", "setValue", "RETURN");
        }
    }

    WebServerDefImpl ownerServerDef;
    WebProjectReferenceImpl ownerProject;
    int id;
    int dataType;
    String value;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectSettingImpl";
}
