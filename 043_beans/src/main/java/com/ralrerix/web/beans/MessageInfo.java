package com.ralrerix.web.beans;

public interface MessageInfo extends com.ralrerix.utils.config.ConfigurationElement {

    public String getLocaleId();

    public String getCountry();

    public String getLanguage();

    public String getDesc();

    public String getDescId();

    public String getCharSet();

    public String getCharSetExcel();

    /**
     * Get the help locale ID
     * When the first parameter is true, we retrieve the first locale id in the string.
     * When it's false, we retrieve the second locale id.
     */
    public String getHelpLocaleId(boolean isClientHelpId );

    public int getCodePage();

    public int getCodePageExcel();

    public String getVariant();
}
