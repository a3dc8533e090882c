package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebProjectSettings {

    public int size();

    public WebProjectSetting get(int i);

    /**
     * Linear scan by setting ID; throws IllegalArgumentException when absent instead of returning
     * null.
     */
    public WebProjectSetting getItemByID(int i);

    public Enumeration elements();

    /**
     * Implemented through getItemByID, so a missing ID is reported by catching its
     * IllegalArgumentException and returning false.
     */
    public boolean contains(int i);
}
