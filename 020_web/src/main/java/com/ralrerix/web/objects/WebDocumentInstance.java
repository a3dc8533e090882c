package com.ralrerix.web.objects;

public interface WebDocumentInstance extends WebResultSetInstance {

    public int getStateID();

    public boolean isModified();

    public String getResults() throws WebObjectsException;

    public int pollStatus() throws WebObjectsException;

    public int getStatus() throws WebObjectsException;

    public int pollStatusOnly() throws WebObjectsException;

    public WebDocReportInstances getDocReportInstances() throws WebObjectsException, IllegalArgumentException;

    public WebDocumentMessage getMessage() throws WebObjectsException;

    public WebDocumentMessage getMessage(boolean populate) throws WebObjectsException;

    public WebObjectInfo saveAs(WebFolder folder, String name, String description) throws WebObjectsException;

    public byte[] getPDFData() throws WebObjectsException;

    /**
     * Valid modes are 1, 2 and 3, each with its own result flags. Any other value throws and leaves
     * the state unchanged. Changing the mode flushes the cached results and prompts. Setting the
     * current mode again does nothing, so the flags are not reset.
     */
    public void setViewMode(int viewMode);

    public int getViewMode();

    public WebVisualizationSettings getVisualizationSettings();

    public WebViewMediaSettings getViewMediaSettings() throws WebObjectsException;

    public String getIconPath() throws WebObjectsException;

    public void setIconPath(String arg) throws WebObjectsException;
}
