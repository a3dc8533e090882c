/*
 * Lets a folder explorer decide which folders and object types a browser may show. Inside a
 * ProjectBrowser parent, the report and filter type restrictions are picked or joined by what the
 * parent targets; otherwise the base class answers. A ReportBean target with XML status 3 can
 * supply a starting folder and an all-objects switch from its general report properties. These
 * feed getRootFolderID, which in turn bounds getTreeRootFolder and getAncestors. The two
 * restriction strings are written and read back in a fixed order during flat-state saving.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportInstance;

import java.util.ArrayList;

public class AllObjectBrowserBeanImpl extends FolderObjectExplorerBeanImpl implements AllObjectBrowserBean {
    /**
     * Only stored and handed back through hasDataExplorer; nothing else here reads it.
     */
    private boolean _hasDataExplorer = false;

    private String _filterTypeRestriction;

    private String _reportTypeRestriction;

    private int _browseFor = 0;

    /**
     * Constructor for AllObjectBrowserBeanImpl.
     */
    public AllObjectBrowserBeanImpl() {
    }

    public void setHasDataExplorer(boolean hasDataExplorer) {
        _hasDataExplorer = hasDataExplorer;
    }

    public boolean hasDataExplorer() {
        return _hasDataExplorer;
    }

    public void setReportTypeRestriction(String reportObjectTypes) {
        _reportTypeRestriction = reportObjectTypes;
    }

    public void setFilterTypeRestriction(String filterObjectTypes) {
        _filterTypeRestriction = filterObjectTypes;
    }

    public int getBrowseFor() {
        return _browseFor;
    }

    public void setBrowseFor(int browseFor) {
        _browseFor = browseFor;
    }

    /**
     * Outside a ProjectBrowser the base class answers. Targeting both templates and filters joins
     * the two lists with a comma, filter list first. Filter "A" with report "B" gives "A,B", an
     * empty filter list gives "B", and an empty report list gives the filter value unchanged,
     * which may be null. Targeting only filters gives the filter list, and any other case gives
     * the report list.
     */
    public String getTypeRestriction() {
        Log.logger.logp(Level.FINE, CLASS_NAME, "getTypeRestriction", "ENTRY");

        WebComponent parent = getParent();

        if (parent == null || !(parent instanceof ProjectBrowser)) {
            String retStr = super.getTypeRestriction();
            Log.logger.logp(Level.FINE, CLASS_NAME, "getTypeRestriction", "RETURN", String.valueOf(retStr));
            return retStr;
        }

        if (isTargetingTemplate() && isTargetingFilter()) {
            String strBoth = _filterTypeRestriction;

            if (StringUtils.isNotEmpty(_reportTypeRestriction)) {
                if (StringUtils.isNotEmpty(strBoth)) {
                    strBoth += "," + _reportTypeRestriction;
                } else {
                    strBoth = _reportTypeRestriction;
                }
            }

            return strBoth;
        }

        if (isTargetingFilter()) {
            return _filterTypeRestriction;
        }

        return _reportTypeRestriction;
    }

    protected String getReportTypeRestriction() {
        return _reportTypeRestriction;
    }

    protected String getFilterTypeRestriction() {
        return _filterTypeRestriction;
    }

    /**
     * One method serves both directions: restoring reads two strings from the tokenizer, otherwise
     * two are written to the serializer. Both branches put the report restriction first and the
     * filter second, so changing one order without the other swaps the values on restore.
     */
    protected void restoreTypeRestrictions(boolean restoring,
            FlatStateSerializer serializer, FlatStateTokenizer tokenizer) {
        Log.logger.logp(Level.FINE, CLASS_NAME, "restoreTypeRestrictions", "ENTRY");

        if (restoring) {
            setReportTypeRestriction(tokenizer.nextStr());
            setFilterTypeRestriction(tokenizer.nextStr());
        } else {
            serializer.addStr(getReportTypeRestriction());
            serializer.addStr(getFilterTypeRestriction());
        }

        Log.logger.logp(Level.FINE, CLASS_NAME, "restoreTypeRestrictions", "RETURN");
    }

    /**
     * Always reports the target bean as unchanged.
     */
    protected boolean hasTargetBeanChanged() {
        return false;
    }

    /**
     * Always opts in to state saving.
     */
    protected boolean isSaveStateEnabled() {
        return true;
    }

    protected void doFlatState(FlatStateSerializer serializer, int option, FlatStateTokenizer tokenizer, int xmlState) {
        super.doFlatState(serializer, option, tokenizer, xmlState);

        // A tokenizer is only passed when state is read back, so its presence marks a restore; the
        // base class has already restored its own state by this point.
        boolean reloadFolder = (tokenizer != null);

        if (reloadFolder && getAppContext() != null) {
            if (getAppContext().getRequestKeys() != null) {
                if (StringUtils.isNotEmpty(getAppContext().getRequestKeys().getValue(getFolderBeanName()))) {
                    // Set up the folder bean again when the request carries a value for it.
                    setupFolderBean();
                }
            }
        }
    }

    /**
     * @see com.ralrerix.web.app.beans.FolderObjectExplorerBeanImpl#doCollectData()
     */
    public void doCollectData() {
        Log.logger.entering(CLASS_NAME, "doCollectData");

        // Data is collected only when there is no target bean or its XML status is 3; in every
        // other case the call does nothing.
        if (getTargetBean() == null || 
            getTargetBean().getXMLStatus() == 3) {

            super.doCollectData();
        } 

        Log.logger.exiting(CLASS_NAME, "doCollectData");
    }

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AllObjectBrowserBeanImpl";

    /**
     * @see com.ralrerix.web.app.beans.FolderObjectExplorerBeanImpl#getStartingFolderID()
     */
    public String getStartingFolderID() {
        Log.logger.entering(CLASS_NAME, "getStartingFolderID");

        // Null unless the target is a ReportBean with XML status 3 whose general report property
        // set holds StartBrowsingFolderID; the value is returned as stored and may be empty. Any
        // exception while reading the report is logged as a warning, and null is returned.
        String startingFolderID = null;
        try {
            WebComponent targetBean = this.getTargetBean();
            if (targetBean != null 
                    && targetBean instanceof ReportBean
                    && targetBean.getXMLStatus() == 3) {
                ReportBean report = (ReportBean)targetBean;
                WebReportInstance reportInstance = report.getReportInstance();
                WebPropertySet propertySet = reportInstance.getPropertySet(2, "GeneralReportProperties");
                if (propertySet != null) {
                    WebProperty prop = propertySet.getItemByName("StartBrowsingFolderID");
                    if (prop != null) {
                        startingFolderID = prop.getValue();
                    }
                }
            }
        } catch (Exception ex) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getStartingFolderID", ex.getMessage(), ex);
        }

        Log.logger.exiting(CLASS_NAME, "getStartingFolderID");
        return startingFolderID;
    }


    public String getRootFolderID() {
        Log.logger.entering(CLASS_NAME, "getRootFolderID");

        // The root is taken in this order: a non-empty starting folder ID, then the configured
        // root folder ID, then the ID the object source gives for _rootSysFolder. A
        // WebObjectsException from that last lookup is logged, and the configured value, empty or
        // null, is returned.
        String rootFolderID = null;

        rootFolderID = getStartingFolderID();
        if (StringUtils.isNotEmpty(rootFolderID)) {
            // get the root folder from the starting folder setting at first

            return rootFolderID;
        }

        try {
            rootFolderID = getConfiguredRootFolderID();
            if (StringUtils.isEmpty(rootFolderID)) {
                rootFolderID = getFolderBean()
                    .getSessionInfo()
                    .getFactory()
                    .getObjectSource()
                    .getFolderID(_rootSysFolder);
            }
        } catch (WebObjectsException wofEx) {
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "getRootFolderID", wofEx.getMessage(), wofEx);
        }

        Log.logger.exiting(CLASS_NAME, "getRootFolderID");
        return rootFolderID;
    }

    public boolean allowAllObjectBrowsing() {
        // Stays true with no ReportBean target in XML status 3, with no property set, with no
        // AllowAllObjectsBrowsing property, or after an exception.
        boolean allowAllObjBrowsing = true;
        try {
            WebComponent targetBean = this.getTargetBean();
            if (targetBean != null
                    &&  targetBean instanceof ReportBean
                    &&  targetBean.getXMLStatus() == 3) {

                ReportBean report = (ReportBean) targetBean;
                WebReportInstance reportInstance = report.getReportInstance();
                WebPropertySet propertySet =
                    reportInstance.getPropertySet(2,
                                            "GeneralReportProperties");

                if (propertySet != null) {
                    WebProperty prop = propertySet.getItemByName("AllowAllObjectsBrowsing");

                    if (prop == null) {
                        return allowAllObjBrowsing;
                    }

                    // Once the property exists, only the exact value "-1" allows browsing; any
                    // other value returns false.
                    return "-1".equalsIgnoreCase(prop.getValue());
                }

            }
        } catch (Exception ex) {
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "allowAllObjectBrowsing", ex.getMessage(), ex);
        }

        return allowAllObjBrowsing;
    }

    /**
     * Both targeting checks answer false unless the parent is a ProjectBrowser, which then
     * decides.
     */
    public boolean isTargetingTemplate() {
        WebComponent parent = getParent();

        if (parent == null || !(parent instanceof ProjectBrowser)) {
            return false;
        }

        return ((ProjectBrowser)parent).isTargetingTemplate();
    }

    public boolean isTargetingFilter() {
        WebComponent parent = getParent();

        if (parent == null || !(parent instanceof ProjectBrowser)) {
            return false;
        }

        return ((ProjectBrowser)parent).isTargetingFilter();
    }


    public WebFolder getTreeRootFolder() {
        Log.logger.entering(CLASS_NAME, "getTreeRootFolder");

        WebFolder root = null;

        String rootFolderID = getRootFolderID();
        // With no root ID, or with all-object browsing allowed, the tree starts at the current
        // folder's own root; a failure there is logged and null is returned.
        if (StringUtils.isEmpty(rootFolderID) || allowAllObjectBrowsing()) {
            try {
                root = ((WebFolder)getCurrentUnit()).getRoot();
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME,
                            "getTreeRootFolder",
                            "problems in tree root folder retrieval" +
                            e.getMessage());
            }
        } else if (rootFolderID != null) {
            if (rootFolderID.equals(((WebFolder)getCurrentUnit()).getID())) {
                // current folder is tree root folder
                root = (WebFolder)getCurrentUnit();
            } else {
                // query the ancestors to see whether current folder is
                // child of tree root folder
                SimpleList finalPath = ((WebFolder)getCurrentUnit()).getAncestors();
                // The loop does not stop at the first match, so if several ancestors carry the
                // root ID, the last one in the list wins.
                for (int i = 0; i < finalPath.size(); i++) {
                    if (rootFolderID.equals(((WebFolder)finalPath.item(i)).getID())) {
                        // current folder is child of tree root folder
                        root = (WebFolder)finalPath.item(i);
                    }
                }
                // current folder is not child of tree root folder
                if (root == null) {
                    // Loading the root by ID resets the folder bean and points it at the root
                    // folder, so afterwards the bean no longer holds its previous object. An
                    // invalid ID or a bean failure is logged and leaves root null.
                    try {
                        this.resetFolderBean();
                        getFolderBean().setObjectID(rootFolderID);
                        root = getFolderBean().getFolderObject();
                    } catch (IllegalArgumentException iaEx) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "getTreeRootFolder",
                        iaEx.getMessage());
                    } catch (WebBeanException webBeanEx) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "getTreeRootFolder",
                        webBeanEx.getMessage());
                    }
                }

            }
        }

        Log.logger.exiting(CLASS_NAME, "getTreeRootFolder");

        return root;
    }

    /**
     * Built once and cached in _ancestors; while that field is non-null, later calls return it
     * unchanged. Nothing is built when the current unit is not a WebFolder.
     */
    public ArrayList getAncestors() {
        Log.logger.entering(CLASS_NAME, "getAncestors");

        // query the ancestors of the current browsing folder
        if (_ancestors == null && getCurrentUnit() instanceof WebFolder) {
            WebFolder currentFolder = (WebFolder)getCurrentUnit();

            // When browsing is restricted and the current folder is the root itself, no list is
            // built and the result stays null.
            if (allowAllObjectBrowsing() || !getRootFolderID().equals(currentFolder.getID())) {
                SimpleList finalPath = currentFolder.getAncestors();
                if (finalPath != null) {
                    _ancestors = new ArrayList();
                    // Walking from the last item down while inserting at index 0 keeps the source
                    // order. In restricted mode the walk stops after adding the root. For a path
                    // [P, R, S] with root R, S is added, then R, then the walk stops, giving [R,
                    // S].
                    for (int i = finalPath.size()-1; i >=0; --i) {
                        _ancestors.add(0, (WebDisplayUnit) finalPath.item(i));

                        if (!allowAllObjectBrowsing() && getRootFolderID().equals(((WebFolder)finalPath.item(i)).getID())) {
                            // no need to query the ancestors anymore, only fetch to Root folder
                            break;
                        }
                    }
                }
            }
        }
        Log.logger.exiting(CLASS_NAME, "getAncestors", _ancestors);
        return _ancestors;
    }


}
