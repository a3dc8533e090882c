package com.ralrerix.web.objects;

public interface WebReportPlainTextExportSettings extends WebReportExportSettings {

    public void setSeparator(String separator);

    public String getSeparator();

    public void setValuePrefix(String valuePrefix);

    public String getValuePrefix();

    public void setValuePostfix(String valuePostfix);

    public String getValuePostfix();

    public void setHeaderPrefix(String headerPrefix);

    public String getHeaderPrefix();

    public void setHeaderPostfix(String headerPostfix);

    public String getHeaderPostfix();

    public void setDisplayAttributeForm(boolean displayForm);

    public boolean getDisplayAttributeForm();

    public void setExportFormat(int exportFormat);

    public int getExportFormat();

    /**
     * Sets the format the server writes the export in, leaving the export format (and so the
     * execution mode) as it is.
     */
    public void setFormatType(int formatType);

    public void setLayout(String layout);

    public String getLayout();

    public void setTrimWarehouseData(boolean trimData);

    public void setShowHeaderAndFooter(boolean show);

    public boolean isShowHeaderAndFooter();

    /**
     * Set the version of Excel that the export algorithm should output.
     * 
     * @param version  One of {@link EnumExcelVersion} (1 to 5).
     */
    public void setVersion(int version);

    /**
     * Gets the version of Excel that the export algorithm should output.
     * 
     * @return  One of {@link EnumExcelVersion}
     */
    public int getVersion();
}
