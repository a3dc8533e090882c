/*
 * Chooses whether the tab panel is open and which tab is current, based on the target bean: a
 * RWBean, a ReportBean, or any other bean, which the superclass handles. isOpen and isCookieOpen
 * read open flags from the application's BrowserSettings. When a key is missing on first read,
 * they fill it in from the older keys obView, obDesign and lTbar. syncTabName runs
 * setTabNameFromBrowserSettings before the superclass sync, so the current tab is picked from
 * configured per-mode defaults, blank-document rules, the last remembered tab or a fall-back name.
 * _shouldUpdateOnJavaScript records whether a configured default was applied, and
 * rememberLastEditorPanel exposes it as "1" or "0".
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFeatures;

import java.util.Enumeration;

public class AccordionTabManagerBeanImpl extends TabManagerBeanImpl {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AccordionTabManagerBeanImpl";

	/**
	 * Configured default tab names, one per bean kind and mode, set through the setDefaultTabName
	 * setters. Null means no default. A default is only applied when a visible, available tab has
	 * exactly that name.
	 */
	private String _initDefaultReportRunTab = null;
	private String _initDefaultReportDesingTab = null;
	private String _initDefaultMDXRunTab = null;
	private String _initDefaultMDXDesignTab = null;
	private String _initDefaultRWDRunTab = null;
	private String _initDefaultRWDDesignTab = null;
	/**
	 * Starts true. setTabNameFromBrowserSettings sets it false when it applies a configured
	 * default and true when it falls back to a remembered or fixed tab.
	 */
	private boolean _shouldUpdateOnJavaScript = true;

	
    /**
     * Used in design mode for a report whose ID matches either blank report ID. The non-blank
     * constant is used when no configured design default is visible.
     */
    private static final String DEFAULT_TAB_FOR_BLANK_REPORT = "objectBrowser";
    private static final String DEFAULT_TAB_FOR_NON_BLANK_REPORT = "workingSet";
	/**
	 * Used in design mode 1 for a document whose ID matches the blank report-writing ID, even when
	 * defaults are configured.
	 */
	private static final String DEFAULT_TAB_FOR_BLANK_RW = "workingSet";
	
	private static final String FALL_BACK_TAB_NAME = "relatedReports"; //fall back tab name when no other tab can be chosen
	
	
	/**
	 * is the tab manager open?
	 */	
	public boolean isOpen() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isOpen");
		
		boolean isOpen = true;
		
		// For RWBean targets, design mode 1 reads obDesign and any other mode reads obView. For
		// ReportBean targets, design mode 1 is always open, other modes read accordionReportView,
		// and a parent that is not a ReportFrameBean means closed.
		if (getTargetBean() instanceof RWBean) {
		    RWFrameBean frame = (RWFrameBean) getTargetBean().getParent();
		    if (frame.getDesignMode() == 1) {
		        isOpen = isCookieOpen("obDesign");
		    }
		    else {
		        isOpen = isCookieOpen("obView");
		    }
		}
		else if (getTargetBean() instanceof ReportBean) {
			WebComponent reportFrame = getTargetBean().getParent();
			if(reportFrame instanceof ReportFrameBean){
				if (((ReportFrameBean)reportFrame).getDesignMode() == 1)
					isOpen = true;
				else
					isOpen = isCookieOpen("accordionReportView");				
			}else{
				isOpen = false;
			}
		}
		else {
			// Any other target uses the superclass answer. A closed answer can still be turned to
			// open by the lTbar key, but an open answer is never turned to closed.
			isOpen = super.isOpen();
			if (!isOpen) {
				isOpen = isCookieOpen("lTbar");
			}
		}		
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isOpen", String.valueOf(isOpen));
		return isOpen;	
	}


    public void doCollectData() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "doCollectData");

        // The browser beans get the frame's design mode and stage before the superclass collects
        // data, so the mode is already set during collection.
        if (getTargetBean() instanceof ReportBean) {
            
            setModeOnObjBrowserBeans();
        }
        
        super.doCollectData();
        
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "doCollectData");
    }	
    	
    /**
    * Returns the features manager of this bean, creating it on first use.
    */
    public WebFeatures getFeaturesManager() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getFeaturesManager");
        if (this._features == null) {
            this._features = new AccordionTabManagerBeanFeaturesImpl(this);            
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getFeaturesManager", _features);
        return _features;
    }
    
    /**
     * Returns true only when tabName is non-empty and some child from getVisibleChildren(true) is
     * available and has exactly that name. An empty name returns false without scanning, which is
     * how an empty stored name ends up on the fall-back tab.
     */
    private boolean isTabVisible(String tabName) {
        boolean visible = false;
        
        if (StringUtils.isNotEmpty(tabName)) {
            HashList visibleTabs = getVisibleChildren(true);
            for (int i = 0; i < visibleTabs.size(); i++) {
                TabBean tab = (TabBean) visibleTabs.get(i);
                if (isTabAvailable(tab) && tabName.equals(tab.getTabName())) {
                    visible = true;
                    break;
                }
            }
        }
        return visible;
    }
    
    /**
     * When jsCall is true and browser settings exist, also stores the name under accordionRWTab
     * for RWBean targets or accordionReportTab otherwise, so it can be restored as the last tab.
     * The superclass setter is always called. The one-argument calls in the fall-back branches
     * skip this storing step.
     */
    private void setCurrentTabName(String tabName, boolean jsCall) {
        BrowserSettings settings = getAppContext() != null ? getAppContext().getBrowserSettings() : null;
        if (settings != null && jsCall) {
            String key = (getTargetBean() instanceof RWBean) ? "accordionRWTab" : "accordionReportTab";
            settings.setValue(key, tabName);
        }
        
        super.setCurrentTabName(tabName);
    }
    
    /**
     * Only called for ReportBean targets, whose parent is cast to ReportFrameBean. Every
     * ObjectBrowserTabBean descendant gets the frame's design mode stage. Every ProjectBrowser
     * descendant gets both the stage and the design mode.
     */
    private void setModeOnObjBrowserBeans() {
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "setModeOnObjBrowserBeans");
    	HashList children = new HashList();

        // set Mode for ObjectBrowserTabBeans
        getChildrenByClass(ObjectBrowserTabBean.class, children, true);
        if (children.size() > 0) {
        	Enumeration<ObjectBrowserTabBean> theChildren = children.elements();
        	while (theChildren.hasMoreElements()) {
        		ObjectBrowserTabBean bean = (ObjectBrowserTabBean) theChildren.nextElement();
        		bean.setDesignModeStage(((ReportFrameBean)getTargetBean().getParent()).getDesignModeStage());
				
        	}
        }

        // set Mode for ProjectBrowsers
        children = new HashList();
        getChildrenByClass(ProjectBrowser.class, children, true);
        if (children.size() > 0) {
        	Enumeration<ProjectBrowser> theChildren = children.elements();
        	while (theChildren.hasMoreElements()) {
        		ProjectBrowser bean = (ProjectBrowser) theChildren.nextElement();
        		bean.setDesignModeStage(((ReportFrameBean)getTargetBean().getParent()).getDesignModeStage());
        		bean.setReportDesignMode(((ReportFrameBean)getTargetBean().getParent()).getDesignMode());
			}
        }
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "setModeOnObjBrowserBeans");
    }
    
    protected boolean isCookieOpen(String cookieName) {
    	// Stays true for the report and RW keys when there are no browser settings.
    	boolean isOpen = true;
        BrowserSettings settings = getAppContext() != null ? getAppContext().getBrowserSettings() : null;
        
        // accordionReportView is filled in once, while it is unset, then read. Only "1" counts as
        // open.
        if (StringUtils.isEqual("accordionReportView", cookieName)) {
            // open key doesn't set on the browser settings, initialize the open key
            if (settings != null ) {
                if (!settings.hasValueSet(cookieName)) {
                    setOpenFromCookie(settings, cookieName);
                }
                
                isOpen = "1".equals(settings.getValue(cookieName));
            }
        }
        else if (StringUtils.isEqual("obDesign", cookieName) 
                || StringUtils.isEqual("obView", cookieName)) {
            if (settings != null) {
                // An unset accordionRWTab marks that the RW keys have not been filled in yet. The
                // tab name and both open keys are then written together, so later calls just read
                // them.
                if (!settings.hasValueSet("accordionRWTab")) {
                    setTabNameFromCookie(settings, "accordionRWTab");
                    
                    setOpenFromCookie (settings, "obDesign");
                    setOpenFromCookie (settings, "obView");
                }
                
                isOpen = "1".equals(settings.getValue(cookieName));
            }
        }
        else {
        	// Any other key name is left entirely to the superclass.
        	isOpen = super.isCookieOpen(cookieName);
        }
    	
    	return isOpen;
    }
    
    /**
     * Writes "1" when the source key or lTbar reads "1", and "0" otherwise. The source is obView
     * for accordionReportView and the key itself for any other name. Examples: obView "0" with
     * lTbar "1" gives accordionReportView "1"; obDesign unset with lTbar "0" gives obDesign "0".
     */
    private void setOpenFromCookie(BrowserSettings settings, String cookieName) {
        // open key doesn't set on the browser settings, initialize the open key
        boolean isReportViewOpenKey = StringUtils.isEqual("accordionReportView", cookieName);
        
        String newValue = "0";
        if ( "1".equals(settings.getValue(isReportViewOpenKey ? "obView" : cookieName))
            || "1".equals(settings.getValue("lTbar"))) {					                    
            newValue = "1";
        }
        
        settings.setValue(cookieName, newValue);
    }
    
    /**
     * For accordionReportTab, writes the fall-back tab when obView is "0" and lTbar is "1". Any
     * other key also needs obDesign "0". Otherwise the key's default value from settings is
     * written. Example: obView "0", obDesign "1", lTbar "1" gives the default for accordionRWTab.
     */
    private void setTabNameFromCookie(BrowserSettings settings, String cookieName) {
        // based on open status from cookie, set tab name
        boolean isReportTabNameKey = StringUtils.isEqual("accordionReportTab", cookieName); 
        boolean isOpen = (isReportTabNameKey) ?
                ("0".equals(settings.getValue("obView")) 
                    && "1".equals(settings.getValue("lTbar")))
                :
                ("0".equals(settings.getValue("obView")) 
                    &&  "0".equals(settings.getValue("obDesign"))
                    && "1".equals(settings.getValue("lTbar")));
                        
        String newValue = isOpen ? FALL_BACK_TAB_NAME : settings.getDefaultValue(cookieName);
    
        settings.setValue(cookieName, newValue);
    }
    
    /**
     * The first visible tab whose represented tab equals the current tab decides. The superclass
     * decides only when no visible tab matches.
     */
    public boolean hasChanged() {
        //Let the child has chance to decide if it has changed
        HashList visibleTabs = getVisibleChildren(true);
        for (int i = 0; i < visibleTabs.size(); i++) {
            TabBean tab = (TabBean) visibleTabs.get(i);
            if(tab.getTabRepresented() == getCurrentTab()) {
                return tab.hasChanged();
            }
        }
        
        return super.hasChanged();
    }

    /**
     * The tab is picked from settings and defaults first, so the superclass sync runs with that
     * choice in place.
     */
    protected void syncTabName() {
        setTabNameFromBrowserSettings();
        super.syncTabName();
    }
    
    /**
     * Only acts when the current tab is 1. Within each branch, a visible configured default wins
     * and clears _shouldUpdateOnJavaScript. Otherwise blank documents get fixed tabs, and the
     * remaining cases set the flag and use the last stored tab if it is visible, else
     * relatedReports.
     */
    private void setTabNameFromBrowserSettings() {
        //if the parent is a report object viewer
        if (getTargetBean() instanceof ReportBean 
            && !isPartialUpdate() && !isIFrameRequest()) {

            ReportBean rb = (ReportBean) getTargetBean();
            String blankReptId = getAppContext().getConfigParameter("blankReportId");
            String blankXDAId = getAppContext().getConfigParameter("blankXdaReportId");
            try {
            	// For a design-mode report, blank IDs (either config parameter, case-insensitive)
            	// go to objectBrowser. Other reports use the MDX or standard design default if
            	// visible, else workingSet. The return skips the run-mode logic below. This step
            	// is skipped for partial-update and iframe requests.
            	if (((ReportFrameBean)rb.getParent()).getDesignMode() == 1 && getCurrentTab() == 1) {
                    
                	if (rb.getObjectID() != null &&
                			( rb.getObjectID().equalsIgnoreCase(blankReptId) ||
                					rb.getObjectID().equalsIgnoreCase(blankXDAId))) {
                		setCurrentTabName(DEFAULT_TAB_FOR_BLANK_REPORT, true);
                	} else {
                		String tabName = rb.isMdxReport()? _initDefaultMDXDesignTab : _initDefaultReportDesingTab;
                		if (tabName != null && isTabVisible(tabName)) {
                			_shouldUpdateOnJavaScript = false;
                			setCurrentTabName(tabName, true);
                		} else {
                			_shouldUpdateOnJavaScript = true;
                			setCurrentTabName(DEFAULT_TAB_FOR_NON_BLANK_REPORT, true);                	            		                            
                		}
                	}
                    
                	return;
                	
                }
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "setTabNameFromBrowserSettings", "Cannot get the report ID");
            }
        }
        
        BrowserSettings settings = getAppContext() != null ? getAppContext().getBrowserSettings() : null;
        
        // A request that names a currentTabName or tab value is left untouched here.
        if (getCurrentTab() == 1 && StringUtils.isEmpty(getAppContext().getRequestKeys().getValue("currentTabName")) && StringUtils.isEmpty(getAppContext().getRequestKeys().getValue("tab"))) {
            if (getTargetBean() instanceof ReportBean) {
                // In run mode, MDX reports use the MDX run default and other reports use the
                // report run default.
                String tabName = ((ReportBean)getTargetBean()).isMdxReport()? _initDefaultMDXRunTab : _initDefaultReportRunTab;
                if (tabName != null && isTabVisible(tabName)) {
                	_shouldUpdateOnJavaScript = false;
                	setCurrentTabName(tabName, true);
                } else {
                	_shouldUpdateOnJavaScript = true;
                	// With no browser settings, lastTabName stays empty, isTabVisible rejects it,
                	// and relatedReports is chosen.
                	String lastTabName = "";
                	if (settings != null)
                		lastTabName = settings.getValue("accordionReportTab");
                	setCurrentTabName(isTabVisible(lastTabName) ? lastTabName : FALL_BACK_TAB_NAME);
                }
            } else if (getTargetBean() instanceof RWBean) {
                RWBean rwb = (RWBean) getTargetBean();

                String blankRWReportId = getAppContext().getConfigParameter("blankReportWritingId");
                try {
                    if (((RWFrameBean)getTargetBean().getParent()).getDesignMode() == 1 && rwb.getObjectID() != null && rwb.getObjectID().equalsIgnoreCase(blankRWReportId)) {                    
                        setCurrentTabName(DEFAULT_TAB_FOR_BLANK_RW, true);
                    } else {
                    	// Design mode 1 picks the RW design default, and any other mode picks the
                    	// RW run default.
                    	String tabName = ((RWFrameBean)getTargetBean().getParent()).getDesignMode() == 1 ? _initDefaultRWDDesignTab : _initDefaultRWDRunTab;                	
                    	if (tabName != null && isTabVisible(tabName)) {
                    		_shouldUpdateOnJavaScript = false;
                    		setCurrentTabName(tabName, true);
                    	} else {
                    		_shouldUpdateOnJavaScript = true;
                    		String lastTabName = "";
                    		if (settings != null)
                    			lastTabName = settings.getValue("accordionRWTab");
                    		setCurrentTabName(isTabVisible(lastTabName) ? lastTabName : FALL_BACK_TAB_NAME);                    
                    	}
                    }
                } catch (WebBeanException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setTabNameFromBrowserSettings", "Cannot get the document ID");
                }
                
                
            }
        }
    }

    /**
     * Returns "1" when _shouldUpdateOnJavaScript is true, else "0". getRememberLastEditorPanel
     * returns the same value under a getter name.
     */
    public String rememberLastEditorPanel(){
    	return _shouldUpdateOnJavaScript ? "1": "0";
    }

    public String getRememberLastEditorPanel(){
    	return rememberLastEditorPanel();
    }
    /**
     * A null name, or one with no visible available tab, makes selection fall through to the
     * stored last tab or relatedReports.
     */
    public void setDefaultTabNameReportRun(String tabName) {
    	this._initDefaultReportRunTab = tabName;
    }
    
    public void setDefaultTabNameReportDesign(String tabName) {
    	this._initDefaultReportDesingTab = tabName;
    }
    
    public void setDefaultTabNameMDXReportRun(String tabName) {
    	this._initDefaultMDXRunTab = tabName;
    }
    
    public void setDefaultTabNameMDXReportDesign(String tabName) {
    	this._initDefaultMDXDesignTab = tabName;
    }
    
    public void setDefaultTabNameRWRun(String tabName) {
    	this._initDefaultRWDRunTab = tabName;
    }
    
    public void setDefaultTabNameRWDesign(String tabName) {
    	this._initDefaultRWDDesignTab = tabName;
    }


}
