/*
 * Decides, for a document frame bean, whether each named UI feature is available by matching the
 * feature name in one long if-else chain. Each answer is built from the frame bean's design mode,
 * current view media and output format, the user's privileges and preferences, and the document's
 * definition and properties. Many features are built from other features, either through
 * isFeatureAvailable or through direct calls back into resolveFeature. Private helpers read the
 * document definition, log or swallow read failures and return a fixed answer. Names not matched
 * here go to the container superclass.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.transforms.RWTransformHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.StringTokenizer;

class RWFrameBeanFeaturesImpl extends RWContainerFeatures {
    /**
     * Passed as the source class to every entering, exiting and logp call so that log records from
     * this class carry its full name.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.RWFrameBeanFeaturesImpl";

    /**
     * The same bean that is handed to the superclass, kept here under its concrete type so that
     * frame-specific getters such as getDesignMode, getCurrentViewMedia and getOutputFormat can be
     * called without casts.
     */
    RWFrameBean _rwfb = null;

    /**
     * The superclass is built first with the bean, and the typed reference is stored only after
     * that, so it is not set while the superclass constructor runs.
     */
    RWFrameBeanFeaturesImpl(RWFrameBean rwfb) throws MSTRUncheckedException {
        super(rwfb);
        _rwfb = rwfb;
    }

    /**
     * Matches featureName against each known name in order, and only the first matching branch
     * runs. A name repeated further down the chain is never reached. Unknown names return whatever
     * the superclass resolves, so it helps to know the inherited names before adding a branch. A
     * null featureName fails at the first equals call.
     */
    @Override
    public boolean resolveFeature(String featureName) {
        final String func = "resolveFeature";
        boolean isAvailable = false;

        // The level check keeps the entering call, and its argument, from running when FINE
        // logging is off. The matching exiting call below pairs with it.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, func, featureName);
        }

        // This is decided by the frame bean's own feature set, not by this resolver.
        if (featureName.equals("design-mode")) {
            isAvailable = _rwfb.isFeatureAvailable("dhtml");
        }

        else if (featureName.equals("enable-design-mode")) {
            isAvailable = true;
        }

        else if (featureName.equals("check-design-mode")) {
            // Design mode value 1 means design mode and value 0 means execute mode, as in the
            // check-execute-mode branch, isDesignMode and enable-show-sort-buttons.
            isAvailable =
                (_rwfb.getDesignMode() == 1);
        }

        else if (featureName.equals("execute-mode")) {
            isAvailable = true;
        }

        else if (featureName.equals("enable-execute-mode")) {
            isAvailable = true;
        }

        else if (featureName.equals("check-execute-mode")) {
            isAvailable =
                (_rwfb.getDesignMode() == 0);
        }

        else if (featureName.equals("rw-static-view-mode")) {
            // Each view mode needs both a specific view media value and execute mode. For example,
            // media 1 in design mode gives false.
            isAvailable =
                (_rwfb.getCurrentViewMedia() == 1)
                    && isFeatureAvailable("check-execute-mode");
        }

        else if (featureName.equals("rw-interactive-view-mode")) {
            isAvailable =
                (_rwfb.getCurrentViewMedia() == 2)
                    && isFeatureAvailable("check-execute-mode");
        }

        else if (featureName.equals("rw-editable-view-mode")) {
            isAvailable =
                (_rwfb.getCurrentViewMedia() == 4)
                    && isFeatureAvailable("check-execute-mode");
        }

        else if (featureName.equals("rw-flash-view-mode")) {
            // Two media values are accepted here, but output format 2 is also required, so media 8
            // with any other output format gives false.
            isAvailable =
                (_rwfb.getCurrentViewMedia() == 8 ||
                        _rwfb.getCurrentViewMedia() == 2048) && isFeatureAvailable("check-execute-mode")
                    && resolveOutputFormat(2);
        }

        else if (featureName.equals("rw-interactive-view-mode-eplus")) {
            // Because the eplus editable check also passes in design mode, this returns true in
            // design mode even though plain rw-interactive-view-mode needs execute mode.
            isAvailable =
                isFeatureAvailable("rw-interactive-view-mode") || isFeatureAvailable("rw-editable-view-mode-eplus");

        }

        else if (featureName.equals("rw-editable-view-mode-eplus")) {
            // Unlike rw-editable-view-mode, this does not need execute mode. Media 4 or design
            // mode 1 is enough on its own.
            isAvailable =
                _rwfb.getCurrentViewMedia() == 4
                    || _rwfb.getDesignMode() == 1;
        }

        else if (featureName.equals("not-rw-editable-view-mode-eplus")) {
            // Calls resolveFeature directly, so the answer is computed again each time rather than
            // taken from the inherited lookup.
            isAvailable = !resolveFeature("rw-editable-view-mode-eplus");
        }

        else if (featureName.equals("is-doc-visualization-mode")) {
            // Asks the visualization helper about the document bean under this frame, not about
            // the frame bean itself.
            isAvailable = com.ralrerix.web.app.transforms.VisualizationsHelper.isDocInVisualizationMode(_rwfb
                .getRWBean());
        }

        else if (featureName.equals("is-not-visible-document-visualization")) {
            // True if the document is not in visualization mode, or if it is but none of the
            // static, interactive or flash view modes apply. For example, visualization mode with
            // media 4 in execute mode gives true, because only the editable mode holds.
            isAvailable = !resolveFeature("is-doc-visualization-mode")
                    || (!resolveFeature("rw-static-view-mode") && !resolveFeature("rw-interactive-view-mode") && !resolveFeature("rw-flash-view-mode"));
        }

        else if (featureName.equals("document-flash-visualizations-available")) {
            isAvailable = true;
        }

        else if (featureName.equals("document-ajax-visualizations-available")) {
            isAvailable = true;
        }
        else if (featureName.equals("show-document-visualizations-pulldown")) {
            isAvailable = true;
        }

        else if (featureName.equals("rw-groupby-not-empty")) {
            // False whenever the definition cannot be read. See resolveGroupbyUnitsNotEmpty.
            isAvailable = resolveGroupbyUnitsNotEmpty();
        }

        /* enable the show totals menu item */
        else if (featureName.equals("enable-show-totals")) {
            isAvailable = true;
        }

        /* enable the show subtotals menu item */
        else if (featureName.equals("enable-show-subtotals")) {
            isAvailable = true;
        }

        /* enable the sort link */
        else if (featureName.equals("enable-sort")) {
            isAvailable = true;
        }

        /* enable the sort buttons in execute mode only */
        else if (featureName.equals("enable-show-sort-buttons")) {
            // Sort buttons are shown only in execute mode, value 0.
            isAvailable = _rwfb.getDesignMode() == 0;
        }

        /* enable the pivot buttons */
        else if (featureName.equals("enable-show-pivot-buttons")) {
            isAvailable = true;
        }
        else if (featureName.equals("rw-enable-edit-in-view-mode")) {
            // Design mode always allows editing. Outside it, only view media 4 does.
            if (_rwfb.getDesignMode() == 1) {
                isAvailable = true;
            }
            else {
                isAvailable = _rwfb.getCurrentViewMedia() == 4;
            }
        }
        else if (featureName.equals("modify-grid-level-in-documents")) {
            if (_rwfb.getDesignMode() == 1) {
                isAvailable = true;
            }
            else {
            	// Outside design mode this depends only on user privilege 127.
            	isAvailable = checkUserPrivilege(127);
            }
        }
        else if (featureName.equals("enable-scheduled-email")) {
            isAvailable = true;
        }

        else if (featureName.equals("refresh")
                && (featureName.equals("enable-send-now") || featureName.equals("enable-scheduled-email"))) {
            isAvailable = true;
        }

        else if (featureName.equals("graph-drill")) {
            // Needs both the archive check from the superclass and user privilege 38.
            isAvailable =
                resolveArchived(_rwfb.getRWBean())
                    && checkUserPrivilege(38);
        }

        else if (featureName.equals("drill-editor")) {
            isAvailable = false;
        }

        else if (featureName.equals("grid-drill-advanced")) {
            // The drill option preference decides the rest. See resolveAdvancedDrill.
            isAvailable = resolveArchived(_rwfb.getRWBean()) && resolveAdvancedDrill();
        }

        else if (featureName.equals("grid-drill-hyperlink")) {
            isAvailable = resolveArchived(_rwfb.getRWBean()) && resolveDrillHyperlink();
        }

        else if (featureName.equals("grid-drill-down-only")) {
            isAvailable = false;
        }

        else if (featureName.equals("drill-right-mouse-click")) {
            // Option value 2 in rwDrillOption switches right-click drilling off, even when the
            // output format and archive checks pass.
            isAvailable =
                resolveOutputFormat(2) && resolveArchived(_rwfb.getRWBean())
                    && !checkPreference("rwDrillOption", "2"); // drill-down-only check
        }

        else if (featureName.equals("check-grid-mode")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-graph-mode")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-grid-graph-mode")) {
            isAvailable = false;
        }

        else if (featureName.equals("enable-reset-data")) {
            isAvailable = false;
        }

        else if (featureName.equals("enable-rename-edit-object") || featureName.equals("enable-insert-new-metric")
                || featureName.equals("enable-drill-editor") || featureName.equals("enable-add-report-objects")
                || featureName.equals("enable-view-filter-editor") || featureName.equals("enable-object-browser")
                || featureName.equals("enable-design-mode")) {
            isAvailable = false;
        }

        else if (featureName.equals("enable-modify-attribute-forms")) {
            isAvailable = false;
        }

        else if (featureName.equals("drill-editor-open")) {
            isAvailable = false;
        }

        else if (featureName.equals("filteronselection-editor-open")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-show-drill-editor")) {
            isAvailable = false;
        }

        else if (featureName.equals("advanced-drill-editor-open")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-show-report-toolbar")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-show-filter-drill-editor")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-format-toolbar")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-show-pageby")) {
            isAvailable = false;
        }

        /* "Merge same attibute" */
        else if (featureName.equals("enable-merge-row-header")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-show-banding")) {
            isAvailable = false;
        }

        else if (featureName.equals("enable-show-banding")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-show-report-filter")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-show-view-filter")) {
            isAvailable = false;
        }

        /*
         * The object browser icon is shown only when the working set browser tab bean is present and open.
         */
        else if (featureName.equals("check-show-object-browser")) {
            // _wc is the component inherited from the container features. The lookup finds a child
            // by its class.
            WebComponent osbtb = _wc.getChildByClass(RWWorkingSetBrowserTabBean.class);

            // The null check comes first, so the cast and isOpen run only when the working set
            // browser tab bean exists.
            isAvailable = osbtb != null && ((AppComponent) osbtb).isOpen();
        }

        else if (featureName.equals("enable-graph-format-editor")) {
            isAvailable = false;
        }

        else if (featureName.equals("onload-javascript-resize")) {
            isAvailable = false;
        }

        else if (featureName.equals("enable-grid-format-toolbar")) {
            isAvailable = false;
        }

        else if (featureName.equals("enable-format-toolbar")) {
            isAvailable = false;
        }

        else if (featureName.equals("enable-graph-mode") || featureName.equals("enable-grid-graph-mode")) {
            isAvailable = false;
        }

        else if (featureName.equals("enable-filteronselection-editor")) {
            isAvailable = resolveArchived(_rwfb.getRWBean());
        }

        else if (featureName.equals("enable-menu-format") || featureName.equals("enable-menu-toolbar")) {
            isAvailable = false;
        }

        else if (featureName.equals("enable-grid-mode")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-design-filter-mode")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-design-template-mode")) {
            isAvailable = false;
        }

        else if (featureName.equals("check-create-mode")) {
            isAvailable = false;
        }

        else if (featureName.equals("enable-reprompt")) {

            // A prompt-state read that fails is logged at WARNING and treated as not prompted, so
            // reprompt is hidden.
            try {
                isAvailable = _rwfb.getRWBean().isPrompted();
            }
            catch (WebBeanException ex) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, func, "EXCEPTION", ex);
                isAvailable = false;
            }

        }

        else if (featureName.equals("show-format-toolbar")) {
            // The format toolbar shows if any one of the three privilege-based formatting features
            // below is available.
            isAvailable =
            	isFeatureAvailable("show-graph-format-toolbar") || isFeatureAvailable("show-grid-format-toolbar")
                || isFeatureAvailable("number-formatting");
        }
        else if (featureName.equals("show-graph-format-toolbar")) {
            // Privilege 78 is required, plus either 40 or 100. The grid toolbar uses 130 in place
            // of 100.
            isAvailable = checkUserPrivilege(78)
                && (checkUserPrivilege(40) || checkUserPrivilege(100));
        }
        else if (featureName.equals("show-grid-format-toolbar")) {
            isAvailable = checkUserPrivilege(78)
                && (checkUserPrivilege(40) || checkUserPrivilege(130));
        }
        else if (featureName.equals("number-formatting")) {
            isAvailable =
            	checkUserPrivilege(130);
        }
        else if (featureName.equals("execution-full-screen-mode")) {
            isAvailable = resolveExecutionFullScreenMode();
        }
        else if (featureName.equals("check-single-selector-selection")) {
            isAvailable = resolveSingleSelectorSelection();
        }
        else if (featureName.equals("show-apply-button")) {
            // Media 8 turns the apply button on even when the interactive eplus check fails.
            isAvailable = isFeatureAvailable("rw-interactive-view-mode-eplus") ||
                _rwfb.getCurrentViewMedia() == 8;
        }
        else if (featureName.equals("check-show-object-browser-data-tab")) {
            // Needs the accordion tab manager under the root to be open with its current tab index
            // equal to 1.
            TabManagerBean rootTabs = (TabManagerBean)_rwfb.getRoot().getChildByClass(AccordionTabManagerBeanImpl.class);
            isAvailable = rootTabs.isOpen() && rootTabs.getCurrentTab() == 1;
        }
        else if (featureName.equals("show-alerts-button")) {
            isAvailable = false;
        }
        else if (featureName.equals("rw-incremental-fetch-enabled-interactive")) {
            isAvailable =
                isFeatureAvailable("rw-interactive-view-mode-eplus") || isFeatureAvailable("rw-static-view-mode");
        }
        else if (featureName.equals("rw-multi-layout-enabled-interactive")) {
            isAvailable = resolveIsLayoutTabStripVisible();
        }
        else if (featureName.equals("rw-interactive-view-mode-full-screen")) {
            // The second check asks the frame bean's own feature set, not this resolver.
            isAvailable = isFeatureAvailable("rw-interactive-view-mode") && _rwfb.isFeatureAvailable("page-full-screen-mode");
        }
        else if (featureName.equals("rw-interactive-view-mode-full-screen-reporter")) {
            // Beyond the interactive full-screen conditions, any one of the four formatting or
            // drill features from the frame bean turns this off.
            isAvailable = isFeatureAvailable("rw-interactive-view-mode") && _rwfb.isFeatureAvailable("page-full-screen-mode") &&
                !_rwfb.isFeatureAvailable("grid-graph-formatting") &&
                !_rwfb.isFeatureAvailable("simple-graph-formatting") &&
                !_rwfb.isFeatureAvailable("number-formatting") &&
                !_rwfb.isFeatureAvailable("grid-drill-advanced");
        }
        else if (featureName.equals("rw-optimized-interactive-view-mode")) {
            isAvailable = false;
        }
        else if (featureName.equals("rw-analysis-view-mode")) {
            // Only media 2048 counts here. The dashboard variant below also accepts 8192. Both
            // need execute mode.
            isAvailable = (_rwfb.getCurrentViewMedia() == 2048)
                && isFeatureAvailable("check-execute-mode");
        }
        else if (featureName.equals("rw-analysis-dashboard-view-mode")) {
            isAvailable = (_rwfb.getCurrentViewMedia() == 2048 || _rwfb.getCurrentViewMedia() == 8192)
                && isFeatureAvailable("check-execute-mode");
        }
        else if (featureName.equals("rw-docviews-not-empty")) {
            isAvailable = resolveDocViewsNotEmpty();
        }
        else if (featureName.equals("not-navigation-document")) {
            // The literal comes first, so a missing or null property value counts as not a
            // navigation document and returns true. Only the exact value -1 returns false.
            isAvailable = !"-1".equals(RWTransformHelper.getRWPropertyValue(getRWBean(), "RWDocumentProperties", "IsNavigationDocument"));
        }
        else {
            // Fallback for every name not matched above.
            isAvailable = super.resolveFeature(featureName);
        }

        // Logs the boolean result as a string on the way out.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, func, String.valueOf(isAvailable));
        }

        return isAvailable;
    }

    /**
     * Returns true in design mode, or in editable mode when partial display is off. Otherwise the
     * document property ShowTabsForSingleLayout decides, with a default of 0. For example, one
     * layout with the property at 0 gives false, while two layouts, or the property set to -1,
     * gives true.
     */
    private boolean resolveIsLayoutTabStripVisible() {
        boolean bVisible = false;
        try {
            RWDefinition definition = null;
            RWBean rwBean = _rwfb.getRWBean();
            definition = rwBean.getRWInstance().getDefinition();
            // This test comes before the null check on definition, so these modes show the tab
            // strip even when no definition was returned.
            if (isDesignMode() || (isEditableMode() && !rwBean.isPartialDisplayEnabled())) {
                bVisible = true;
            }
            else if (definition != null) {
                // The comparison ignores case, and the supplied default keeps the call from
                // returning null.
                bVisible = RWTransformHelper.getRWPropertyValue(rwBean, "RWDocumentProperties",
                        "ShowTabsForSingleLayout", "0")
                        .equalsIgnoreCase("-1") || definition.getLayoutCount() > 1;
            }
        } catch (MSTRCheckedException ex) {
            // The tab strip stays hidden when the definition cannot be read.
        }
        return bVisible;
    }
    
    /**
     * Only rwDrillOption values 5 and 1 allow advanced drilling.
     */
    private boolean resolveAdvancedDrill() {
        boolean drill = false;

        if (checkPreference("rwDrillOption", "5") || checkPreference("rwDrillOption", "1")) {
            drill = true;
        }

        return drill;
    }

    /**
     * Values 5, 1, 2 and 3 of rwDrillOption allow hyperlink drilling, and then the disable
     * preference can overrule them.
     */
    private boolean resolveDrillHyperlink() {
        boolean drill = false;

        if (checkPreference("rwDrillOption", "5") || checkPreference("rwDrillOption", "1")
                || checkPreference("rwDrillOption", "2") || checkPreference("rwDrillOption", "3")) {
            drill = true;
        }

        // This is checked last so that it wins. For example, rwDrillOption 2 with
        // drillDisableHyperlinkDrill 1 gives false.
        if (checkPreference("drillDisableHyperlinkDrill", "1")) // preference to disable hyperlink drilling
        {
            drill = false;
        }

        return drill;
    }

    /**
     * True only if the definition loads and has a group-by at level 1. A failed read is logged and
     * leaves definition null, which gives false.
     */
    private boolean resolveGroupbyUnitsNotEmpty() {
        RWBean rwBean = _rwfb.getRWBean();
        RWDefinition definition = null;
        try {
            definition = rwBean.getRWInstance().getDefinition();
        }
        catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveGroupbyUnitsNotEmpty", "EXCEPTION", e);
        }
        catch (WebBeanException ex) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveGroupbyUnitsNotEmpty", "EXCEPTION", ex);
        }

        // Only level 1 is checked. Group-bys at other levels do not count.
        if (definition != null && definition.getGroupBys().getByLevel(1) != null) {
            return true;
        }
        return false;
    }

    /**
     * Compares the frame bean's output format with the given code, with FINE-level entering and
     * exiting logs around the check.
     */
    private boolean resolveOutputFormat(int format) {
        final String func = "resolveOutputFormat";
        Boolean result = Boolean.FALSE;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, func, String.valueOf(format));
        }

        // Exact integer match. The result starts as FALSE, so any other format returns false.
        if (_rwfb.getOutputFormat() == format) {
            result = Boolean.TRUE;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, func, result);
        }

        return result.booleanValue();
    }

    /**
     * Media 2048 always means full screen. Otherwise the document property ExecutionFullScreenMode
     * must be -1.
     */
    private boolean resolveExecutionFullScreenMode() {
        if (_rwfb.getCurrentViewMedia() == 2048)
            return true;

        // The comparison is called on the literal and ignores case, so a null property value gives
        // false without an exception.
        return "-1".equalsIgnoreCase(RWTransformHelper.getRWPropertyValue(_rwfb.getRWBean(),
                                "RWDocumentProperties",
                                "ExecutionFullScreenMode"));
    }

    /**
     * Checks whether exactly one selector unit is among the current selections.
     */
    private boolean resolveSingleSelectorSelection() {
        // Selections is a comma-separated list of unit keys. Trimming removes only the outer
        // whitespace, not the spaces around each comma.
        String selections = _rwfb.getSelections().trim();
        int selectorUnitCount = 0;

        StringTokenizer tokens = new StringTokenizer(selections, ",");

        RWDefinition definition;
        // The document bean is found here by child type code, not through getRWBean as the other
        // helpers do.
        RWBean rwBean = (RWBean) _rwfb.getChildByType(1024);
        try {
            definition = rwBean.getRWInstance().getDefinition();
        }
        catch (MSTRCheckedException e1) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveSingleSelectorSelection", "Could not get defintion.",
                    e1);
            // If the definition cannot be read, the check passes (returns true) instead of
            // failing.
            return true;
        }

        RWUnitDef unit = null;
        String token = null;

        int unitType = 0;

        while (tokens.hasMoreTokens()) {
            token = tokens.nextToken();
            // Blank tokens are skipped before the definition lookup.
            if (!StringUtils.isNotEmpty(token)) {
                continue;
            }

            unit = definition.findUnit(token);

            if (unit != null) {
                unitType = unit.getType();
                // Only units of type 111 are counted. Keys that are not in the definition, and
                // units of other types, are ignored.
                if (unitType == 111) {
                    selectorUnitCount++;
                }
            }

            // A second match already makes the answer false, so the loop stops early. For example,
            // with A,B,C where A and C have type 111, the loop stops at C with a count of 2 and
            // returns false.
            if (selectorUnitCount == 2) {
                break;
            }
        }

        // For example, A,B where only A has type 111 gives a count of 1 and returns true. An empty
        // selection string gives 0 and returns false.
        return (selectorUnitCount == 1);
    }

    /**
     * True only when the definition loads and has a non-null, non-empty collection of document
     * views. Read failures are logged and give false.
     */
    private boolean resolveDocViewsNotEmpty() {
        RWBean rwBean = _rwfb.getRWBean();
        RWDefinition definition = null;
        try {
            definition = rwBean.getRWInstance().getDefinition();
        }
        catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveDovViewsNotEmpty", "EXCEPTION", e);
        }
        catch (WebBeanException ex) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveDovViewsNotEmpty", "EXCEPTION", ex);
        }

        // getDocumentViews is called twice, once for the null test and once for the size.
        if (definition != null && definition.getDocumentViews() != null && definition.getDocumentViews().size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Overrides the inherited check with the frame bean's design mode value 1. The layout tab
     * strip check depends on it.
     */
    @Override
    protected boolean isDesignMode() {
        return _rwfb.getDesignMode() == 1;
    }
    
    /**
     * Editable mode here means view media 4, the same value used by rw-editable-view-mode and
     * rw-enable-edit-in-view-mode.
     */
    protected boolean isEditableMode() {
        return _rwfb.getCurrentViewMedia() == 4;
    }

    /**
     * Only media 8 counts here, while rw-flash-view-mode also accepts 2048.
     */
    @Override
    protected boolean isFlashViewMedia() {
        return _rwfb.getCurrentViewMedia() == 8;
    }

}
