package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The implementation of TabManagerBean.
 */
class TabManagerBeanImpl extends AbstractViewBeanParserBean implements
        TabManagerBean {

    /* Definitions ===================================================== */
    private final static String CLASS_NAME = "com.ralrerix.web.app.beans.TabManagerBeanImpl";

    /* Members ===================================================== */
    /**
     * The name of the tab that should be made current.
     */
    protected String _currentTabName = null;

    private boolean _partialUpdate = false;

    /**
     * The existing tab that should be made current. Default it is the first one.
     */
    private int _currentTab = 1;

    /**
     * A comma separated list of the selected object types.
     */
    private String _selectedTypes = "";

    /**
     * The visible children.
     */
    private HashList _visibleChildren = null;

    /**
     * keep track of all the TabBean children ids
     */
    private HashList _allChildren;

    private int _switchMode;

    private int _actionId;

    private String _selectedTabOptions = "";

    private String _appliesToID = "";

    /* hash map for addition tab properties */
    private HashList _tabPropertiesMap;

    /* Construction ==================================================== */

    /**
     * Constructs a new <code>TabManagerBeanImpl</code> object.
     */
    TabManagerBeanImpl() {
    }

    /* Operations ====================================================== */

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralrerix.web.app.beans.AbstractViewBeanParserBean#doCollectData
     * ()
     */
    public void doCollectData() {
        if (Log.logger.isLoggable(Level.FINE)) {

            Log.logger.entering(CLASS_NAME, "doCollectData");
        }

        // reset the cached visible children
        _visibleChildren = null;

        // sync the current tab name, if necessary
        syncTabName();
        // Cleared once consumed so a name given for one request does not override tab changes made
        // by later requests.
        _currentTabName = null;

        // make sure the current tab is an available one; otherwise fall back
        // to the first available tab
        HashList children = getVisibleChildren(true);
        // A value of 1 doubles as "nothing found yet", so an available tab whose number is 1
        // cannot be told apart from no match and leaves the current tab as it is.
        int firstAvailableTab = 1;
        int currentTab = getCurrentTab();
        for (int i = 0; i < children.size(); i++) {
            TabBean tabBean = (TabBean) children.get(i);
            boolean isTabAvailable = isTabAvailable(tabBean);
            if (firstAvailableTab == 1 && isTabAvailable) {
                firstAvailableTab = tabBean.getTabRepresented();
            }
            // A match on the current tab wins over the first available one and stops the scan;
            // e.g. tabs 2, 3, 5 all available with current 5 gives 5, while current 4 (absent)
            // gives 2.
            if (tabBean.getTabRepresented() == getCurrentTab() && isTabAvailable) {
                firstAvailableTab = tabBean.getTabRepresented();
                break;
            }

        }

        // Only changes the tab when a different, non-default tab was found, which avoids resetting
        // children state through setCurrentTab when nothing moved.
        if (firstAvailableTab != currentTab && firstAvailableTab != 1) {
            setCurrentTab(firstAvailableTab);
        }

        // In switch mode 2 exactly the current tab is marked open and every other TabBean child is
        // closed; other modes leave the open flags untouched.
        if (_switchMode == 2) // only the current tab is open
        {
            for (int i = 0; i < getChildCount(); i++) {
                WebComponent comp = getChild(i);
                if (comp instanceof TabBean) {
                    TabBean tab = (TabBean) comp;
                    if (_currentTab == tab.getTabRepresented()) {
                        tab.setIsOpen(true);
                    } else {
                        tab.setIsOpen(false);
                    }
                }
            }
        }

        // The superclass runs after the current tab and open flags are settled, so data is
        // collected against the final tab selection.
        super.doCollectData();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doCollectData");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.beans.ParserBean#generateOutput()
     */
    public MarkupOutput generateOutput() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "generateOutput");
        }

        // start with empty results
        MarkupOutput results = WebBeanFactory.getInstance().newMarkupOutput();

        // attempt to generate output
        try {
            // get the transform instance
            Object transform = null;
            TransformInstance xform = getTransformInstance();
            // Output is produced only when a transform exists and accepts this bean; otherwise an
            // empty markup output is returned with a warning.
            if (xform != null && xform.getTransform().canTransform(this)) {
                results.append(transform(xform));
            } else {
                Log.logger
                        .logp(
                                Level.WARNING,
                                CLASS_NAME,
                                "generateOutput",
                                "No transform was found to use with TabManagerBean.");
            }
        } catch (Exception e) {
            // just log the exception
            Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutput",
                    "Error while transforming TabManagerBean: "
                            + e.getMessage());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "generateOutput", results);
        }

        return results;
    }

    /**
     * Returns the tab should be made current on the first request to the
     * component.
     */
    public int getCurrentTab() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentTab",
                    "Property value", String.valueOf(_currentTab));
        }

        return _currentTab;
    }

    /**
     * Sets the tab should be made current on the first request to the component.
     */
    public void setCurrentTab(int currentTab) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setCurrentTab",
                    "Property value", String.valueOf(currentTab));
        }
        _currentTab = currentTab;
        // Changing the tab alters which child is current, so the children's cached state must be
        // rebuilt.
        invalidateChildrenState();
    }

    /**
     * Sets the tab name of the tab that should be made current.
     */
    public void setCurrentTabName(String name) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .logp(Level.FINE, CLASS_NAME, "setCurrentTabName",
                            "Property value", name);
        }
        _currentTabName = name;
    }

    /**
     * Synchronize the tabs displayed based on the current tab name.
     */
    protected void syncTabName() {
        // Does nothing when no name was set; when several visible tabs share the name, the first
        // available one wins.
        if (!StringUtils.isEmpty(_currentTabName)) {
            HashList children = getVisibleChildren(true);
            for (int i = 0; i < children.size(); i++) {
                TabBean child = (TabBean) children.get(i);
                if (isTabAvailable(child)
                        && _currentTabName.equals(child.getTabName())) {
                    setCurrentTab(child.getTabRepresented());
                    break;
                }
            }
        }
    }

    /**
     * Returns a HashList of the TabBean children that are visible.
     */
    public HashList getVisibleChildren(boolean checkFeatureAvail) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getVisibleChildren");
        }

        // The list is cached until doCollectData clears it, so the checkFeatureAvail argument only
        // matters on the call that builds it; later calls return the cached list whatever they
        // pass.
        if (_visibleChildren == null) {
            _visibleChildren = new HashList();

            WebComponent comp = null;
            for (int i = 0; i < getChildCount(); i++) {
                comp = getChild(i);
                // A tab must report itself available in every case; the feature check is skipped
                // only when checkFeatureAvail is false.
                if (comp instanceof TabBean && ((TabBean) comp).isAvailable()) {
                    if (isTabAvailable((TabBean) comp) || !checkFeatureAvail) {
                        _visibleChildren.add(((TabBean) comp).getTabId(), comp);
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getVisibleChildren",
                    _visibleChildren);
        }
        return _visibleChildren;
    }

    /**
     * Returns a HashList of all the TabBean children even tab bean is not
     * available
     */
    public HashList getAllChildren() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAllChildren");
        }
        // Built once and never cleared here, so children added or removed afterwards are not
        // reflected.
        if (_allChildren == null) {
            _allChildren = new HashList();
            WebComponent comp = null;
            for (int i = 0; i < getChildCount(); i++) {
                comp = getChild(i);
                if (comp instanceof TabBean) {
                    _allChildren.add(((TabBean) comp).getTabId(), comp);
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAllChildren", _allChildren);
        }
        return _allChildren;
    }

    /* Property Accessors ============================================== */

    /**
     * Returns true it the feature that is represented by the specified tab is
     * available for selection.
     */
    public boolean isTabAvailable(TabBean tab) {
        boolean valid = true;

        // check if the tab suports the selected type
        valid = isSelectedTypeSupported(tab);

        // check if the tab represents a feature
        if (valid && tab.getFeatures() != null && tab.getFeatures().length() > 0) {
            // The target bean's feature check is used in preference to this bean's own when a
            // target is set, and the tab's own check must also pass.
            if (getTargetBean() != null) {
                valid &= getTargetBean().isFeatureAvailable(tab.getFeatures());
            } else {
                valid &= isFeatureAvailable(tab.getFeatures());
            }
            valid &= tab.isFeatureAvailable(tab.getFeatures());
        }

        return valid;
    }

    /**
     * Helper method just to check the single selector property.
     * 
     * @param tab
     * @return
     */
    private boolean checkSingleSelector(TabBean tab) {
        // if it doesn't require a single selector, then we pass by default
        if (!tab.getRequireSingleSelector()) {
            return true;
        }

        int selectorCount = 0;

        // split the selected types by comma
        String allTypes = getSelectedTypes();
        // An empty or null selection counts zero selectors, so a tab needing a single selector is
        // unavailable when nothing is selected.
        if (allTypes != null && allTypes.length() > 0) {
            StringTokenizer st = new StringTokenizer(allTypes, ",");
            while (st.hasMoreElements()) {
                String selected = (String) st.nextElement();

                // if it equals the selector type, increment the counter
                if (selected.equals("obj.111")) {
                    selectorCount++;
                }

                // if two selectors were found, just exit the loop immediately
                if (selectorCount == 2)
                    break;
            }
        }

        // return true only if one selector was encountered
        return selectorCount == 1;
    }

    /**
     * Returns true if the selected type is supported be the specified tab.
     * 
     * @param tab
     *            The tab to check.
     * @return True if the selected type is supported by the specified tab.
     */
    private boolean isSelectedTypeSupported(TabBean tab) {
        // first check the single selector; if it fails we are done
        boolean valid = checkSingleSelector(tab);
        if (!valid)
            return valid;

        String supportedTypes = tab.getSupportedTypes();
        String selectedType = getSelectedTypes();

        // A tab with no supported types, or an empty selection, accepts everything; only when both
        // lists are present must at least one selected type appear among the supported ones.
        if (supportedTypes != null && supportedTypes.length() > 0
                && selectedType != null && selectedType.length() > 0) {
            valid = false; // invalid until found otherwise

            // make a lookup array of the soppored types
            ArrayList supportedArray = new ArrayList();
            StringTokenizer stSupported = new StringTokenizer(supportedTypes,
                    ",");
            while (stSupported.hasMoreElements()) {
                String tIntSupported = (String) stSupported.nextElement();
                supportedArray.add(tIntSupported);
            }

            // iterate the selected types and allow this on if any
            // one of the selected types is among the supported types
            StringTokenizer stSelected = new StringTokenizer(selectedType, ",");
            while (stSelected.hasMoreElements()) {
                String tIntSelected = (String) stSelected.nextElement();

                if (supportedArray.contains(tIntSelected)) {
                    valid = true;
                    break;
                }
            }
        }

        return valid;
    }

    /**
     * Returns the XML status of the child components of this component.
     */
    public int getXMLStatus() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getXMLStatus");
        }

        // Starts at 3, which no case below changes, so with no children, or only children
        // reporting 3, the result is 3.
        int xmlStatus = 3;

        for (int i = 0; i < getChildCount(); i++) {
            int tIntChildStatus = 3;
            tIntChildStatus = getChild(i).getXMLStatus();
            // combine the child status into the overall status; some
            // statuses take precedence over others
            switch (tIntChildStatus) {
            // Precedence among statuses here is 5 over 2 over 1 over 6, with 4 overriding
            // everything and ending the scan.
            case 1:
                if (xmlStatus != 5 && xmlStatus != 2) {
                    xmlStatus = 1;
                }
                break;
            case 2:
                if (xmlStatus != 5) {
                    xmlStatus = 2;
                }
                break;
            case 4:
                xmlStatus = 4;
                break;
            case 5:
                xmlStatus = 5;
                break;
            case 6:
                if (xmlStatus != 5 && xmlStatus != 2 && xmlStatus != 1) {
                    xmlStatus = 6;
                }
                break;
            }

            // stop at the first child reporting status 4
            if (xmlStatus == 4) {
                break;
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getXMLStatus",
                    String.valueOf(xmlStatus));
        }

        return xmlStatus;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralrerix.web.app.beans.TabManagerBean#setSelectedTypes(java.
     * lang.String)
     */
    public void setSelectedTypes(String selectedType) {
        _selectedTypes = selectedType;
        // The selected types decide which tabs are available, so children state must be rebuilt.
        invalidateChildrenState();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.app.beans.TabManagerBean#getSelectedTypes()
     */
    public String getSelectedTypes() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSelectedTypes",
                    "Property value", _selectedTypes);
        }
        return _selectedTypes;
    }

    public void setTabSwitchMode(int intMode) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setTabSwitchMode",
                    "Property value", String.valueOf(intMode));
        }
        _switchMode = intMode;
    }

    public int getTabSwitchMode() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getTabSwitchMode",
                    "Property value", String.valueOf(_switchMode));
        }
        return _switchMode;
    }

    public int getActionId() {
        return _actionId;
    }

    public void setActionId(int tIntActionId) {
        _actionId = tIntActionId;
        // setting action ID forces a state change, so invalidate
        // the children's state
        invalidateChildrenState();
    }

    public void setAppliesToID(String appliesToID) {
        _appliesToID = appliesToID;
    }

    public String getAppliesToID() {
        return _appliesToID;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralrerix.web.app.beans.AbstractViewBeanParserBean#doFlatState()
     */
    protected void doFlatState(FlatStateSerializer serializer, int serVersion,
            FlatStateTokenizer tokenizer) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doFlatState", new Object[] {
                    serializer, String.valueOf(serVersion), tokenizer });
        }
        // The superclass state comes first, and the fields below must be read in exactly the order
        // they are written; reordering either side breaks restoring existing state.
        super.doFlatState(serializer, serVersion, tokenizer);
        boolean bWriting = serializer != null;
        if (bWriting) {
            serializer.addInt(getCurrentTab());
            serializer.addStr(getSelectedTypes());
            serializer.addInt(getActionId());
            serializer.addStr(getSelectedTabOptions());
            serializer.addStr(getAppliesToID());
        } else {
            // Restoring goes through the setters, so children state is invalidated as it would be
            // after a live change.
            setCurrentTab(tokenizer.nextInt());
            setSelectedTypes(tokenizer.nextStr());
            setActionId(tokenizer.nextInt());
            setSelectedTabOptions(tokenizer.nextStr());
            setAppliesToID(tokenizer.nextStr());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doFlatState");
        }
    }

    /**
     * Stores an additional tab property under the given name.
     */
    public void setTabProperties(String name, Object obj) {
        if (_tabPropertiesMap == null) {
            _tabPropertiesMap = new HashList();
        }
        // A null name is ignored, but the map is still created, so getTabProperties returns a
        // non-null list after any call.
        if (name != null) {
            _tabPropertiesMap.put(name, obj);
        }
    }

    /**
     * Returns null until setTabProperties has been called at least once.
     */
    public HashList getTabProperties() {
        return _tabPropertiesMap;
    }

    /**
     * Returns the option selected in the tab dropdown menu
     */
    public String getSelectedTabOptions() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSelectedTabOptions",
                    "Property value", String.valueOf(_selectedTabOptions));
        }
        return _selectedTabOptions;
    }

    /**
     * Sets the option selected from the tab dropdown menu.
     */
    public void setSelectedTabOptions(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setSelectedTabOptions",
                    "Property value", String.valueOf(value));
        }
        this._selectedTabOptions = value;
    }

    /**
     * @see TabManagerBean#setPartialUpdate(boolean)
     */
    public void setPartialUpdate(boolean partialUpdate) {
        _partialUpdate = partialUpdate;
    }

    /**
     * @see TabManagerBean#isPartialUpdate()
     */
    public boolean isPartialUpdate() {
        return _partialUpdate;
    }

    /* Event Processing ================================================ */

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.beans.AbstractWebBean#newDefaultEventHandler()
     */
    protected WebEventHandler newDefaultEventHandler() {
        return new TabManagerBeanGenericEventHandler();
    }

    /**
     * Removes from the end so the indexes of children not yet removed stay valid during the loop.
     */
    public void prepareForReuse() {
        // remove all the children
        for (int i = getChildCount() - 1; i >= 0; i--) {
            removeChild(getChild(i));
        }
    }
}
