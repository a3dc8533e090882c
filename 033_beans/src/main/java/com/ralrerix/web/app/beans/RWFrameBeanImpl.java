package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;

import javax.annotation.CheckForNull;

/**
 * This iframe bean will contain all the beans for a report services document.
 */
class RWFrameBeanImpl extends AbstractFrameBean implements RWFrameBean {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.RWFrameBeanImpl";

    private static final int VIEW_MODE_NOT_DEFINED = 0x0;

    private static final int AVAILABLE_VIEW_MODES_NOT_DEFINED =  0x0;

    /* design/preview flag of grid. */
    private int _designMode;

    private boolean _isDatasetAdded = false;
    private String _selections = "";
    private String _scrollPosition = "0,0";

    private RWWorkingSetBrowserTabBean _rwWorkingSetBrowserTabBean = null;
    private Integer _docVisibleElements = null;

    private int _currentViewMode = VIEW_MODE_NOT_DEFINED;
    private int _availableViewModes = AVAILABLE_VIEW_MODES_NOT_DEFINED;
    private int _currentViewMedia = VIEW_MODE_NOT_DEFINED;

    private PromptsContainerBean _promptsContainerBean = null;

    private final static int VISIBLE_ELEM_RULERS        = 0x01;
    private final static int VISIBLE_ELEM_GRID_DESIGN   = 0x02;
    private final static int VISIBLE_ELEM_GRID_EXECUTE  = 0x04;
    private final static int VISIBLE_ELEM_DIVIDERS      = 0x08;


    /**
     * Returns the target bean for this AbstractFrameBean.
     * <p>
     * All AbstractFrameBeans must choose a target bean contained within them.
     * The target of this frame bean is its RWBean.
     */
    @Override
	public WebComponent getTargetBean() {
        return getRWBean();
    }

    /**
     * Override to get the correct bean for the specific top level component.
     * Names not handled here are looked up as children, with any "rw_" prefix removed.
     */
    @Override
	public Object getIFrameComponent(String componentName) {
        // Named components are resolved first. "rw_error" and "rw_last_update" resolve to an empty
        // string rather than null, so those names never reach the child lookup.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getIFrameComponent", componentName);
        }

        Object component = null;

        if ("rw_menus".equals(componentName)) {
            component = getMenus();
        } else if ("rw_data".equals(componentName)) {
            component = getTargetBean();
        } else if ("rw_object_browser".equals(componentName)) { 
            component = getRWObjectBrowserBean();
        } else if ("rw_macros_browser".equals(componentName)) {
            component = null;
        } else if ("rw_group_by".equals(componentName)) {
            component = getTargetBean();
        } else if ("rw_toolbar_graph".equals(componentName)) {
            component = getGraphFormatToolbarBean();
        } else if ("rw_error".equals(componentName)) {
            component = "";
        } else if ("rw_filter".equals(componentName)) {
            component = getReportFilterEditor();
        } else if ("rw_current_editor".equals(componentName)) {
            component = getCurrentEditor();
        } else if ("rw_last_update".equals(componentName)) {
            component = "";
        } else if ("rw_editor_message".equals(componentName)) {
            component = getEditorMessage();
        }

        // For names that are unmatched or resolve to null, the child is looked up with the "rw_"
        // prefix stripped. For example, "rw_foo" looks up child "foo". "rw_macros_browser" always
        // goes to the child lookup.
        if (component == null && componentName != null) {
            if (componentName.startsWith("rw_")) {
                component = getChild(componentName.substring(3));
            } else {
                component = getChild(componentName);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getIFrameComponent", component);
        }
        return component;
    }

    /**
     * This method returns whether the bean corresponding to the parameter
     * componentName should display the content.
     *
     * @param componentName
     *            name of the iFrame component
     * @return true if the bean should display the content.
     */
    @Override
    public boolean shouldDisplayContent(String componentName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "shouldDisplayContent", componentName);
        }

        boolean display = true;

        if (isIFrameRequest()) {
            Object o1 = null;
            int eventId;
            WebEvent webEvent;
            String arg1;
            String arg2;

            // Every event id in the request is examined, and a later id can turn display off. Once
            // display is false, nothing sets it back to true. A non-numeric id throws
            // NumberFormatException.
            for (int j = 0; j < getAppContext().getRequestKeys().getValueCount(GenericWebEvent.URL_EVENT_NAME); j++) {
                String reqArg;
                reqArg = getAppContext().getRequestKeys().getValue(GenericWebEvent.URL_EVENT_NAME, j);
                o1 = (reqArg != null && reqArg.length() > 0) ? new Integer(Integer.parseInt(reqArg)) : null;
    
                if (o1 == null) {
                    continue;
                }
    
                eventId = ((Integer) o1).intValue();
                webEvent = getWebEvent(eventId, true);
                
                switch (eventId) {
                case 5010:
                    // If argument 5017 is "false", event 5010 is skipped. Otherwise, a non-empty
                    // argument 5018 that names a different component hides this one. "rw_menus" is
                    // always kept visible.
                    arg1 = getAppContext().getRequestKeys().getValue(webEvent.getArgumentName(5017));
                    if (arg1 != null && arg1.equalsIgnoreCase("false")) {
                        continue;
                    }
    
                    arg2 = getAppContext().getRequestKeys().getValue(webEvent.getArgumentName(5018));
                    if (arg2 != null && arg2.length() > 0 && !arg2.equalsIgnoreCase(componentName)&& !componentName.equalsIgnoreCase("rw_menus")) {
                        display = false;
                    }
                    break;
    
                // These event ids always suppress content for every component in the iframe
                // request.
                case 51001:
                case 53001:
                case 53002:
                case 72001:
                    display = false;
                    break;
                default:
                    break;
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "shouldDisplayContent", String.valueOf(display));
        }

        return display;
    }

    /**
     * Get a value that identifies the current design/preview mode
     */
    @Override
	public int getDesignMode() {
        return _designMode;
    }

	/**
     *
     * @deprecated
     * use <code>getViewMedia().getAvailableModes()</code>
     */
    @Deprecated
	@Override
	public int getAvailableViewMedia() {
        return getRWBean().getAvailableViewMedia();
    }

    private String getPreferenceValue(String key) {
        String value = "";
        if (getAppContext() != null) {
            Preferences pref  = getAppContext().getPreferences();
            if (pref != null) {
                value = pref.getValue(key);
            }
        }
        return value;
    }

    private int getDefaultViewMediaMode() {
        WebViewMediaSettings vmSettings=getRWBean().getViewMedia();
        if(!vmSettings.isDefault()){
            int defaultMode=vmSettings.getDefaultMode();
            switch(defaultMode){
                case 4:
                    if (isFeatureAvailable("documents-design-mode")) {
                        return defaultMode;
                    }
                // Mode 4 without the design feature falls through to here. The guard keeps that
                // case from returning 4 and lets it continue to the 2-or-1 fallback below.
                case 8:
                    if(defaultMode==8){
                        return defaultMode;
                    }
                case 16:
                case 32:
                case 64:
                case 128:
                    // fall back to mode 2 when it is available, otherwise to mode 1
                    if((vmSettings.getAvailableModes() & 2)>0){
                        defaultMode=2;
                    }else{
                        defaultMode=1;
                    }
                    break;
                default:
                    break;
            }
            return defaultMode;
        }else{
            // When the view media settings are still default, the legacy default view mode is
            // used. Only 1, 2, 4 and 8 pass through; any other value becomes 0, which means not
            // defined.
            int defaultViewMode=getRWBean().getDefaultViewMode();
            int mode=0;
            switch(defaultViewMode){
                case 1:
                    mode=1;
                    break;
                case 2:
                    mode=2;
                    break;
                case 4:
                    mode=4;
                    break;
                case 8:
                    mode=8;
                    break;
                default:
                    break;
            }
            return mode;
        }

    }

    @Override
	public int getCurrentViewMedia() {
        // Status 3 gates all validation. Before the document reaches it, the stored value is
        // returned as is, possibly 0, and is not checked against the available modes.
        if (getRWBean().getXMLStatus() != 3) {
            return _currentViewMedia;
        }
        int availableViewMedia=getAvailableViewMedia();
        // A stored mode 8 is dropped when the flash feature is unavailable. The replacement still
        // goes through the availability check below.
        if(_currentViewMedia==8 && !isFeatureAvailable("rw-flash-view-mode-enabled")){
            _currentViewMedia = getDefaultViewMediaMode();
        }
        //verify that _currentViewMedia is valid, or get default if not
        if(_currentViewMedia != VIEW_MODE_NOT_DEFINED &&
            (_currentViewMedia & availableViewMedia) > 0) {//current view mode is available
            return _currentViewMedia;
        }_currentViewMedia = getDefaultViewMediaMode();
        // The default may name mode 4 even when the design feature is off. It is then replaced by
        // 2 if that mode is available, otherwise by 1.
        if(_currentViewMedia == 4 &&
            !isFeatureAvailable("documents-design-mode"))
            {
            if ((availableViewMedia & 2) > 0) {
                _currentViewMedia = 2;
            } else {
                _currentViewMedia = 1;
            }
        }
        // check user privilege for Flash View
        if(_currentViewMedia == 128 &&
           !isFeatureAvailable("rw-flash-view-mode-enabled"))
        {
            if ((availableViewMedia & 2) > 0) {
                _currentViewMedia = 2;
            } else {
                _currentViewMedia = 1;
            }
        }

        return _currentViewMedia;
    }

    /**
     *
     * @deprecated Use get/setCurrentViewMedia instead.
     */
    @Deprecated
	@Override
	public int getCurrentViewMode() {
        // Before status 3 the result is always 0, and the stored mode is not consulted.
        if (getRWBean().getXMLStatus() != 3) {
            return VIEW_MODE_NOT_DEFINED;
        }

        int availableViewModes=getAvailableViewModes();

        if (_currentViewMode != VIEW_MODE_NOT_DEFINED &&
            (_currentViewMode & availableViewModes) > 0) {//current view mode is available
            return _currentViewMode;
        }

        // The stored mode is replaced by the document's default when it is 0 or not among the
        // available modes. The same design-mode and flash-mode fallbacks as in getCurrentViewMedia
        // are then applied to it.
        _currentViewMode = getRWBean().getDefaultViewMode();
        if (_currentViewMode == 4 &&
            !isFeatureAvailable("documents-design-mode")) {
            if ((availableViewModes & 2) > 0) {
                _currentViewMode = 2;
            } else {
                _currentViewMode = 1;
            }
        }
        // check user privilege for Flash View
        if (_currentViewMode == 8 &&
            !isFeatureAvailable("rw-flash-view-mode-enabled")) {
            if ((availableViewModes & 2) > 0) {
                _currentViewMode = 2;
            } else {
                _currentViewMode = 1;
            }
        }

        return _currentViewMode;
    }

    /**
     * This method return the available view modes e.g. design, interactive, normal, layout view  etc.
     * 
     * @deprecated
     */
    @Deprecated
	@Override
	public int getAvailableViewModes() {
        if (getRWBean().getXMLStatus() != 3) {
            return 0;
        }

        // A nonzero cached value is returned directly. Nothing in this class ever assigns the
        // cache, so each call recomputes from the RWBean.
        if (_availableViewModes != AVAILABLE_VIEW_MODES_NOT_DEFINED) {
            return _availableViewModes;
        }
    
        int availableViewModes = getRWBean().getAvailableViewModes();

        // drop design mode if the user may not use it
        if(!isFeatureAvailable("documents-design-mode")){
            // Bit 4 is cleared without the design feature and bit 8 without the flash feature. For
            // example, 0x0F becomes 0x03 when both features are missing.
            availableViewModes &= ~4;
        }
        if(!isFeatureAvailable("rw-flash-view-mode-enabled"))
            availableViewModes &= ~8;
       
        return availableViewModes;
    }

	/**
     * @deprecated Use get/setCurrentViewMedia instead.
     * 
     */
    @Deprecated
	@Override
	public void setCurrentViewMode(int currentViewMode) {
        _currentViewMode = currentViewMode;
    }

    
    @Override
	public void setCurrentViewMedia(int currentViewMedia) {
        _currentViewMedia=currentViewMedia;
    }
     
    @Override
	public boolean getIsDatasetAdded() {
        return this._isDatasetAdded;
    }

    @Override
	public void setDesignMode(int designMode) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setDesignMode", String.valueOf(designMode));
        }

        RWBean rwbean = getRWBean();

        // Design mode is value 1 and needs the "documents-design-mode" feature. The exception is
        // thrown before any state changes, so a refused call leaves _designMode as it was. A null
        // RWBean skips this check.
        if (rwbean != null && !rwbean.isFeatureAvailable("documents-design-mode") && designMode == 1) {
            // The user does not have privileges to enter design mode
            String msg = getAppContext().getMessages().getString("mstrWeb.727") + " documents-design-mode"
                    + "\n\n" + getAppContext().getMessages().getString("mstrWeb.728");
            RuntimeException ex = new RuntimeException(msg);
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setDesignMode", "No Document Design Privilege", ex);
            throw ex;
        }
        _designMode = designMode;
        // Children's cached state depends on design mode, so it is invalidated on every change.
        invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setDesignMode");
        }
    }

    @Override
	public void setIsDatasetAdded(boolean value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setIsDatasetAdded", String.valueOf(value));
        }

        this._isDatasetAdded = value;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setIsDatasetAdded");
        }
    }

    @Override
	public java.lang.String getSelections() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSelections", "Property value", this._selections);
        }

        return this._selections;
    }


  @Override
	public void setSelections(String selections) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setSelections", selections);
        }

        this._selections = selections;
        invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setSelections");
        }
    }

   @Override
	public java.lang.String getViewerScroll() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getViewerScroll", "Property value", this._scrollPosition);
        }

        return this._scrollPosition;
    }

   @Override
	public void setViewerScroll(String scrollPos) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setViewerScroll", scrollPos);
        }

        // A null or empty scroll position resets to "0,0", the same value as the initial state.
        if (scrollPos == null || scrollPos.length() == 0) {
            this._scrollPosition = "0,0";
        } else {
            this._scrollPosition = scrollPos;
        }
        invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setViewerScroll");
        }
    }

   /**
    *  @deprecated
    */
   @Deprecated
	@Override
	public int getEditableViewMode() {
       if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.entering(CLASS_NAME, "getEditableViewMode", String.valueOf(this._currentViewMode));
       }

       // This maps between the legacy view mode and the editable mode. View mode 4 corresponds to
       // editable mode 1, and every other view mode to 2.
       if (this._currentViewMode == 4) {
           return 1;
       }
       return 2;
   }

   /**
    * @deprecated
    */
   @Deprecated
	@Override
	public void setEditableViewMode(int editableViewMode) {
       if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.entering(CLASS_NAME, "setEditableViewMode", String.valueOf(this._currentViewMode));
       }

       // This is the reverse mapping. Editable mode 1 stores view mode 4, and any other value
       // stores view mode 1, not 2. A set followed by a get therefore does not round-trip for
       // values other than 1.
       if (editableViewMode == 1) {
           this._currentViewMode = 4;
       } else {
           this._currentViewMode = 1;
       }

       if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.exiting(CLASS_NAME, "setEditableViewMode");
       }
    }

    @Override
	public WebFeatures getFeaturesManager() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFeaturesManager");
        }

        if (_features == null) {
            _features = new RWFrameBeanFeaturesImpl(this);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFeaturesManager", _features);
        }

        return _features;
    }

    /**
     * Serializes or deserializes the session state of this bean using the
     * provided FlatStateSerializer and FlatStateTokenizer objects. The order
     * in which the data members are written must match the order in which
     * they are read back.
     *
     * @param pFSS
     *            the FlatStateSerializer to use for serialization
     * @param changeFlags
     *            the change flags to use for optimized serialization (ignored
     *            for deserialization).
     * @param pFST
     *            the FlatStateTokenizer to use for deserialization (ignored for
     *            serialization)
     * @param parserFlags
     *            flags passed on to the parent class.
     */
    @Override
    protected void doFlatState(FlatStateSerializer pFSS, int changeFlags, FlatStateTokenizer pFST, int parserFlags) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doFlatState");
        }

        // saves the state of the parent class.
        super.doFlatState(pFSS, changeFlags, pFST, parserFlags);

        if (pFSS != null) {
            // Serialization
            pFSS.addInt(_designMode);

            // Only store the selections and window scroll position when it is not
            // visual change.
            if (!isChangeComparisonFlagSet(changeFlags)) {
                pFSS.addStr(_selections);
                pFSS.addStr(_scrollPosition);
            }

            pFSS.addBoolean(_isDatasetAdded);
            pFSS.addInt(_currentViewMedia);
        } else {
            // Deserialization
            setDesignMode(pFST.nextInt());
            setSelections(pFST.nextStr());
            setViewerScroll(pFST.nextStr());
            setIsDatasetAdded(pFST.nextBoolean());            
            setCurrentViewMedia(pFST.nextInt());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doFlatState");
        }
    }

    @Override
	public RWWorkingSetBrowserTabBean getRWObjectBrowserBean() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getRWObjectBrowserBean");
        }

        if (_rwWorkingSetBrowserTabBean == null) {
        	// An existing child is reused before a new one is created. This keeps a single object
        	// browser per frame after state is restored.
        	_rwWorkingSetBrowserTabBean = (RWWorkingSetBrowserTabBean) searchChildByClass(RWWorkingSetBrowserTabBean.class);
            if (_rwWorkingSetBrowserTabBean == null) {
            	_rwWorkingSetBrowserTabBean = (RWWorkingSetBrowserTabBean) initComponent(BeanFactory.getInstance().newBean("ObjectBrowserManagerBean"), "_rwob");
            	// Persist mode 2 for the object browser differs from the mode 1 used for the
            	// prompts container.
            	_rwWorkingSetBrowserTabBean.setPersistMode(2);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getRWObjectBrowserBean", _rwWorkingSetBrowserTabBean);
        }

        return _rwWorkingSetBrowserTabBean;
    }


    /**
     * The bean uses this method to add its children into the ParameterBuilder's
     * global tree of parameters. Override to set the default stateLevel of
     * the document bean according to the design mode.
     */
    @Override
	protected void addChildStateInfo(ParameterBuilder bpb, WebComponent child) {
        if (child instanceof RWBean) {
            // In design mode the document bean's default state level is raised to 2 before the
            // parent records its state. Outside design mode its own default applies.
            if (getIsDesignMode()) {
                // overrides RWBean stateLevel in design mode.
                child.setDefaultStateLevel(2);
            }
        }

        super.addChildStateInfo(bpb, child);
    }

    /**
     * Return the default state level which controls how much of the child
     * state is serialized. The doFlatState of the child state will be called
     * based on what this value is set to.
     */
    @Override
	public int getDefaultStateLevel() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDefaultStateLevel");
        }

        int result = super.getDefaultStateLevel();

        // if the check-design-mode feature is available, raise the default
        // state level.
        if (isFeatureAvailable("check-design-mode")) {
            result = 2;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDefaultStateLevel", String.valueOf(result));
        }

        return result;
    }

    /**
     * Mark the closed element in a state that is available after reload.
     * 
     * @param element
     *            the Element to close.
     */
    @Override
	public void closeElement(FrameElement element) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "closeElement", element);
        }

        // The object browser's open state uses separate cookies for design and view, so each mode
        // remembers its own state. Page-by uses "pbs". Other elements are handled by the parent.
        if (element instanceof RWWorkingSetBrowserTabBean) {
            if (getIsDesignMode()) {
                setCookie("obDesign", "0");
            } else {
                setCookie("obView", "0");
            }
        } else if (element instanceof PageByBean) {
            setCookie("pbs", "0");
        } else {
            super.closeElement(element);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "closeElement");
        }
    }

    /**
     * Mark the opened element in a state that is available after page reload.
     * 
     * @param element
     *            the Element to open.
     */
    @Override
	public void openElement(FrameElement element) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "openElement", element);
        }

        if (element instanceof RWWorkingSetBrowserTabBean) {
            if (getIsDesignMode()) {
                setCookie("obDesign", "1");
            } else {
                setCookie("obView", "1");
            }
        } else if (element instanceof PageByBean) {
            setCookie("pbs", "1");
        } else {
            super.openElement(element);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "openElement");
        }
    }

    /**
     * Determines if the design mode is on.
     * 
     * @return true if the design mode is on and false if not.
     */
    @Override
	public boolean getIsDesignMode() {
        return getDesignMode() == 1;
    }

    /**
     * Determines whether the element is opened or closed. Returns true if
     * it is opened.
     *
     * @param element
     *            the FrameElement to check.
     * @return true only if the Element is opened.
     */
    @Override
	public boolean isOpen(FrameElement element) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isOpen", element);
        }

        boolean result = false;
        if (element instanceof RWWorkingSetBrowserTabBean) {
            if (getIsDesignMode()) {
                result = isCookieOpen("obDesign");
            } else {
                result = isCookieOpen("obView");
            }
        } else if (element instanceof PageByBean) {
            result = isCookieOpen("pbs");
            if (result) {
                RWBean clientData = (RWBean) searchChildByClass(RWBean.class);

                // Only in view mode, and only for view media 1, 2 or 8, is page-by forced closed
                // when the definition has no level-1 group-by. Lookup failures leave the cookie's
                // value in place.
                if (clientData != null && getDesignMode() == 0) { // 0 = View Mode
                    if (getCurrentViewMedia() == 1 || getCurrentViewMedia() == 2 || getCurrentViewMedia() == 8) {
                        try {
                            RWDefinition rwDef = getRWBean().getRWInstance().getDefinition();
                            if (rwDef != null && rwDef.getGroupBys().getByLevel(1) == null) {
                                // if PageBy is not defined do not open it
                                result = false;
                            }
                        } catch (WebBeanException e) {
                            // ignore
                        } catch (WebObjectsException e) {
                            // ignore
                        }
                    }
                }
            }
        } else {
            result = super.isOpen(element);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isOpen", String.valueOf(result));
        }
        return result;
    }

    /**
     * Indicates if ruler guides are visible on the grid.
     * 
     * @return true if the rulers are visible, false otherwise.
     */
    @Override
	public boolean isRulersOn() {
        if (!getIsDesignMode()) {
            return false;
        }
        return isElementVisible(VISIBLE_ELEM_RULERS);
    }

    /**
     * Indicates if the alignment grid is visible.
     * 
     * @return true if the alignment grid is visible, false if otherwise.
     */
    @Override
    public boolean isAlignmentGridOn() {
        if (getIsDesignMode()) {
            return isElementVisible(VISIBLE_ELEM_GRID_DESIGN);
        }
        return isElementVisible(VISIBLE_ELEM_GRID_EXECUTE);
    }

    /**
     * Shows if section dividers should be visible on the document.
     * 
     * @return true always in design mode, otherwise the stored visibility
     */
    @Override
	public boolean isSectionDividersOn() {
        if (getIsDesignMode()) {
            return true;
        }
        return isElementVisible(VISIBLE_ELEM_DIVIDERS);
    }

    /**
     * Sets whether alignment rulers are on or not when in design mode.
     * 
     * @param on
     *            true if they should be on, false if they should be off.
     */
    @Override
	public void setIsRulersOn(boolean on) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setIsRulersOn", String.valueOf(on));
        }

        // Rulers can only be changed in design mode. In view mode isRulersOn always reports false.
        if (!getIsDesignMode()) {
            return;
        }

        setIsElementVisible(VISIBLE_ELEM_RULERS, on);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setIsRulersOn");
        }
    }

    /**
     * Sets whether the alignment grid is visible or not.
     * 
     * @param on
     *            true if the alignment grid should be visible, false otherwise.
     */
    @Override
    public void setIsAlignmentGridOn(boolean on) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setIsAlignmentGridOn", String.valueOf(on));
        }

        if (getIsDesignMode()) {
            setIsElementVisible(VISIBLE_ELEM_GRID_DESIGN, on);
        } else {
            // Section dividers are automatically on when rw grid on
            setIsElementVisible(VISIBLE_ELEM_GRID_EXECUTE, on);
            setIsElementVisible(VISIBLE_ELEM_DIVIDERS, on);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setIsAlignmentGridOn");
        }
    }

    /**
     * Sets whether the section dividers are visible or not in the execution mode.
     * 
     * @param on
     *            true if the section dividers should be visible, false otherwise.
     */
    @Override
	public void setIsSectionDividersOn(boolean on) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setIsSectionDividersOn", String.valueOf(on));
        }
        try {
            if (getIsDesignMode()) {
                // The setting is ignored in design mode because isSectionDividersOn returns true
                // there regardless of the stored bit.
                return; // in design mode dividers are always on
            }

            // Section dividers and rw grid are always on or off together
            setIsElementVisible(VISIBLE_ELEM_DIVIDERS, on);
            setIsElementVisible(VISIBLE_ELEM_GRID_EXECUTE, on);

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "setIsSectionDividersOn");
            }
        }
    }

    /**
     * Indicates whether the specified document element is visible.
     * 
     * @param targetElem
     *            the element to test for visibility, one of the VISIBLE_ELEM
     *            flags.
     * @return true if the element is visible, false otherwise.
     */
    private boolean isElementVisible(int targetElem) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isElementVisible", String.valueOf(targetElem));
        }

        initDocVisibleElements();
        // Each VISIBLE_ELEM flag is a single bit, so a nonzero AND means visible. For example, a
        // stored value of 0x03 shows rulers and the design grid.
        boolean result = (_docVisibleElements & targetElem) > 0;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isElementVisible", String.valueOf(result));
        }
        return result;
    }

    /**
     * Sets the visibility of the specified element.
     * 
     * @param targetElem
     *            the element to set the visibility on.
     * @param on
     *            the value of the visibility setting.
     */
    private void setIsElementVisible(int targetElem, boolean on) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setIsElementVisible", new Object[] {
                    String.valueOf(targetElem), String.valueOf(on)
            });
        }

        initDocVisibleElements();
        // The change is saved to the browser settings right away, so it survives a reload. When
        // the settings are missing, it stays in memory only.
        _docVisibleElements = on ? (_docVisibleElements | targetElem) :  (_docVisibleElements & ~targetElem);

        BrowserSettings prefs = getBrowserSettings();
        if(prefs != null) {
            prefs.setValue("visElem", _docVisibleElements.toString());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setIsElementVisible");
        }
    }

    /**
     * Initializes the state of document visible elements from the browser settings.
     * 
     * @return the document visible elements.
     */
    private Integer initDocVisibleElements() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initDocVisibleElements");
        }

        BrowserSettings prefs = getBrowserSettings();

        // This runs once per instance. After the first successful load or default, the browser
        // setting is not read again.
        if (_docVisibleElements == null && prefs != null) {
            String value = prefs.getValue("visElem");

            try {
                // the setting may be missing; a non-numeric value is logged and ignored
                if (value != null) {
                    _docVisibleElements = Integer.valueOf(value);  
                }
            } catch(NumberFormatException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "initDocVisibleElements", "Invalid value for browser setting: 'visElem'. Value: '" + value 
                        + "'. Expected an integer.", e);
            }
        }

        // Mark visibility true by default in the design mode and false by
        // default in the view mode
        if (_docVisibleElements == null) {
            if (getIsDesignMode()) {
                _docVisibleElements = Integer.valueOf(VISIBLE_ELEM_RULERS |
                        VISIBLE_ELEM_GRID_DESIGN);
            } else {
                _docVisibleElements = Integer.valueOf(0x00);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initDocVisibleElements", _docVisibleElements);
        }
        return _docVisibleElements;
    }

    @CheckForNull
    private BrowserSettings getBrowserSettings() {
        BrowserSettings prefs = null;

        // A missing app context throws NullPointerException here. A null result is only logged,
        // and callers must handle it.
        prefs = getAppContext().getBrowserSettings();
        if (prefs == null) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getBrowserSettings", "Couldn't read browser settings from app context. Please ensure this object is correctly initialized.");
        }
        return prefs;
    }

    protected WebEventHandler newDefaultEventHandler() {
        return new RWFrameEventHandler();
    }


    /**
     * @return RWP prompts container.
     */
    @Override
	public PromptsContainerBean getPromptsContainerBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getPromptsContainerBean");
    	}
    
    	if (_promptsContainerBean == null) {
    		_promptsContainerBean = (PromptsContainerBean) searchChildByClass(PromptsContainerBean.class);
    		if (_promptsContainerBean == null) {
    			_promptsContainerBean = (PromptsContainerBean) initComponent(BeanFactory.getInstance().newBean("PromptsContainerBean"), "_prcb");
    			// The container is created only when no existing child is found, and is persisted
    			// with mode 1.
    			_promptsContainerBean.setPersistMode(1);
    		}
    	}
    
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getPromptsContainerBean", _promptsContainerBean);
        }
    	return _promptsContainerBean;
    }
    /**
     * Collects the data of this frame and, when the document is prompted,
     * of its prompts container.
     */
    @Override
	public void collectData() throws WebBeanException {

        // Partial display is turned off outside view mode. It is also turned off for any request
        // that is not an iframe request.
        if (getDesignMode() != 0 && getRWBean() != null) {
            getRWBean().disablePartialDisplay();
        }
               if(getAppContext()!=null && getAppContext().getRequestKeys() != null &&
                        !"true".equalsIgnoreCase(getAppContext().getRequestKeys().getValue("iframe"))) {
                    getRWBean().disablePartialDisplay();
               }

        // The IVE conversion runs before super.collectData, so the parent collects data using the
        // converted view media.
        if(getIsDesignMode()){
            convertIVEToDocument();
        }
        
        super.collectData();
        if(getRWBean()==null){//only collect data when there's rwBean
            return;
        }
        RWBean rwBean=getRWBean();
        // Status 6 means prompts are pending. In that case the prompts container is initialised
        // from the document's prompts bean and collects its own data.
        if (rwBean.getXMLStatus() == 6) {
            PromptsContainerBean prBean = getPromptsContainerBean();
            prBean.init(rwBean.getPromptsBean());
            prBean.collectData();
        }
    }
    
    /**
     * Changes the available view media modes and the default mode of the document.
     */
    @Override
	public void convertIVEToDocument(){
        RWBean rwBean=getRWBean();
      if (rwBean
              .isFeatureAvailable("rw-ive-mode-available")) {
          // Removes bits 0x800 and 0x2000 from the available modes and adds bit 4. Java binds &
          // tighter than |, so this is (modes & ~0x800 & ~0x2000) | 4. For example, 0x2803 becomes
          // 0x0007.
          rwBean
                  .getViewMedia()
                  .setAvailableModes(
                          rwBean.getViewMedia().getAvailableModes()
                                  & ~0x800
                                  & ~0x2000 | 4);
          // The default is set to mode 1 after the available set is replaced. This runs only when
          // the "rw-ive-mode-available" feature is on; otherwise the view media are left
          // unchanged.
          rwBean.getViewMedia().setDefaultMode(1);
      } 
 
    }
    
}
