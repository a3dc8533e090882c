package com.ralrerix.web.objects;

/**
 * Visualization settings of a document instance, read from and written to the document's
 * "Visualization" property set. Every change to the view mode, the enabled flag or a selected
 * visualization also rewrites the document's abbreviation, which records these settings.
 */
class RWVisualizationSettingsImpl extends WebVisualizationSettingsImpl
{
    private RWInstanceImpl rwInstance;

    RWVisualizationSettingsImpl(WebPropertySet props, RWInstanceImpl rwInstance)
    {
        super(props);
        this.rwInstance = rwInstance;
    }

    public void setMode(int mode)
    {
        super.setMode(mode);
        updateAbbreviation();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        updateAbbreviation();
    }

    public void setSelectedVisualization(String vizTitle)
    {
        super.setSelectedVisualization(vizTitle);
        updateAbbreviation();
    }

    public void setSelectedIPhoneVisualization(String iPhoneVizTitle)
    {
        super.setSelectedIPhoneVisualization(iPhoneVizTitle);
        updateAbbreviation();
    }

    public void setSelectedIPadVisualization(String iPadVizTitle)
    {
        super.setSelectedIPadVisualization(iPadVizTitle);
        updateAbbreviation();
    }

    public void setSelectedAndroidVisualization(String aPhoneVizTitle)
    {
        super.setSelectedAndroidVisualization(aPhoneVizTitle);
        updateAbbreviation();
    }

    public void setSelectedAndroidTabletVisualization(String aTabletVizTitle)
    {
        super.setSelectedAndroidTabletVisualization(aTabletVizTitle);
        updateAbbreviation();
    }

    private void updateAbbreviation()
    {
        this.rwInstance.setAbbreviation(generateAbbreviation());
    }
}
