/*
 * Prepares a FolderBean for project browsing before it collects data. preCollectData finds the
 * bean named by setBeanName among the page's children, stores it and the page in fields, then runs
 * setupSearch and after it setFolderTypeRestrictions. setupSearch gives a bean without a defined
 * search a starting object ID: its own, else the root folder configured for _contextID and the
 * active project, else the folder ID of the system folder _rootSysFolder; a bean with a search
 * gets flag 0x100 ORed into its search flags. setFolderTypeRestrictions parses the subclass's
 * comma separated type list into integers and replaces the bean's restrictions only when the set
 * of types differs, then resets the block begin to 1.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Base Add On for project browsers. It sets the initial folder of the
 * FolderBean to the configured root folder (or the root system folder) and
 * restricts the types to those returned by getTypeRestriction().<br>
 * 
 * Properties:<br>
 * &nbsp;&nbsp;<property name="beanName">FolderBrowseDlg</property> <br>
 * &nbsp;&nbsp;<property name="rootSysFolder">7</property> <br>
 * &nbsp;&nbsp;<property name="contextID">4</property> <br>
 * 
 */
public abstract class FolderProjectBrowserAddOnBase extends AbstractAppAddOn {

    /**
     * This method restricts the root folder for which the project is to be
     * viewed
     */
    @Override
    public void preCollectData(PageComponent pageComponent) {
        // _beanName starts empty, so setBeanName must be called first; a null page or a name that
        // finds no FolderBean does nothing.
        if (pageComponent != null && _beanName != null
                && _beanName.length() > 0) {
            WebComponent bean = (WebComponent) pageComponent
                    .searchChild(_beanName);
            if (bean != null && bean instanceof FolderBean) {
                _fb = (FolderBean) bean;
                // Both are kept in fields because the setup methods take no arguments; setupSearch
                // reads _pg and both read _fb, and the search is set up before the type
                // restrictions.
                _pg = pageComponent;
                setupSearch();
                setFolderTypeRestrictions();
            }
        }
    }

    protected void setupSearch() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setupSearch");
        }

        // A bean with a defined search keeps its object ID; only a bean without one gets a
        // starting folder here.
        if (!_fb.isSearchDefined()) {
            try {
                String bObjectID = _fb.getObjectID();
                //only set the root folder when the bean has no object id yet
                if (StringUtils.isEmpty(bObjectID)) {
                    // Fallback order: the bean's own ID, then the configured root folder, then the
                    // folder for _rootSysFolder, which is 7 unless set.
                    bObjectID = getConfiguredRootFolderID(_pg);
                    if (StringUtils.isEmpty(bObjectID)){
                        bObjectID = _fb.getSessionInfo().getFactory().getObjectSource().getFolderID(_rootSysFolder);
                    }
                }
                // Called even when the bean already had an ID, in which case the same value is
                // passed back.
                _fb.setObjectID(bObjectID);
            } catch (WebBeanException e) {
                // Failures in either lookup are logged at WARNING, and preCollectData still goes
                // on to the type restrictions.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "setupSearch", e.getMessage(), e);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "setupSearch", e.getMessage(), e);
            }
        } else {
            // if there are existing search criteria then we can set the search flags
            WebSearch ws = _fb.getSearchObject();
            // The bitwise OR keeps every existing flag and adds 0x100, so running it again changes
            // nothing.
            ws.setSearchFlags(ws.getSearchFlags() | 0x100);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setupSearch");
        }
    }

    
    /**
     * Returns null when the folder link list has no root folder for _contextID and the current
     * project; a link with an empty ID is resolved through its system folder ID. A
     * WebObjectsException from the lookups reaches setupSearch's catch.
     */
    private String getConfiguredRootFolderID(PageComponent pgComp) throws WebObjectsException {
        String rootFolderID = null;
        FolderLink rootFolder = null;
        //get the folder from the pagemanager
        rootFolder = pgComp.getAppContext().getPageManager().getFolderLinkList().getRootFolder(_contextID, getProjectID(pgComp));
        if (rootFolder != null){
            if (StringUtils.isNotEmpty(rootFolder.getId())){
                rootFolderID = rootFolder.getId();
            }else{
                rootFolderID = _fb.getSessionInfo().getFactory().getObjectSource().getFolderID(rootFolder.getSysFolderID());
            }
        }
        
        return rootFolderID;
    }
    
    /**
     * Returns an empty string when there is no AppContext or the project lookup throws, and that
     * empty ID is then passed to getRootFolder.
     */
    private String getProjectID(PageComponent pgComp) {
        String projectID = "";
        AppContext appContext = pgComp.getAppContext();
        if (appContext != null){
            WebIServerSession webIS = appContext.getAppSessionManager().getActiveSession();
            try {
                projectID = webIS.getProjectID();
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectID", e.getMessage(), e);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getProjectID", e.getMessage(), e);
            }
        }
        return projectID;
    }

    /**
     * This method restricts the types which will be shown for selection
     */
    protected void setFolderTypeRestrictions() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setFolderTypeRestrictions");
        }

        // An empty restriction string leaves the bean's current type restrictions as they are.
        if (StringUtils.isNotEmpty(getTypeRestriction())) {
            SimpleList typeRestrictions = _fb.getTypeRestrictions();
            // Sets compare contents without regard to order or duplicates, so "5,12" matches
            // existing restrictions [12, 5] and nothing is rewritten.
            HashSet existingRestrictionsSet = new HashSet(getList(typeRestrictions));
            HashSet newRestrictionsSet = new HashSet();
            // This list keeps the configured order and any duplicates for writing back; the set is
            // used only for the comparison.
            SimpleList newTypeRestrictions = new SimpleListObj();
            StringTokenizer st = new StringTokenizer(getTypeRestriction(),",");
            while (st.hasMoreTokens()) {
                String element = st.nextToken();
                try {
                    // Tokens are parsed as given, so " 12" with a space fails, is logged and
                    // skipped, while the valid tokens still apply.
                    Integer elementInt = new Integer(element);
                    newRestrictionsSet.add(elementInt);
                    newTypeRestrictions.add(elementInt);
                }catch (NumberFormatException nfe) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setFolderTypeRestrictions", "Invalid type specified for this add on: " + element + ": " + nfe.getMessage());
                }
            }
            // If every token is invalid the new set is empty, so a non-empty existing list is
            // cleared; an unchanged set keeps the bean's current block begin.
            if (!existingRestrictionsSet.equals(newRestrictionsSet)) {
                typeRestrictions.clear();
                typeRestrictions.addAll(newTypeRestrictions);
                _fb.setBlockBegin(1);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setFolderTypeRestrictions");
        }
    }

    /**
     * Each element is cast to Integer, so any other element type in the bean's restriction list
     * throws ClassCastException here.
     */
    private List<Integer> getList(SimpleList types) {
        Enumeration enummm = types.elements();
        List<Integer> objTypes = new ArrayList<Integer>();
        while (enummm.hasMoreElements()) {
            Integer type = (Integer)enummm.nextElement();

            objTypes.add(type);

        }
        return objTypes;
    }

    public void setBeanName(String beanName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setBeanName", beanName);
        }

        this._beanName = beanName;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setBeanName");
        }
    }

    /**
     * Defaults to 7 and is used only when neither the bean nor the configured root folder gives an
     * ID.
     */
    public void setRootSysFolder(int rootSysFolder) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setRootSysFolder", String.valueOf(rootSysFolder));
        }

        this._rootSysFolder = rootSysFolder;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setRootSysFolder");
        }
    }

    /**
     * Defaults to 4 and selects which root folder the page manager's folder link list returns.
     */
    public void setContextID(int contextID) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setContextID", String.valueOf(contextID));
        }

        this._contextID = contextID;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setContextID");
        }
    }
    
    /**
     * Subclasses return the comma separated integer object types; an empty string turns the
     * restriction step off.
     */
    protected abstract String getTypeRestriction();

    /**
     * @return the FolderBean found in preCollectData
     */
    protected FolderBean getFolderBean() {
        // Null until preCollectData has found a FolderBean.
        return _fb;
    }

    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.FolderProjectBrowserAddOnBase";
    private String _beanName = "";
    private int _rootSysFolder = 7;
    private int _contextID = 4;
    private FolderBean _fb = null;
    private PageComponent _pg = null;

}
