package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.util.StringTokenizer;

/**
 * A basic implementation of the {@link WebVisualizationSettings} class.
 */
public class WebVisualizationSettingsImpl extends AbstractVisualizationSettings
{
    private static final String CLASS_NAME = "com.ralrerix.web.objects.WebVisualizationSettingsImpl";
    private WebPropertySet visualizationProps;

    private String _image;

    WebVisualizationSettingsImpl(WebPropertySet props)
    {
        this.visualizationProps = props;
    }

    /**
     * Returns the visualization view mode for this report.
     * 
     * @return the view mode, or 0 if the stored value is not a number
     */
    public int getMode()
    {
        WebProperty vModeProp = visualizationProps.findItemByName("ViewMode");
        String vMode = vModeProp.getValue();
        int mode;
        try {
            // A null or non-numeric stored value throws NumberFormatException and therefore yields
            // 0.
            mode = Integer.parseInt(vMode);
        } catch (NumberFormatException e) {
            // invalid value, default to 0
            mode = 0;
        }
        return mode;
    }

    /**
     * Sets the visualization view mode for this report or document.
     * 
     * @param mode the view mode
     */
    public void setMode(int mode)
    {
        WebProperty vModeProp = visualizationProps.findItemByName("ViewMode");
        // Most setters silently ignore a missing property. Only the four device-visualization
        // setters throw.
        if (vModeProp != null) {
            vModeProp.setValue(String.valueOf(mode));
        }
    }

    /**
     * Returns {@code true} if visualizations are enabled on the report or document.
     * 
     * @return {@code true} if visualizations are enabled on the report or document.
     */
    public boolean isEnabled()
    {
        return isEnabled(visualizationProps);
    }

    /**
     * Supports {@link #isEnabled()}
     * 
     * @param props
     *            the property set that may contain a property indicating whether visualizations
     *            are enabled.
     * @return
     *         {@code true} if visualizations are enabled; {@code false} if not or if the
     *         property is not present
     */
    static boolean isEnabled(WebPropertySet props)
    {
        WebProperty vEnabledProp = props.findItemByName("VisualizationsEnabled");
        boolean enabled = false;
        // Default has to be false
        if (vEnabledProp != null) {
            // Only the exact string "-1" counts as enabled, matching what setEnabled writes. Any
            // other value, such as "1" or "true", reads as disabled.
            enabled = "-1".equals(vEnabledProp.getValue());
        }
        return enabled;
    }

    /**
     * Sets whether visualizations are enabled on the report or document.
     * 
     * @param enabled {@code true} if visualizations are enabled on the report or document.
     */
    public void setEnabled(boolean enabled)
    {
        WebProperty vEnabledProp = visualizationProps.findItemByName("VisualizationsEnabled");

        if (vEnabledProp != null) {
            if (enabled) {
                vEnabledProp.setValue("-1");
            } else {
                vEnabledProp.setValue("0");
            }
        }
    }

    /**
     * Returns the default visualization title for this report or document.
     * 
     * @return {@code String} visualization title
     */
    public String getSelectedVisualization()
    {
        WebProperty vizProp = visualizationProps.findItemByName("SelectedVisualization");
        // A missing property yields "" rather than null, so callers can test with isNotEmpty.
        String viz = "";
        if (vizProp != null) {
            viz = vizProp.getValue();
        }
        return viz;
    }

    /**
     * Sets the default visualization title for this report or document.
     * 
     * @param vizTitle visualization title to be set as default
     */
    public void setSelectedVisualization(String vizTitle)
    {
        WebProperty vizProp = visualizationProps.findItemByName("SelectedVisualization");
        if (vizProp != null) {
            vizProp.setValue(vizTitle);
        }
    }

    /**
     * Returns the iPhone visualization title for this report or document.
     * 
     * @return {@code String} visualization title
     */
    public String getSelectedIPhoneVisualization()
    {
        WebProperty iPhoneVizProp = visualizationProps.findItemByName("IPhoneVisualization");
        String iPhoneViz = "";
        if (iPhoneVizProp != null) {
            iPhoneViz = iPhoneVizProp.getValue();
        }
        return iPhoneViz;
    }

    /**
     * Sets the iPhone visualization title for this report or document.
     * 
     * @param iPhoneVizTitle visualization title to be set as default
     */
    public void setSelectedIPhoneVisualization(String iPhoneVizTitle)
    {
        WebProperty iPhoneVizProp = visualizationProps.findItemByName("IPhoneVisualization");
        if (iPhoneVizProp != null) {
            iPhoneVizProp.setValue(iPhoneVizTitle);
        } else {
            // Unlike setSelectedVisualization, a missing device property is logged at SEVERE and
            // raised as IllegalArgumentException.
            IllegalArgumentException e = new IllegalArgumentException(
                    "Property with name of IPhoneVisualization is not found.");
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getPropDefImplNoNull", "EXCEPTION", e);
            throw e;
        }
    }

    /**
     * Returns the iPad visualization title for this report or document.
     * 
     * @return {@code String} visualization title
     */
    public String getSelectedIPadVisualization()
    {
        WebProperty iPadVizProp = visualizationProps.findItemByName("IPadVisualization");
        String iPadViz = "";
        if (iPadVizProp != null) {
            iPadViz = iPadVizProp.getValue();
        }
        return iPadViz;
    }

    /**
     * Sets the iPad visualization title for this report or document.
     * 
     * @param iPadVizTitle visualization title to be set as default
     */
    public void setSelectedIPadVisualization(String iPadVizTitle)
    {
        WebProperty iPadVizProp = visualizationProps.findItemByName("IPadVisualization");
        if (iPadVizProp != null) {
            iPadVizProp.setValue(iPadVizTitle);
        } else {
            IllegalArgumentException e = new IllegalArgumentException(
                    "Property with name of IPadVisualization is not found.");
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getPropDefImplNoNull", "EXCEPTION", e);
            throw e;
        }
    }

    /**
     * Returns the Android phone visualization title for this report or document.
     * 
     * @return {@code String} visualization title
     */
    public String getSelectedAndroidVisualization()
    {
        WebProperty aPhoneVizProp = visualizationProps.findItemByName("APhoneVisualization");
        String aPhoneViz = "";
        if (aPhoneVizProp != null) {
            aPhoneViz = aPhoneVizProp.getValue();
        }
        return aPhoneViz;
    }

    /**
     * Sets the Android phone visualization title for this report or document.
     * 
     * @param aPhoneVizTitle visualization title to be set as default
     */
    public void setSelectedAndroidVisualization(String aPhoneVizTitle)
    {
        WebProperty aPhoneVizProp = visualizationProps.findItemByName("APhoneVisualization");
        if (aPhoneVizProp != null) {
            aPhoneVizProp.setValue(aPhoneVizTitle);
        } else {
            IllegalArgumentException e = new IllegalArgumentException(
                    "Property with name of APhoneVisualization is not found.");
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getPropDefImplNoNull", "EXCEPTION", e);
            throw e;
        }
    }

    /**
     * Returns the Android tablet visualization title for this report or document.
     * 
     * @return {@code String} visualization title
     */
    public String getSelectedAndroidTabletVisualization()
    {
        WebProperty aTabletVizProp = visualizationProps.findItemByName("ATabletVisualization");
        String aTabletViz = "";
        if (aTabletVizProp != null) {
            aTabletViz = aTabletVizProp.getValue();
        }
        return aTabletViz;
    }

    /**
     * Sets the Android tablet visualization title for this report or document.
     * 
     * @param aTabletVizTitle visualization title to be set as default
     */
    public void setSelectedAndroidTabletVisualization(String aTabletVizTitle)
    {
        WebProperty aTabletVizProp = visualizationProps.findItemByName("ATabletVisualization");
        if (aTabletVizProp != null) {
            aTabletVizProp.setValue(aTabletVizTitle);
        } else {
            IllegalArgumentException e = new IllegalArgumentException(
                    "Property with name of ATabletVisualization is not found.");
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getPropDefImplNoNull", "EXCEPTION", e);
            throw e;
        }
    }

    /**
     * Returns the file name of this report or document.
     * 
     * @return The file name.
     */
    public String getFileName()
    {
        WebProperty fileNameProp = visualizationProps.findItemByName("FileName");
        String fileName = "";
        if (fileNameProp != null) {
            fileName = fileNameProp.getValue();
        }
        return fileName;
    }

    /**
     * Sets the file name of this report or document.
     * 
     * @param fileName the file name
     */
    public void setFileName(String fileName)
    {
        WebProperty fileNameProp = visualizationProps.findItemByName("FileName");
        if (fileNameProp != null) {
            fileNameProp.setValue(fileName);
        }
    }

    /**
     * @param value
     */
    public void setIncludeMDProps(String value)
    {
        WebProperty fileNameProp = visualizationProps.findItemByName("IncludeMDProperties");
        if (fileNameProp != null) {
            fileNameProp.setValue(value);
        }
    }

    /**
     * @param image
     */
    public void setImage(String image)
    {
        // The image is held only in this object and is not written to the property set.
        _image = image;
    }

    /**
     * @return
     */
    public String getImage()
    {
        return _image;
    }

    public String getProps()
    {
        WebProperty props = visualizationProps.findItemByName("VisProps");
        String value = "";
        if (props != null) {
            value = props.getValue();
        }
        return value;
    }

    public void setProps(String props)
    {
        WebProperty visProp = visualizationProps.findItemByName("VisProps");
        if (visProp != null) {
            visProp.setValue(props);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addToList(String title)
    {
        // Titles are stored comma-separated, so a title containing ',' reads back as several
        // entries. Duplicates are detected by exact, case-sensitive equality.
        String[] vizList = getVisualizationsList();
        boolean duplicate = false;
        boolean isEmpty = true;
        if (vizList != null) {
            isEmpty = vizList.length == 0;
            for (int i = 0; i < vizList.length; i++) {
                if (title.equals(vizList[i])) {
                    duplicate = true;
                }
            }
        }
        if (!duplicate) {
            WebProperty vizProp = visualizationProps.findItemByName("VisualizationList");
            String vizListStr = "";
            if (vizProp != null) {
                // isEmpty also stays true when the list is null, which is what an empty or missing
                // value produces, so no leading comma is written. For example, "A,B" plus "C"
                // gives "A,B,C", and "" plus "C" gives "C".
                if (isEmpty) {
                    vizListStr = title;
                } else {
                    vizListStr = vizProp.getValue() + "," + title;
                }
                vizProp.setValue(vizListStr);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void removeFromList(String title)
    {
        // A null result means the title was absent, so the property is left untouched.
        String list = removeFromList(title, getVisualizationsList());
        if (list != null) {
            WebProperty vizProp = visualizationProps.findItemByName("VisualizationList");
            if (vizProp != null) {
                vizProp.setValue(list);
            }
        }
    }

    /**
     * Removes the title from the list of titles
     * 
     * @param title the title of the item to be removed from the list
     * @param vizList the titles list
     * @return the updated comma-separated list of titles, or null if the title was not found
     */
    static String removeFromList(String title, String[] vizList)
    {
        if (vizList != null) {
            boolean found = false;
            StringBuffer vizListStr = new StringBuffer();
            for (int i = 0; i < vizList.length; i++) {
                // Every occurrence of the title is dropped. For example, ["A","B","A"] minus "A"
                // gives "B". Removing the only entry returns "", not null, so the property is
                // cleared.
                if (title.equals(vizList[i])) {
                    found = true;
                } else {
                    if (vizListStr.length() > 0) {
                        vizListStr.append(",");
                    }
                    vizListStr.append(vizList[i]);
                }
            }
            if (found) {
                return vizListStr.toString();
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void clearList()
    {
        WebProperty vizProp = visualizationProps.findItemByName("VisualizationList");
        if (vizProp != null) {
            vizProp.setValue("");
        }
    }

    /**
     * {@inheritDoc}
     */
    public String[] getVisualizationsList()
    {
        String[] vizList = null;
        WebProperty vizProp = visualizationProps.findItemByName("VisualizationList");
        if (vizProp != null) {
            String vizListStr = vizProp.getValue();
            if (StringUtils.isNotEmpty(vizListStr)) {
                // StringTokenizer skips empty tokens, so "A,,B" yields two entries and leading or
                // trailing commas are dropped. The result is null, not an empty array, when the
                // property is missing or empty.
                StringTokenizer st = new StringTokenizer(vizListStr, ",");
                vizList = new String[st.countTokens()];
                int i = 0;
                while (st.hasMoreElements()) {
                    vizList[i] = (String) st.nextElement();
                    i++;
                }
            }
        }
        return vizList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String generateAbbreviation()
    {
        final StringBuilder result = new StringBuilder();
        /*
         * Sections separated by '|': selected visualization (mode^title), then iPhone (70),
         * iPad (71), Android phone (72) and Android tablet (73) visualizations as key^title.
         */
        final String vt = getSelectedVisualization();
        // The mode^title section is written only when visualizations are enabled and a title is
        // set.
        if (StringUtils.isNotEmpty(vt) && isEnabled()) {
            result.append(getMode());
            result.append('^');
            result.append(vt);
        }
        // Separators are always written, so a section's position identifies its device. With
        // nothing set the result is "||||". For example, mode 3 with "Map" and iPad "Bar" gives
        // "3^Map||71^Bar||".
        result.append('|');

        final String vi = getSelectedIPhoneVisualization();
        if (StringUtils.isNotEmpty(vi)) {
            result.append("70");
            result.append('^');
            result.append(vi);
        }
        result.append('|');

        final String vp = getSelectedIPadVisualization();
        if (StringUtils.isNotEmpty(vp)) {
            result.append("71");
            result.append('^');
            result.append(vp);
        }
        result.append('|');

        final String va = getSelectedAndroidVisualization();
        if (StringUtils.isNotEmpty(va)) {
            result.append("72");
            result.append('^');
            result.append(va);
        }
        result.append('|');

        final String vtx = getSelectedAndroidTabletVisualization();
        if (StringUtils.isNotEmpty(vtx)) {
            result.append("73");
            result.append('^');
            result.append(vtx);
        }
        return result.toString();
    }
}
