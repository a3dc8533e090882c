package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

/**
 * An implementation of the {@link com.ralrerix.web.objects.WebResultSettings} interface which indicates
 * settings in effect for the given Results. Results can access any settings
 * associated with them through this interface.
 * 
 */
class RWResultSettingsImpl implements WebResultSettings {
    /*
     * Class name constant
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWResultSettingsImpl";

    /**
     * Every flag starts false except useImageMaps, which starts true. Because
     * includeThresholdDetails starts false, the exclusion bit in result flags3 is set by default.
     */
    private boolean columnWidthEnabled;
    private boolean rawDataEnabled;
    private boolean xdaHierarchis;
    private boolean enhancedGraphXML;
    private boolean firstOrderPageTree;
    private boolean useImageMaps = true;
    private boolean isDrillingEnabled;
    private boolean optimizeProperties = false;
    private boolean showExpandedRowPage = false;
    private boolean includeMetricUnitLimits = true;
    private boolean includeViewFilterInTemplateNode = true;
    private WebObjectsFactory factory;
    private WebOptimizedDrillPathSettings drillSettings;
    private boolean useNewCssAndColumnHeaders;
    private boolean noFormatInXMLEnabled;
    private boolean useTerseElementIDs;
	private boolean includeObjectComments;
	private boolean includeHeaderFooter;
	private boolean includeOnlyCurrentElementsInPageBy;
	private boolean includeThresholdDetails = false;

    /**
     * The factory is kept only to build the drill path settings later.
     */
    public RWResultSettingsImpl(WebObjectsFactory factory) {
        this.factory = factory;
    }

    /**
     * Returns whether Column Width is enabled.
     * 
     * @return <code>true</code> if Column Width is enabled, and
     *         <code>false</code> otherwise
     */
    public boolean showExpandedRowPage() {
        return showExpandedRowPage;
    }

    public void setShowExpandedRowPage(boolean showExpandedRowPage) {
        this.showExpandedRowPage = showExpandedRowPage;
    }

    public void setIncludeMetricUnitLimits(boolean includeMetricUnitLimits) {
        this.includeMetricUnitLimits = includeMetricUnitLimits;
    }

    public boolean getIncludeMetricUnitLimits() {
        return includeMetricUnitLimits;
    }

    public void setIncludeViewFilterInTemplateNode(boolean includeViewFilterInTemplateNode) {
        this.includeViewFilterInTemplateNode = includeViewFilterInTemplateNode;
    }

    public boolean getIncludeViewFilterInTemplateNode() {
        return includeViewFilterInTemplateNode;
    }

    public boolean getColumnWidthEnabled() {
        return columnWidthEnabled;
    }

    /**
     * Sets whether Column Width is enabled.
     * 
     * @param enabled
     *            a boolean indicating whether Column Width is to be set to
     *            enabled.
     */
    public void setColumnWidthEnabled(boolean enabled) {
        this.columnWidthEnabled = enabled;
    }

    /**
     * Not supported for report writing documents.
     * 
     * @param exportMode
     *            the mode to set it to.
     * @throws UnsupportedOperationException
     *             always.
     */
    public void setExportMode(int exportMode) {
        // This always throws; callers must not route export mode through these settings.
        throw new UnsupportedOperationException(
                "This operation is not supported for the Report writing documents");
    }

    /**
     * Returns the current export mode, which is always <code>0</code> for
     * report writing documents.
     * 
     * @return the current export mode setting.
     * 
     * @see #setExportMode setExportMode()
     * 
     */
    public int getExportMode() {
        return 0;
    }

    /**
     * Returns <code>true</code> if raw data will be returned with report.
     * 
     * @see #setRawDataEnabled setRawDataEnabled()
     * 
     * @return whether raw data will be returned with report
     */
    public boolean getRawDataEnabled() {
        return rawDataEnabled;
    }

    /**
     * Specifies whether or not raw data will be returned with report.
     * 
     * @param enabled
     *            whether or not to include raw data with report
     */
    public void setRawDataEnabled(boolean enabled) {
        this.rawDataEnabled = enabled;
    }

    /**
     * Sets whether the properties in the XML are to be optimized.
     * 
     * @param optimizeProperties
     *            a boolean to optimize the properties or not
     */
    public void setOptimizePropertiesInXML(boolean optimizeProperties) {
        this.optimizeProperties = optimizeProperties;
    }

    /**
     * Returns whether the properties in the XML are to be optimized.
     * 
     * @return a boolean indicating whether the properties will be optimized or
     *         not
     */
    public boolean isPropertyOptimizationSet() {
        return optimizeProperties;
    }

    /**
     * Returns the WebOptimizedDrillPathSettings, creating it on first use.
     * 
     * @return a WebOptimizedDrillPathSettings object
     */
    public WebOptimizedDrillPathSettings getOptimizedDrillPathSettings() {
        // Created once and then reused. Drilling state and user preferences are read only at this
        // moment, so a later setDrillingEnabled call does not change the drill bits already
        // computed.
        if (drillSettings == null) {
            drillSettings = new RWWebOptimizedDrillPathSettingsImpl(factory,
                    isDrillingEnabled());
        }
        return drillSettings;
    }

    /**
     * Sets whether XDA hierarchies are requested.
     * 
     * @param enabled
     *            a boolean indicating whether XDA hierarchies are enabled
     */
    public void setXDAHierarchies(boolean enabled) {
        xdaHierarchis = enabled;
    }

    /**
     * Gets whether the XDA Hierarchies is enabled or not
     * 
     * @return a boolean indicating whether XDA is enabled or not.
     */
    public boolean getXDAHierarchies() {
        return xdaHierarchis;
    }

    /**
     * Sets whether Enhanced Graph XML is enabled.
     * 
     * @param enabled
     *            a boolean indicating whether Enhanced Graph XML is enabled
     */
    public void setEnhancedGraphXMLEnabled(boolean enabled) {
        enhancedGraphXML = enabled;
    }

    /**
     * Gets whether the Enhanced Graph XML is enabled or not
     * 
     * @return a boolean indicating whether Enhanced Graph XML is enabled or not.
     */
    public boolean getEnhancedGraphXMLEnabled() {
        return enhancedGraphXML;
    }

    /**
     * Checks whether the page by information returned in the result XML will use
     * the pages returned in the first order.
     * 
     * @return a boolean indicating whether pages will be returned in first order.
     */
    public boolean useFirstOrderPageTree() {
        return firstOrderPageTree;
    }

    /**
     * Specify whether (<code>true</code>) or not (<code>false</code>) the
     * page by information returned in the result XML will use the pages returned in the first order.
     * 
     * @param firstOrder
     *            a boolean indicating whether first order is used
     */
    public void setFirstOrderPageTree(boolean firstOrder) {
        firstOrderPageTree = firstOrder;

    }

    /**
     * Enable or disable image maps. The default is <code>true</code>.
     * 
     * @param enable
     *            a boolean indicating whether image maps are enabled
     */
    public void setImageMapsEnabled(boolean enable) {
        this.useImageMaps = enable;
    }

    /**
     * Indicates whether image maps are enabled.
     * 
     * @return boolean - a boolean indicating whether image maps are enabled or
     *         not
     */
    public boolean getImageMapsEnabled() {
        return useImageMaps;
    }

    /**
     * Indicates whether format/style is disabled for data elements.
     * 
     * @return <code>true</code> if display format is disabled for data
     *         elements, <code>false</code> otherwise.
     */
    public boolean getNoFormatInXMLEnabled() {
        return noFormatInXMLEnabled;
    }

    /**
     * Enable or disable the inclusion of format/style for data elements in
     * XML.
     * 
     * @param enabled
     *            <code>true</code> to disable inclusion of format/style for
     *            data elements, <code>false</code> to enable the inclusion of
     *            format/style for data elements.
     */
    public void setNoFormatInXMLEnabled(boolean enabled) {
        this.noFormatInXMLEnabled = enabled;
    }

    /**
     * Returns result flags2. In this context, "result flags2" refers to
     * a set of flags, which indicate which elements to include or exclude when
     * result is retrieved from Intelligence Server.
     * 
     * @param suppressXML
     *            a boolean indicating whether only the required flags are
     *            returned.
     * 
     * @return int the result flags2 being used.
     * 
     */
    int getResult2Flags(boolean suppressXML) {

       
        // always enable required Flag.
        int result2flags = 0
                | 0x20000 | 0x800;
        // When XML is suppressed, only the two always-on bits are returned and every setting below
        // is ignored.
        if (!suppressXML) {
            // column widths
            if (columnWidthEnabled)
                result2flags |= 1;

            // optimized properties
            if (optimizeProperties) {
                result2flags |= 0x200;
            }

            // raw data
            if (rawDataEnabled)
                result2flags |= 8;

            // always set when the XML is not suppressed
            result2flags |= 0x40000;

            // new CSS and column headers
            if (useNewCssAndColumnHeaders) {
                // This is the sign bit, so the result becomes negative. Test bits with a mask,
                // never with "> 0".
                result2flags |= 0x80000000;
            }

            // XDA hierarchies
            if (xdaHierarchis) {
                result2flags |= 0x100000;
            }

            // enhanced graph XML
            if (enhancedGraphXML) {
                result2flags |= 0x80000;
            }

            // page by in first order
            if (firstOrderPageTree) {
                result2flags |= 0x200000;
            }

            // image maps
            if (useImageMaps) {
                result2flags |= 0x400000;
            }

            // drill path flags when drilling is enabled
            if (isDrillingEnabled)
            {
                // The first call here creates the drill settings, which freezes the
                // preference-derived drill bits.
                result2flags |= getReportlResult2DrillFlags();
            }

            // no format in XML
            if (noFormatInXMLEnabled) {
                result2flags |= 0x40;
            }

            // only current elements in page by
            if (includeOnlyCurrentElementsInPageBy) {
                result2flags |= 0x1000;
            }
        }

        return result2flags;
    }

    /**
     * Returns result flags3. In this context, "result flags3" refers to
     * a set of flags, which indicate which elements to include or exclude when
     * result is retrieved from Intelligence Server.
     * 
     * @return int flags3 being used in result set request.
     * 
     */
    int getResult3Flags() {
        // Flags3 are independent of suppressXML and are always computed from the current fields.
        int result3Flags = 0;
        // terse element IDs
        if (useTerseElementIDs) {
            result3Flags |= 1;
        }
        // object comments
        if (includeObjectComments) {
            result3Flags |= 2;
        }
        // header and footer
		if (includeHeaderFooter) {
			result3Flags |= 4;
		}
		// exclude threshold details unless requested
		if (!includeThresholdDetails) {
			// The sense is inverted: the bit is set when threshold details are not wanted.
			result3Flags |= 0x40;
		}
        return result3Flags;
    }

    /**
     * Not supported for report writing documents.
     * 
     * @return never returns normally
     * 
     * @throws UnsupportedOperationException
     *             always.
     */
    public WebDetailsFormatter getDetailsFormatter() {
        throw new UnsupportedOperationException(
                "This operation is not supported for the Report writing documents. Cannot change the details formatter");
    }

    /**
     * Returns the drill flags for result flags2, derived from the optimized
     * drill path settings.
     * 
     * @return int the flag representing the drill options.
     */
    private int getReportlResult2DrillFlags() {
        // Reuses the lazily created settings, so repeated calls give the same drill bits.
        WebOptimizedDrillPathSettings settings = getOptimizedDrillPathSettings();
        int drillFlags = 0;
        // within
        if (settings.getWithin())
            drillFlags |= 0x800000;
        // desired
        if (settings.getDesired())
            drillFlags |= 0x1000000;
        // template drill paths
        if (settings.isIncludeTemplateDrillPathsSet())
            drillFlags |= 0x8000;
        // minimum importance of the drill paths
        switch (settings.getMinImportance()) {
        // Minimum importance 1 to 3 fills a two-bit field, where 3 sets both bits: 0x2000 | 0x4000
        // = 0x6000. Any other value, including 0, adds nothing.
        case 1:
            drillFlags |= 0x2000;
            break;
        case 2:
            drillFlags |= 0x4000;
            break;
        case 3:
            drillFlags |= 0x6000;
            break;
        default:
            break;
        }
        return drillFlags;
    }

    /**
     * Indicates whether drilling is enabled.
     * 
     * @return a Boolean indicating whether drilling is enabled
     */
    public boolean isDrillingEnabled() {
        return isDrillingEnabled;

    }

    /**
     * Sets whether drilling is enabled.
     * 
     * @param enabled
     *            a Boolean indicating to enable drilling or not
     */
    public void setDrillingEnabled(boolean enabled) {
        isDrillingEnabled = enabled;

    }

    /**
     * Indicates Intelligence Server to return new CSS styles and column header
     * information.
     * 
     * @param useNewStyles
     *            boolean indicating wether to return the CSS
     */
    public void setNewCssAndColumnHeader(boolean useNewStyles) {
        this.useNewCssAndColumnHeaders = useNewStyles;
    }

    /**
     * Indicates whether to return the CSS and column header.
     * 
     */
    public boolean useNewCssAndColumnHeader() {
        return useNewCssAndColumnHeaders;
    }

    public boolean useTerseElementIDs() {
        return useTerseElementIDs;
    }

    /**
     * Sets whether element IDs in the XML are to be returned in terse form.
     * 
     * @param enable
     *            a boolean indicating whether terse element IDs are used
     */
    public void setTerseElementIDs(boolean enable) {
        this.useTerseElementIDs = enable;
    }

    /**
     * Set whether or not to include object comments in the XML representation
     * 
     * @param includeObjectComments
     */
    public void setIncludeObjectComments(boolean includeObjectComments) {
        this.includeObjectComments = includeObjectComments;
    }

    /**
     * Returns true, if object comments are included in XML
     * 
     * @return whether object comments are included
     */
    public boolean getIncludeObjectComments() {
        return this.includeObjectComments;
    }
    
    /**
     * Returns true, if header-footer objects are included in XML
     * @return whether header-footer objects are included
     */
    public boolean getIncludeHeaderFooter() {
		return this.includeHeaderFooter;
	}

    /**
     * Set whether or not to include header-footer in the XML representation
     * 
     * @param b
     */
	public void setIncludeHeaderFooter(boolean b) {
		this.includeHeaderFooter = b;		
	}

	 /**
	    * Returns true,if threshold details are included in XML
	    * @return whether threshold details are included
	    */
	    
	public boolean getIncludeThresholdDetails() {
		return this.includeThresholdDetails;
	}
	/**
	 * set this flag if it is required to add the threshold details in the xml
	 * @param b
	 */
	public void setIncludeThresholdDetails(boolean b) {
		this.includeThresholdDetails = b;		
	}

	public boolean getIncludeOnlyCurrentElementsInPageBy() {
		return includeOnlyCurrentElementsInPageBy;
	}

	public void setIncludeOnlyCurrentElementsInPageBy(boolean b) {
		includeOnlyCurrentElementsInPageBy = b;
	}


	 /**
	 * An implementation of the WebOptimizedDrillPathSettings interface which
	 * defines the properties to be used for drilling paths
	 * 
	 * 
	 */
    private static class RWWebOptimizedDrillPathSettingsImpl implements
            WebOptimizedDrillPathSettings {

        /**
         * setMinImportance writes minImp and include together; include is also reassigned directly
         * during preference setup.
         */
        private int minImp;

        boolean include;

        private boolean desired = false;

        private boolean within = false;

        private final static String CLASS_NAME = "com.ralrerix.web.objects.RWResultSettingsImpl$RWWebOptimizedDrillPathSettingsImpl";

        private WebObjectsFactory objFactory;

        private boolean isDrillingEnabled = false;

        /**
         * Creates the RWWebOptimizedDrillPathSettingsImpl object.
         * Will perform the needed calculations to initialize the object.
         * 
         * @param objectsFactory
         *            webobjects factory
         * @param drillEnabled
         *            a boolean to indicate drilling is enabled
         * 
         */
        public RWWebOptimizedDrillPathSettingsImpl(
                WebObjectsFactory objectsFactory, boolean drillEnabled) {
            objFactory = objectsFactory;
            isDrillingEnabled = drillEnabled;
            // Preferences are read once during construction, using the drilling flag passed in.
            setOptimizedDrillpathSettings();
        }

        /**
         * Sets the minimum level of importance for report drill paths to be
         * returned with the report.
         * 
         * @param imp
         *            minimum level of drill paths importance
         * @param includeReportSpecificDrillPaths
         *            a boolean indicating whether report drill paths are also
         *            desired
         * 
         * @see WebOptimizedDrillPathSettings#getMinImportance
         */
        public void setMinImportance(int imp, boolean includeReportSpecificDrillPaths) {
            minImp = imp;
            include = includeReportSpecificDrillPaths;
        }

        /**
         * Returns minimum level of importance for report drill paths.
         * 
         * @return minimum level of importance for drill paths
         * 
         * @see #setMinImportance
         */
        public int getMinImportance() {
            return minImp;
        }

        /**
         * Indicates whether report drill paths are also included.
         * 
         * @return a boolean indicating whether report drill paths are also
         *         included
         * 
         * @see #setMinImportance
         */
        public boolean isIncludeTemplateDrillPathsSet() {
            return include;
        }

        /**
         * Excludes report drill paths in generated XML.
         */
        public void excludeDrillPathsInXML() {
            include = false;
        }

        /**
         * Indicates whether any drill paths are to be included in generated
         * XML.
         * 
         * @return <code>true</code> if within drill paths are set or the
         *         minimum importance is at least 1, and <code>false</code>
         *         otherwise
         * 
         */
        public boolean isDrillPathsOptimizationSet() {
            return getWithin() || minImp >= 1;
        }

        /**
         * Indicates to the web application that desired drill paths are
         * included in the report XML.
         * 
         * @param status
         *            a boolean value indicating whether desired drill paths
         *            will be included in the report XML
         */
        public void setDesired(boolean status) {
            desired = status;
        }

        /**
         * Returns whether desired drill paths is included in the report XML.
         * 
         * @return a boolean indicating whether desired drill paths are
         *         included in the report XML
         */
        public boolean getDesired() {
            return desired;
        }

        /**
         * Sets whether within drill paths will be included in the report XML.
         * 
         * @param status
         *            a boolean indicating whether within drill paths is
         *            included in the report XML
         */
        public void setWithin(boolean status) {
            within = status;
        }

        /**
         * Returns whether within drill paths are included in the report XML.
         * 
         * @return a boolean indicating whether within drill paths are included
         *         in the report XML
         */
        public boolean getWithin() {
            return within;
        }

        /**
         * True only when the preference is exactly "0"; a missing (null) value counts as disabled.
         */
        private boolean isHyperlinkDrillenabled(Preferences pref) {
            return "0".equals(pref
                    .getValue("drillDisableHyperlinkDrill"));
        }

        private boolean isDHTML(Preferences pref) {
            // Any value other than "2", including null, counts as DHTML.
            return !"2".equals(pref.getValue("useDHTML"));
        }

        /**
         * Reads the privilege from the factory for the given ID.
         */
        private boolean getPrivilege(int previleageID) {
            boolean p = false;
            try {
                p = objFactory.checkUserPrivilege(previleageID);
            } catch (WebObjectsException e) {
                // When the privilege check fails, it is logged and treated as not granted.
                Log.logger.logp(
                        Level.WARNING,
                        CLASS_NAME,
                        "getPrivilege",
                        "Unable to read user previlege.");
            }
            return p;
        }

        private void setOptimizedDrillpathSettings() {
            // If we are drilling, then set option appropriately
            try {

                PreferencesMgr prefsMgr = PreferencesMgr.getInstance();
                // If preferences are not configured, all fields keep their defaults and desired
                // stays false.
                if (prefsMgr.isConfigured()) {
                    Preferences p = prefsMgr.getUserPreferences(objFactory
                            .getIServerSession());
                    String drillOption = p.getValue("rwDrillOption");
                    // Uses the value from the constructor; toggling drilling later does not rerun
                    // this setup.
                    if (isDrillingEnabled()) {
                        // Option "2" enables only hyperlink drilling, at importance 1.
                        if ("2"
                                .equals(drillOption)) {
                            if (isHyperlinkDrillenabled(p))
                                setMinImportance(
                                        1,
                                        false);
                        } else if ("3"
                                .equals(drillOption)) {
                            // With option "3", a later setMinImportance call overwrites an earlier
                            // one. DHTML therefore wins with 2 even when hyperlink drilling also
                            // set 1.
                            setWithin(true);
                            if (isHyperlinkDrillenabled(p))
                                setMinImportance(
                                        1,
                                        false);
                            if (isDHTML(p))
                                setMinImportance(
                                        2,
                                        false);
                        } else if ("6"
                                .equals(drillOption)) {
                            // Option "6" turns on within paths only; minImp stays 0.
                            if (isDHTML(p) || isHyperlinkDrillenabled(p))
                                setWithin(true);
                        } else if ("5"
                                .equals(drillOption)) {
                            // With option "5", DHTML uses importance 3 when privilege 25 is
                            // granted and 2 otherwise; without DHTML, hyperlink drilling falls
                            // back to importance 1.
                            if (isDHTML(p)) {
                                if (getPrivilege(25))
                                    setMinImportance(
                                            3,
                                            false);
                                else
                                    setMinImportance(
                                            2,
                                            false);
                            } else if (isHyperlinkDrillenabled(p))
                                setMinImportance(
                                        1,
                                        false);
                        }
                        // Must run after the setMinImportance calls above, because each of them
                        // resets include to false.
                        include = "1".equals(p
                                .getValue("drillShowMetricValueLink"))
                                || "1".equals(p
                                        .getValue("drillShowMetricValueRMC"));
                    }
                }
            } catch (PreferencesException e) {
                // If preferences cannot be read, desired paths are still requested.
                setDesired(true);
                Log.logger
                        .logp(Level.WARNING,
                                CLASS_NAME,
                                "setOptimizedDrillpathSettings",
                                "Unable to set drill path settings.");
            }
            // Desired is forced true whenever within paths are set or minImp is at least 1.
            if (isDrillPathsOptimizationSet()) {
                setDesired(true);
            }
        }

        /**
         * Indicates if the generated XML will include drilling paths
         * 
         * @return a boolean indicating if drilling is enabled
         */
        public boolean isDrillingEnabled() {
            return isDrillingEnabled;
        }

        /**
         * Sets if drilling is enabled or not
         * 
         * @param enabled
         *            a boolean indicating to set the drilling enabled or not
         */
        public void setDrillingEnabled(boolean enabled) {
            // Does not recompute the preference-derived settings.
            isDrillingEnabled = enabled;
        }

    } // end of RWWebOptimizedDrillPathSettingsImpl
}
