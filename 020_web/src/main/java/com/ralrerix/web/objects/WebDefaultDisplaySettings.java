package com.ralrerix.web.objects;

public interface WebDefaultDisplaySettings {

    /** Returns whether the WebDisplaySettings are for default highlighting */
    public boolean useDefaultHighlighting();

    /**
     * Sets whether the WebDisplaySettings are for default highlighting
     * 
     * @param useDefault
     *          is the new value
     */
    public void setUseDefaultHighlighting(boolean useDefault);

    /**
     * Returns whether the WebDisplaySettings are for default selection
     */
    public boolean useDefaultSelection();

    /**
     * Sets whether the WebDisplaySettings are for default selection
     * 
     * @param useDefault
     *          is the new value
     */
    public void setUseDefaultSelection(boolean useDefault);

    /**
     * Returns whether the highlight should be detailed.
     */
    public boolean useDetailedHighlighting();

    /**
     * setUseDetailedHighlighting sets whether the highlight should be detailed.
     */
    public void setUseDetailedHighlighting(boolean detailed);

    /**
     * getElementSource return the current element source, creating it on first use
     * 
     * @return the WebElementSource to use with this display object
     */
    public WebElementSource getElementSource();
}
