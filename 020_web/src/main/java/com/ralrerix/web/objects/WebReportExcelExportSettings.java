/*
 * Excel export settings, on top of the common export settings: layout and outline strings, graph
 * URL and type, version, Office refresh, and the separate-sheet and header/footer switches.
 */
package com.ralrerix.web.objects;

public interface WebReportExcelExportSettings extends WebReportExportSettings {

    public void setLayout(String layout);

    public String getLayout();

    public void setOutlineState(String outline);

    public String getOutlineState();

    public void setGraphURL(String url);

    public String getGraphURL();

    /**
     * The matching getter is isOfficeRefreshAllowed, not isOfficeRefresh.
     */
    public void setOfficeRefresh(boolean enable);

    public boolean isOfficeRefreshAllowed();

    /**
     * Only versions 1 to 5 are accepted. An out-of-range value throws and keeps the previous
     * version.
     */
    public void setVersion(int version);

    public int getVersion();

    public void setGraphType(int graphType);

    public int getGraphType();

    public void setSeparateSheets(boolean separateSheets);

    public void setShowHeaderAndFooter(boolean showHeaderAndFooter);

    public boolean isShowHeaderAndFooter();
}
