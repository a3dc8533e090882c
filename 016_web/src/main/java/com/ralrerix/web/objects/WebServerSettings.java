package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebServerSettings {

    /**
     * Gets the number of settings in the collection.
     * @return The number of settings in the collection.
     */
    public int size();

    public WebServerSetting get(int index);

    public WebServerSetting getItemByID(int id);

    public Enumeration elements();

    public boolean contains(int id);
}
