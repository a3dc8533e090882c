/*
 * Implements the page-level component: it holds the page's PageInfo and derives the title,
 * template file, fonts and resource-manager mode from it. It also runs the page's add-ons around
 * data collection. collectData and collectMinimalData wrap the parent's collection between pre-
 * and post-collect add-on calls and record any WebBeanException as the page error. saveLastPage
 * writes the page's serialized child state into browser-session values and page history so the
 * page can be restored later. Several derived values are computed on first use and cached in
 * fields (title, add-ons, resource-manager mode, page history list), so they reflect whatever
 * state existed when they were first asked for.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.AddonInfo;
import com.ralrerix.web.app.AddonInfoList;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.app.PageInfo;
import com.ralrerix.web.app.TemplateInfo;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.WebBeanInfo;
import com.ralrerix.web.app.WebBeanInfoList;
import com.ralrerix.web.app.addons.AppAddOns;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.PageResourceManager;
import com.ralrerix.web.beans.ImportWizardBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.blocks.ContentTypes;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.ArrayList;

/**
 * Package-private class with a protected constructor, so it is created only from within this
 * package or through subclasses.
 */
class PageComponentImpl extends AbstractPersistableAppComponent implements PageComponent {

    /**
     * Passed as the source class name to every logging call in this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PageComponentImpl";

    /**
     * Page configuration that most derived values read from. getTemplateInfo and
     * getResourceManagerMode tolerate null, but getTitle, getAddons, saveLastPage and the history
     * methods read it directly, so it must be set before those are called.
     */
    protected PageInfo _page = null;

    /* Menu Manager */
    private ContextMenuManager _contextMenus = null;

    // BeanError
    private AppBeanError _error = null;

    // Titles
    protected String _title = null;
    /**
     * Descriptor id the current title was resolved from; it is stored with the title in page
     * history and return-to session values.
     */
    protected String _titleId = null;

    // template file name
    private String _templateFileName = null;

    // add ons. For caching, we use the property statement, not the getter method!
    private ArrayList _addOns = null;

    // screen mode
    private int _screenMode = 0;

    /**
     * The only state of this class's own that doFlatState writes and reads; _screenMode is not
     * part of the flat state.
     */
    private int _explicitScreenMode = 0;

    // Page History
    private PageHistoryList _pageHistoryList = null;

    /**
     * Created lazily by getResourceManager, and only when the resource-manager mode is not -1.
     */
    private PageResourceManager _pageResourceManager = null;

    private static final String RESOURCE_MGR_OFF = "off";
    /**
     * Matched case-insensitively against PageInfo's useResourceManager value: "on" maps to mode 0
     * and "renderInline" to mode 1.
     */
    private static final String RESOURCE_MGR_ON = "on";
    private static final String RESOURCE_MGR_RENDERINLINE = "renderInline";

    /**
     * Null means not yet computed; getResourceManagerMode fills it once and then returns the
     * cached value.
     */
    private Integer resourceMgrMode = null;

    private boolean _redirect = false;

    // is this page falls into a stage
    private boolean isStagePage = false;
    
    /**
     * Flag for pages rebuilt from a page history entry; this class only stores it.
     */
    private boolean _restoredFromPageHistory = false;

    protected PageComponentImpl() {
    }

    /**
     * Replacing the page does not reset values already cached from the previous one (title,
     * add-ons, resource-manager mode).
     */
    public void setPageInfo(PageInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setPageInfo", "Property value", info);
        }

        _page = info;
    }

    public PageInfo getPageInfo() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getPageInfo", "Property value", _page);
        }

        return _page;
    }

    /**
     * Chooses the template from the page's template list by this component's current XML status,
     * so the result can change as the status changes; null when no page is set.
     */
    public TemplateInfo getTemplateInfo() {
        final String methodName = "getTemplateInfo";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName);
        }

        TemplateInfo result = null;

        if (_page != null) {
            result = _page.getTemplateInfoList().getTemplateInfo(this.getXMLStatus());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName, result);
        }

        return result;
    }

    /**
     * Looked up on every call as the app session manager's active session rather than stored; null
     * when there is no app context.
     */
    public WebIServerSession getWebIServerSession() {
        final String methodName = "getWebIServerSession";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName);
        }

        WebIServerSession result = null;

        if (getAppContext() != null) {
            result = getAppContext().getAppSessionManager().getActiveSession();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName, result);
        }

        return result;
    }

    /**
     * Does nothing; the session always comes from the app context.
     */
    @Deprecated
    public void setWebIServerSession(WebIServerSession session) {
    }

    /**
     * persistBeans() does nothing for PageBean
     */
    public void persistBeans() {
    }

    /**
     * Returns null, so this component produces no markup of its own.
     */
    public MarkupOutput generateOutput() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "generateOutput", "Property value",
                            new Object[] {null});
        }

        return null;
    }

    /**
     * Created on first call with the menu name "aMenuItems" and the app context current at that
     * time, then reused on later calls.
     */
    @Deprecated
    public ContextMenuManager getContextMenuManager() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getContextMenuManager", "Property value");
        }

        if (_contextMenus == null) {
            _contextMenus = new ContextMenuManager("aMenuItems", getAppContext());
        }

        return _contextMenus;
    }

    public void setErrorInfo(AppBeanError e) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setErrorInfo", "Property value", e);
        }

        _error = e;
    }

    public void setTitle(String title) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setTitle", "Property value", title);
        }

        _title = title;

        // Cleared so that an explicitly set title is not paired with a descriptor id left over
        // from an earlier resolution.
        _titleId = null;
    }

    public String getTitle() {
        final String methodName = "getTitle";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName);
        }

        // Resolution runs only while _title is null; once a title is found it is cached and
        // returned unchanged until setTitle is called again.
        if (_title == null) {
            // logic of getTitle
            // 1. PageInfo.TitleBean
            // 2. PageInfo.DescriptorID
            // 3. PageInfo.Description
            // From the above all [2] & [3] dont provide dynamic titles

            WebComponent titleBeanComp = null;
            // The title bean is looked up by name among this component's children; an empty name
            // skips the search.
            if (StringUtils.isNotEmpty(_page.getTitleBean())) {
                titleBeanComp = searchChild(_page.getTitleBean());
            }
            // titleBeanComp will be null only if either TitleBean is empty or if it
            // doesnt exist in the search area
            if (titleBeanComp != null) {
                // Only ObjectBean and ImportWizardBean supply a title; any other bean type leaves
                // _title unset so the descriptor fallbacks below apply.
                if (titleBeanComp instanceof ObjectBean) {
                    // In editor mode the title is a descriptor concatenated with the object name,
                    // else title is just the display name
                    setObjectBeanPageTitle((ObjectBean) titleBeanComp);
                }

                // For the WizardBean, get the cube name
                else if (titleBeanComp instanceof ImportWizardBean) {
                    _title = ((ImportWizardBean) titleBeanComp).getCubeName();
                }
            }

            if (StringUtils.isEmpty(_title)) {
                // if title not set set the Text value as the same as descriptor id
                if (StringUtils.isEmpty(_titleId) && _page != null) {
                    // Example: descriptor id empty and description "Sales" gives _title "Sales",
                    // and the lookup at the next step is skipped. Descriptor id "abc" leaves
                    // _title empty, and the next step looks up the descriptor for "abc".
                    _titleId = _page.getDescriptorID();

                    // use Deprecated Description if descriptorID is not specified
                    _title =
                            StringUtils.isEmpty(_titleId) ? _page.getDescription() : _title;
                }

                if (StringUtils.isNotEmpty(_titleId)) {
                    _title = getDescriptor(_titleId);
                }
            }

            // Last resort when neither the title bean nor the page descriptor produced a title.
            if (StringUtils.isEmpty(_title)) {
                _title = getName();
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName, _title);
        }

        return _title;
    }

    /**
     * Reads the descriptor id straight from PageInfo each call, not the cached _titleId, so it
     * ignores a title set through setTitle.
     */
    public String getTitleDescriptorId() {
        final String methodName = "getTitleDescriptorId";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName);
        }

        String descriptorId = "";

        descriptorId = _page.getDescriptorID();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName, _title);
        }

        return descriptorId;
    }

    /**
     * Sets _title from an object bean: a descriptor plus the object name when the bean's XML
     * status is 2, otherwise the bean's display name.
     */
    protected void setObjectBeanPageTitle(ObjectBean titleBeanComp) {
        final String methodName = "setObjectBeanPageTitle";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName, titleBeanComp);
        }

        try {
            if (titleBeanComp != null) {
                int xmlStatus = titleBeanComp.getXMLStatus();
                if (xmlStatus == 2) {
                    _title = getDescriptor(111) + " " + titleBeanComp.getObjectName();
                } else {
                    _title = titleBeanComp.getDisplayName();
                }
            }
        } catch (Exception e) {
            // Any exception while reading the bean is only logged; _title keeps its previous
            // value, so getTitle continues with its descriptor and name fallbacks.
            Log.logger.logp(Level.WARNING, CLASS_NAME, methodName,
                            "Error trying to read the object name from bean \""
                                            + titleBeanComp.getName() + "\". ",
                            e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, methodName);
            }
        }
    }

    /**
     * Runs every add-on's preCollectData with this page, in list order.
     */
    public void executePreCollectDataAddons() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "executePreCollectDataAddons");
        }

        executeAddons(true);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "executePreCollectDataAddons");
        }
    }

    /**
     * Calls one hook per add-on, in the order PageInfo lists them. An exception from one add-on
     * propagates and the remaining add-ons are not called.
     */
    private void executeAddons(final boolean preCollect) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "executeAddons", String.valueOf(preCollect));
        }

        ArrayList addOns = getAddons();
        if (addOns != null) {
            for (int i = 0; i < addOns.size(); i++) {
                if (preCollect) {
                    ((AppAddOns) addOns.get(i)).preCollectData(this);
                } else {
                    ((AppAddOns) addOns.get(i)).postCollectData(this);
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "executeAddons");
        }
    }

    /**
     * Builds the add-on instances once from PageInfo and caches them. A WebAppException while
     * creating one is rethrown unchecked; because _addOns is assigned before the loop, later calls
     * then return only the add-ons created before that point.
     */
    private ArrayList getAddons() throws WebAppRuntimeException {
        if (_addOns == null) {
            _addOns = new ArrayList();

            AddonInfoList addOnsList = getPageInfo().getAddOns();

            for (int i = 0; i < addOnsList.size(); i++) {
                try {
                    AppAddOns addOn = ((AddonInfo) (Object) addOnsList.get(i)).getAddOnInstance(getAppContext());
                    _addOns.add(addOn);
                } catch (WebAppException e) {
                    throw new WebAppRuntimeException(e);
                }
            }
        }

        return _addOns;
    }

    public AppBeanError getErrorInfo() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getErrorInfo", "Property value", _error);
        }

        return _error;
    }

    /**
     * True when the page configuration names a binary display bean; false when there is no
     * PageInfo.
     */
    public boolean hasBinaryContent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "hasBinaryContent");
        }

        boolean result = false;

        if (getPageInfo() != null) {
            result = StringUtils.isNotEmpty(getPageInfo().getBinaryDisplayBean());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "hasBinaryContent", String.valueOf(result));
        }

        return result;
    }

    /**
     * Uses the app context's font size when it is non-blank. Otherwise it picks a default by
     * character set. Example: a context value of "  " trims to empty, and a non-double-byte
     * context then gets "7.5".
     */
    public String getFontSize() {
        final String methodName = "getFontSize";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName);
        }

        String result = "";

        AppContext appContext = getAppContext();
        if (appContext != null) {
            result = appContext.getFontSize();
        }

        if (result == null || result.trim().length() == 0) {
            if (isDoubleByte()) {
                result = "9.5";
            } else {
                result = "7.5";
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName, result);
        }

        return result;
    }

    /**
     * Precedence: app context font name, then the "fontFamily" preference, then the fixed font
     * list.
     */
    public String getFontName() {
        final String methodName = "getFontName";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName);
        }

        String result = "";

        AppContext appContext = getAppContext();
        if (appContext != null) {
            result = appContext.getFontName();
        }

        if (result == null || result.trim().length() == 0) {
            // The default is assigned first so it remains when there are no preferences; a blank
            // "fontFamily" value is replaced by the same default.
            result = "Verdana,Arial,Microsoft Sans Serif";

            Preferences prefs = getAppContext().getPreferences();
            if (prefs != null) {
                result = prefs.getValue("fontFamily");
                if (result == null || result.trim().length() == 0) {
                    result = "Verdana,Arial,Microsoft Sans Serif";
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName, result);
        }

        return result;
    }

    /**
     * Delegates to the app context, which must be present.
     */
    private boolean isDoubleByte() {
        final String methodName = "isDoubleByte";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName);
        }

        boolean result = getAppContext().isDoubleByte();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName, String.valueOf(result));
        }

        return result;
    }

    public void setTemplateFileName(String name) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setTemplateFileName", "Property value", name);
        }

        _templateFileName = name;
    }

    /**
     * An explicitly set file name wins. Otherwise the template's file name is resolved to an
     * application path on each call, and null is returned when there is no template for the
     * current status.
     */
    public String getTemplateFileName() {
        final String methodName = "getTemplateFileName";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName);
        }

        String result = null;

        if (_templateFileName == null) {
            if (getTemplateInfo() != null) {
                result =
                        FileLoader.getInstance().getApplicationPath(getTemplateInfo().getFileName());
            }
        } else {
            result = _templateFileName;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName, result);
        }

        return result;
    }

    /**
     * Combines every add-on's answer with AND, starting from true, so a page without add-ons
     * returns true. Because && short-circuits, once an add-on answers false the later ones are not
     * asked: for answers true, false, true the third add-on is never called and the result is
     * false.
     */
    public boolean executeCollectDataRequiredAddons(WebComponent comp) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "executeCollectDataRequiredAddons", comp);
        }

        boolean required = true;

        ArrayList addOns = getAddons();
        if (addOns != null) {
            for (int i = 0; i < addOns.size(); i++) {
                required = required && ((AppAddOns) addOns.get(i)).isCollectDataRequired(this, comp);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "executeCollectDataRequiredAddons",
                               String.valueOf(required));
        }

        return required;
    }

    /**
     * Runs every add-on's postCollectData with this page, in list order.
     */
    public void executePostCollectDataAddons() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "executePostCollectDataAddons");
        }

        executeAddons(false);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "executePostCollectDataAddons");
        }
    }

    /**
     * Skipped entirely, add-ons included, when the XML status is 5. A WebBeanException from the
     * parent is first stored as this page's error info. It is rethrown only when
     * shouldBubbleException says so, and a rethrow skips the post-collect add-ons.
     */
    public void collectData() throws WebBeanException {
        final String methodName = "collectData";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName);
        }

        if (this.getXMLStatus() != 5) {
            // Here we call all the addons so they can do their own collectdata procedures

            executePreCollectDataAddons();

            try {
                super.collectData();
            } catch (WebBeanException e) {
                this.setErrorInfo(new AppBeanError(e, getAppContext(), this));

                if (shouldBubbleException(e)) {
                    throw e;
                }
            }

            executePostCollectDataAddons();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * True only when the page manager has an error entry for the exception's error code and that
     * entry has a non-empty target; without an app context the result is false.
     */
    private boolean shouldBubbleException(WebBeanException e) {
        boolean result = false;

        if (getAppContext() != null) {
            ErrorInfo errorInfo =
                    getAppContext().getPageManager().getErrorInfoList().getErrorInfo(e.getErrorCode());

            if (errorInfo != null && StringUtils.isNotEmpty(errorInfo.getTarget())) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Same sequence as collectData, except that a WebBeanException is never rethrown, so the
     * post-collect add-ons always run after it.
     */
    public void collectMinimalData() throws WebBeanException {
        if (this.getXMLStatus() != 5) {
            executePreCollectDataAddons();

            try {
                super.collectMinimalData();
            } catch (WebBeanException e) {
                this.setErrorInfo(new AppBeanError(e, getAppContext(), this));
            }

            executePostCollectDataAddons();
        }
    }

    /**
     * Acts only for tracked pages. With enabled equal to 1 it stores the page name, its serialized
     * child state, its title and its title id under the "rtn", "rts", "rtt" and "rttId" session
     * values; any other value clears those four to empty strings.
     */
    public void saveReturnToPage(int enabled) {
        final String methodName = "saveReturnToPage";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName, String.valueOf(enabled));
        }

        if (this.getPageInfo().isTrack()) {
            BrowserSettings browserSettings = this.getAppContext().getBrowserSettings();
            if (enabled == 1) {
                if (browserSettings != null) {
                    ParameterBuilder builder = null;

                    builder = newURIBuilder();

                    // Serializes this component's child state into the builder; its text becomes
                    // the stored state string.
                    this.addChildStateInfo(builder, 0);
                    String uriState = builder.toString();

                    browserSettings.setHttpSessionValue("rtn", this.getPageInfo().getName());
                    browserSettings.setHttpSessionValue("rts", uriState);
                    // getTitle may run the full title resolution here and cache the result.
                    browserSettings.setHttpSessionValue("rtt", this.getTitle());
                    browserSettings.setHttpSessionValue("rttId", this._titleId);
                }
            }

            else {
                browserSettings.setHttpSessionValue("rtn", "");
                browserSettings.setHttpSessionValue("rts", "");
                browserSettings.setHttpSessionValue("rtt", "");
                browserSettings.setHttpSessionValue("rttId", "");
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Marks the history list out of bounds before anything else, even when nothing is then saved;
     * a new entry is added only for tracked pages whose XML status is 3.
     */
    protected void saveToPageHistory() {
        if (getPageHistoryList() != null) {
            getPageHistoryList().setOutOfBounds(true);
        }

        if (this.getPageInfo().isTrack() && this.getXMLStatus() == 3) {
            doSaveToPageHistory();
        }
    }

    /**
     * Adds nothing while a modal is open and the "dhtml" feature is available. Otherwise it
     * serializes the child state and records it with the page name, title, title id and history
     * key.
     */
    protected void doSaveToPageHistory() {
        if (isModalOpen() && isFeatureAvailable("dhtml")) {
            return;
        }

        ParameterBuilder builder = null;
        builder = newURIBuilder();
        this.addChildStateInfo(builder, 0);

        if (getPageHistoryList() != null) {
            PageHistoryItem item =
                    new PageHistoryItem(getPageInfo().getName(), builder.toString(), getTitle(),
                                        _titleId, this.getPageHistoryKey());

            getPageHistoryList().addPage(item);
        }
    }

    /**
     * Returns an empty key here; subclasses can override it to distinguish their history entries.
     */
    protected String getPageHistoryKey() {
        return "";
    }

    /**
     * Taken from the root component when the root is a ServletWebComponent; while it stays null
     * the lookup is repeated on each call.
     */
    protected PageHistoryList getPageHistoryList() {
        if (_pageHistoryList == null && getRoot() instanceof ServletWebComponent) {
            _pageHistoryList = ((ServletWebComponent) getRoot()).getPageHistoryList();
        }

        return _pageHistoryList;
    }

    /**
     * Applies pending changes for RWBean and ReportBean children of this component. The PageInfo
     * used is looked up by pageName, which need not be this page; when no page has that name
     * nothing is applied.
     */
    public void processApplyChanges(String pageName) throws WebException {
        final String methodName = "processApplyChanges";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName, pageName);
        }

        try {
            HashList rwBeanList = new HashList();
            this.getChildrenByClass(RWBean.class, rwBeanList, true);

            PageInfo pageInfo = this.getAppContext().getPageManager().getPage(pageName);

            if (pageInfo != null) {
                WebBeanInfoList beanInfoList = pageInfo.getWebBeanInfoList();

                // now figure out the RWBeans that are inside this page

                for (int i = 0; i < rwBeanList.size(); i++) {
                    RWBean bean = (RWBean) rwBeanList.get(i);

                    WebBeanInfo info = beanInfoList.searchWebBeanInfo(bean.getName());

                    // Dont looks for any RWBeans inside RWBeans (right now this should not exist)

                    if (info == null || !info.getSysBeanName().equals("RWBean")) {
                        HTTPHelper.processApplyChanges(bean);
                    }
                }

                // Now process all the report beans

                HashList reportBeanList = new HashList();
                this.getChildrenByClass(ReportBean.class, reportBeanList, true);

                for (int i = 0; i < reportBeanList.size(); i++) {
                    ReportBean bean = (ReportBean) reportBeanList.get(i);

                    // Report beans are processed without any check against the page definition.
                    HTTPHelper.processApplyChanges(bean);
                }
            }
        }

        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, methodName);
            }
        }
    }

    /**
     * Does nothing; the changed flag is not tracked by this component.
     */
    public void setChanged(boolean newValue) {
    }

    public void saveLastPage() {
        this.saveLastPage(false);
    }

    /**
     * The flag decides whether a page with XML status 1 also saves cancel data. When the request
     * blocks saving, the method returns before writing cancel data, page history or return-to
     * values.
     */
    void saveLastPage(final boolean saveStateForFleX) {

        boolean isDataCollectBlocked = false;
        if (getAppContext() != null) {
            RequestKeys requestKeys = getAppContext().getRequestKeys();
            if (requestKeys != null) {
                // only page with track=0 (no save last page) or evt=3172
                // (end interactive session, don't need to save last page cause we're closing
                // current app anyway)
                isDataCollectBlocked = "0".equalsIgnoreCase(requestKeys.getValue("track"))
                        || String.valueOf(3172).equalsIgnoreCase(requestKeys.getValue("evt"));
            }
        }

        if (isDataCollectBlocked) {
            return;
        }

        final String methodName = "saveLastPage";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName);
        }

        // Save the Cancel data
        int xmlStatus = this.getXMLStatus();

        // Example: status 1 with saveStateForFleX true saves cancel data, while status 1 with
        // false does not; status 3 saves in both cases, but only if the page allows cancel.
        if ((xmlStatus == 3 || (saveStateForFleX && xmlStatus == 1))
                && this.getPageInfo().getAllowCancel() && getAppContext() != null) {
            BrowserSettings browserSettings = this.getAppContext().getBrowserSettings();

            if (browserSettings != null) {
                ParameterBuilder uriBuilder = this.newURIBuilder();

                this.addChildStateInfo(uriBuilder, 0);

                String uri = uriBuilder.toString();

                browserSettings.setHttpSessionValue("lpn", this.getPageInfo().getName());
                // Cancel data is the page name under "lpn" and its serialized child state under
                // "lps".
                browserSettings.setHttpSessionValue("lps", uri);

                // The project ID is stored in browser settings together with the cancel data.
                BeanHelper.saveProjectIDInBrowserSetting(getAppContext());
            }
        }

        // save page History
        saveToPageHistory();
        // save the Return To Data

        saveReturnToPage(1);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Always reports the page as open.
     */
    public boolean isOpen() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isOpen", "Property value",
                            String.valueOf(true));
        }

        return true;
    }

    /**
     * The parent's state is handled first and this class's single int follows it, so write and
     * read must keep this order. A non-null serializer means writing; otherwise the value is read
     * from the tokenizer.
     */
    protected void doFlatState(FlatStateSerializer serializer, int options,
                               FlatStateTokenizer tokenizer) {

        final String methodName = "doFlatState";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName);
        }

        super.doFlatState(serializer, options, tokenizer);

        int explicitScreenMode = 0;
        boolean isSerialize = serializer != null;

        if (isSerialize) {
            explicitScreenMode = _explicitScreenMode;
        }

        if (isSerialize) {
            serializer.addInt(explicitScreenMode);
        } else {
            try {
                // If the token is not a number, the warning is logged and explicitScreenMode stays
                // 0.
                explicitScreenMode = tokenizer.nextInt();
            } catch (NumberFormatException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, e.getMessage());
            } finally {
                // Runs in finally, so a failed read resets the explicit screen mode to 0 rather
                // than leaving the previous value.
                setExplicitScreenMode(explicitScreenMode);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Plain setter; the screen mode is not written by doFlatState and so is not restored with the
     * page state.
     */
    public void setScreenMode(int mode) {
        _screenMode = mode;
    }

    public int getScreenMode() {
        return _screenMode;
    }

    public void setExplicitScreenMode(int mode) {
        _explicitScreenMode = mode;
    }

    public int getExplicitScreenMode() {
        return _explicitScreenMode;
    }

    /**
     * Creates a PageComponentFeaturesImpl on first call and stores it in the inherited _features
     * field for reuse.
     */
    public WebFeatures getFeaturesManager() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFeaturesManager");
        }

        if (_features == null) {
            _features = new PageComponentFeaturesImpl(this);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFeaturesManager", _features);
        }

        return _features;
    }

    /**
     * Pages handle events with PageEventHandlerImpl unless a subclass overrides this.
     */
    protected WebEventHandler newDefaultEventHandler() {
        return new PageEventHandlerImpl();
    }

    /**
     * Does nothing; this component releases no resources here.
     */
    public void cleanUp() {
    }

    /**
     * Returns null when the resource-manager mode is -1; otherwise one manager is created and then
     * reused.
     */
    public PageResourceManager getResourceManager() {
        if (_pageResourceManager == null && getResourceManagerMode() != -1) {
            _pageResourceManager = new PageResourceManager();
        }

        return _pageResourceManager;
    }

    /**
     * Example: "RenderInline" yields 1 because matching ignores case, "ON" yields 0, and "off",
     * any unknown value or a null page yields -1. The value is fixed after the first call.
     */
    public int getResourceManagerMode() {
        if (resourceMgrMode == null) {
            // -1: off, 0: delayed render, 1: render inline
            resourceMgrMode = -1;

            if (_page != null) {
                String mode = _page.getUseResourceManager();
                if (RESOURCE_MGR_ON.equalsIgnoreCase(mode)) {
                    resourceMgrMode = 0;
                } else if (RESOURCE_MGR_RENDERINLINE.equalsIgnoreCase(mode)) {
                    resourceMgrMode = 1;
                }
            }
        }

        return resourceMgrMode.intValue();
    }

    public boolean isRedirect() {
        return _redirect;
    }

    public void setIsRedirect(boolean redirect) {
        this._redirect = redirect;
    }

    /**
     * Builds a URL whose event 3004 carries this component's name and whose argument 3018 carries
     * the serialized state of the whole root component, not just this page. The event is encoded
     * with addEventInfo and a fixed suffix is appended.
     */
    public String getRedirectURL() {
        // construct the URL
        WebEvent evt = this.getWebEvent(3004);

        evt.setArgumentValue(3004, this.getName());

        // tell the redirect page where to go after user has made fix
        ParameterBuilder uriBuilder = newURIBuilder();

        getRoot().addChildStateInfo(uriBuilder, 0);
        String uriState = uriBuilder.toString();
        evt.setArgumentValue(3018, uriState);

        uriBuilder = newURIBuilder();
        uriBuilder.addEventInfo(evt, 368, 0);
        StringBuilder buf = new StringBuilder();
        buf.append(uriBuilder.toString());
        buf.append("r_d4776");
        return buf.toString();
    }

    /**
     * Page name declared by the template chosen for the current XML status; null when there is no
     * such template.
     */
    public String getXMLStatusPageName() {
        String result = null;

        TemplateInfo info = getTemplateInfo();
        if (info != null) {
            result = info.getPageName();
        }

        return result;
    }

    /**
     * Delegates entirely to the servlet component; this page's own state is not used.
     */
    public void switchPage(String page, ServletWebComponent servletWebComponent)
                    throws WebBeanException, WebException {
        servletWebComponent.switchPage(page);
    }

    /**
     * True only when the template for the current status names a non-empty page.
     */
    public boolean hasXMLStatusPage() {
        return StringUtils.isNotEmpty(getXMLStatusPageName());
    }

    public boolean isStagePage() {
        return isStagePage;
    }

    public void setStagePage(boolean isStagePage) {
        this.isStagePage = isStagePage;
    }

    /**
     * Builds XML-typed debug markup wrapped in a page element. Bit 0x1000 of level adds request
     * keys, but only when the system default "renderRequestInfo" preference is "1"; bit 0x2000
     * adds browser settings.
     */
    public MarkupOutput getDebugOut(int level) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDebugOut");
        }

        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        output.setContentType(ContentTypes.getInstance().getContentType("xml").getMimeType());

        int indent = 1;

        HTMLHelper.generateIndent(output, indent);
        output.append("<page>\n");
        indent++;

        AppContext appContext = this.getAppContext();

        try {
            Preferences preferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
            String renderRequestInfo = preferences.getValue("renderRequestInfo");
  
            // Example: level 0x3000 with the preference "1" writes both sections; level 0x1000
            // with the preference "0" writes neither.
            if ((level & 0x1000) > 0 && renderRequestInfo != null && renderRequestInfo.equals("1")) {
                // write out the request keys
                RequestKeys requestKeys = appContext.getRequestKeys();

                if (requestKeys == null) {
                    HTMLHelper.generateIndent(output, indent);
                    output.append("<request-keys>null</request-keys>\n");
                } else {
                    output.append(requestKeys.getDebugOut());
                }
            }
        } catch (PreferencesException e) {
            // A preferences failure is logged and the request-key section is left out; the rest of
            // the output is still produced.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderApplicationDebugInformation", "EXCEPTION", e);
        }

        if ((level & 0x2000) > 0) {
            BrowserSettings browserSettings = appContext.getBrowserSettings();

            if (browserSettings == null) {
                HTMLHelper.generateIndent(output, indent);
                output.append("<browser-settings>null</browser-settings>\n");
            } else {
                output.append(browserSettings.getDebugOut());
            }
        }

        indent--;
        HTMLHelper.generateIndent(output, indent);
        output.append("</page>\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDebugOut");
        }

        return output;
    }

    /**
     * Parses the "dbf" browser setting as a decimal integer. It returns 0 when there is no app
     * context, no browser settings, an empty value or an unparseable value. Example: "4096" gives
     * 4096, which is the 0x1000 bit tested in getDebugOut.
     */
    public int getDebugFlags() {
        int value = 0;

        AppContext appContext = getAppContext();
        if (appContext == null) {
            return value;
        }

        BrowserSettings browserSettings = appContext.getBrowserSettings();
        if (browserSettings == null) {
            return value;
        }

        String debugValue = browserSettings.getValue("dbf");
        if (StringUtils.isEmpty(debugValue)) {
            // no request key exists
            return value;
        }

        try {
            value = Integer.parseInt(debugValue);
        } catch (NumberFormatException nfe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getDebugValue",
                            "Invalid number format of debugValue: " + debugValue);
        }

        return value;
    }
    
    public boolean isRestoredFromPageHistory() {
        return _restoredFromPageHistory;
    }
    
    public void setRestoredFromPageHistory(boolean value) {
        _restoredFromPageHistory = value;
    }

    /**
     * Read from the app session manager on each call; an app context must be present.
     */
    public int getLastMessageKey() {
        int lastMsgKey = getAppContext().getAppSessionManager().getLastMessageKey();
        return lastMsgKey;
    }

    /**
     * Uses the last message key to look up the matching message id from a cookie through the app
     * session manager.
     */
    public String getLastMsgID() {
        AppContext context = getAppContext();
        int msgID = getLastMessageKey();
        String messageID = context.getAppSessionManager().getLastMsgIDFromCookie(msgID);
        return messageID;
    }
}
