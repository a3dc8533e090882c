package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ExpressionPromptBean;
import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDimension;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.Enumeration;

class PromptHierarchyAppBeanImpl extends PromptExpressionAppBeanImpl implements
        PromptHierarchyAppBean {

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PromptHierarchyAppBeanImpl";

    // 0 = collapsed
    private int expanded = 0;

    private String singleHierarchyID;

    public PromptHierarchyAppBeanImpl(ExpressionPromptBean ep) {
        super(ep);
    }

    public PromptHierarchyAppBeanImpl(PromptBean wp) {
        this((ExpressionPromptBean) wp);
    }

    /**
     * When the All Hierarchies search is used, adjusts the search flags and
     * the search types of the origin search before collecting data.
     * 
     * @see com.ralrerix.web.app.beans.PromptExpressionAppBeanImpl#doCollectData()
     */
    @Override
    public void doCollectData() {

        try {

            if (_epb.isSearchDefined()) {
                if (isAllHierarchySearch()) {
                    // showAllHierarchy option is on
                    WebSearch ws = (WebSearch) _expPrompt.getOrigin();
                    // Flag 0x100 is set before 0x400 is cleared. Each step reads the flags the
                    // previous step wrote, so both changes end up in the search.
                    ws.setSearchFlags(ws.getSearchFlags()
                            | 0x100);
                    ws.setSearchFlags(ws.getSearchFlags()
                            & (~0x400));
                    // Type 8 is dropped from the search types only for the All Hierarchies case.
                    // Other searches keep their type list unchanged.
                    ws.types().remove(8);
                }
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                    "doCollectData", e.getMessage(), e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                    "doCollectData", e.getMessage(), e);
        }

        // The parent collection runs even if adjusting the search failed. Those failures are only
        // logged, so data is still collected with the unadjusted search.
        super.doCollectData();
    }

    /**
     * Check if All Hierarchies search is enabled.
     * 
     * @return true if All Hierarchies search is enabled, otherwise false.
     * @throws WebObjectsException
     *             when a web objects exception occurs
     */
    private boolean isAllHierarchySearch() throws WebObjectsException {
        // show all hierarchies
        return _expPrompt.getOrigin(false) == null;
    }

    /**
     * Prompt Hierarchy App Bean implementation. If only one hierarchy is
     * visible, it is expanded automatically to the next level. This behavior
     * depends on preferences and current state of the hierarchy.
     * 
     * @see com.ralrerix.web.app.beans.PromptAppBeanImpl#collectPromptAppData()
     */
    @Override
    protected void collectPromptAppData() throws WebBeanException {
        super.collectPromptAppData();

        // Entry points are only expanded when no search is defined or the
        // prompt is visible, and only if there is a single hierarchy in the
        // resultset.
        if (!_epb.isSearchDefined() || isVisible()) {
            try {
                // A single hierarchy is detected only when the folder holds exactly one item of
                // type 14. With zero or several items, expanded stays at its current value and
                // singleHierarchyID is not set.
                WebFolder wf = getAvailableItems().getFolderObject();
                WebDimension wdim = null;
                // if only one hierarchy
                if (wf.size() == 1
                        && wf.get(0).getType() == 14) {
                    // has this as the only hierarchy
                    wdim = (WebDimension) wf.get(0);
                    // The ID is recorded before any expansion is tried, so it stays set even if
                    // expansion later throws.
                    singleHierarchyID = wdim.getID();
                    if (autoExpandOnlyEntry()) {
                        // auto expand only one entry point
                        if (getEntryPointsCount(wdim) == 1) {
                            // Auto-expanding only entry point or one with a
                            // filter
                            expanded = 2;
                            expandEntryPoints(wdim, true);
                        } else {
                            // In case of many entry points, revert to Orion
                            // behavior - don't expand (user has to prompt for
                            // entry point)
                            if (preOrionBehavior()) {
                                // Previously entry points were always expanded
                                // when there was only 1 hierarchy
                                expanded = 2;
                                expandEntryPoints(wdim, true);
                            } else {
                                // single hierarchy visualization
                                expanded = 1;
                                showAllEntryPoints(wdim);
                            }
                        }
                    } else {
                        // auto expand only on preOrion behavior
                        if (preOrionBehavior()) {
                            // Previously entry points were always expanded when
                            // there was only 1 hierarchy
                            expanded = 2;
                            expandEntryPoints(wdim, true);
                        } else {
                            // single hierarchy visualization
                            expanded = 1;
                            showAllEntryPoints(wdim);
                        }
                    }
                }
            } catch (WebObjectsException e) {
                // On failure the level goes back to collapsed, so callers never see a partial
                // expansion level. singleHierarchyID is not reset.
                expanded = 0;
                throw new WebBeanException(e);
            }
        }
    }

    /**
     * Checks if pre-Orion behavior is required (indicated by a system
     * preference).
     * 
     * @return true if pre-Orion behavior is required, otherwise false
     */
    private boolean preOrionBehavior() {
        try {
            // Only the exact system default "1" enables this. Any other value, or a failure to
            // read preferences, falls back to the newer behavior.
            return ("1".equals(PreferencesMgr.getInstance()
                    .getSysDefaultPreferences()
                    .getValue("autoExpandHierarchyPreOrionBehavior")));
        } catch (PreferencesException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME,
                    "preOrionBehavior", e.getMessage());
            return false;
        }
    }

    /**
     * Returns an internal boolean that defines the hierarchy beans behavior
     * related to the auto expansion. It is based on the user preference.
     * 
     * @return true if only one hierarchy is auto expanded; otherwise, false.
     */
    private boolean autoExpandOnlyEntry() {
        // Any value other than "0", including a missing preference, turns auto-expansion on.
        boolean autoExpandOnlyEntry = !"0".equals(getAppContext().getPreferences()
                .getValue("autoExpandAttributeInHierarchy"));
        return autoExpandOnlyEntry;
    }

    /**
     * Get number of entry point attributes for this hierarchy. It will populate
     * hierarchy if they are missing so they will be available for
     * getTopLevelAttributes.
     * 
     * @throws WebObjectsException
     *             when a web objects exception occurs
     */
    private int getEntryPointsCount(WebDimension hierarchy)
            throws WebObjectsException {
        if (hierarchy != null) {
            populateHierarchyWhenNeccessary(hierarchy);
            // After the populate step the count is read again, so a hierarchy that still has no
            // entry points gives 0.
            return hierarchy.getTopLevelAttributes().size();
        }
        return 0;
    }

    /**
     * Populate hierarchy only when neccessary.
     * 
     * @param hierarchy
     *            Hierarchy to populate
     * @throws WebObjectsException
     *             when a web objects exception occurs
     */
    private void populateHierarchyWhenNeccessary(WebDimension hierarchy)
            throws WebObjectsException {
        // The hierarchy is fetched again only when it has no top-level attributes. Flags 0x4000
        // and 0x40 are cleared first so that populate returns them. If it already has entry
        // points, it is left as is.
        if (hierarchy.getTopLevelAttributes().size() == 0) {
            int hierarchyFlags = hierarchy.getFlags();
            hierarchyFlags &= ~0x4000;
            hierarchyFlags &= ~0x40;
            hierarchy.setFlags(hierarchyFlags);
            hierarchy.populate();
        }
    }

    /**
     * Populates entry points for this hierarchy. If only one entry exists, it
     * also populates the attribute.
     */
    private void expandEntryPoints(WebDimension hierarchy, boolean easy)
            throws WebObjectsException {
        this.populateHierarchyWhenNeccessary(hierarchy);
        Enumeration entries = hierarchy.getTopLevelAttributes().elements();
        if (easy) {
            // only the first entry point is considered
            if (entries.hasMoreElements()) {
                WebDimensionAttribute entryPoint = (WebDimensionAttribute) entries
                        .nextElement();
                // An entry point with no filters is populated directly. If search is required it
                // stays at level 1 instead. An entry point with two or more filters keeps level 2
                // and is not populated.
                if (entryPoint.getFilters().size() == 0) {
                    // populate the elements unless search is required
                    if (!isSearchRequired()) {
                        populateAttribute(entryPoint);
                    } else {
                        expanded = 1;
                    }
                } else if (entryPoint.getFilters().size() == 1) {
                    // set flag to expanded with a filter
                    expanded = 3;
                    // only if search is not required
                    if (!isSearchRequired()) {
                        // auto populate and use the one and only filter
                        entryPoint.setFilter((WebFilter) entryPoint.getFilters()
                                .item(0));
                        populateAttribute(entryPoint);
                    }
                }
            }
        } else {
            // populate every entry point that has no filter
            while (entries.hasMoreElements()) {
                WebDimensionAttribute entryPoint = (WebDimensionAttribute) entries
                        .nextElement();
                if (entryPoint.getFilters().size() == 0) {
                    populateAttribute(entryPoint);
                }
            }
        }
    }

    /**
     * Populate the hierarchy so all entry points are visible in this instance.
     * 
     * @param hierarchy
     *            Hierarchy to expand
     */
    private void showAllEntryPoints(WebDimension hierarchy)
            throws WebObjectsException {
        populateHierarchyWhenNeccessary(hierarchy);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralrerix.web.app.beans.PromptHierarchyAppBean#getExpandedLevel()
     */
    @Override
    public int getExpandedLevel() {
        return expanded;
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.app.beans.PromptHierarchyAppBean#
     * getSingleHierarchyID()
     */
    @Override
    public String getSingleHierarchyID() {
        return singleHierarchyID;
    }

    /**
     * Checks if search is required. If set to true, no elements are populated.
     * 
     * @return true if search is required
     */
    private boolean isSearchRequired() {
        // The "SearchRequired" display property must exist and have a value, or this call throws.
        // Only "-1" counts as required.
        return _expPrompt.getDisplayProperties().getByName("SearchRequired")
                .getValue().equals("-1");
    }

    /**
     * Populate an attribute (create WebAttribute and populate its elements).
     * Note that some properties must be set before populate.
     * 
     * @param wda
     *            Attribute to populate
     * @throws WebObjectsException
     *             when a web objects exception occurs
     */
    private void populateAttribute(WebDimensionAttribute wda)
            throws WebObjectsException {
        WebAttribute wa = wda.getAttribute();

        // The attribute is populated again when its forms are still null, even though it reports
        // itself as populated. This keeps element browsing from running without forms.
        if (!wa.isPopulated() || wa.getForms() == null) {
            wa.populate();
        }

        // get elementsBlockCount preference
        int elementsBlockCount = getIntPreferenceValue("elementsBlockCount", -1);

        // check if atributes to be populated are locked (user can't exceed
        // preset limits)
        if (this.isLocked(wda)) {
            int lockLimitCount = wda.getLockLimit();

            // if locked attributes take precedence
            if (lockLimitCount < elementsBlockCount) {
                // set new block count
                elementsBlockCount = lockLimitCount;
            }
        }

        WebElementSource els = wa.getElementSource();
        // Element blocks are 1-based, so paging always starts at the first element rather than
        // resuming where an earlier request stopped.
        els.setBlockBegin(1);
        
        // set the prompt message ID on the element source
        els.setMessageID(_expPrompt.getMessageId());
        // The block count and message ID must be set before getElements, because that call fetches
        // using the current source settings.
        els.setBlockCount(elementsBlockCount);
        els.getElements();

    }
}
