package com.ralrerix.web.objects;

public interface WebVisualizationSettings {

    /**
     * Returns the visualization view mode for this report.
     * 
     * @return the view mode, or 0 if the stored value is not a number
     */
    public int getMode();

    /**
     * Sets the visualization view mode for this report or document.
     * 
     * @param mode the view mode
     */
    public void setMode(int mode);

    /**
     * Returns {@code true} if visualizations are enabled on the report or document.
     * 
     * @return {@code true} if visualizations are enabled on the report or document.
     */
    public boolean isEnabled();

    /**
     * Sets whether visualizations are enabled on the report or document.
     * 
     * @param enabled {@code true} if visualizations are enabled on the report or document.
     */
    public void setEnabled(boolean enabled);

    /**
     * Returns the default visualization title for this report or document.
     * 
     * @return {@code String} visualization title
     */
    public String getSelectedVisualization();

    /**
     * Sets the default visualization title for this report or document.
     * 
     * @param vizTitle visualization title to be set as default
     */
    public void setSelectedVisualization(String vizTitle);

    /**
     * Returns the iPhone visualization title for this report or document.
     * 
     * @return {@code String} visualization title
     */
    public String getSelectedIPhoneVisualization();

    /**
     * Sets the iPhone visualization title for this report or document.
     * 
     * @param iPhoneVizTitle visualization title to be set as default
     */
    public void setSelectedIPhoneVisualization(String iPhoneVizTitle);

    /**
     * Returns the iPad visualization title for this report or document.
     * 
     * @return {@code String} visualization title
     */
    public String getSelectedIPadVisualization();

    /**
     * Sets the iPad visualization title for this report or document.
     * 
     * @param iPadVizTitle visualization title to be set as default
     */
    public void setSelectedIPadVisualization(String iPadVizTitle);

    /**
     * Returns the Android phone visualization title for this report or document.
     * 
     * @return {@code String} visualization title
     */
    public String getSelectedAndroidVisualization();

    /**
     * Sets the Android phone visualization title for this report or document.
     * 
     * @param aPhoneVizTitle visualization title to be set as default
     */
    public void setSelectedAndroidVisualization(String aPhoneVizTitle);

    /**
     * Returns the Android tablet visualization title for this report or document.
     * 
     * @return {@code String} visualization title
     */
    public String getSelectedAndroidTabletVisualization();

    /**
     * Sets the Android tablet visualization title for this report or document.
     * 
     * @param aTabletVizTitle visualization title to be set as default
     */
    public void setSelectedAndroidTabletVisualization(String aTabletVizTitle);

    /**
     * Returns the file name of this report or document.
     * 
     * @return The file name.
     */
    public String getFileName();

    /**
     * Sets the file name of this report or document.
     * 
     * @param fileName the file name
     */
    public void setFileName(String fileName);

    /**
     * @param value
     */
    public void setIncludeMDProps(String value);

    /**
     * @param image
     */
    public void setImage(String image);

    /**
     * @return
     */
    public String getImage();

    public String getProps();

    public void setProps(String props);

    /**
     * {@inheritDoc}
     */
    public void addToList(String title);

    /**
     * {@inheritDoc}
     */
    public void removeFromList(String title);

    /**
     * {@inheritDoc}
     */
    public void clearList();

    /**
     * {@inheritDoc}
     */
    public String[] getVisualizationsList();
}
