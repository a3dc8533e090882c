package com.ralrerix.web.objects;

/**
 * Adds a fixed module ID to a settings collection. WebProjectSettingsGroupImpl.find looks modules
 * up by this ID.
 */
class WebProjectSettingsModuleImpl extends WebProjectSettingsImpl
    implements WebProjectSettingsModule
{

    WebProjectSettingsModuleImpl(WebObjectsFactory wobjectsfactory, int i)
    {
        super(wobjectsfactory);
        id = i;
    }

    public int getModuleID()
    {
        return id;
    }

    int id;
}
