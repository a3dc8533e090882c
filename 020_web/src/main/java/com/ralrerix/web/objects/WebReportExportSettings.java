package com.ralrerix.web.objects;

public interface WebReportExportSettings extends com.ralrerix.utils.serialization.Persistable {

    /**
     * Returns the export mode for requests.
     * 
     * @return the export mode
     */
    public int getMode();

    /**
     * Sets the execution mode used to perform new requests.
     * 
     * @param mode
     *            the export mode
     */
    public void setMode(int mode);

    /**
     * Returns the viewMode for requests.
     * 
     */
    public int getViewMode();

    /**
     * Set the view mode for requests.
     * 
     * @param viewMode
     */
    public void setViewMode(int viewMode);

    /**
     * returns a set of configurable properties
     * 
     * @label get custom properties
     * @return a property set
     */
    public WebPropertySet getCustomProperties();
}
