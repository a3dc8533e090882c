/*
 * A set of project settings, as WebProjectSettings offers, that also carries a module ID.
 */
package com.ralrerix.web.objects;

public interface WebProjectSettingsModule extends WebProjectSettings {

    public int getModuleID();
}
