package com.ralrerix.web.objects;

public interface WebServerSetting {

    /**
     * This method returns the Setting identifier as an int value
     *
     * @return 	int The ID of this Setting.
     *
     **/
    public int getID();

    /**
     * Returns the data type of this setting
     *
     * @return 	EnumPropertyType
     */
    public int getDataType();

    /**
     * This is the value of the Setting.
     *
     * Return value is the raw value of the Setting. You must know the data type to
     * make sense of this String.
     *
     * @return 	String Value of the Setting.
     *
     *
     **/
    public String getValue();

    /**
     * Sets the value for this setting.
     *
     *
     * @param newVal String The new Value of the Setting.
     *
     *
     **/
    public void setValue(String newVal);
}
