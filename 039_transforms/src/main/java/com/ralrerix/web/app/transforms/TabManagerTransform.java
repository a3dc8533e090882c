/*
 * Renders a tab manager bean as an editor body: a bar with one span per visible tab, the output of
 * the child tabs, hidden inputs for the bean's web event, and client-side bone properties.
 * initializeTransform must run first, because it stores _tabManagerBean, which every render method
 * reads, and it decides whether the tab bar goes into its own component block.
 * renderEditorContents calls renderLayout and falls back to renderControlBar followed by
 * renderTabContainerBody when that returns false. On a partial update in DHTML mode,
 * transformForRequestSuccessful emits only the current tab's output instead of the full editor.
 * The formal parameters set the height passed to child tabs, whether unavailable tabs are hidden,
 * and whether a lone tab gets a header.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.beans.TabManagerBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.ComponentBlock;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * The class that transforms TabManagerBean object
 * 
 */
public class TabManagerTransform extends AbstractEditorTransform implements
        LayoutTransform {

    /**
     * <p>
     * The tabHeight formal parameter allows to set the height of the tabs of
     * the transform.
     *
     * @envTableInclude
     */
    public FormalParameter tabHeight = addFormalParameter("tabHeight",
            1, "100%",
            "Indicates the height of the tabs on the editor.");

    /**
     * The autoSubmitJS formal parameter.
     * 
     * <p>
     * The script which will be invoked when editor need to submit changes
     * automatically
     * 
     * @envTableInclude
     */
    public FormalParameter autoSubmitJS = addFormalParameter(
            "autoSubmitJS", 1, "",
            "Indicates the script to invoke when editor need to submit changes automatically.");

    /**
     * The primaryBone formal parameter.
     * 
     * <p>
     * The primary bone property of the editor bone
     * 
     * @envTableInclude
     */
    public FormalParameter primaryBone = addFormalParameter("primaryBone",
            4, Boolean.FALSE,
            "Indicates the primary bone property of the editor bone.");

    /**
     * The ignoreSingleTab formal parameter.
     * 
     * <p>
     * Whether to render the tab headers or not when there is just a single tab.
     * By default, the tab headers aren't render when there is no multiple tabs.
     * 
     */
    public FormalParameter ignoreSingleTab = addFormalParameter(
            "ignoreSingleTab", 4, Boolean.TRUE,
            "Indicates whether to render the tab headers or not when there is just a single tab.");

    /**
     * Determine whether not available tabs should be hidden. Default is false,
     * and available tabs are shown with disable tabs.
     * 
     */
    public FormalParameter hideUnavailable = addFormalParameter(
            "hideUnavailable", 4, Boolean.FALSE,
            "Determine whether not available tabs should be hidden.");
    /**
     * These names match the ones passed to addFormalParameter above; FP_TAB_HEIGHT is also used to
     * find the parameter of the same name on each child tab's transform.
     */
    public static final String FP_TAB_HEIGHT = "tabHeight";
    public static final String FP_AUTO_SUBMIT_JS = "autoSubmitJS";
    public static final String FP_PRIMARY_BONE = "primaryBone";
    public static final String FP_IGNORE_SINGLE_TAB = "ignoreSingleTab";
    public static final String FP_HIDE_UNAVAILABLE = "hideUnavailable";
    /**
     * Used as the source class in every entering, exiting and warning log entry below.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabManagerTransform";
    /**
     * Assigned in initializeTransform and null before it, so every render method,
     * getCurrentTabName and initHelp depend on that call having happened.
     */
    protected TabManagerBean _tabManagerBean;

    /**
     * Constructor
     * 
     */
    public TabManagerTransform() {
        // The superclass constructor runs first so that the inherited scriptClass parameter and
        // setAnnotation are ready before the defaults below are applied.
        super();

        // setting the default script
        this.setAnnotation(this.hideUnavailable, FormalParameterAnnotation.USABLE);
        // renderJavascript adds the extra script dependency only when scriptClass equals
        // "mstrDocPropTabManagerImpl", so this default leaves that dependency out unless a caller
        // changes the value.
        this.scriptClass.setValue("mstrFormatImpl");

        this.setAnnotation(this.tabHeight, FormalParameterAnnotation.USABLE);
        this.setAnnotation(this.autoSubmitJS, FormalParameterAnnotation.USABLE);
        this.setAnnotation(this.primaryBone, FormalParameterAnnotation.USABLE);
        this.setAnnotation(this.ignoreSingleTab,
                FormalParameterAnnotation.USABLE);
    }

    /**
     * Initializes the transform with the tab manager bean.
     * 
     * @param bean
     */
    public void initializeTransform(Transformable bean) {
        // The superclass is initialised before the cast, and the cast throws ClassCastException
        // for any bean that is not a TabManagerBean, the type reported by getSupportedBeanType.
        super.initializeTransform(bean);
        _tabManagerBean = (TabManagerBean) bean;

        // appliesTo is overwritten only when the bean has a non-empty ID; otherwise it keeps
        // whatever value it already held.
        if (!StringUtils.isEmpty(this._tabManagerBean.getAppliesToID())) {
            this.appliesTo.setValue(this._tabManagerBean.getAppliesToID());
        }

        // set the renderSubBlock with right value here.
        if (this.isBlockMode() && this.getAppContext() != null
                && (this.getAppContext().getRequestKeys() != null)) {
            // Sub-block rendering is decided only in block mode with request keys present; outside
            // that case the flag is left as it was. For example, a request with show="true", a
            // "bean" key equal to this bean's name, or a bean already in partial update each make
            // it false; otherwise it becomes true.
            String showAttr = this.getAppContext().getRequestKeys().getValue("show");
            String beanName = this.getAppContext().getRequestKeys().getValue("bean");

            // if the tab manager bean is showned by through another
            // beanTarget,
            // we can just render the selected tab's output only.
            this
                    .setRenderSubBlock(_tabManagerBean.isPartialUpdate() == false
                            && StringUtils.isNotEqual("true", showAttr)
                            && StringUtils.isNotEqual(beanName, this._tabManagerBean
                                    .getName()));
        }

    }

    /**
     * Renders the editor contents
     * 
     * @param contentOutput
     * @return Nothing
     */
    public void renderEditorContents(MarkupOutput contentOutput) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderEditorContents",
                    contentOutput);
        }

        // Outer wrapper for the whole editor body; the tab bar and tab content are built inside it
        // before it is rendered to contentOutput.
        Tag div = getTagsFactory().newDivTag();
        div.setCssClass("body");
        div.setAttribute("sty", "body");

        // Default rendering runs only when renderLayout returns false, which prevents the tab bar
        // and tab bodies from being emitted twice.
        if (this.renderLayout(div.getContent()) == false) {
            this.renderControlBar(div.getContent());
            this.renderTabContainerBody(div.getContent());
        }

        div.render(contentOutput);

        // add hidden elements holding the event's arguments
        WebEvent event = _tabManagerBean
                .getWebEvent(5010);
        // With no event 5010 on the bean, no hidden inputs are written. Otherwise its two
        // arguments are set to the bean name and "false" before the inputs are generated, so the
        // hidden fields carry those values.
        if (event != null) {
            event.setArgumentValue(5018,
                    _tabManagerBean.getName());
            event.setArgumentValue(5017,
                    "false");
            HTMLHelper.generateHiddenInputsForEvent(contentOutput,
                    newHiddenInputBuilder(), 0, event, true);

            // add a hidden element to identify that the event happened on the
            // editor
            Tag inputEventType = HTMLHelper.newInputHidden(
                    String.valueOf(event.getID()), "1",
                    newNamespaceEncoder());
            inputEventType.render(contentOutput);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderEditorContents");
        }
    }

    protected void renderJavascript(MarkupOutput contentOutput) {
        // "mstrFormatImpl" is added as a dynamic script class whatever scriptClass currently
        // holds.
        this.addDynamicScriptClass("mstrFormatImpl");
        // Add logged object's dependencies to client
        // side helper javascript.
        if ("mstrDocPropTabManagerImpl"
                .equals((String) this.scriptClass.getValue())) {
            getClientSideHelper().addScriptDependency(
                    "mstrDocPropTabManagerImpl.js",
                    "mstrDocPropTabManagerImplScript");
        }
        /*
         * Adding call to add property to bone
         */
        this
                .getClientSideHelper()
                .getBonePropertiesGenerator()
                .setProperty("currentTab", _tabManagerBean.getCurrentTab());
        this.getClientSideHelper().getBonePropertiesGenerator()
                .setProperty("actionId", _tabManagerBean.getActionId());
        this.getClientSideHelper().getBonePropertiesGenerator().setProperty(
                "selectedTabOptions", _tabManagerBean.getSelectedTabOptions());
        this.getClientSideHelper().getBonePropertiesGenerator().setProperty(
                "autoSubmitJS", (String) this.autoSubmitJS.getValue());
        this.getClientSideHelper().getBonePropertiesGenerator().setProperty(
                "primaryBone", this.isTrue(this.primaryBone));
        // The default help URL is sent only when helpType is not "none"; the link is built from
        // the inherited _helpType and _helpTopic values.
        if (StringUtils.isNotEqual(this.getStringValue(this.helpType), "none")) {
            String defaultHelpURL = com.ralrerix.web.app.utils.HelpHelper
                    .getHelpLink(this._helpType, this.getAppContext(),
                            this._helpTopic);
            this.getClientSideHelper().getBonePropertiesGenerator()
                    .setProperty("defaultHelpURL", defaultHelpURL);
        }

        // add the tab-specific bone properties
        HashList properties = ((TabManagerBean) _bean).getTabProperties();
        if (properties != null) {
            for (int i = 0; i < properties.size(); i++) {
                getClientSideHelper().getBonePropertiesGenerator().setProperty(
                        (String) properties.getKey(i),
                        (JsonGenerator) properties.get(properties.getKey(i)));
            }
        }
        // targetBeanPath is set only when the bean has a target bean, so the client sees no such
        // property otherwise.
        if (_tabManagerBean.getTargetBean() != null)
            getClientSideHelper().getBonePropertiesGenerator().setProperty(
                    "targetBeanPath", _tabManagerBean.getTargetBean().getPath());

        // The superclass call comes last so that all properties set above are in place when it
        // runs.
        super.renderJavascript(contentOutput);
    }

    // render the tab container
    public void renderControlBar(MarkupOutput contentOutput) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderControlBar", contentOutput);
        }

        Tag div = getTagsFactory().newDivTag();
        // Defaults to the caller's output; it is replaced only when the tab bar is rendered as a
        // sub block.
        MarkupOutput currentContentOutput = contentOutput;

        div.setId("tabSet");
        div.setCssClass("mstrTabSet");
        div.setAttribute("ty", "tset");
        // ct holds the current tab's ID from getCurrentTabName; that is null when no available,
        // open tab matches the current tab.
        div.setAttribute("ct", this.getCurrentTabName());

        // Overridable hooks: setTabSetStyle adds inline visibility styles outside DHTML, and
        // setAttributesTabSetContainer does nothing in this class.
        setTabSetStyle(div);
        setAttributesTabSetContainer(div);

        // The tab spans are placed inside the div first; the div is rendered only after the output
        // target has been chosen.
        this.renderTabManagerControlBarBody(div.getContent());

        // set the bean level marku output
        if (this.isBlockMode()) {
            // When rendering a sub block, a fresh MarkupOutput is wrapped in a ComponentBlock
            // keyed by the div ID "tabSet" and appended to the caller's output. The div is then
            // rendered into that fresh output, so the tab bar reaches the caller only through the
            // block.
            if (this.renderSubBlock()) {
                // Reset with a new markup output if we want to render a sub
                // block.
                currentContentOutput = WebBeanFactory.getInstance()
                        .newMarkupOutput();
                contentOutput.append(new ComponentBlock(div.getId(),
                        currentContentOutput));
            }
        }

        div.render(currentContentOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderControlBar");
        }
    }

    // render the tabs in the ControlBar
    public void renderTabManagerControlBarBody(MarkupOutput contentOutput) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTabManagerControlBarBody",
                    contentOutput);
        }

        String tabId, titles;

        HashList childList;

        // Get the visible list of tabs (tabs that are displayed in the
        // control bar)
        childList = _tabManagerBean.getVisibleChildren(isTrue(this.hideUnavailable));

        // If there is only 1 tab.. return nothing
        if (childList.size() <= 1 && isTrue(this.ignoreSingleTab))
            return;

        // Ensures only the first matching tab gets the selected class, even if several tabs
        // represent the same current tab value.
        boolean wasSelectedTabDefined = false;

        for (int ii = 0; ii < childList.size(); ii++) {
            TabBean bean = (TabBean) childList.get(ii);
            boolean available = _tabManagerBean.isTabAvailable(bean);

            // Unavailable tabs are dropped only when hideUnavailable is true; otherwise they are
            // rendered with the disabled class and no onclick.
            if (!available && isTrue(this.hideUnavailable))
                continue;

            titles = getTitleForChildTab(bean);
            tabId = bean.getTabId();

            Tag spanTag = getTagsFactory().newSpanTag();
            spanTag.setAttribute("tab", tabId);
            spanTag.setAttribute("switchMode", String.valueOf(bean
                    .getSwitchMode()));
            // The span ID is the tab ID plus "_tab", so tab "general" gives "general_tab".
            spanTag.setId(tabId + "_tab");
            spanTag.setAttribute("ty", "tab");

            // cmdid is written only for a non-empty enabled command ID.
            if (bean.getEnabledCmdId() != null
                    && bean.getEnabledCmdId().length() > 0)
                spanTag.setAttribute("cmdid", bean.getEnabledCmdId());

            spanTag.setAttribute("nowrap", "1");
            spanTag.setAttribute("curTab", String.valueOf(bean
                    .getTabRepresented()));

            // Each tab carries its own help URL unless its help type is "none".
            if (StringUtils.isNotEqual(bean.getHelpType(), "none")) {
                spanTag.setAttribute("helpUrl", com.ralrerix.web.app.utils.HelpHelper
                        .getHelpLink(bean.getHelpType(), this.getAppContext(),
                                bean.getHelpTopic()));
            }
            // Only available, open tabs get the normal tab class, which the current tab then
            // replaces with the selected class. For example, with A current and open, B available
            // but not open, and C unavailable: A is selected, B gets onclick but no class, and C
            // gets the disabled class.
            if (available && bean.isOpen()) {
                spanTag.setAttribute("onclick", "ralrerix.bone('"
                        + this.getID() + "').setCurrentTab(this)");
                spanTag.setCssClass("mstrTabSetTab");
                if (!wasSelectedTabDefined
                        && _tabManagerBean.getCurrentTab() == bean
                                .getTabRepresented()) {
                    spanTag.setCssClass("mstrTabSetTabSelected");
                    wasSelectedTabDefined = true;
                }
            }

            // Every available tab gets the click handler, open or not, so a tab that is available
            // but not open can still be clicked.
            if (available) {
                spanTag.setAttribute("onclick", "ralrerix.bone('"
                        + this.getID() + "').setCurrentTab(this)");
            } else {
                spanTag.setCssClass("mstrTabSetTabDisabled");
            }

            // The title from getTitleForChildTab is appended through appendHtml and is never null.
            spanTag.getContent().appendHtml(titles);

            spanTag.render(contentOutput);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTabManagerControlBarBody");
        }
    }

    // render the tab content, the body of the tab manager
    public void renderTabContainerBody(MarkupOutput contentOutput) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTabContainerBody",
                    contentOutput);
        }

        // The container div comes from the superclass and gets the ID "tabContainer", which client
        // code can refer to.
        Tag div = getDivTagAroundContents();
        div.setId("tabContainer");

        // render the children's output
        this.renderChildrenTabBody(div.getContent());

        div.render(contentOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTabContainerBody");
        }
    }

    // render the output of all the children tabs.
    public void renderChildrenTabBody(MarkupOutput contentOutput) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderChildrenTabBody",
                    contentOutput);
        }

        // Unlike renderCurrentTabBody, the output of every available child tab is appended here,
        // not only the current tab. Entries that are not TabBean are skipped.
        HashList childList = _tabManagerBean.getVisibleChildren(isTrue(this.hideUnavailable));
        boolean processing = false;

        for (int ii = 0; ii < childList.size(); ii++) {
            if (childList.get(ii) instanceof TabBean) {
                TabBean bean = (TabBean) childList.get(ii);

                if (!_tabManagerBean.isTabAvailable(bean)) {
                    continue;
                }

                // Any failure while adjusting the child transform is logged as a warning, and the
                // tab's output is still generated afterwards.
                try {
                    TransformInstance transformInstance = bean
                            .getTransformInstance();
                    FormalParameters formalParameters = transformInstance
                            .getTransform().getFormalParams();

                    // reset displayMode
                    if ((transformInstance.getTransform() instanceof AbstractAppTransform)
                            && this.renderSubBlock()) {
                        ((AbstractAppTransform) transformInstance.getTransform())
                                .setDisplayMode(this.getDisplayMode());
                    }

                    // The height is pushed only into child transforms that declare a tabHeight
                    // parameter; others keep their own settings.
                    if (formalParameters
                            .containsFormalParameter(FP_TAB_HEIGHT)) {
                        FormalParameter fp = formalParameters
                                .getFormalParameter(FP_TAB_HEIGHT);
                        fp
                                .setValue((String) this.tabHeight
                                        .getValue());
                    }
                } catch (Exception err) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME,
                            "renderChildrenTabBody",
                            "Error setting editor's heigth: " + err.getMessage());
                }

                contentOutput.append(bean.generateOutput());
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderChildrenTabBody");
        }
    }

    // render the contents of the tabbean that corresponds to the current tab in
    // the tab manager
    public void renderCurrentTabBody(MarkupOutput contentOutput) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderCurrentTabBody",
                    contentOutput);
        }

        // Finds the first available tab whose represented value equals the current tab and appends
        // only its output. If no tab matches, nothing is appended.
        HashList childList = _tabManagerBean.getVisibleChildren(isTrue(this.hideUnavailable));
        TabBean tempBean = null;

        for (int ii = 0; ii < childList.size(); ii++) {
            if (childList.get(ii) instanceof TabBean) {
                TabBean bean = (TabBean) childList.get(ii);

                if (!_tabManagerBean.isTabAvailable(bean)) {
                    continue;
                }

                if (bean.getTabRepresented() == _tabManagerBean.getCurrentTab()) {

                    try {
                        // if the tab is rendered, partial update will be true.
                        // if not, hidden input for tab won't be generated.
                        bean.setPartialUpdate(true);

                        TransformInstance transformInstance = bean
                                .getTransformInstance();
                        FormalParameters formalParameters = transformInstance
                                .getTransform().getFormalParams();

                        if (transformInstance.getTransform() instanceof AbstractAppTransform) {
                            // reset displayMode
                            if (_tabManagerBean.isPartialUpdate()) {
                                ((AbstractAppTransform) transformInstance
                                        .getTransform())
                                        .setDisplayMode(this.getDisplayMode());
                                // Again, when we render a sub block, we need to
                                // make sure sub tab won't rendered.
                                ((AbstractAppTransform) transformInstance
                                        .getTransform())
                                        .setRenderSubBlock(false);
                            }
                        }

                        if (formalParameters
                                .containsFormalParameter(FP_TAB_HEIGHT)) {
                            FormalParameter fp = formalParameters
                                    .getFormalParameter(FP_TAB_HEIGHT);
                            fp.setValue((String) this.tabHeight
                                    .getValue());
                        }
                    } catch (Exception err) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME,
                                "renderCurrentTabBody",
                                "Error setting editor's heigth: "
                                        + err.getMessage());
                    }

                    contentOutput.append(bean.generateOutput());
                    // Returns right after the matching tab, so later tabs are ignored and the exit
                    // log entry is not written.
                    return;
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderCurrentTabBody");
        }
    }

    /**
     * Returns the bean class type supported by this transform
     * 
     * @return com.ralrerix.web.app.beans.TabManagerBean.class
     */
    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
        }

        // Names the bean class that initializeTransform casts to.
        Class retVal = com.ralrerix.web.app.beans.TabManagerBean.class;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", retVal);
        }

        return retVal;
    }

    /**
     * Returns the TabManagerTransform description
     * 
     * @return String
     */
    public String getDescription() {

        String description = "This transform takes care of rendering a Tab Manager control.";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription",
                    "Property value", description);
        }

        return description;
    }

    public void transformForRequestSuccessful(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful",
                    output);
        }

        // Only a partial update in DHTML mode takes the short path with just the current tab body;
        // any other request gets full rendering from the superclass.
        if (_tabManagerBean.isPartialUpdate() && this.isDhtml()) {
            this.renderCurrentTabBody(output);
        } else {
            super.transformForRequestSuccessful(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
        }
    }

    protected String getTitleForChildTab(TabBean bean) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getTitleForChildTab", bean);
        }

        String titles;
        // A non-empty label ID is resolved through getDescriptor; otherwise the plain tab label is
        // used. A null result becomes "" so callers can append it directly.
        String labelId = bean.getTabLabelId();
        if (labelId != null && labelId.length() > 0) {
            titles = bean.getDescriptor(labelId);
        } else {
            titles = bean.getTabLabel();
        }

        if (titles == null) {
            titles = "";
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getTitleForChildTab", titles);
        }
        return titles;
    }

    protected String getCurrentTabName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getCurrentTabName");
        }

        // Returns the ID of the first available, open tab whose represented value equals the
        // current tab, or null if none matches; the result feeds the ct attribute.
        HashList childList = _tabManagerBean.getVisibleChildren(isTrue(this.hideUnavailable));
        String currentTab = null;
        for (int ii = 0; ii < childList.size(); ii++) {
            TabBean bean = (TabBean) childList.get(ii);
            boolean available = _tabManagerBean.isTabAvailable(bean);
            String tabId = bean.getTabId();
            if (available && bean.isOpen()
                    && _tabManagerBean.getCurrentTab() == bean.getTabRepresented()) {
                currentTab = tabId;
                break;
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getCurrentTabName", currentTab);
        }

        return currentTab;
    }

    /**
     * A method to initialize the evnelope bone help properties
     * 
     * @param envelope
     *            BasicEditor or Editor
     * @return Nothing
     */
    protected void initHelp(Editor envelope) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initHelp");
        }

        // Always searches all visible children, unhidden, whatever hideUnavailable holds. If no
        // available, open tab matches the current tab, or its help type is "none", the
        // superclass's help setup is used; otherwise the envelope gets that tab's help type and
        // topic.
        HashList childList = _tabManagerBean.getVisibleChildren(false);
        String helpType = "none";
        String helpId = "";
        for (int ii = 0; ii < childList.size(); ii++) {
            TabBean bean = (TabBean) childList.get(ii);
            boolean available = _tabManagerBean.isTabAvailable(bean);
            if (available && bean.isOpen()
                    && _tabManagerBean.getCurrentTab() == bean.getTabRepresented()) {
                helpType = bean.getHelpType();
                helpId = bean.getHelpTopic();
                break;
            }
        }

        if (StringUtils.isEqual(helpType, "none")) {
            super.initHelp(envelope);
        } else {
            envelope.setHelpType(helpType);
            envelope.setHelpTopic(helpId);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initHelp");
        }
    }

    protected void setTabSetStyle(Tag div) {
        // Outside DHTML the tab set gets inline styles that make it visible and block-level; in
        // DHTML no style is set here.
        if (!isDhtml()) {
            div.setStyle("display:block;visibility:visible;position:relative");
        }
    }

    /**
     * Empty in this class; a subclass can override it to add attributes to the tab set div before
     * it renders.
     */
    protected void setAttributesTabSetContainer(Tag setTab) {
    }

    private boolean loadTabManager() {
        return true;

    }
}
