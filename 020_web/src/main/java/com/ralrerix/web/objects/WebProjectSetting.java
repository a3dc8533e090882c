package com.ralrerix.web.objects;

public interface WebProjectSetting {

    public int getID();

    public int getDataType();

    public String getValue();

    /**
     * The delta is appended before the local value changes, so if appending throws, the old value
     * stays; the setting's fixed ID and data type go with the new value.
     */
    public void setValue(String s);
}
