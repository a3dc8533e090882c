package com.ralrerix.web.objects;

public interface WebProjectSettingsGroup {

    public boolean contains(int i);

    public WebProjectSettingsModule get(int i);

    /**
     * Throws IllegalArgumentException when no module has the ID, instead of returning null.
     */
    public WebProjectSettingsModule getItemByModuleID(int i) throws IllegalArgumentException;

    public int size();
}
